package com.renvarix.ruleengine;

public class CollectionHandler {

	Decision decision;

	public CollectionHandler(Decision decision) {
		this.decision = decision;
	}

	public boolean evaluateIntArray(String arrayName, String oper, String condition) {
		throw new UnsupportedOperationException();
	}

	public boolean evaluateLongArray(String arrayName, String oper, String condition) {
		throw new UnsupportedOperationException();
	}

	public boolean evaluateDoubleArray(String arrayName, String oper, String condition) {
		throw new UnsupportedOperationException();
	}

	public boolean evaluateBigDecimalArray(String arrayName, String oper, String condition) {
		throw new UnsupportedOperationException();
	}

	public void assignIntArrayFeature(String variableName, String oper, String arrayName) {
		throw new UnsupportedOperationException();
	}

	public void assignLongArrayFeature(String variableName, String oper, String arrayName) {
		throw new UnsupportedOperationException();
	}

	public void assignDoubleArrayFeature(String variableName, String oper, String arrayName) {
		throw new UnsupportedOperationException();
	}

	public void assignBigDecimalArrayFeature(String variableName, String oper, String arrayName) {
		throw new UnsupportedOperationException();
	}

	public boolean evaluateMap(String mapName, String key, String value) {
		throw new UnsupportedOperationException();
	}

	public void assignMap(String mapName, String key, String value) {
		throw new UnsupportedOperationException();
	}
}
