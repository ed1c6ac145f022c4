package com.renvarix.forms.gui.jsp;

/**
 * Licence check for dialogs. No licence key exists for this build and none is to be made, so
 * validate refuses every licence and Dialog.addPage always throws "Invalid License".
 */
public class ORDLicense {

	public static boolean validate(String license) {
		return false;
	}
}
