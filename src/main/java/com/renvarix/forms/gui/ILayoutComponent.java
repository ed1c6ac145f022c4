/*
 * A kind of IGUIComponent with no members of its own, distinguished by type only.
 */
package com.renvarix.forms.gui;

public interface ILayoutComponent extends IGUIComponent {
}
