/*
 * Names a modifier backed either by a decision table or by an imported decision, and records
 * whether iterate or sort uses it.
 */
package com.renvarix.ruleengine;

import com.renvarix.dt.IDecisionTable;

public class DecisionVariableModifier {
	IDecisionTable decisionTable = null;
	Decision importedDecision = null;
	boolean usedByIterateOrSort = false;
	public IDecisionTable getDecisionTable() {
		return decisionTable;
	}
	public void setDecisionTable(IDecisionTable decisionTable) {
		this.decisionTable = decisionTable;
	}
	public Decision getImportedDecision() {
		return importedDecision;
	}
	public void setImportedDecision(Decision importedDecision) {
		this.importedDecision = importedDecision;
	}
	/**
	 * Prefers the decision table's name. When that table is null, the imported decision must be
	 * set or this throws.
	 */
	public String getName() {
		if (decisionTable != null)
			return decisionTable.getName();
		else
			return importedDecision.getName();
	}
	/**
	 * @return the usedByIterateOrSort
	 */
	public boolean isUsedByIterateOrSort() {
		return usedByIterateOrSort;
	}
	/**
	 * @param usedByIterateOrSort the usedByIterateOrSort to set
	 */
	public void setUsedByIterateOrSort(boolean usedByIterateOrSort) {
		this.usedByIterateOrSort = usedByIterateOrSort;
	}
	

}
