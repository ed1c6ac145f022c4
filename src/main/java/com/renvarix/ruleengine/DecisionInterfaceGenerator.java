/*
 * Writes Java source for a decision object class, built from a DynamicObject that an xls-method
 * returns. The first generateJavaClass gets that object by calling the method "get" + className,
 * then passes it to the second. The second walks the object's fields and emits a protected member
 * with getter and setter for each one. It also adds a branch for each field in the string-based
 * getAttribute and setAttribute, a term in toString and an entry in a static map from name to
 * type. The file goes to path + className + ".java".
 */
package com.renvarix.ruleengine;

import com.renvarix.types.BusinessObjectArray;

import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.openl.types.IOpenClass;
import org.openl.types.impl.DynamicObject;
import org.openl.types.impl.DynamicObjectField;
import org.openl.util.Log;

public class DecisionInterfaceGenerator {

	/**
	 * Output directory prefix. It is joined to the class name with no separator added, so it must
	 * end with one.
	 */
	String path;
	
	Decision decision;

	public DecisionInterfaceGenerator(Decision decision, String path) {
		this.path = path;
		this.decision = decision;
	}

	/**
	 * Generates a Java class for the decision object returned by the xls-method "get" + className.
	 */
	public void generateJavaClass(Decision decision, String className, String packageName)
	{
		DynamicObject dynamicObject = null;
		// First calls get<className> with the decision as its argument. If that throws and the
		// method exists, it retries with no argument.
		try {
			dynamicObject = (DynamicObject) decision.execute("get" + className, decision);
		} catch (Exception e) {
			if (decision.getEngine().doesMethodExist("get" + className))
				dynamicObject = (DynamicObject) decision.execute("get" + className);
		}
		// A missing method or a null result is reported as a missing method.
		if (dynamicObject == null) {
			String msg = "Decision's generateJavaClass cannot find the xls-method <get" + className + ">";
			Log.error(msg);
			throw new RuntimeException(msg);
		}
		generateJavaClass(dynamicObject, className, packageName);
	}
	
	public void generateJavaClass(DynamicObject dynamicObject, String className, String packageName)
	{
		// Creates the output directory, parents included, when it is absent.
		File dir = new File(path);
		if (!dir.exists()) {
			Log.info("Create directory: " + path);
			dir.mkdirs();
		}

		String filename = path + className + ".java";
		Log.info("Generate " + filename + "...");
		PrintStream out = null;
		try {
			// Writes in UTF-8. A file that cannot be opened becomes a RuntimeException that names
			// the file.
			out = new PrintStream(filename, "UTF-8");
		} catch (Exception e) {
			String msg = "Cannot create output file " + filename;
			Log.error(msg);
			throw new RuntimeException(msg);
		}
		out.println("package " + packageName + ";");
		out.println("//");
		out.println("// This is the generated interface for the decision object " + className);
		out.println("//");
		out.println("import com.renvarix.ruleengine.DecisionObject;");
	    out.println("import com.renvarix.types.DateUtil;");
	    out.println("import java.util.Date;");
	    out.println("import java.util.HashMap;");
	    out.println("import com.renvarix.ruleengine.BusinessMap;");
	    out.println("import com.renvarix.ruleengine.BusinessMapImpl;");
	    out.println("\npublic class " + className + " implements DecisionObject {");
	    // In the generated class, div joins array elements in getAttribute.
	    out.println("\n\tstatic final char div = ',';");
		IOpenClass openClass = dynamicObject.getType();
		// Each of the five passes below walks this same HashMap entry set. Members, branches,
		// toString terms and map entries therefore follow one shared order, which is HashMap
		// order, not insertion order.
		HashMap fields = dynamicObject.getFields();
		Iterator it = fields.entrySet().iterator();
		int n = 0;
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry) it.next();
			String name = (String) pair.getKey();
			// The declared type comes from the object's IOpenClass, not from the runtime value.
			DynamicObjectField field = (DynamicObjectField)openClass.getField(name);
			String type = field.getType().getName();
			// A non-null array type, such as the "int[]" that the setAttribute pass checks for,
			// replaces the declared type.
			String arrayType = BusinessObjectArray.getType(pair.getValue());
			if (arrayType != null)
				type = arrayType;
			out.println("\n\tprotected "+type + " "+name+";");
			// Only the first letter is upper-cased, so name "age" gives getAge and setAge. An
			// empty name would throw here.
			String capitalizedName = name.substring(0,1).toUpperCase() + name.substring(1); 
			out.println("\tpublic " + type + " get"+capitalizedName+"() {");
			out.println("\t\treturn " + name + ";");
			out.println("\t}");
			out.println("\tpublic void set" + capitalizedName + "(" + type + " " + name + ") {");
			out.println("\t\tthis." + name + " = " + name + ";");
			out.println("\t}");
			// Counts the fields for the final log message.
			n++;
		}
		// getAttribute:
	    out.println("\n\tpublic String getAttribute(String name) {");
		it = fields.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry pair = (Map.Entry) it.next();
			String name = (String) pair.getKey();
			String capitalizedName = name.substring(0,1).toUpperCase() + name.substring(1); 
			DynamicObjectField field = (DynamicObjectField)openClass.getField(name);
			out.println("\t\tif (\"" + name + "\".equals(name)) {");
			String arrayType = BusinessObjectArray.getType(pair.getValue());
			// The generated getter returns a single element on its own, or all elements joined by
			// div, so {1, 2, 3} gives "1,2,3".
			if (arrayType != null) {
				out.println("\t\t\t" + arrayType + " array = get" + capitalizedName + "();");
				out.println("\t\t\tif (array == null) return null;");
				out.println("\t\t\tif (array.length == 1) return \"\" + array[0];");
				out.println("\t\t\tStringBuffer buf = new StringBuffer();");
				out.println("\t\t\tfor (int i = 0; i < array.length; i++) {");
				out.println("\t\t\t\tif (i > 0) buf.append(div);");
				out.println("\t\t\t\tbuf.append(array[i]);");
				out.println("\t\t\t}");
				out.println("\t\t\treturn buf.toString();");
				out.println("\t\t}");
			} else {
				String returnValue;
				String type = field.getType().getName();
				// Strings are returned as they are and Dates go through DateUtil. Anything else is
				// concatenated onto "", so a null object field yields "null".
				if (type.equals("java.lang.String"))
					returnValue = "get" + capitalizedName + "();";
				else if (type.equals("java.util.Date"))
					returnValue = "DateUtil.getStringFromDate(get" + capitalizedName + "());";
				else
					returnValue = "\"\" + get" + capitalizedName + "();";
				out.println("\t\t\treturn " + returnValue);
				out.println("\t\t}");
			}
		}
	    // Reached in the generated getAttribute only when the name matches no field.
	    out.println("\t\tthrow new RuntimeException(\"DecisionObject.getAttribute(\" + name + \") failed - unknown attribute\");");
		out.println("\t}");
		// setAttribute:
	    out.println("\n\tpublic void setAttribute(String name, String value) {");
		it = fields.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry pair = (Map.Entry) it.next();
			String name = (String) pair.getKey();
			String capitalizedName = name.substring(0,1).toUpperCase() + name.substring(1); 
			DynamicObjectField field = (DynamicObjectField)openClass.getField(name);
			String type = field.getType().getName();
			String setValue;
			out.println("\t\tif (\"" + name + "\".equals(name)) {");
			String arrayType = BusinessObjectArray.getType(pair.getValue());
			if (arrayType != null)	{
				// Splits on commas without trimming, so "1,2" for an int[] field sets {1, 2}. For
				// an array type outside the five listed, the branch only splits the value, then
				// falls through to the final throw.
				out.println("\t\t\tString[] values = value.split(\",\");");
				if (arrayType.equals("String[]")) {
					out.println("\t\t\tset" + capitalizedName + "(values); return;");
				} else if (arrayType.equals("int[]")) {
					out.println("\t\t\tint[] numbers = new int[values.length];");
					out.println("\t\t\tfor (int i = 0; i < numbers.length; i++)");
					out.println("\t\t\t\tnumbers[i] = Integer.parseInt(values[i]);");
					out.println("\t\t\tset" + capitalizedName + "(numbers); return;");
				} else if (arrayType.equals("double[]")) {
					out.println("\t\t\tdouble[] numbers = new double[values.length];");
					out.println("\t\t\tfor (int i = 0; i < numbers.length; i++)");
					out.println("\t\t\t\tnumbers[i] = Double.parseDouble(values[i]);");
					out.println("\t\t\tset" + capitalizedName + "(numbers); return;");
				} else if (arrayType.equals("boolean[]")) {
					out.println("\t\t\tboolean[] numbers = new boolean[values.length];");
					out.println("\t\t\tfor (int i = 0; i < numbers.length; i++)");
					out.println("\t\t\t\tnumbers[i] = Boolean.parseBoolean(values[i]);");
					out.println("\t\t\tset" + capitalizedName + "(numbers); return;");
				} else if (arrayType.equals("Date[]")) {
					out.println("\t\t\tDate[] dates = new Date[values.length];");
					out.println("\t\t\tfor (int i = 0; i < dates.length; i++)");
					out.println("\t\t\t\tdates[i] = DateUtil.getDateFromString(values[i]);");
					out.println("\t\t\tset" + capitalizedName + "(dates); return;");
				}
				out.println("\t\t}");
				// Skips the scalar handling below, which would otherwise add a second branch for
				// the same field.
				continue;
			}
				
			// Primitive, Date and BigDecimal fields are parsed from the string; other types receive the
			// string unchanged.
			if (type.equals("int"))
				setValue = "Integer.parseInt(value)";
			else if (type.equals("long"))
				setValue = "Long.parseLong(value)";
			else if (type.equals("double"))
				setValue = "Double.parseDouble(value)";
			else if (type.equals("float"))
				setValue = "Float.parseFloat(value)";
			else if (type.equals("boolean"))
				setValue = "Boolean.parseBoolean(value)";
			else if (type.equals("java.util.Date"))
				setValue = "DateUtil.getDateFromString(value)";
			else if (type.equals("java.math.BigDecimal"))
				setValue = "new java.math.BigDecimal(value)";
			else
				setValue = "value";
			// Every branch returns after setting the value, so only an unmatched name reaches the
			// throw.
			out.println("\t\t\tset"+capitalizedName+"("+setValue+");" + " return;");
			out.println("\t\t}");
		}
	    out.println("\t\tthrow new RuntimeException(\"DecisionObject.setAttribute(\"\t"
	    			+ "+ name + \",\" + value + \") failed - unknown attribute\");");
		out.println("\t}");
		// toString:
	    out.println("\n\tpublic String toString() {");
	    // The generated toString gives the class name, a colon, and " name=value" for each field,
	    // for example "Person: age=30". The lone ";" line closes the expression.
	    out.println("\n\t\treturn \"" + className + ":\"");
		it = fields.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry pair = (Map.Entry) it.next();
			String name = (String) pair.getKey();
			out.println("\t\t\t + \" " + name + "=\" + " + name);
		}
		out.println("\t\t;");
		out.println("\t}");
		// creation:
	    out.println("\n\tstatic public DecisionObject createDecisionObject() {");
		out.println("\t\treturn new " + className + "();");
		out.println("\t}");
		// getAttributes & getClassName:
		out.println("\n\tprivate static final HashMap<String, String> attributes;");
		out.println("\tstatic {");
		out.println("\t\tattributes = new HashMap<String, String>();");
		it = fields.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry) it.next();
			String name = (String) pair.getKey();
			DynamicObjectField field = (DynamicObjectField) openClass.getField(name);
			String type = field.getType().getName();
			String arrayType = BusinessObjectArray.getType(pair.getValue());
			if (arrayType != null)
				type = arrayType;
			out.println("\t\tattributes.put(\"" + name + "\",\"" + type + "\");");
		}
		out.println("\t}");
		out.println("\tpublic HashMap getAttributes() {");
		out.println("\t\treturn attributes;");
		out.println("\t}");
	    out.println("\n\tstatic public String getClassName() {");
		out.println("\t\treturn \"" + className + "\";");
		out.println("\t}");
	    // Wraps a new instance under the class name returned by getClassName.
	    out.println("\n\tstatic public BusinessMap createBusinessMap() {");
	    out.println("\t\tString className = " + className + ".getClassName();");
		out.println("\t\tBusinessMap map = new BusinessMapImpl(className, new " + className + "());");
		out.println("\t\treturn map;");
		out.println("\t}");
	    out.println("}");
		out.close();
		Log.info("JavaBean " + filename + " with " + n + " attributes has been generated.");
	}


}
