package com.renvarix.ruleengine;

public class DecisionExecutionPath {

	Decision decision;

	public DecisionExecutionPath(Decision decision) {
		this.decision = decision;
	}

	public void define(String goal) {
		throw new UnsupportedOperationException();
	}

	public void execute() {
		throw new UnsupportedOperationException();
	}

	public void save(String decisionName, String file, boolean additional) {
		throw new UnsupportedOperationException();
	}

	public int getNumberOfWarnings() {
		throw new UnsupportedOperationException();
	}

	public String[] getOutputDecisionVariables() {
		throw new UnsupportedOperationException();
	}
}
