// Stand-in for the org.openl library's UserContext, which no registry serves.
package org.openl.conf;

import java.util.Properties;

public class UserContext implements IUserContext {

	ClassLoader userClassLoader;
	String userHome;
	Properties userProperties;
	String protocol;

	public UserContext(ClassLoader userClassLoader, String userHome) {
		this.userClassLoader = userClassLoader;
		this.userHome = userHome;
	}

	public ClassLoader getUserClassLoader() {
		return userClassLoader;
	}

	public String getUserHome() {
		return userHome;
	}

	public Properties getUserProperties() {
		return userProperties;
	}

	public void setUserProperties(Properties properties) {
		this.userProperties = properties;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
}
