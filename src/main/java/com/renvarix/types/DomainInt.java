/*
 * Integer counterpart of DomainDouble: the text is split by a regex delimiter, whitespace by
 * default, and each token is parsed as an int when needed. validate prints the first unparsable
 * token's domain and returns false. contains stops at the first match, and throws
 * NumberFormatException if it parses a bad token before finding one.
 */
package com.renvarix.types;

public class DomainInt extends DomainType {
	public DomainInt(String domain) {
		this(domain, "\\s");
	}

	public DomainInt(String domain, String delim) {
		super(domain, delim);
	}

	public boolean validate() {
		for (int i = 0; i < array.length; i++) {
			String token = array[i].trim();
			if (!token.equals(""))
				try {
					Integer.parseInt(token);
				} catch (NumberFormatException e) {
					System.out.println("Invalid integer in the domain: " + domain);
					return false;
				}
		}
		return true;
	}

	public boolean contains(int number) {
		for (int i = 0; i < array.length; i++) {
			String token = array[i].trim();
			if (!token.equals(""))
				if (number == Integer.parseInt(token))
					return true;
		}
		return false;
	}

	public static void main(String[] args) {
		// In "5  \n10\t15 40", each single whitespace character is a delimiter, so the double
		// space leaves an empty token that the loops skip.
		String[] domains = { 
				"5  \n10\t15 40", 
				"10", 
				"-5 7 -10 15",
				"10 -20",
				"10 -10  -5" 
		};
		int[] numbers = { 5, 10, -10, -5, 15 };
		for (int i = 0; i < domains.length; i++) {
			try {
				DomainInt domain = new DomainInt(domains[i]);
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
