package com.renvarix.ruleengine;

public class DecisionBuilder {
	
	/**
	 * Returns true only if all three steps finish without an exception; any exception is logged
	 * and yields false. Intersecting glossary names are only logged and do not stop the build.
	 */
	public static boolean build(Decision decision, String goalName, String goalFile, boolean additionalGoals)
	{
		if (decision.getGlossary().isContainsIntersectingNames())
			decision.log("WARNING: The glossary contains intersecing names: there could be problem during automatic decision build.");
	    try {
	      decision.setExecutionPath(goalName);
	      String generatedDecisionName = decision.getDecisionNameUsingGoal(goalName);
	      decision.buildExecutionPath(generatedDecisionName, goalFile, additionalGoals);
	      return true;
	    } catch (Exception e) {
	    	decision.log("ERROR: Cannot build the decision for goal '" + goalName + "': " + e.getMessage());
	    }
	    return false;
	}
	
	/**
	 * Arguments: modelFile goalName goalFile [additionalGoals]. The fourth is read only when
	 * exactly four are given. Fewer than three, or a failed build, exit with status -1.
	 */
	public static void main(String[] args)
	{
		String goalName = "Unknown goalName";
		String modelFile = "Unknown modelFile";
		String goalFile = "Unknown goalFile";
		boolean additionalGoals = false;
		if (args.length >= 3) {
			modelFile = args[0];
			goalName = args[1];
			goalFile = args[2];
			if (args.length == 4)
				additionalGoals = Boolean.parseBoolean(args[3]);
		} else {
	        System.out.println("DecisionBuilder expects three or 4 parameters: modelFile goalName goalFile [false]");
	        System.exit(-1);
	      }
	      System.out.println("GOAL_NAME=" + goalName);
	      System.out.println("MODEL_FILE=" + modelFile);
	      System.out.println("GOAL_FILE=" + goalFile);
	      Decision decision = new Decision(goalName, modelFile);
	      if (!DecisionBuilder.build(decision, goalName, goalFile, additionalGoals))
	        System.exit(-1);
	}

}
