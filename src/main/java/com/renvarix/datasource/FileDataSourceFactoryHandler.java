/*
 * Maps a file URI's scheme-specific part to a URL by trying, in order, the path itself if
 * absolute, the path under the user home if the file exists there, the resource context's
 * file-system lookup, and finally the URI itself. The first step yielding a URL wins, and the
 * result is wrapped in a URLDataSource.
 */
package com.renvarix.datasource;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Properties;

import org.openl.util.Log;

public class FileDataSourceFactoryHandler implements IDataSourceProtocolHandler {
    public IDataSource fromURI(URI uri, IDataSourceFactory dataSourceFactory) {
    	Log.debug(new StringBuffer("Create DataSource from ").append(uri).toString());
        if (uri == null)
            throw new IllegalArgumentException();
        
        String path = uri.getSchemeSpecificPart();
        URLDataSource source = new URLDataSource();
        
        URL url = null;
        try {
            File f = new File(path);
            // An absolute path is taken without checking that the file exists; only the user-home
            // step checks existence.
            if (f.isAbsolute())
                url = f.toURI().toURL();

            if (url == null && dataSourceFactory != null) {
                if (dataSourceFactory.getUserContext() != null) {
                    String userHome = dataSourceFactory.getUserContext().getUserHome();
                    // A null or blank user home skips this step instead of resolving against the
                    // working directory.
                    userHome = (userHome == null ? "" : userHome.trim());
                    if (userHome.length() > 0) {
                        f = new File(userHome, path);
                        if (f.exists())
                            url = f.toURI().toURL();     
                    }
                }

                if (url == null && dataSourceFactory.getResourceContext() != null) {
                    f = dataSourceFactory.getResourceContext().findFileSystemResource(path);
                    if (f != null)
                        url = f.toURI().toURL();
                }                
            }
           
            // URI.toURL throws IllegalArgumentException for a relative URI; a
            // MalformedURLException is rethrown below as a RuntimeException.
            if (url == null)
                url = uri.toURL();
            
            source.setUrl(url);
            return source;
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

	public void initialize(Properties options) {
	}
}
