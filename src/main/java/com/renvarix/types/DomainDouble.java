/*
 * Holds a set of double values written as delimited text and answers membership. Tokens stay
 * strings and are parsed again on each contains call. validate is how a bad token is found up
 * front; otherwise contains throws NumberFormatException when it reaches one.
 */
package com.renvarix.types;

public class DomainDouble extends DomainType {
	public DomainDouble(String domain) {
		this(domain, "\\s");
	}
	public DomainDouble(String domain, String delim) {
		super(domain, delim);
	}

	public boolean contains(double number) {
		for (int i = 0; i < array.length; i++) {
			String token = array[i].trim();
			// Empty tokens come from repeated delimiters, such as "7  -10.1" split on single
			// whitespace, and are skipped.
			if (!token.equals(""))
				if (number == Double.parseDouble(token))
					return true;
		}
		return false;
	}
	public boolean validate() {
		try {
			for (int i = 0; i < array.length; i++) {
				String token = array[i].trim();
				if (!token.equals(""))
					Double.parseDouble(token);
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}
	public static void main(String[] args) {
		String[] domains = { 
				"5.5 10 20.1\t40", 
				"10.3", 
				"-5.5 7  -10.1 15",
				"-10 -20 5.5000001",
				"10 -10.0" };
		// -10d matches "-10.0" in the last domain because both parse to the same double.
		double[] numbers = { 5.5, 10d, -10d };
		for (int i = 0; i < domains.length; i++) {
			try {
				DomainDouble domain = new DomainDouble(domains[i]);
				for (int j = 0; j < numbers.length; j++) {
					try {
						String result = " contains ";
						if (!domain.contains(numbers[j]))
							result = " does not contain ";
						System.out.println("Domain \"" + domain + "\"" + result + numbers[j]);
					} catch (Exception e) {
						System.out.println("Invalid DomainInt \"" + domain + "\"");
					}
				}
			} catch (RuntimeException e) {
				System.out.println(e);
			}
		}
	}

}
