/*
 * Holds one decision's state as a string-keyed map and runs it through the rules engine.
 * Construction calls a fixed series of engine methods (decisionImports, glossary, setDecisionVar,
 * initializeDecision) to fill imports, the glossary and variables; a failure in any of them is
 * swallowed or only logged. Each execute then runs decisionObjects and initializeDecisionRun, then
 * either the decision method or an execution path built from the goal, then finalizeDecision.
 * Typed getters, setters, comparisons and collection helpers delegate to the shared Glossary and
 * to a CollectionHandler created on first use. Map entries and business objects are pushed down to
 * imported decisions, and decisions imported from a file by this one share its glossary and
 * report.
 */
package com.renvarix.ruleengine;

import com.renvarix.feel.Context;
import com.renvarix.types.IDecision;
import com.renvarix.types.Oper;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.openl.types.IOpenClass;
import org.openl.types.impl.DynamicObject;
import org.openl.types.impl.DynamicObjectField;
import org.openl.util.IReport;
import org.openl.util.Log;
import org.openl.util.Report;
import org.openl.util.ReportInMemory;
import org.openl.util.RuleInMemory;

/**
 * Extending HashMap makes every named setting (trace, report, FEEL, LONG_NAME_INDICATOR, Glossary,
 * imported decisions, business objects) a map entry that the methods below read by key; put is
 * overridden further down so that entries also reach imported decisions.
 */
public class Decision extends HashMap<String, Object> implements IDecision {
	
	String name;
	Glossary glossary;
	OpenRulesEngine engine;
	/**
	 * True from init until the end of the first execute; while it is true, prepare recomputes the
	 * glossary element types after decisionObjects runs.
	 */
	boolean firstRun;
	String runName;
	boolean saveRunLog;
	/**
	 * Allocated only by saveRunLog(true); log and the print methods touch it only while saveRunLog
	 * is set.
	 */
	Vector<String> runLog;
	/**
	 * Returned by every execute(boolean) call; within this class it changes only through
	 * setOutput, so it stays null unless the executed rules or a caller set it.
	 */
	Object output;
	/**
	 * Text that macro puts in place of $RULE_ID.
	 */
	String ruleId;
    /**
     * Target of addTestObject and addExpectation, set by newTest.
     */
    DecisionTest currentTest;
    /**
     * Null until readTestCases or setTests runs, so newTest and the test-result methods need one
     * of them first.
     */
    ArrayList<DecisionTest> tests;
    List<com.renvarix.types.Error> errors;
	List<BusinessMap> businessMaps;
	/**
	 * Name of the rules method stored by the sort methods just before each sort.
	 */
	String compareMethodForSort;
	/**
	 * Decisions that receive every put, putObject and useBusinessObject made on this one; it must
	 * be non-null before the first put.
	 */
	ArrayList<Decision> importedDecisions;
	CollectionHandler collectionHandler;
	/**
	 * Null until getExecutionPath builds it; once set, execute runs it instead of looking up a
	 * decision method.
	 */
	DecisionExecutionPath executionPath;
	/**
	 * Cache filled by getGoals; it stays null when the lookup fails for an imported decision, so
	 * the lookup is retried on the next call.
	 */
	String[] goals;
    /**
     * Set only by the constructor that takes a parent; when present, the glossary and the report
     * come from the parent, and closeReport leaves the report open.
     */
    Decision parentDecision = null;
    
    /**
     * Created per run by createRunReport when the report setting is On, or taken from the parent.
     */
    IReport report;
        
    // __________________________________
    // Constructors
    
	public Decision(String decisionName) {
        // Delegates with no engine attached; setEngine can supply one later within the package.
        this(decisionName, (OpenRulesEngine)null);
	}
		
	public Decision(String decisionName, OpenRulesEngine engine) {
		init( decisionName,  engine); 
	}
	
	public Decision(OpenRulesEngine engine) {
		parentDecision = null;
		init(null, engine);
	}
	
	public Decision(String decisionName, String xlsMainFileName) {
		OpenRulesEngine engine = new OpenRulesEngine(xlsMainFileName);
		parentDecision = null;
		init( decisionName,  engine);
	}
	
	public Decision(String decisionName, String xlsMainFileName, Decision parentDecision) {
		OpenRulesEngine engine = new OpenRulesEngine(xlsMainFileName);
		// The parent must be stored before init, because init reads it to choose between sharing
		// the parent's glossary and building a new one.
		this.parentDecision = parentDecision;
		init(decisionName,  engine);
	}

	/**
	 * Sets up the decision in a fixed order: mode property, fields, imports, glossary, run-state
	 * fields, variables, and finally the initializeDecision method. Each engine call sits in its
	 * own try block, so a rules file that lacks any of these methods still yields a usable
	 * decision.
	 */
	void init(String decisionName, OpenRulesEngine engine)  {
		// Default mode is execution of the generated Java decision
		String mode = System.getProperty(OpenRulesEngine.OPENRULES_MODE); 
		// The mode is filled only when unset, so a value given earlier wins; being a system
		// property, it applies to the whole JVM.
		if(mode == null) {
			mode = OpenRulesEngine.OPENRULES_MODE_EXECUTE;
			System.setProperty(OpenRulesEngine.OPENRULES_MODE, mode);		
		}

		this.name = decisionName;
		this.engine = engine;
		// The list must exist before any put, because the overridden put iterates it; the put of
		// "Glossary" just below relies on this order.
		importedDecisions = new ArrayList<Decision>();
		executionPath = null;
		goals = null;
		// this method initializes imported decisions
		try {
			// Runs the decisionImports method with this decision as its argument; a failure is
			// only logged at debug level, and the decision goes on with no imports.
			engine.run("decisionImports", this);
		} catch(Exception e) {
			Log.debug("Decision "+getName()+" has no imported sub-decisions");
		}		
        // A child reuses the parent's Glossary object, so both read and write the same variables;
        // a root builds its own glossary and lets the glossary method fill it, ignoring any
        // failure.
        if(parentDecision != null)  {
            this.glossary = parentDecision.getGlossary();
            this.put("Glossary", glossary); 
        } else {
    		glossary = new Glossary(this);
    		put("Glossary", glossary); 
			try {
				engine.run("glossary", this);			
			} catch(Exception e) {
			}
        }
		firstRun = true;
		runName = null;
		saveRunLog = false;
		runLog = null;
		output = null;
        // Errors start as a fresh empty list, so addError and hasNoErrors work before any run.
        cleanErrors();
		businessMaps = new ArrayList<BusinessMap>();
		compareMethodForSort = null;
		collectionHandler = null;
		report = null;

		// Set up the decision variables
		try {
			engine.run("setDecisionVar", this);			
		} catch(Exception e) {
			// No setDecisionVar method: this decision does not declare any variables
		}
		try {
			// initializeDecision runs last, after the variables are set; a failure there is logged
			// at info level and not thrown.
			engine.run("initializeDecision", this);			
		} catch(Exception e) {
			Log.info("Method 'initializeDecision' failed");
		}
	}
	
	
	public final String getName() {
		return name;
	}

	public final Glossary getGlossary() {
		// Reads the map entry rather than the glossary field, so replacing the "Glossary" entry
		// changes what every delegating method below uses.
		return (Glossary) get("Glossary");
	}
	
	public final OpenRulesEngine getEngine() {
		return engine;
	}	

	final void setEngine(OpenRulesEngine engine) {
		this.engine = engine;
	}
	
	/**
	 * Registers the decision both in the propagation list and as a map entry under the external
	 * name, which executeAction looks up to run it as a sub-decision.
	 */
	public void importDecision(String extrenalName, Decision decision) {
		importedDecisions.add(decision);
		put(extrenalName, decision);
	}
	
	public void importDecision(String decisionXlsFile, String decisionName) {
		// Uses the decision name as both the internal and the external name.
		importDecision(decisionXlsFile, decisionName,  decisionName);
	}
	
	public void importDecision(Decision decision) {
		importDecision(decision.getName(), decision);
	}
	
	/**
	 * The new decision gets this one as its parent, so it shares this glossary, and its report
	 * once reporting starts; a null or empty external name falls back to the internal one. It
	 * copies this decision's FEEL entry and loads its goals in imported mode, so a missing goals
	 * method leaves goals null instead of building an execution path.
	 */
	public Decision importDecision(String decisionXlsFile, String internalDecisionName, String externalDecisionName) {
		Decision decision = new Decision(internalDecisionName,decisionXlsFile, this);
		if(externalDecisionName == null || "".equals(externalDecisionName)) {
			externalDecisionName = internalDecisionName;
		}
		importDecision(externalDecisionName, decision);
		decision.put("FEEL", get("FEEL"));
		decision.getGoals(true);
		return decision;
	}
	
	/**
	 * Stores the object, binds it in the glossary through useBusinessObject, and then repeats
	 * putObject on each imported decision. Because put and useBusinessObject also forward to
	 * imports, an imported decision receives the same entry several times, each time under the
	 * same key.
	 */
	public void putObject(String name, Object object) {
		put(name, object);
		useBusinessObject(name, object);		
		Iterator<Decision> iterator = importedDecisions.iterator();
		while(iterator.hasNext()) {
			Decision decision = iterator.next();
			decision.putObject(name, object);
		}
	}
	
	public ArrayList<Decision> getImportedDecisions() {
        // A child with no imports of its own fills its list once from the parent's imports,
        // leaving itself out: a parent importing A and B gives A the list [B]. The filled list is
        // also the one that put forwards to, so entries put on A afterwards reach B.
        if((importedDecisions ==  null || importedDecisions.isEmpty()) && parentDecision != null) {
            ArrayList<Decision> parentImportedDecisions = parentDecision.getImportedDecisions();
            if(parentImportedDecisions != null) {
                importedDecisions = new ArrayList<Decision>();
                for(int i = 0; i < parentImportedDecisions.size(); i++) {
                    Decision importedDecision = parentImportedDecisions.get(i);
                    if(importedDecision != this) {
                        importedDecisions.add(importedDecision);
                    }
                }
            }
        }
		return importedDecisions;
	}
	
	/**
	 * Finds the imported decision whose goals include the variable, with all spaces removed on
	 * both sides, so "Total Cost" matches the goal "TotalCost". The first match in import order
	 * wins; null means no imports or no match.
	 */
	public Decision getImportedDecisionFor(String variable) {
		ArrayList<Decision> importedDecisions = getImportedDecisions();
		if(importedDecisions == null || importedDecisions.isEmpty()) {
			return null;
		}
		String normalizedVariable = variable.replaceAll(" ", "");
		Iterator<Decision> iterator = importedDecisions.iterator();
		while(iterator.hasNext()) {
			Decision importedDecision  = iterator.next();
			String[] goals = importedDecision.getGoals(true);
			if(goals != null) {
				for(int i = 0; i < goals.length; i++) {
					String normalizedGoal = goals[i].replaceAll(" ", "");
					if(normalizedVariable.equals(normalizedGoal)) {
						return importedDecision;
					}
				}
			}
		}
		return null;
	}

   	/**
   	 * Same as execute(true), so glossary element types are recomputed on every run.
   	 */
   	public Object execute() {
		return execute(true);
	}

   	public void prepare(boolean objectTypesVary) {
		// Set up the decision objects
		try {
            // Errors are cleared first, so the error list reflects only the current run.
            cleanErrors();
			engine.run("decisionObjects", this);			
            // The first-run recompute happens only if decisionObjects succeeds; objectTypesVary
            // below forces the recompute either way.
            if(firstRun) {
                getGlossary().setElementTypes(false);
            }
		} catch(Exception e) {
			// No decisionObjects method: this decision does not use any objects
		}
		if(objectTypesVary) {
			   getGlossary().setElementTypes(false);
		}
		try {
			engine.run("initializeDecisionRun", this);			
			// The report is created only when initializeDecisionRun completes, since both calls
			// share one try block.
			if(isReportOn()) {
				createRunReport("report",getName(), getRunName());
			}
		} catch(Exception e) {
			// Not needed
		}
   	}
	
	/**
	 * Runs prepare, then either the stored execution path or a decision method looked up by name,
	 * then finalizeDecision, and returns the output field.
	 */
	public Object execute(boolean objectTypesVary) {
		prepare(objectTypesVary);
		if(executionPath == null) {
			// Execution of the generated Java decision
			String originalNamePlusDecision = getDecisionNameUsingGoal(name);
			boolean originalNamePlusDecisionExists = engine.doesMethodExist(originalNamePlusDecision);
			String decisionName = name;
			if(originalNamePlusDecisionExists) {
				decisionName = originalNamePlusDecision;
			}

			try {
				engine.run(decisionName, this);			
			} catch(Exception e) {
				// Falls through to path building only when the engine reports this very method as
				// not found; any other exception from inside the rules is rethrown unchanged.
				if(!decisionName.equals(engine.getNotFoundMethod())) {
					// The problem is not with methods, but something inside the method to be executed
					throw e;
				}
				// The decision method has not been found
				log("Unknown Decision: "+name);
				try {
					// Treats the decision name as a goal, builds the path and runs it; the path
					// stays stored, so later executions take the else branch without any method
					// lookup.
					getExecutionPath(this.name); // Build automatically the execution path for this decision
					executionPath.execute();
				} catch(Exception eexec) {
					String msg = "ERROR: Unknown Decision method: "+name+". Instead you may use a decision's goal to be automatically defined.";
					log(msg);
					throw new RuntimeException(msg, eexec);
				}			
			}
		} else {
        // Execution of the decision path previously created
			executionPath.execute();
		}
        // finalizeDecision is optional, and its failures are ignored.
        try {            
            engine.run("finalizeDecision", this);      
         } catch(Exception e) {
        }
        // Closes only when prepare created or obtained a report; for a child, closeReport itself
        // does nothing.
        if(isReportOn() && report != null) {
            closeReport();
        }
        // Cleared after the first full run, so prepare stops recomputing element types unless
        // objectTypesVary asks for it.
        firstRun = false;
		return output;
	}

   	/**
   	 * Runs an engine method by its trimmed name without passing this decision; a null or blank
   	 * name is logged and yields null.
   	 */
   	public Object execute(String methodName) {
   		String msg = "Decision method "+methodName+" not defined. Ignored.";
   		if(methodName == null) {
	   		engine.log(msg);
	   		return null;
   		}
   	   	String method = methodName.trim();
   		if(method.equals("")) {
	   		engine.log(msg);
	   		return null;
	   	}
   	   	return getEngine().run(method);
   	}
   	
   	/**
   	 * Unlike execute(String), a map entry under the untrimmed name that holds a Decision is
   	 * executed as a sub-decision; otherwise the trimmed name is run with this decision as its
   	 * argument. A null name returns null, and a blank name is logged before the call goes on.
   	 */
   	public Object executeAction(String methodName) {
   		if(methodName == null) {
	   		return null;
   		}
   	   	String method = methodName.trim();
   		if(method.equals("")) {
   	   		String msg = "Decision method "+methodName+" not defined. Ignored.";
	   		engine.log(msg);
	   	}
        Decision externalDecision = (Decision) get(methodName);
		if(externalDecision != null) { // This method represents execution of the external decision
			return externalDecision.execute();
	   	}
   	   	return getEngine().run(method, this);
   	}
   	
   	public void assignValueToVariable(String var, String value) {
   		// Assigns through the glossary's string assignment; the trace shows the value afterwards,
   		// or the variable name itself when that value is null.
   		assign(var, value);
		if(isTraceOn()) {
        	log("  Assign: "+var+" = "+getVarValue(var));
        }   		
   	}
   	
   	/**
   	 * Both overloads hand the parameters straight to the engine, without this decision.
   	 */
   	public Object execute(String methodName, Object[] params) {
   		return getEngine().run(methodName, params);
   	}
   	
   	public Object execute(String methodName, Object param) {
   		return getEngine().run(methodName, param);
   	}
   	
   	/**
   	 * Both builder getters return the current path without building one; the goal argument is not
   	 * used.
   	 */
   	public DecisionExecutionPath getExecutionPathBuilder() {
   		return executionPath;
   	}

   	public DecisionExecutionPath getExecutionPathBuilder(String goal) {
   		return executionPath;
   	}

   	/**
   	 * Builds the path once and keeps it; from then on execute runs this path.
   	 */
   	public DecisionExecutionPath getExecutionPath() {
   		if(executionPath == null) {
   			Log.info("Build a new Decision Execution Path for decision "+getName());
   			executionPath = new DecisionExecutionPath(this);
   		}
   		return executionPath;
   	}
   
   	/**
   	 * Each call defines the goal on the single stored path instead of creating a new one.
   	 */
   	public DecisionExecutionPath getExecutionPath(String goal) {
   		getExecutionPath();
   		Log.info("Define goal '"+goal+"'");
   		executionPath.define(goal);
   		return executionPath;
   	}
 	
  	public DecisionExecutionPath setExecutionPath(String goal) {
   		return getExecutionPath(goal);
   	}
  		
	/**
	 * Saves the path (built if needed) under the given decision name and file, then logs how many
	 * warnings it has.
	 */
	public void buildExecutionPath(String decisionName, String decisionFile, boolean additionalDecisions) {
   		DecisionExecutionPath path = getExecutionPath();
		path.save(decisionName, decisionFile, additionalDecisions);
		log("Number of Warnings: "+path.getNumberOfWarnings());
	}	
	
	public void buildExecutionPath(String decisionName, String decisionFile) {
		buildExecutionPath( decisionName, decisionFile, false);
	}	
	
	// Unique Java method name for a decision, defined by the goal
	public String getDecisionNameUsingGoal(String goal) {
		// Only spaces and hyphens are dropped: "Loan Pre-Approval" becomes
		// "DecisionLoanPreApproval", and any other character is kept.
		StringBuilder chars = new StringBuilder();
		for(int i = 0; i < goal.length(); i++) {
			char c = goal.charAt(i);
			if(c == ' ' || c == '-') {
				continue;
			}
			chars.append(c);
		}
		String goalWithoutSpaces = chars.toString();
		return "Decision"+ goalWithoutSpaces;
	}	

	/**
	 * Public and non-final, so changing it changes the method name getGoals looks up for every
	 * decision.
	 */
	public static String GOALS_PREFIX = "GoalsFor";
	
    public String[] getGoals() {
       return getGoals(false);
    }
    
   	/**
   	 * For a decision named "Loan", runs the engine method "getGoalsForLoan" with no arguments and
   	 * caches the array. If the call or the cast fails, a top-level call falls back to the output
   	 * variables of the execution path, building that path, while an imported-decision call leaves
   	 * goals null.
   	 */
   	public String[] getGoals(boolean forImportedDecision) {
   		if(goals == null) {
   			String methodName = "get"+GOALS_PREFIX+getName();
   			try {
   				goals = (String[]) execute(methodName);
   			} catch(Exception e) {
   	   			log("The method "+methodName + " not found"); 

   				if(!forImportedDecision) {
   					goals = getExecutionPath().getOutputDecisionVariables();
   				}
   			}
   		}
		return goals;
   	}
   	
	public boolean isFirstRun() {
		return firstRun;
	}

	public void setFirstRun(boolean firstRun) {
		this.firstRun = firstRun;
	}
	
	public Vector<String> getRunLog() {
		return runLog;
	}
	
	/**
	 * Writes the saved lines to the log only while saving is on.
	 */
	public void printSavedRunLog()  {
		if(saveRunLog) {
			Log.info("Print saved run log");
			Iterator<String> iter = runLog.iterator();
			while(iter.hasNext()) {
			    Log.info(iter.next());
			}
		}
		return;
	}
	/**
	 * The file is opened (created or truncated) before the saving flag is checked, so with saving
	 * off the file is left empty; any failure, including a bad path, is logged instead of thrown.
	 */
	public void printSavedRunLog(String filename)  {
		try {
	        PrintStream out = new PrintStream(filename, "UTF-8");
			if(saveRunLog) {
				Log.info("Print saved run log to "+filename);
				Iterator<String> iter = runLog.iterator();
				while(iter.hasNext()) {
				    out.println(iter.next());
				}
			}
			out.close();
		} catch(Exception e) {
			Log.error("Cannot print saved run log to the file "+filename);
		}
	}
	
	/**
	 * Turning saving on always starts a new empty log, dropping earlier lines; turning it off
	 * keeps the old vector but stops adding to it.
	 */
	public void saveRunLog(boolean truefalse) {
		saveRunLog = truefalse;
		if(saveRunLog)  {
			runLog = new Vector<String>();
		}
	}
	
	/**
	 * Every message goes to the engine log, and it is also kept while saving is on.
	 */
	public void log(String text) {
		if(saveRunLog) {
			runLog.add(text);
		}
		engine.log(text);
	}
	
	public void log(Object object) {
		if(object != null) {
			log(object.toString());
		}
	}
	
	@Override
	public String toString() {
		return 	"Decision: "+name+" Glossary size: "+getGlossary().size();
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRunName() {
		return runName;
	}

	public void setRunName(String runName) {
		this.runName = runName;
	}

	public Object getOutput() {
		return output;
	}

	public void setOutput(Object output) {
		this.output = output;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	/**
	 * Falls back to the variable name when the glossary holds no value: an unset "Risk" yields the
	 * string "Risk", so an unset variable looks the same as one whose value equals its name.
	 */
	public Object getVarValue(String name) {
        Object result = getGlossary().getVarValue(name);
		if(result == null) {
			result = name;
		}
		return result;
	}
	
	public boolean isVarUnknown(String varName) {
		return getGlossary().getGlossaryElement(varName).isUnknown();
	}

	/**
	 * Replaces only the first "$RULE_ID" (8 characters, hence ind+8) with the current rule id, or
	 * "?" when none is set: "Rule $RULE_ID fired" with id "R7" gives "Rule R7 fired". Later
	 * occurrences stay as they are.
	 */
	public String macro(String message) {
		if(message == null) {
			return null;
		}
		int ind = message.indexOf("$RULE_ID");
		if(ind >= 0) {
			StringBuffer buf = new StringBuffer();
			if(ind > 0) {
				buf.append(message.substring(0,ind));
			}
			String id = getRuleId();
			if(id == null) {
				id = "?";
			}
			buf.append(id);
			int next = ind+8;
			if(next < message.length()) {
				buf.append(message.substring(next));
			}
			message = buf.toString();
		}
		return message;
	}

	/**
	 * The array getters read through the glossary's arrayHandler; assignArrayFeature uses the
	 * exceptions they throw to find an array's element type.
	 */
	@SuppressWarnings("unchecked")
	public String[] getStringArray(String variableName) {
		return getGlossary().arrayHandler.getStringArray(variableName);
	}

	@SuppressWarnings("unchecked")
	public int[] getIntArray(String variableName) {
		return getGlossary().arrayHandler.getIntArray(variableName);
	}
	
    public long[] getLongArray(String variableName) {
		return getGlossary().arrayHandler.getLongArray(variableName);
	}
	
	@SuppressWarnings("unchecked")
	public double[] getDoubleArray(String variableName) {
		return getGlossary().arrayHandler.getDoubleArray(variableName);
	}
	
	@SuppressWarnings("unchecked")
	public BigDecimal[] getBigDecimalArray(String variableName) {
		return getGlossary().arrayHandler.getBigDecimalArray(variableName);
	}

	/**
	 * The scalar getters read from the glossary, which a child shares with its parent, so both see
	 * the same values.
	 */
	public int getInt(String name) {
		return getGlossary().getInt(name);
	}
	
    public long getLong(String name) {
		return getGlossary().getLong(name);
	}
	
	public double getReal(String name) {
		return getGlossary().getReal(name);
	}
	
	public BigDecimal getBigDecimal(String name) {
		return getGlossary().getBigDecimal(name);
	}
	
	public String getString(String name) {
		return getGlossary().getString(name);
	}
	
	public Date getDate(String name) {
		return getGlossary().getDate(name);
	}
	
	public boolean getBool(String name) {
		return getGlossary().getBool(name);
	}
	
	/**
	 * Data tables and engine variables are read straight from the engine, not from the glossary.
	 */
	public Object[] getData(String dataName) {
		return engine.getData(dataName);
	}
	
	public Object getVariable(String variableName) {
		return engine.getVariable(variableName);
	}

	public final Object getBusinessObject(String businessConcept) {
		return getGlossary().getBusinessObject(businessConcept);
	}
	
	public Object getObject(String name) {
		return getGlossary().getObject(name);
	}
	
	/**
	 * The stored object must be an array; iterate with an explicit type relies on this, while
	 * iterateWithBreak also accepts lists.
	 */
	public Object[] getObjects(String arrayName) {
		return (Object[]) getGlossary().getObject(arrayName);
	}
	
	public boolean isDecisionVariable(String name) {
		return getGlossary().isDecisionVariable(name);
	}
		
	/**
	 * Creates one handler bound to this decision on first use and reuses it; setCollectionHandler
	 * can replace it.
	 */
	public CollectionHandler getCollectionHandler() {
		if(collectionHandler == null) {
			collectionHandler = new CollectionHandler(this);
		}
		return collectionHandler;
	}
		
	public void setCollectionHandler(CollectionHandler collectionHandler) {
		this.collectionHandler = collectionHandler;
	}

	/**
	 * The evaluate and assign methods for arrays only forward to the shared collection handler,
	 * with the operator passed as text.
	 */
	public boolean evaluateIntArray(String arrayName, String oper, String condition) {
		CollectionHandler collectionHandler = getCollectionHandler();
    	return collectionHandler.evaluateIntArray(arrayName, oper, condition);
	}

	public boolean evaluateLongArray(String arrayName, String oper, String condition) {
		CollectionHandler collectionHandler = getCollectionHandler();
    	return collectionHandler.evaluateLongArray(arrayName, oper, condition);
	}

	public boolean evaluateBigDecimalArray(String arrayName, String oper, String condition) {
		CollectionHandler collectionHandler = getCollectionHandler();
    	return collectionHandler.evaluateBigDecimalArray(arrayName, oper, condition);
	}

	public boolean evaluateDoubleArray(String arrayName, String oper, String condition) {
		CollectionHandler collectionHandler = getCollectionHandler();
		return collectionHandler.evaluateDoubleArray(arrayName, oper, condition);
	}

	public void assignIntArrayFeature(String variableName, String oper, String arrayName) {
		CollectionHandler collectionHandler = getCollectionHandler();
		collectionHandler.assignIntArrayFeature(variableName, oper, arrayName);
	}

	public void assignLongArrayFeature(String variableName, String oper, String arrayName) {
		CollectionHandler collectionHandler = getCollectionHandler();
		collectionHandler.assignLongArrayFeature(variableName, oper, arrayName);
	}
	
	public void assignDoubleArrayFeature(String variableName, String oper, String arrayName) {
		CollectionHandler collectionHandler = getCollectionHandler();
		collectionHandler.assignDoubleArrayFeature(variableName, oper, arrayName);
	}
	
	public void assignBigDecimalArrayFeature(String variableName, String oper, String arrayName) {
		CollectionHandler collectionHandler = getCollectionHandler();
		collectionHandler.assignBigDecimalArrayFeature(variableName, oper, arrayName);
	}

	// Tries the array types in turn: int, double, long, BigDecimal
	public boolean assignArrayFeature(String variableName, String oper, String arrayName) {
		// Each getter call only probes the type: if reading the array as that type throws, the
		// next type is tried. An exception from the assign call itself also moves on to the next
		// type, and false is returned when all four fail.
		try {
			getGlossary().arrayHandler.getIntArray(arrayName);
			assignIntArrayFeature(variableName, oper, arrayName);
			return true;
		} catch(Exception eInt) {
			try {
				getGlossary().arrayHandler.getDoubleArray(arrayName);
				assignDoubleArrayFeature(variableName, oper, arrayName);
				return true;
			} catch(Exception eDouble) {
				try {
					getGlossary().arrayHandler.getLongArray(arrayName);
					assignLongArrayFeature(variableName, oper, arrayName);
					return true;
				} catch(Exception eLong) {
					try {
						getGlossary().arrayHandler.getBigDecimalArray(arrayName);
						assignBigDecimalArrayFeature(variableName, oper, arrayName);
						return true;
					} catch(Exception e) {
						
					}
				}
			}
		}
		return false;
	}

	/**
	 * Map conditions and assignments also go through the shared collection handler.
	 */
	public boolean evaluateMap(String mapName, String key, String value) {
		CollectionHandler collectionHandler = getCollectionHandler();
    	return collectionHandler.evaluateMap(mapName, key, value);
	}

	public void assignMap(String mapName, String key, String value) {
		CollectionHandler collectionHandler = getCollectionHandler();
    	collectionHandler.assignMap(mapName, key, value);
	}
	
	/**
	 * The setters write into the glossary, so a parent and the children sharing it see the new
	 * value at once.
	 */
	public void setInt(String name, int value) {
		getGlossary().setInt(name, value);
	}
	
	public void setLong(String name, long value) {
		getGlossary().setLong(name, value);
	}
		
	public void setReal(String name, double value) {
		getGlossary().setReal(name, value);
	}
	
	public void setString(String name, String value) {
		getGlossary().setString(name, value);
	}
	
	public void setDate(String name, Date date) {
		getGlossary().setDate(name, date);
	}
	
	public void setBool(String name, boolean value) {
		getGlossary().setBool(name, value);
	}
	
	 public Object getDecisionObject(String name) {
		return getGlossary().getBusinessObject(name);
	 }
		
	public boolean compareInt(String name, String op, int value) {
		// Each comparison parses the operator text into an Oper and compares glossary values; the
		// two-name forms read both sides from the glossary, as in compareInt("Age", ">=", "Min
		// Age").
		Oper oper = new Oper(op);
		return oper.compare(getGlossary().getInt(name), value);
	}
	
	public boolean compareInt(String name1, String op, String name2) {
		Oper oper = new Oper(op);
		return  oper.compare(getGlossary().getInt(name1), getGlossary().getInt(name2));
	}
	
	public boolean compareReal(String name, String op, double value) {
		Oper oper = new Oper(op);
		return  oper.compare(getGlossary().getReal(name),value);
	}
	
	public boolean compareReal(String name1, String op, String name2) {
		Oper oper = new Oper(op);
		return  oper.compare(getGlossary().getReal(name1), getGlossary().getReal(name2));
	}

	public boolean compareDomain(String name, String op, String domain) {
		// Reads the variable as a string and compares it with the domain text, the same way
		// compareString does.
		Oper oper = new Oper(op);
		return  oper.compare(getGlossary().getString(name), domain);
	}
		
	public boolean compareBool(String name, String op, boolean value) {
		Oper oper = new Oper(op);
		return  oper.compare(getGlossary().getBool(name),value);
	}
	
	public boolean compareBool(String name1, String op, String name2) {
		Oper oper = new Oper(op);
		return  oper.compare(getGlossary().getBool(name1), getGlossary().getBool(name2));
	}
	
	
	public boolean compareDate(String name, String op, Date date) {
		Oper oper = new Oper(op);
		return  oper.compare(getGlossary().getDate(name),date);
	}
	
	public boolean compareDate(String name1, String op, String name2) {
		Oper oper = new Oper(op);
		return  oper.compare(getGlossary().getDate(name1), getGlossary().getDate(name2));
	}
	
	public boolean compareString(String name, String op, String value) {
		Oper oper = new Oper(op);
		return  oper.compare(getGlossary().getString(name), value);
	}
	
	/**
	 * These overloads take an already parsed Oper and let the glossary do the comparison or the
	 * assignment.
	 */
	public final boolean compare(String name, Oper op, String value) {
		return getGlossary().compare(name, op, value);
	}
	
	public final boolean compare(String name, Oper op, String[] compareValues) {
		return getGlossary().compare(name, op, compareValues);
	}
	
	public final boolean compare(String name, String value) {
		return getGlossary().compare(name, value);
	}
	
	public final void assign(String name, Oper op, String assignValue) {
		getGlossary().assign(name, op, assignValue);
	}
	
	public final void assign(String name, Oper op, String[] assignValues) {
		getGlossary().assign(name, op, assignValues);
	}
	
	public final void assign(String name, String value) {
		getGlossary().assign(name, value);
	}
	
	@Override
	public Object put(String key, Object object) {
		super.put(key, object);
		Iterator<Decision> iterator = importedDecisions.iterator();
		while(iterator.hasNext()) {
			Decision decision = iterator.next();
			decision.put(key, object);
		}
		return object;
	}
	
	/**
	 * Stores the object under the concept name, binds it in this glossary, then repeats for each
	 * imported decision; since put already forwards, imported decisions receive the map entry
	 * twice.
	 */
	public final void useBusinessObject(String businessConcept, Object object) {
		put(businessConcept, object);
		getGlossary().useBusinessObject(businessConcept, object);
		Iterator<Decision> iterator = importedDecisions.iterator();
		while(iterator.hasNext()) {
			Decision decision = iterator.next();
			decision.useBusinessObject(businessConcept, object);
		}
	}
	
	/**
	 * Tracing is on when "trace" is missing or equals "On" in any case, and off only for some
	 * other value: null gives true, "on" gives true, "Off" gives false.
	 */
	public boolean isTraceOn() {
		String trace = (String) get("trace");
		if(!"On".equalsIgnoreCase(trace) && trace != null) {
			return false;
		}
		return true;
	}

	/**
	 * Checks "report" first and reads "Report" only when the lower-case key is absent, so "report"
	 * set to "Off" hides "Report" set to "On".
	 */
	public boolean isReportOn() {
		String report = (String) get("report");
		if(report == null) {
			report = (String) get("Report");
		
		}
		if("On".equalsIgnoreCase(report)) {
			return true;
		}
		return false;
	}

	/**
	 * FEEL is off unless the "FEEL" entry is "On", in any case.
	 */
	public boolean isFEELOn() {
		String feel = (String) get("FEEL");
		if("On".equalsIgnoreCase(feel)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Uses only the first character of the LONG_NAME_INDICATOR entry and defaults to
	 * Context.APOSTROPHE when the entry is absent.
	 */
	public char getLongNameIndicator() {
		String indicator = (String) get("LONG_NAME_INDICATOR");
		if(indicator != null) {
			return indicator.charAt(0);
		}
		return Context.APOSTROPHE;
	}
	
	// _______________________________________________
	//  Test Cases definitions and execution
	
	public void newTest(String id) {
		currentTest = new DecisionTest(id);
		tests.add(currentTest);
	}

	public void addTestObject(String businessConcept, Object object) {
		currentTest.addDecisionObject(businessConcept, object);
	}

	public void addExpectation(String variableName, String value) {
		currentTest.addExpectation(variableName, value);
	}
	
	/**
	 * Starts a new list and runs the named table method with this decision; tests enter the list
	 * only through newTest calls made during that run, and the list is returned even when empty.
	 */
	public ArrayList<DecisionTest> readTestCases(String decisionTests) {
		tests = new ArrayList<DecisionTest>();
		execute(decisionTests, this); // read test cases
		if(tests.isEmpty()) {
			log("DecisionTest table "+decisionTests+" haven't produced any tests");
		}
		return tests;
	}
	
	public ArrayList<DecisionTest> getTests() {
		return tests;
	}

	public void setTests(ArrayList<DecisionTest> tests) {
		this.tests = tests;
	}
	
	/**
	 * Returns false when no test has the id, the same result as a failed test.
	 */
	public boolean executeOneTest(String testId) {
		for(int i = 0; i < tests.size(); i++) {
			DecisionTest test = tests.get(i);
			if(testId.equals(test.getId())) {
				return executeOneTest(test);
			}
		}
		return false;
	}
	
	public boolean executeOneTest(DecisionTest test) {
		long starttime = System.currentTimeMillis();
		// Each test restarts the saved log, so getRunLog afterwards holds only the last test's
		// lines.
		saveRunLog(true); // turn logging on
		log("\nRUN TEST: "+test.getId()+" "+Log.timestamp());
		HashMap<String, Object> decisionObjects = test.getDecisionObjects();
		Iterator it1 = decisionObjects.entrySet().iterator();
		while (it1.hasNext()) {
			Map.Entry pairs = (Map.Entry) it1.next();
			String concept = (String) pairs.getKey();
			// All whitespace is removed from concept names: "Loan Request" is bound as
			// "LoanRequest".
			concept = concept.replaceAll("\\s+","");
			Object object = pairs.getValue();
			putObject(concept, object);  // adds object to the glossary and to all imported decisions
			useBusinessObject(concept, object);
		}

		setRunName(test.getId());
		// Runs with type recomputation, because each test may bind objects of other types.
		execute(true); // execute the decision
		HashMap<String, String> expectations = test.getExpectations();
		Iterator it2 = expectations.entrySet().iterator();
		boolean result = true;
		log("Validating results for the test <"+test.getId()+">");
		// Each expectation is checked with "=" against the glossary; every mismatch is recorded on
		// the test and logged, so one run can add several, and the result is true only when all
		// match.
		Oper op = new Oper("=");
		while (it2.hasNext()) { 
			Map.Entry pairs = (Map.Entry)it2.next();
			String variable = (String) pairs.getKey();
			String expectedValue = (String) pairs.getValue();
			if(!getGlossary().compare(variable, op, expectedValue)) {
				Object actualValue = getGlossary().getVarValue(variable);
				test.addMismatch(variable, actualValue, expectedValue);			
				log("MISMATCH: variable '"+variable+"' has value '"+actualValue+"' while '"+expectedValue+"' was expected");
				result = false;
			}
		}
		if(result) {
			log(test.getId()+" was successful");
		} else {
			log(test.getId()+" was unsuccessful");
		}		
		log("Executed test "+test.getId()+" in "+(System.currentTimeMillis() - starttime)+" ms");
		return result;
	}
	
	/**
	 * Binds the first test's objects without running the decision, reading "testCases" only when
	 * no tests are loaded yet; with no tests it logs and returns.
	 */
	public void putInitialTestObjects() {
		if(tests == null) {
			readTestCases("testCases");
		}
		if(tests.isEmpty()) {
			log("There are no test cases in the table \"testCases\"");
			return;
		}
		HashMap<String, Object> decisionObjects = tests.get(0).getDecisionObjects();
		Iterator it1 = decisionObjects.entrySet().iterator();
		while (it1.hasNext()) {
			Map.Entry pairs = (Map.Entry) it1.next();
			String concept = (String) pairs.getKey();
			concept = concept.replaceAll("\\s+","");
			Object object = pairs.getValue();
			putObject(concept, object);  // adds object to the glossary and to all imported decisions
			useBusinessObject(concept, object);
		}
	}
	
	public boolean test(String decisionTests) {
		return test(decisionTests, 0);
	}
	
	public boolean test(String decisionTests, int numberOfTestsToBeExecuted) {
		long starttime = System.currentTimeMillis();
		// Timing starts before reading, so the second log line also includes the reading time.
		readTestCases(decisionTests);		
		log("Read all tests cases in "+(System.currentTimeMillis() - starttime)+" ms");
		boolean result = test(tests, numberOfTestsToBeExecuted);
		log("Executed all tests cases in "+(System.currentTimeMillis() - starttime)+" ms"+" - "+Log.timestamp());
		return result;
	}
	
	public boolean test() {
		return test("testCases");
	}
	
	public boolean test(int numberOfTestsToBeExecuted) {
		return test("testCases", numberOfTestsToBeExecuted);
	}
	
	public boolean test(ArrayList<DecisionTest> decisionTests) {
		return test(decisionTests, 0);
	}

	public boolean test(ArrayList<DecisionTest> decisionTests, int numberOfTestsToBeExecuted) {
		// Replacing the field means hasMismatches and getMismatches look at this list afterwards.
		setTests(decisionTests);
		// tests is a decision-level variable.
		
		if(tests.isEmpty()) {
			// An empty list returns false without logging anything.
			return false;
		}
		int numberOfFailedTests = 0;
		int n = 0;
		for(int i = 0; i < tests.size(); i++) {
			DecisionTest test =  tests.get(i);
			boolean result = executeOneTest(test);
			if(!result) {
				numberOfFailedTests++;
			}
			n++;
			// A limit of 0 or less runs every test, because n is at least 1 when compared; with 5
			// tests and a limit of 2, only the first 2 run and "out of 2" is reported.
			if(n == numberOfTestsToBeExecuted) {
				break;
			}
		}
		if(numberOfFailedTests > 0) {
			log(numberOfFailedTests+" test(s) out of "+n+" failed!");
			return false;
		}
		log("All "+n+" tests succeeded!");
		return true;
	}
	
	public boolean hasMismatches() {
		for(int i = 0; i < tests.size(); i++) {
			DecisionTest test =  tests.get(i);
			if(!test.getMismatches().isEmpty()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Collects mismatches in test order and returns null, not an empty array, when there are none.
	 */
	public DecisionMismatch[] getMismatches() {
		ArrayList<DecisionMismatch> list = new ArrayList<DecisionMismatch>();
		for(int i = 0; i < tests.size(); i++) {
			DecisionTest test =  tests.get(i);
			ArrayList<DecisionMismatch> mismatches = test.getMismatches();
			if(!mismatches.isEmpty()) {
				for(int j = 0; j < mismatches.size(); j++) {
					list.add(mismatches.get(j));
				}
			}
		}
		if(list.isEmpty()) {
			return null;
		}
		DecisionMismatch[] array = new DecisionMismatch[list.size()];
		for(int k = 0; k < array.length; k++) {
			array[k] = list.get(k);
		}
		return array;
	}
	
	public List<com.renvarix.types.Error> getErrors() {
		return errors;
	}

	public void setErrors(List<com.renvarix.types.Error> errors) {
		this.errors = errors;
	}

	/**
	 * Replaces the list, so a list obtained earlier through getErrors keeps the old errors.
	 */
	public void cleanErrors() {
		errors = new ArrayList<com.renvarix.types.Error>();
	}
	
	public void addError(String type, String explanation) {
		com.renvarix.types.Error error = new com.renvarix.types.Error();
		error.setType(type);
		error.setExplanation(explanation);
		errors.add(error);
	}
	
	public boolean hasNoErrors() {
		return errors.isEmpty();
	}

	public DynaClass getDynaClass(String className) {		
		// The rules must define "get"+className returning a DynamicObject, e.g. "getCustomer". A
		// missing method or a null result is turned into a RuntimeException.
		DynamicObject dynamicObject = engine.doesMethodExist("get"+className) ? (DynamicObject) execute("get"+className) : null;
		if(dynamicObject == null) {
			String msg = "Decision's getDynaClass cannot find the xls-method <get"+className+">";
			Log.error(msg);
			throw new RuntimeException(msg);
		}
		
		// Each field of the object becomes a DynaProperty whose Java class comes from the field's
		// declared type name on the open class; the properties follow the iteration order of the
		// fields map.
		IOpenClass openClass = dynamicObject.getType();
		Log.info("openClass:"+openClass.getName());
		
		ArrayList<DynaProperty> dynaProperties = new ArrayList<DynaProperty>();
		HashMap fields = dynamicObject.getFields();
		Iterator it = fields.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry)it.next();
			String name = (String) pair.getKey();
			DynamicObjectField field = (DynamicObjectField) openClass.getField(name);
			String type = field.getType().getName();
			Class klass = getClass(type);
			Log.info("Field "+name + " has type: "+type+" class: "+klass.getName());
			DynaProperty property = new DynaProperty(name, klass);
			dynaProperties.add(property);
		}
		DynaProperty[] arrayOfProperties = new DynaProperty[dynaProperties.size()];
		for(int i = 0; i < arrayOfProperties.length; i++) {
			arrayOfProperties[i] = dynaProperties.get(i);
		}
		// With a null bean class, BasicDynaClass uses BasicDynaBean for new instances.
		return new BasicDynaClass(className, null, arrayOfProperties);
	}
	
 	/**
 	 * Primitive names are mapped by hand because Class.forName cannot load them, and arrays by their
 	 * element type. Other names must be fully qualified loadable classes, or a RuntimeException is
 	 * thrown.
 	 */
 	private Class getClass(String type) {
 		try {
			if(type.equals("java.util.Date")) {
				return Date.class;
			} else if(type.equals("java.util.String")) {
				return String.class;
			} else if(type.equals("int")) {
				return Integer.TYPE;
			} else if(type.equals("double")) {
				return Double.TYPE;
			} else if(type.equals("long")) {
				return Long.TYPE;
			} else if(type.equals("float")) {
				return Float.TYPE;
			} else if(type.equals("boolean")) {
				return Boolean.TYPE;
			} else if(type.endsWith("[]")) {
				// Array names recurse on the element name: "double[]" resolves "double" to
				// Double.TYPE and returns the class of a zero-length double array, and "int[][]"
				// recurses twice.
				return java.lang.reflect.Array.newInstance(getClass(type.substring(0, type.length()-2)), 0).getClass();
			} else {
				return Class.forName(type);
			}
		} catch(Exception e) {
			String msg = "Cannot create class for type: "+type;
			Log.error(msg);
			throw new RuntimeException(msg);
		}
	}

 	/**
 	 * Generates one Java class for the named concept into the given package and output path.
 	 */
 	public void generateDecisionObject(String className, String packageName, String path) {
 		DecisionInterfaceGenerator generator = new DecisionInterfaceGenerator(this, path);
 		generator.generateJavaClass(this, className, packageName);
 	}
 	
	/**
	 * Generates one class per business concept, with all whitespace removed from the concept name.
	 */
	public void generateDecisionObjects(String packageName, String path) {
		DecisionInterfaceGenerator generator = new DecisionInterfaceGenerator(this, path);
		Set<String> businessConcepts = getGlossary().getBusinessConcepts();
   		Iterator<String> iter = businessConcepts.iterator();
		while(iter.hasNext()) {
			String businessConcept = iter.next();
			businessConcept = businessConcept.replaceAll("\\s+","");
			generator.generateJavaClass(this, businessConcept, packageName);
		}
	}
	
	public void addBusinessMap(BusinessMap map) {
		businessMaps.add(map);
	}
	
	/**
	 * For each concept, instantiates packageName.Concept by reflection, wraps it in a
	 * BusinessMapImpl and appends it to the field list; calling twice appends a second set, and
	 * the field list itself is returned.
	 */
	public List<BusinessMap> createBusinessMaps(String packageName) {
		Set<String> businessConcepts = getGlossary().getBusinessConcepts();
   		Iterator<String> iter = businessConcepts.iterator();
		while(iter.hasNext()) {
			String businessConcept = iter.next();
			businessConcept = businessConcept.replaceAll("\\s+","");
			DecisionObject decisionObject = newDecisionObject(packageName, businessConcept);
			BusinessMap businessMap = new BusinessMapImpl(businessConcept, decisionObject);
			businessMaps.add(businessMap);
		}
		return businessMaps;
	}
	
 	/**
 	 * The class must have an accessible no-argument constructor and implement DecisionObject; any
 	 * reflection or cast failure is reported as a missing class.
 	 */
 	public DecisionObject newDecisionObject(String packageName, String businessConcept) {
  		try {
			Class klass = Class.forName(packageName+"."+businessConcept);
			return (DecisionObject) klass.newInstance();
		} catch(Exception e) {
			String msg = "Cannot find class "+ businessConcept;
			Log.error(msg);
			throw new RuntimeException(msg);
		}
	}
	
	/**
	 * Each string pair from the map is set as an attribute of the new object; any failure inside,
	 * including setAttribute, is reported as "Cannot find class".
	 */
	public void addBusinessMap(String packageName, String businessConcept,  HashMap hashMap) {
  		try {
			Class klass = Class.forName(packageName+"."+businessConcept);
			DecisionObject decisionObject = (DecisionObject) klass.newInstance();
			if(hashMap != null) {
				Iterator it = hashMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pairs = (Map.Entry)it.next();
					String name = (String) pairs.getKey();
					String value = (String) pairs.getValue();
					decisionObject.setAttribute(name, value);
				}
			}
			BusinessMap businessMap = new BusinessMapImpl(businessConcept, decisionObject);
			businessMaps.add(businessMap);
		} catch(Exception e) {
			String msg = "Cannot find class "+ businessConcept;
			Log.error(msg);
			throw new RuntimeException(msg);
		}
 	}
	
 	// _________________________________________________________
 	// Run decision with business maps and business objects
 	
 	public Object executeWithBusinessMaps() {
 		Iterator<BusinessMap> iter = businessMaps.iterator();
 		while(iter.hasNext()) {
 			BusinessMap map = iter.next();
 			DecisionObject decisionObject = map.getDecisionObject();
 			useBusinessObject(map.getBusinessConcept(), decisionObject );
 		}
 		return execute();
 	}
 	
    /**
     * A root opens a new report; a child takes whatever report the parent holds at that moment,
     * which is null if the parent has not opened one yet.
     */
    public void createRunReport(String path, String decisionName, String decisionRunName) {
		if(parentDecision == null) {
			report = new Report();
			report.open(path, decisionName, decisionRunName);					
		} else {
			report = parentDecision.getReport();
		}
    }
    
	@Override
	public IReport getReport() {
		return report;
	}

	@Override
	public void setReport(IReport report) {
		this.report = report;
	}

	@Override
	public void updateReportedRule() {
		if(isReportOn()) {
			if(report == null) {
				return;
			}
			ReportInMemory reportInMemory = getReport().getReportInMemory();
			RuleInMemory currentRule = reportInMemory.getCurrentRule();
			if(currentRule == null) {
				return;
			}
			String ruleText = currentRule.getRule();
			ArrayList<String> variableNames = getGlossary().getNamesOfAllVariables();
			for(String name : variableNames) {
				if(ruleText.indexOf(name) >= 0) {
					Object value = getGlossary().getVarValue(name);
					currentRule.addVariableValue(name, value);
				}
			}
		}
	}	
		
	/**
	 * Only the root closes the shared report; children leave it open for the parent to close.
	 */
	public void closeReport() {
		if(parentDecision == null) {
			report.close();
		}
	}	
	

	@SuppressWarnings("unchecked")
	public void iterateWithBreak(String collectionName, String rules, String breakVariable) {
		iterateWithBreak(collectionName, null, rules, breakVariable);
	}

	@SuppressWarnings("unchecked")
	public void iterateWithBreak(String collectionName, String elementType, String rules, String breakVariable) {
		if(isTraceOn()) {
			log("Iterate over "+ collectionName+" using rules "+rules+ 
				  (breakVariable == null ? "" : " with break '"+breakVariable+"'"));
		}
		Object attribute = getObject(collectionName);
		if(attribute instanceof Object[]) {
			Object[] objects = (Object[]) attribute;
			if(objects.length == 0) {
				return;
			}
			if(elementType == null) {
				elementType = objects.getClass().getSimpleName();		
				int index = elementType.indexOf("[]");
				// The array's simple class name gives the type: "Offer[]" becomes "Offer"; arrays
				// of DynamicObject use the first element's open-class name instead.
				elementType = elementType.substring(0, index);		
				if("DynamicObject".equals(elementType)) {
					elementType = ((DynamicObject) objects[0]).getType().getName();
				}
			}
			// "Initialize <collection>" is set true before the loop and reset after each element,
			// so the rules see true only while the first element is processed.
			setInitializeVar(collectionName, true);
			for(Object object : objects) {
				useBusinessObject(elementType, object);
				execute(rules, this);
				setInitializeVar(collectionName, false);
				if(breakVariable != null) {
					boolean breakValue = getBool(breakVariable);
					if(breakValue) {
						return;
					}
				}
			}
		} else if(attribute instanceof List) {
			List objects = (List) attribute;
			if(objects.isEmpty()) {
				return;
			}
			if(elementType == null) {
				// Lists have no element class of their own, so the first element's class decides
				// the type for all elements.
				elementType = objects.get(0).getClass().getSimpleName();		
				if("DynamicObject".equals(elementType)) {
					elementType = ((DynamicObject) objects.get(0)).getType().getName();
				}
			}
			setInitializeVar(collectionName, true);
			for(Object object : objects) {
				useBusinessObject(elementType, object);
				execute(rules, this);
				setInitializeVar(collectionName, false);
				if(breakVariable != null) {
					boolean breakValue = getBool(breakVariable);
					if(breakValue) {
						return;
					}
				}
			}
		} else {
			log("Iterate cannot find array or list "+collectionName);
			return;
		}
	}
	
	
	
	@SuppressWarnings("unchecked")
	public void iterate(String collectionName, String rules) {
		iterateWithBreak(collectionName, rules, null);
	}

	/**
	 * Array-only form with an explicit element type and no break: a null array is logged, while an
	 * empty one returns silently.
	 */
	@SuppressWarnings("unchecked")
	public void iterate(String arrayName, String arrayType, String rules) {
		if(isTraceOn()) {
			log("Iterate over array "+ arrayName+" of the type "+arrayType+" using rules "+rules);
		}
		Object[] objects = getObjects(arrayName);
		if(objects == null) {
			log("Iterate cannot find array "+arrayName);
			return;
		}
		if(objects.length == 0) {
			return;
		}
		setInitializeVar(arrayName, true);
		for(int i = 0; i < objects.length; i++) {
			useBusinessObject(arrayType, objects[i]);			
			execute(rules, this);
			setInitializeVar(arrayName, false);
		}	
	}
	
	/**
	 * The trailing space is part of the name: the array "Customers" gives the boolean "Initialize
	 * Customers".
	 */
	static String LOOP_INITIALIZE_PREFIX = "Initialize ";
		
	public void setInitializeVar(String arrayName, boolean flag) {
		
		// Exceptions from setBool are swallowed, so collections without a matching boolean
		// variable still iterate normally.
		try {
			
			setBool(LOOP_INITIALIZE_PREFIX+arrayName, flag);
		} catch(Exception e) {
		}
	}
	

	public void sort(String arrayName) {
		// Non-word characters are dropped from the name: "Sorted Offers" gives the method
		// "CompareSortedOffers".
		String compareMethod = "Compare"+arrayName.replaceAll("\\W", "");
		sort(arrayName, compareMethod);
	}
	
	public void sort(String collectionName, String compareMethodForSort) {
		if(isTraceOn()) {
			log("Sort array "+ collectionName+" using rules "+compareMethodForSort);
		}
		Object attribute = getObject(collectionName);
		if(attribute == null) {
			log("Sort cannot find "+collectionName);
			return;
		}
		// Only arrays of ComparableDecisionVariable and lists are sorted; anything else is logged
		// with the same message that iterate uses.
		if(attribute instanceof ComparableDecisionVariable[]) {
			ComparableDecisionVariable[] objects = (ComparableDecisionVariable[]) attribute;
			if(objects.length == 0) {
				return;
			}
			sort(objects, compareMethodForSort);
		} else if(attribute instanceof List) {
			List list = (List) attribute;
			if(list.isEmpty()) {
				return;
			}
			sort(list, compareMethodForSort);
			
		} else {
			log("Iterate cannot find array or list "+collectionName);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void sort(ComparableDecisionVariable[] array) {
		sort(array, null);
	}
	
	@SuppressWarnings("unchecked")
	public void sort(ComparableDecisionVariable[] array, String compareMethodForSort) {
		
		// Arrays of length 0 or 1 return before any method name is stored.
		if(array.length <= 1) {
			return;
		}
		// Without a given name, the name is "Compare" plus the simple class name plus "s":
		// elements of class Offer give "CompareOffers".
		if(compareMethodForSort == null) {
			String className = array[0].getClass().getSimpleName();
			this.compareMethodForSort = "Compare"+className+"s";
		} else  {
			this.compareMethodForSort = compareMethodForSort;
		}
		// The name is stored on this decision, and every element gets this decision and a score of
		// 0, before Arrays.sort calls their compareTo.
		for(int i = 0; i < array.length; i++) {
			array[i].setDecision(this);
			array[i].setScore(0);
		}
		Arrays.sort(array);
	}
	
	@SuppressWarnings("unchecked")
	public void sort(List<ComparableDecisionVariable> collection, String compareMethodForSort) {
		
		// Lists follow the same steps: the method name is stored and the elements are bound and
		// given a score of 0 before Collections.sort orders the list in place.
		if(collection.size() <= 1) {
			return;
		}
		if(compareMethodForSort == null) {
			String className = collection.get(0).getClass().getSimpleName();
			this.compareMethodForSort = "Compare"+className+"s";
		} else  {
			this.compareMethodForSort = compareMethodForSort;
		}
		for(ComparableDecisionVariable variable : collection) {
			variable.setDecision(this);
			variable.setScore(0);
		}
		Collections.sort(collection);
	}
}
