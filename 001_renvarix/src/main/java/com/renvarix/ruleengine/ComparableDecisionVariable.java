package com.renvarix.ruleengine;

public class ComparableDecisionVariable implements Comparable {

	public void setDecision(Decision decision) {
		throw new UnsupportedOperationException();
	}

	public void setScore(int score) {
		throw new UnsupportedOperationException();
	}

	public int compareTo(Object other) {
		throw new UnsupportedOperationException();
	}
}
