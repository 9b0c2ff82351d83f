/*
 * Looks up strings and constants in this package's resource bundles and returns the key itself
 * when a bundle or key is missing. The two constant bundles are loaded once in a static block and
 * shared. The resource and error bundles are loaded again on every call.
 */
package com.dorvavan.services.cad.apiserver.components.service.checkout;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Nls
{
  private static ResourceBundle constantBundle_;
  private static ResourceBundle officeConstantBundle_;

  static {
    // If either load fails, the exception is printed and any field not yet set stays null, so
    // getString then returns the key.
    try {
      constantBundle_=ResourceBundle.getBundle("com.dorvavan.services.cad.apiserver.components.service.checkout.Constant");
      officeConstantBundle_=ResourceBundle.getBundle("com.dorvavan.services.cad.apiserver.components.service.checkout.Constant_office");
    }
    catch (Exception e) {
      System.out.println(e);
    }
  }

  public  static String getConstant(String key)
  {
    return getString(constantBundle_,key);
  }

  public  static String getOfficeConstant(String key)
  {
    return getString(officeConstantBundle_,key);
  }
  public  static String getResource(String key, java.util.Locale locale)
  {
    String value = key;
    try {
      synchronized (Nls.class) {
        Locale computerLocale = Locale.getDefault();
        // With English as the default, a locale that has no bundle of its own falls back to the
        // English bundle rather than the machine's. The finally block restores the default even if
        // loading throws, and the class lock stops two calls of this method from swapping the
        // default at the same time.
        Locale.setDefault(Locale.ENGLISH);
        try {
          ResourceBundle ressourceBundle_=ResourceBundle.getBundle("com.dorvavan.services.cad.apiserver.components.service.checkout.Resources",locale);
          value = getString(ressourceBundle_,key);
        }
        finally {
          Locale.setDefault(computerLocale);
        }
      }
    }
    catch (Exception e) {
      System.out.println(e);
    }
    return value;
  }
  public  static String getErrorMessage(String key)
  {
    String msg = key;
    try {
      ResourceBundle errorBundle_=ResourceBundle.getBundle("com.dorvavan.services.cad.apiserver.components.service.checkout.Error");
      msg = getString(errorBundle_,key);
    }
    catch (Exception e){
    }
    return msg;
  }
  public  static String getCardType(String key)
  {
    return getString(constantBundle_,key);
  }
  public  static String getBrandId(String key)
  {
    return getString(constantBundle_,key);
  }
  public static String getString(ResourceBundle rb, String key)
  {
    // Returning the key keeps a missing bundle from surfacing as an error; a key of "amount" comes
    // back as "amount".
    if (rb == null) return key;
    try {
      return rb.getString(key);
    }
    catch (MissingResourceException e){
      return key;
    }
  }
}
