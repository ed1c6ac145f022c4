/*
 * Default handler for schemes with no registered handler: it converts the URI straight to a URL
 * and wraps it.
 */
package com.renvarix.datasource;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.Properties;

import org.openl.util.Log;

public class URLDataSourceFactoryHandler implements IDataSourceProtocolHandler {
    public IDataSource fromURI(URI uri, IDataSourceFactory dataSourceFactory) {
    	Log.debug(new StringBuffer("Create DataSource from ").append(uri).toString());
        if (uri == null)
            throw new IllegalArgumentException();

        try {
            // URI.toURL throws IllegalArgumentException for a relative URI; an unknown protocol's
            // MalformedURLException becomes a RuntimeException.
            return new URLDataSource(uri.toURL());
        } catch (MalformedURLException e) {
            throw new RuntimeException("Unable to create data source", e);
        }
    }
        
	public void initialize(Properties options) {
	}

}
