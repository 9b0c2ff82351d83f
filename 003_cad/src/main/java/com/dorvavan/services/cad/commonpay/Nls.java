package com.dorvavan.services.cad.commonpay;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Nls {

    public static ResourceBundle resourceBundle_;
    public static ResourceBundle constantBundle_;
    public static ResourceBundle errorBundle_;
    public static String PACKAGE = "com.dorvavan.services.cad.commonpay";
    // The package (and locale) of each cached bundle, so a lookup reloads when asked for another.
    private static String constantPackage;
    private static String resourcePackage;
    private static String errorPackage;

    public Nls() {

    }

    public static String getConstant(String key, String packageName) throws Exception {
        if(!packageName.equals(constantPackage) || constantBundle_ == null) {
            constantBundle_ = ResourceBundle.getBundle(packageName + "." + "Constant");
            constantPackage = packageName;
        }
        if(constantBundle_.getString(key) == null) {
            throw new Exception("key " + key + "is empty");
        } else {
            return constantBundle_.getString(key);
        }
    }

    public static String getConstant(String key) {
        try {
            // constantBundle_ is shared with getConstant(key, packageName), so this reloads the
            // commonpay Constant bundle after another package's; a load failure ends the JVM with
            // status -1.
            if(!"com.dorvavan.services.cad.commonpay".equals(constantPackage) || constantBundle_ == null) {
                constantBundle_ = ResourceBundle.getBundle("com.dorvavan.services.cad.commonpay.Constant");
                constantPackage = "com.dorvavan.services.cad.commonpay";
            }
        } catch(Exception e) {
            System.out.println(e);
            System.exit(-1);
        }
        return getString(constantBundle_, key);
    }

    public static String getResource(String key, String packageName) throws Exception{      
        if(!packageName.equals(resourcePackage) || resourceBundle_ == null) {
            resourceBundle_ = ResourceBundle.getBundle(packageName + "." + "Resources");
            resourcePackage = packageName;
        }
        if(resourceBundle_.getString(key) == null) {
            throw new Exception("key " + key + "is empty");
        } else {
            return resourceBundle_.getString(key);
        }
    }

    /**
     * packageName and locale only decide whether to reload; the bundle read is always the
     * apipayment web Resources for locale.
     */
    public static synchronized String getResource(String key, String packageName, Locale locale) throws Exception{      
        if(!(packageName + " " + locale).equals(resourcePackage) || resourceBundle_ == null) {
            Locale l = Locale.getDefault();
            try {
                // getBundle falls back to the default locale when the requested one has no bundle,
                // so English is made that fallback and the previous default is put back
                // afterwards; the change is JVM-wide while it lasts.
                Locale.setDefault(Locale.ENGLISH);  //NB: A revoir
                resourceBundle_ = ResourceBundle.getBundle("com.dorvavan.services.cad.apipayment.web.Resources", locale);
                resourcePackage = packageName + " " + locale;
            } catch(Exception e) {
                System.out.println(e);
                System.exit(-1);
            } finally {
                Locale.setDefault(l);
            }
        }
        if(resourceBundle_.getString(key) == null) {
            throw new Exception("key " + key + "is empty");
        } else {
            return resourceBundle_.getString(key);
        }
    }

    public static String getErrorMessage(String key, String packageName) throws Exception{
        if(!packageName.equals(errorPackage) || errorBundle_ == null) {
            errorBundle_ = ResourceBundle.getBundle(packageName + "." + "Error");
            errorPackage = packageName;
        }
        if(errorBundle_.getString(key) == null) {
            throw new Exception("key " + key + "is empty");
        } else {
            return errorBundle_.getString(key);
        }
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

    //safe version
    public static String getString(ResourceBundle r, String key) {
        if (r == null)
            return key;

        // An unknown key, like a null bundle, comes back as the key itself instead of an
        // exception.
        try {
            return r.getString(key);
        } catch (MissingResourceException e) {
            return key;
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
      // getBundle without a locale uses the default, so for language "fr" the next lookup tries
      // packageName.Constant_fr before packageName.Constant. The old default is kept in an
      // instance field, so calls on one instance must not overlap.
      Locale.setDefault(new Locale(language,""));
    }

    private String getStringFromBundle(String key, String bundleName, String packageName, String language) throws Exception {
      synchronized (Nls.class) {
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
    public static String getErrorMessage(String key) {
        String result = key;
        String language = Locale.getDefault().getLanguage();
        try {

            // Any failure, including a missing bundle, leaves the key itself as the message.
            ResourceBundle errorBundle = ResourceBundle.getBundle("com.dorvavan.services.cad.commonpay.Error");
            result = getString(errorBundle, key);
        } catch(Exception e ) {

        }
        return result;
    }
}
