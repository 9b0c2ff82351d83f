package com.dorvavan.services.cad.common.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * This utility class provides limited (but needed) card forgery/truncation functions.
 * 
 */

public class CardUtil {

	/**
	 * For card truncation AND forgery.
	 * @param number : number
	 * @param trailingDigits : number of trailing digits
	 * @param leadingDigits : number of leading digits
	 * @return String
	 */
	public static String MaskCardNumber(
		String number,
		int trailingDigits,
		int leadingDigits) {

		int count = 0;
		int index = 0;
		char c;
		String newStr;
		String pattern = "####,####,####,####,####";

		// insert spaces
		DecimalFormat myFormatter = new DecimalFormat(pattern);
		DecimalFormatSymbols dfs = myFormatter.getDecimalFormatSymbols();
		dfs.setGroupingSeparator(' ');
		myFormatter.setDecimalFormatSymbols(dfs);
		// Long.parseLong drops leading zeros and throws on non-digits or on values beyond the long
		// range. The pattern groups by four, so "4970101234567890" becomes "4970 1012 3456 7890".
		String output = myFormatter.format(Long.parseLong(number));

		// leadingDigits clear digits
		newStr = "";
		index = 0;
		// leadingDigits must not exceed the digit count, or charAt runs past the end.
		while (count < leadingDigits) {
			if (Character.isDigit(output.charAt(index)))
				count++;
			newStr = newStr + output.charAt(index++);
		}

		// forge digits
		for (int i = index; i < output.length() - trailingDigits; i++) {
			// Spaces keep their place and digits become '#'. trailingDigits counts characters of
			// the spaced output, not digits, so a count reaching back past a space keeps that
			// space clear.
			if (Character.isDigit(output.charAt(i))) {
				c = '#';
			} else {
				c = ' ';
			}
			newStr += c;
		}

		// add trailingDigits digits
		newStr = newStr
			+ output.substring(
				output.length() - trailingDigits,
				output.length());

		return newStr;
	}
	/**
	 * Generate 4 first digits clear, the middle ones forged and 2 last clear.
	 * @param number : number
	 * @return String
	 */
	public static String MaskCardNumber1(String number) {
		// For "4970101234567890" this gives "4970 #### #### ##90".
		return MaskCardNumber(number, 2, 4);
	}
	/**
	 * Generate 4 last digits clear, the other ones forged.
	 * @param number :number
	 * @return String
	 */
	public static String MaskCardNumber2(String number) {
		return MaskCardNumber(number, 4, 0);
	}
}
