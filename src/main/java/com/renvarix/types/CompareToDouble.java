/*
 * Parses a condition such as "<=30.52" once into an operator and a double, then tests any number
 * of values against it with compare. The constructor sets the operator to "<", "<=", ">", ">=",
 * "!", "!=" or an implied "=", and compare branches on that string.
 */
package com.renvarix.types;

public class CompareToDouble {
	String operator;
	double number;

	/**
	 * Any parse failure, including an empty string or an operator with nothing after it, is caught
	 * and rethrown as the "number" error.
	 */
	public CompareToDouble(String expression) {
		String[] array = expression.trim().split("\\s");
		if (array.length > 2)
			throw new RuntimeException("Invalid CompareToDouble expression: " + expression);
		try {
			String exp = expression.trim();
			int start = 0;
			char c1 = exp.charAt(0);
			// Any other first character means there is no operator, so the whole text must parse
			// as the number; "=5" therefore fails.
			if (c1 == '<' || c1 == '>' || c1 == '!') {
				char c2 = exp.charAt(1);
				if (c2 == '=') {
					operator = exp.substring(0, 2);
					start = 2;
				} else {
					// A lone "!" is stored here, but compare has no branch for it and throws at
					// call time.
					operator = exp.substring(0, 1);
					start = 1;
				}
			} else
				operator = "=";
			String numberAsString = exp.substring(start).trim();
			// For "<=30.52", start is 2 and number is 30.52, so main's 30.543 tests FALSE.
			number = Double.parseDouble(numberAsString);
		} catch (Exception e) {
			throw new RuntimeException("Invalid CompareToDouble number: " + expression);
		}
	}

	public boolean compare(double arg) {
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
			throw new RuntimeException("Invalid CompareToDouble operator: " + operator);
	}

	public static void main(String[] args) {
		String condition = "<=30.52";
		CompareToDouble age = new CompareToDouble(condition);
		double value = 30.543;
		String result = age.compare(value) ? "TRUE" : "FALSE";
		System.out.println("Statement " + value + " " + condition + " is " + result);
	}
}
