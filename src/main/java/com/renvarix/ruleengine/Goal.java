/*
 * Wraps one Decision, created by a DecisionModel under the goal's name, and forwards its
 * operations to it: storing and reading values, execution, test runs and run-log handling. The
 * constructor creates the decision at once, so every later call works on that same instance.
 */
package com.renvarix.ruleengine;

//---------------------------------------------------------------------
//    Name: Goal.java
//---------------------------------------------------------------------

public class Goal{

	DecisionModel	decisionModel;
	String			name;		
	/**
	 * Created once in the constructor and never replaced, so all the forwarding methods share this
	 * one decision.
	 */
	Decision		decision;
	
	//-------------------------------------------------------------------------
	public Goal ( String name, DecisionModel decisionModel ){
		this.decisionModel = decisionModel;
		this.name = name;
		// Requires a non-null decisionModel; the decision gets the same name as the goal.
		decision = decisionModel.createDecision( name );
	}
	
	//-------------------------------------------------------------------------
	public String getName(){
		return name;
	}
	//-------------------------------------------------------------------------
	public void use ( String businessConcept, Object object ){
		// The object is registered twice. The put call stores it under the concept key, so
		// get(businessConcept) returns it, and putObject is a separate call on the decision.
		decision.put( businessConcept, object );
		decision.putObject( businessConcept, object );
	}
	//-------------------------------------------------------------------------
	public Decision getDecision(){
		return decision;
	}
	//-------------------------------------------------------------------------
	public void put( String key, Object object){
		decision.put( key, object );
	}
	//-------------------------------------------------------------------------
	public Object get( String key ){
		return decision.get( key );
	}
	//-------------------------------------------------------------------------
	public Object execute(){
		return decision.execute();
	}
	//-------------------------------------------------------------------------
	
	//-------------------------------------------------------------------------
	public boolean test( String decisionTests ){
		return decision.test( decisionTests );
	}
	//-------------------------------------------------------------------------
	
	//-------------------------------------------------------------------------
	public boolean test( ){
		// Runs the tests found under the default name "testCases".
		return test("testCases");
	}
	//-------------------------------------------------------------------------
	
	//-------------------------------------------------------------------------
	public boolean test( int numberOfTestsToBeExecuted ){
		// Uses the same default name as test(), and also passes a limit on how many tests the
		// decision runs.
		return decision.test( "testCases", numberOfTestsToBeExecuted );
	}
	//-------------------------------------------------------------------------
	
	//-------------------------------------------------------------------------
	public void saveRunLog( boolean truefalse ){
		decision.saveRunLog( truefalse );
	}
	//-------------------------------------------------------------------------
	
	//-------------------------------------------------------------------------
	public void printSavedRunLog( String filename ){
		decision.printSavedRunLog( filename );
	}
	//-------------------------------------------------------------------------
	
	//-------------------------------------------------------------------------
	public void log( String text ){
		decision.log( text );
	}
	//-------------------------------------------------------------------------

}
