package com.dorvavan.services.cad.commonpay;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Variant of Nls that caches the bundles of the current package.
 *
 * The static PACKAGE member holds the package used by the single-key
 * getXXX(key) methods. Calls with an explicit package parameter do not
 * change PACKAGE; it is the programmer's responsibility to call
 * setPackage(packageX) to retrieve Strings from another package.
 */

public class NlsV2 {
//use of caching for the bundles

    public static String PACKAGE = "com.dorvavan.services.cad.commonpay";

    /**
     * Keyed by bundle name only ("Constant", "Resources", "Error"), so it can hold bundles of
     * PACKAGE alone.
     */
    private static Hashtable bundleCache = new Hashtable();

    public NlsV2() {

    }

    public static void setPackage(String packageName) {
      PACKAGE = packageName;
      // Replacing the cache keeps bundles of the previous package from answering for the new one.
      bundleCache = new Hashtable(); //reinit the hashtable
    }

    public static String getConstant(String key) throws Exception {
        return getCachedString(key, "Constant");
    }

    public static String getResource(String key) throws Exception {
        return getCachedString(key, "Resources");
    }

    public static String getErrorMessage(String key) throws Exception {
        return getCachedString(key, "Error");
    }

    private static String getCachedString(String key, String bundleName) throws Exception {
        ResourceBundle bundle =  (ResourceBundle)bundleCache.get(bundleName);
        if(bundle == null) {
          // With the default PACKAGE and "Error" this loads
          // com.dorvavan.services.cad.commonpay.Error. The bundle is fetched for the default
          // locale at first use and kept, so later default-locale changes do not reach it.
          bundle = ResourceBundle.getBundle(PACKAGE + "." + bundleName);
          bundleCache.put(bundleName, bundle);
        }

        String localString = bundle.getString(key);
        if (localString == null) {
          throw new Exception("key " + key + "is empty");
        } else {
          return localString;
        }

    }
    //Those methods load the bundle of the given package without caching

    public static String getConstant(String key, String packageName)     throws Exception {
      // These ignore PACKAGE and the cache and leave both unchanged.
      return getStringFromBundle(key, "Constant", packageName);
    }

    public static String getResource(String key, String packageName)     throws Exception {
      return getStringFromBundle(key, "Resources", packageName);
    }

    public static String getErrorMessage(String key, String packageName) throws Exception {
      return getStringFromBundle(key, "Error", packageName);
    }

    /**
     * Internal implementation helper method.
     */
    private static String getStringFromBundle(String key, String bundleName,
                                            String packageName) throws Exception {
      ResourceBundle bundle = ResourceBundle.getBundle(packageName + "." + bundleName);
      String localString = bundle.getString(key);
      if (localString == null) {
        throw new Exception("key " + key + "is empty");
      }
      else {
        return localString;
      }
    }

    //Those methods use the switchLocale and getStringFromBundle internal helper methods
    //It may be better to move them in a separate implementation but it would imply to
    //define an API for it.
    //Those methods have in common the fact that they dynamically change the
    //default locale (by adding a dynamic language argument)
    //Besides, our default locale (if on is not specified) would be <language>_""

    private Locale savedLocale;

    private void switchLocale(String language) {
      savedLocale = Locale.getDefault();
      // getBundle without a locale uses the default, so the lookup that follows resolves against
      // language with no country. savedLocale is an instance field, so calls on one instance must
      // not overlap.
      Locale.setDefault(new Locale(language,""));
    }

    private String getStringFromBundle(String key, String bundleName, String packageName, String language) throws Exception {
      synchronized (NlsV2.class) {
        switchLocale(language);
        try {
          return getStringFromBundle(key, bundleName, packageName);
        } finally {
          Locale.setDefault(savedLocale);
        }
      }
    }

    public String getConstant(String key, String packageName,String language)     throws Exception {
      return getStringFromBundle(key, "Constant", packageName, language);
    }

    public String getResource(String key, String packageName,String language)     throws Exception {
      return getStringFromBundle(key, "Resources", packageName, language);
    }

    public String getErrorMessage(String key, String packageName,String language) throws Exception {
      return getStringFromBundle(key, "Error", packageName, language);
    }

}
