/*
 * Unchecked exception for JSON serialization failures, built from a cause or a message.
 */
package com.zalbenia.mobile.exception;

public class JsonSeriallizeException extends RuntimeException {

	private static final long serialVersionUID = -4581861165527558640L;

	public JsonSeriallizeException(Exception ex) {
		super(ex);
	}
	
	public JsonSeriallizeException(String errMessage) {
		super(errMessage);
	}
}
