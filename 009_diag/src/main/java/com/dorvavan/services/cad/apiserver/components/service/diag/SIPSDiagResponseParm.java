/*
 * Validates the fields of a diag response held in a SIPSParm key/value map. No key is declared
 * mandatory and the constructor sets no defaults, so the rules live in check(key, val). It looks
 * the key up in an if/else chain and enforces that key's LG_ maximum length. AMOUNT also needs at
 * least 3 characters and a numeric value, and TRANSACTION_ID a numeric value. The four keys that
 * the request class also checks report errors under call_field_error, and all the others under
 * response_field_error.
 */
package com.dorvavan.services.cad.apiserver.components.service.diag;

import com.dorvavan.services.cad.common.SIPSException;
import com.dorvavan.services.cad.common.SIPSParm;

public final class SIPSDiagResponseParm extends SIPSParm {

    /**
     * Empty: no response key is declared mandatory, so the base class effectively receives only
     * the optional list.
     */
    private static String mandatoryKeys[] = {};

    public static String TRANSACTION_CERTIFICATE = "transaction_certificate";
    public static String TRANSACTION_TIME = "transaction_time";
    public static String TRANSACTION_DATE = "transaction_date";
    public static String TRANSACTION_RESPCODE = "transaction_respcode";
    public static String CURRENCY_CODE = "currency_code";
    public static String AMOUNT = "amount";
    public static String COMPLEMENTARY_CODE = "complementary_code";
    public static String AUTHORISATION_ID = "authorisation_id";
    public static String TRANSACTION_STATUS = "transaction_status";
    public static String CREDIT_AMOUNT = "credit_amount";
    public static String DATA = "data";
    public static String CVV_RESPONSE_CODE = "cvv_response_code";
    public static String BANK_RESPONSE_CODE = "bank_response_code";
    public static String ACCOUNT_SERIAL = "account_serial";
    public static String AUTHOR_SESSION = "author_session";
    public static String MERCHANT_COUNTRY = "merchant_country";
    public static String MERCHANT_ID = "merchant_id";
    public static String TRANSACTION_ID = "transaction_id";
    public static String TRANSMISSION_DATE = "transmission_date";

    /**
     * Every key here has a branch in check(key, val), though the chain tests them in a different
     * order; each key matches just one branch, so the order does not change results.
     */
    private static String optionalKeys[] = { TRANSACTION_CERTIFICATE,
					     TRANSACTION_TIME, TRANSACTION_DATE,
					     TRANSACTION_RESPCODE, CURRENCY_CODE,
					     AMOUNT, COMPLEMENTARY_CODE,
					     AUTHORISATION_ID, TRANSACTION_STATUS,
					     CREDIT_AMOUNT, DATA,
					     CVV_RESPONSE_CODE, BANK_RESPONSE_CODE,
					     ACCOUNT_SERIAL, AUTHOR_SESSION,
					     MERCHANT_COUNTRY, MERCHANT_ID,
					     TRANSACTION_ID, TRANSMISSION_DATE};
    
    /**
     * Maximum lengths in characters, one per optional key. Only upper bounds are enforced, so an
     * empty value passes for every key except AMOUNT (minimum 3) and TRANSACTION_ID (fails the
     * parse).
     */
    public static int LG_TRANSACTION_CERTIFICATE = 12;
    public static int LG_TRANSACTION_TIME = 6;
    public static int LG_TRANSACTION_DATE = 8;
    public static int LG_TRANSACTION_RESPCODE = 2;
    public static int LG_CURRENCY_CODE = 3;
    public static int LG_AMOUNT = 12;
    public static int LG_COMPLEMENTARY_CODE = 2;
    public static int LG_AUTHORISATION_ID = 32;
    public static int LG_TRANSACTION_STATUS = 20;
    public static int LG_CREDIT_AMOUNT = 12;
    public static int LG_DATA = 1024;
    public static int LG_CVV_RESPONSE_CODE = 2;
    public static int LG_BANK_RESPONSE_CODE = 2;
    public static int LG_ACCOUNT_SERIAL = 24;
    public static int LG_AUTHOR_SESSION = 16;
    public static int LG_MERCHANT_COUNTRY = 2;
    public static int LG_MERCHANT_ID = 15;
    public static int LG_TRANSACTION_ID = 6;
    public static int LG_TRANSMISSION_DATE = 14;


    /**
     * Unlike the request class, this constructor stores no default values.
     */
    public SIPSDiagResponseParm() {
	super(mandatoryKeys, optionalKeys);
    }

    /**
     * Same dispatch as the request check: exact key match, first matching branch wins, and an
     * unknown key passes without error. Key and val must be non-null, as both are dereferenced.
     */
    public void check(String key, String val) 
	throws SIPSException {
	if (key.compareTo(TRANSACTION_CERTIFICATE) == 0) {
	    if (val.length() > LG_TRANSACTION_CERTIFICATE)
		throw new SIPSException (Nls.getErrorMessage("response_field_error") +
                              " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");    
	}
	else
	if (key.compareTo(TRANSACTION_TIME) == 0) {	    
	    if (val.length() > LG_TRANSACTION_TIME)
		throw new SIPSException (Nls.getErrorMessage("response_field_error") +
                               " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");    	}
	else
	if (key.compareTo(TRANSACTION_DATE) == 0) {
	    if (val.length() > LG_TRANSACTION_DATE)
		throw new SIPSException (Nls.getErrorMessage("response_field_error") +
                               " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");    
	}
	else
	if (key.compareTo(TRANSACTION_RESPCODE) == 0) {
	    if (val.length() > LG_TRANSACTION_RESPCODE)
		throw new SIPSException (Nls.getErrorMessage("response_field_error") +
                              " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");    

	}
	else
	if (key.compareTo(CURRENCY_CODE) == 0) {
	    if (val.length() > LG_CURRENCY_CODE)
		throw new SIPSException (Nls.getErrorMessage("response_field_error") +
                              " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");    
	}
	else		
	if (key.compareTo(AMOUNT) == 0) {	
	    // Three tests in fixed order: longer than 12, then shorter than 3, then numeric. So "ab"
	    // fails as amount_length and never reaches the parse, while "12a" passes both length tests
	    // and fails as not_numeric.
	    if (val.length() > LG_AMOUNT)
		throw new SIPSException (Nls.getErrorMessage("response_field_error") +
                              " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");    

	    // Unlike the other errors here, this message omits the key name.
	    if (val.length() < 3)
		throw new SIPSException (Nls.getErrorMessage("response_field_error") +
                               " ( "+Nls.getErrorMessage("amount_length") +" ) ");	

	    try {
		// Twelve digits reach at most 999999999999, well inside a long, so only non-digit content
		// fails this parse; the parsed value is discarded.
		Long.valueOf (val).longValue();
	    } 
	    catch (Exception e) {
		throw new SIPSException (Nls.getErrorMessage("response_field_error") + 
                               " ( "+key+ " "+ Nls.getErrorMessage("not_numeric") +" ) ");
	    }
	}
	else
	if (key.compareTo(COMPLEMENTARY_CODE) == 0) {
	    if (val.length() > LG_COMPLEMENTARY_CODE)
		throw new SIPSException (Nls.getErrorMessage("response_field_error") +
                               " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");    
	}
	else
	if (key.compareTo(AUTHORISATION_ID) == 0) {
	    if (val.length() > LG_AUTHORISATION_ID)
		throw new SIPSException (Nls.getErrorMessage("response_field_error") +
                               " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");    
	}
	else
	if (key.compareTo(TRANSACTION_STATUS) == 0) {
	    if (val.length() > LG_TRANSACTION_STATUS)
		throw new SIPSException (Nls.getErrorMessage("response_field_error") +
                               " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");    
	}
	else
	if (key.compareTo(CREDIT_AMOUNT) == 0) {	    
	    // Only the length is limited: unlike AMOUNT, there is no minimum length and no numeric
	    // check.
	    if (val.length() > LG_CREDIT_AMOUNT)
		throw new SIPSException (Nls.getErrorMessage("response_field_error") +
                               " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) "); 
	}
	else
	if (key.compareTo(DATA) == 0) {
	    if (val.length() > LG_DATA)
		throw new SIPSException (Nls.getErrorMessage("response_field_error") +
                               " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");    
	}
	else
	if (key.compareTo(CVV_RESPONSE_CODE) == 0) {
	    if (val.length() > LG_CVV_RESPONSE_CODE)
		throw new SIPSException (Nls.getErrorMessage("response_field_error") +
                               " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");    
	}
	else 
	if (key.compareTo(MERCHANT_COUNTRY) == 0) {
	    // From here through TRANSMISSION_DATE, the error prefix is call_field_error rather than
	    // response_field_error, the same prefix the request class uses for these keys.
	    if (val.length() > LG_MERCHANT_COUNTRY)
		throw new SIPSException (Nls.getErrorMessage("call_field_error") +
                               " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");    

	}
	else
	if (key.compareTo(MERCHANT_ID) == 0) {
	    if (val.length() > LG_MERCHANT_ID)
		throw new SIPSException (Nls.getErrorMessage("call_field_error") +
                               " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");    
	}
	else
	if (key.compareTo(TRANSACTION_ID) == 0) {
	    // Capped at 6 characters, so any digit string fits in an int. An empty value passes this
	    // length test but fails the parse below, and is reported as not_numeric; the request class
	    // reports the same case as not_filled.
	    if (val.length() > LG_TRANSACTION_ID)
		throw new SIPSException (Nls.getErrorMessage("call_field_error") +
                              " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");    

	    try {
		Integer.valueOf (val).intValue();
	    } catch (Exception e) {
		throw new SIPSException (Nls.getErrorMessage("call_field_error") + 
                                   " ( "+key+ " "+ Nls.getErrorMessage("not_numeric") +" ) ");
	    }
	}
	else
	if (key.compareTo(TRANSMISSION_DATE) == 0) {
	    if (val.length() > LG_TRANSMISSION_DATE)
		throw new SIPSException (Nls.getErrorMessage("call_field_error") + 
                              " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");
	}
	else
	if (key.compareTo(BANK_RESPONSE_CODE) == 0) {
	    // The remaining keys go back to the response_field_error prefix.
	    if (val.length() > LG_BANK_RESPONSE_CODE)
		throw new SIPSException (Nls.getErrorMessage("response_field_error") +
                               " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");    
	}
     	else
	if (key.compareTo(ACCOUNT_SERIAL) == 0) {
	    if (val.length() > LG_ACCOUNT_SERIAL)
		throw new SIPSException (Nls.getErrorMessage("response_field_error") +
                               " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");    
	}
     	else
	if (key.compareTo(AUTHOR_SESSION) == 0) {
	    if (val.length() > LG_AUTHOR_SESSION)
		throw new SIPSException (Nls.getErrorMessage("response_field_error") +
                              " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");    
	}
    }
}
