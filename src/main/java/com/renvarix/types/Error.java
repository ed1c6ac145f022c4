package com.renvarix.types;

/**
 * An error found by the rules: its type and an explanation.
 */
public class Error {
	String type;
	String explanation;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExplanation() {
		return explanation;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public String toString() {
		return type + ": " + explanation;
	}
}
