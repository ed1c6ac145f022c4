package com.renvarix.ruleengine;

import com.renvarix.table.external.RuleTable;

import java.util.ArrayList;

/**
 * Rules tables given in code, compiled with the main workbook. Adding one marks the rules
 * modified, so that the engine reads them again before its next run.
 */
public class ExternalRules {

	ArrayList<RuleTable> ruleTables = new ArrayList<RuleTable>();
	boolean modified = false;

	public void addRuleTable(RuleTable table) {
		ruleTables.add(table);
		modified = true;
	}

	public ArrayList<RuleTable> getRuleTables() {
		return ruleTables;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}
}
