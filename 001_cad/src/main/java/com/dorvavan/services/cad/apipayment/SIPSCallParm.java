/*
 * Defines the parameter set for a payment call: string key names split into required, optional and
 * address groups handed to SIPSParm, plus the validation rules for their values. The constructor
 * pre-fills the API version from a localized constant and the transmission date from getDate().
 * The no-argument check rebuilds checkList with one CheckParam per rule, calls the superclass
 * check, then cross-validates block_order against payment_means in checkBlockCode. check(key,
 * value) reuses the rules in checkList to test a single value by key. Failures in checkBlockCode
 * surface as a SIPSException whose message is an HTML error table built from a localized error
 * message.
 */
package com.dorvavan.services.cad.apipayment;

import com.dorvavan.services.cad.commonpay.SIPSException;
import com.dorvavan.services.cad.commonpay.SIPSParm;
import com.dorvavan.services.cad.commonpay.util.DisplayHtmlDebug;
import com.dorvavan.services.cad.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * The three key arrays below are handed to the SIPSParm constructor in the order required,
 * optional, address. Because the class is final, this rule set and the block checks cannot be
 * overridden.
 */
public final class SIPSCallParm extends SIPSParm {
	
	/**
	 * Key names used both as map keys in valHash and as the keyName of CheckParam entries.
	 * Matching in check(key, value) compares the string value, not the constant name. Changing a
	 * value here therefore changes which stored entry a rule applies to.
	 */
	public static String API_VERSION                = "version";
	public static String MERCHANT_ID                = "merchant_id";
	public static String MERCHANT_COUNTRY           = "merchant_country";
	public static String CERTIFICATE_DATE           = "certificate_date";
	public static String TRANSACTION_ID             = "transaction_id";
	public static String AMOUNT                     = "amount";
	public static String TRANSMISSION_DATE          = "transmission_date";
	public static String CURRENCY_CODE              = "currency_code";
	public static String LANGUAGE                   = "language";
	public static String BROWSER_TYPE               = "browser_type";
	public static String PAYMENT_MEANS              = "payment_means";
	public static String HEADER_FLAG                = "header_flag";
	public static String NORMAL_RETURN_URL          = "normal_return_url";
	public static String AUTOMATIC_RESPONSE_URL     = "automatic_response_url";
	public static String CANCEL_RETURN_URL          = "cancel_return_url";
	public static String NORMAL_RETURN_LOGO         = "normal_return_logo";
	public static String CANCEL_RETURN_LOGO         = "cancel_return_logo";
	public static String SUBMIT_LOGO                = "submit_logo";
	public static String LOGO_ID                    = "logo_id";
	public static String LOGO_ID2                   = "logo_id2";
	public static String CARD_LIST                  = "card_list";
	public static String TRANSACTION_CONDITION      = "transaction_condition";
	public static String ORDER_VALIDITY             = "order_validity";
	public static String BGCOLOR                    = "bgcolor";
	public static String BLOCK_ALIGN                = "block_align";
	public static String BLOCK_ORDER                = "block_order";
	public static String TEXTCOLOR                  = "textcolor";
	public static String ADVERT                     = "advert";
	public static String BACKGROUND_ID              = "background_id";
	public static String MERCHANT_LANGUAGE          = "merchant_language";
	public static String RECEIPT_COMPLEMENT         = "receipt_complement";
	public static String CADDIE                     = "caddie";
	public static String CUSTOMER_ID                = "customer_id";
	public static String CUSTOMER_EMAIL             = "customer_email";
	public static String DATA                       = "data";
	public static String RETURN_CONTEXT             = "return_context";
	public static String TEMPLATEFILE               = "templatefile";
	public static String TARGET                     = "target";
	public static String TEXTFONT                   = "textfont";
	public static String CUSTOMER_IP_ADDRESS        = "customer_ip_address";
	public static String ORDER_ID                   = "order_id";
	public static String CAPTURE_DAY                = "capture_day";
	public static String CAPTURE_MODE               = "capture_mode";
	public static String STATEMENT_REFERENCE        = "statement_reference";
	public static String CUSTOMER_PHONE             = "customer_phone";
	public static String CONFIRM_TEMPLATE           = "confirm_template";
	public static String CERTIFICATE_EXPIRED        = "certificate_expired";
	public static String CERTIFICATE_TYPE           = "certificate_type";
	public static String CERTIFICATE_VERSION        = "certificate_version";
	public static String DELIVERY_NAME              = "delivery_name";
	public static String DELIVERY_STREET            = "delivery_street";
	public static String DELIVERY_ZIPCODE           = "delivery_zipcode";
	public static String DELIVERY_CITY              = "delivery_city";
	public static String DELIVERY_COUNTRY           = "delivery_country";
	public static String BILLING_NAME               = "billing_name";
	public static String BILLING_STREET             = "billing_street";
	public static String BILLING_ZIPCODE            = "billing_zipcode";
	public static String BILLING_CITY               = "billing_city";
	public static String BILLING_COUNTRY            = "billing_country";
	
	/**
	 * From here the keys cover extended delivery, billing, customer and home details.
	 * SCORING_CONTROLS and the DELIVERY_ and BILLING_ keys go into addressKeys. The CUSTOMER_ and
	 * HOME_ keys go into optionalKeys.
	 */
	public static String SCORING_CONTROLS           = "scoring_controls";
	public static String DELIVERY_TITLE             = "delivery_title";
	public static String DELIVERY_FIRSTNAME         = "delivery_firstname";
	public static String DELIVERY_COMPANY           = "delivery_company";
	public static String DELIVERY_STREETNUMBER      = "delivery_streetnumber";
	public static String DELIVERY_STATE             = "delivery_state";
	public static String DELIVERY_ADDITIONAL1       = "delivery_additional1";
	public static String DELIVERY_ADDITIONAL2       = "delivery_additional2";
	public static String DELIVERY_ADDITIONAL3       = "delivery_additional3";
	public static String DELIVERY_EMAIL             = "delivery_email";
	public static String DELIVERY_PHONE             = "delivery_phone";
	public static String BILLING_TITLE              = "billing_title";
	public static String BILLING_FIRSTNAME          = "billing_firstname";
	public static String BILLING_COMPANY            = "billing_company";
	public static String BILLING_STREETNUMBER       = "billing_streetnumber";
	public static String BILLING_STATE              = "billing_state";
	public static String BILLING_ADDITIONAL1        = "billing_additional1";
	public static String BILLING_ADDITIONAL2        = "billing_additional2";
	public static String BILLING_ADDITIONAL3        = "billing_additional3";
	public static String BILLING_EMAIL              = "billing_email";
	public static String BILLING_PHONE              = "billing_phone";
	public static String CUSTOMER_TITLE             = "customer_title";
	public static String CUSTOMER_NAME              = "customer_name";
	/**
	 * The constant name and the key string differ here: the value is "customer_firstname", with no
	 * underscore inside firstname. That string is what gets stored and checked.
	 * CUSTOMER_BIRTH_DATE below follows the same pattern.
	 */
	public static String CUSTOMER_FIRST_NAME        = "customer_firstname";
	public static String CUSTOMER_BIRTH_DATE        = "customer_birthdate";
	public static String CUSTOMER_MOBILE_PHONE      = "customer_mobile_phone";
	public static String CUSTOMER_NATIONALITY_COUNTRY = "customer_nationality_country";
	public static String CUSTOMER_BIRTH_ZIPCODE     = "customer_birth_zipcode";
	public static String CUSTOMER_BIRTH_CITY        = "customer_birth_city";
	public static String HOME_ADDITIONAL1           = "home_additional1";
	public static String HOME_ADDITIONAL2           = "home_additional2";
	public static String HOME_ADDITIONAL3           = "home_additional3";
	public static String HOME_CITY                  = "home_city";
	public static String HOME_COUNTRY               = "home_country";
	public static String HOME_STATE                 = "home_state";
	public static String HOME_STREET                = "home_street";
	public static String HOME_STREETNUMBER          = "home_streetnumber";
	public static String HOME_ZIPCODE               = "home_zipcode";


      /**
       * Eight keys. The constructor writes into index 0 and index 5 directly, so those positions
       * must stay API_VERSION and TRANSMISSION_DATE. Otherwise the pre-filled values land under
       * other keys.
       */
      private static String[] requiredKeys = {
	API_VERSION, MERCHANT_ID, MERCHANT_COUNTRY, CERTIFICATE_DATE, TRANSACTION_ID, 
	TRANSMISSION_DATE, AMOUNT, CURRENCY_CODE 
	};
      /**
       * Second group passed to the SIPSParm constructor. Being listed here does not stop check()
       * from attaching a ValueExist rule to a key, as it does for NORMAL_RETURN_URL and
       * CANCEL_RETURN_URL.
       */
      private static String[] optionalKeys = {
	LANGUAGE, BROWSER_TYPE, PAYMENT_MEANS, HEADER_FLAG, 
	NORMAL_RETURN_URL, AUTOMATIC_RESPONSE_URL, CANCEL_RETURN_URL, NORMAL_RETURN_LOGO, 
	CANCEL_RETURN_LOGO, SUBMIT_LOGO, LOGO_ID, LOGO_ID2, CARD_LIST, TRANSACTION_CONDITION, 
	ORDER_VALIDITY, BGCOLOR, BLOCK_ALIGN, BLOCK_ORDER, TEXTCOLOR, ADVERT, 
	BACKGROUND_ID, MERCHANT_LANGUAGE, RECEIPT_COMPLEMENT, CADDIE, 
	CUSTOMER_ID, CUSTOMER_EMAIL, DATA, RETURN_CONTEXT, TEMPLATEFILE, TARGET, 
	TEXTFONT, CUSTOMER_IP_ADDRESS, ORDER_ID, CAPTURE_DAY, CAPTURE_MODE, 
	STATEMENT_REFERENCE, CUSTOMER_PHONE, CONFIRM_TEMPLATE, CERTIFICATE_EXPIRED, 
	CERTIFICATE_TYPE, CERTIFICATE_VERSION,
	CUSTOMER_TITLE, CUSTOMER_NAME, CUSTOMER_FIRST_NAME, CUSTOMER_BIRTH_DATE,
	CUSTOMER_MOBILE_PHONE, CUSTOMER_NATIONALITY_COUNTRY, CUSTOMER_BIRTH_ZIPCODE, 
	CUSTOMER_BIRTH_CITY, HOME_ADDITIONAL1, HOME_ADDITIONAL2,
	HOME_ADDITIONAL3, HOME_CITY, HOME_COUNTRY,
	HOME_STATE, HOME_STREET, HOME_STREETNUMBER,
	HOME_ZIPCODE                        
	};
      /**
       * Billing, delivery and scoring keys passed as the third group. Their length limits are
       * registered in check() like those of any other key.
       */
      private static String[] addressKeys = {
	BILLING_NAME, BILLING_STREET, BILLING_ZIPCODE, BILLING_CITY, BILLING_COUNTRY, 
	DELIVERY_NAME, DELIVERY_STREET, DELIVERY_ZIPCODE, DELIVERY_CITY, DELIVERY_COUNTRY,
	BILLING_EMAIL, BILLING_PHONE, SCORING_CONTROLS,
	DELIVERY_TITLE, DELIVERY_FIRSTNAME, DELIVERY_COMPANY,
	DELIVERY_STREETNUMBER, DELIVERY_STATE, DELIVERY_ADDITIONAL1,
	DELIVERY_ADDITIONAL2, DELIVERY_ADDITIONAL3, DELIVERY_EMAIL,
	DELIVERY_PHONE, BILLING_TITLE, BILLING_FIRSTNAME,
	BILLING_COMPANY, BILLING_STREETNUMBER, BILLING_STATE,
	BILLING_ADDITIONAL1, BILLING_ADDITIONAL2, BILLING_ADDITIONAL3
	};

/**
 * Builds the key groups through super and then stamps the two required values the caller is not
 * expected to supply: the API version and the transmission date.
 */
public SIPSCallParm()
  {
    // Java requires super to run first. valHash is written right after, so it has to exist once
    // the SIPSParm constructor returns.
    super (requiredKeys, optionalKeys, addressKeys);

    // set api version
    String api_version = com.dorvavan.services.cad.commonpay.Nls.getConstant("api_version");
    // requiredKeys[0] is API_VERSION. Its value comes from the commonpay Nls constant
    // "api_version" and is checked later against the 5-character maximum registered in check().
    valHash.put(requiredKeys[0], api_version);
	String transmission_date = getDate();
    // requiredKeys[5] is TRANSMISSION_DATE. It is stamped once, at construction, so the instance
    // keeps the date from when it was created unless the key is set again. check() limits it to 14
    // characters.
    valHash.put(requiredKeys[5], transmission_date);
  }

/**
 * Runs every rule in checkList whose key name equals keyName, in list order, against the given
 * value. A key with no registered rule passes without any test. checkList is reassigned at the
 * start of the no-argument check(), so the rules seen here are the ones that method last built.
 * Example: for MERCHANT_ID three rules match (max length 15, value exists, numeric). If startTest
 * throws on one of them, the remaining rules are not run.
 */
@Override
public final void check(String keyName, String value) throws SIPSException, Exception {
    // check the value with the defined tests
    for (Iterator i = checkList.iterator(); i.hasNext(); ) {
	// The raw Iterator yields Object, hence the cast. A list entry of another type would fail here
	// with a ClassCastException.
	CheckParam param = (CheckParam) i.next();
	// Several entries can share one key, so the loop keeps going after a match instead of
	// stopping.
	if (param.getKeyName().equals(keyName)) {
	    param.startTest(value);
	}
    }
}

/**
 * Rebuilds the whole rule list on each call, so repeated calls never pile up duplicate rules. It
 * then delegates to super.check() and ends with checkBlockCode. The "position" comments give each
 * rule's index in the list.
 */
@Override
public final void check() throws SIPSException, Exception {
    // A fresh list replaces whatever the field held, which also discards any rules left from an
    // earlier call.
    checkList = new ArrayList<CheckParam>();
    // test for required fields
    checkList.add(new CheckParam().setTestMaxLength(0, API_VERSION, 5)); // position 0
    // MERCHANT_ID carries three rules (length, presence, numeric). check(key, value) runs them in
    // exactly this order.
    checkList.add(new CheckParam().setTestMaxLength(0, MERCHANT_ID, 15)); // position 1
    checkList.add(new CheckParam().setTestValueExist(0, MERCHANT_ID)); // position 2
    checkList.add(new CheckParam().setTestNumeric(0, MERCHANT_ID)); // position 3
    checkList.add(new CheckParam().setTestValueExist(0, AMOUNT)); // position 4
    // The amount rule takes two numbers, 3 and 12, where the max-length rules take a single limit.
    checkList.add(new CheckParam().setTestAmountLength(0, AMOUNT, 3, 12)); // position 5
    checkList.add(new CheckParam().setTestNumeric(0, AMOUNT)); // position 6
    checkList.add(new CheckParam().setTestMaxLength(0, TRANSACTION_ID, 6)); // position 7
    checkList.add(new CheckParam().setTestNumeric(0, TRANSACTION_ID)); // position 8
    // MERCHANT_COUNTRY gets both a two-character limit and a lowercase rule.
    checkList.add(new CheckParam().setTestMaxLength(0, MERCHANT_COUNTRY, 2)); // position 9
    checkList.add(new CheckParam().setTestLowerCase(0, MERCHANT_COUNTRY)); // position 10
    checkList.add(new CheckParam().setTestMaxLength(0, TRANSMISSION_DATE, 14)); // position 11
    // CURRENCY_CODE gets setTestEquals with 3 plus a numeric rule, while most keys get only
    // setTestMaxLength.
    checkList.add(new CheckParam().setTestEquals(0, CURRENCY_CODE, 3)); // position 12
    checkList.add(new CheckParam().setTestNumeric(0, CURRENCY_CODE)); // position 13
    // test for optional fields
    checkList.add(new CheckParam().setTestEquals(0, LANGUAGE, 2)); // position 14
    checkList.add(new CheckParam().setTestLowerCase(0, LANGUAGE)); // position 15
    checkList.add(new CheckParam().setTestMaxLength(0, BROWSER_TYPE, 128)); // position 16
    checkList.add(new CheckParam().setTestMaxLength(0, PAYMENT_MEANS, 128)); // position 17
    checkList.add(new CheckParam().setTestMaxLength(0, HEADER_FLAG, 3)); // position 18
    checkList.add(new CheckParam().setTestMaxLength(0, NORMAL_RETURN_URL, 511)); // position 19
    // Although NORMAL_RETURN_URL is in optionalKeys, a ValueExist rule is registered for it, as
    // for CANCEL_RETURN_URL at position 23.
    checkList.add(new CheckParam().setTestValueExist(0, NORMAL_RETURN_URL)); // position 20
    checkList.add(new CheckParam().setTestMaxLength(0, AUTOMATIC_RESPONSE_URL, 511)); // position 21
    checkList.add(new CheckParam().setTestMaxLength(0, CANCEL_RETURN_URL, 511)); // position 22
    checkList.add(new CheckParam().setTestValueExist(0, CANCEL_RETURN_URL)); // position 23
    checkList.add(new CheckParam().setTestMaxLength(0, NORMAL_RETURN_LOGO, 50)); // position 24
    checkList.add(new CheckParam().setTestMaxLength(0, CANCEL_RETURN_LOGO, 50)); // position 25
    checkList.add(new CheckParam().setTestMaxLength(0, SUBMIT_LOGO, 50)); // position 26
    checkList.add(new CheckParam().setTestMaxLength(0, LOGO_ID, 32)); // position 27
    checkList.add(new CheckParam().setTestMaxLength(0, LOGO_ID2, 32)); // position 28
    checkList.add(new CheckParam().setTestMaxLength(0, CARD_LIST, 128)); // position 29
    checkList.add(new CheckParam().setTestMaxLength(0, TRANSACTION_CONDITION, 64)); // position 30
    checkList.add(new CheckParam().setTestMaxLength(0, ORDER_VALIDITY, 2)); // position 31
    checkList.add(new CheckParam().setTestMaxLength(0, BGCOLOR, 7)); // position 32
    checkList.add(new CheckParam().setTestMaxLength(0, BLOCK_ALIGN, 12)); // position 33
    // BLOCK_ORDER only gets a length limit here. Its content is parsed and range-checked
    // separately in checkBlockCode.
    checkList.add(new CheckParam().setTestMaxLength(0, BLOCK_ORDER, 32)); // position 34
    checkList.add(new CheckParam().setTestMaxLength(0, TEXTCOLOR, 7)); // position 35
    checkList.add(new CheckParam().setTestMaxLength(0, ADVERT, 32)); // position 36
    checkList.add(new CheckParam().setTestMaxLength(0, BACKGROUND_ID, 32)); // position 37
    checkList.add(new CheckParam().setTestEquals(0, MERCHANT_LANGUAGE, 2)); // position 38
    checkList.add(new CheckParam().setTestLowerCase(0, MERCHANT_LANGUAGE)); // position 39
    checkList.add(new CheckParam().setTestMaxLength(0, RECEIPT_COMPLEMENT, 3072)); // position 40
    checkList.add(new CheckParam().setTestMaxLength(0, CADDIE, 2048)); // position 41
    checkList.add(new CheckParam().setTestMaxLength(0, CUSTOMER_ID, 19)); // position 42
    checkList.add(new CheckParam().setTestMaxLength(0, CUSTOMER_EMAIL, 128)); // position 43
    checkList.add(new CheckParam().setTestMaxLength(0, DATA, 2048)); // position 44
    checkList.add(new CheckParam().setTestMaxLength(0, RETURN_CONTEXT, 256)); // position 45
    checkList.add(new CheckParam().setTestMaxLength(0, TEMPLATEFILE, 32)); // position 46
    checkList.add(new CheckParam().setTestMaxLength(0, TARGET, 32)); // position 47
    checkList.add(new CheckParam().setTestMaxLength(0, TEXTFONT, 64)); // position 48
    checkList.add(new CheckParam().setTestMaxLength(0, CUSTOMER_IP_ADDRESS, 19)); // position 49
    checkList.add(new CheckParam().setTestMaxLength(0, ORDER_ID, 32)); // position 50
    checkList.add(new CheckParam().setTestMaxLength(0, CAPTURE_DAY, 2)); // position 51
    checkList.add(new CheckParam().setTestNumeric(0, CAPTURE_DAY)); // position 52
    checkList.add(new CheckParam().setTestMaxLength(0, CAPTURE_MODE, 20)); // position 53
    // CERTIFICATE_DATE is in requiredKeys, but its length rule sits here among the optional-field
    // rules.
    checkList.add(new CheckParam().setTestMaxLength(0, CERTIFICATE_DATE, 8)); // position 54
    checkList.add(new CheckParam().setTestMaxLength(0, CERTIFICATE_EXPIRED, 8)); // position 55
    checkList.add(new CheckParam().setTestMaxLength(0, CERTIFICATE_TYPE, 5)); // position 56
    checkList.add(new CheckParam().setTestMaxLength(0, CERTIFICATE_VERSION, 5)); // position 57
    checkList.add(new CheckParam().setTestMaxLength(0, STATEMENT_REFERENCE, 100)); // position 58
    checkList.add(new CheckParam().setTestMaxLength(0, CUSTOMER_PHONE, 10)); // position 59
    checkList.add(new CheckParam().setTestMaxLength(0, CONFIRM_TEMPLATE, 50)); // position 60
    // The address-group rules start here with SCORING_CONTROLS, followed by the delivery and then
    // the billing fields.
    checkList.add(new CheckParam().setTestMaxLength(0, SCORING_CONTROLS, 200)); // position 61
    checkList.add(new CheckParam().setTestMaxLength(0, DELIVERY_TITLE, 5)); // position 62
    checkList.add(new CheckParam().setTestMaxLength(0, DELIVERY_NAME, 50)); // position 63
    checkList.add(new CheckParam().setTestMaxLength(0, DELIVERY_FIRSTNAME, 50)); // position 64
    checkList.add(new CheckParam().setTestMaxLength(0, DELIVERY_STREETNUMBER, 10)); // position 65
    checkList.add(new CheckParam().setTestMaxLength(0, DELIVERY_STREET, 50)); // position 66
    checkList.add(new CheckParam().setTestMaxLength(0, DELIVERY_ZIPCODE, 10)); // position 67
    checkList.add(new CheckParam().setTestMaxLength(0, DELIVERY_STATE, 30)); // position 68
    checkList.add(new CheckParam().setTestMaxLength(0, DELIVERY_CITY, 50)); // position 69
    checkList.add(new CheckParam().setTestMaxLength(0, DELIVERY_COUNTRY, 3)); // position 70
    checkList.add(new CheckParam().setTestMaxLength(0, DELIVERY_ADDITIONAL1, 50)); // position 71
    checkList.add(new CheckParam().setTestMaxLength(0, DELIVERY_ADDITIONAL2, 50)); // position 72
    checkList.add(new CheckParam().setTestMaxLength(0, DELIVERY_ADDITIONAL3, 50)); // position 73
    checkList.add(new CheckParam().setTestMaxLength(0, DELIVERY_EMAIL, 50)); // position 74
    checkList.add(new CheckParam().setTestMaxLength(0, DELIVERY_PHONE, 30)); // position 75
    checkList.add(new CheckParam().setTestMaxLength(0, BILLING_TITLE, 5)); // position 76
    checkList.add(new CheckParam().setTestMaxLength(0, BILLING_NAME, 50)); // position 77
    checkList.add(new CheckParam().setTestMaxLength(0, BILLING_FIRSTNAME, 50)); // position 78
    checkList.add(new CheckParam().setTestMaxLength(0, BILLING_STREETNUMBER, 10)); // position 79
    checkList.add(new CheckParam().setTestMaxLength(0, BILLING_STREET, 50)); // position 80
    checkList.add(new CheckParam().setTestMaxLength(0, BILLING_ZIPCODE, 10)); // position 81
    checkList.add(new CheckParam().setTestMaxLength(0, BILLING_STATE, 30)); // position 82
    checkList.add(new CheckParam().setTestMaxLength(0, BILLING_CITY, 50)); // position 83
    checkList.add(new CheckParam().setTestMaxLength(0, BILLING_COUNTRY, 3)); // position 84
    checkList.add(new CheckParam().setTestMaxLength(0, BILLING_ADDITIONAL1, 50)); // position 85
    checkList.add(new CheckParam().setTestMaxLength(0, BILLING_ADDITIONAL2, 50)); // position 86
    checkList.add(new CheckParam().setTestMaxLength(0, BILLING_ADDITIONAL3, 50)); // position 87
    checkList.add(new CheckParam().setTestMaxLength(0, BILLING_EMAIL, 50)); // position 88
    checkList.add(new CheckParam().setTestMaxLength(0, BILLING_PHONE, 30)); // position 89
    // The customer and home rules follow. Of these, only the birth date, mobile phone, home street
    // number and home zipcode also get a numeric rule.
    checkList.add(new CheckParam().setTestMaxLength(0, CUSTOMER_TITLE, 3)); // position 90
    checkList.add(new CheckParam().setTestMaxLength(0, CUSTOMER_NAME, 30)); // position 91
    checkList.add(new CheckParam().setTestMaxLength(0, CUSTOMER_FIRST_NAME, 30)); // position 92
    checkList.add(new CheckParam().setTestMaxLength(0, CUSTOMER_BIRTH_DATE, 8)); // position 93
    checkList.add(new CheckParam().setTestNumeric(0, CUSTOMER_BIRTH_DATE)); // position 94
    checkList.add(new CheckParam().setTestMaxLength(0, CUSTOMER_MOBILE_PHONE, 30)); // position 95
    checkList.add(new CheckParam().setTestNumeric(0, CUSTOMER_MOBILE_PHONE)); // position 96
    checkList.add(new CheckParam().setTestMaxLength(0, CUSTOMER_NATIONALITY_COUNTRY, 3)); // position 97
    checkList.add(new CheckParam().setTestMaxLength(0, CUSTOMER_BIRTH_ZIPCODE, 10)); // position 98
    checkList.add(new CheckParam().setTestMaxLength(0, CUSTOMER_BIRTH_CITY, 50)); // position 99
    checkList.add(new CheckParam().setTestMaxLength(0, HOME_ADDITIONAL1, 50)); // position 100
    checkList.add(new CheckParam().setTestMaxLength(0, HOME_ADDITIONAL2, 50)); // position 101
    checkList.add(new CheckParam().setTestMaxLength(0, HOME_ADDITIONAL3, 50)); // position 102
    checkList.add(new CheckParam().setTestMaxLength(0, HOME_CITY, 50)); // position 103
    checkList.add(new CheckParam().setTestMaxLength(0, HOME_COUNTRY, 3)); // position 104
    checkList.add(new CheckParam().setTestMaxLength(0, HOME_STATE, 30)); // position 105
    checkList.add(new CheckParam().setTestMaxLength(0, HOME_STREET, 50)); // position 106
    checkList.add(new CheckParam().setTestMaxLength(0, HOME_STREETNUMBER, 10)); // position 107
    // The home street number and zipcode are checked as numeric, unlike the delivery and billing
    // ones, which only get length limits.
    checkList.add(new CheckParam().setTestNumeric(0, HOME_STREETNUMBER)); // position 108
    checkList.add(new CheckParam().setTestMaxLength(0, HOME_ZIPCODE, 10)); // position 109
    checkList.add(new CheckParam().setTestNumeric(0, HOME_ZIPCODE)); // position 110
    // Runs after checkList is complete. checkBlockCode below is reached only if super.check()
    // returns without throwing.
    super.check();

    // test block tags codes
    checkBlockCode();
}
/**
 * Validates BLOCK_ORDER, then PAYMENT_MEANS against it. block_order must be a non-empty comma list
 * of integers, each within the web Nls constants BLOCK_MIN and BLOCK_MAX. payment_means, if
 * non-empty, must be name,position pairs whose position appears in block_order.
 */
protected final void checkBlockCode() throws SIPSException {
   // getValue returns an Object, hence the cast.
   String block_order = (String) getValue(BLOCK_ORDER);
   // Stays null unless block_order is non-empty. The null test after the if turns that into a
   // failure, so an empty block_order is rejected.
   Vector blockCodeOrder = null;
   if (block_order.compareTo("") != 0) {
      String[] blockCodeOrderFields = StringUtil.split(",", block_order);
      blockCodeOrder = new Vector();
      // test for numbers
      try {
	 for (int i = 0; i < blockCodeOrderFields.length; i++) {
		// A field that is not an integer, such as "a", throws NumberFormatException here and ends
		// in the catch.
		int value = Integer.valueOf(blockCodeOrderFields[i]).intValue();
		// BLOCK_MAX and BLOCK_MIN are fetched and parsed on every iteration. A non-numeric
		// constant would also end in the catch.
		if (value > Integer.valueOf(com.dorvavan.services.cad.apipayment.web.Nls.getConstant("BLOCK_MAX")).intValue())
		   throw new SIPSException(DisplayHtmlDebug.displayErrorTable(Nls.getErrorMessage("block_order_")));
		if (value < Integer.valueOf(com.dorvavan.services.cad.apipayment.web.Nls.getConstant("BLOCK_MIN")).intValue())
		   throw new SIPSException(DisplayHtmlDebug.displayErrorTable(Nls.getErrorMessage("block_order_")));
		// Stores the original text, not the parsed int, so the later contains() compares strings.
		// For example, "02" passes the range test but only matches a payment position written
		// exactly "02".
		blockCodeOrder.addElement(blockCodeOrderFields[i]);
	 }
      }
      catch (Exception ex) {
        throw new SIPSException(DisplayHtmlDebug.displayErrorTable(Nls.getErrorMessage("block_order_")));
      }
   }
   // At this point null means block_order was empty, since the branch above either creates the
   // vector or throws.
   if (blockCodeOrder == null)
     throw new SIPSException(DisplayHtmlDebug.displayErrorTable(Nls.getErrorMessage("block_order_")));

   // test payment_means code and positions
   String payment_means = (String) getValue(PAYMENT_MEANS);
   // An empty payment_means skips all pair checks. Past this point blockCodeOrder is non-null,
   // because the null case has already thrown.
   if (payment_means.compareTo("") != 0) {
      // Fields alternate name, position: "CB,2,VISA,2" gives ["CB","2","VISA","2"].
      String[] paymentMeansFields = StringUtil.split(",", payment_means);
      
      try {
	 // Pairs are required. "CB,2,VISA,2" has 4 fields and passes, while "CB,2,VISA" has 3 and
	 // fails here.
	 if (paymentMeansFields.length %2 != 0)
	   throw new SIPSException(DisplayHtmlDebug.displayErrorTable(Nls.getErrorMessage("payment_means_")));
         // Steps by two over name/position pairs. Because the length is even, i+1 is always in
         // range.
         for (int i = 0; i < paymentMeansFields.length; i+=2) {
            // Only the emptiness of the name is tested, not its content.
            if (paymentMeansFields[i].length() == 0)
	       throw new SIPSException(DisplayHtmlDebug.displayErrorTable(Nls.getErrorMessage("payment_means_")));
	    // A non-integer position throws NumberFormatException, which the catch turns into the
	    // payment_means_ error.
	    int value = Integer.valueOf(paymentMeansFields[i+1]).intValue();
	    // Only BLOCK_MAX is tested here. A position below BLOCK_MIN still fails at the contains()
	    // test, because every string in blockCodeOrder already passed the BLOCK_MIN test.
	    if (value > Integer.valueOf(com.dorvavan.services.cad.apipayment.web.Nls.getConstant("BLOCK_MAX")).intValue())
	       throw new SIPSException(DisplayHtmlDebug.displayErrorTable(Nls.getErrorMessage("payment_means_")));
	    // Every position must appear in block_order. Trace: block_order "1,2,3" and payment_means
	    // "CB,2,VISA,4". The first pair passes, then "4" is missing from the vector and this
	    // throws. If BLOCK_MAX were below 4, the test above would throw first with the same
	    // message.
	    if (!blockCodeOrder.contains(paymentMeansFields[i+1]))
	       throw new SIPSException(DisplayHtmlDebug.displayErrorTable(Nls.getErrorMessage("payment_means_")));
	 }
      }
      catch (Exception ex) {
	 // As in the block_order loop, every failure inside the try, including the SIPSExceptions
	 // thrown there, is replaced by one SIPSException carrying the payment_means_ message.
	 throw new SIPSException(DisplayHtmlDebug.displayErrorTable(Nls.getErrorMessage("payment_means_")));
      }
   }
}
}
