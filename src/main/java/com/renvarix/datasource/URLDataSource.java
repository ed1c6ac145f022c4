/*
 * Data source backed by a single URL that may be null, in which case getInputStream returns null
 * and getURI returns null.
 */
package com.renvarix.datasource;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import com.renvarix.dao.Utils;

public class URLDataSource extends AbstractDataSource {

	private URL url;

	public URLDataSource() {
	}

	public URLDataSource(String path) throws MalformedURLException {
		setUrl(new URL(path));
	}

	public URLDataSource(URL url) throws MalformedURLException {
		setUrl(url);
	}

	@Override
	public String getDescription() {
		return toString();
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public InputStream getInputStream() throws IOException {
		return url == null ? null : url.openStream();
	}

	public String toString() {
		String className = getClass().getName();
		// Gives the simple class name plus the URL, for example URLDataSource:file:/C:/a.xls, or
		// URLDataSource:null with no URL.
		return new StringBuffer(className.substring(className.lastIndexOf(".") + 1))
				.append(":").append(url).toString();
	}

	public URI getURI() {
		try {
			// urify returns any string that starts with a scheme unchanged, so an external form
			// with a space fails parsing and this returns null.
			return url == null ? null : new URI(Utils.urify(url.toExternalForm()));
		} catch (URISyntaxException e) {
			return null;
		}
	}
}
