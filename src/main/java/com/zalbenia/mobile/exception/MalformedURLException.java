/*
 * Unchecked exception from a cause or message, separate from java.net.MalformedURLException
 * despite the shared name.
 */
package com.zalbenia.mobile.exception;

public class MalformedURLException extends RuntimeException  
{
	private static final long serialVersionUID = -6578270022525782986L;

	public MalformedURLException(Exception ex)
	{
		super(ex);
	}
	
	public MalformedURLException(String errMessage)
	{
		super(errMessage);
	}
}
