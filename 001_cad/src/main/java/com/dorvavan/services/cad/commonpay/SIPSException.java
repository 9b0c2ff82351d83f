package com.dorvavan.services.cad.commonpay;

/**
 * This class implements an exception that is thrown when an error occured during
 * the SIPS API action.
 */
public class SIPSException extends Exception {

    private String errorText;

    /** Creates a SIPS Exception
     *
     * @param error the string which explains what the error is.
     *
     */
    public SIPSException(String error) {
        super(error);
        errorText = error;
    }

    /** Creates a SIPS Exception
     *
     */
    public SIPSException() {
        super("A SIPS error occured");
        errorText = "";
    }

    /** Return the error text.
     *
     */
    public String getSIPSErrorText() {
        return errorText;
    }

}
