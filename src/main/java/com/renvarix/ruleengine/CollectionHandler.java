/*
 * Computes array features and reads or writes map entries of variables held by one Decision. Each
 * evaluate method fetches the typed array, reduces it with feature and tests the result against a
 * condition text through evaluate. Each assign method stores the feature in the glossary instead.
 */
package com.renvarix.ruleengine;

import com.renvarix.types.CompareToDouble;
import com.renvarix.types.CompareToInt;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Map;

/**
 * The features of an array variable (Size, Sum, Min, Max, Average) and the entries of a Map
 * variable.
 */
public class CollectionHandler {

	Decision decision;

	public CollectionHandler(Decision decision) {
		this.decision = decision;
	}

	public boolean evaluateIntArray(String arrayName, String oper, String condition) {
		return evaluate(feature(decision.getIntArray(arrayName), oper), condition);
	}

	public boolean evaluateLongArray(String arrayName, String oper, String condition) {
		return evaluate(feature(decision.getLongArray(arrayName), oper), condition);
	}

	public boolean evaluateDoubleArray(String arrayName, String oper, String condition) {
		return evaluate(feature(decision.getDoubleArray(arrayName), oper), condition);
	}

	public boolean evaluateBigDecimalArray(String arrayName, String oper, String condition) {
		return evaluate(feature(decision.getBigDecimalArray(arrayName), oper), condition);
	}

	public void assignIntArrayFeature(String variableName, String oper, String arrayName) {
		decision.getGlossary().setValue(variableName, feature(decision.getIntArray(arrayName), oper));
	}

	public void assignLongArrayFeature(String variableName, String oper, String arrayName) {
		decision.getGlossary().setValue(variableName, feature(decision.getLongArray(arrayName), oper));
	}

	public void assignDoubleArrayFeature(String variableName, String oper, String arrayName) {
		decision.getGlossary().setValue(variableName, feature(decision.getDoubleArray(arrayName), oper));
	}

	public void assignBigDecimalArrayFeature(String variableName, String oper, String arrayName) {
		decision.getGlossary().setValue(variableName, feature(decision.getBigDecimalArray(arrayName), oper));
	}

	public boolean evaluateMap(String mapName, String key, String value) {
		// The variable must hold a Map. A missing key gives false, and entries compare by
		// toString, so an Integer 5 matches "5".
		Object entry = ((Map) decision.getObject(mapName)).get(key);
		return entry != null && entry.toString().equals(value);
	}

	public void assignMap(String mapName, String key, String value) {
		((Map) decision.getObject(mapName)).put(key, value);
	}

	/**
	 * An int feature is checked as a CompareToInt text, any other as a CompareToDouble text.
	 */
	static boolean evaluate(Number feature, String condition) {
		// Size, Sum, Min and Max of an int array are Integers and use whole-number comparison;
		// long features, like double ones, are compared as doubles.
		if (feature instanceof Integer)
			return new CompareToInt(condition).compare(feature.intValue());
		return new CompareToDouble(condition).compare(feature.doubleValue());
	}

	/**
	 * Size is an int; Sum, Min and Max are of the element type; Average is a double, or a
	 * BigDecimal for BigDecimal elements.
	 */
	static Number feature(Object array, String oper) {
		int size = Array.getLength(array);
		if ("Size".equals(oper))
			return size;
		// The feature name is checked before emptiness, so a wrong name on an empty array reports
		// the name.
		if (!"Sum".equals(oper) && !"Min".equals(oper) && !"Max".equals(oper) && !"Average".equals(oper))
			throw new RuntimeException("Unknown array feature " + oper + ": expected Size, Sum, Min, Max or Average");
		// An empty array gives Size 0 and Sum 0; Min, Max and Average have no value and fail.
		if (size == 0 && !"Sum".equals(oper))
			throw new RuntimeException("The array has no elements for " + oper);
		BigDecimal result = BigDecimal.ZERO;
		for (int i = 0; i < size; i++) {
			// Elements pass through their text into BigDecimal, so a double 0.1 becomes exactly
			// 0.1 and sums avoid binary rounding.
			BigDecimal value = new BigDecimal(Array.get(array, i).toString());
			if ("Min".equals(oper))
				result = i == 0 ? value : result.min(value);
			else if ("Max".equals(oper))
				result = i == 0 ? value : result.max(value);
			else
				result = result.add(value);
		}
		if ("Average".equals(oper))
			result = result.divide(BigDecimal.valueOf(size), MathContext.DECIMAL64);
		Class type = array.getClass().getComponentType();
		if (type == BigDecimal.class)
			return result;
		if (type == double.class || "Average".equals(oper))
			return result.doubleValue();
		// The casts to Number stop both branches from being promoted to long, so int arrays return
		// an Integer. A Sum beyond the int range keeps only the low 32 bits, as
		// BigDecimal.intValue does.
		return type == int.class ? (Number) result.intValue() : (Number) result.longValue();
	}
}
