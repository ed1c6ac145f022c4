/*
 * Turns a classpath URI into a URLDataSource by looking up its scheme-specific part as a resource:
 * first through the user class loader, then through the factory's resource context, then relative
 * to URLDataSource's own class.
 */
package com.renvarix.datasource;

import java.net.URI;
import java.net.URL;
import java.util.Properties;

import org.openl.util.Log;

public class ClasspathDataSourceFactoryHandler implements IDataSourceProtocolHandler {

	public IDataSource fromURI(URI uri, IDataSourceFactory dataSourceFactory) {
		if (uri == null) {
			throw new IllegalArgumentException();
		}

		Log.debug(new StringBuffer("Creating Classpath DataSource from ")
				.append(uri.toASCIIString()).toString());
		String path = uri.getSchemeSpecificPart();
		URLDataSource source = new URLDataSource();

		URL url = null;
		if (dataSourceFactory != null) {
			if (dataSourceFactory.getUserContext() != null) {
				ClassLoader cl = dataSourceFactory.getUserContext().getUserClassLoader();
				if (cl != null) {
					url = cl.getResource(path);
				}
			}

			if (url == null && dataSourceFactory.getResourceContext() != null) {
				url = dataSourceFactory.getResourceContext().findClassPathResource(path);
			}
		}

		if (url == null) {
			// Class.getResource resolves a name without a leading slash against this package; when
			// every lookup fails the source keeps a null URL and getInputStream returns null.
			url = source.getClass().getResource(path);
		}

		source.setUrl(url);

		return source;
	}

	public void initialize(Properties options) {
	}

}
