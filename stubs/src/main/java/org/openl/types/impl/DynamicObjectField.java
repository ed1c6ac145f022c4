// Stand-in for the org.openl library's DynamicObjectField, which no registry serves.
package org.openl.types.impl;

import org.openl.types.IOpenClass;

public class DynamicObjectField {

	String name;
	IOpenClass type;

	public DynamicObjectField(String name, IOpenClass type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public IOpenClass getType() {
		return type;
	}
}
