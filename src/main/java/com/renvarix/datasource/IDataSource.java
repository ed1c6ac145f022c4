/*
 * A source of bytes, named by a URI and a readable description.
 */
package com.renvarix.datasource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public interface IDataSource {

	URI getURI();

	InputStream getInputStream() throws IOException;

	String getDescription();
}
