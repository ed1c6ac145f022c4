/*
 * Comma-separated variant of DomainDouble; tokens are trimmed before parsing, so "7 " and "\t40"
 * read as 7 and 40.
 */
package com.renvarix.types;

public class DomainDoubleC extends DomainDouble {

	public DomainDoubleC(String domain) {
		super(domain, ",");
	}

	public static void main(String[] args) {
		String[] domains = { 
				"5.5, 10, 20.1,\t40", 
				"10.3", 
				"-5.5, 7 , -10.1, 15",
				"-10, -20, 5.5000001",
				"10, -10.0" };
		// With commas, 7d is found in "-5.5, 7 , -10.1, 15" and -10d in "10, -10.0", but 5.5 is
		// not in "-10, -20, 5.5000001".
		double[] numbers = { 5.5, 7d, 10d, -10d };
		for (int i = 0; i < domains.length; i++) {
			try {
				DomainDoubleC domain = new DomainDoubleC(domains[i]);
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
