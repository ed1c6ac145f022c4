/*
 * Parses a condition such as "<=40" into an operator and an int, and compare applies that operator
 * to each argument, with the same operator rules as the double version.
 */
package com.renvarix.types;

public class CompareToInt {
	String operator;
	int number;

	public CompareToInt(String expression) {
		// Only one whitespace split is allowed, so "<= 40" passes, while "< = 40" yields three
		// tokens and is rejected before parsing.
		String[] array = expression.trim().split("\\s");
		if (array.length > 2)
			throw new RuntimeException("Invalid CompareToInt expression: " + expression);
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
					// A lone "!" is accepted here but makes compare throw.
					operator = exp.substring(0, 1);
					start = 1;
				}
			} else
				operator = "=";
			String numberAsString = exp.substring(start).trim();
			// parseInt rejects decimals such as "30.5" and values outside the int range; the catch
			// turns these into the "number" error.
			number = Integer.parseInt(numberAsString);
		} catch (Exception e) {
			throw new RuntimeException("Invalid CompareToInt number: " + expression);
		}
	}

	public boolean compare(int arg) {
		if (operator.equals("<")) {
			if (arg < number)
				return true;
			else
				return false;
		} else if (operator.equals("<=")) {
			if (arg <= number)
				return true;
			else
				return false;
		} else if (operator.equals("=")) {
			if (arg == number)
				return true;
			else
				return false;
		} else if (operator.equals(">")) {
			if (arg > number)
				return true;
			else
				return false;
		} else if (operator.equals(">=")) {
			if (arg >= number)
				return true;
			else
				return false;
		} else if (operator.equals("!=")) {
			if (number != arg)
				return true;
			else
				return false;
		} else
			throw new RuntimeException("Invalid CompareToInt operator: " + operator);
	}

	public static void main(String[] args) {
		String condition = "<=40";
		CompareToInt age = new CompareToInt(condition);
		int value = 30;
		String result = age.compare(value) ? "TRUE" : "FALSE";
		System.out.println("Statement " + value + " " + condition + " is " + result);
	}

}
