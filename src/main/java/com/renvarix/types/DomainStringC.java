package com.renvarix.types;

/**
 * Comma-separated DomainString. Tokens are trimmed, so " son" matches "son".
 */
public class DomainStringC extends DomainString {
	public DomainStringC(String domain) {
		super(domain, ",");
	}

	public static void main(String[] args) {
		String[] domains = { 
				"5,  son, daugther ,\tsisters", 
				" ", 
				"son", 
				" A, B, C" };
		// The first and the "son" domains contain "son"; the last contains "C".
		String[] texts = { "son", "sister", "C" };
		for (int i = 0; i < domains.length; i++) {
			DomainStringC domain = new DomainStringC(domains[i]);
			for (int j = 0; j < texts.length; j++) {
				String result = " contains ";
				if (!domain.contains(texts[j]))
					result = " does not contain ";
				System.out.println("Domain \"" + domain + "\"" + result + texts[j]);
			}
		}
	}

}
