package com.renvarix.dao;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Pattern;

public class Utils {
	/**
	 * True for null, empty and whitespace-only strings, so "  " counts as empty.
	 */
	public static boolean isEmpty(String s) {
		return (s == null || s.trim().length() == 0);
	}

	/**
	 * Copies until the end of the stream. Neither stream is closed or flushed here; the caller
	 * owns both.
	 */
	public static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[16 * 1024];
		int len = 0;
		while ((len = is.read(buf)) > 0) {
			os.write(buf, 0, len);
		}
	}

	public static void copy(Reader reader, Writer writer) throws IOException {
		char[] buf = new char[16 * 1024];
		int len = 0;
		while ((len = reader.read(buf)) > 0) {
			writer.write(buf, 0, len);
		}
	}

	/**
	 * Any failure on close is swallowed, including the NullPointerException from a null target, so
	 * passing null does nothing.
	 */
	public static void close(Closeable target) {
		try {
			target.close();
		} catch (Exception e) {

		}
	}

	public static byte[] readFileToByteArray(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		// The buffer is presized to the file length so it does not have to grow. The input stream
		// is closed even if copying fails.
		ByteArrayOutputStream os = new ByteArrayOutputStream((int) file.length());
		try {
			copy(is, os);
			return os.toByteArray();
		} finally {
			close(is);
		}
	}

	public static String readAsString(Reader reader) throws IOException {
		StringWriter sw = new StringWriter();
		copy(reader, sw);
		return sw.toString();
	}

	/**
	 * Any failure to find or construct the class is rethrown as an unchecked exception.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T newInstance(String className) {
		try {
			return (T) Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Can not initialize DAO", e);
		}
	}

	public static Properties loadPropertiesFromClasspath(Class klass, String config) {
		InputStream is = klass.getResourceAsStream(config);
		if (is == null) {
			throw new DAOException(String.format("Configuration file [%s] not found in classpath", config));
		}
		Properties props = new Properties();
		try {
			props.load(is);
			return props;
		} catch (IOException e) {
			throw new DAOException(String.format("Error while reading '%s'", config), e);
		} finally {
			close(is);
		}
	}

	public static Properties loadPropertiesFromFile(String fileName) {
		FileInputStream propFile = null;
		try {
			propFile = new FileInputStream(fileName);
			Properties props = new Properties();
			props.load(propFile);
			return props;
		} catch (FileNotFoundException e) {
			throw new DAOException("Cannot find " + fileName);
		} catch (IOException e) {
			throw new DAOException("Error loading db properties from " + fileName);
		} finally {
			// propFile is still null when opening failed; close swallows that.
			close(propFile);
		}
	}

	/**
	 * Rejoins arguments that were split at spaces inside double quotes. The pieces are joined with
	 * one space, so {"a", "\"b", "c\"", "d"} gives {"a", "b c", "d"}. Empty arguments are dropped.
	 */
	public static String[] commandLineWithDoubleQuotes(String[] args) {
		ArrayList<String> tmp = new ArrayList<String>();
		boolean join = false;
		StringBuilder sb = new StringBuilder();
		for (String arg : args) {
			if (arg.length() != 0) {
				if (arg.charAt(0) == '"') {
					// flush the previous quoted argument, so that two in a row stay apart
					if (sb.length() > 0) {
						tmp.add(sb.toString());
						sb.setLength(0);
					}
					join = true;
					arg = arg.substring(1);
				}
				if (join) {
					int pos = arg.length() - 1;
					if (pos >= 0 && arg.charAt(pos) == '"') {
						arg = arg.substring(0, pos);
						join = false;
					}
					if (sb.length() > 0) {
						sb.append(' ');
					}
					sb.append(arg);
				} else {
					// flush the previously joined quoted argument
					if (sb.length() > 0) {
						tmp.add(sb.toString());
						sb.setLength(0);
					}
					tmp.add(arg);
				}
			}
		}
		// A quote that is never closed still yields its joined text at the end.
		if (sb.length() > 0) {
			tmp.add(sb.toString());
		}
		return tmp.toArray(new String[tmp.size()]);
	}

	public static Properties getDefaultProperties() {
		return loadPropertiesFromClasspath(Utils.class, "/db.properties");
	}

	static final Pattern SCHEME = Pattern.compile("[a-zA-Z][a-zA-Z0-9+.-]+:");

	/**
	 * A scheme needs two letters at least, so "C:\rules\a b.xls" is a path and gives
	 * "file:/C:/rules/a%20b.xls", while "http://x/a b" is returned as is. A relative path stays
	 * relative ("sub/a%20b.xls"), so that it resolves against a base URI.
	 */
	public static String urify(String path) {
		if (SCHEME.matcher(path).lookingAt())
			return path;
		String s = path.replace('\\', '/').replace(" ", "%20");
		if (s.length() > 1 && s.charAt(1) == ':')
			return "file:/" + s;
		if (s.startsWith("/"))
			return "file:" + s;
		return s;
	}

}
