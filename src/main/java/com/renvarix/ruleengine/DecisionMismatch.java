package com.renvarix.ruleengine;

/**
 * One failed expectation within a test: the variable, the value the decision produced, and the
 * value the test expected.
 */
public class DecisionMismatch {
	DecisionTest test;
	String variable;
	Object actualValue;
	Object expectedValue;
	/**
	 * @return the test
	 */
	public DecisionTest getTest() {
		return test;
	}
	/**
	 * @param test the test to set
	 */
	public void setTest(DecisionTest test) {
		this.test = test;
	}
	/**
	 * @return the variable
	 */
	public String getVariable() {
		return variable;
	}
	/**
	 * @param variable the variable to set
	 */
	public void setVariable(String variable) {
		this.variable = variable;
	}
	/**
	 * @return the actualValue
	 */
	public Object getActualValue() {
		return actualValue;
	}
	/**
	 * @param actualValue the actualValue to set
	 */
	public void setActualValue(Object actualValue) {
		this.actualValue = actualValue;
	}
	/**
	 * @return the expectedValue
	 */
	public Object getExpectedValue() {
		return expectedValue;
	}
	/**
	 * @param expectedValue the expectedValue to set
	 */
	public void setExpectedValue(Object expectedValue) {
		this.expectedValue = expectedValue;
	}
	public DecisionMismatch(DecisionTest test, String variable, Object actualValue, Object expectedValue) {
		this.test = test;
		this.variable = variable;
		this.actualValue = actualValue;
		this.expectedValue = expectedValue;
	}
	/**
	 * test must not be null here, because its id is read.
	 */
	public String toString()
	{
		return "DecisionMismatch: test=" + test.getId() + ", variable=" + variable
		+ ", actualValue=" + actualValue + ", expectedValue=" + expectedValue;
	}

}
