/*
 * Describes the name-value fields of a payment server response and validates them. The constructor
 * passes two ordered key arrays to the SIPSParm base, seeds the transmission date field and builds
 * a list of CheckParam tests. Later, check(key, value) scans that list and runs every test
 * registered for the given key, so it depends on the constructor having filled checkList first.
 * The public key strings are shared by the arrays, by the tests and by callers that read values
 * back, such as the Response demo.
 */
package com.dorvavan.services.cad.apipayment;

import com.dorvavan.services.cad.commonpay.SIPSException;
import com.dorvavan.services.cad.commonpay.SIPSParm;

import java.util.ArrayList;


public final class SIPSResponseParm
extends SIPSParm
{
	/**
	 * Header field names. Callers pass these same strings to getValue, and check compares them
	 * exactly, case included.
	 */
	public static String MERCHANT_ID         = "merchant_id";
	public static String AMOUNT              = "amount";
	public static String TRANSACTION_ID      = "transaction_id";
	public static String MERCHANT_COUNTRY    = "merchant_country";
	public static String CURRENCY_CODE       = "currency_code";
	public static String TRANSMISSION_DATE   = "transmission_date";

	/**
	 * Order matters here: the constructor reads headerKeys[5] as the transmission date, so
	 * inserting or moving an entry before it would store the date under another key.
	 */
	private static String headerKeys[] =
	{
		MERCHANT_ID,
		AMOUNT,
		TRANSACTION_ID,
		MERCHANT_COUNTRY,
		CURRENCY_CODE,
		TRANSMISSION_DATE
	};

	/**
	 * Body field names. This group and the one below are joined in bodyKeys in the same order.
	 */
	public static String LANGUAGE            = "language";
	public static String PAYMENT_MEANS       = "payment_means";
	public static String PAYMENT_TIME        = "payment_time";
	public static String PAYMENT_DATE        = "payment_date";
	public static String RESPONSE_CODE       = "response_code";
	public static String PAYMENT_CERTIFICATE = "payment_certificate";
	public static String AUTHORISATION_ID    = "authorisation_id";

	public static String MERCHANT_LANGUAGE       = "merchant_language";
	public static String CARD_NUMBER             = "card_number";
	public static String RECEIPT_COMPLEMENT      = "receipt_complement";
	public static String CADDIE                  = "caddie";
	public static String CUSTOMER_ID             = "customer_id";
	public static String CUSTOMER_EMAIL          = "customer_email";
	public static String TRANSACTION_CONDITION   = "transaction_condition";
	public static String ORDER_VALIDITY          = "order_validity";
	public static String DATA                    = "data";
	public static String RETURN_CONTEXT          = "return_context";
	public static String CUSTOMER_IP_ADDRESS     = "customer_ip_address";
	public static String ORDER_ID                = "order_id";
	public static String CAPTURE_DAY             = "capture_day";
	public static String CAPTURE_MODE            = "capture_mode";
	public static String CIPHERED_CID            = "ciphered_cid";
	public static String CARD_DATA               = "card_data";
	public static String CVV_RESPONSE_CODE       = "cvv_response_code";
	public static String CVV_FLAG                = "cvv_flag";
	public static String BANK_RESPONSE_CODE      = "bank_response_code";
	public static String COMPLEMENTARY_CODE      = "complementary_code";
	public static String COMPLEMENTARY_INFO      = "complementary_info";
	public static String STATEMENT_REFERENCE     = "statement_reference";
	public static String CARD_VALIDITY           = "card_validity";
	public static String SCORE_COLOR             = "score_color";
	public static String SCORE_INFO              = "score_info";
	public static String UPAN                    = "upan";
	public static String SCORE_VALUE             = "score_value";
	public static String SCORE_THRESHOLD         = "score_threshold";
	public static String SCORE_PROFILE           = "score_profile";
	public static String THREED_LS_CODE          = "threed_ls_code";
	public static String THREED_RELEGATION_CODE  = "threed_relegation_code";

	/**
	 * Holds every body key declared above, in declaration order, and is the second argument to the
	 * base constructor.
	 */
	private static String bodyKeys[] =
	{
		LANGUAGE,
		PAYMENT_MEANS,
		PAYMENT_TIME,
		PAYMENT_DATE,
		RESPONSE_CODE,
		PAYMENT_CERTIFICATE,
		AUTHORISATION_ID,

		MERCHANT_LANGUAGE,
		CARD_NUMBER,
		RECEIPT_COMPLEMENT,
		CADDIE,
		CUSTOMER_ID,
		CUSTOMER_EMAIL,
		TRANSACTION_CONDITION,
		ORDER_VALIDITY,
		DATA,
		RETURN_CONTEXT,
		CUSTOMER_IP_ADDRESS,
		ORDER_ID,
		CAPTURE_DAY,
		CAPTURE_MODE,
		CIPHERED_CID,
		CARD_DATA,
		CVV_RESPONSE_CODE,
		CVV_FLAG,
		BANK_RESPONSE_CODE,
		COMPLEMENTARY_CODE,
		COMPLEMENTARY_INFO,
		STATEMENT_REFERENCE,
		CARD_VALIDITY,
		SCORE_COLOR,
		SCORE_INFO,
		UPAN,
		SCORE_VALUE,
		SCORE_THRESHOLD,
		SCORE_PROFILE,
		THREED_LS_CODE,
		THREED_RELEGATION_CODE
	};

	/**
	 * Builds the field set and its tests; each object fills its own checkList, so tests belong to
	 * the instance, not the class.
	 */
	public SIPSResponseParm()
	{
		// Java requires the base constructor to run first; the next line then writes into the
		// inherited valHash.
		super(headerKeys, bodyKeys);
		// Seeds TRANSMISSION_DATE (index 5) with the value of getDate(), so that field holds a
		// value from construction on.
		this.valHash.put( headerKeys[5], getDate());

		// Assigning a fresh list replaces whatever checkList held after the base constructor, so
		// only the tests added below apply to this object.
		checkList = new ArrayList<CheckParam>();
		
		
		// Each entry ties one test to one key name, and the number after the key is the limit
		// handed to the setter, e.g. 15 for merchant_id.
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.MERCHANT_ID,			15));
		// amount gets three tests, which check runs in this order: setTestMaxLength with 12,
		// setTestAmountLength with bounds 3 and 12, then setTestNumeric.
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.AMOUNT,				12));
		checkList.add(new CheckParam().setTestAmountLength(1,SIPSResponseParm.AMOUNT,			3,12));
		checkList.add(new CheckParam().setTestNumeric(1,	SIPSResponseParm.AMOUNT));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.TRANSACTION_ID,		6));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.MERCHANT_COUNTRY,		2));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.CURRENCY_CODE,			3));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.TRANSMISSION_DATE,		14));

		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.LANGUAGE,				2));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.PAYMENT_MEANS,			12));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.PAYMENT_TIME,			6));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.PAYMENT_DATE,			8));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.RESPONSE_CODE,			2));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.PAYMENT_CERTIFICATE,	12));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.AUTHORISATION_ID,		10));

		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.MERCHANT_LANGUAGE,		2));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.CARD_NUMBER,			7));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.RECEIPT_COMPLEMENT,	3072));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.CADDIE,				2048));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.CUSTOMER_ID,			19));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.CUSTOMER_EMAIL,		128));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.TRANSACTION_CONDITION,	64));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.ORDER_VALIDITY,		2));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.DATA,					2048));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.RETURN_CONTEXT,		256));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.CUSTOMER_IP_ADDRESS,	19));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.ORDER_ID,				32));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.CAPTURE_DAY,			2));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.CAPTURE_MODE,			20));
		// No test is registered for ciphered_cid, card_data, cvv_response_code, cvv_flag,
		// bank_response_code, complementary_code or complementary_info, so check runs nothing for
		// those seven keys.
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.STATEMENT_REFERENCE,	100));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.CARD_VALIDITY,	6));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.SCORE_COLOR,	30));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.SCORE_INFO,	512));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.UPAN,	23));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.SCORE_VALUE,	10));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.SCORE_THRESHOLD,		10));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.SCORE_PROFILE,			50));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.THREED_LS_CODE,		1));
		checkList.add(new CheckParam().setTestMaxLength(1,	SIPSResponseParm.THREED_RELEGATION_CODE,1));
	}

	/**
	 * Runs every test whose key name equals key, in the order they were added. For example,
	 * check("amount", "96426") runs three tests, while check("cvv_flag", v) runs none and returns
	 * normally.
	 */
	@Override
	public final void check(String key, String value)
		throws SIPSException, Exception
	{
		// The loop has no early exit after a match, because one key can have several tests. If a
		// test throws, the exception leaves check and the remaining tests for that key are
		// skipped.
		for(CheckParam c : (ArrayList<CheckParam>) checkList)
			if(c.getKeyName().equals(key))
				c.startTest(value);
	}

}
