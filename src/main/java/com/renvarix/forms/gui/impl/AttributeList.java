package com.renvarix.forms.gui.impl;

import java.util.LinkedHashMap;
import java.util.Set;

import com.renvarix.forms.gui.IAttributeList;

/**
 * Attribute values by name, kept in the order they were first put.
 */
public class AttributeList implements IAttributeList {

	LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public AttributeList() {
	}

	public AttributeList(IAttributeList attributes) {
		putAll(attributes);
	}

	public String get(String name) {
		return values.get(name);
	}

	public void put(String name, String value) {
		values.put(name, value);
	}

	public Set<String> getNames() {
		return values.keySet();
	}

	void putAll(IAttributeList attributes) {
		if (attributes == null)
			return;
		for (String name : attributes.getNames())
			put(name, attributes.get(name));
	}

	/**
	 * Gives a new list of both; on the same name the value of a2 wins. A null list adds nothing.
	 */
	public static AttributeList merge(IAttributeList a1, IAttributeList a2) {
		AttributeList result = new AttributeList(a1);
		result.putAll(a2);
		return result;
	}
}
