/*
 * Checks that Utils loads properties from a file and the classpath, raises DAOException for a
 * missing classpath resource, and rejoins quoted command-line tokens.
 */
package com.renvarix.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsPropertiesFromFileAndClasspath() throws IOException {
		File file = tmp.newFile("my.properties");
		FileWriter w = new FileWriter(file);
		w.write("url=jdbc:h2:mem:test\n");
		w.close();
		assertEquals("jdbc:h2:mem:test", Utils.loadPropertiesFromFile(file.getPath()).getProperty("url"));
		assertEquals("sa", Utils.getDefaultProperties().getProperty("user"));
	}

	@Test(expected = DAOException.class)
	public void missingClasspathPropertiesRaise() {
		Utils.loadPropertiesFromClasspath(Utils.class, "/missing.properties");
	}

	@Test
	public void rejoinsQuotedArguments() {
		// The quoted path split into two tokens is rejoined with one space and unquoted, and the
		// empty token is dropped, so five tokens become three.
		String[] args = { "-f", "\"Main", "Rules.xls\"", "", "Goal" };
		assertArrayEquals(new String[] { "-f", "Main Rules.xls", "Goal" }, Utils.commandLineWithDoubleQuotes(args));
		// Tokens each quoted on their own only lose their quotes.
		String[] quotedTwice = { "\"a\"", "\"b\"" };
		assertArrayEquals(new String[] { "a", "b" }, Utils.commandLineWithDoubleQuotes(quotedTwice));
	}
}
