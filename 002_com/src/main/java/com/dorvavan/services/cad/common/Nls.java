/*
 * Looks up text by key in three property bundles (Constant, Resources, Error), falling back to the
 * key itself. The Constant and Resources bundles are loaded once into static fields on first use.
 * The Error bundle is fetched on every call. getString is the shared lookup used by all three.
 */
package com.dorvavan.services.cad.common;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Nls
{
  private static ResourceBundle ressourceBundle_;
  private static ResourceBundle constantBundle_;
  private static Locale locale              = Locale.getDefault();

  public static String getConstant(String key)
  {
    if (constantBundle_ == null)
    {
      try
      {
      	constantBundle_ = ResourceBundle.getBundle( "com.dorvavan.services.cad.common.Constant" );
      }
      catch (Exception e)
      {	   
        System.out.println(e);
        // If the Constant bundle cannot be loaded, the whole process stops with status -1 instead
        // of returning the key; getResource behaves the same way for Resources.
        System.exit(-1);
      }
   }
      
    return getString(constantBundle_, key);
  }

  public static void setLocale(Locale locale)
  {
    Nls.locale = locale;
  }
  
  public static String getResource(String key)
  {
    if (ressourceBundle_ == null)
    {
      try
      {
        ressourceBundle_ = ResourceBundle.getBundle( "com.dorvavan.services.cad.common.Resources");
      }
      catch (Exception e)
      {
        System.out.println(e);
        System.exit(-1);
      }
    }
    return getString(ressourceBundle_, key);
  }
  
  public static String getErrorMessage(String key)
  {
    ResourceBundle b = null;
    
    String out = key;
    
    try
    {
      b = ResourceBundle.getBundle( "com.dorvavan.services.cad.common.Error");
      // Unlike the other two lookups, any failure here, including a missing Error bundle, leaves
      // out equal to the key, so the caller gets the key back as text.
      out = getString( b, key);
    }
    catch (Exception e) {}

    return (out);
  }
  
  public static String getString(ResourceBundle bundle_, String key)
  {
    // A null bundle and a missing key both return the key itself, so the key doubles as default
    // text; for example, a lookup of "x" with no "x" entry gives "x".
    if (bundle_ == null)
      return key;
    
    try
    {
      return bundle_.getString(key);
    }
    catch (MissingResourceException mre)
    {
      return key;  
    }
  }

}
