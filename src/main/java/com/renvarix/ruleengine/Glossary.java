/*
 * Keeps the decision variables by name, each a GlossaryElement that pairs a business concept with
 * one attribute, and reads and writes that attribute on the object the element holds for its
 * concept. That object may be a DynamicObject, a DecisionObject, a Map or a bean, and each read or
 * write is dispatched on its kind. Text read from a DecisionObject is turned into the element's
 * type through typeOf and RuleEngine.convertValue, so the typed getters, compare and ArrayHandler
 * see numbers, dates and arrays. Every successful write goes through setValue, which also clears
 * the element's unknown flag.
 */
package com.renvarix.ruleengine;

import com.renvarix.types.DataMap;
import com.renvarix.types.DateUtil;
import com.renvarix.types.Oper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.openl.types.impl.DynamicObject;
import org.openl.types.impl.DynamicObjectField;
import org.openl.util.Log;

//---------------------------------------------------------------------
//    Name: Glossary.java
//    Description: The decision variables, each an attribute of the object
//                 bound to its business concept
//---------------------------------------------------------------------

public class Glossary {

	Decision decision;
	/**
	 * Insertion order is kept, so scans by concept return the first matching element in the order
	 * the rows were added. Keys are stored as given: getGlossaryElement(name) trims the name it
	 * looks up, but isDecisionVariable does not.
	 */
	LinkedHashMap<String, GlossaryElement> elements = new LinkedHashMap<String, GlossaryElement>();
	/**
	 * An inner class instance, so its reads go through this glossary's getObject and typeOf.
	 */
	public ArrayHandler arrayHandler = new ArrayHandler();

	//--------------------------------------------------------------
	public Glossary( Decision decision ){
		this.decision = decision;
	}
	//--------------------------------------------------------------
	public void addElement( String variable, GlossaryElement element ){
		// A duplicate name replaces the earlier element but keeps the earlier position in the
		// iteration order.
		elements.put( variable, element );
	}
	//--------------------------------------------------------------
	public int size(){
		return elements.size();
	}
	//--------------------------------------------------------------
	public GlossaryElement getGlossaryElement( String name ){
		// A null name looks up the null key; any miss throws, and the message shows the name
		// untrimmed.
		GlossaryElement element = elements.get( name == null ? null : name.trim() );
		if ( element == null ){
			throw new RuntimeException( "Unknown decision variable '" + name + "': it is not defined in the glossary" );
		}
		return element;
	}
	//--------------------------------------------------------------
	public GlossaryElement getGlossaryElement( String businessConcept, String attribute ){
		// Linear scan in insertion order. Concepts match with all whitespace removed, so "Loan
		// Application" finds "LoanApplication", while the attribute must match exactly and must
		// not be null.
		for ( GlossaryElement element : elements.values() ){
			if ( strip( element.getBusinessConcept() ).equals( strip( businessConcept ) )
					&& attribute.equals( element.getAttribute() ) ){
				return element;
			}
		}
		throw new RuntimeException( "The glossary has no attribute " + attribute + " of " + businessConcept );
	}
	//--------------------------------------------------------------
	static String strip( String concept ){
		// A null concept becomes "", so it matches an empty or all-whitespace concept.
		return concept == null ? "" : concept.replaceAll( "\\s+", "" );
	}
	//--------------------------------------------------------------
	public boolean isDecisionVariable( String name ){
		return elements.containsKey( name );
	}
	//--------------------------------------------------------------
	public ArrayList<String> getNamesOfAllVariables(){
		// A copy, in insertion order, so callers may change it without touching the glossary.
		return new ArrayList<String>( elements.keySet() );
	}
	//--------------------------------------------------------------
	public Set<String> getBusinessConcepts(){
		Set<String> concepts = new LinkedHashSet<String>();
		for ( GlossaryElement element : elements.values() ){
			// Concepts are kept as written, not stripped, so "Loan App" and "LoanApp" both appear;
			// exact duplicates are dropped in first-seen order.
			concepts.add( element.getBusinessConcept() );
		}
		return concepts;
	}
	//--------------------------------------------------------------
	public boolean isContainsIntersectingNames(){
		// Compares every ordered pair of names, so the cost grows with the square of the size. For
		// example, "amount" and "amountDue" give true because the second contains the first.
		for ( String name : elements.keySet() ){
			for ( String other : elements.keySet() ){
				if ( !name.equals( other ) && other.contains( name ) ){
					return true;
				}
			}
		}
		return false;
	}
	//--------------------------------------------------------------
	public Object getBusinessObject( String businessConcept ){
		// The whitespace-free spelling is tried first; the concept as written is the fallback.
		Object object = decision.get( strip( businessConcept ) );
		return object != null ? object : decision.get( businessConcept );
	}
	//--------------------------------------------------------------
	public void useBusinessObject( String businessConcept, Object object ){
		// Only the unknown flag of each element of the concept changes here: null marks them
		// unknown, any object marks them known.
		for ( GlossaryElement element : elements.values() ){
			if ( strip( element.getBusinessConcept() ).equals( strip( businessConcept ) ) ){
				element.setUnknown( object == null );
			}
		}
	}
	//--------------------------------------------------------------
	public void setElementTypes( boolean log ){
		// Each type is worked out from the object bound at call time, so this is meaningful only
		// after objects are bound.
		for ( Map.Entry<String, GlossaryElement> entry : elements.entrySet() ){
			GlossaryElement element = entry.getValue();
			element.setType( attributeType( element.getBusinessObject(), element.getAttribute() ) );
			if ( log ){
				Log.info( entry.getKey() + ": " + element.getType() );
			}
		}
	}
	//--------------------------------------------------------------
	static String attributeType( Object object, String attribute ){
		// Any exception becomes "?", including a missing DynamicObject field and a bean property
		// PropertyUtils cannot find, where the null class fails at getCanonicalName.
		try {
			if ( object instanceof DynamicObject ){
				DynamicObjectField field = (DynamicObjectField) ((DynamicObject) object).getType().getField( attribute );
				return field.getType().getName();
			}
			if ( object instanceof DecisionObject ){
				// A DecisionObject carries its attribute types as text; an attribute it does not
				// list gives "?".
				String type = ((DecisionObject) object).getAttributes().get( attribute );
				return type == null ? "?" : type;
			}
			// For a Map the class of the current value is used, so the answer depends on what the
			// map holds at that moment.
			Object value = object instanceof Map ? ((Map) object).get( attribute ) : null;
			Class klass = value != null ? value.getClass() : PropertyUtils.getPropertyType( object, attribute );
			return klass.getCanonicalName();
		} catch ( Exception e ){
			return "?";
		}
	}
	//--------------------------------------------------------------
	/**
	 * The element's type as RuleEngine.convertValue names it: int, long, double, boolean,
	 * java.util.Date, java.math.BigDecimal, one of these with [], or java.lang.String for any other.
	 */
	String typeOf( GlossaryElement element ){
		// A stored "?" or null is worked out again, since an object may have been bound after
		// setElementTypes ran.
		String type = element.getType();
		if ( type == null || type.equals( "?" ) ){
			type = attributeType( element.getBusinessObject(), element.getAttribute() );
		}
		// The "[]" and a java.lang, java.util or java.math prefix are removed before the switch.
		// For example "java.lang.Integer[]" becomes "Integer", maps to "int" and returns "int[]";
		// "java.lang.String" and any Datatype name fall to java.lang.String.
		String base = type.replace( "[]", "" ).replaceFirst( "^java\\.(lang|util|math)\\.", "" );
		switch ( base ){
		case "int": case "Integer": base = "int"; break;
		case "long": case "Long": base = "long"; break;
		case "double": case "Double": case "float": case "Float": base = "double"; break;
		case "boolean": case "Boolean": base = "boolean"; break;
		case "Date": base = "java.util.Date"; break;
		case "BigDecimal": base = "java.math.BigDecimal"; break;
		default: base = "java.lang.String";
		}
		return type.endsWith( "[]" ) ? base + "[]" : base;
	}
	//--------------------------------------------------------------
	public Object getObject( String name ){
		// Throws for a name not in the glossary, but gives null when no object is bound to its
		// concept.
		GlossaryElement element = getGlossaryElement( name );
		Object object = element.getBusinessObject();
		if ( object == null ){
			return null;
		}
		if ( object instanceof DecisionObject ){
			return ((DecisionObject) object).getAttribute( element.getAttribute() );
		}
		return DataMap.getProperty( object, element.getAttribute() );
	}
	//--------------------------------------------------------------
	public Object getVarValue( String name ){
		return getObject( name );
	}
	//--------------------------------------------------------------
	/**
	 * The value converted to the element's type, so that a DecisionObject's text reads as a number,
	 * a date or an array.
	 */
	Object getTypedValue( String name ){
		// Only String values are converted; a value that already has a type passes through. For
		// example, a DecisionObject text "12" for an int element comes back as Integer 12.
		Object value = getObject( name );
		if ( value instanceof String ){
			return RuleEngine.convertValue( (String) value, typeOf( getGlossaryElement( name ) ) );
		}
		return value;
	}
	//--------------------------------------------------------------
	Number getNumber( String name ){
		// A value that is not a Number is parsed as a BigDecimal from its trimmed text; a null
		// value gives the text "null", which BigDecimal rejects with a NumberFormatException.
		Object value = getTypedValue( name );
		if ( value instanceof Number ){
			return (Number) value;
		}
		return new BigDecimal( String.valueOf( value ).trim() );
	}
	//--------------------------------------------------------------
	public int getInt( String name ){
		// intValue and longValue truncate, so a BigDecimal 3.9 gives 3.
		return getNumber( name ).intValue();
	}
	public long getLong( String name ){
		return getNumber( name ).longValue();
	}
	public double getReal( String name ){
		return getNumber( name ).doubleValue();
	}
	public BigDecimal getBigDecimal( String name ){
		Number number = getNumber( name );
		// Going through toString keeps the decimal form, so a Double 0.1 becomes BigDecimal 0.1,
		// not the binary expansion of the double.
		return number instanceof BigDecimal ? (BigDecimal) number : new BigDecimal( number.toString() );
	}
	public String getString( String name ){
		// Reads the untyped value; a Date is formatted through DateUtil so that getDate and the
		// DecisionObject text use the same form.
		Object value = getObject( name );
		if ( value instanceof Date ){
			return DateUtil.getStringFromDate( (Date) value );
		}
		return value == null ? null : value.toString();
	}
	public Date getDate( String name ){
		Object value = getObject( name );
		return value instanceof Date ? (Date) value : DateUtil.getDateFromString( String.valueOf( value ) );
	}
	public boolean getBool( String name ){
		Object value = getObject( name );
		// Boolean.parseBoolean is true only for "true" in any case, so a null value or any other
		// text gives false.
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean( String.valueOf( value ).trim() );
	}
	//--------------------------------------------------------------
	public void setInt( String name, int value ){
		// Each typed setter boxes its argument and leaves every check to setValue.
		setValue( name, value );
	}
	public void setLong( String name, long value ){
		setValue( name, value );
	}
	public void setReal( String name, double value ){
		setValue( name, value );
	}
	public void setString( String name, String value ){
		setValue( name, value );
	}
	public void setDate( String name, Date value ){
		setValue( name, value );
	}
	public void setBool( String name, boolean value ){
		setValue( name, value );
	}
	//--------------------------------------------------------------
	void setValue( String name, Object value ){
		// No conversion happens here except for a DecisionObject, which stores text; a Map or
		// DynamicObject stores the value as it is.
		GlossaryElement element = getGlossaryElement( name );
		Object object = element.getBusinessObject();
		if ( object == null ){
			throw new RuntimeException( "Cannot set '" + name + "': no object is bound to the business concept "
					+ element.getBusinessConcept() );
		}
		String attribute = element.getAttribute();
		if ( object instanceof DynamicObject ){
			((DynamicObject) object).getFields().put( attribute, value );
		} else if ( object instanceof DecisionObject ){
			((DecisionObject) object).setAttribute( attribute, text( value ) );
		} else if ( object instanceof Map ){
			((Map) object).put( attribute, value );
		} else {
			try {
				// BeanUtils.setProperty converts the value to the property's type; any failure is
				// rethrown with the variable's name.
				BeanUtils.setProperty( object, attribute, value );
			} catch ( Exception e ){
				throw new RuntimeException( "Cannot set '" + name + "' to " + value, e );
			}
		}
		// Reached only after the write succeeded, so a failed write leaves the unknown flag as it
		// was.
		element.setUnknown( false );
	}
	//--------------------------------------------------------------
	/**
	 * A value as a DecisionObject's attribute text: a date through DateUtil, an array as its
	 * elements separated by commas.
	 */
	static String text( Object value ){
		// For example an int array {1, 2} becomes "1,2" and a Date array is formatted element by
		// element through DateUtil; null gives "null". The comma form is the one convertValue
		// splits when it reads arrays back.
		if ( value instanceof Date ){
			return DateUtil.getStringFromDate( (Date) value );
		}
		if ( value == null || !value.getClass().isArray() ){
			return String.valueOf( value );
		}
		StringBuilder text = new StringBuilder();
		for ( int i = 0; i < java.lang.reflect.Array.getLength( value ); i++ ){
			text.append( i > 0 ? "," : "" ).append( text( java.lang.reflect.Array.get( value, i ) ) );
		}
		return text.toString();
	}
	//--------------------------------------------------------------
	public void assign( String name, String value ){
		// The text is read as the element's type first, so "1,2" for an int[] element becomes
		// int[]{1, 2}.
		setValue( name, RuleEngine.convertValue( value, typeOf( getGlossaryElement( name ) ) ) );
	}
	public void assign( String name, Oper op, String value ){
		// The operator is ignored; assignment always replaces the value.
		assign( name, value );
	}
	public void assign( String name, Oper op, String[] values ){
		// The values are joined with commas, the form convertValue reads as an array.
		assign( name, String.join( ",", values ) );
	}
	//--------------------------------------------------------------
	public boolean compare( String name, String value ){
		return compare( name, new Oper( "=" ), value );
	}
	//--------------------------------------------------------------
	/**
	 * The text is read as the variable's type and compared as "variable op text". An unknown value
	 * is only unequal to any text.
	 */
	public boolean compare( String name, Oper op, String text ){
		// The type is taken before the value, and the same type is used to convert the text, so
		// both sides are read with one rule.
		String type = typeOf( getGlossaryElement( name ) );
		Object value = getTypedValue( name );
		if ( value == null ){
			return op.compare( (String) null, text );
		}
		// long and BigDecimal values are compared as doubles, so they are exact only within double
		// precision.
		Object other = RuleEngine.convertValue( text, type );
		switch ( type ){
		case "int":
			return op.compare( ((Number) value).intValue(), ((Number) other).intValue() );
		case "long": case "double": case "java.math.BigDecimal":
			return op.compare( ((Number) value).doubleValue(), ((Number) other).doubleValue() );
		case "boolean":
			return op.compare( (Boolean) value, (Boolean) other );
		case "java.util.Date":
			return op.compare( (Date) value, (Date) other );
		default:
			// Strings, Datatype values and array types fall here and are compared as text.
			return op.compare( String.valueOf( value ), text );
		}
	}
	//--------------------------------------------------------------
	public boolean compare( String name, Oper op, String[] values ){
		// With "!=" the list reads as "equal to none of them"; any other operator is true when one
		// value satisfies it. For values {"A","B"} and a variable "B", "=" gives true and "!="
		// gives false; an empty list gives true for "!=" and false otherwise.
		boolean notEqual = "!=".equals( op.getOp() );
		Oper oper = notEqual ? new Oper( "=" ) : op;
		for ( String value : values ){
			if ( compare( name, oper, value ) ){
				return !notEqual;
			}
		}
		return notEqual;
	}
	//--------------------------------------------------------------

	/**
	 * Reads an attribute as an array of one type, and throws where it is not that.
	 */
	public class ArrayHandler {
		/**
		 * DecisionObject text is converted only when the element's type is an array. The check is
		 * on the exact array class, so an Integer[] does not pass as int[] and null always throws.
		 */
		Object getArray( String name, Class type ){
			Object value = getObject( name );
			if ( value instanceof String && typeOf( getGlossaryElement( name ) ).endsWith( "[]" ) ){
				value = getTypedValue( name );
			}
			if ( !type.isInstance( value ) ){
				throw new RuntimeException( "Variable " + name + " is not " + type.getSimpleName() );
			}
			return value;
		}
		public String[] getStringArray( String name ){
			return (String[]) getArray( name, String[].class );
		}
		public int[] getIntArray( String name ){
			return (int[]) getArray( name, int[].class );
		}
		public long[] getLongArray( String name ){
			return (long[]) getArray( name, long[].class );
		}
		public double[] getDoubleArray( String name ){
			return (double[]) getArray( name, double[].class );
		}
		public BigDecimal[] getBigDecimalArray( String name ){
			return (BigDecimal[]) getArray( name, BigDecimal[].class );
		}
	}
}
