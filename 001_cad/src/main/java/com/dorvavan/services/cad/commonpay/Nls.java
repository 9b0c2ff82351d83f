package com.dorvavan.services.cad.commonpay;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Nls {

	public static String PACKAGE = "com.dorvavan.services.cad.commonpay";
	public static ResourceBundle resourceBundle_ = null;
	public static ResourceBundle constantBundle_ = null;
	public static ResourceBundle errorBundle_ = null;

	private static String cachedPackage = null;

	public static String getConstant(String key, String pack) throws Exception {
		// One cachedPackage serves the constant, resource and error lookups, so a change of pack
		// by any of them triggers a reload here.
		if (!pack.equals(cachedPackage) || constantBundle_ == null) {
			constantBundle_ = ResourceBundle.getBundle(pack + "."
					+ "Constant");
			cachedPackage = pack;
		}
		// getString throws MissingResourceException for an absent key, so callers see that
		// exception and not this one.
		if (constantBundle_.getString(key) == null) {
			throw new Exception("key " + key + "is empty");
		}
		return constantBundle_.getString(key);
	}

	public static String getConstant(String key) {
		// This is loaded once from the fixed commonpay package, whatever PACKAGE holds. A load
		// failure ends the JVM.
		if (constantBundle_ == null) {
			try {
				constantBundle_ = ResourceBundle
						.getBundle("com.dorvavan.services.cad.commonpay.Constant");
			} catch (Exception e) {
				System.out.println(e);
				System.exit(-1);
			}
		}
		// A missing key returns the key itself.
		return getString(constantBundle_, key);
	}

	public static String getResource(String key, String pack) throws Exception {
		if (!pack.equals(cachedPackage) || resourceBundle_ == null) {
			resourceBundle_ = ResourceBundle.getBundle(pack + "."
					+ "Resources");
			cachedPackage = pack;
		}
		if (resourceBundle_.getString(key) == null) {
			throw new Exception("key " + key + "is empty");
		}
		return resourceBundle_.getString(key);
	}

	public static String getResource(String key, String pack, Locale locale)
			throws Exception {
		if (!pack.equals(cachedPackage) || resourceBundle_ == null) {
			try {
				Locale oldLocale = Locale.getDefault();
				// getBundle falls back through the default locale before the base bundle, so
				// English is forced as that fallback during the load. The bundle name is fixed;
				// pack only decides whether to reload.
				Locale.setDefault(Locale.ENGLISH);
				resourceBundle_ = ResourceBundle
						.getBundle(
								"com.dorvavan.services.cad.apipayment.web.Resources",
								locale);
				Locale.setDefault(oldLocale);
			} catch (Exception e) {
				System.out.println(e);
				System.exit(-1);
			}
		}

		if (resourceBundle_.getString(key) == null) {
			throw new Exception("key " + key + "is empty");
		}
		return resourceBundle_.getString(key);

	}

	public static String getErrorMessage(String key, String pack)
			throws Exception {
		if (!pack.equals(cachedPackage) || errorBundle_ == null) {
			errorBundle_ = ResourceBundle.getBundle(pack + "." + "Error");
			cachedPackage = pack;
		}
		if (errorBundle_.getString(key) == null) {
			throw new Exception("key " + key + "is empty");
		}
		return errorBundle_.getString(key);
	}

	private static String lookupString(String key, String filename, String pack)
			throws Exception {
		String value = null;
		ResourceBundle constant = null;
		if ((value = (constant = ResourceBundle.getBundle(pack + "." + filename))
				.getString(key)) == null) {
			throw new Exception("key " + key + "is empty");
		}
		return value;
	}

	/**
	 * A null bundle or a missing key both yield the key itself, so a non-null key never gives
	 * null.
	 */
	public static String getString(ResourceBundle rb, String key) {
		if (rb == null) {
			return key;
		} else {
			try {
				return rb.getString(key);

			} catch (MissingResourceException e) {
				return key;
			}
		}
	}

	private Locale savedLocale;

	/**
	 * Lookups read the default locale, so the language is applied JVM-wide until the caller sets
	 * savedLocale back.
	 */
	private void setLanguage(String language) {
		savedLocale = Locale.getDefault();
		Locale.setDefault(new Locale(language, ""));
	}

	public String getConstant(String key, String pack, String language)
			throws Exception {
		setLanguage(language);
		String value = lookupString(key, "Constant", pack);
		Locale.setDefault(savedLocale);
		return value;
	}

	public String getResource(String key, String pack, String language)
			throws Exception {
		setLanguage(language);
		String value = lookupString(key, "Resources", pack);
		Locale.setDefault(savedLocale);
		return value;
	}

	public String getErrorMessage(String key, String pack, String language)
			throws Exception {
		setLanguage(language);
		String value = lookupString(key, "Error", pack);
		Locale.setDefault(savedLocale);
		return value;
	}

	/**
	 * This never throws. Any failure returns key unchanged.
	 */
	public static String getErrorMessage(String key) {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String value = key;
		ResourceBundle error = null;
		try {
			error = ResourceBundle.getBundle("com.dorvavan.services.cad."
					+ "commonpay.Error");
			value = getString(error, key);
		} catch (Exception e) {
		}
		return value;
	}

}
