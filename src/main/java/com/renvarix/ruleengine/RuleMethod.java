package com.renvarix.ruleengine;

import com.renvarix.dt.ProxyDecisionTable;

/**
 * A method compiled from a rules table: a Java Method table or one of the tables that the engine
 * runs itself.
 */
public abstract class RuleMethod {

	protected String name;

	public RuleMethod(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract Object run(Object[] params);

	/**
	 * The compiled decision table behind this method, or null for any other table.
	 */
	public ProxyDecisionTable getDecisionTable() {
		return null;
	}
}
