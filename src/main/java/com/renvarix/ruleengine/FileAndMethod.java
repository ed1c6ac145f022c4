package com.renvarix.ruleengine;

/**
 * A rules file and one of its methods, so that the method can be reused for the same file.
 */
public class FileAndMethod {

	String file;
	RuleMethod method;

	public FileAndMethod(String file, RuleMethod method) {
		this.file = file;
		this.method = method;
	}

	public boolean compare(String file, String methodName) {
		return this.file != null && this.file.equals(file) && method.getName().equals(methodName);
	}

	public RuleMethod getMethod() {
		return method;
	}
}
