/*
 * Transforms an input string into a processed string, such as one with placeholders substituted.
 */
package com.renvarix.datasource;

public interface IDataSourcePreprocessor {

	String process(String input);
}
