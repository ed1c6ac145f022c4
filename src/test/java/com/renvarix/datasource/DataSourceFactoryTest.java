/*
 * Checks that DataSourceFactory.fromString maps absolute, relative, ${user.dir} and classpath:
 * names to source URIs, and resolves a name beside a base path.
 */
package com.renvarix.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

import org.junit.Test;

public class DataSourceFactoryTest {

	DataSourceFactory factory = new DataSourceFactory();
	URI workDir = new File(System.getProperty("user.dir")).toURI();

	@Test
	public void resolvesPathsToFileURIs() throws Exception {
		// The space in the path is percent-encoded as %20.
		assertEquals(new URI("file:/tmp/my%20rules/Main.xls"), factory.fromString("/tmp/my rules/Main.xls").getURI());
		// Relative paths and the expanded ${user.dir} both resolve against the working directory.
		assertEquals(workDir.resolve("rules/Main.xls"), factory.fromString("rules/Main.xls").getURI());
		assertEquals(workDir.resolve("x.xls"), factory.fromString("${user.dir}/x.xls").getURI());
	}

	@Test
	public void readsClasspathResource() throws Exception {
		IDataSource source = factory.fromString("classpath:/db.properties");
		assertEquals(getClass().getResource("/db.properties").toURI(), source.getURI());
		Properties props = new Properties();
		InputStream is = source.getInputStream();
		props.load(is);
		is.close();
		assertTrue(props.getProperty("url").startsWith("jdbc:h2:"));
	}

	@Test
	public void resolvesBesideDriveLetterBase() throws Exception {
		// The second name replaces the file part of the backslash Windows-style base; the drive
		// letter is kept and separators become slashes.
		IDataSource source = factory.fromString("C:\\My Rules\\Main.xls", "other.xls");
		assertEquals(new URI("file:/C:/My%20Rules/other.xls"), source.getURI());
	}
}
