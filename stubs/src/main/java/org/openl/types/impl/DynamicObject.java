// Stand-in for the org.openl library's DynamicObject, which no registry serves: an object of a
// Datatype, holding its attribute values by name.
package org.openl.types.impl;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.openl.types.IOpenClass;

public class DynamicObject {

	IOpenClass type;
	HashMap<String, Object> fields = new LinkedHashMap<String, Object>();

	public DynamicObject(IOpenClass type) {
		this.type = type;
	}

	public IOpenClass getType() {
		return type;
	}

	public HashMap<String, Object> getFields() {
		return fields;
	}

	public String toString() {
		return type.getName() + fields;
	}
}
