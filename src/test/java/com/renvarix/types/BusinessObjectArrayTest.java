/*
 * Checks that BusinessObjectArray counts, for each object, the other objects equal on every listed
 * property. The two Ann aged 30 get 1 each, Bob and Ann aged 40 get 0, and the array reports
 * duplicates.
 */
package com.renvarix.types;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.openl.types.impl.DynamicObject;

public class BusinessObjectArrayTest {

	static DynamicObject person(String name, int age) {
		DynamicObject person = new DynamicObject(null);
		person.getFields().put("name", name);
		person.getFields().put("age", age);
		return person;
	}

	@Test
	public void countsObjectsAlikeOnAllGivenProperties() {
		BusinessObjectArray array = new BusinessObjectArray();
		array.setObjects(new Object[] { person("Ann", 30), person("Bob", 30), person("Ann", 30), person("Ann", 40) });
		array.calculateSimilarObjects(new String[] { "name", "age" });
		assertArrayEquals(new int[] { 1, 0, 1, 0 }, array.getNumberOfSimilarObjects());
		assertTrue(array.isContainsDuplicates());
	}
}
