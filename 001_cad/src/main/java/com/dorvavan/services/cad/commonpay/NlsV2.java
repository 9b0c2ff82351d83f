/*
 * Looks up strings in the Constant, Resources and Error bundles of a configurable package. The
 * one-argument methods load each kind once from PACKAGE and keep it in bundleCache under the
 * kind's name. The pack variants load without caching. The instance variants do the same after
 * setting the JVM default locale to a language under a lock on NlsV2.class, then restore it.
 */
package com.dorvavan.services.cad.commonpay;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

public class NlsV2 {
  
  /**
   * Maps "Constant", "Resources" or "Error" to the bundle loaded for the current PACKAGE, in
   * whatever default locale was set on first use.
   */
  private static Hashtable bundleCache = new Hashtable();

  public static String PACKAGE = "com.dorvavan.services.cad.commonpay";

  /**
   * Replacing the table drops the old package's bundles; assigning PACKAGE directly leaves them
   * cached and still served.
   */
  public static void setPackage(String pckg) {
    PACKAGE = pckg;
    bundleCache = new Hashtable();
  }

  public static String getConstant(String key) throws Exception {
    return getBundleString(key, "Constant");
  }


  public static String getResource(String key) throws Exception {
    return getBundleString(key, "Resources");
  }

  public static String getErrorMessage(String key) throws Exception {
    return getBundleString(key, "Error");
  }

  /**
   * A key absent from the bundle makes getString throw MissingResourceException rather than return
   * the key.
   */
  private static String getBundleString(String key, String type) throws Exception{
    ResourceBundle rb = (ResourceBundle) bundleCache.get(type);
    if (rb == null) {
      rb = ResourceBundle.getBundle(PACKAGE + "." + type);
      bundleCache.put(type, rb);
    }

    String result;
    if ((result = rb.getString(key)) == null){
      throw new Exception("key "+key+"is empty");
    }

    return result;
  }

  public static String getConstant(String key, String pack) throws Exception{
    return lookupString(key,"Constant", pack);
  }
  public static String getResource(String key, String pack) throws Exception{
    return lookupString(key,"Resources", pack);
  }
  public static String getErrorMessage(String key, String pack) throws Exception{
    return lookupString(key,"Error", pack);
  }

  private static String lookupString(String key, String filename, String pack)
                              throws Exception {
  	String value = null;

    if ((value = ResourceBundle.getBundle(pack + "." + filename).getString(key)) == null){
      throw new Exception("key " + key + "is empty");
    }
    return value;

  }

  private Locale savedLocale;
  
  private void setLanguage (String langlocale) {

    savedLocale = Locale.getDefault();
    Locale.setDefault(new Locale( langlocale , ""));

  }

  /**
   * savedLocale is read back in the finally block, so the default locale is restored even when the
   * load throws.
   */
  private String lookupString(String key, String filename, String pack, String langlocale)
                            throws Exception {
    synchronized (NlsV2.class) {
      setLanguage(langlocale);
      try {
        return lookupString(key, filename, pack);
      } finally {
        Locale.setDefault(savedLocale);
      }
    }
  }

  public String getConstant(String key, String pack, String langlocale)
                            throws Exception {
    return lookupString(key, "Constant", pack, langlocale);
  }

  public String getResource(String key, String pack, String langlocale)
                            throws Exception {
    return lookupString(key, "Resources", pack, langlocale);
  }

  public String getErrorMessage(String key, String pack, String langlocale)
                            throws Exception {
    return lookupString(key, "Error", pack, langlocale);
  }

}
