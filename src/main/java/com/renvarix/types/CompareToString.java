/*
 * Parses a condition such as "<= ABC" into an operator and a text, where the ordering operators
 * mean substring containment rather than lexical order. With "<" or "<=", compare asks whether the
 * argument occurs inside the stored text; with ">" or ">=", whether the stored text occurs inside
 * the argument. The strict forms also require the lengths to differ.
 */
package com.renvarix.types;

public class CompareToString {
	String operator;
	String string;

	public CompareToString(String expression) {
		// Because of this check, the stored text cannot contain whitespace; "= A B" is rejected.
		String[] array = expression.trim().split("\\s");
		if (array.length > 2)
			throw new RuntimeException("Invalid CompareToString expression: " + expression);
		try {
			String exp = expression.trim();
			int start = 0;
			char c1 = exp.charAt(0);
			if (c1 == '<' || c1 == '>' || c1 == '!') {
				char c2 = exp.charAt(1);
				if (c2 == '=') {
					operator = exp.substring(0, 2);
					start = 2;
				} else {
					operator = exp.substring(0, 1);
					start = 1;
				}
			} else
				operator = "=";
			// Nothing checks the rest, so "<=" alone stores an empty text rather than failing.
			string = exp.substring(start).trim();
		} catch (Exception e) {
			throw new RuntimeException("Invalid CompareToString expression: " + expression);
		}
	}

	public boolean compare(String arg) {
		if (operator.equals("<")) {
			if (string.indexOf(arg) >= 0 && arg.length() < string.length())
				return true;
			else
				return false;
		} else if (operator.equals("<=")) {
			if (string.indexOf(arg) >= 0)
				return true;
			else
				return false;
		} else if (operator.equals("=")) {
			return string.equals(arg);
		} else if (operator.equals(">")) {
			// For ">= ABC" and "XABCX", the argument contains "ABC", so main prints TRUE; with
			// "ABC" itself, ">=" holds but ">" does not.
			if (arg.indexOf(string) >= 0 && arg.length() > string.length())
				return true;
			else
				return false;
		} else if (operator.equals(">=")) {
			if (arg.indexOf(string) >= 0)
				return true;
			else
				return false;
		} else if (operator.equals("!=")) {
			return !string.equals(arg);
		} else
			throw new RuntimeException("Invalid CompareToString operator: " + operator);
	}

	public static void main(String[] args) {
		String condition = "<= ABC";
		CompareToString string = new CompareToString(condition);
		String value = "ABC";
		String result = string.compare(value) ? "TRUE" : "FALSE";
		System.out.println("Statement " + value + " " + condition + " is " + result);
		condition = ">= ABC";
		string = new CompareToString(condition);
		value = "XABCX";
		result = string.compare(value) ? "TRUE" : "FALSE";
		System.out.println("Statement " + value + " " + condition + " is " + result);
	}
}
