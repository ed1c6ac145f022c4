package com.renvarix.forms.gui.jsp;

import java.util.Vector;

/**
 * One page of a Dialog: an id and its sections in display order.
 */
public class Page {

	String id;
	boolean hidden;
	Vector sections = new Vector();

	public Page(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public Vector getSections() {
		return sections;
	}
}
