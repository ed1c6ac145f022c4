/*
 * Orders the engine's decision tables and imported decisions so that each runs after the tables
 * that conclude its condition variables. The constructor indexes every table by its inputs and
 * outputs. define resolves one goal, or every output, depth first through require and visit,
 * filling the parallel lists modifiers and variables. execute runs that order and save writes it
 * to an Excel sheet; both first define a path for all tables when none exists yet.
 */
package com.renvarix.ruleengine;

import com.renvarix.dt.IDecisionTable;
import com.renvarix.dt.ProxyDecisionTable;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.openl.util.Log;

/**
 * The decision tables (or imported decisions) that decide a goal, in the order they run: the
 * tables that conclude a table's condition variables come before it. Before any define, the path
 * holds every decision table.
 */
public class DecisionExecutionPath {

	Decision decision;
	/**
	 * One entry for each engine method that is a decision table, with its condition and conclusion
	 * variables.
	 */
	ArrayList<DT> dts;
	String goal;
	/**
	 * modifiers and variables run in parallel: step i runs modifiers.get(i) and was added for
	 * variables.get(i).
	 */
	ArrayList<DecisionVariableModifier> modifiers;
	ArrayList<String> variables;
	/**
	 * Normalized names already resolved, so a variable shared by several tables is resolved only
	 * once.
	 */
	ArrayList<String> decidedVariables;
	/**
	 * Tables whose inputs are being resolved right now; meeting one of them again means a cycle.
	 */
	ArrayList<DT> visiting;
	ArrayList<String> warnings;

	public DecisionExecutionPath(Decision decision) {
		this.decision = decision;
		dts = new ArrayList<DT>();
		warnings = new ArrayList<String>();
		Iterator iterator = decision.getEngine().getMethodIterator();
		while (iterator.hasNext()) {
			ProxyDecisionTable table = ((RuleMethod) iterator.next()).getDecisionTable();
			// Engine methods whose getDecisionTable gives null are not tables and stay out of the
			// path.
			if (table == null)
				continue;
			DT dt = new DT(table.getName(), table);
			for (String variable : table.getConditionVariables())
				dt.addInputVariable(variable);
			for (String variable : table.getConclusionVariables())
				dt.addOutputVariable(variable);
			dts.add(dt);
		}
	}

	public void define(String goal) {
		this.goal = goal;
		// Every define starts from empty state, so calling it again replaces the earlier path and
		// warnings.
		modifiers = new ArrayList<DecisionVariableModifier>();
		variables = new ArrayList<String>();
		decidedVariables = new ArrayList<String>();
		visiting = new ArrayList<DT>();
		warnings = new ArrayList<String>();
		if (goal != null) {
			require(goal, true);
		} else {
			// With no goal, every output of every table is required, which places each concluding
			// table in dependency order.
			for (DT dt : dts)
				for (String variable : dt.outputVariables)
					require(variable, false);
		}
		StringBuffer names = new StringBuffer();
		for (DecisionVariableModifier modifier : modifiers)
			names.append(" ").append(modifier.getName());
		Log.info("Execution path for " + (goal == null ? "all decision tables" : "goal '" + goal + "'") + ":" + names);
	}

	/**
	 * Spaces are removed, so "Customer Age" and "CustomerAge" match.
	 */
	static String normalize(String variable) {
		return variable.replaceAll(" ", "");
	}

	/**
	 * A cycle can reach a variable twice; its warning is logged and counted once.
	 */
	void warning(String text) {
		if (warnings.contains(text))
			return;
		warnings.add(text);
		decision.log("WARNING: " + text);
	}

	/**
	 * Adds what decides the variable: the imported decision that owns it as a goal, otherwise every
	 * table that concludes it, each after the tables it requires.
	 */
	void require(String variable, boolean isGoal) {
		String name = normalize(variable);
		if (decidedVariables.contains(name))
			return;
		Decision importedDecision = decision.getImportedDecisionFor(variable);
		if (importedDecision != null) {
			if (!isInPath(importedDecision.getName())) {
				DecisionVariableModifier modifier = new DecisionVariableModifier();
				modifier.setImportedDecision(importedDecision);
				add(variable, modifier);
			}
		} else {
			ArrayList<DT> concluding = new ArrayList<DT>();
			for (DT dt : dts)
				for (String output : dt.outputVariables)
					if (normalize(output).equals(name))
						concluding.add(dt);
			if (isGoal && concluding.isEmpty())
				warning("No decision table concludes the goal '" + variable + "'");
			if (concluding.size() > 1) {
				StringBuffer names = new StringBuffer();
				for (DT dt : concluding)
					names.append(" ").append(dt.getId());
				warning("Variable '" + variable + "' is concluded by " + concluding.size() + " tables:" + names);
			}
			for (DT dt : concluding)
				visit(dt, variable);
		}
		// The name is marked only after its tables are visited, so a cycle can come back here;
		// visit stops the cycle through visiting.
		decidedVariables.add(name);
	}

	void visit(DT dt, String variable) {
		if (isInPath(dt.getId()))
			return;
		if (visiting.contains(dt)) {
			warning("Cycle: table " + dt.getId() + " requires itself through '" + variable + "'");
			return;
		}
		// The table is added after all its inputs, so the tables it depends on run first. Example:
		// A concludes X from Y and B concludes Y from X; require(X) visits A, then B, which meets
		// A in visiting and warns, giving the path B, A.
		visiting.add(dt);
		for (String input : dt.inputVariables)
			require(input, false);
		visiting.remove(dt);
		DecisionVariableModifier modifier = new DecisionVariableModifier();
		modifier.setDecisionTable(dt.getDecisionTable());
		add(variable, modifier);
	}

	boolean isInPath(String name) {
		for (DecisionVariableModifier modifier : modifiers)
			if (modifier.getName().equals(name))
				return true;
		return false;
	}

	void add(String variable, DecisionVariableModifier modifier) {
		modifiers.add(modifier);
		variables.add(variable);
	}

	public void execute() {
		if (modifiers == null)
			define(null);
		// An empty path, for example one for a goal that no table concludes, throws instead of
		// running nothing.
		if (modifiers.isEmpty())
			throw new RuntimeException("No decision tables to execute for decision " + decision.getName());
		for (DecisionVariableModifier modifier : modifiers)
			decision.executeAction(modifier.getName());
	}

	/**
	 * The variables that the step at index concludes: its table's conclusions, or the variable an
	 * imported decision decides.
	 */
	List<String> conclusions(int index) {
		IDecisionTable table = modifiers.get(index).getDecisionTable();
		// For an imported decision, subList gives a one-element view of variables.
		return table == null ? variables.subList(index, index + 1) : table.getConclusionVariables();
	}

	/**
	 * The indexes of the steps needed to decide the variable, in execution order.
	 */
	ArrayList<Integer> stepsFor(String variable) {
		ArrayList<String> needed = new ArrayList<String>();
		needed.add(normalize(variable));
		ArrayList<Integer> steps = new ArrayList<Integer>();
		// Walking backwards works because each step's dependencies sit before it; a kept step adds
		// its conditions to needed, and inserting at 0 keeps run order. Example: for the path T1
		// (A from X), T2 (B from A), T3 (C from Y), stepsFor("B") skips T3, keeps T2 and adds A,
		// then keeps T1, giving [0, 1].
		for (int i = modifiers.size() - 1; i >= 0; i--) {
			boolean isNeeded = false;
			for (String output : conclusions(i))
				isNeeded |= needed.contains(normalize(output));
			if (!isNeeded)
				continue;
			steps.add(0, i);
			// Imported decisions add no further needed variables.
			IDecisionTable table = modifiers.get(i).getDecisionTable();
			if (table != null)
				for (String input : table.getConditionVariables())
					needed.add(normalize(input));
		}
		return steps;
	}

	public void save(String decisionName, String file, boolean additional) {
		if (modifiers == null)
			define(null);
		HSSFWorkbook workbook = new HSSFWorkbook();
		Sheet sheet = workbook.createSheet("Decisions");
		ArrayList<Integer> all = new ArrayList<Integer>();
		for (int i = 0; i < modifiers.size(); i++)
			all.add(i);
		writeTable(sheet, decisionName, all);
		// Then one table follows for each distinct path variable other than the goal, each listing
		// only the steps that variable needs.
		if (additional) {
			ArrayList<String> written = new ArrayList<String>();
			if (goal != null)
				written.add(normalize(goal));
			for (String variable : variables) {
				if (written.contains(normalize(variable)))
					continue;
				written.add(normalize(variable));
				writeTable(sheet, decision.getDecisionNameUsingGoal(variable), stepsFor(variable));
			}
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			workbook.write(out);
			out.close();
			workbook.close();
		} catch (Exception e) {
			Log.error("Cannot write " + file + ": " + e.getMessage());
			// Write failures are logged and rethrown unchecked, so the success message is not
			// logged.
			throw new RuntimeException("Cannot write " + file, e);
		}
		decision.log("Decision " + decisionName + " has been saved to " + file);
	}

	void writeTable(Sheet sheet, String decisionName, ArrayList<Integer> steps) {
		// The first table starts at row 0 and each later one two rows below the last used row,
		// leaving one blank row; a table with two steps fills rows 0 to 3, and the next begins at
		// row 5.
		int r = sheet.getPhysicalNumberOfRows() == 0 ? 0 : sheet.getLastRowNum() + 2;
		sheet.createRow(r++).createCell(0).setCellValue("Decision " + decisionName);
		writeRow(sheet.createRow(r++), "Decisions", "Execute Rules");
		for (int i : steps)
			writeRow(sheet.createRow(r++), variables.get(i), modifiers.get(i).getName());
	}

	static void writeRow(Row row, String variable, String action) {
		row.createCell(0).setCellValue(variable);
		row.createCell(1).setCellValue(action);
	}

	public int getNumberOfWarnings() {
		// Counts distinct warnings since construction or the last define.
		return warnings.size();
	}

	public String[] getOutputDecisionVariables() {
		ArrayList<String> outputs = new ArrayList<String>();
		// Before any define this lists every table output; afterwards it lists only the
		// conclusions of the path's steps, in path order. Duplicates are dropped by exact name,
		// without removing spaces.
		if (modifiers == null) {
			for (DT dt : dts)
				for (String output : dt.outputVariables)
					if (!outputs.contains(output))
						outputs.add(output);
		} else {
			for (int i = 0; i < modifiers.size(); i++)
				for (String output : conclusions(i))
					if (!outputs.contains(output))
						outputs.add(output);
		}
		return outputs.toArray(new String[0]);
	}
}
