package com.dorvavan.services.cad.apipayment;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class for National language support.
 */
public class Nls {

	private static ResourceBundle resources;

	private static ResourceBundle constants;

	/**
	 * Answer the constant string of the given key. Constants are usually strings of characters to be used in logic
	 * processing and set only from within the source code.
	 *
	 * @param key
	 *            String the key of the constant string for which a translation is required.
	 * @return the constant string corresponding to the given key.
	 */
	public static String getConstant(final String key) {
		// Loaded on first use and kept for later calls; there is no locking, so concurrent first
		// calls may each load the bundle.
		if (constants == null) {
			try {
				constants = ResourceBundle.getBundle("com.dorvavan.services.cad.apipayment.Constant");
			} catch (final Exception ex) {
				System.out.println(ex);
				// Any failure to load the bundle ends the whole JVM with status -1, so getString
				// is never reached with a null bundle from here.
				System.exit(-1);
			}
		}
		return getString(constants, key);
	}

	/**
	 * Answer the resource string of the given key. Resources are usually strings of characters to be used for visual
	 * display or labeling and may be translated into multiple languages.
	 *
	 * @param key String the key of the resource string for which a translation is required.
	 * @return the resource string corresponding to the given key.
	 */
	public static String getResource(final String key) {
		if (resources == null) {
			try {
				resources = ResourceBundle.getBundle("com.dorvavan.services.cad.apipayment.Resources");
			} catch (final Exception ex) {
				System.out.println(ex);
				System.exit(-1);
			}
		}
		return getString(resources, key);
	}

	/**
	 * Answer the Error Message localization for key. For use with Log Manager.
	 *
	 * @param key the key code.
	 *
	 * @return the message corresponding to the given key, or the key itself if it cannot be found.
	 */
	public static String getErrorMessage(final String key) {
		// Stays the key itself if the bundle or the key cannot be found.
		String result = key;
		try {
			// Unlike the other bundles, this one is looked up again on every call.
			final ResourceBundle errorMsgs = ResourceBundle
					.getBundle("com.dorvavan.services.cad.apipayment.Error");
			result = getString(errorMsgs, key);
		} catch (final Exception e) {
		}

		return result;
	}

	/**
	 * Answer the string described by key in <code>resource</code>. Not synchronized.
	 * If the resource cannot be found, then the key becomes the return value.
	 *
	 * @param rSc ResourceBundle the bundle containing the given key.
	 * @param key String the key of the string to be retrieved.
	 * @return the retrieved string.
	 */
	public static String getString(final ResourceBundle rSc, final String key) {
		// Go directly to the string. A costly test for existence is unnecessary. If the key does not exist, an exception
		// is thrown.
		if (rSc == null)
			return key;
		try {
			return rSc.getString(key);
		} catch (final MissingResourceException ex) {
			// A missing key yields the key itself rather than an exception.
			return key;
		}

	}

}
