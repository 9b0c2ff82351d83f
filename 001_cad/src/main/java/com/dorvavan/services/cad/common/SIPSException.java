package com.dorvavan.services.cad.common;

/**
 * Exception levée par les API SIPS trans et query.
 */
public class SIPSException extends Exception {
	private static final String DEFAULT_MESSAGE = "A SIPS error occured";

	private String SIPSerror;

	public SIPSException(String message) {
		super(message);
		SIPSerror = message;
	}

	/**
	 * Here getMessage gives the default text while getSIPSErrorText gives an empty string.
	 */
	public SIPSException(){
		super(DEFAULT_MESSAGE);
		SIPSerror = ""; 
	}

	public String getSIPSErrorText() {
		return SIPSerror;
	}
}
