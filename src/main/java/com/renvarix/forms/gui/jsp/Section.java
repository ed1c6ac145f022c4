/*
 * Holds a section id, its hidden flag and its questions in a Vector; getQuestions returns that
 * live Vector, through which callers fill it.
 */
package com.renvarix.forms.gui.jsp;

import java.util.Vector;

/**
 * A group of questions on a page.
 */
public class Section {

	String id;
	boolean hidden;
	Vector questions = new Vector();

	public Section(String id) {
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

	public Vector getQuestions() {
		return questions;
	}
}
