/*
 * Checks that an evaluation license stops Dialog from adding pages, and that store and load, in
 * properties and XML form, return their path and close their files.
 */
package com.renvarix.forms.gui.jsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DialogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void evalLicenseRefusesPages() {
		Dialog dialog = new Dialog();
		try {
			dialog.addPage(new Page("Start"));
			fail();
		} catch (RuntimeException e) {
			assertEquals("Invalid License: eval", e.getMessage());
		}
		// The refused page must not have been added.
		assertEquals(0, dialog.numberOfPages());
	}

	/**
	 * Relies on the Linux /proc/self/fd directory, where each open descriptor is a symbolic link
	 * to its file; the real path is compared so a symlinked temp folder still matches.
	 */
	static boolean isOpen(File file) throws IOException {
		Path path = file.toPath().toRealPath();
		for (File fd : new File("/proc/self/fd").listFiles()) {
			// Descriptors whose link cannot be read are skipped.
			try {
				if (Files.readSymbolicLink(fd.toPath()).equals(path))
					return true;
			} catch (IOException e) {
			}
		}
		return false;
	}

	@Test
	public void storeAndLoadCloseTheirFiles() throws IOException {
		Dialog dialog = new Dialog();
		File file = tmp.newFile("answers.properties");
		File xml = tmp.newFile("answers.xml");
		assertEquals(file.getPath(), dialog.store(file.getPath()));
		assertEquals(xml.getPath(), dialog.storeToXML(xml.getPath()));
		assertEquals(file.getPath(), dialog.load(file.getPath()));
		assertEquals(xml.getPath(), dialog.loadFromXML(xml.getPath()));
		assertFalse(isOpen(file));
		assertFalse(isOpen(xml));
	}
}
