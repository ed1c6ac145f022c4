/*
 * Holds one row of a glossary: the business concept and attribute it names, how the attribute is
 * used, its value, domain and type, plus an arbitrary property object and two flags. The element
 * keeps a reference to its owning Glossary so that it can look up the business object for its
 * concept through that glossary.
 */
package com.renvarix.ruleengine;

//---------------------------------------------------------------------
//    Name: GlossaryElement.java
//    Description: Corresponds to Elements of the Glossary table
//---------------------------------------------------------------------

public class GlossaryElement {

	/**
	 * Owning glossary, set once in the constructor. getBusinessObject asks it for the object of
	 * this element's business concept, so it must not be null when that method is called.
	 */
	Glossary		glossary;
	/**
	 * Arbitrary object attached to the element, kept apart from the string value field and
	 * returned exactly as it was stored.
	 */
	Object			property;
	String			businessConcept;
	String			attribute;
	String			usedAs;
	String			value;
	String			domain;
	String			type; 
	/**
	 * Starts true in the constructor and stays true until setUnknown(false) is called.
	 */
	boolean			unknown;
	/**
	 * Stays false, the Java default for boolean fields, until setDynamic is called.
	 */
	boolean			dynamic;

	//--------------------------------------------------------------
	public GlossaryElement( Glossary glossary ){
		this.glossary = glossary;
		unknown = true;
	}	
	//--------------------------------------------------------------
	public final String getBusinessConcept() {
		return businessConcept;
	}
	//--------------------------------------------------------------
	public final void setBusinessConcept(String businessConcept) {
		this.businessConcept = businessConcept;
	}
	//--------------------------------------------------------------
	public final Object getProperty() {
		return property;
	}
	//--------------------------------------------------------------
	public final void setProperty(Object property) {
		this.property = property;
	}
	//--------------------------------------------------------------
	public final String getType() {
		return type;
	}
	//--------------------------------------------------------------
	public final void setType(String type) {
		this.type = type;
	}
	//--------------------------------------------------------------
	public final boolean isDynamic() {
		return dynamic;
	}
	//--------------------------------------------------------------
	public final void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}
	//--------------------------------------------------------------
	public final Object getBusinessObject(){
		// Looks up by the current businessConcept, so the result follows any later
		// setBusinessConcept call; a null concept is passed to the glossary as is.
		return glossary.getBusinessObject( businessConcept );
	}
	//--------------------------------------------------------------
	public final String getAttribute() {
		return attribute;
	}
	//--------------------------------------------------------------
	public final void setAttribute(String attribute) {
		this.attribute = attribute;
	}
	//--------------------------------------------------------------
	public final String getDomain() {
		return domain;
	}
	//--------------------------------------------------------------
	public final void setDomain(String domain) {
		this.domain = domain;
	}
	//--------------------------------------------------------------
	public String getUsedAs() {
		return usedAs;
	}
	//--------------------------------------------------------------
	public void setUsedAs(String usedAs) {
		this.usedAs = usedAs;
	}
	//--------------------------------------------------------------
	public String getValue() {
		return value;
	}
	//--------------------------------------------------------------
	public void setValue(String value) {
		this.value = value;
	}
	//--------------------------------------------------------------
	public final boolean isUnknown() {
		return unknown;
	}
	//--------------------------------------------------------------
	public final void setUnknown(boolean unknown) {
		this.unknown = unknown;
	}
	//--------------------------------------------------------------
	@Override
	public final String toString(){ 
		// type must be set before this runs, because it is dereferenced here. A type of "?" marks
		// the attribute as untyped, so an attribute amount with type "?" prints as "amount
		// TYPE_UNDEFINED"; any other type prints just the attribute.
		if( type.equals("?")){
			return attribute + " TYPE_UNDEFINED";
		}
		return attribute;
	}
	//--------------------------------------------------------------
}
