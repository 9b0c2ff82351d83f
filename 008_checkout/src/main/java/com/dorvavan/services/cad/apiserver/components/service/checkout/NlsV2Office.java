/*
 * Reads strings from named bundles such as Constant, Resources and Error in three ways. Static
 * lookups use a settable package and cache each loaded bundle. Static lookups given a package per
 * call load the bundle every time. Instance lookups also fix the language by changing the JVM
 * default locale for the length of the call. Missing keys surface as MissingResourceException
 * rather than a fallback value.
 */
package com.dorvavan.services.cad.apiserver.components.service.checkout;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

public class NlsV2Office {

    /**
     * The cache is keyed by bundle name only, so it holds bundles for one package at a time; this
     * is why setPackage starts a new table.
     */
    private static Hashtable bundleList = new Hashtable();
    /**
     * Package used by the cached lookups until setPackage replaces it.
     */
    public static String PACKAGE =  "com.atos.sips.common";

  public static void setPackage(String packageName) {

    PACKAGE = packageName;
    // flush previously loaded resource bundles
    bundleList = new Hashtable();
  }

  public static String getConstant(String key) throws Exception {

    return get(key, "Constant");
  }

  public static String getOfficeConstant(String key) throws Exception {

    return get(key, "Constant_office");

  }

  public static String getResource(String key) throws Exception {

    return get(key, "Resources");

  }

  public static String getErrorMessage(String key) throws Exception {

    return get(key, "Error");

  }

  public static String getCardType(String key) throws Exception {

    return get(key, "CardType");

  }

  public  static String getBrandId(String key) throws Exception {

    return get(key, "BrandId");

  }

  private static String get(String key, String bundleName) throws Exception {

    String response = null;
    // Check to see if we already loaded the ResourceBundle, if not load it and add it to the Hash Table
    ResourceBundle rb_ = (ResourceBundle) bundleList.get(bundleName);
    if (rb_ == null) {
        // The first request for a bundle name loads it from PACKAGE, and later calls reuse that
        // bundle even if the default locale changes afterwards.
        rb_ =  ResourceBundle.getBundle(PACKAGE + "." + bundleName);
        bundleList.put(bundleName, rb_);
    }
    response = rb_.getString(key);
    if (response == null)
    throw new Exception( "key " + key + "is empty" );
    return response;
  }

  public  static String getConstant(String key, String packageName) throws Exception {

      return get(key, "Constant", packageName);

  }

    public static String getResource(String key, String packageName) throws Exception {

        return get(key, "Resources", packageName);

    }

    public static String getErrorMessage(String key, String packageName) throws Exception {

        return get(key, "Error", packageName);

    }

    private static String get(String key, String bundleName, String packageName) throws Exception {

        // Each call loads the bundle from the given package and leaves the static cache and
        // PACKAGE untouched.
        ResourceBundle rb_ = ResourceBundle.getBundle(packageName + "." + bundleName);

        String response = rb_.getString(key);

        if(response == null)
            throw new Exception( "key " + key + "is empty" );

        return response;
    }

    private Locale defaultLocale;

    /**
     * Saves the current default into the instance field before replacing it; restoreLocale writes
     * that field back, so this must run first.
     */
    private void setLocale(String ISOLanguage) {

        defaultLocale = Locale.getDefault();

        Locale.setDefault(new Locale(ISOLanguage, ""));

    }

    private void restoreLocale() {

        Locale.setDefault(defaultLocale);

    }

    private String get(String key, String bundleName, String packageName, String ISOLanguage) throws Exception {

        // Holding the class lock across the set, load and restore keeps concurrent calls through
        // these instance methods from seeing each other's language. getBundle without a locale
        // argument picks up the temporary default, so an ISO code of "de" looks for the _de bundle
        // before the base one.
        synchronized (NlsV2Office.class) {
            setLocale(ISOLanguage);
            try {
                return get(key, bundleName, packageName);
            } finally {
                restoreLocale();
            }
        }

    }

    public  String getConstant(String key, String packageName, String ISOLanguage) throws Exception {

        return get(key, "Constant", packageName, ISOLanguage);

    }

    public  String getResource(String key, String packageName, String ISOLanguage) throws Exception {

        return get(key, "Resources", packageName, ISOLanguage);

    }

    public  String getErrorMessage(String key, String packageName, String ISOLanguage) throws Exception {

        return get(key, "Error", packageName, ISOLanguage);

    }

}
