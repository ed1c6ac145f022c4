/*
 * Holds one decision table with the names of its input and output variables and the other tables
 * it requires. Variables and dependencies are only appended, never removed. getTableVariables
 * joins both name lists into one array, and toString prints the id, the outputs and the ids of the
 * required tables.
 */
package com.renvarix.ruleengine;

import com.renvarix.dt.ProxyDecisionTable;

import java.util.ArrayList;

public class DT {
	
	String id;
	ProxyDecisionTable decisionTable;
	ArrayList<String> inputVariables;
	ArrayList<String> outputVariables;
	ArrayList<DT> requiredDTs;
	public DT(String id, ProxyDecisionTable decisionTable)  {
		this.id = id;
		this.decisionTable = decisionTable;
		inputVariables = new ArrayList<String>();
		outputVariables = new ArrayList<String>();
		requiredDTs = new ArrayList<DT>();
	}
	public String getId()
	{
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public ProxyDecisionTable getDecisionTable() {
		return decisionTable;
	}
	public void addInputVariable(String variable) {
		inputVariables.add(variable);
	}
	public void addOutputVariable(String variable) {
		outputVariables.add(variable);
	}
	public void addRequiredDT(DT dt) {
		requiredDTs.add(dt);
	}
	/**
	 * The array has one slot per input plus one per output, inputs first, for example inputs [a,
	 * b] and outputs [c] give [a, b, c].
	 */
	public String[] getTableVariables() {
		int numberOfColumns = inputVariables.size() + outputVariables.size();
		String[] variables = new String[numberOfColumns];
	    int n = 0;
	    for (int i = 0; i < inputVariables.size(); i++)
	    	 variables[n++] = inputVariables.get(i);
	    for (int i = 0; i < outputVariables.size(); i++)
	    	 variables[n++] = outputVariables.get(i);
		return variables;
	}
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\nDT: "+ id + "\n\toutputVariables=" + outputVariables + "\n\trequiredDTs:");
		for (int i = 0; i < requiredDTs.size(); i++)
			buf.append(" " + requiredDTs.get(i).getId());
		return buf.toString();
	}

}
