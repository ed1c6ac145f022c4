// Stand-in for the org.openl library's IOpenClass, which no registry serves: a type by name, with
// its fields.
package org.openl.types;

public interface IOpenClass {
	String getName();
	Object getField(String name);
}
