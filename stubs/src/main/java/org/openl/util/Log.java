// Stand-in for the org.openl library's Log, which no registry serves: prints to standard output.
package org.openl.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {

	/**
	 * Debug lines are printed only when the system property "debug" is true.
	 */
	static boolean isDebugEnabled() {
		return Boolean.getBoolean("debug");
	}

	public static void info(String text) {
		System.out.println(text);
	}

	public static void debug(String text) {
		if (isDebugEnabled())
			System.out.println("DEBUG: " + text);
	}

	public static void warn(String text) {
		System.out.println("WARNING: " + text);
	}

	public static void error(String text) {
		System.out.println("ERROR: " + text);
	}

	public static boolean isWarnEnabled() {
		return true;
	}

	public static String timestamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}
}
