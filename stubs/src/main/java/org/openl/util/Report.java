// Stand-in for the org.openl library's Report, which no registry serves: writes a run's fired rules
// and their values as one text file under the report folder.
package org.openl.util;

import java.io.File;
import java.io.PrintStream;

public class Report implements IReport {

	File file;
	String title;
	ReportInMemory reportInMemory;

	public void open(String path, String decisionName, String runName) {
		new File(path).mkdirs();
		file = new File(path, decisionName + (runName == null ? "" : "." + runName) + ".txt");
		title = "Decision " + decisionName + (runName == null ? "" : " run " + runName);
		reportInMemory = new ReportInMemory();
	}

	public ReportInMemory getReportInMemory() {
		return reportInMemory;
	}

	public void close() {
		try {
			PrintStream out = new PrintStream(file, "UTF-8");
			out.println(title + " - " + Log.timestamp());
			for (RuleInMemory rule : reportInMemory.getRules())
				out.println(rule);
			out.close();
			Log.info("Report " + file.getPath() + " has been written");
		} catch (Exception e) {
			Log.error("Cannot write report " + file.getPath());
		}
	}
}
