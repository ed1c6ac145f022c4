/*
 * Keeps the state of a multi-page question dialog: an ordered list of pages, each holding sections
 * of questions, plus the current and next page ids and the last user action. defaultNextPage reads
 * lastAction and current to pick the next visible page, and setNextDefault stores that choice in
 * next. Hiding or showing a page or section cascades down to its sections and questions. The
 * counting methods walk the same three levels with different visibility filters. Answers are saved
 * and restored as Properties keyed by question id, and pages can be added only while the license
 * passes validation.
 */
package com.renvarix.forms.gui.jsp;

import com.renvarix.forms.gui.impl.TableLayout;
import com.renvarix.ruleengine.OpenRulesEngine;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.openl.util.Log;

public class Dialog extends HashMap{
	

	OpenRulesEngine engine;
	/**
	 * Id of the page being shown. It stays INITIAL_STEP until navigation sets a real page id.
	 */
	String current;
	/**
	 * Id of the page to show next. isInitial also compares it with the first page's id.
	 */
	String next;
	TableLayout nextLayout;
	int errors;
	String status;
	String lastAction;
	static final String INITIAL_STEP = "InitialStep";
	static final String INITIAL_ACTION = "Init";
	static final String NEXT_ACTION = "Next";
	static final String PREV_ACTION = "Prev";
	static final String FIRST_ACTION = "First";
	static final String LAST_ACTION = "LAST";
	/**
	 * Pages in display order. Index order drives both navigation and the nested searches below.
	 */
	Vector pages;
	String name;
	String license = null;
	boolean toBeReset;
	
	public Dialog() {
		this( "OpenRulesDialog", "eval");
	}
	
	/**
	 * Page, counter and id setup is left to initialize, which reset reuses, so a reset keeps
	 * lastAction, name and license as they were.
	 */
	public Dialog( String dialogName, String license ) {
		status = "";
		lastAction = INITIAL_ACTION;
		name = dialogName;
		this.license = license;
		initialize();
	}
	
	void initialize() {
		current = INITIAL_STEP;
		next = INITIAL_STEP;
		errors = 0;
		pages = new Vector();
		toBeReset = false;
	}

	/**
	 * Drops all pages, so the dialog must be rebuilt with addPage afterwards.
	 */
	public void reset() {
		initialize();
		status = "Dialog has been reset";
	}

	final public boolean isToBeReset() {
		return toBeReset;
	}

	final public void setToBeReset(boolean toBeReset) {
		this.toBeReset = toBeReset;
	}

	final public OpenRulesEngine getEngine() {
		return engine;
	}

	final public String getLicense() {
		return license;
	}

	final public void setLicense(String license) {
		this.license = license;
	}

	final public void setEngine(OpenRulesEngine engine) {
		this.engine = engine;
	}

	public String getCurrent() {
		return current;
	}

	final public Vector getPages() {
		return pages;
	}

	public void setCurrent(String current) {
		this.current = current;
	}

	public int getErrors() {
		return errors;
	}

	public void setErrors(int n) {
		this.errors = n;
	}

	public void addError() {
		++errors;
	}

	public String getLastAction() {
		return lastAction;
	}

	public void setLastAction(String lastAction) {
		this.lastAction = lastAction;
	}
	
	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	/**
	 * Only a page id that exists is stored; if no page matches, next keeps its old value.
	 */
	public void setNextDefault(){
		String pageId = defaultNextPage();
		if (getPage(pageId) != null){
			setNext(pageId);
		}
	}

	public void setInitialPage(){
		if (pages.size() > 0){
			Page page = (Page)pages.elementAt(0);
			next = page.id;
		}
	}
	
	public TableLayout getNextLayout() {
		return nextLayout;
	}

	public void setNextLayout(TableLayout layout) {
		nextLayout = layout;
	}

	/**
	 * Example: with pages A, B (hidden) and C, current "A" and lastAction "Next", B is skipped and
	 * "C" is returned. With "Prev" from A nothing earlier is visible, so "A" is returned. Any
	 * other action returns current, or the first page's id while the dialog is initial. If current
	 * matches no page, as while it is still INITIAL_STEP, pageId comes back unchanged.
	 */
	public String defaultNextPage(){
		status = "";
		String pageId = current;
		
		if (isInitial()){ //First Page
			// An initial dialog needs at least one page here, since elementAt(0) on an empty
			// Vector throws.
			Page page = (Page)pages.elementAt(0);
			pageId = page.getId();
		}
		
		if (!isAction(NEXT_ACTION) && !isAction(PREV_ACTION)){
			return pageId;
		}
		
		int numberOfPages = pages.size();
		for (int i = 0; i < numberOfPages; i++){
		  Page page = (Page)pages.elementAt(i);
			
			if (isCurrent(page.getId())){
				if (isAction(NEXT_ACTION)){
					for (int j = i+1; j < numberOfPages; j++){
						Page nextPage = (Page)pages.elementAt(j);
						if (!nextPage.isHidden()){
							return nextPage.getId();
						}
					}
					return page.getId();
				}
				else if (isAction(PREV_ACTION)){
					for (int j = i-1; j >= 0; j--){
						Page nextPage = (Page)pages.elementAt(j);
						if (!nextPage.isHidden()){
							return nextPage.getId();
						}
					}
					return page.getId();
				}
			}
		}
		return pageId;
	}
	

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	
	public static void main(String[] args) {
	}
	
	public boolean isCurrent(String step) {
		return current.equals(step);
	}

	public boolean isNext(String step) {
		return next.equals(step);
	}
	
	/**
	 * True while current is still INITIAL_STEP, or once next points at the first page, as
	 * setInitialPage arranges.
	 */
	public boolean isInitial(){
		boolean result = isCurrent(INITIAL_STEP);
		if (!result && pages.size() > 0){
			Page page = (Page)pages.elementAt(0);
			result = next.equals(page.id);
		}
		
		return result;
	}

	/**
	 * Compares exact strings, so "next" in lower case would not match NEXT_ACTION.
	 */
	public boolean isAction(String action) {
		return lastAction.equals(action);
	}

	public String getName() {
		return name;
	}

	public void setName(String dialogName) {
		this.name = dialogName;
	}
	
	public int numberOfPages(){
		return pages.size();
	}
	
	/**
	 * Linear search in page order. The first page with an equal id wins, and an unknown id yields
	 * null.
	 */
	public Page getPage(String id){
		Iterator it = pages.iterator();
		while (it.hasNext()){
			Page page = (Page)it.next();
			if (page.getId().equals(id)){
				return page;
			}
		}
		return null;
	}

	public Page getCurrentPage(){
		return getPage(current);
	}
	
	public Page getNextPage(){
		return getPage(getNext());
	}

	/**
	 * The first match across all pages wins. An unknown id is logged as an error before null is
	 * returned, so the hide and show overloads that take an id also log on unknown ids.
	 */
	public Section getSection(String sectionId){
		
		for (int i = 0; i < pages.size(); i++){
			Page page = (Page)pages.elementAt(i);
			for (int j = 0; j < page.getSections().size(); j++){
				Section section = (Section)page.getSections().elementAt(j);
				if (section.getId().equals(sectionId)){
					return section;
				}
			}
		}
		
		Log.error("Unknown section: "+ sectionId);
		return null;
	}
	
	public Question getQuestion(String questionId){
		
		for (int i = 0; i < pages.size(); i++){
			Page page = (Page)pages.elementAt(i);
			for (int j = 0; j < page.getSections().size(); j++){
				Section section = (Section)page.getSections().elementAt(j);
				for (int k = 0; k < section.getQuestions().size(); k++){
					Question question = (Question)section.getQuestions().elementAt(k);
					
					if (question.getId().equals(questionId)){
						return question;
					}
				}
			}
		}
		
		Log.error("Unknown question: "+ questionId);
		return null;
	}
	
	public QuestionIterator questionIterator(){
		return new QuestionIterator(this);
	}

	/**
	 * Counts every askable question, hidden or not and answered or not.
	 */
	public int getNumberOfQuestions(){
		int n = 0;
		for (int i = 0; i < pages.size(); i++){
			Page page = (Page)pages.elementAt(i);
			for (int j = 0; j < page.getSections().size(); j++){
				Section section = (Section)page.getSections().elementAt(j);
				for (int k = 0; k < section.getQuestions().size(); k++){
					Question question = (Question)section.getQuestions().elementAt(k);
					if (question.isAskable()){
						n++;
					}
				}
			}
		}
		return n;
	}

	public int getNumberOfAnsweredQuestions(){
		return getNumberOfAnsweredQuestions(null);
	}

	/**
	 * A null sectionId counts all sections. Page and section hidden flags are not checked here,
	 * only each question's own.
	 */
	public int getNumberOfAnsweredQuestions( String sectionId ){
		int n = 0;
		for (int i = 0; i < pages.size(); i++){
			Page page = (Page)pages.elementAt(i);
			for (int j = 0; j < page.getSections().size(); j++){
				Section s = (Section)page.getSections().elementAt(j);
				if (sectionId != null && !s.getId().equals(sectionId) ) continue; 
				for (int k = 0; k < s.getQuestions().size(); k++){
					Question q = (Question)s.getQuestions().elementAt(k);
					if (!q.isHidden() && q.isAskable() && q.isApplicable() && q.isAnswerDefined()){
						n++;
					}
				}
			}
		}
		return n;
	}

	public int getNumberOfRemainingQuestions(){
		return getNumberOfRemainingQuestions(null);
	}
	
	/**
	 * Unlike the answered count, questions inside hidden pages or sections are skipped, so
	 * answered plus remaining need not equal getNumberOfQuestions.
	 */
	public int getNumberOfRemainingQuestions( String sectionId ){
		int n = 0;
		for (int i = 0; i < pages.size(); i++){
			Page page = (Page)pages.elementAt(i);
			if (page.isHidden()) continue;
			for (int j = 0; j < page.getSections().size(); j++){
				Section section = (Section)page.getSections().elementAt(j);
				if (section.isHidden() || sectionId != null && !section.getId().equals(sectionId))
					continue;
				for (int k = 0; k < section.getQuestions().size(); k++){
					Question q = (Question)section.getQuestions().elementAt(k);
					if (!q.isHidden() && q.isAskable() && q.isApplicable() && !q.isAnswerDefined()){
						n++;
					}
				}
			}
		}
		return n;
	}

	
	public String getAnswer(String questionId){
		Question q = getQuestion(questionId);
		if (q != null) return q.getAnswer();
		return null;
	}
	
	/**
	 * Integer.MIN_VALUE, widened to double, signals an unknown question id.
	 */
	public double getIntAnswer(String questionId){
		Question q = getQuestion(questionId);
		if (q == null) return Integer.MIN_VALUE;
		return q.getIntAnswer();
	}

	public void setIntAnswer(String questionId, int ans){
		Question q = getQuestion(questionId);
		if (q != null) q.setAnswer(""+ans);
	}

	/**
	 * NaN signals an unknown question id.
	 */
	public double getDoubleAnswer(String questionId){
		Question q = getQuestion(questionId);
		if (q == null) return Double.NaN;
		return q.getDoubleAnswer();
	}
	
	public void setDoubleAnswer(String questionId, double ans){
		Question q = getQuestion(questionId);
		// The answer is stored in Java's text form of a double, so 3 becomes "3.0" and 2.5 becomes
		// "2.5".
		if (q != null) q.setAnswer(""+ans);
	}

	public void addPage(Page page){
		// A license rejected by ORDLicense.validate stops the page from being added and throws
		// RuntimeException with the license in its message.
		if (!ORDLicense.validate(license)) throw new RuntimeException("Invalid License: "+license); //Raise an exception
		pages.add(page);
	}
	
	/**
	 * Hiding a page hides every section and every question under it.
	 */
	public void hidePage(String pageId){
		Page page = getPage(pageId);
		if (page != null){
			page.setHidden(true);
			for (int i = 0; i < page.getSections().size(); i++){
				Section s = (Section)page.getSections().elementAt(i);
				hideSection(s);
			}
		}
	}
	
	/**
	 * Showing a page unhides all of its questions, including ones hidden one by one earlier.
	 */
	public void showPage(String pageId){
		Page page = getPage(pageId);
		if (page != null){
			page.setHidden(false);
			for (int i = 0; i < page.getSections().size(); i++){
				Section s = (Section)page.getSections().elementAt(i);
				showSection(s);
			}
		}
	}
	
	public void hideSection(String sectionId){
		Section section = getSection(sectionId);
		hideSection(section);
	}
	
	
	public void hideSection(Section section){
		if (section != null){
			section.setHidden(true);
			for (int i = 0; i < section.getQuestions().size(); i++){
				Question q = (Question)section.getQuestions().elementAt(i);
				q.setHidden(true);
			}
		}
	}

	public void showSection(String sectionId){
		Section section = getSection(sectionId);
		showSection(section);
	}

	public void showSection(Section section){
		if (section != null){
			section.setHidden(false);
			for (int i = 0; i < section.getQuestions().size(); i++){
				Question q = (Question)section.getQuestions().elementAt(i);
				q.setHidden(false);
			}
		}
	}

	public void hideQuestion(String questionId){
		Question question = getQuestion(questionId);
		hideQuestion(question);
	}
	
	public void hideQuestion(Question question){
		if (question != null)
		question.setHidden(true);
	}

	public void showQuestion(String questionId){
		Question question = getQuestion(questionId);
		showQuestion(question);
	}
	
	public void showQuestion(Question question){
		if (question != null)
		question.setHidden(false);
	}

	/**
	 * try-with-resources closes the file in every case. On success the filename is returned; on
	 * any exception the error is logged and null is returned.
	 */
	public String store(String filename){
		try (FileOutputStream out = new FileOutputStream( filename )) {
			Properties properties = new Properties();
			setAnswersAsProperties(properties);
	    properties.store( out, null );
	    Log.info("Dialog has been stored to "+ filename);
	    return filename;
	  }
	  catch ( Exception e ) {
	  	Log.error("Unable to store the dialog to "+ filename + "\n"+e.getMessage());
	  	return null;
	  }
	}

	public String storeToXML(String filename){
		try (FileOutputStream out = new FileOutputStream( filename )) {
			Properties properties = new Properties();
			setAnswersAsProperties(properties);
	    properties.storeToXML( out, null );
	    Log.info("Dialog has been stored to "+ filename);
	    return filename;
	  }
	  catch ( Exception e ) {
	  	Log.error("Unable to store the dialog to "+ filename + "\n"+e.getMessage());
	  	return null;
	  }
	}

	/**
	 * The stream is left open for the caller, and success returns a fixed message rather than a
	 * name.
	 */
	public String store(OutputStream outStream){
		try{
			Properties properties = new Properties();
			setAnswersAsProperties(properties);
	    properties.store(outStream, null);
	    String msg = "Dialog has been stored";
	    Log.info(msg);
	    return msg;
	  }
	  catch ( Exception e ) {
	  	Log.error("Unable to store dialog to output stream: "+ e.getMessage());
	  	return null;
	  }
	}

	/**
	 * Loading sets the answer of every question, including those whose ids are absent from the
	 * file.
	 */
	public String load(String filename){
		try (FileInputStream input = new FileInputStream( filename )) {
			Properties properties = new Properties();
			properties.load( input );
			getAnswersAsProperties(properties);
	    Log.info("Dialog has been loaded from "+ filename);
	    return filename;
	  }
	  catch ( Exception e ) {
	  	Log.error("Unable to load dialog from "+ filename + "\n"+e.getMessage());
	  	return null;
	  }
	}

	public String loadFromXML(String filename){
		try (FileInputStream input = new FileInputStream( filename )) {
			Properties properties = new Properties();
			properties.loadFromXML( input );
			getAnswersAsProperties(properties);
	    Log.info("Dialog has been loaded from "+ filename);
	    return filename;
	  }
	  catch ( Exception e ) {
	  	Log.error("Unable to load dialog from "+ filename + "\n"+e.getMessage());
	  	return null;
	  }
	}
	
	public String load(InputStream inStream){
		try{
			Properties properties = new Properties();
			properties.load( inStream );
			getAnswersAsProperties(properties);
	    String msg = "Dialog has been loaded";
	    Log.info(msg);
	    return msg;
	  }
	  catch ( Exception e ) {
	  	Log.error("Unable to load dialog from input stream: "+ e.getMessage());
	  	return null;
	  }
	}
	
  /** Sets answers from Properties */
  public void getAnswersAsProperties(Properties properties){
  	// getProperty returns null for an id missing from the properties, so that question's answer is
  	// set to null.
  	for (int i = 0; i < pages.size(); i++){
			Page page = (Page)pages.elementAt(i);
			for (int j = 0; j < page.getSections().size(); j++){
				Section section = (Section)page.getSections().elementAt(j);
				for (int k = 0; k < section.getQuestions().size(); k++){
					Question question = (Question)section.getQuestions().elementAt(k);
					String answer = properties.getProperty(question.getId());
					question.setAnswer(answer);
				}
			}
		}
  }

  /** Sets  Properties with the current answers */
  public void setAnswersAsProperties(Properties properties){
  	// Null answers are left out of the properties, which a later load turns back into null. If two
  	// questions share an id, the later one in page order overwrites the earlier value.
  	for (int i = 0; i < pages.size(); i++){
			Page page = (Page)pages.elementAt(i);
			for (int j = 0; j < page.getSections().size(); j++){
				Section section = (Section)page.getSections().elementAt(j);
				for (int k = 0; k < section.getQuestions().size(); k++){
					Question question = (Question)section.getQuestions().elementAt(k);
				  if (question != null && question.getAnswer() != null){
				  	properties.setProperty(question.getId(), question.getAnswer());
				  }
				}
			}
		}

  }

	public void turnOffNotDefinedWarning(){
		// engine stays null until setEngine is called, so setEngine must come first.
		engine.turnOffNotDefinedWarning();
	}

}
