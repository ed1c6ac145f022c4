/*
 * Loads an engine from a main xls file and creates decisions and goals that share that engine. The
 * one-argument constructor also builds a default Decision, and getGlossary, getData and
 * getVariable delegate to it. The two-argument constructor leaves that decision null, so those
 * three calls need the one-argument constructor.
 */
package com.renvarix.ruleengine;

public class DecisionModel {
  
	OpenRulesEngine engine;
	String xlsMainFileName;
	Decision decision;
	
	public DecisionModel(String mainDecisionName, String xlsMainFileName) {
		engine = new OpenRulesEngine(xlsMainFileName);
		this.xlsMainFileName = xlsMainFileName;
		this.decision = null;
	}
	
	public DecisionModel(String xlsMainFileName) {
		engine = new OpenRulesEngine(xlsMainFileName);
		this.xlsMainFileName = xlsMainFileName;
		this.decision = new Decision(engine);
	}
	
	
	public OpenRulesEngine getEngine() {
		return engine;
	}
	
	public Glossary getGlossary() {
		return decision.getGlossary();
	}
	
	public Decision createDecision(String name) {
		return new Decision(name, engine);
	}
	
	public Goal createGoal(String goalName) {
		return new Goal(goalName,this);
	}
	
	public void log(String s) {
		getEngine().log(s);
	}
	
	public Object[] getData(String dataArrayName) {
		return decision.getData(dataArrayName);
	}
	
	public Object getVariable(String variableName) {
		return decision.getVariable(variableName);
	}
	   /**
	    * The goal gets FEEL set to On and test(1) run before the generator receives it.
	    */
	   public void generateJavaInterfaces(String goalName, String outputFolder, String packageName)
	   {
		   Goal goal = createGoal(goalName);
		   goal.put("FEEL", "On");
		   goal.test(1);
		   JavaInterfaceGenerator generator = new JavaInterfaceGenerator(goal);
		   generator.generateJavaInterfaces(outputFolder, packageName);
	   }
}
