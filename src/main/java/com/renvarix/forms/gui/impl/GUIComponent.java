package com.renvarix.forms.gui.impl;

import com.renvarix.forms.gui.IAttributeList;
import com.renvarix.forms.gui.IComponentList;
import com.renvarix.forms.gui.IGUIComponent;

/**
 * A named element with attributes and child components, such as an HTML input or form.
 */
public class GUIComponent implements IGUIComponent {

	protected String name;
	protected IAttributeList attributes;
	protected IComponentList children;
	protected Object dataModelAdaptor;

	public GUIComponent() {
	}

	/**
	 * Attributes are copied into a new list; children and the data model adaptor are shared.
	 */
	public GUIComponent(IGUIComponent gc) {
		name = gc.getName();
		children = gc.getChildren();
		dataModelAdaptor = gc.getDataModelAdaptor();
		if (gc.getAttributes() != null)
			attributes = new AttributeList(gc.getAttributes());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Null until the first attribute is set.
	 */
	public IAttributeList getAttributes() {
		return attributes;
	}

	public void setAttributes(IAttributeList attributes) {
		this.attributes = attributes;
	}

	public void setAttribute(String name, String value) {
		if (attributes == null)
			attributes = new AttributeList();
		attributes.put(name, value);
	}

	public IComponentList getChildren() {
		return children;
	}

	public void setChildren(IComponentList children) {
		this.children = children;
	}

	public Object getDataModelAdaptor() {
		return dataModelAdaptor;
	}
}
