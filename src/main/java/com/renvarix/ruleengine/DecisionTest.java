/*
 * Records one test case: its decision objects keyed by business concept, its expected values keyed
 * by variable name, and the mismatches found. Each map keeps one entry per key, so a repeated key
 * replaces the earlier value, while mismatches pile up in order. main loads a test file, then runs
 * a goal's testCases with reporting on and logs the elapsed time.
 */
package com.renvarix.ruleengine;

import java.util.ArrayList;
import java.util.HashMap;

public class DecisionTest {
	String id;
	HashMap<String, Object> decisionObjects;
	HashMap<String, String> expectations;
	ArrayList<DecisionMismatch> mismatches;
	public DecisionTest(String id) {
		this.id = id;
		decisionObjects = new HashMap<String, Object>();
		expectations = new HashMap<String, String>();
		mismatches = new ArrayList<DecisionMismatch>();
	}
	public String getId() {
		return id;
	}
	public void addDecisionObject(String businessConcept, Object object) {
		decisionObjects.put(businessConcept, object);
	}
	public HashMap<String, Object> getDecisionObjects() {
		return decisionObjects;
	}
	public void setDecisionObjects(HashMap<String, Object> decisionObjects) {
		this.decisionObjects = decisionObjects;
	}
	public void addExpectation(String variableName, String value) {
		expectations.put(variableName, value);
	}
	public HashMap<String, String> getExpectations() {
		return expectations;
	}
	public void setExpectations(HashMap<String, String> expectations) {
		this.expectations = expectations;
	}
	/**
	 * The mismatch refers back to this test and is also returned to the caller.
	 */
	public DecisionMismatch addMismatch(String variable, Object actualValue, Object expectedValue) {
		DecisionMismatch mismatch = new DecisionMismatch(this, variable, actualValue, expectedValue);
		mismatches.add(mismatch);
		return mismatch;
	}
	public ArrayList<DecisionMismatch> getMismatches() {
		return mismatches;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	   public static void main(String[] args)
	   {
	      String testFile = "Unknown testFile";
	      String goalName = "Unknown decisionName";
	      String feel = "On";
	      // Needs at least testFile and goalName. A third argument replaces the FEEL default "On",
	      // and any further arguments are ignored.
	      if (args.length > 1)
	      {
	    	  testFile = args[0];
	    	  goalName = args[1];
	    	  if (args.length > 2) {
	    		  feel = args[2];
	        }
	      }
	      else
	      {
	         System.out.println("Usage: com.renvarix.ruleengine.DecisionTest testFile goalName [feel]");
	         System.exit(-1);
	      }
	      long startTime = System.currentTimeMillis();
	      System.out.println("TEST_FILE=" + testFile);
	      System.out.println("GOAL_NAME=" + goalName);
	      System.out.println("FEEL=" + feel);
	      DecisionModel model = new DecisionModel(testFile);
	      Goal goal = model.createGoal(goalName);
	      goal.put("FEEL", feel);
	      goal.put("Report", "On");
	      goal.test("testCases");
	      long endTime = System.currentTimeMillis();
	      // Adds 1 ms, so a start at 100 and an end at 150 log 51 ms, and a run under 1 ms still
	      // logs 1.
	      model.log("Elapsed time: " + (endTime-startTime+1) + " ms");
	   }

}
