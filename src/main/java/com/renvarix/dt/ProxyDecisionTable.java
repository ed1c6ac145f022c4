/*
 * Evaluates a decision table held as parallel arrays: kinds[i] and variables[i] describe column i,
 * and rules[r][i] is the cell of rule r in that column. run tries the rules in order through
 * holds, which checks each non-empty condition cell against the Decision. fire then writes the
 * first matching rule's conclusions into the Decision, records its 1-based id, and traces or
 * reports the rule's text.
 */
package com.renvarix.dt;

import com.renvarix.ruleengine.Decision;
import com.renvarix.ruleengine.RuleMethod;
import com.renvarix.types.DateUtil;
import com.renvarix.types.Oper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.openl.util.IReport;
import org.openl.util.RuleInMemory;

/**
 * A compiled DecisionTable: Condition and Conclusion columns over glossary variables, and rules
 * tried top-down until the first whose conditions all hold.
 */
public class ProxyDecisionTable extends RuleMethod implements IDecisionTable {

	/**
	 * Two-character operators come first, so that "<=5" matches "<=" rather than "<".
	 */
	static final String[] OPERATORS = { "<=", ">=", "!=", "<", ">", "=" };

	String[] kinds;
	String[] variables;
	String[][] rules;

	public ProxyDecisionTable(String name, String[] kinds, String[] variables, String[][] rules) {
		super(name);
		this.kinds = kinds;
		this.variables = variables;
		this.rules = rules;
	}

	@Override
	public ProxyDecisionTable getDecisionTable() {
		return this;
	}

	/**
	 * Any kind other than "Condition", ignoring case, counts as a conclusion column.
	 */
	boolean isCondition(int column) {
		return "Condition".equalsIgnoreCase(kinds[column]);
	}

	/**
	 * Each name is kept once, in column order, even when several columns share a variable.
	 */
	List<String> getVariables(boolean conditions) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < variables.length; i++)
			if (isCondition(i) == conditions && !list.contains(variables[i]))
				list.add(variables[i]);
		return list;
	}

	public List<String> getConditionVariables() {
		return getVariables(true);
	}

	public List<String> getConclusionVariables() {
		return getVariables(false);
	}

	@Override
	public Object run(Object[] params) {
		// params[0] must be the Decision; other entries are ignored, and null is always returned.
		Decision decision = (Decision) params[0];
		for (int r = 0; r < rules.length; r++) {
			if (holds(decision, rules[r])) {
				// Only the first matching rule fires; when none matches, nothing is assigned and
				// no rule id is set.
				fire(decision, String.valueOf(r + 1), rules[r]);
				break;
			}
		}
		return null;
	}

	boolean holds(Decision decision, String[] rule) {
		for (int i = 0; i < variables.length; i++) {
			// An empty condition cell matches any value.
			if (!isCondition(i) || rule[i].length() == 0)
				continue;
			String operator = operatorOf(rule[i]);
			// For ">=18" the operator is ">=" and values is ["18"]; for "Gold, Silver" there is no
			// operator, values becomes ["Gold", "Silver"] after trimming, and "=" is used.
			String[] values = rule[i].substring(operator.length()).split(",");
			for (int k = 0; k < values.length; k++)
				values[k] = valueOf(decision, values[k].trim());
			Oper oper = new Oper(operator.length() == 0 ? "=" : operator);
			// Several values go to the array overload of compare, and a single value goes to the
			// plain overload.
			boolean result = values.length > 1 ? decision.compare(variables[i], oper, values)
					: decision.compare(variables[i], oper, values[0]);
			if (!result)
				return false;
		}
		return true;
	}

	static String operatorOf(String cell) {
		for (String operator : OPERATORS)
			if (cell.startsWith(operator))
				return operator;
		return "";
	}

	/**
	 * With FEEL On, a value between the long-name indicators stands for that variable's value.
	 */
	static String valueOf(Decision decision, String value) {
		// With indicator ' the cell 'Customer Age' becomes the text of getVarValue("Customer
		// Age"); a Date is formatted by DateUtil, and a null value becomes "null".
		char indicator = decision.getLongNameIndicator();
		if (decision.isFEELOn() && value.length() > 1 && value.charAt(0) == indicator
				&& value.charAt(value.length() - 1) == indicator) {
			Object varValue = decision.getVarValue(value.substring(1, value.length() - 1));
			return varValue instanceof Date ? DateUtil.getStringFromDate((Date) varValue) : String.valueOf(varValue);
		}
		return value;
	}

	void fire(Decision decision, String ruleId, String[] rule) {
		decision.setRuleId(ruleId);
		// Builds text such as "Rule 2: IF Age >=18 AND Status = Gold THEN Rate = 0.5" while
		// assigning the conclusions in column order.
		StringBuffer text = new StringBuffer("Rule ").append(ruleId).append(":");
		String separator = " IF";
		for (int i = 0; i < variables.length; i++) {
			if (isCondition(i) && rule[i].length() > 0) {
				// A cell with no operator gets " = " inserted, so "Gold" under Status reads
				// "Status = Gold", while ">=18" under Age reads "Age >=18".
				text.append(separator).append(" ").append(variables[i]).append(operatorOf(rule[i]).length() == 0 ? " = " : " ")
						.append(rule[i]);
				separator = " AND";
			}
		}
		separator = " THEN";
		for (int i = 0; i < variables.length; i++) {
			if (isCondition(i) || rule[i].length() == 0)
				continue;
			// A leading "=" is dropped, so "=0.5" and "0.5" both assign 0.5; the value still
			// passes through valueOf, so a quoted name copies that variable's value.
			String value = rule[i].startsWith("=") ? rule[i].substring(1).trim() : rule[i];
			decision.assignValueToVariable(variables[i], valueOf(decision, value));
			text.append(separator).append(" ").append(variables[i]).append(" = ").append(value);
			separator = " AND";
		}
		if (decision.isTraceOn())
			decision.log("Executed " + getName() + " " + text);
		IReport report = decision.getReport();
		if (report != null && decision.isReportOn())
			report.getReportInMemory().addRule(new RuleInMemory(getName(), text.toString()));
		// Called for every fired rule, whether or not tracing or reporting is on.
		decision.updateReportedRule();
	}
}
