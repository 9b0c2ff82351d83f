/*
 * Validates the values of a request parameter set whose keys are lowercase strings: four keys go
 * to the base constructor as the mandatory set and the rest as the optional set, and the
 * constructor pre-fills the version and transmission_date entries in the inherited valHash.
 * check(key, val) runs one key through a chain of string comparisons to reach that key's rules,
 * and throws SIPSException with a message assembled from Nls error texts on the first rule broken.
 * check() with no arguments only defers to the base class. The LG_ constants hold the character
 * limits those rules compare against, and isNumeric supplies the digits-only test used for
 * merchant_id, transaction_id and amount.
 */
package com.dorvavan.services.cad.apiserver.components.service.office;

import com.dorvavan.services.cad.common.SIPSException;

/**
 * Declared final, so no subclass can override either check method or isNumeric, and the per-key
 * rules below are the last word for this parameter set.
 */
public final class SIPSOfficeRequestParm extends SIPSParm {
  /**
   * Key names are public static but not final. The arrays below copy these references when the
   * class is initialized, so reassigning a field later changes what check(key, val) matches but
   * leaves the mandatory and optional arrays holding the old strings.
   */
  public static String MERCHANT_COUNTRY = "merchant_country";
  public static String MERCHANT_ID = "merchant_id";
  public static String TRANSACTION_ID = "transaction_id";
  /**
   * The four keys above make up mandatoryKeys, and their branches in check(key, val) are the only
   * ones with rules beyond a maximum length: a non-empty rule, and for three of them a digits-only
   * rule.
   */
  public static String AMOUNT = "amount";

  // array containing mandatory keys
  private static String mandatoryKeys[] = { MERCHANT_COUNTRY, MERCHANT_ID, TRANSACTION_ID, AMOUNT };

  /**
   * VERSION must stay at index 0 of optionalKeys, because the constructor stores the api_version
   * constant under optionalKeys[0] by position rather than by name.
   */
  public static String VERSION = "version";
  public static String ORIGIN = "origin";
  public static String PROCESSING_CODE = "processing_code";
  /**
   * TRANSMISSION_DATE must stay at index 3 of optionalKeys, because the constructor stores
   * getDate() under optionalKeys[3]. Inserting or reordering entries ahead of it would attach the
   * date to a different key.
   */
  public static String TRANSMISSION_DATE = "transmission_date";
  public static String PAYMENT_DATE = "payment_date";
  public static String CURRENCY_CODE = "currency_code";
  public static String CARD_NUMBER = "card_number";
  public static String CARD_VALIDITY = "card_validity";
  public static String RESPONSE_CODE = "response_code";
  public static String AUTHORISATION_ID = "authorisation_id";
  public static String CARD_TYPE = "card_type";
  public static String RETURN_CONTEXT = "return_context";
  public static String ORDER_ID = "order_id";
  public static String CAPTURE_MODE = "capture_mode";
  public static String CAPTURE_DAY = "capture_day";
  public static String DATA = "data";
  public static String ORDER_VALIDITY = "order_validity";
  public static String GSM_CODE = "gsm_code";
  public static String FROM_TRANSACTION_ID = "from_transaction_id";
  public static String FROM_PAYMENT_DATE = "from_payment_date";
  public static String CVV_FLAG = "cvv_flag";
  public static String CVV_KEY = "cvv_key";
  public static String PP_OPERATOR = "pp_operator";
  public static String PIN_CODE = "pin_code";
  /**
   * REQUESTER and CUSTOMER_ID are declared here but sit after ACCOUNT_ID in optionalKeys. The
   * array order is independent of declaration order, and only positions 0 and 3 are relied on by
   * this class.
   */
  public static String REQUESTER = "requester";
  public static String CUSTOMER_ID = "customer_id";
  public static String MPI_CAVV = "mpi_cavv";
  public static String MPI_CAVV_ALGORITHM = "mpi_cavv_algorithm";
  public static String MPI_ECI = "mpi_eci";
  public static String MPI_TX_STATUS = "mpi_tx_status";
  public static String MPI_XID = "mpi_xid";
  public static String SECURITY_INDICATOR = "security_indicator";
  public static String CUSTOMER_IP_ADDRESS = "customer_ip_address";
  public static String BANK_NUMBER = "bank_number";
  public static String ACCOUNT_ID = "account_id";
  public static String ORDER_CHANNEL = "order_channel";
  public static String PAYMENT_PATTERN = "payment_pattern";
  public static String ALTERNATE_CERTIFICATE = "alternate_certificate";
  public static String CUSTOMER_EMAIL = "customer_email";
  public static String FLAG_DDEBIT_TYPE = "flag_ddebit_type";
  public static String DATE_COLLECT = "date_collect";
  public static String DDEBIT_TRANSACTION_TYPE = "ddebit_transaction_type";
  public static String COMPANY_DATA = "company_data";
  public static String COMPANY_NAME = "company_name";
  public static String TITLE = "title";
  public static String FIRSTNAME = "firstname";
  public static String PREFIX_SURNAME = "prefix_surname";
  public static String SURNAME = "surname";
  public static String STREET = "street";
  public static String HOUSE_NUMBER = "house_number";
  public static String ADDITIONAL_ADDRESS_INFO = "additional_address_info";
  public static String ZIP = "zip";
  public static String CITY = "city";
  public static String STATE = "state";
  public static String BANK_CODE = "bank_code";
  public static String BANK_NAME = "bank_name";
  public static String BRANCH_CODE = "branch_code";
  public static String BANK_CHECK_DIGIT = "bank_check_digit";
  public static String ACCOUNT_NUMBER = "account_number";
  public static String ACCOUNT_NAME = "account_name";
  public static String DDEBIT_TEXT = "ddebit_text";
  public static String DDEBIT_AUTH_ID = "ddebit_auth_id";
  public static String CUSTOMER_BANK_STREET = "customer_bank_street";
  public static String CUSTOMER_BANK_NUMBER = "customer_bank_number";
  public static String CUSTOMER_BANK_ZIP = "customer_bank_zip";
  public static String CUSTOMER_BANK_CITY = "customer_bank_city";
  public static String BANK_FILIALE = "bank_filiale";
  public static String BANK_AGENZIA = "bank_agenzia";
  public static String DOMICILIO = "domicilio";
  public static String PROVINCIA = "provincia";
  public static String IBAN = "iban";
  public static String ADDRESS_LINE1 = "address_line1";
  public static String ADDRESS_LINE2 = "address_line2";
  public static String ADDRESS_LINE3 = "address_line3";
  public static String ADDRESS_LINE4 = "address_line4";
  public static String INVOICE_NUMBER = "invoice_number";
  public static String FISCAL_NUMBER = "fiscal_number";

  // array containing optional keys
  private static String optionalKeys[] = { VERSION, ORIGIN, PROCESSING_CODE, TRANSMISSION_DATE, PAYMENT_DATE,
      CURRENCY_CODE, CARD_NUMBER, CARD_VALIDITY, RESPONSE_CODE, AUTHORISATION_ID, CARD_TYPE, RETURN_CONTEXT, ORDER_ID,
      CAPTURE_MODE, CAPTURE_DAY, DATA, ORDER_VALIDITY, GSM_CODE, FROM_TRANSACTION_ID, FROM_PAYMENT_DATE, CVV_FLAG,
      CVV_KEY, PP_OPERATOR, PIN_CODE, MPI_CAVV, MPI_CAVV_ALGORITHM, MPI_ECI, MPI_TX_STATUS, MPI_XID,
      SECURITY_INDICATOR, CUSTOMER_IP_ADDRESS, BANK_NUMBER, ACCOUNT_ID, REQUESTER, CUSTOMER_ID, ORDER_CHANNEL,
      PAYMENT_PATTERN, ALTERNATE_CERTIFICATE, CUSTOMER_EMAIL, FLAG_DDEBIT_TYPE, DATE_COLLECT, DDEBIT_TRANSACTION_TYPE,
      COMPANY_DATA, COMPANY_NAME, TITLE, FIRSTNAME, PREFIX_SURNAME, SURNAME, STREET, HOUSE_NUMBER,
      ADDITIONAL_ADDRESS_INFO, ZIP, CITY, STATE, BANK_CODE, BANK_NAME, BRANCH_CODE, BANK_CHECK_DIGIT, ACCOUNT_NUMBER,
      ACCOUNT_NAME, DDEBIT_TEXT, DDEBIT_AUTH_ID, CUSTOMER_BANK_STREET, CUSTOMER_BANK_NUMBER, CUSTOMER_BANK_ZIP,
      CUSTOMER_BANK_CITY, BANK_FILIALE, BANK_AGENZIA, DOMICILIO, PROVINCIA, IBAN, ADDRESS_LINE1, ADDRESS_LINE2,
      ADDRESS_LINE3, ADDRESS_LINE4, INVOICE_NUMBER, FISCAL_NUMBER };

  /**
   * Each LG_ value is the largest String.length() that check(key, val) accepts for the matching
   * key. String.length() counts UTF-16 code units, so a character outside the Basic Multilingual
   * Plane uses two of the allowed positions. For example, with LG_MERCHANT_COUNTRY = 2, a value of
   * "ab" passes and "abc" is rejected.
   */
  public static int LG_MERCHANT_COUNTRY = 2;
  public static int LG_MERCHANT_ID = 15;
  public static int LG_TRANSACTION_ID = 6;
  /**
   * Only the upper bound for amount comes from this constant. The lower bound of 3 characters is
   * written directly in check(key, val), so values from 3 to 12 characters long can pass.
   */
  public static int LG_AMOUNT = 12;
  public static int LG_VERSION = 5;
  public static int LG_ORIGIN = 20;
  public static int LG_PROCESSING_CODE = 2;
  public static int LG_TRANSMISSION_DATE = 14;
  public static int LG_PAYMENT_DATE = 8;
  public static int LG_CURRENCY_CODE = 3;
  public static int LG_CARD_NUMBER = 21;
  public static int LG_CARD_VALIDITY = 6;
  public static int LG_RESPONSE_CODE = 2;
  public static int LG_AUTHORISATION_ID = 32;
  public static int LG_CARD_TYPE = 20;
  /**
   * return_context (256) and data (1024) have the largest caps here. Values up to those lengths
   * pass with no check on their content.
   */
  public static int LG_RETURN_CONTEXT = 256;
  public static int LG_ORDER_ID = 32;
  public static int LG_CAPTURE_MODE = 20;
  public static int LG_CAPTURE_DAY = 2;
  public static int LG_DATA = 1024;
  public static int LG_ORDER_VALIDITY = 2;
  public static int LG_GSM_CODE = 2;
  public static int LG_FROM_TRANSACTION_ID = 6;
  public static int LG_FROM_PAYMENT_DATE = 8;
  /**
   * Single-character caps such as cvv_flag, mpi_cavv_algorithm, mpi_tx_status and flag_ddebit_type
   * accept "" or one character. A value such as "10" is rejected as too long.
   */
  public static int LG_CVV_FLAG = 1;
  public static int LG_CVV_KEY = 4;
  public static int LG_PP_OPERATOR = 20;
  public static int LG_PIN_CODE = 30;
  public static int LG_REQUESTER = 20;
  public static int LG_CUSTOMER_ID = 19;
  public static int LG_MPI_CAVV = 28;
  public static int LG_MPI_CAVV_ALGORITHM = 1;
  public static int LG_MPI_ECI = 2;
  public static int LG_MPI_TX_STATUS = 1;
  public static int LG_MPI_XID = 28;
  public static int LG_SECURITY_INDICATOR = 2;
  public static int LG_CUSTOMER_IP_ADDRESS = 15;
  public static int LG_BANK_NUMBER = 8;
  public static int LG_ACCOUNT_ID = 10;
  public static int LG_ORDER_CHANNEL = 15;
  public static int LG_PAYMENT_PATTERN = 15;
  public static int LG_ALTERNATE_CERTIFICATE = 20;
  /**
   * customer_email only gets a 128-character cap. No pattern or format test is applied to it in
   * check(key, val).
   */
  public static int LG_CUSTOMER_EMAIL = 128;
  public static int LG_FLAG_DDEBIT_TYPE = 1;
  public static int LG_DATE_COLLECT = 8;
  public static int LG_DDEBIT_TRANSACTION_TYPE = 2;
  public static int LG_COMPANY_DATA = 50;
  public static int LG_COMPANY_NAME = 40;
  public static int LG_TITLE = 35;
  public static int LG_FIRSTNAME = 15;
  public static int LG_PREFIX_SURNAME = 15;
  public static int LG_SURNAME = 35;
  public static int LG_STREET = 50;
  public static int LG_HOUSE_NUMBER = 15;
  public static int LG_ADDITIONAL_ADDRESS_INFO = 50;
  public static int LG_ZIP = 10;
  public static int LG_CITY = 40;
  public static int LG_STATE = 35;
  public static int LG_BANK_CODE = 8;
  public static int LG_BANK_NAME = 40;
  public static int LG_BRANCH_CODE = 5;
  public static int LG_BANK_CHECK_DIGIT = 2;
  public static int LG_ACCOUNT_NUMBER = 30;
  public static int LG_ACCOUNT_NAME = 30;
  public static int LG_DDEBIT_TEXT = 50;
  public static int LG_DDEBIT_AUTH_ID = 18;
  public static int LG_CUSTOMER_BANK_STREET = 30;
  public static int LG_CUSTOMER_BANK_NUMBER = 5;
  public static int LG_CUSTOMER_BANK_ZIP = 10;
  public static int LG_CUSTOMER_BANK_CITY = 35;
  public static int LG_BANK_FILIALE = 30;
  public static int LG_BANK_AGENZIA = 30;
  public static int LG_DOMICILIO = 30;
  public static int LG_PROVINCIA = 30;
  public static int LG_IBAN = 50;
  public static int LG_ADDRESS_LINE1 = 35;
  public static int LG_ADDRESS_LINE2 = 35;
  public static int LG_ADDRESS_LINE3 = 35;
  public static int LG_ADDRESS_LINE4 = 35;
  public static int LG_INVOICE_NUMBER = 20;
  public static int LG_FISCAL_NUMBER = 15;

  /**
   * Builds an instance with the mandatory and optional key sets fixed by this class, then seeds
   * two optional entries so that a caller who never sets version or transmission_date still has
   * values for them in valHash.
   */
  public SIPSOfficeRequestParm() {
    // Must run first, as Java requires. It hands the two static arrays themselves to the base
    // class, which presumably creates or prepares the valHash written to below.
    super(SIPSOfficeRequestParm.mandatoryKeys, SIPSOfficeRequestParm.optionalKeys);

    // version
    String ver = Nls.getConstant("api_version");
    // Writes the api_version constant under optionalKeys[0], which is "version". The value is not
    // passed through check(key, val) here, so the 5-character LG_VERSION cap only applies if it is
    // checked later.
    valHash.put(SIPSOfficeRequestParm.optionalKeys[0], ver);
    // transmission_date
    String dateV = this.getDate();
    // Writes the inherited getDate() result under optionalKeys[3], which is "transmission_date".
    // As with version, it is stored directly, and the 14-character cap is only enforced if this
    // key is validated later.
    valHash.put(SIPSOfficeRequestParm.optionalKeys[3], dateV);
  }

  // checks one field's length and format
  public void check(String key, String val) throws SIPSException {
    // Keys are matched with compareTo(...) == 0, which holds exactly when the two strings are
    // equal. The first matching branch applies its rules and returns. A null key throws
    // NullPointerException at this first comparison, and a null val throws it at the first
    // length() call of the matching branch.
    if (key.compareTo(SIPSOfficeRequestParm.MERCHANT_ID) == 0) {
      // merchant_id and the other mandatory branches reject an empty string with a not_filled
      // message. The message is built as the call_field_error text followed by " ( merchant_id ",
      // the not_filled text and " ) ".
      if (val.length() == 0) {
        throw new SIPSException(
            Nls.getErrorMessage("call_field_error") + " ( " + key + " " + Nls.getErrorMessage("not_filled") + " ) ");
      }
      // The length test comes before the numeric test, so a 20-character value such as
      // "abcdefghijklmnopqrst" is reported as length_too_long rather than not_numeric. A 15-digit
      // value passes here, and a 16-digit one is rejected.
      if (val.length() > SIPSOfficeRequestParm.LG_MERCHANT_ID) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      // Only runs on a value of 1 to 15 characters. "012345" passes, because leading zeros are
      // still digits, while "12 34" and "-5" are rejected as not_numeric.
      if (!this.isNumeric(val)) {
        throw new SIPSException(
            Nls.getErrorMessage("call_field_error") + " ( " + key + " " + Nls.getErrorMessage("not_numeric") + " ) ");
      }
      // Returning here stops the chain, so no later branch can run for merchant_id.
      return;
    }
    // merchant_country must be non-empty and at most 2 characters. Unlike the other mandatory
    // keys, its content is not tested, so "F1" or "??" passes.
    if (key.compareTo(SIPSOfficeRequestParm.MERCHANT_COUNTRY) == 0) {
      if (val.length() == 0) {
        throw new SIPSException(
            Nls.getErrorMessage("call_field_error") + " ( " + key + " " + Nls.getErrorMessage("not_filled") + " ) ");
      }
      if (val.length() > SIPSOfficeRequestParm.LG_MERCHANT_COUNTRY) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      // No format check follows, so any one- or two-character value is accepted.
      return;
    }
    // transaction_id follows the same three steps as merchant_id, in the same order: not empty, at
    // most 6 characters, digits only.
    if (key.compareTo(SIPSOfficeRequestParm.TRANSACTION_ID) == 0) {
      if (val.length() == 0) {
        throw new SIPSException(
            Nls.getErrorMessage("call_field_error") + " ( " + key + " " + Nls.getErrorMessage("not_filled") + " ) ");
      }
      // With LG_TRANSACTION_ID = 6, "123456" passes and "1234567" is rejected before the numeric
      // test is reached.
      if (val.length() > SIPSOfficeRequestParm.LG_TRANSACTION_ID) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      // A value such as "12a" fits the length limit but fails here with not_numeric.
      if (!this.isNumeric(val)) {
        throw new SIPSException(
            Nls.getErrorMessage("call_field_error") + " ( " + key + " " + Nls.getErrorMessage("not_numeric") + " ) ");
      }
      return;
    }
    // amount has no separate empty check. An empty value falls through to the minimum-length rule
    // below and is reported with the amount_length message.
    if (key.compareTo(SIPSOfficeRequestParm.AMOUNT) == 0) {
      // The upper bound is checked first. A 13-character value is reported as length_too_long even
      // if it also contains non-digits.
      if (val.length() > SIPSOfficeRequestParm.LG_AMOUNT) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      // The minimum of 3 characters is written directly in this test. "100" passes and "99" fails.
      // This message uses only the amount_length text and leaves out the key name that the other
      // messages include.
      if (val.length() < 3) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( "
            + Nls.getErrorMessage("amount_length") + " ) ");
      }
      // A value must be all digits once its length is within 3 to 12. "1.00" fits the length
      // limits but is rejected here because of the decimal point.
      if (!this.isNumeric(val)) {
        throw new SIPSException(
            Nls.getErrorMessage("call_field_error") + " ( " + key + " " + Nls.getErrorMessage("not_numeric") + " ) ");
      }
      return;
    }
    // The optional branches from here on apply only a maximum length. An empty string always
    // passes them, because a length of 0 is never greater than the cap.
    if (key.compareTo(SIPSOfficeRequestParm.VERSION) == 0) {
      // The 5-character cap also bounds the api_version value set by the constructor, but only
      // when "version" is passed through this method.
      if (val.length() > SIPSOfficeRequestParm.LG_VERSION) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // origin accepts up to 20 characters of any content.
    if (key.compareTo(SIPSOfficeRequestParm.ORIGIN) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_ORIGIN) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // requester and customer_id are checked before processing_code, even though their declarations
    // come later. Branch order here matters only for speed, since every branch tests a different
    // key.
    if (key.compareTo(SIPSOfficeRequestParm.REQUESTER) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_REQUESTER) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // customer_id accepts up to 19 characters. A 20-character value is rejected.
    if (key.compareTo(SIPSOfficeRequestParm.CUSTOMER_ID) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_CUSTOMER_ID) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // processing_code is capped at 2 characters, and no digits-only test is applied to it, unlike
    // transaction_id.
    if (key.compareTo(SIPSOfficeRequestParm.PROCESSING_CODE) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_PROCESSING_CODE) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // transmission_date may be at most 14 characters. This method does not compare the
    // constructor's getDate() value against the cap unless that value is passed in.
    if (key.compareTo(SIPSOfficeRequestParm.TRANSMISSION_DATE) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_TRANSMISSION_DATE) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // payment_date and from_payment_date are both capped at 8 characters. Their format is not
    // checked.
    if (key.compareTo(SIPSOfficeRequestParm.PAYMENT_DATE) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_PAYMENT_DATE) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }

      // Reached when payment_date fits the 8-character cap.
      return;
    }
    // currency_code accepts up to 3 characters of any content. "9780" would be rejected as too
    // long.
    if (key.compareTo(SIPSOfficeRequestParm.CURRENCY_CODE) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_CURRENCY_CODE) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // card_number accepts up to 21 characters, and no digits-only test is applied. Spaces or
    // separators within that length are accepted.
    if (key.compareTo(SIPSOfficeRequestParm.CARD_NUMBER) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_CARD_NUMBER) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.CARD_VALIDITY) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_CARD_VALIDITY) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.RESPONSE_CODE) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_RESPONSE_CODE) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // authorisation_id and order_id share a 32-character cap.
    if (key.compareTo(SIPSOfficeRequestParm.AUTHORISATION_ID) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_AUTHORISATION_ID) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.CARD_TYPE) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_CARD_TYPE) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // return_context may hold up to 256 characters, and the empty string also passes.
    if (key.compareTo(SIPSOfficeRequestParm.RETURN_CONTEXT) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_RETURN_CONTEXT) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.ORDER_ID) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_ORDER_ID) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.CAPTURE_MODE) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_CAPTURE_MODE) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.CAPTURE_DAY) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_CAPTURE_DAY) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // data has the largest cap in the set. A 1024-character value passes, and 1025 is rejected.
    if (key.compareTo(SIPSOfficeRequestParm.DATA) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_DATA) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.ORDER_VALIDITY) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_ORDER_VALIDITY) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.GSM_CODE) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_GSM_CODE) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // from_transaction_id is limited to 6 characters like transaction_id, but it is only
    // length-checked here, so "ABCDEF" passes.
    if (key.compareTo(SIPSOfficeRequestParm.FROM_TRANSACTION_ID) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_FROM_TRANSACTION_ID) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.FROM_PAYMENT_DATE) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_FROM_PAYMENT_DATE) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // pin_code is checked before pp_operator, and the two caps are 30 and 20 characters.
    if (key.compareTo(SIPSOfficeRequestParm.PIN_CODE) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_PIN_CODE) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.PP_OPERATOR) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_PP_OPERATOR) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // cvv_flag accepts "" or one character. cvv_key allows up to 4.
    if (key.compareTo(SIPSOfficeRequestParm.CVV_FLAG) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_CVV_FLAG) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.CVV_KEY) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_CVV_KEY) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // mpi_cavv and mpi_xid share a 28-character cap, while mpi_cavv_algorithm and mpi_tx_status
    // are each limited to one character.
    if (key.compareTo(SIPSOfficeRequestParm.MPI_CAVV) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_MPI_CAVV) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.MPI_CAVV_ALGORITHM) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_MPI_CAVV_ALGORITHM) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.MPI_ECI) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_MPI_ECI) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.MPI_TX_STATUS) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_MPI_TX_STATUS) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.MPI_XID) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_MPI_XID) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.SECURITY_INDICATOR) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_SECURITY_INDICATOR) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // customer_ip_address is capped at 15 characters. The content is not parsed, so only the
    // length decides.
    if (key.compareTo(SIPSOfficeRequestParm.CUSTOMER_IP_ADDRESS) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_CUSTOMER_IP_ADDRESS) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.BANK_NUMBER) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_BANK_NUMBER) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.ACCOUNT_ID) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_ACCOUNT_ID) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.ORDER_CHANNEL) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_ORDER_CHANNEL) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.PAYMENT_PATTERN) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_PAYMENT_PATTERN) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.ALTERNATE_CERTIFICATE) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_ALTERNATE_CERTIFICATE) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // customer_email allows up to 128 characters, the largest cap among the person and address
    // fields.
    if (key.compareTo(SIPSOfficeRequestParm.CUSTOMER_EMAIL) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_CUSTOMER_EMAIL) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.FLAG_DDEBIT_TYPE) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_FLAG_DDEBIT_TYPE) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.DATE_COLLECT) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_DATE_COLLECT) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.DDEBIT_TRANSACTION_TYPE) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_DDEBIT_TRANSACTION_TYPE) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // The company, person and address fields from here to state only have their lengths checked.
    // For example, surname allows 35 characters and firstname allows 15.
    if (key.compareTo(SIPSOfficeRequestParm.COMPANY_DATA) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_COMPANY_DATA) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.COMPANY_NAME) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_COMPANY_NAME) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.TITLE) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_TITLE) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.FIRSTNAME) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_FIRSTNAME) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.PREFIX_SURNAME) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_PREFIX_SURNAME) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.SURNAME) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_SURNAME) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.STREET) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_STREET) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.HOUSE_NUMBER) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_HOUSE_NUMBER) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.ADDITIONAL_ADDRESS_INFO) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_ADDITIONAL_ADDRESS_INFO) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // zip allows 10 characters of any kind, so letters and spaces within that limit pass.
    if (key.compareTo(SIPSOfficeRequestParm.ZIP) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_ZIP) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.CITY) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_CITY) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.STATE) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_STATE) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // The bank fields below are also only length-checked. For example, bank_code allows 8
    // characters and branch_code allows 5.
    if (key.compareTo(SIPSOfficeRequestParm.BANK_CODE) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_BANK_CODE) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.BANK_NAME) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_BANK_NAME) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.BRANCH_CODE) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_BRANCH_CODE) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.BANK_CHECK_DIGIT) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_BANK_CHECK_DIGIT) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.ACCOUNT_NUMBER) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_ACCOUNT_NUMBER) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.ACCOUNT_NAME) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_ACCOUNT_NAME) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.DDEBIT_TEXT) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_DDEBIT_TEXT) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // ddebit_auth_id allows 18 characters, and a 19-character value is rejected.
    if (key.compareTo(SIPSOfficeRequestParm.DDEBIT_AUTH_ID) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_DDEBIT_AUTH_ID) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.CUSTOMER_BANK_STREET) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_CUSTOMER_BANK_STREET) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.CUSTOMER_BANK_NUMBER) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_CUSTOMER_BANK_NUMBER) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.CUSTOMER_BANK_ZIP) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_CUSTOMER_BANK_ZIP) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.CUSTOMER_BANK_CITY) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_CUSTOMER_BANK_CITY) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.BANK_FILIALE) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_BANK_FILIALE) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.BANK_AGENZIA) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_BANK_AGENZIA) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.DOMICILIO) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_DOMICILIO) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.PROVINCIA) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_PROVINCIA) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // iban accepts up to 50 characters. No check-digit or character-set rule is applied here.
    if (key.compareTo(SIPSOfficeRequestParm.IBAN) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_IBAN) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // The four address_line keys each have their own branch with the same 35-character cap.
    if (key.compareTo(SIPSOfficeRequestParm.ADDRESS_LINE1) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_ADDRESS_LINE1) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.ADDRESS_LINE2) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_ADDRESS_LINE2) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.ADDRESS_LINE3) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_ADDRESS_LINE3) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.ADDRESS_LINE4) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_ADDRESS_LINE4) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    if (key.compareTo(SIPSOfficeRequestParm.INVOICE_NUMBER) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_INVOICE_NUMBER) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      return;
    }
    // This is the last branch. A key that matches none of the comparisons above falls past it, and
    // the method returns without throwing, so unknown keys are not rejected by this method.
    if (key.compareTo(SIPSOfficeRequestParm.FISCAL_NUMBER) == 0) {
      if (val.length() > SIPSOfficeRequestParm.LG_FISCAL_NUMBER) {
        throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " "
            + Nls.getErrorMessage("length_too_long") + " ) ");
      }
      // Reached when fiscal_number is 15 characters or fewer.
      return;
    }
  }

  /**
   * Checks of the whole parameter set, not of single fields, come entirely from the base class.
   * This override adds no rules of its own.
   */
  @Override
  public void check() throws SIPSException {
    // Delegates all checks to SIPSParm, and any SIPSException raised there reaches the caller
    // unchanged.
    super.check();
  }

  /**
   * Returns true only if every character is a digit and at least one is present. "" and "+1"
   * return false, and a null input throws NullPointerException.
   */
  public boolean isNumeric(String input) {
    // String.matches requires the whole string to match. \d without flags matches only ASCII 0 to
    // 9, so "12a" returns false.
    return input.matches("\\d+");
  }
}
