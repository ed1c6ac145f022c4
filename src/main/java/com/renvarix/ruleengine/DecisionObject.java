/*
 * Contract for generated decision objects: attribute access through strings, plus a map from field
 * name to type name.
 */
package com.renvarix.ruleengine;

import java.util.HashMap;

public interface DecisionObject {
    public HashMap<String, String> getAttributes(); 
    public void setAttribute(String field, String value);
    public String getAttribute(String field);
}
