package com.renvarix.datasource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces every ${name} with the system property of that name; an unset one gives "null".
 */
public class SystemPropertyResolver implements IDataSourcePreprocessor {

	static final Pattern PROPERTY = Pattern.compile("\\$\\{([^}]*)\\}");

	public String process(String input) {
		Matcher m = PROPERTY.matcher(input);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = String.valueOf(System.getProperty(m.group(1)));
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
