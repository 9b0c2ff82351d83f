/*
 * Looks up text in three property bundles: constants, cached after the first load; locale-specific
 * resources, reloaded on every call; and error messages, loaded on each call. Every lookup returns
 * the key itself when the bundle is absent or lacks the key.
 */
package com.dorvavan.services.cad.apipayment.web;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Nls {

	// Class variables
	private static ResourceBundle resourceBundle = null;
	private static ResourceBundle constantBundle = null;
	
		
	public static String getConstant(String key) {
		if (constantBundle == null) {
			try {
				constantBundle = ResourceBundle.getBundle("com.dorvavan.services.cad.apipayment.web.Constant");
			} catch (Exception e) {
				System.out.println(e);				
				// If the constants bundle cannot be loaded, the whole JVM ends with status -1
				// instead of falling back to the key.
				System.exit(-1);
			}
		}
		
		return getString(constantBundle, key);
	}

	
	public static synchronized String getResource(String key, Locale locale) {
		Locale localeTmp = Locale.getDefault();
		try {
			// The default locale is switched to English during the load, so the bundle lookup
			// falls back to English rather than to the JVM default. The finally block restores it,
			// and synchronized stops concurrent calls from interleaving these global changes.
			Locale.setDefault(Locale.ENGLISH);
			resourceBundle = ResourceBundle.getBundle("com.dorvavan.services.cad.apipayment.web.Resources", locale);
			
		} catch (Exception e){
			System.out.println(e);			
			System.exit(-1);			
		} finally {
			Locale.setDefault(localeTmp);
		}
		
		return getString(resourceBundle, key);
	}
	

	public static String getErrorMessage(String key) {
		String result = key;
		try {
			 ResourceBundle errorBundle = ResourceBundle.getBundle("com.dorvavan.services.cad.apipayment.web.Error");
			 result = getString(errorBundle, key);
		}
		catch (Exception e) {}
		
		return result;
	}

	
	public static String getString(ResourceBundle bundle, String key) {
		if (bundle == null)
			return key;
			
		try {
			return bundle.getString(key);
		
		} catch (MissingResourceException e) {		
			return key;
		}
	}
}
