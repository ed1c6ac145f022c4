/*
 * Adapts an IDataSource to the rule engine's source module, asking the source for its stream and
 * URI on each call and turning read failures into unchecked exceptions that name the source.
 */
package com.renvarix.datasource;

import java.io.IOException;
import java.io.InputStream;

import org.openl.IOpenSourceCodeModule;

/**
 * The rules workbook of one data source, as the rule engine reads it.
 */
public class DataSourceCodeModule implements IOpenSourceCodeModule {

	IDataSource source;

	public DataSourceCodeModule(IDataSource source) {
		this.source = source;
	}

	public IDataSource getSource() {
		return source;
	}

	public InputStream getByteStream() {
		try {
			InputStream is = source.getInputStream();
			// A null stream is treated like an I/O error, so callers get either a stream or an
			// exception.
			if (is == null)
				throw new IOException("no input");
			return is;
		} catch (IOException e) {
			throw new RuntimeException("Cannot read " + getUri(), e);
		}
	}

	public String getUri() {
		// A source without a URI is named by its description instead.
		return source.getURI() == null ? source.getDescription() : source.getURI().toString();
	}
}
