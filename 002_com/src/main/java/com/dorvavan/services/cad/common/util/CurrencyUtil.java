package com.dorvavan.services.cad.common.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This utility function gets properties from the
 * com.dorvavan.services.cad.common.Currency bundle.
 * <br>
 * Each property data is composed of three fields separated by one space. First field
 * is the currency code. Second field is the currency exponent. Third field
 * is the short display symbol; it may be missing.
 * 
 */


public class CurrencyUtil {

	// currency and country properties

	static private String CURRENCY_BUNDLE =
		"com.dorvavan.services.cad.common.Currency";
	static private String COUNTRY_BUNDLE =
		"com.dorvavan.services.cad.common.Country";
	static private String COUNTRY_CODE2CODE3_BUNDLE =
		"com.dorvavan.services.cad.common.CountryCode2Code3";
	static private String LANGUAGE_COUNTRY_BUNDLE =
		"com.dorvavan.services.cad.common.SipsLanguageCountry";

	/**
	 * get currency exponent from the currency properties.
	 * @param currency : currency
	 * @return currency exponent
	 * @exception Exception if the currency exponent cannot be retrieved.
	 */
	public static int getCurrencyExponent(String currency) throws Exception {
		try {
			// Field 1 of the currency entry is the exponent. A missing entry, a missing field or a
			// non-numeric value all become this exception.
			return Integer.parseInt(StringUtil.split(
				" ",
				ResourceBundle.getBundle(CURRENCY_BUNDLE).getString(
					currency))[1]);
		} catch (Exception e) {
			throw new Exception(
				"Cannot get currency exponent from " + CURRENCY_BUNDLE);
		}
	}

	/**
	 * Adds space and unit currency to input amount. Fails when the amount is not a valid number.
	 * @param displayAmount : amount
	 * @param defaultCurrency : currency
	 * @param returnCurrency : returnCurrency
	 * @param exp : exp
	 * @return amount
	 * @exception Exception if the amount cannot be retrieved.
	 */
	public static String getDisplayAmount(
		String displayAmount,
		String defaultCurrency,
		String returnCurrency,
		int exp)
		throws Exception {
		String cpays = "";
		String clang = "";
		String pdev = "";
		String ct = "";
		int exposant;
		int ulon;
		String rd;
		double amount;

		// get country and language or use default from country list
		try {
			// The country entry is "country language". returnCurrency is tried first, then
			// defaultCurrency. If both fail, both parts stay empty and the default locale is used.
			try {
				String[] cpaysclang =
					StringUtil.split(
						" ",
						ResourceBundle.getBundle(COUNTRY_BUNDLE).getString(
							returnCurrency));
				cpays = cpaysclang[0];
				clang = cpaysclang[1];
			} catch (Exception eCur) {
				// return currency not found. default is applied
				String[] cpaysclang =
					StringUtil.split(
						" ",
						ResourceBundle.getBundle(COUNTRY_BUNDLE).getString(
							defaultCurrency));
				cpays = cpaysclang[0];
				clang = cpaysclang[1];
			}
		} catch (Exception eCou) {
		}

		// get currency user pretty symbol
		try {
			String[] i_pdev =
				StringUtil.split(
					" ",
					ResourceBundle.getBundle(CURRENCY_BUNDLE).getString(
						returnCurrency));
			// pdev is assigned before field 2 is read, so a two-field entry still keeps the code
			// while ct stays empty.
			pdev = i_pdev[0];
			ct = i_pdev[2];
		} catch (Exception eCur) {
		}

		// set default Locale
		Locale lang = Locale.getDefault();
		// A Locale is built when either part was found, even if the other one is empty.
		if (!clang.equals("") || !cpays.equals("")) {
			lang = new Locale(clang, cpays);
		}

		// build number format for currency
		DecimalFormat myFormatter =
			(DecimalFormat) DecimalFormat.getCurrencyInstance(lang);


		// French grouping separator is (byte) -96; it is replaced by a plain space.
		DecimalFormatSymbols dfs = myFormatter.getDecimalFormatSymbols();
		if ((byte) dfs.getGroupingSeparator() == (byte) -96) {
			dfs.setGroupingSeparator(' ');
		}
		String strcourt = dfs.getCurrencySymbol();
		if (!pdev.equals("")) {
			strcourt = pdev + " ";
		}

		// The short symbol wins over the code plus a space, which wins over the locale symbol. The
		// short symbol's ISO-8859-1 bytes are decoded with the platform charset.
		if (!ct.equals("")) {
			try {
				strcourt = new String(ct.getBytes("8859_1"));
			} catch (Exception eCur) {
			}
		}
		dfs.setCurrencySymbol(strcourt);
		myFormatter.setDecimalFormatSymbols(dfs);

		// build number to format
		exposant = exp;
		ulon = displayAmount.length();

		// The amount is in minor units with exp implied decimals: "12345" with exp 2 gives
		// "123.45", and with exp 0 it gives "12345.". An exp larger than the length throws
		// StringIndexOutOfBoundsException here, outside the try.
		rd =
			displayAmount.substring(0, ulon - exposant)
				+ "."
				+ displayAmount.substring(ulon - exposant, ulon);
		try {
			amount = Double.parseDouble(rd);
		} catch (Exception e) {
			throw new Exception(
				"Cannot build display amount : invalid amount (found : " + rd + ")");
		}

		// trim removes the space appended after the code.
		return myFormatter.format(amount).trim();
	}

	/**
	 * Builds the full ISO currency amount.
	 * @param amount : amount
	 * @param locale : locale
	 * @param currency : currency
	 * @return amount
	 * @exception Exception if the amount cannot be retrieved.
	 */
	public static String buildDisplayAmount(String amount, Locale locale,
			String currency) throws Exception {

		ResourceBundle translateAffiche =
			ResourceBundle.getBundle(CURRENCY_BUNDLE);

		// Unlike getDisplayAmount, the exponent comes from the bundle, and an unknown currency
		// throws.
		int exposant = getCurrencyExponent(currency);

		DecimalFormat df =
			(DecimalFormat) DecimalFormat.getCurrencyInstance(locale);
		DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
		// With a non-zero exponent the locale's own fraction digits apply, so "1050" with exponent
		// 2 formats as 10.50 in the locale's style.
		if (exposant == 0) {
			df.setMaximumFractionDigits(0);
		}
		int ulon = amount.length();
		double numberToFormat =
			Double.parseDouble(
				amount.substring(0, ulon - exposant)
					+ "."
					+ amount.substring(ulon - exposant, ulon));

		// get code and symbol

		String comp[] =
			StringUtil.split(
				" ",
				translateAffiche.getString(currency));
		String currencyCode = comp[0];
		String shortDisplaySymbol = "";
		try {
			shortDisplaySymbol = comp[2];
		} catch (Exception eExc) {
		}

		// The symbol keeps its trailing space here, since nothing trims the result.
		if (shortDisplaySymbol.length() != 0)
			dfs.setCurrencySymbol(shortDisplaySymbol + " ");
		else
			dfs.setCurrencySymbol(currencyCode + " ");

		// update decimal format symbols and return
		df.setDecimalFormatSymbols(dfs);
		return df.format(numberToFormat);
	}

}
