/*
 * Comma-separated DomainInt whose tokens are trimmed, so "10 ,-20" holds 10 and -20.
 */
package com.renvarix.types;

public class DomainIntC extends DomainInt {
	public DomainIntC(String domain) {
		super(domain, ",");
	}

	/**
	 * Passes a caller-chosen regex delimiter straight to the base split.
	 */
	public DomainIntC(String domain, String delim) {
		super(domain, delim);
	}

	public static void main(String[] args) {
		String[] domains = { 
				"5, 10,15,40", 
				"10", 
				"-5,7,-10,15",
				"10 ,-20",
				"10, -10,  -5" 
		};
		// Each domain is checked against every number; "10" contains only 10, while "5, 10,15,40"
		// contains 5, 10 and 15.
		int[] numbers = { 5, 10, -10, -5, 15 };
		for (int i = 0; i < domains.length; i++) {
			try {
				DomainIntC domain = new DomainIntC(domains[i]);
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
