/*
 * Holds a set of words written as delimited text, split on whitespace by default, and answers
 * exact or case-insensitive membership against the trimmed tokens.
 */
package com.renvarix.types;

/**
 * Like the numeric domains, tokens are trimmed, so surrounding spaces are not part of a value.
 */
public class DomainString extends DomainType {
	public DomainString(String domain) {
		this(domain, "\\s");
	}

	public DomainString(String domain, String delim) {
		super(domain, delim);
	}

	public boolean contains(String text) {
		for (int i = 0; i < array.length; i++) {
			String token = array[i].trim();
			if (!token.equals(""))
				if (token.equals(text))
					return true;
		}
		return false;
	}

	public boolean containsIgnoreCase(String text) {
		for (int i = 0; i < array.length; i++) {
			String token = array[i].trim();
			if (!token.equals(""))
				if (token.equalsIgnoreCase(text))
					return true;
		}
		return false;
	}

	/**
	 * Every token is already a valid string, so nothing is rejected.
	 */
	public boolean validate() {
		return true;
	}

	public static void main(String[] args) {
		// " " trims to an empty domain whose single empty token is skipped, so it contains
		// nothing; " A B C" matches "c" only through containsIgnoreCase.
		String[] domains = { 
				"5  son daugther \tsisters", 
				" ", 
				"son", 
				" A B C" };
		String[] texts = { "son", "sisters", "c" };
		for (int i = 0; i < domains.length; i++) {
			DomainString domain = new DomainString(domains[i]);
			for (int j = 0; j < texts.length; j++) {
				String result = " contains ";
				if (!domain.containsIgnoreCase(texts[j]))
					result = " does not contain ";
				System.out.println("Domain \"" + domain + "\"" + result + texts[j]);
			}
		}
	}
}
