/*
 * A named GUI element with attributes, child components and an attached data model adaptor.
 */
package com.renvarix.forms.gui;

public interface IGUIComponent {

	String getName();

	IAttributeList getAttributes();

	void setAttribute(String name, String value);

	IComponentList getChildren();

	Object getDataModelAdaptor();
}
