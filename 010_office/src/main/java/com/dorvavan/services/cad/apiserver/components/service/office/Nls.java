package com.dorvavan.services.cad.apiserver.components.service.office;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * NLS (National Language Support) for the GEBCA Office API.
 *
 */
public class Nls
{
    private static ResourceBundle ressourceBundle_;
    private static ResourceBundle constantBundle_;

/**
 * Special case : the constants.
 * @param key - String The key to retrieve the constant value.
 *
 * @return String value or key.
 */
    public static String getConstant(String key) {
        /* Constant bundle is loaded once, on first use */
        if( constantBundle_ == null) {
            try {
                constantBundle_ = ResourceBundle.getBundle(
                  "com.dorvavan.services.cad.apiserver.components.service.office.Constant");
            } catch( Exception e) {
                /* no way to translate */
                System.out.println( e);
            }
        }
        return getString(constantBundle_, key);
    }
/**
 * Translation of a key in the GEBCA-Server national language.
 * @param  key - String The key to translate
 * @param  locale - Locale The locale used for ressource
 *
 * @return String value (or key).
 */
  public static synchronized String getResource( String key, Locale locale) {
      try {
            Locale computerLocale = Locale.getDefault();
            Locale.setDefault(Locale.ENGLISH);
            try {
              ressourceBundle_ = ResourceBundle.getBundle(
                  "com.dorvavan.services.cad.apiserver.components.service.office.Resources", locale);
            } finally {
              Locale.setDefault( computerLocale);
            }
      } catch( Exception e) {
          /* no way to translate */
          System.out.println( e);
      }
      return getString( ressourceBundle_, key);
  }

/**
 * Internal errors (API internal debugging).
 *
 */
    public static String getErrorMessage(String key) {
        String msg = key;
        try
        {
            ResourceBundle errorBundle_ =
                ResourceBundle.getBundle("com.dorvavan.services.cad.apiserver.components.service.office.Error");
            msg = getString(errorBundle_, key);
        }
        catch (Exception e)
        {
            /* no way to translate */
        }
        return msg;
    }

/**
 * In internal use only.
 */
    public static String getString(ResourceBundle rb, String key) {
        if( rb == null) return key;
        try {
           return rb.getString( key);
        } catch( MissingResourceException e) {
           return key;
        }
    }
}
