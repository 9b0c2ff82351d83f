/*
 * Reads strings from bundles named PACKAGE + "." + type, where type is Constant, Resources or
 * Error. The static two-argument lookups cache one bundle per type in a shared table, and
 * setPackage replaces that table, so changing package drops every cached bundle. The variants
 * taking a package load their bundle on each call without caching. The instance variants also
 * switch the JVM default Locale for the duration of the lookup, then restore it. Unlike Nls, a
 * missing bundle or key reaches the caller as an exception.
 */
package com.dorvavan.services.cad.common;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

public class NlsV2
{
  /**
   * Keyed by type name only, so a cached bundle is valid only for the current PACKAGE.
   */
  private static Hashtable bundleList = new Hashtable();
  
  private Locale defaultLocale;
  
  public static String PACKAGE = "com.dorvavan.services.cad.common";
  
  public static void setPackage(String pPACKAGE)
  {
    PACKAGE = pPACKAGE;
    
    // reset the bundle list
    bundleList = new Hashtable();
  }
  
  public static String getConstant(String key)
    throws Exception
  {
    return get(key,"Constant");
  }

  public static String getResource(String key)
    throws Exception
  {
    return get(key,"Resources");
  }

  public static String getErrorMessage(String key)
    throws Exception
  {
    return get(key,"Error");
  }

  private static String get(String key, String type)
    throws Exception
  {
    ResourceBundle b = (ResourceBundle) bundleList.get(type);
    if (b == null)
    {
      // For example, the default package and type "Error" give the base name
      // com.dorvavan.services.cad.common.Error.
      b = ResourceBundle.getBundle(PACKAGE+"."+type);
      bundleList.put(type, b);
    }
    
    String out = b.getString(key);
    
    if (out == null)
      throw new Exception("key "+key+"is empty");
    
    return out;
  }
  
  // load a specific property file
  public static String getConstant(String key, String pPACKAGE)
  throws Exception
  {
    return get(key,"Constant",pPACKAGE);
  }

  public static String getResource(String key, String pPACKAGE)
  throws Exception
  {
    return get(key,"Resources",pPACKAGE);
  }

  public static String getErrorMessage(String key, String pPACKAGE)
  throws Exception
  {
    return get(key,"Error",pPACKAGE);
  }

  private static String get(String key, String type, String pPACKAGE)
    throws Exception
  {
    ResourceBundle b;
    
    // Not cached, so each call resolves the bundle again through ResourceBundle.getBundle.
    b = ResourceBundle.getBundle(pPACKAGE+"."+type);
    
    String out = b.getString(key);
    
    if (out == null)
      throw new Exception("key "+key+"is empty");
    
    return out;
  }
  
  private void setLocale(String pLocale)
  {
    defaultLocale = Locale.getDefault();
    Locale.setDefault(new Locale(pLocale, ""));
  }
  
  private void restoreLocale()
  {
    Locale.setDefault(defaultLocale);
  }
  
  private String get(String key, String type, String pPACKAGE, String pLocale)
    throws Exception
  {
    // The lock is on the class because the default Locale is JVM-wide; it only excludes other
    // callers of this method, not other code that reads the default locale.
    synchronized (NlsV2.class)
    {
      setLocale(pLocale);
      try
      {
        return get(key,type,pPACKAGE);
      }
      finally
      {
        // Restoring in finally puts back the previous default even when the bundle or key is
        // missing.
        restoreLocale();
      }
    }
  }

  public String getConstant(String key, String pPACKAGE, String pLocale)
    throws Exception
  {
    return get(key,"Constant",pPACKAGE,pLocale);
  }

  public String getResource(String key, String pPACKAGE, String pLocale)
    throws Exception
  {
    return get(key,"Resources",pPACKAGE,pLocale);
  }

  public String getErrorMessage(String key, String pPACKAGE, String pLocale)
    throws Exception
  {
    return get(key,"Error",pPACKAGE,pLocale);
  }
  
}
