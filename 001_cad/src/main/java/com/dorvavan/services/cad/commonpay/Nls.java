/*
 * Looks up strings by key in Constant, Resources and Error resource bundles. The static methods
 * keep one bundle per kind in static fields, each tagged with the package (and, for one method,
 * the locale) it was loaded for, and reload only when a different tag is asked for, so callers
 * that switch packages replace each other's cached bundle. The instance methods skip the cache and
 * load the bundle fresh while the JVM default locale is switched to a given language.
 */
package com.dorvavan.services.cad.commonpay;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Nls {

	public static String PACKAGE = "com.dorvavan.services.cad.commonpay";
	public static ResourceBundle resourceBundle_ = null;
	public static ResourceBundle constantBundle_ = null;
	public static ResourceBundle errorBundle_ = null;

	// The package (and locale) of each cached bundle, so a lookup reloads when asked for another.
	private static String constantPackage = null;
	private static String resourcePackage = null;
	private static String errorPackage = null;

	/**
	 * Reloads the Constant bundle of pack only when pack differs from the cached tag; a key absent
	 * from the bundle makes getString throw MissingResourceException.
	 */
	public static String getConstant(String key, String pack) throws Exception {
		if (!pack.equals(constantPackage) || constantBundle_ == null) {
			constantBundle_ = ResourceBundle.getBundle(pack + "."
					+ "Constant");
			constantPackage = pack;
		}
		if (constantBundle_.getString(key) == null) {
			throw new Exception("key " + key + "is empty");
		}
		return constantBundle_.getString(key);
	}

	public static String getConstant(String key) {
		// This reads the fixed commonpay package, whatever PACKAGE holds, and reloads it after a
		// lookup of another package's constants. A load failure ends the JVM.
		if (!"com.dorvavan.services.cad.commonpay".equals(constantPackage) || constantBundle_ == null) {
			try {
				constantBundle_ = ResourceBundle
						.getBundle("com.dorvavan.services.cad.commonpay.Constant");
				constantPackage = "com.dorvavan.services.cad.commonpay";
			} catch (Exception e) {
				System.out.println(e);
				System.exit(-1);
			}
		}
		// Unlike the pack variant, a missing key yields the key itself.
		return getString(constantBundle_, key);
	}

	public static String getResource(String key, String pack) throws Exception {
		if (!pack.equals(resourcePackage) || resourceBundle_ == null) {
			resourceBundle_ = ResourceBundle.getBundle(pack + "."
					+ "Resources");
			resourcePackage = pack;
		}
		if (resourceBundle_.getString(key) == null) {
			throw new Exception("key " + key + "is empty");
		}
		return resourceBundle_.getString(key);
	}

	/**
	 * Shares resourceBundle_ with getResource(key, pack) but tags it "pack locale", so alternating
	 * the two methods reloads each time; for example, pack "a.b" with Locale.FRENCH is tagged "a.b
	 * fr".
	 */
	public static synchronized String getResource(String key, String pack, Locale locale)
			throws Exception {
		if (!(pack + " " + locale).equals(resourcePackage) || resourceBundle_ == null) {
			Locale oldLocale = Locale.getDefault();
			try {
				// getBundle falls back through the default locale before the base bundle, so
				// English is forced as that fallback during the load. The bundle name is fixed;
				// pack and locale only decide whether to reload.
				Locale.setDefault(Locale.ENGLISH);
				resourceBundle_ = ResourceBundle
						.getBundle(
								"com.dorvavan.services.cad.apipayment.web.Resources",
								locale);
				resourcePackage = pack + " " + locale;
			} catch (Exception e) {
				System.out.println(e);
				System.exit(-1);
			} finally {
				Locale.setDefault(oldLocale);
			}
		}

		if (resourceBundle_.getString(key) == null) {
			throw new Exception("key " + key + "is empty");
		}
		return resourceBundle_.getString(key);

	}

	public static String getErrorMessage(String key, String pack)
			throws Exception {
		if (!pack.equals(errorPackage) || errorBundle_ == null) {
			errorBundle_ = ResourceBundle.getBundle(pack + "." + "Error");
			errorPackage = pack;
		}
		if (errorBundle_.getString(key) == null) {
			throw new Exception("key " + key + "is empty");
		}
		return errorBundle_.getString(key);
	}

	/**
	 * Loads the bundle again on every call, uncached, in the current default locale.
	 */
	private static String lookupString(String key, String filename, String pack)
			throws Exception {
		String value = null;
		if ((value = ResourceBundle.getBundle(pack + "." + filename)
				.getString(key)) == null) {
			throw new Exception("key " + key + "is empty");
		}
		return value;
	}

	/**
	 * Returns the key itself when there is no bundle or the key is missing, so callers get text
	 * instead of an exception.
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

	/**
	 * Holds the default locale from before setLanguage so that lookupString can restore it; it is
	 * kept per instance, and the class lock keeps concurrent calls from overwriting it mid-call.
	 */
	private Locale savedLocale;

	private void setLanguage(String language) {
		savedLocale = Locale.getDefault();
		Locale.setDefault(new Locale(language, ""));
	}

	private String lookupString(String key, String filename, String pack, String language)
			throws Exception {
		// The lock is Nls.class, the same monitor as the static synchronized getResource, so these
		// default-locale swaps do not interleave with that method's own swap.
		synchronized (Nls.class) {
			setLanguage(language);
			try {
				return lookupString(key, filename, pack);
			} finally {
				Locale.setDefault(savedLocale);
			}
		}
	}

	public String getConstant(String key, String pack, String language)
			throws Exception {
		return lookupString(key, "Constant", pack, language);
	}

	public String getResource(String key, String pack, String language)
			throws Exception {
		return lookupString(key, "Resources", pack, language);
	}

	public String getErrorMessage(String key, String pack, String language)
			throws Exception {
		return lookupString(key, "Error", pack, language);
	}

	/**
	 * Reads the commonpay Error bundle again on each call and returns the key when the bundle
	 * cannot be loaded or lacks it, so CString and Nlv can build exception messages without a
	 * checked exception.
	 */
	public static String getErrorMessage(String key) {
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
