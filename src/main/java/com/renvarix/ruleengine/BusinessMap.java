package com.renvarix.ruleengine;

/**
 * A business concept and the DecisionObject that holds its attributes.
 */
public interface BusinessMap {
	String getBusinessConcept();
	DecisionObject getDecisionObject();
}
