// Stand-in for the org.openl library's IReport, which no registry serves: a decision run's report.
package org.openl.util;

public interface IReport {
	void open(String path, String decisionName, String runName);
	ReportInMemory getReportInMemory();
	void close();
}
