/*
 * Unchecked exception for data access failures, with an optional underlying cause.
 */
package com.renvarix.dao;

public class DAOException extends RuntimeException {

	public DAOException(String message) {
		super(message);
	}

	public DAOException(String message, Throwable cause) {
		super(message, cause);
	}
}
