/*
 * Loads a rules workbook through a data source, builds a RuleEngine over it and runs named rule
 * methods with arrays of arguments. The constructor stores the file name, class, external rules
 * and database properties, then calls initialize. initialize resolves the source, wraps it,
 * together with any external rule tables, into a source module and creates the engine. Each
 * run(methodName, objects) first checks whether the file or the external rules changed and, if so,
 * rebuilds the engine before it looks up the method. A missing method either throws or, when that
 * is allowed, gives a null result with an optional warning.
 */
package com.renvarix.ruleengine;

import com.renvarix.dao.Utils;
import com.renvarix.datasource.DataSourceCodeModule;
import com.renvarix.datasource.DataSourceFactory;
import com.renvarix.datasource.IDataSource;
import com.renvarix.datasource.URLDataSource;
import com.renvarix.table.external.ExtraDataSourceCodeModule;
import com.renvarix.table.external.RuleTable;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;

import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.openl.IOpenSourceCodeModule;
import org.openl.conf.IUserContext;
import org.openl.conf.UserContext;
import org.openl.util.Log;

//-----------------------------------------------------------------------------------------------
//Description: Implements interface between OpenRules and OpenL Rule Engine
//-----------------------------------------------------------------------------------------------

public class OpenRulesEngine {

	static final String BUILD = "08012019";
	static final String RELEASE = "v.8.0.0";
	/**
	 * Release text returned by both getVersion and getRelease, built from the release and build
	 * constants.
	 */
	static final String OPENRULES_RELEASE = RELEASE + " (build " + BUILD + ")";
	
	/**
	 * Name of the JVM system property that holds the run mode; the three strings below are the
	 * values the code refers to.
	 */
	public static String OPENRULES_MODE = "OPENRULES_MODE";
	public static String OPENRULES_MODE_EXECUTE = "Execute";
	public static String OPENRULES_MODE_VALIDATE = "Validate";
	public static String OPENRULES_MODE_SOLVE = "Solve";	
	
	/**
	 * Replaced on every initialize call; all method and field lookups go through the current
	 * instance.
	 */
	protected RuleEngine engine = null;

	private String xlsMainFileName = null;
	
	private boolean executionSequenceIsSpecified;
	/**
	 * Modification time of the source file as seen at the last load; run compares it with the
	 * current time to decide whether to reload.
	 */
	private long lastModified;

	/**
	 * Default method for run() and run(Object[]); null unless given to the constructor or set
	 * later.
	 */
	private String methodName = null;
	/**
	 * Used only to pick the class loader for the user context; null gives a null loader.
	 */
	private Class clazz = null;

	private IDataSource source;
	/**
	 * Starts true and is read by the initialize call in the constructor before any setter can run,
	 * so setCheckRuleUpdates only affects the reload checks in later run calls.
	 */
	private boolean checkRuleUpdates = true;

	/**
	 * Arguments used by run(); an empty array by default, not null.
	 */
	private Object[] businessObjects = new Object[0];

	/**
	 * Extra rule tables merged into the source module. When its modified flag is set, the next run
	 * reloads and then clears the flag.
	 */
	private ExternalRules externalRules = null;
	
	/**
	 * Cleared to null by each initialize, so an attachment does not survive a reload.
	 */
	private Object attachment = null;

	/**
	 * When true, a missing method that is allowed to be skipped logs a warning.
	 */
	boolean notDefinedWarning = true; 
	/**
	 * When true, run returns null instead of rethrowing for a method it cannot find.
	 * run(methodName, objects, mayNotDefined) overwrites this flag, and the new value stays in
	 * place for later calls.
	 */
	boolean nonDefinedMethodsAllowed = false;
	Properties dbProperties = null;

	/**
	 * Name of the latest method whose lookup failed; an empty string after construction.
	 */
	String notFoundMethod;
	
	/**
	 * Static, so each thread has one slot shared by all engine instances; an entry is used only
	 * when both its file name and its method name match.
	 */
	private static ThreadLocal currentFileAndMethod = new ThreadLocal();

	//--------------------------------------------------------------------------------
	public String getVersion(){
		return OPENRULES_RELEASE;
	}
	//--------------------------------------------------------------------------------
	
	//--------------------------------------------------------------------------------
	public static void setCurrentUserPassword( String password ){
		// Hands the password to Apache POI, which uses it when opening password-protected binary
		// Excel workbooks; the method is static and not tied to any engine instance.
		Biff8EncryptionKey.setCurrentUserPassword( password );
	}
	//--------------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------------
	public OpenRulesEngine(String xlsMainFileName, String methodName, Class clazz,
			ExternalRules externalRules, Properties dbProperties) {
		// Every field that initialize reads (file name, class, external rules, database
		// properties) is assigned before it is called below. The method name is set only
		// afterwards, since initialize does not use it.
		this.xlsMainFileName = xlsMainFileName;
		this.clazz = clazz;
		this.externalRules = externalRules;

		this.notDefinedWarning = true;
		this.nonDefinedMethodsAllowed = false;
		this.dbProperties = dbProperties;
		notFoundMethod = "";
		initialize();
		if (methodName != null) {
			setMethod(methodName);
		}
	}
	//--------------------------------------------------------------------------------
	public OpenRulesEngine( Properties dbProperties, String xlsMainFileName ) {
		// These convenience constructors all pass to the full constructor, with null for each part
		// they leave out.
		this(xlsMainFileName, null, null, null, dbProperties);
	}
	
	//--------------------------------------------------------------------------------
	public OpenRulesEngine( String xlsMainFileName ) {
		this(xlsMainFileName, null, null, null, null);
	}
	//--------------------------------------------------------------------------------
	public OpenRulesEngine( String xlsMainFileName, ExternalRules externalRules) {
		this(xlsMainFileName, null, null, externalRules, null);
	}
	//--------------------------------------------------------------------------------
	public OpenRulesEngine( String xlsMainFileName, String methodName) {
		this(xlsMainFileName, methodName, null, null, null);
	}
	
	// ---------------------------------------------------------------------------
	public OpenRulesEngine( String xlsMainFileName, Class clazz){
		this(xlsMainFileName, null, clazz, null, null);
	}

	// ---------------------------------------------------------------------------
	public OpenRulesEngine( String xlsMainFileName, Class clazz,
			ExternalRules externalRules) {
		this(xlsMainFileName, null, clazz, externalRules, null);
	}

	// ---------------------------------------------------------------------------
	public OpenRulesEngine( String xlsMainFileName, String methodName, Class clazz) {
		this(xlsMainFileName, methodName, clazz, null, null);
	}

	//--------------------------------------------------------------------------------
	public static String getRelease() {
		return OPENRULES_RELEASE;
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	public void log( String text ){
		Log.info(text);
	}
	//--------------------------------------------------------------------------------
	
	//--------------------------------------------------------------------------------
	synchronized void initialize() {
		Log.info("===============================================================================");
		Log.info("OpenRules Business Rules & Decision Management System "
				+ getRelease());
		Log.info("===============================================================================");
		Log.info("INITIALIZE OPENRULES ENGINE " +
				" for [" + xlsMainFileName + "]");

		// specify Execute mode as default setting for OPENRULES_MODE
		String mode = System.getProperty(OPENRULES_MODE);
		// A missing mode or the Validate mode is replaced by Execute, while any other value, such
		// as Solve, is left alone. The result is written back to the system property, so it
		// applies to the whole JVM.
		if (mode == null || OPENRULES_MODE_VALIDATE.equals(mode)) {
			mode = OPENRULES_MODE_EXECUTE;
			System.setProperty(OPENRULES_MODE, mode);
		}

		if (externalRules != null) {
			// Only logs the names of the external tables; they are added to the source module
			// further down.
			for (int i = 0; i < externalRules.getRuleTables().size(); i++) {
				RuleTable table = externalRules.getRuleTables().get(i);
				Log.info("External rulesInMemory table: " + table.getTableName());
			}
		}
		
		// Built before the data source is resolved, because getDataSource needs it for its
		// factory.
		IUserContext userContext = defineUserContext();

		try {
			source = getDataSource( xlsMainFileName, userContext);
			
			
			// A source without a URI means the path could not be resolved, and this is reported as
			// not found. initialize then stops before the engine field is replaced.
			if (source.getURI() == null) {
				throw new RuntimeException("[" + xlsMainFileName + "]"
						+ " is not found");
			} else {
				Log.debug("[" + xlsMainFileName + "]" + " has been resolved to "
						+ "[" + source.getURI().toASCIIString() + "]");
			}


		} catch (MalformedURLException e) {
			// A malformed path is wrapped in an unchecked exception that carries the original
			// cause.
			throw new RuntimeException("Invalid source path format: "
					+ xlsMainFileName, e);
		}

		// build the sourceModule based on the provided externalRules
		IOpenSourceCodeModule sourceModule = null;
		if (externalRules != null) {
			// The external rule tables are passed as an object array together with the source, so
			// one module serves both.
			Object[] data = externalRules.getRuleTables().toArray();
			sourceModule = new ExtraDataSourceCodeModule(source, data);
		} else {
			sourceModule = new DataSourceCodeModule(source);
		}

		// build the RuleEngine based on the assembled sourceModule
		engine = new RuleEngine(sourceModule, userContext);


		// preserve last modified date
		if (checkRuleUpdates) {
			// Records the timestamp of the source just loaded, giving the next run a baseline to
			// compare against.
			lastModified = getLastModified();
		}

		// reset attachment
		attachment = null;
	}

	// ---------------------------------------------------------------------------
	private long getLastModified() {

		// Only URL sources are checked, and the URI's scheme-specific part is read as a local file
		// path: for file:/rules/Main.xls that is /rules/Main.xls. If the file does not exist, or
		// the source is of another kind, the stored lastModified comes back unchanged, so run sees
		// no change and does not reload.
		if (source instanceof URLDataSource) {
			URLDataSource uds = (URLDataSource) source;
			File f = new File(uds.getURI().getSchemeSpecificPart());
			if (f.exists()) {
				return f.lastModified();
			} else {
				return lastModified;
			}
		} else {
			return lastModified;
		}
	}

	// ---------------------------------------------------------------------------
	public void setMethod(String methodName) {
		setMethodName(methodName);
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	public Object run() {
		// Uses the stored business objects and the default method name, which is null if none was
		// set.
		return run( getBusinessObjects() );
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	public Object run( String methodName, boolean mayNotDefined) {
		// Runs with no arguments; mayNotDefined also resets the instance flag for later runs.
		return run( methodName, new Object[0], mayNotDefined);
	}
	//--------------------------------------------------------------------------------
	public Object run( String methodName) {
		return run( methodName, new Object[0], false);
	}
	//--------------------------------------------------------------------------------
	public Object run( Object[] objects ) {
		return run(methodName, objects);
	}
	//--------------------------------------------------------------------------------
	public Object run( Decision decision ){
		// Links the decision to this engine, then runs the rule method named after the decision
		// with no arguments.
		decision.setEngine(this);
		return run( decision.getName() );
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	public void turnOffNotDefinedWarning(){
		notDefinedWarning = false;	
	}
	//--------------------------------------------------------------------------------
	
	//--------------------------------------------------------------------------------
	public final boolean isNotDefinedWarning() {
		return notDefinedWarning;
	}
	//--------------------------------------------------------------------------------
	
	//--------------------------------------------------------------------------------
	public final void setNotDefinedWarning(boolean notDefinedWarning) {
		this.notDefinedWarning = notDefinedWarning;
	}
	//--------------------------------------------------------------------------------
	
	//--------------------------------------------------------------------------------
	public final boolean isNonDefinedMethodsAllowed() {
		return nonDefinedMethodsAllowed;
	}
	//--------------------------------------------------------------------------------
	
	//--------------------------------------------------------------------------------
	public final void setNonDefinedMethodsAllowed(boolean nonDefinedMethodsAllowed) {
		this.nonDefinedMethodsAllowed = nonDefinedMethodsAllowed;
	}
	//--------------------------------------------------------------------------------
	
	//--------------------------------------------------------------------------------
	public Object run( String methodName, Object[] objects, boolean mayNotDefined) {
		// Stored on the instance rather than limited to this call.
		setNonDefinedMethodsAllowed( mayNotDefined );
		return run(methodName, objects);
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	public Object run( String methodName, Object[] objects) {
		Log.debug("Execute " + methodName );
		
		// Reload check: a changed file time rebuilds the engine. Failing that, a modified
		// external-rules flag does so too, and the flag is then cleared so the rebuild happens
		// only once.
		if (checkRuleUpdates) { // re-read file for update
			long lastUpdated = getLastModified();

			if (lastUpdated != lastModified) {
				initialize();

				// Sets the baseline to the time seen here, which matches what initialize has just
				// recorded.
				lastModified = lastUpdated;
			} else if (externalRules != null && externalRules.isModified()) {
				initialize();
				externalRules.setModified(false);
			}
		}
	
		RuleMethod method = null;
		try {
			// Only RuntimeExceptions from the lookup are caught, and the failed name is recorded
			// whether or not the call goes on.
			method = checkAndSetRuleMethod(methodName);
		} catch ( RuntimeException e ){
			setNotFoundMethod( methodName );
			if ( !isNonDefinedMethodsAllowed() ){
				// When missing methods are not allowed, the original exception reaches the caller.
				throw e;
			}
			if ( isNotDefinedWarning() ){
				log( "Warning: Method " + methodName + " is not defined" );
			}
		}
		Object result = null;
		// A null method, left by an allowed lookup failure, gives a null result and nothing is
		// invoked.
		if ( method != null ){
			result = method.run( objects );
		}
		return result;
	}

	//--------------------------------------------------------------------------------
	public boolean doesMethodExist( String methodName ){
		boolean result;
		try{
			// Gives true only when the lookup returns without throwing; any exception, checked or
			// not, gives false. Unlike run, no reload check is done here.
			checkAndSetRuleMethod(methodName);
			result = true;
		}catch( Exception e ){
			result = false;
		}
		return result;
	}
	//--------------------------------------------------------------------------------

	// ---------------------------------------------------------------------------
	public RuleMethod checkAndSetRuleMethod(String methodName) {
		RuleMethod method;

		// The thread-local entry is reused only when it holds both the same file name and the same
		// method name.
		FileAndMethod fileAndMethod = (FileAndMethod) currentFileAndMethod.get();

		if ((fileAndMethod != null)
				&& (fileAndMethod.compare(xlsMainFileName, methodName))) {
			method = fileAndMethod.getMethod();
		} else {
			// Otherwise the current engine resolves the name.
			method = engine.getMethod(methodName);
			fileAndMethod = new FileAndMethod(xlsMainFileName, method);
		}

		return method;
	}

	//--------------------------------------------------------------------------------
	public Object run(String methodName, Object object) {
		// A null method name returns null with no reload check or lookup; a non-null name wraps
		// the single object in a one-element array.
		if (methodName != null) {
			Object[] objects = new Object[] {object};
			return run(methodName, objects);
		} else {
			return null;
		}
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	public Object run(String methodName, Object object, boolean mayNotDefined) {
		// Unlike run(String, Object), this overload does not return early for a null method name.
		Object[] objects = new Object[] {object};
		return run(methodName, objects, mayNotDefined );
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	void defineBaseDir(String fileName) {
		// intentionally does nothing
	}
	
	public URL getSourceURL(String path, IUserContext ucxt)
			throws MalformedURLException {
		// Resolves the path through the same factory that initialize uses; a source without a URI
		// gives null rather than an exception.
		URI uri = getDataSource(path, ucxt).getURI();
		if (uri == null) {
			return null;
		} else {
			return uri.toURL();
		}
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	public static Properties getDbProperties() {
		// Static, so it returns the library defaults, not the dbProperties given to this instance.
		return Utils.getDefaultProperties();
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	public IDataSource getDataSource(String path, IUserContext ucxt)
			throws MalformedURLException {
		// A new factory is made on each call, set up with this engine's database properties and
		// the given user context.
		DataSourceFactory factory = new DataSourceFactory( dbProperties, null, ucxt );
		return factory.fromString( path );
	}

	//--------------------------------------------------------------------------------
	IUserContext defineUserContext() {
		// No base directory is given to the context.
		String baseDir = null;

		ClassLoader cl;

		// Without a class, a null class loader is passed to the context.
		if (clazz == null) {
			cl = null;
		} else {
			cl = clazz.getClassLoader();
		}

		IUserContext context = new UserContext(cl, baseDir);

		// When database properties are present, they are attached to the context and its protocol
		// is set to db.
		if ( dbProperties != null ){
			context.setUserProperties(dbProperties);
			context.setProtocol("db");
		}

		return context;
	}
	//--------------------------------------------------------------------------------
	
	//--------------------------------------------------------------------------------
	public String getXlsMainFileName() {
		return xlsMainFileName;
	}
	//--------------------------------------------------------------------------------
	
	//--------------------------------------------------------------------------------
	public synchronized void setXlsMainFileName(String fileName) {
		// Changing the name does not trigger a reload. The next initialize uses it, and method
		// lookups match it against the thread-local entry.
		this.xlsMainFileName = fileName;
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	public String getMethodName() {
		return methodName;
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	public Object[] getBusinessObjects() {
		return businessObjects;
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	public void setBusinessObjects(Object[] businessObjects ) {
		this.businessObjects = businessObjects;
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	public boolean isCheckRuleUpdates() {
		return checkRuleUpdates;
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	public void setCheckRuleUpdates(boolean checkRuleUpdates) {
		this.checkRuleUpdates = checkRuleUpdates;
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	public final Object getAttachment() {
		return attachment;
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	public final void setAttachment(Object attachment) {
		this.attachment = attachment;
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	public ExternalRules getExternalRules() {
		return externalRules;
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	public void setExternalRules(ExternalRules externalRules) {
		this.externalRules = externalRules;
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	RuleMethod getRuleMethod(String name) {
		// Unlike checkAndSetRuleMethod, goes straight to the current engine with no thread-local
		// check.
		return engine.getMethod(name);
	}
	//--------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------
	public Iterator getMethodIterator() {
		return engine.getMethodIterator();
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	public String getNotFoundMethod() {
		// Keeps the last failed name even after later successful runs, since no code path resets
		// it.
		return notFoundMethod;
	}
	//--------------------------------------------------------------------------------
	
	//--------------------------------------------------------------------------------
	public void setNotFoundMethod( String notFoundMethod ) {
		this.notFoundMethod = notFoundMethod;
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	public Object[] getData(String dataName) {
		// The field value is cast to Object[], so a field that is not an object array raises
		// ClassCastException.
		return (Object[]) engine.getField(dataName);
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	public Object getVariable(String variableName) {
		// Returns the raw field value from the current engine, with no cast.
		return engine.getField(variableName);
	}
	//--------------------------------------------------------------------------------
	
}
