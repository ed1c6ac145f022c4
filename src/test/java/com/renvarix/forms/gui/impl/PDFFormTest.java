/*
 * Checks that PDFForm renders the same fields both as a GET URL and as a form of hidden inputs, in
 * put order.
 */
package com.renvarix.forms.gui.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.renvarix.forms.gui.IAttributeList;
import com.renvarix.forms.gui.IComponentList;
import com.renvarix.forms.gui.IGUIComponent;

public class PDFFormTest {

	@Test
	public void sendsFieldsAsUrlAndAsHiddenForm() {
		PDFForm pdf = new PDFForm();
		pdf.setPdfAppUrl("http://host/pdf");
		pdf.setPdfFormUrl("loan.pdf");
		pdf.put("name", "Ann");
		pdf.put("age", 42);
		// The third argument is a number pattern, so 1234.5 becomes 1,234.50.
		pdf.put("amount", 1234.5, "#,##0.00");
		pdf.put("approved", true);
		pdf.put("note", "a&b=c d");
		// Strings and numbers take the _s. prefix and the boolean _c.; values are URL-encoded, so
		// the comma becomes %2C and &, = and space become %26, %3D and +.
		String url = "http://host/pdf?pdf_form_name=loan.pdf&_s.name=Ann&_s.age=42&_s.amount=1%2C234.50&_c.approved=true"
				+ "&_s.note=a%26b%3Dc+d";
		assertEquals(url, pdf.getAsURL());

		IGUIComponent form = pdf.getForm();
		assertEquals("form", form.getName());
		assertEquals("http://host/pdf", form.getAttributes().get("action"));
		// The form holds the values unencoded and adds pdf_form_name and a submit input after the
		// fields.
		String inputs = "hidden _s.name=Ann;hidden _s.age=42;hidden _s.amount=1,234.50;hidden _c.approved=true;"
				+ "hidden _s.note=a&b=c d;hidden pdf_form_name=loan.pdf;submit show_pdf=Show PDF;";
		assertEquals(inputs, inputs(form));
		// Repeating both calls gives the same output, so neither one changes the stored fields.
		assertEquals(inputs, inputs(pdf.getForm()));
		assertEquals(url, pdf.getAsURL());
	}

	private static String inputs(IGUIComponent form) {
		IComponentList inputs = form.getChildren();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < inputs.getLength(); i++) {
			IAttributeList a = inputs.getComponent(i).getAttributes();
			sb.append(a.get("type")).append(' ').append(a.get("name")).append('=').append(a.get("value")).append(';');
		}
		return sb.toString();
	}
}
