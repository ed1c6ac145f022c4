package com.renvarix.forms.gui.jsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DialogTest {

	@Test
	public void evalLicenseRefusesPages() {
		Dialog dialog = new Dialog();
		try {
			dialog.addPage(new Page("Start"));
			fail();
		} catch (RuntimeException e) {
			assertEquals("Invalid License: eval", e.getMessage());
		}
		assertEquals(0, dialog.numberOfPages());
	}
}
