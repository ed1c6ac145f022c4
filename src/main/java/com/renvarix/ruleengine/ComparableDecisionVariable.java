package com.renvarix.ruleengine;

/**
 * A base class for the user's sortable beans: compareTo runs the decision's compare method on
 * (this, other) and returns the int it gives.
 */
public class ComparableDecisionVariable implements Comparable {

	protected Decision decision;
	protected int score;

	public void setDecision(Decision decision) {
		this.decision = decision;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int compareTo(Object other) {
		Object result = decision.execute(decision.compareMethodForSort, new Object[] { this, other });
		return ((Number) result).intValue();
	}
}
