package com.dorvavan.services.cad.apiserver.components.service.office;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * - This class allows to use resources, constants and error messages
 * - Features 2 set of utilities :
 * <UL>
 * <LI>	1) Utilities for one package where bundles names are hard-coded
 * It is a good process if the package doesn't change.
 * Example, we are only  in office package.
 * <LI> 2) Utilities for any packages. The package name of the bundles is given by the caller.
 * It is a good process in case of there are several packages calling.
 * </UL>
 *
 */

public class NlsV2Office {
  private static Hashtable bundleList = new Hashtable();
  public static String PACKAGE = "com.atos.sips.common";
  private Locale defaultLocale;

  public static void setPackage(String packageName) {
    PACKAGE = packageName;
    bundleList = new Hashtable();
  }

  public static String getConstant(String key) throws Exception {
    return get(key, "Constant");
  }

  public static String getResource(String key) throws Exception {
    return get(key, "Resources");
  }

  public static String getErrorMessage(String key) throws Exception {
    return get(key, "Error");
  }

  private static String get(String key, String bundleName) throws Exception {
    ResourceBundle rb_ = (ResourceBundle) bundleList.get(bundleName);
    if (rb_ == null) {
      rb_ = ResourceBundle.getBundle(PACKAGE + "." + bundleName);
      bundleList.put(bundleName, rb_);
    }
    String response = rb_.getString(key);
    if (response == null)
      throw new Exception("key " + key + "is empty");
    return response;
  }

/**
 * This method allows to translate a constant key in any package and in "$" language.
 * @param key - String The key for the constant value.
 * @param packageName - String the package name to retrieve the resources
 *
 * @return String value.
 */
  public static String getConstant(String key, String packageName) throws Exception {
    return get(key, "Constant", packageName);
  }

/**
 * This method allows to translate a resource key in any package and in "$" language.
 * @param  key - String The key to translate
 * @param packageName - String the package name to retrieve the resources
 *
 * @return String value.
 */
  public static String getResource(String key, String packageName) throws Exception {
    return get(key, "Resources", packageName);
  }

/**
 * This method allows to translate an error message key in any package and in "$" language.
 * @param  key - String The key to translate
 * @param packageName - String the package name to retrieve the resources
 *
 * @return String value.
 */

  public static String getErrorMessage(String key, String packageName) throws Exception {
    return get(key, "Error", packageName);
  }

  private static String get(String key, String bundleName, String packageName) throws Exception {
    ResourceBundle rb_ = ResourceBundle.getBundle(packageName + "." + bundleName);
    String response = rb_.getString(key);
    if (response == null)
      throw new Exception("key " + key + "is empty");
    return response;
  }

/* Translation utilities */

  private void setLocale(String ISOLanguage) {
    defaultLocale = Locale.getDefault();
    Locale.setDefault(new Locale(ISOLanguage, ""));
  }

  private void restoreLocale() {
    Locale.setDefault(defaultLocale);
  }

  private String get(String key, String bundleName, String packageName, String ISOLanguage) throws Exception {
    synchronized (NlsV2Office.class) {
      setLocale(ISOLanguage);
      try {
        return get(key, bundleName, packageName);
      } finally {
        restoreLocale();
      }
    }
  }

/**
 * This method allows to translate a constant key in any package and in any language.
 * @param key - String The key for the constant value.
 * @param packageName - String the package name to retrieve the resources
 * @param ISOLanguage - String The ISO language code (fr, en, de, ...) to translate
 *
 * @return String value.
 */
  public String getConstant(String key, String packageName, String ISOLanguage) throws Exception {
    return get(key, "Constant", packageName, ISOLanguage);
  }

/**
 * This method allows to translate a resource key in any package and in any language.
 * @param  key - String The key to translate
 * @param packageName - String the package name to retrieve the resources
 * @param ISOLanguage - String The ISO language code (fr, en, de, ...) to translate
 *
 * @return String value.
 */

  public String getResource(String key, String packageName, String ISOLanguage) throws Exception {
    return get(key, "Resources", packageName, ISOLanguage);
  }

/**
 * This method allows to translate an error message key in any package and in any language.
 * @param  key - String The key to translate
 * @param packageName - String the package name to retrieve the resources
 * @param ISOLanguage - String The ISO language code (fr, en, de, ...) to translate
 *
 * @return String value.
 */
  public String getErrorMessage(String key, String packageName, String ISOLanguage) throws Exception {
    return get(key, "Error", packageName, ISOLanguage);
  }

}
