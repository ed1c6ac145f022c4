/*
 * Lets a decision's IReport be read and replaced.
 */
package com.renvarix.types;

import org.openl.util.IReport;

public interface IDecision {
	IReport getReport();
	void setReport(IReport report);
	void updateReportedRule();
}
