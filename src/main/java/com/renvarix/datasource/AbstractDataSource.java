/*
 * Adds no members; implementers such as the anonymous source in DbDataSourceFactoryHandler supply
 * every IDataSource method.
 */
package com.renvarix.datasource;

public abstract class AbstractDataSource implements IDataSource {
}
