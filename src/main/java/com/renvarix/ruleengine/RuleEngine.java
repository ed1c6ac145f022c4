/*
 * Loads rule tables from .xls workbooks: each sheet is scanned for a cell whose first word is a
 * keyword, the block of text below and right of it is read as a table, and Environment tables pull
 * in further workbooks. compile then turns each table into a datatype, a Data table or a
 * RuleMethod kept by name. Method tables become static methods of one Java class compiled with
 * Janino, in which each Data table is a static Object[] field. The other methods each run over a
 * Decision given as first parameter, filling its glossary, binding objects, running actions or
 * setting up tests. Data tables build their objects on first use, converting cell text through the
 * datatypes.
 */
package com.renvarix.ruleengine;

import com.renvarix.data.DuplicatedTableException;
import com.renvarix.data.IDataTableModel;
import com.renvarix.datasource.DataSourceCodeModule;
import com.renvarix.datasource.DataSourceFactory;
import com.renvarix.datasource.IDataSource;
import com.renvarix.dt.ProxyDecisionTable;
import com.renvarix.table.external.ExtraDataSourceCodeModule;
import com.renvarix.types.DateUtil;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.codehaus.janino.SimpleCompiler;
import org.openl.IOpenSourceCodeModule;
import org.openl.conf.IUserContext;
import org.openl.types.IOpenClass;
import org.openl.types.impl.DynamicObject;
import org.openl.types.impl.DynamicObjectField;
import org.openl.util.Log;

/**
 * Reads the tables of a rules workbook (with the workbooks it includes and the tables given in
 * code) and compiles them into methods and data fields.
 */
public class RuleEngine {

	/**
	 * The match is exact and case-sensitive on the first whitespace-separated word, so "Decision"
	 * and "DecisionTable" never collide.
	 */
	static final String[] KEYWORDS = { "Environment", "Datatype", "Data", "Method", "Glossary",
			"DecisionObject", "Decision", "DecisionTable", "DecisionTest" };

	IUserContext userContext;
	/**
	 * Tables in reading order; an included workbook's tables land where its Environment table
	 * stood. Environment tables themselves are never stored.
	 */
	ArrayList<String[][]> tables = new ArrayList<String[][]>();
	LinkedHashMap<String, OpenClass> datatypes = new LinkedHashMap<String, OpenClass>();
	LinkedHashMap<String, DataTable> dataTables = new LinkedHashMap<String, DataTable>();
	/**
	 * Keyed by name; a later table of the same name replaces the earlier one, while Data tables of
	 * the same name throw.
	 */
	LinkedHashMap<String, RuleMethod> methods = new LinkedHashMap<String, RuleMethod>();

	public RuleEngine(IOpenSourceCodeModule sourceModule, IUserContext userContext) {
		this.userContext = userContext;
		// The set of read URIs is new for each engine.
		readTables(sourceModule, new HashSet<String>());
		if (sourceModule instanceof ExtraDataSourceCodeModule) {
			// Tables given in code come after those of the workbooks and are padded like them.
			for (String[][] table : ((ExtraDataSourceCodeModule) sourceModule).getTables())
				tables.add(pad(Arrays.asList(table)));
		}
		try {
			// Compiled only after every table is read, since Data tables and Method tables refer
			// to tables anywhere in the workbooks.
			compile();
		} catch (DuplicatedTableException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public RuleMethod getMethod(String name) {
		RuleMethod method = methods.get(name);
		if (method == null)
			throw new RuntimeException("Method " + name + " is not found");
		return method;
	}

	public Object getField(String name) {
		DataTable table = dataTables.get(name);
		// Null for an unknown name; the first call builds the table's objects.
		return table == null ? null : table.getObjects();
	}

	public Iterator getMethodIterator() {
		return methods.values().iterator();
	}

	// ______________________________________________
	// Reading the workbook

	void readTables(IOpenSourceCodeModule module, Set<String> read) {
		// A URI already read is skipped, so an include cycle or a workbook included twice is read
		// once.
		if (!read.add(module.getUri()))
			return;
		Log.debug("Read rules from " + module.getUri());
		HSSFWorkbook workbook;
		InputStream is = module.getByteStream();
		try {
			// HSSFWorkbook reads only the binary .xls format.
			workbook = new HSSFWorkbook(is);
			is.close();
		} catch (Exception e) {
			throw new RuntimeException("Cannot read the workbook " + module.getUri() + ": " + e.getMessage(), e);
		}
		for (int s = 0; s < workbook.getNumberOfSheets(); s++) {
			Sheet sheet = workbook.getSheetAt(s);
			int last = sheet.getLastRowNum();
			for (int r = 0; r <= last; r++) {
				Row row = sheet.getRow(r);
				if (row == null)
					continue;
				// The first keyword cell in a row starts a table; the break and the jump skip the
				// rest of that row and every row the table covers. For a three-row table found at
				// row 4, r becomes 6 and the loop goes on at row 7.
				for (int c = 0; c < row.getLastCellNum(); c++) {
					if (keyword(text(row.getCell(c))) != null) {
						String[][] table = readTable(sheet, r, c);
						addTable(module, table, read);
						r += table.length - 1;
						break;
					}
				}
			}
		}
	}

	static String keyword(String text) {
		// Empty text splits to a single "" and so has no keyword.
		String first = text.split("\\s+")[0];
		for (String keyword : KEYWORDS)
			if (keyword.equals(first))
				return keyword;
		return null;
	}

	static String[][] readTable(Sheet sheet, int top, int left) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		// Reading stops at the first missing row or row whose cells from the left column on are
		// all blank. Trailing blanks are dropped, blanks inside a row are kept, and cells left of
		// the table are ignored.
		for (int r = top; r <= sheet.getLastRowNum(); r++) {
			Row row = sheet.getRow(r);
			ArrayList<String> cells = new ArrayList<String>();
			for (int c = left; row != null && c < row.getLastCellNum(); c++)
				cells.add(text(row.getCell(c)));
			while (!cells.isEmpty() && cells.get(cells.size() - 1).length() == 0)
				cells.remove(cells.size() - 1);
			if (cells.isEmpty())
				break;
			rows.add(cells.toArray(new String[0]));
		}
		return pad(rows);
	}

	/**
	 * The rows trimmed and made as wide as the widest, with "" for missing cells.
	 */
	static String[][] pad(List<String[]> rows) {
		// Arrays.copyOf pads short rows with null, which is then turned into "".
		int width = 0;
		for (String[] row : rows)
			width = Math.max(width, row.length);
		String[][] table = new String[rows.size()][];
		for (int i = 0; i < table.length; i++) {
			table[i] = Arrays.copyOf(rows.get(i), width);
			for (int j = 0; j < width; j++)
				table[i][j] = table[i][j] == null ? "" : table[i][j].trim();
		}
		return table;
	}

	/**
	 * Every cell as text: whole numbers without ".0", dates through DateUtil.
	 */
	static String text(Cell cell) {
		if (cell == null)
			return "";
		// A formula is not evaluated; its cached result type and value are used.
		CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
		switch (type) {
		case STRING:
			return cell.getStringCellValue().trim();
		case BOOLEAN:
			return String.valueOf(cell.getBooleanCellValue());
		case NUMERIC:
			if (org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell))
				return DateUtil.getStringFromDate(cell.getDateCellValue());
			// The double's text goes through BigDecimal: 3.0 gives "3", 2.50 gives "2.5" and
			// 1.0E20 gives "100000000000000000000".
			return new BigDecimal(String.valueOf(cell.getNumericCellValue())).stripTrailingZeros().toPlainString();
		default:
			// Blank, error and any other cell types read as empty.
			return "";
		}
	}

	void addTable(IOpenSourceCodeModule module, String[][] table, Set<String> read) {
		// Only the include rows of an Environment table are used; its other rows are ignored.
		if (!"Environment".equals(keyword(table[0][0]))) {
			tables.add(table);
			return;
		}
		DataSourceFactory factory = new DataSourceFactory(userContext.getUserProperties(), null, userContext);
		// a workbook read through the user context's protocol (db:) includes others stored there
		String protocol = userContext.getProtocol();
		for (int i = 1; i < table.length; i++) {
			// A row is an include when its first cell is "include" in any case; the second cell
			// names the workbook.
			if (!"include".equalsIgnoreCase(table[i][0]) || table[i].length < 2)
				continue;
			try {
				// When the including workbook's URI starts with the context's protocol, the
				// include is read through that protocol; otherwise the factory gets the including
				// URI together with the include text.
				IDataSource include = protocol != null && module.getUri().startsWith(protocol + ":")
						? factory.fromString(protocol + ":" + table[i][1])
						: factory.fromString(module.getUri(), table[i][1]);
				readTables(new DataSourceCodeModule(include), read);
			} catch (java.net.MalformedURLException e) {
				throw new RuntimeException("Invalid include " + table[i][1], e);
			}
		}
	}

	// ______________________________________________
	// Compiling the tables

	void compile() throws DuplicatedTableException {
		ArrayList<String[][]> javaMethods = new ArrayList<String[][]>();
		for (String[][] table : tables) {
			String keyword = keyword(table[0][0]);
			// The rest of the first cell after the keyword, e.g. "Data Customer customers" gives
			// "Customer customers".
			String signature = table[0][0].substring(keyword.length()).trim();
			if ("Datatype".equals(keyword)) {
				OpenClass datatype = new OpenClass(signature);
				// Each row has the type in the first column and the attribute name in the second;
				// rows without a name are skipped.
				for (int i = 1; i < table.length; i++)
					if (table[i].length > 1 && table[i][1].length() > 0)
						datatype.fields.put(table[i][1], new DynamicObjectField(table[i][1], type(table[i][0])));
				datatypes.put(signature, datatype);
			} else if ("Data".equals(keyword)) {
				// The first word is the type and the second the table's name.
				String[] typeAndName = signature.split("\\s+");
				DataTable dataTable = new DataTable(typeAndName[1], typeAndName[0], table);
				DataTable existing = dataTables.get(dataTable.getName());
				if (existing != null)
					throw new DuplicatedTableException(existing, dataTable);
				dataTables.put(dataTable.getName(), dataTable);
			} else if ("Method".equals(keyword))
				javaMethods.add(table);
			else if ("Glossary".equals(keyword))
				methods.put(signature, new GlossaryMethod(signature, table));
			else if ("DecisionObject".equals(keyword))
				methods.put(signature, new DecisionObjectMethod(signature, table));
			else if ("Decision".equals(keyword))
				methods.put(signature, new DecisionMethod(signature, table));
			else if ("DecisionTest".equals(keyword))
				methods.put(signature, new DecisionTestMethod(signature, table));
			else if ("DecisionTable".equals(keyword))
				methods.put(signature, decisionTable(signature, table));
		}
		// Java methods are compiled last, since the generated class declares a field for every
		// Data table.
		if (!javaMethods.isEmpty())
			compileJava(javaMethods);
	}

	static IOpenClass type(String name) {
		String base = name.replace("[]", "");
		// Only String, Date and BigDecimal are given full names; "Date[]" becomes
		// "java.util.Date[]", while "int" and Datatype names stay as written.
		String javaName = base.equals("String") ? "java.lang.String" : base.equals("Date") ? "java.util.Date"
				: base.equals("BigDecimal") ? "java.math.BigDecimal" : base;
		return new OpenClass(javaName + name.substring(base.length()));
	}

	ProxyDecisionTable decisionTable(String name, String[][] table) {
		if (table.length < 3)
			throw new RuntimeException("DecisionTable " + name + " needs a row of Condition/Conclusion and a row of variables");
		// Rows 0 to 2 are the title, the Condition/Conclusion row and the variables; every later
		// row is a rule.
		String[][] rules = Arrays.copyOfRange(table, 3, table.length);
		return new ProxyDecisionTable(name, table[1], table[2], rules);
	}

	/**
	 * The object that a cell names: "data[i]" is the i-th object of the Data table "data", and a
	 * bare Data name its first object.
	 */
	Object reference(String text) {
		// For example "customers[2]" is the third object of the Data table "customers". An index
		// past the end, or a bare name of an empty table, throws ArrayIndexOutOfBoundsException.
		int bracket = text.indexOf('[');
		String name = bracket < 0 ? text : text.substring(0, bracket).trim();
		DataTable table = dataTables.get(name);
		if (table == null)
			throw new RuntimeException("Data table " + name + " is not found");
		int index = bracket < 0 ? 0 : Integer.parseInt(text.substring(bracket + 1, text.indexOf(']')).trim());
		return table.getObjects()[index];
	}

	void compileJava(List<String[][]> javaMethods) {
		// One class in the default package: the signature follows "public static", and each later
		// cell of a Method table becomes a line of the body.
		StringBuffer source = new StringBuffer();
		source.append("import com.renvarix.ruleengine.*;\nimport com.renvarix.types.DateUtil;\n");
		source.append("import org.openl.types.impl.DynamicObject;\nimport java.util.*;\nimport java.math.BigDecimal;\n");
		source.append("public class RuleMethods {\n");
		for (String name : dataTables.keySet())
			source.append("public static Object[] ").append(name).append(";\n");
		ArrayList<String> names = new ArrayList<String>();
		for (String[][] table : javaMethods) {
			String signature = table[0][0].substring("Method".length()).trim();
			String name = signature.substring(0, signature.indexOf('(')).trim();
			// The name is the last word before "(", so "double rate(Customer c)" gives "rate".
			names.add(name.substring(name.lastIndexOf(' ') + 1));
			source.append("public static ").append(signature).append(" {\n");
			for (int i = 1; i < table.length; i++)
				for (String cell : table[i])
					source.append(cell).append("\n");
			source.append("}\n");
		}
		source.append("}\n");
		try {
			SimpleCompiler compiler = new SimpleCompiler();
			compiler.setParentClassLoader(classLoader());
			compiler.cook(source.toString());
			Class klass = compiler.getClassLoader().loadClass("RuleMethods");
			// Setting the fields builds every Data table's objects before any Java method runs.
			for (String name : dataTables.keySet())
				klass.getField(name).set(null, dataTables.get(name).getObjects());
			// Methods sharing a name overwrite one another in the map, and getDeclaredMethods has
			// no fixed order.
			for (Method method : klass.getDeclaredMethods())
				if (names.contains(method.getName()))
					methods.put(method.getName(), new JavaMethod(method));
		} catch (Exception e) {
			Log.error("Cannot compile the Method tables: " + e.getMessage());
			throw new RuntimeException("Cannot compile the Method tables: " + e.getMessage(), e);
		}
	}

	ClassLoader classLoader() {
		// The user's class loader, when present, lets rule code see the user's classes; the
		// thread's context loader is the fallback.
		if (userContext != null && userContext.getUserClassLoader() != null)
			return userContext.getUserClassLoader();
		return Thread.currentThread().getContextClassLoader();
	}

	// ______________________________________________
	// Types and data

	static class OpenClass implements IOpenClass {
		String name;
		LinkedHashMap<String, DynamicObjectField> fields = new LinkedHashMap<String, DynamicObjectField>();

		OpenClass(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public Object getField(String name) {
			return fields.get(name);
		}
	}

	class DataTable implements IDataTableModel {
		String name;
		String type;
		String[][] table;
		Object[] objects;

		DataTable(String name, String type, String[][] table) {
			this.name = name;
			this.type = type;
			this.table = table;
		}

		public String getName() {
			return name;
		}

		/**
		 * Built on first use, so that a row may refer to the objects of a Data table below it.
		 */
		Object[] getObjects() {
			// Later calls return the same array, so changes made through rules persist.
			if (objects != null)
				return objects;
			OpenClass datatype = datatypes.get(type);
			// Row 0 is the title, row 1 the attribute names and each later row one object. Without
			// a Datatype the first cell is converted by the type name, which convertValue knows
			// only in forms such as "int" or "java.util.Date".
			int size = Math.max(0, table.length - 2);
			objects = datatype == null ? new Object[size] : new DynamicObject[size];
			for (int i = 0; i < objects.length; i++) {
				String[] row = table[i + 2];
				if (datatype == null) {
					objects[i] = convert(row[0], type);
					continue;
				}
				DynamicObject object = new DynamicObject(datatype);
				objects[i] = object;
				for (int j = 0; j < table[1].length; j++) {
					// Every title in row 1 must be an attribute of the Datatype.
					DynamicObjectField field = datatype.fields.get(table[1][j]);
					if (field == null)
						throw new RuntimeException("Datatype " + type + " has no attribute " + table[1][j]);
					object.getFields().put(table[1][j], convert(row[j], field.getType().getName()));
				}
			}
			return objects;
		}
	}

	/**
	 * A Datatype array cell names a Data table whose objects are used, blank giving an empty
	 * array; a single Datatype cell is a reference, blank giving null.
	 */
	Object convert(String text, String type) {
		String elementType = type.replace("[]", "");
		if (!datatypes.containsKey(elementType))
			return convertValue(text, type);
		if (type.endsWith("[]"))
			return text.length() == 0 ? new DynamicObject[0] : dataTables.get(text).getObjects();
		return text.length() == 0 ? null : reference(text);
	}

	/**
	 * The value of a cell's text for a type of a Datatype attribute other than a Datatype; an
	 * array is written as comma-separated values.
	 */
	static Object convertValue(String text, String type) {
		if (type.endsWith("[]")) {
			String elementType = type.substring(0, type.length() - 2);
			// "1, 2,3" splits into three trimmed values; empty text gives an empty array, and an
			// empty value between commas gets the element type's empty value, 0 for int.
			String[] values = text.length() == 0 ? new String[0] : text.split(",");
			// The element class comes from javaClass, and Array.set unboxes each value into a
			// primitive array.
			Object array = java.lang.reflect.Array.newInstance(javaClass(elementType), values.length);
			for (int i = 0; i < values.length; i++)
				java.lang.reflect.Array.set(array, i, convertValue(values[i].trim(), elementType));
			return array;
		}
		text = text.trim();
		switch (type) {
		case "int":
			// Blank numbers read as zero, blank dates and BigDecimals as null; a boolean is true
			// only for "true" in any case, and any other type keeps the trimmed text.
			return text.length() == 0 ? 0 : Integer.valueOf(text);
		case "long":
			return text.length() == 0 ? 0L : Long.valueOf(text);
		case "double":
			return text.length() == 0 ? 0.0 : Double.valueOf(text);
		case "boolean":
			return Boolean.valueOf(text);
		case "java.util.Date":
			return text.length() == 0 ? null : DateUtil.getDateFromString(text);
		case "java.math.BigDecimal":
			return text.length() == 0 ? null : new BigDecimal(text);
		default:
			return text;
		}
	}

	/**
	 * Any name not listed maps to String, so an array of an unknown type becomes a String[].
	 */
	static Class javaClass(String type) {
		switch (type) {
		case "int":
			return int.class;
		case "long":
			return long.class;
		case "double":
			return double.class;
		case "boolean":
			return boolean.class;
		case "java.util.Date":
			return java.util.Date.class;
		case "java.math.BigDecimal":
			return BigDecimal.class;
		default:
			return String.class;
		}
	}

	// ______________________________________________
	// The methods of the tables

	static class JavaMethod extends RuleMethod {
		Method method;

		JavaMethod(Method method) {
			super(method.getName());
			this.method = method;
		}

		public Object run(Object[] params) {
			try {
				// Static methods, so the parameters must match the generated signature.
				return method.invoke(null, params);
			} catch (InvocationTargetException e) {
				// A rule's own RuntimeException is rethrown unwrapped; a checked cause is wrapped.
				if (e.getCause() instanceof RuntimeException)
					throw (RuntimeException) e.getCause();
				throw new RuntimeException(e.getCause());
			} catch (Exception e) {
				throw new RuntimeException("Cannot run " + name + ": " + e.getMessage(), e);
			}
		}
	}

	/**
	 * A table whose rows below its column titles each do one thing with the Decision.
	 */
	abstract class DecisionRowsMethod extends RuleMethod {
		String[][] table;
		/**
		 * Row 0 is the title and row 1 the column titles.
		 */
		int firstRow = 2;

		DecisionRowsMethod(String name, String[][] table) {
			super(name);
			this.table = table;
		}

		public Object run(Object[] params) {
			// The first parameter must be a Decision, otherwise the cast throws
			// ClassCastException.
			Decision decision = (Decision) params[0];
			for (int i = firstRow; i < table.length; i++)
				runRow(decision, table[i]);
			return null;
		}

		abstract void runRow(Decision decision, String[] row);
	}

	class GlossaryMethod extends DecisionRowsMethod {
		/**
		 * Carried from row to row, so a blank concept cell reuses the previous one; it is not
		 * reset between runs.
		 */
		String concept = "";

		GlossaryMethod(String name, String[][] table) {
			super(name, table);
		}

		void runRow(Decision decision, String[] row) {
			Glossary glossary = decision.getGlossary();
			GlossaryElement element = new GlossaryElement(glossary);
			for (int j = 0; j < row.length; j++) {
				// Titles match without whitespace and in any case, so "Business Concept" and
				// "businessconcept" both work.
				String title = table[1][j].replaceAll("\\s+", "");
				String value = row[j].length() == 0 ? null : row[j];
				if ("BusinessConcept".equalsIgnoreCase(title))
					concept = value == null ? concept : value;
				else if ("Attribute".equalsIgnoreCase(title))
					element.setAttribute(value);
				else if ("Domain".equalsIgnoreCase(title))
					element.setDomain(value);
				else if ("UsedAs".equalsIgnoreCase(title))
					element.setUsedAs(value);
				else if ("Value".equalsIgnoreCase(title)) {
					// The Value cell sets both the value and the property.
					element.setValue(value);
					element.setProperty(value);
				}
			}
			element.setBusinessConcept(concept);
			// The variable's name is the first cell whatever its title; a repeated name replaces
			// the earlier element.
			glossary.addElement(row[0], element);
		}
	}

	class DecisionObjectMethod extends DecisionRowsMethod {
		DecisionObjectMethod(String name, String[][] table) {
			super(name, table);
		}

		void runRow(Decision decision, String[] row) {
			// The first column names the concept and the second the object by reference text.
			decision.useBusinessObject(row[0], reference(row[1]));
		}
	}

	class DecisionMethod extends DecisionRowsMethod {
		DecisionMethod(String name, String[][] table) {
			super(name, table);
		}

		void runRow(Decision decision, String[] row) {
			// Only the second column is read; it holds the action text.
			decision.executeAction(row[1]);
		}
	}

	class DecisionTestMethod extends DecisionRowsMethod {
		DecisionTestMethod(String name, String[][] table) {
			super(name, table);
			// Row 2 holds the names that Object and Expect columns apply to, so data starts one
			// row lower.
			firstRow = 3;
		}

		void runRow(Decision decision, String[] row) {
			for (int j = 0; j < row.length; j++) {
				String kind = table[1][j];
				// Columns are handled left to right, so Object or Expect columns left of the ID
				// column reach the Decision before newTest is called for that row.
				if ("ID".equalsIgnoreCase(kind))
					decision.newTest(row[j]);
				else if ("Object".equalsIgnoreCase(kind) && row[j].length() > 0)
					decision.addTestObject(table[2][j], reference(row[j]));
				else if ("Expect".equalsIgnoreCase(kind) && row[j].length() > 0)
					decision.addExpectation(table[2][j], row[j]);
			}
		}
	}
}
