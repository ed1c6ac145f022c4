/*
 * Checks that DomainStringC splits its list at commas and trims spaces and tabs, then matches
 * tokens exactly unless containsIgnoreCase is used.
 */
package com.renvarix.types;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DomainStringCTest {

	@Test
	public void containsTrimmedTokens() {
		DomainStringC domain = new DomainStringC("Gold, Silver ,\tBronze");
		assertTrue(domain.contains("Silver"));
		assertTrue(domain.contains("Bronze"));
		assertFalse(domain.contains("Silver "));
		assertFalse(domain.contains("gold"));
		assertTrue(domain.containsIgnoreCase("gold"));
	}
}
