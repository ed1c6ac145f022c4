package com.renvarix.forms.gui.jsp;

import com.renvarix.dao.Utils;

/**
 * A question and its answer, kept as text. Askable and applicable hold unless the package
 * clears them.
 */
public class Question {

	String id;
	boolean hidden;
	boolean askable = true;
	boolean applicable = true;
	String answer;

	public Question(String id) {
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

	public boolean isAskable() {
		return askable;
	}

	public boolean isApplicable() {
		return applicable;
	}

	/**
	 * A blank answer counts as not given.
	 */
	public boolean isAnswerDefined() {
		return !Utils.isEmpty(answer);
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	/**
	 * Throws NumberFormatException when the answer is not a whole number.
	 */
	public int getIntAnswer() {
		return Integer.parseInt(answer.trim());
	}

	public double getDoubleAnswer() {
		return Double.parseDouble(answer);
	}
}
