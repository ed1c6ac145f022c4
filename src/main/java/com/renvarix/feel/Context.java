package com.renvarix.feel;

public class Context {

	/**
	 * The default long-name indicator: with FEEL On, 'Customer Age' stands for that variable.
	 */
	public static final char APOSTROPHE = '\'';
}
