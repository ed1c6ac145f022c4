/*
 * A name-to-value map of string attributes for a GUI component.
 */
package com.renvarix.forms.gui;

import java.util.Set;

public interface IAttributeList {

	String get(String name);

	void put(String name, String value);

	Set<String> getNames();
}
