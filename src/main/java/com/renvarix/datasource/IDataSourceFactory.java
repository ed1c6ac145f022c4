/*
 * Exposes the user and resource contexts that are passed to each protocol handler's fromURI.
 */
package com.renvarix.datasource;

import org.openl.conf.IConfigurableResourceContext;
import org.openl.conf.IUserContext;

public interface IDataSourceFactory {

	IUserContext getUserContext();

	IConfigurableResourceContext getResourceContext();
}
