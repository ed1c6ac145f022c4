// Stand-in for the org.openl library's RuleInMemory, which no registry serves: one fired rule of a
// run report, with the values of the variables it names.
package org.openl.util;

import java.util.LinkedHashMap;

public class RuleInMemory {

	String table;
	String rule;
	LinkedHashMap<String, Object> variableValues = new LinkedHashMap<String, Object>();

	public RuleInMemory(String table, String rule) {
		this.table = table;
		this.rule = rule;
	}

	public String getRule() {
		return rule;
	}

	public void addVariableValue(String name, Object value) {
		variableValues.put(name, value);
	}

	public String toString() {
		return table + ": " + rule + "\n\tValues: " + variableValues;
	}
}
