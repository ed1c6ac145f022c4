package com.renvarix.data;

import java.text.DecimalFormat;

public class String2DataConvertorFactory {

	static final String2DataConvertor CONVERTOR = new String2DataConvertor();

	/**
	 * One convertor serves every class: PDFForm asks only for numbers.
	 */
	public static String2DataConvertor getConvertor(Class clazz) {
		return CONVERTOR;
	}

	public static class String2DataConvertor {

		/**
		 * A null format gives String.valueOf(value); otherwise the value is formatted with the
		 * DecimalFormat pattern in the default locale, e.g. "#,##0.00" gives "1,234.50".
		 */
		public String format(Object value, String format) {
			if (format == null)
				return String.valueOf(value);
			return new DecimalFormat(format).format(value);
		}
	}
}
