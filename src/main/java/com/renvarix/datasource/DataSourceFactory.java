/*
 * Resolves path strings into data sources: each string passes through the preprocessor and then
 * Utils.urify, is parsed as a URI, and goes to the handler registered for its scheme, or to the
 * default URL handler when none matches. Construction registers "file" and "classpath" handlers, a
 * URL default and a SystemPropertyResolver preprocessor; the properties constructor adds "db"
 * afterwards. Handlers get the factory itself so they can read its resource and user contexts.
 */
package com.renvarix.datasource;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.openl.conf.IConfigurableResourceContext;
import org.openl.conf.IUserContext;
import org.openl.util.Log;

import com.renvarix.dao.Utils;

public class DataSourceFactory implements IDataSourceFactory {

	private IConfigurableResourceContext cxt;
	private IUserContext ucxt;
	/**
	 * Maps scheme to handler; a null scheme from a schemeless URI finds nothing and falls to
	 * defaultHandler.
	 */
	private Map handlers = new HashMap();
	private IDataSourceProtocolHandler defaultHandler;
	private IDataSourcePreprocessor preprocessor;
	
	public DataSourceFactory() {
		this(null, null);
	}
	
	public DataSourceFactory(IConfigurableResourceContext ctx, IUserContext ucxt) {
	    this.cxt = ctx;
	    this.ucxt = ucxt;
	    initialize();
	}

	/**
	 * The db handler is registered after this(ctx, ucxt) has run initialize, so it joins file and
	 * classpath; null dbProperties leaves no db handler.
	 */
	public DataSourceFactory(Properties dbProperties, IConfigurableResourceContext ctx, IUserContext ucxt) {
		this(ctx, ucxt);
		if (dbProperties != null) {
			IDataSourceProtocolHandler db = new DbDataSourceFactoryHandler();
			db.initialize(dbProperties);
			register("db", db);
		}
	}
	
	/**
	 * Runs from the constructor, before any subclass fields are set; defaultHandler is still null
	 * here, so no override warning is logged.
	 */
	protected void initialize() {
	    register("file",  new FileDataSourceFactoryHandler());     
	    register("classpath",  new ClasspathDataSourceFactoryHandler());     
	    setDefaultHandler(new URLDataSourceFactoryHandler());
	    setPreprocessor(new SystemPropertyResolver());
	}

    public IDataSourceProtocolHandler getDefaultHandler() {
        return defaultHandler;
    }
    
    public void setDefaultHandler(IDataSourceProtocolHandler dsh) {
    	Log.debug(new StringBuffer("Set default data source handler {")
				.append(dsh.getClass().getName()).append("}").toString());    	
        if (Log.isWarnEnabled() && defaultHandler != null)
            Log.warn(new StringBuffer("Default handler '").append(defaultHandler.getClass().getName())
                    .append("' has been overridden by '").append(dsh.getClass().getName()).append("'").toString());
        this.defaultHandler = dsh;
    }
    
	public IDataSourcePreprocessor getPreprocessor() {
		return preprocessor;
	}
	
	public void setPreprocessor(IDataSourcePreprocessor preprocessor) {
		this.preprocessor = preprocessor;
	}

	public IDataSourceProtocolHandler register(String scheme,
			IDataSourceProtocolHandler dsh) {
		Log.debug(new StringBuffer("Registering data source handler {")
				.append(scheme).append(" : ")
				.append(dsh.getClass().getName()).append("}").toString());
		IDataSourceProtocolHandler old = (IDataSourceProtocolHandler) handlers
				.put(scheme, dsh);
		if (Log.isWarnEnabled() && old != null)
			Log.warn(new StringBuffer("DataSource handler ").append(old.getClass().getName()).append(" for scheme '")
					.append(scheme).append("' has been overridden by ")
					.append(dsh.getClass().getName()).toString());
		return old;
	}

	protected IDataSourceProtocolHandler getHandlerForScheme(
			String scheme) throws MalformedURLException {
		IDataSourceProtocolHandler handler = (IDataSourceProtocolHandler) handlers
				.get(scheme);
		if (handler == null)
			return defaultHandler;
		return handler;
	}

	/**
	 * The preprocessor runs before urify, so it may return a Windows path: C:\data\a b.xls becomes
	 * file:/C:/data/a%20b.xls.
	 */
	protected String preprocess(String input) {
		String s = preprocessor == null ? input : preprocessor.process(input);
		return Utils.urify(s);
	}
	
    public IDataSource fromString(String base, String relativePath) throws MalformedURLException {
    	Log.debug(new StringBuffer("Resolving data source. Base [").append(base)
    	    .append("]. Path [").append(relativePath).append("]").toString());
    	
    	// The base goes through the one-argument fromString, so a relative base is taken from the
    	// working directory; parentURI is null when that source has no URI, as a URLDataSource
    	// without a URL.
    	String safeParent = preprocess(base);
        URI parentURI = fromString(safeParent).getURI();
        
        if (parentURI != null) {
        	Log.debug(new StringBuffer("Base path ").append(base)
        	      .append(" has been resolved to ").append(parentURI.toASCIIString()).toString());

            String safeRelativePath = preprocess(relativePath);
            URI target = parentURI.resolve(safeRelativePath).normalize();

            Log.info(new StringBuffer("[").append(relativePath).
                    append("] has been resolved to [").append(target.toASCIIString()).append("]").toString());
            return fromURI(target);
        }
        
        Log.debug(new StringBuffer("[").append(relativePath).append("] can not be resolved").toString());
        return null;
    }
    
    public IDataSource fromString(String path) throws MalformedURLException {
        try {
            String uriStr = preprocess(path);
            URI uri = new URI(uriStr);
            // urify leaves a relative path relative for fromString(base, path); on its own it
            // is taken from the working directory.
            if (!uri.isAbsolute())
                uri = new File(System.getProperty("user.dir")).toURI().resolve(uri);
            return fromURI(uri);
        } catch (URISyntaxException e) {
            // A URI syntax error, such as a character urify does not encode, surfaces as
            // MalformedURLException with the same message.
            throw new MalformedURLException(e.getMessage());
        }        
    }

    public IDataSource fromURI(URI uri) throws MalformedURLException {
        IDataSourceProtocolHandler dsh = getHandlerForScheme(uri.getScheme());
        return dsh.fromURI(uri, this);        
    }

    public IConfigurableResourceContext getResourceContext() {
        return cxt;
    }

    public IUserContext getUserContext() {
        return ucxt;
    }
    
}
