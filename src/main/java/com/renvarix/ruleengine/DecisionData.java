/*
 * Loads one xls data file into an engine and reads data arrays, variables and test cases from it.
 */
package com.renvarix.ruleengine;

import java.util.ArrayList;

public class DecisionData {
	OpenRulesEngine engine;
	String xlsDataFileName;
	public DecisionData(String xlsDataFileName) {
		engine = new OpenRulesEngine(xlsDataFileName);
		this.xlsDataFileName = xlsDataFileName;
	}

	/**
	 * Falls back to a variable of the same name when the data lookup throws.
	 */
	public Object get(String name)
	{
		try {
			return engine.getData(name);
		}
		catch (Exception e) {
			return engine.getVariable(name);
		}
	}
	public Object[] getArray(String name)
	{
		return engine.getData(name);
	}

	public Object getVariable(String name)
	{
		return engine.getVariable(name);
	}

	/**
	 * Runs decisionTests against a fresh Decision that starts with an empty test list, and returns
	 * the tests it collected.
	 */
	public ArrayList<DecisionTest> readTestCases(String decisionTests)
	{
		Decision testDecision = new Decision(engine);
		testDecision.setTests(new ArrayList<DecisionTest>());
		engine.run(decisionTests, testDecision);
		return testDecision.getTests();
	}
}
