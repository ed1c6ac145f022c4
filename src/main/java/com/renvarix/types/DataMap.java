/*
 * Reads a named property from dynamic rule objects, maps or beans, and compares two objects by one
 * such property.
 */
package com.renvarix.types;

import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.openl.types.impl.DynamicObject;

public class DataMap {

	/**
	 * The property is read from a DynamicObject's fields, a Map's entries or a bean's getter.
	 */
	public static Object getProperty(Object object, String property) {
		if (object instanceof DynamicObject)
			return ((DynamicObject) object).getFields().get(property);
		if (object instanceof Map)
			return ((Map) object).get(property);
		// Any failure of the bean lookup, such as a missing getter, is rethrown unchecked with the
		// property and object in the message.
		try {
			return PropertyUtils.getProperty(object, property);
		} catch (Exception e) {
			throw new RuntimeException("Cannot read property " + property + " of " + object, e);
		}
	}

	public static boolean compareTwoObjects(Object object1, Object object2, String property) {
		Object value1 = getProperty(object1, property);
		Object value2 = getProperty(object2, property);
		// Two nulls count as equal, and a single null as unequal.
		return value1 == null ? value2 == null : value1.equals(value2);
	}
}
