/*
 * An indexed view of GUI components, numbered from zero.
 */
package com.renvarix.forms.gui;

public interface IComponentList {

	int getLength();

	IGUIComponent getComponent(int i);
}
