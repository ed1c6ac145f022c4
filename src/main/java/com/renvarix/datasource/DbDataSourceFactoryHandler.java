/*
 * Serves rules workbooks from a database: fromURI returns a source whose stream is loaded by read,
 * which runs one parameterised query per call with the connection settings that initialize stored.
 * initialize must run before any stream is opened, because read takes url, user and password from
 * options.
 */
package com.renvarix.datasource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.openl.util.Log;

/**
 * "db:<name>": the workbook stored under that name in the table
 * RULES_FILES(NAME VARCHAR PRIMARY KEY, CONTENT BLOB) of the database that the properties name
 * (url, user, password).
 */
public class DbDataSourceFactoryHandler implements IDataSourceProtocolHandler {

	private Properties options;

	public IDataSource fromURI(final URI uri, IDataSourceFactory dataSourceFactory) {
		Log.debug(new StringBuffer("Create DataSource from ").append(uri).toString());
		if (uri == null)
			throw new IllegalArgumentException();
		// For "db:motor" the scheme-specific part is "motor", the NAME that is looked up.
		final String name = uri.getSchemeSpecificPart();
		return new AbstractDataSource() {
			public URI getURI() {
				return uri;
			}

			public InputStream getInputStream() throws IOException {
				// Each call opens a new connection and reads the whole BLOB into memory; nothing
				// is cached between calls.
				return new ByteArrayInputStream(read(name));
			}

			public String getDescription() {
				return uri.toString();
			}
		};
	}

	byte[] read(String name) throws IOException {
		// Connection, statement and result set are closed by try-with-resources even when reading
		// fails.
		try (Connection connection = DriverManager.getConnection(options.getProperty("url"),
				options.getProperty("user"), options.getProperty("password"));
				PreparedStatement statement = connection.prepareStatement("SELECT CONTENT FROM RULES_FILES WHERE NAME = ?")) {
			statement.setString(1, name);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next())
					throw new IOException("No workbook " + name + " in RULES_FILES of " + options.getProperty("url"));
				return rs.getBytes(1);
			}
		} catch (SQLException e) {
			// SQL failures are rethrown as IOException, so callers handle a single exception type.
			throw new IOException(e.getMessage(), e);
		}
	}

	public void initialize(Properties options) {
		this.options = options;
	}
}
