/*
 * Collects values as hidden inputs whose names carry a type prefix and turns them into either a
 * POST form description or a GET URL aimed at a PDF-serving application. getForm puts the fields
 * first, then the PDF form locator and a submit button. getAsURL encodes the same name and value
 * pairs in insertion order. Both read the shared fields list and the two URL fields, so set those
 * URLs before calling either.
 */
package com.renvarix.forms.gui.impl;

import com.renvarix.data.String2DataConvertorFactory;
import com.renvarix.forms.gui.IGUIComponent;
import com.renvarix.forms.gui.IGUIConstants;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public class PDFForm implements IGUIConstants{

	String pdfAppUrl;
	String pdfFormUrl;
	
	public String getButtonMessage() {
		return buttonMessage;
	}
	public void setButtonMessage(String buttonMessage) {
		this.buttonMessage = buttonMessage;
	}
	public String getPdfAppUrl() {
		return pdfAppUrl;
	}
	public void setPdfAppUrl(String pdfAppUrl) {
		this.pdfAppUrl = pdfAppUrl;
	}
	public String getPdfFormUrl() {
		return pdfFormUrl;
	}
	public void setPdfFormUrl(String pdfFormUrl) {
		this.pdfFormUrl = pdfFormUrl;
	}
	String buttonMessage = "Show PDF";
	ComponentList fields = new ComponentList(10);

	public static final String PDF_FORM_NAME = "pdf_form_name";
	
	/**
	 * The "_s." prefix marks a text value, so addStringField("age", "30") yields a hidden input
	 * named "_s.age" with value "30".
	 */
	public void addStringField(String fname, String fvalue) {
		fields.add( hiddenField( "_s."+fname, fvalue ) );
	}

	/**
	 * The "_c." prefix marks a checkbox, and the stored value is the text "true" or "false".
	 */
	public void addCheckboxField(String fname, boolean bvalue) {
		fields.add( hiddenField( "_c."+fname, String.valueOf(bvalue) ) );
	}

	GUIComponent hiddenField(String fname, String value) {
		GUIComponent gc = new GUIComponent();
		gc.setName("input");
		gc.setAttribute("type", "hidden");
		gc.setAttribute("name", fname);
		gc.setAttribute("value", value);
		return gc;
	}

	GUIComponent submitButton(String name, String value) {
		GUIComponent gc = new GUIComponent();
		gc.setName("input");
		gc.setAttribute("type", "submit");
		gc.setAttribute("name", name);
		gc.setAttribute("value", value);
		return gc;
	}

	public IGUIComponent getForm() {
		GUIComponent form = new GUIComponent();
		form.setName("form"); 
		form.setAttribute("action", pdfAppUrl);
		form.setAttribute("method", "post");
		// The collected fields are passed to merge ahead of this list, which holds the locator
		// input and the "show_pdf" button.
		ComponentList last = new ComponentList(2);
		last.add( hiddenField( PDF_FORM_NAME, pdfFormUrl) );
		last.add( submitButton( "show_pdf", buttonMessage) );
		form.setChildren( ComponentList.merge(fields, last) );
		return form;
	}
	
	/**
	 * Output is pdfAppUrl, then "?pdf_form_name=" and pdfFormUrl, then "&name=value" for each
	 * field in insertion order. Names and values are URL-encoded in UTF-8.
	 */
	public String getAsURL() {
		StringBuffer buf = new StringBuffer(1000);
		buf.append(pdfAppUrl).append('?');
		// String.valueOf turns a null pdfFormUrl into the text "null" instead of failing. Example:
		// with pdfAppUrl "app", pdfFormUrl "f.pdf" and one field from put("age", 30), the result
		// is "app?pdf_form_name=f.pdf&_s.age=30".
		buf.append(PDF_FORM_NAME).append('=').append(URLEncoder.encode(String.valueOf(pdfFormUrl), StandardCharsets.UTF_8));
		Iterator iter = fields.iterator();
		while( iter.hasNext()) {
			GUIComponent element = (GUIComponent)iter.next();
			// The name needs no null guard, because every field name is built by prefixing "_s."
			// or "_c.".
			buf.append('&').append(URLEncoder.encode(element.getAttributes().get("name"), StandardCharsets.UTF_8)).append('=')
				.append(URLEncoder.encode(String.valueOf(element.getAttributes().get("value")), StandardCharsets.UTF_8));
		}
		return buf.toString();
	}
	
	public void put(String name, String value) {
		addStringField(name, value);
	}
	public void put(String name, int value) {
		addStringField(name, String.valueOf(value));
	}
	public void put(String name, double value, String format) {
		// The plain double overload below reaches this one with a null format.
		addStringField(name, String2DataConvertorFactory.getConvertor(double.class).format(new Double(value), format));
	}
	public void put(String name, double value) {
		put(name, value, null);
	}
	public void put(String name, boolean value) {
		addCheckboxField(name, value);
	}

}
