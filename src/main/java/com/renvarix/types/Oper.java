/*
 * Tests a relation between two values under one of six operators, building text such as "<5" for
 * the CompareTo helpers; strings, booleans and dates are first reduced to numbers.
 */
package com.renvarix.types;

import java.util.Date;

/**
 * One of the operators <, <=, =, >, >=, != ; compare(a, b) is "a op b".
 */
public class Oper {

	static final String[] OPERATORS = { "<", "<=", "=", ">", ">=", "!=" };

	String op;

	public Oper(String op) {
		// Surrounding spaces are dropped, so " >= " is accepted, but only exact matches pass, so
		// "==" throws.
		this.op = op.trim();
		for (String known : OPERATORS)
			if (known.equals(this.op))
				return;
		throw new RuntimeException("Unknown operator: " + op);
	}

	public String getOp() {
		return op;
	}

	String expression(Object b) {
		// "=" is left out of the text, so "=" with b 5 gives "5" while "<" gives "<5".
		return ("=".equals(op) ? "" : op) + b;
	}

	public boolean compare(int a, int b) {
		return new CompareToInt(expression(b)).compare(a);
	}

	public boolean compare(double a, double b) {
		return new CompareToDouble(expression(b)).compare(a);
	}

	public boolean compare(String a, String b) {
		// With a null operand only "=" (both null) or "!=" (exactly one null) can hold; ordering
		// operators give false.
		if (a == null || b == null)
			return "!=".equals(op) ? a != b : "=".equals(op) && a == b;
		return compareOrder(a.compareTo(b));
	}

	public boolean compare(boolean a, boolean b) {
		if ("=".equals(op))
			return a == b;
		if ("!=".equals(op))
			return a != b;
		return compareOrder(Boolean.compare(a, b));
	}

	public boolean compare(Date a, Date b) {
		// The long millisecond values go to the double overload.
		return compare(a.getTime(), b.getTime());
	}

	/**
	 * Applies the operator to a three-way result against zero, e.g. "<" with "a".compareTo("b") =
	 * -1 checks -1 < 0.
	 */
	boolean compareOrder(int order) {
		return new CompareToInt(expression(0)).compare(order);
	}

	public String toString() {
		return op;
	}
}
