package com.renvarix.forms.gui.jsp;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Goes through every question of the dialog, hidden or not, page by page and section by
 * section. The questions are collected when it is made.
 */
public class QuestionIterator implements Iterator<Question> {

	Iterator<Question> questions;

	public QuestionIterator(Dialog dialog) {
		ArrayList<Question> all = new ArrayList<Question>();
		for (Object page : dialog.getPages())
			for (Object section : ((Page) page).getSections())
				all.addAll(((Section) section).getQuestions());
		questions = all.iterator();
	}

	public boolean hasNext() {
		return questions.hasNext();
	}

	public Question next() {
		return questions.next();
	}
}
