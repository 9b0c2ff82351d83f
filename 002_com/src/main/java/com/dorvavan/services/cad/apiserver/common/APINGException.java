/*
 * A checked exception for API server errors whose message is a fixed prefix plus an optional
 * detail, with the detail also kept apart for callers.
 */
package com.dorvavan.services.cad.apiserver.common;

public class APINGException extends Exception {
	
	
    /**
     * Detail text without the prefix; the no-argument constructor sets it to an empty string.
     */
    private String pAPINGText;
    
    
    private static final String exceptionText = "A API Server error occured";

    
    public APINGException(final String pAPINGText) {
        super(exceptionText + " : " + pAPINGText);
        this.pAPINGText = pAPINGText;
    }   
    
    
    public APINGException() {
        super(exceptionText);
        pAPINGText = "";
    }
    
    
    public String getAPINGErrorText() {
        return pAPINGText;
    }
}
