/*
 * Marker interface for GUI constants that declares no members.
 */
package com.renvarix.forms.gui;

public interface IGUIConstants {
}
