/*
 * Pairs a business concept name with its DecisionObject; there are no setters, so the getters
 * return the constructor's values.
 */
package com.renvarix.ruleengine;

public class BusinessMapImpl implements BusinessMap {

	String businessConcept;
	DecisionObject decisionObject;

	public BusinessMapImpl(String businessConcept, DecisionObject decisionObject) {
		this.businessConcept = businessConcept;
		this.decisionObject = decisionObject;
	}

	public String getBusinessConcept() {
		return businessConcept;
	}

	public DecisionObject getDecisionObject() {
		return decisionObject;
	}
}
