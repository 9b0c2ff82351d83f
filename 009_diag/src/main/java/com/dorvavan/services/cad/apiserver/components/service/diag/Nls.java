package com.dorvavan.services.cad.apiserver.components.service.diag;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static lookups in the Constant, Resources and Error bundles. A missing key returns the key
 * itself.
 */
public class Nls {
  private static ResourceBundle ressourceBundle_;
  private static ResourceBundle constantBundle_;

  /**
   * Retourne la valeur associée à la clef passée en argument, relative à la Constant Sips.
   * 
   * @parm key : la clef de la constant souhaitée.
   * @return : la valeur associée à la clef key.
   */
  static public String getConstant(String key) {
      // The Constant bundle is loaded once and cached. If it cannot be loaded, the key comes back.
      if (constantBundle_==null) {
          try {   	
        		constantBundle_ = ResourceBundle.getBundle("com.dorvavan.services.cad.apiserver.components.service.diag"+"."+"Constant");
          }
          catch (Exception e) {
          	System.out.println(e);
          }
      }
      return getString(constantBundle_, key);
  }

  /**
   * Retourne la valeur associée à la clef passée en argument, relative aux resources.
   * 
   * @parm key : la clef de la constant souhaitée.
   * @return : la valeur associée à la clef key.
   */
  static public synchronized String getResource(String key, Locale locale) {
      try {  	
      	Locale computerLocale = Locale.getDefault();
      	// While the bundle is resolved, the default locale is English, so a locale without its own
      	// bundle falls back to English rather than the platform locale. The default is restored
      	// afterwards.
      	Locale.setDefault(Locale.ENGLISH);
      	try {
      	  // Reloaded on every call, unlike the Constant bundle.
      	  ressourceBundle_ = ResourceBundle.getBundle("com.dorvavan.services.cad.apiserver.components.service.diag"+"."+"Resources", locale);
      	} finally {
      	  Locale.setDefault(computerLocale);
      	}
      }
      catch (Exception e) {
      	System.out.println(e);
      }
      return getString(ressourceBundle_, key);
  }

  /**
   * Retourne la valeur associée à la clef passée en argument, au format String
   * 
   * @parm key : la clef de la constant souhaitée.
   * @return : la valeur associée à la clef key, ou si elle n'est pas trouvee, key.
   */
  static public String getErrorMessage(String key) {
  	String msg = key;

    try {
			ResourceBundle errorBundle_;
			// Loaded with the default locale on each call. If loading fails, the key is returned.
			errorBundle_ = ResourceBundle.getBundle("com.dorvavan.services.cad.apiserver.components.service.diag"+"."+"Error");
    	msg = getString(errorBundle_, key);
    }
    catch (Exception e) {}
    return msg;
  }

  /**
   * Retourne la valeur associée à la clef passée en argument, au format String
   * 
   * @parm key : la clef de la constant souhaitée.
   * @return : la valeur associée à la clef key, ou si elle n'est pas trouvee, key.
   */
  static public String getString(ResourceBundle rb, String key) {
      // A null bundle or a missing key gives back the key, so the caller always gets a non-null
      // string.
      if (rb == null)
          return key;
      try {
          return rb.getString(key);
      } catch (MissingResourceException e) {
          return key;
      }
  }
}
