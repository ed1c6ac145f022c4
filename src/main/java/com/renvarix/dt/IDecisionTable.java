/*
 * A named decision table that exposes its condition and conclusion variable names.
 */
package com.renvarix.dt;

import java.util.List;

public interface IDecisionTable {
	String getName();
	List<String> getConditionVariables();
	List<String> getConclusionVariables();
}
