/*
 * Looks up texts in three resource bundles. Constant and Resources are loaded once on first use
 * and cached in static fields, while Error is fetched on each getErrorMessage call. A missing key
 * returns the key itself.
 */
package com.dorvavan.services.cad.apiserver.common;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;


public class Nls {


	private static Locale locale = Locale.getDefault();
	private static ResourceBundle ressourceBundle_;
	private static ResourceBundle constantBundle_;
	
	
	public static String getConstant (final String clef) {
		String sens = null;
		// If the bundle cannot be loaded, the exception is printed and the JVM exits with status
		// -1.
		if (constantBundle_ == null) {
			try {
				constantBundle_ = ResourceBundle.getBundle ("com.dorvavan.services.cad.apiserver.common.Constant");
			} catch (Exception e) {
				System.out.println (e);
				System.exit(-1);
			}
		}
		sens = getString (constantBundle_, clef);
		
		return (sens);
	}
	
	
	public static void setLocale(final Locale lcl) {
		locale = locale;
	}
	

	public static String getResource (final String clef) {
		String sens = null;
		if (ressourceBundle_ == null) {
			try {
				ressourceBundle_ = ResourceBundle.getBundle ("com.dorvavan.services.cad.apiserver.common.Resources");
			} catch (Exception e) {
				System.out.println (e);
				System.exit(-1);
			}
		}
		sens = getString (ressourceBundle_, clef);
		
		return (sens);
	}
	

	public static String getErrorMessage (final String clef) {

		String sens = clef;
		try {
			// Unlike the other two bundles, a load failure here is quiet and the key is returned
			// unchanged.
			ResourceBundle ressourceBundle = ResourceBundle.getBundle("com.dorvavan.services.cad.apiserver.common.Error");
			sens = getString (ressourceBundle, clef);
		} catch (Exception e) {
		}
		return (sens);
	}

	
	/**
	 * A null bundle or a missing key returns the key, so getErrorMessage("warning") with no such
	 * entry gives warning.
	 */
	public static String getString (final ResourceBundle ressource, final String clef) {
		if (ressource == null)
			return (clef);
		try {
			return (ressource.getString (clef));
		} catch (MissingResourceException e) {
			return (clef);
		}
	}
}
