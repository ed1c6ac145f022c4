/*
 * Keeps the trimmed domain text for toString and its tokens split by the regex delimiter.
 */
package com.renvarix.types;

public abstract class DomainType {
	String domain;
	String[] array;

	public DomainType(String domain, String delim) {
		this.domain = domain.trim();
		array = this.domain.split(delim);
	}

	public abstract boolean validate();
	public String toString() {
		return domain;
	}

}
