/*
 * Holds GUI components in an ArrayList in insertion order. merge combines two lists by copying
 * their component references into a new list sized to both lengths.
 */
package com.renvarix.forms.gui.impl;

import java.util.ArrayList;
import java.util.Iterator;

import com.renvarix.forms.gui.IComponentList;
import com.renvarix.forms.gui.IGUIComponent;

public class ComponentList implements IComponentList {

	ArrayList<IGUIComponent> components;

	public ComponentList(int capacity) {
		components = new ArrayList<IGUIComponent>(capacity);
	}

	public void add(IGUIComponent gc) {
		components.add(gc);
	}

	public Iterator<IGUIComponent> iterator() {
		return components.iterator();
	}

	public int getLength() {
		return components.size();
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to getLength() - 1.
	 */
	public IGUIComponent getComponent(int i) {
		return components.get(i);
	}

	/**
	 * A null list yields the other one itself; otherwise a new list holds l1's components, then
	 * l2's.
	 */
	public static IComponentList merge(IComponentList l1, IComponentList l2) {
		// When both lists are null, null is returned.
		if (l1 == null)
			return l2;
		if (l2 == null)
			return l1;
		ComponentList result = new ComponentList(l1.getLength() + l2.getLength());
		for (int i = 0; i < l1.getLength(); i++)
			result.add(l1.getComponent(i));
		for (int i = 0; i < l2.getLength(); i++)
			result.add(l2.getComponent(i));
		return result;
	}
}
