package com.dorvavan.services.cad.common.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This utility function gets properties from the
 * com.dorvavan.services.cad.server.payment.properties.CardTypes bundle.
 * 
 */

public class CardTypeUtil {

	// card properties
	static private String CARDTYPE_BUNDLE = "com.dorvavan.services.cad.server.payment.properties.CardTypes";

	/**
	 * get card length.
	 * @param cardType : card type (in sips terminology)
	 * @return card length
	 * @exception Exception if the card length cannot be retrieved.
	 */
	public static int getCardLength(String cardType) throws Exception {
		try {
			// The bundle value holds space-separated fields: index 0 is the card length, 1 the
			// default and 2 the network.
			return Integer.parseInt(StringUtil.split(" ",
					ResourceBundle.getBundle(CARDTYPE_BUNDLE).getString(
							cardType))[0]);
		} catch (Exception e) {
			// Any failure here (missing bundle, unknown key, too few fields or a non-numeric
			// length) becomes this one message, and the cause is dropped.
			throw new Exception("Cannot get card type " + cardType + " from "
					+ CARDTYPE_BUNDLE);
		}
	}

	/**
	 * get card type default.
	 * @param cardType : card type (in sips terminology)
	 * @return card type default
	 * @exception Exception if the card type default cannot be retrieved.
	 */
	public static String getCardTypeDefault(String cardType) throws Exception {
		try {
			return StringUtil.split(" ", ResourceBundle.getBundle(CARDTYPE_BUNDLE).getString(cardType))[1];
		} catch (Exception e) {
			throw new Exception("Cannot get card type " + cardType + " from "
					+ CARDTYPE_BUNDLE);
		}
	}

	/**
	 * get card network
	 * @param cardType : card type (in sips terminology)
	 * @return card network
	 * @exception Exception if the card network cannot be retrieved.
	 */
	public static String getCardNetwork(String cardType) throws Exception {
		try {
			return StringUtil.split(" ", ResourceBundle.getBundle(CARDTYPE_BUNDLE).getString(cardType))[2];
		} catch (Exception e) {
			throw new Exception("Cannot get card type " + cardType + " from "
					+ CARDTYPE_BUNDLE);
		}
	}

	/**
	 * Returns true if card network is equal as expectedNetwork.
	 * @param cardType : card type (in sips terminology)
	 * @param  expectedNetwork : the expected Network card.
	 * @return : true if network is equal with expected network card.
	 */
	public static boolean isCardNetwork(String cardType,
			String expectedNetwork) {
		try {
			// An unknown or malformed card type counts as not belonging to the network, and a null
			// expectedNetwork always gives false.
			return getCardNetwork(cardType).equals(expectedNetwork);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns true if card network is cofinoga.
	 * @param cardType : card type (in sips terminology)
	 * @return boolean
	 */
	public static boolean isCardCofinoga(String cardType) {
		return isCardNetwork(cardType, "COFINOGA");
	}

	/**
	 * Returns true if card is known.
	 * @param cardType : card type (in sips terminology)
	 * @return boolean
	 */
	public static boolean isCardKnown(String cardType) {
		// The bundle lookup sits outside the try, so a missing bundle throws
		// MissingResourceException instead of returning false. A null cardType throws
		// NullPointerException.
		ResourceBundle bundle = ResourceBundle.getBundle(CARDTYPE_BUNDLE);
		try {
			bundle.getString(cardType);
		} catch (MissingResourceException e) {
			return false;
		}
		return true;
	}
}
