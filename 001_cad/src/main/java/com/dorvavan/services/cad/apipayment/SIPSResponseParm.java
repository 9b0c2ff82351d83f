/*
 * Describes the fields a payment-server response may carry and the format rules each one must
 * meet. The constructor hands the primary and secondary key names to SIPSParm, stores the
 * transmission date straight into the inherited valHash, and then fills the inherited checkList
 * with one CheckParam per rule. check(name, value) walks that list and runs every rule keyed to
 * the name. A field with several rules, such as amount, is tested by each in list order, and a
 * name with no rule is accepted without any test.
 */
package com.dorvavan.services.cad.apipayment;

import com.dorvavan.services.cad.commonpay.SIPSException;
import com.dorvavan.services.cad.commonpay.SIPSParm;

import java.util.ArrayList;

public final class SIPSResponseParm extends SIPSParm {
	/**
	 * Key names are public, static and not final. The arrays below copy their values when the
	 * class initialises, so if one of these fields is later given a new string, the arrays keep
	 * the old one.
	 */
	public static String MERCHANT_ID = "merchant_id";
	public static String AMOUNT = "amount";
	public static String TRANSACTION_ID = "transaction_id";
	public static String MERCHANT_COUNTRY = "merchant_country";
	public static String CURRENCY_CODE = "currency_code";
	public static String TRANSMISSION_DATE = "transmission_date";
	/**
	 * Position matters here: the constructor reads index 5 as the transmission date key, so
	 * inserting or reordering entries would store the date under another field.
	 */
	private static String[] primaryParamNames = {
		MERCHANT_ID,
		AMOUNT,
		TRANSACTION_ID,
		MERCHANT_COUNTRY,
		CURRENCY_CODE,
		TRANSMISSION_DATE
	};

	/**
	 * Secondary key names; they are collected in the array below and passed to SIPSParm as the
	 * second group.
	 */
	public static String LANGUAGE = "language";
	public static String PAYMENT_MEANS = "payment_means";
	public static String PAYMENT_TIME = "payment_time";
	public static String PAYMENT_DATE = "payment_date";
	public static String RESPONSE_CODE = "response_code";
	public static String PAYMENT_CERTIFICATE = "payment_certificate";
	public static String AUTHORISATION_ID = "authorisation_id";
	public static String MERCHANT_LANGUAGE = "merchant_language";
	public static String CARD_NUMBER = "card_number";
	public static String RECEIPT_COMPLEMENT = "receipt_complement";
	public static String CADDIE = "caddie";
	public static String CUSTOMER_ID = "customer_id";
	public static String CUSTOMER_EMAIL = "customer_email";
	public static String TRANSACTION_CONDITION = "transaction_condition";
	public static String ORDER_VALIDITY = "order_validity";
	public static String DATA = "data";
	public static String RETURN_CONTEXT = "return_context";
	public static String CUSTOMER_IP_ADDRESS = "customer_ip_address";
	public static String ORDER_ID = "order_id";
	public static String CAPTURE_DAY = "capture_day";
	public static String CAPTURE_MODE = "capture_mode";
	public static String CIPHERED_CID = "ciphered_cid";
	public static String CARD_DATA = "card_data";
	public static String CVV_RESPONSE_CODE = "cvv_response_code";
	public static String CVV_FLAG = "cvv_flag";
	public static String BANK_RESPONSE_CODE = "bank_response_code";
	public static String COMPLEMENTARY_CODE = "complementary_code";
	public static String COMPLEMENTARY_INFO = "complementary_info";
	public static String STATEMENT_REFERENCE = "statement_reference";
	public static String CARD_VALIDITY = "card_validity";
	public static String SCORE_COLOR = "score_color";
	public static String SCORE_INFO = "score_info";
	public static String UPAN = "upan";
	public static String SCORE_VALUE = "score_value";
	public static String SCORE_THRESHOLD = "score_threshold";
	public static String SCORE_PROFILE = "score_profile";
	public static String THREED_LS_CODE = "threed_ls_code";
	public static String THREED_RELEGATION_CODE = "threed_relegation_code";
	private static String[] secondaryParamNames = {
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

	public SIPSResponseParm() {
		super(primaryParamNames,  secondaryParamNames);

		// getDate comes from SIPSParm. Its result is stored under primaryParamNames[5], which is
		// TRANSMISSION_DATE, without going through check, so the 14-character rule added below is
		// not applied to it here.
		String date = getDate();
		// transmission date is filled directly, without running the checks
		valHash.put(primaryParamNames[5], date);
		
		// This replaces any list set earlier with a raw ArrayList. check casts every element to
		// CheckParam, so only CheckParam objects may be added. Each setTest call returns the
		// CheckParam it configures, which lets creation and setup fit in one add call.
		checkList = new ArrayList();
		checkList.add(new CheckParam().setTestMaxLength(1, MERCHANT_ID, 15));
		// Amount carries three rules, and check runs them in this order: the 12-character maximum,
		// the length test with bounds 3 and 12, then the numeric test. The first one that throws
		// stops the rest.
		checkList.add(new CheckParam().setTestMaxLength(1, AMOUNT, 12));
		checkList.add(new CheckParam().setTestAmountLength(1, AMOUNT, 3, 12));
		checkList.add(new CheckParam().setTestNumeric(1, AMOUNT));
		checkList.add(new CheckParam().setTestMaxLength(1, TRANSACTION_ID, 6));
		checkList.add(new CheckParam().setTestMaxLength(1, MERCHANT_COUNTRY, 2));
		checkList.add(new CheckParam().setTestMaxLength(1, CURRENCY_CODE, 3));
		checkList.add(new CheckParam().setTestMaxLength(1, TRANSMISSION_DATE, 14));
		checkList.add(new CheckParam().setTestMaxLength(1, LANGUAGE, 2));
		checkList.add(new CheckParam().setTestMaxLength(1, PAYMENT_MEANS, 12));
		checkList.add(new CheckParam().setTestMaxLength(1, PAYMENT_TIME, 6));
		checkList.add(new CheckParam().setTestMaxLength(1, PAYMENT_DATE, 8));
		checkList.add(new CheckParam().setTestMaxLength(1, RESPONSE_CODE, 2));
		checkList.add(new CheckParam().setTestMaxLength(1, PAYMENT_CERTIFICATE, 12));
		checkList.add(new CheckParam().setTestMaxLength(1, AUTHORISATION_ID, 10));
		checkList.add(new CheckParam().setTestMaxLength(1, MERCHANT_LANGUAGE, 2));
		checkList.add(new CheckParam().setTestMaxLength(1, CARD_NUMBER, 7));
		checkList.add(new CheckParam().setTestMaxLength(1, RECEIPT_COMPLEMENT, 3072));
		checkList.add(new CheckParam().setTestMaxLength(1, CADDIE, 2048));
		checkList.add(new CheckParam().setTestMaxLength(1, CUSTOMER_ID, 19));
		checkList.add(new CheckParam().setTestMaxLength(1, CUSTOMER_EMAIL, 128));
		checkList.add(new CheckParam().setTestMaxLength(1, TRANSACTION_CONDITION, 64));
		checkList.add(new CheckParam().setTestMaxLength(1, ORDER_VALIDITY, 2));
		checkList.add(new CheckParam().setTestMaxLength(1, DATA, 2048));
		checkList.add(new CheckParam().setTestMaxLength(1, RETURN_CONTEXT, 256));
		checkList.add(new CheckParam().setTestMaxLength(1, CUSTOMER_IP_ADDRESS, 19));
		checkList.add(new CheckParam().setTestMaxLength(1, ORDER_ID, 32));
		checkList.add(new CheckParam().setTestMaxLength(1, CAPTURE_DAY, 2));
		checkList.add(new CheckParam().setTestMaxLength(1, CAPTURE_MODE, 20));
		// No rule is added for ciphered_cid, card_data, cvv_response_code, cvv_flag,
		// bank_response_code, complementary_code or complementary_info, so check runs no test for
		// those names.
		checkList.add(new CheckParam().setTestMaxLength(1, STATEMENT_REFERENCE, 100));
		checkList.add(new CheckParam().setTestMaxLength(1, CARD_VALIDITY, 6));
		checkList.add(new CheckParam().setTestMaxLength(1, SCORE_COLOR, 30));
		checkList.add(new CheckParam().setTestMaxLength(1, SCORE_INFO, 512));
		checkList.add(new CheckParam().setTestMaxLength(1, UPAN, 23));
		checkList.add(new CheckParam().setTestMaxLength(1, SCORE_VALUE, 10));
		checkList.add(new CheckParam().setTestMaxLength(1, SCORE_THRESHOLD, 10));
		checkList.add(new CheckParam().setTestMaxLength(1, SCORE_PROFILE, 50));
		checkList.add(new CheckParam().setTestMaxLength(1, THREED_LS_CODE, 1));
		checkList.add(new CheckParam().setTestMaxLength(1, THREED_RELEGATION_CODE, 1));
	}

	/**
	 * Scans the whole list without stopping at the first match, comparing the given name with each
	 * key by equals, so matching is case-sensitive and a null name matches nothing. Any exception
	 * from startTest propagates to the caller, and later matching rules do not run. Example:
	 * check(AMOUNT, "96426") runs the three amount rules in turn, while check(CVV_FLAG, v) runs
	 * none.
	 */
	public final void check(String name, String value) throws SIPSException, Exception {
		for (int i=0; i<checkList.size(); i++) {
			CheckParam p = (CheckParam) checkList.get(i);
			if (p.getKeyName().equals(name))
				p.startTest(value);
		}
	}
}
