/*
 * Validates the values of a response message field by field, against a maximum length per key and,
 * for two keys, a digits-only format. The constructor hands SIPSParm an empty mandatory key list
 * and a list of every key declared here as optional. check takes one key/value pair, walks a chain
 * of key comparisons and either returns quietly or throws SIPSException with a message assembled
 * from Nls error texts. Keys matching no branch pass without any check. isNumeric supports the
 * amount and transaction id branches.
 */
package com.dorvavan.services.cad.apiserver.components.service.office;

import com.dorvavan.services.cad.common.SIPSException;

/**
 * Declared final, so no subclass can change the rules in check or isNumeric.
 */
public final class SIPSOfficeResponseParm extends SIPSParm {
  /**
   * No key is listed as mandatory here, so this list alone never requires any field to be present.
   */
  private static String[] mandatoryKeys = {};
  /**
   * These strings are what check compares keys against, by exact and case-sensitive match, so a
   * key arriving as "Amount" matches no branch and is accepted unchecked.
   */
  public static String TRANSACTION_CERTIFICATE             = "transaction_certificate";
  public static String TRANSACTION_TIME                    = "transaction_time";
  public static String TRANSACTION_DATE                    = "transaction_date";
  public static String TRANSACTION_RESPCODE                = "transaction_respcode";
  public static String CURRENCY_CODE                       = "currency_code";
  public static String AMOUNT                              = "amount";
  public static String COMPLEMENTARY_CODE                  = "complementary_code";
  public static String COMPLEMENTARY_INFO                  = "complementary_info";
  public static String AUTHORISATION_ID                    = "authorisation_id";
  public static String TRANSACTION_STATUS                  = "transaction_status";
  public static String CREDIT_AMOUNT                       = "credit_amount";
  public static String DATA                                = "data";
  public static String CVV_RESPONSE_CODE                   = "cvv_response_code";
  public static String AVS_RESPONSE_CODE                   = "avs_response_code";
  public static String BANK_RESPONSE_CODE                  = "bank_response_code";
  public static String ACCOUNT_SERIAL                      = "account_serial";
  public static String AUTHOR_SESSION                      = "author_session";
  public static String MERCHANT_COUNTRY                    = "merchant_country";
  public static String MERCHANT_ID                         = "merchant_id";
  public static String TRANSACTION_ID                      = "transaction_id";
  public static String TRANSMISSION_DATE                   = "transmission_date";
  public static String PAYMENT_REFERENCE                   = "payment_reference";
  public static String ACCOUNT_HOLDER                      = "account_holder";
  public static String BANK_NAME                           = "bank_name";
  public static String CITY                                = "city";
  public static String SWIFTCODE                           = "swiftcode";
  public static String SPECIAL_ID                          = "special_id";
  public static String BANK_ACCOUNT_NUMBER                 = "bank_account_number";
  public static String COUNTRY_DESCRIPTION                 = "country_description";
  public static String IBAN                                = "iban";
  public static String ORDER_CHANNEL                       = "order_channel";
  public static String PAYMENT_PATTERN                     = "payment_pattern";
  public static String SCORE_VALUE                         = "score_value";
  public static String SCORE_COLOR                         = "score_color";
  public static String SCORE_INFO                          = "score_info";
  public static String SCORE_PROFILE                       = "score_profile";
  public static String SCORE_THRESHOLD                     = "score_threshold";
  /**
   * Must stay below the key constants: Java rejects a static initializer that reads a static field
   * by simple name before that field is declared. It holds all 37 keys declared above, in a
   * slightly different order.
   */
  private static String[] optionalKeys = { TRANSACTION_CERTIFICATE,
                                           TRANSACTION_TIME       ,
                                           TRANSACTION_DATE       ,
                                           TRANSACTION_RESPCODE   ,
                                           CURRENCY_CODE          ,
                                           AMOUNT                 ,
                                           COMPLEMENTARY_CODE     ,
                                           COMPLEMENTARY_INFO     ,
                                           AUTHORISATION_ID       ,
                                           TRANSACTION_STATUS     ,
                                           CREDIT_AMOUNT          ,
                                           DATA                   ,
                                           CVV_RESPONSE_CODE      ,
                                           BANK_RESPONSE_CODE     ,
                                           ACCOUNT_SERIAL         ,
                                           AUTHOR_SESSION         ,
                                           MERCHANT_COUNTRY       ,
                                           MERCHANT_ID            ,
                                           TRANSACTION_ID         ,
                                           TRANSMISSION_DATE      ,
                                           AVS_RESPONSE_CODE      ,
                                           PAYMENT_REFERENCE      ,
                                           ACCOUNT_HOLDER         ,
                                           BANK_NAME              ,
                                           CITY                   ,
                                           SWIFTCODE              ,
                                           SPECIAL_ID             ,
                                           BANK_ACCOUNT_NUMBER    ,
                                           COUNTRY_DESCRIPTION    ,
                                           IBAN                   ,
                                           ORDER_CHANNEL          ,
                                           PAYMENT_PATTERN        ,
                                           SCORE_VALUE            ,
                                           SCORE_COLOR            ,
                                           SCORE_INFO             ,
                                           SCORE_PROFILE          ,
                                           SCORE_THRESHOLD
  };
  /**
   * Maximum lengths in String.length() units, inclusive: a value exactly this long passes. Only
   * upper bounds come from these fields; amount's lower bound of 3 is hard-coded in check.
   */
  public static int LG_TRANSACTION_CERTIFICATE = 12;
  public static int LG_TRANSACTION_TIME = 6;
  public static int LG_TRANSACTION_DATE = 8;
  public static int LG_TRANSACTION_RESPCODE = 2;
  public static int LG_CURRENCY_CODE = 3;
  public static int LG_AMOUNT = 12;
  public static int LG_COMPLEMENTARY_CODE = 2;
  public static int LG_COMPLEMENTARY_INFO = 255;
  public static int LG_AUTHORISATION_ID = 32;
  public static int LG_TRANSACTION_STATUS = 15;
  public static int LG_CREDIT_AMOUNT  = 12;
  /**
   * The largest limit here, so data may carry up to 1024 characters.
   */
  public static int LG_DATA = 1024;
  public static int LG_CVV_RESPONSE_CODE  = 2;
  public static int LG_AVS_RESPONSE_CODE  = 2;
  public static int LG_BANK_RESPONSE_CODE = 2;
  public static int LG_ACCOUNT_SERIAL = 24;
  public static int LG_AUTHOR_SESSION = 16;
  public static int LG_MERCHANT_COUNTRY = 2;
  public static int LG_MERCHANT_ID = 15;
  public static int LG_TRANSACTION_ID = 6;
  public static int LG_TRANSMISSION_DATE = 8;
  public static int LG_PAYMENT_REFERENCE = 12;
  public static int LG_ACCOUNT_HOLDER = 50;
  public static int LG_BANK_NAME = 55;
  public static int LG_CITY = 50;
  public static int LG_SWIFTCODE = 255;
  public static int LG_SPECIAL_ID = 255;
  public static int LG_BANK_ACCOUNT_NUMBER = 50;
  public static int LG_COUNTRY_DESCRIPTION = 50;
  public static int LG_IBAN = 50;
  public static int LG_ORDER_CHANNEL = 15;
  public static int LG_PAYMENT_PATTERN = 15;
  public static int LG_SCORE_VALUE = 10;
  public static int LG_SCORE_COLOR = 30;
  /**
   * The largest of the score limits; the other score fields allow 10 to 50 characters.
   */
  public static int LG_SCORE_INFO = 512;
  public static int LG_SCORE_PROFILE = 50;
  public static int LG_SCORE_THRESHOLD = 10;

  
  /**
   * Every instance passes the same two static arrays to SIPSParm; what the parent does with them
   * is defined there.
   */
  public SIPSOfficeResponseParm() {

    super(mandatoryKeys,optionalKeys);  
  }
  
  /**
   * Throws on the first rule a value breaks and otherwise returns normally. Keys are distinct, so
   * at most one branch applies. A null key or value ends in a NullPointerException from compareTo
   * or length() before any rule is checked. An empty value passes every branch except amount (too
   * short) and transaction_id (not numeric).
   */
  public void check(String key,String val) throws SIPSException {
    
    // compareTo returning 0 means the two strings are equal, the same as equals for this purpose.
    if (key.compareTo(TRANSACTION_CERTIFICATE) == 0) {
      if (val.length() > LG_TRANSACTION_CERTIFICATE) {
        // The message is the localized response_field_error text, then " ( ", the key, a space,
        // the length_too_long text and " ) "; only the prefix and suffix texts vary between
        // branches.
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    // Only the upper bound is enforced, so "123" or "12:30" passes even though the limit is 6;
    // content is never parsed as a time.
    if (key.compareTo(TRANSACTION_TIME) == 0) {
      if (val.length() > LG_TRANSACTION_TIME) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    // Same as the time branch: an eight-character limit with no date parsing, so any string of up
    // to 8 characters is accepted.
    if (key.compareTo(TRANSACTION_DATE) == 0) {
      if (val.length() > LG_TRANSACTION_DATE) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    if (key.compareTo(TRANSACTION_RESPCODE) == 0) {
      if (val.length() > LG_TRANSACTION_RESPCODE) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    if (key.compareTo(CURRENCY_CODE) == 0) {
      if (val.length() > LG_CURRENCY_CODE) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    // Three rules in a fixed order decide which message is shown: too long, then too short, then
    // non-numeric. "12" fails the minimum; "1.50" passes both length rules but fails isNumeric;
    // "000150" passes; "1234567890123" fails the maximum of 12.
    if (key.compareTo(AMOUNT) == 0) {
      if (val.length() > LG_AMOUNT) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      // The amount_length message omits the key, unlike the other messages in this method.
      if (val.length() < 3) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ Nls.getErrorMessage("amount_length") +" ) ");
      }
      // Runs only after both length rules pass, so "ab" is reported as too short rather than as
      // non-numeric.
      if (! isNumeric(val)) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("not_numeric")+" ) ");
      }
      return;
    }
    
    if (key.compareTo(COMPLEMENTARY_CODE) == 0) {
      if (val.length() > LG_COMPLEMENTARY_CODE) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    if (key.compareTo(COMPLEMENTARY_INFO) == 0) {
      if (val.length() > LG_COMPLEMENTARY_INFO) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    if (key.compareTo(AUTHORISATION_ID) == 0) {
      if (val.length() > LG_AUTHORISATION_ID) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    if (key.compareTo(TRANSACTION_STATUS) == 0) {
      if (val.length() > LG_TRANSACTION_STATUS) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    // Unlike amount, credit_amount has no minimum length and no numeric rule, so "1.50" or "" is
    // accepted.
    if (key.compareTo(CREDIT_AMOUNT) == 0) {
      if (val.length() > LG_CREDIT_AMOUNT) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    // Any content is allowed here; only the 1024-character limit applies.
    if (key.compareTo(DATA) == 0) {
      if (val.length() > LG_DATA) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    if (key.compareTo(CVV_RESPONSE_CODE) == 0) {
      if (val.length() > LG_CVV_RESPONSE_CODE) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    if (key.compareTo(AVS_RESPONSE_CODE) == 0) {
      if (val.length() > LG_AVS_RESPONSE_CODE) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    // From here, several branches use the call_field_error prefix instead of response_field_error.
    // These are merchant_country, merchant_id, transaction_id, transmission_date and the five
    // score keys. The length rule is unchanged.
    if (key.compareTo(MERCHANT_COUNTRY) == 0) {
      if (val.length() > LG_MERCHANT_COUNTRY) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    if (key.compareTo(MERCHANT_ID) == 0) {
      if (val.length() > LG_MERCHANT_ID) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    // Both rules apply, length first: "1234567" fails on length, "12a4" and "" fail isNumeric, and
    // "000042" passes.
    if (key.compareTo(TRANSACTION_ID) == 0) {
      if (val.length() > LG_TRANSACTION_ID) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      if (! isNumeric(val)) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error")+" ( "+ key + " "+Nls.getErrorMessage("not_numeric")+" ) ");
      }
      return;
    }
    
    // Like transaction_date, only the eight-character limit is enforced, with no date parsing.
    if (key.compareTo(TRANSMISSION_DATE) == 0) {
      if (val.length() > LG_TRANSMISSION_DATE) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    // bank_response_code returns to the response_field_error prefix, as do all branches up to the
    // score keys.
    if (key.compareTo(BANK_RESPONSE_CODE) == 0) {
      if (val.length() > LG_BANK_RESPONSE_CODE) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    if (key.compareTo(ACCOUNT_SERIAL) == 0) {
      if (val.length() > LG_ACCOUNT_SERIAL) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    if (key.compareTo(AUTHOR_SESSION) == 0) {
      if (val.length() > LG_AUTHOR_SESSION) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    // Limited to 12 characters with no format rule, so letters and digits are both accepted.
    if (key.compareTo(PAYMENT_REFERENCE) == 0) {
      if (val.length() > LG_PAYMENT_REFERENCE) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    if (key.compareTo(ACCOUNT_HOLDER) == 0) {
      if (val.length() > LG_ACCOUNT_HOLDER) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    if (key.compareTo(BANK_NAME) == 0) {
      if (val.length() > LG_BANK_NAME) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    if (key.compareTo(CITY) == 0) {
      if (val.length() > LG_CITY) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }

    // The 255 limit is far above any fixed-length code, so this branch rejects only very long
    // values.
    if (key.compareTo(SWIFTCODE) == 0) {
      if (val.length() > LG_SWIFTCODE) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    if (key.compareTo(SPECIAL_ID) == 0) {
      if (val.length() > LG_SPECIAL_ID) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    if (key.compareTo(BANK_ACCOUNT_NUMBER) == 0) {
      if (val.length() > LG_BANK_ACCOUNT_NUMBER) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    if (key.compareTo(COUNTRY_DESCRIPTION) == 0) {
      if (val.length() > LG_COUNTRY_DESCRIPTION) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    // Only length is checked; no IBAN structure or checksum is verified.
    if (key.compareTo(IBAN) == 0) {
      if (val.length() > LG_IBAN) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    if (key.compareTo(ORDER_CHANNEL) == 0) {
      if (val.length() > LG_ORDER_CHANNEL) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    if (key.compareTo(PAYMENT_PATTERN) == 0) {
      if (val.length() > LG_PAYMENT_PATTERN) {
        throw new SIPSException(Nls.getErrorMessage("response_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    // The score branches all use the call_field_error prefix and check length only, so a score
    // value such as "-5" or "abc" passes.
    if (key.compareTo(SCORE_VALUE) == 0) {
      if (val.length() > LG_SCORE_VALUE) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    if (key.compareTo(SCORE_COLOR) == 0) {
      if (val.length() > LG_SCORE_COLOR) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    if (key.compareTo(SCORE_INFO) == 0) {
      if (val.length() > LG_SCORE_INFO) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    if (key.compareTo(SCORE_PROFILE) == 0) {
      if (val.length() > LG_SCORE_PROFILE) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }
    
    // Last branch: a key that reaches past it matched none of the constants and is accepted
    // without error.
    if (key.compareTo(SCORE_THRESHOLD) == 0) {
      if (val.length() > LG_SCORE_THRESHOLD) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error")+" ( "+ key + " "+Nls.getErrorMessage("length_too_long")+" ) ");
      }
      return;
    }

  }

  /**
   * String.matches requires the whole string to fit the pattern, so this accepts one or more
   * digits and nothing else. It returns false for "", "-1", "1.5" or " 12", and throws on null.
   * Without the UNICODE_CHARACTER_CLASS flag, \d matches only ASCII 0-9.
   */
  public boolean isNumeric(String stringValue) {
	  return stringValue.matches("\\d+");
  }

}
