// Stand-in for the org.openl library's IUserContext, which no registry serves.
package org.openl.conf;

import java.util.Properties;

public interface IUserContext {
	ClassLoader getUserClassLoader();
	String getUserHome();
	Properties getUserProperties();
	void setUserProperties(Properties properties);
	String getProtocol();
	void setProtocol(String protocol);
}
