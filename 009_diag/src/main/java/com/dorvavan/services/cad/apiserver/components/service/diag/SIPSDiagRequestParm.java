/*
 * Validates the fields of a diag request held in a key/value map inherited from SIPSParm. The
 * constructor hands the mandatory and optional key lists to the base class and seeds two optional
 * keys with defaults: a version constant and the value of getDate(). check(key, val) tests one
 * field against its length limit, and for some keys a numeric parse, throwing SIPSException with a
 * localised message on the first failure. check() leaves whole-object validation to the base
 * class.
 */
package com.dorvavan.services.cad.apiserver.components.service.diag;

import com.dorvavan.services.cad.common.SIPSException;
import com.dorvavan.services.cad.common.SIPSParm;

public final class SIPSDiagRequestParm extends SIPSParm {

    public static String MERCHANT_COUNTRY = "merchant_country";
    public static String MERCHANT_ID = "merchant_id";
    public static String TRANSACTION_ID = "transaction_id";
    public static String PAYMENT_DATE = "payment_date";

    private static String mandatoryKeys[] = { MERCHANT_COUNTRY, MERCHANT_ID,
					      TRANSACTION_ID, PAYMENT_DATE };

    public static int LG_MERCHANT_COUNTRY = 2;
    public static int LG_MERCHANT_ID = 15;
    public static int LG_TRANSACTION_ID = 6;
    public static int LG_PAYMENT_DATE = 8;

    public static String ORIGIN = "origin";
    public static String AMOUNT = "amount";
    public static String VERSION = "version";
    public static String PROCESSING_CODE = "processing_code";
    public static String TRANSMISSION_DATE = "transmission_date";
    public static String CARD_NUMBER = "card_number";
    public static String CARD_VALIDITY ="card_validity";
    public static String RESPONSE_CODE = "response_code";
    public static String CVV_FLAG = "cvv_flag";
    public static String CVV_KEY = "cvv_key";
		    
    /**
     * The constructor addresses this array by position (index 0 is VERSION, index 3 is
     * TRANSMISSION_DATE), so reordering it changes which keys get defaults. AMOUNT and the card,
     * response and cvv keys have no branch in check(key, val), so any value passes there.
     */
    private static String optionalKeys[] = { VERSION, ORIGIN, 
	PROCESSING_CODE,TRANSMISSION_DATE, AMOUNT,CARD_NUMBER, CARD_VALIDITY,
					     RESPONSE_CODE,CVV_FLAG, CVV_KEY};

    public static int LG_ORIGIN = 20;
    public static int LG_VERSION = 5;
    public static int LG_PROCESSING_CODE = 2;     
    public static int LG_TRANSMISSION_DATE = 14;

    public SIPSDiagRequestParm() {
	super(mandatoryKeys, optionalKeys);
	
	String ver = Nls.getConstant("api_version");
	// Stores the api_version constant as the default for VERSION (optionalKeys[0]).
	valHash.put(optionalKeys[0], ver);

        String dateV =  getDate();
        // Stores getDate() as the default for TRANSMISSION_DATE (optionalKeys[3]); check(key, val)
        // only caps that key at 14 characters.
        valHash.put(optionalKeys[3], dateV);     
    }

    /**
     * Keys match by exact, case-sensitive comparison and only the first matching branch runs; a
     * key with no branch returns without error. Key and val must both be non-null, since compareTo
     * and length() dereference them. The four mandatory keys reject an empty value, while the
     * optional ones accept it.
     */
    public void check(String key, String val) 
	throws SIPSException {

      	if ( key.compareTo(MERCHANT_ID) == 0 ) {
	    if (val.length() == 0)
		throw new SIPSException (Nls.getErrorMessage("call_field_error") +
                              " ( "+key+ " "+ Nls.getErrorMessage("not_filled") +" ) ");
            else
            if (val.length() > LG_MERCHANT_ID)
		throw new SIPSException (Nls.getErrorMessage("call_field_error") +
                              " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");    

	    try {
		// Parses only to prove the value is numeric, and discards the result; a 15-digit value
		// such as 999999999999999 still fits in a long.
		Long.valueOf (val).longValue();
	    } catch (Exception e) {
		throw new SIPSException (Nls.getErrorMessage("call_field_error") +  
                              " ( "+key+ " "+ Nls.getErrorMessage("not_numeric") +" ) ");
	    }
	}

	else
        if (key.compareTo(MERCHANT_COUNTRY) == 0) {
            if (val.length() == 0)
		throw new SIPSException (Nls.getErrorMessage("call_field_error") +" ( "+key+ " "+ Nls.getErrorMessage("not_filled") +" ) ");
            else
            if (val.length() > LG_MERCHANT_COUNTRY)
		throw new SIPSException (Nls.getErrorMessage("call_field_error") +
                              " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");     
        }

	else
        if (key.compareTo(TRANSACTION_ID) == 0) {
	    if (val.length() == 0)
		throw new SIPSException (Nls.getErrorMessage("call_field_error") +" ( "+key+ " "+ Nls.getErrorMessage("not_filled") +" ) ");
	    else
	    if (val.length() > LG_TRANSACTION_ID)
		throw new SIPSException (Nls.getErrorMessage("call_field_error") +
                              " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");    

	    try {
		// At most 6 characters, so any digit string up to 999999 fits in an int; the parse only
		// proves the value is numeric.
		Integer.valueOf (val).intValue();
	    } catch (Exception e) {
		throw new SIPSException (Nls.getErrorMessage("call_field_error") + 
                               " ( "+key+ " "+ Nls.getErrorMessage("not_numeric") +" ) ");
	    }
	}

	else
	if (key.compareTo(PAYMENT_DATE) == 0) {
	    if (val.length() == 0)
		throw new SIPSException (Nls.getErrorMessage("call_field_error") +" ( "+key+ " "+ Nls.getErrorMessage("not_filled") +" ) ");
	    else
	    if (val.length() != LG_PAYMENT_DATE)
		throw new SIPSException (Nls.getErrorMessage("call_field_error") +
                              " ( "+key+ " "+ Nls.getErrorMessage("invalid_length") +" ) ");    

	    try {
		// Eight digits reach at most 99999999, below the int limit of 2147483647, so only
		// non-digit content fails this parse.
		Integer.valueOf (val).intValue();
	    } catch (Exception e) {
		throw new SIPSException (Nls.getErrorMessage("call_field_error") + 
                               " ( "+key+ " "+ Nls.getErrorMessage("not_numeric") +" ) ");
	    }
	}

        
                   
	else
	if (key.compareTo(ORIGIN) == 0) {	    
	    if (val.length() > LG_ORIGIN)
		throw new SIPSException (Nls.getErrorMessage("call_field_error") +
                              " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");    
	}
	else
	if (key.compareTo(VERSION) == 0) {
	    // This message carries only the key, without the length_too_long text that the other
	    // branches append.
	    if (val.length() > LG_VERSION)
		throw new SIPSException (Nls.getErrorMessage("call_field_error") +
		" ( "+key+" ) ");		

	}
	else
	if (key.compareTo(PROCESSING_CODE) == 0) {
	    if (val.length() > LG_PROCESSING_CODE)
		throw new SIPSException (Nls.getErrorMessage("call_field_error") +
                              " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");    
	}
        
       	else
	if (key.compareTo(TRANSMISSION_DATE) == 0) {
	    if (val.length() > LG_TRANSMISSION_DATE)
		throw new SIPSException (Nls.getErrorMessage("call_field_error") +
                              " ( "+key+ " "+ Nls.getErrorMessage("length_too_long") +" ) ");

	}    
    }

    /**
     * Adds no rules of its own beyond those of SIPSParm.
     */
    public void check()
	throws SIPSException {
	super.check();
    }
}
