/*
 * Builds an IDataSource from a URI of one scheme; initialize supplies the handler's configuration
 * properties.
 */
package com.renvarix.datasource;

import java.net.URI;
import java.util.Properties;

public interface IDataSourceProtocolHandler {

	IDataSource fromURI(URI uri, IDataSourceFactory dataSourceFactory);

	void initialize(Properties options);
}
