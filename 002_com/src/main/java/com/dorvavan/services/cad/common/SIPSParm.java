/*
 * Holds SIPS fields as strings keyed by name. Only the mandatory and optional names given at
 * construction are accepted, and each starts as an empty string. getValue and setValue reject
 * other names with a SIPSException whose text comes from the Error bundle through NlsV2. Fields
 * can be written to a text file and read back, filled from a properties file, and validated. check
 * runs the subclass's per-field check on every stored pair, then checkMandatory.
 */
package com.dorvavan.services.cad.common;

import com.dorvavan.services.cad.common.util.StringUtil;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Description : class to reference the best way
 * to build SIPS string.
 */
public abstract class SIPSParm implements SIPSDataObject
{
  // value hashtable (key is a string simple)
  protected Hashtable valHash = new Hashtable();
  // vector of key
  protected Vector keyV   = new Vector();

  // vector of mandatory keys
  protected Vector mandatory;

  /** Constructor */
  public SIPSParm(String[] mKey, String[] oKey)
  {
    //init the feld 1
    for(int i=0;i<mKey.length;i++)
    {
      // The order of keyV fixes the order used by serialize and loadStaticValue: mandatory keys
      // first, then optional ones.
      valHash.put(mKey[i], "");
      keyV.addElement(mKey[i]);
    }
    // init the feld 2
    for(int i=0;i<oKey.length;i++)
    {
      valHash.put(oKey[i], "");
      keyV.addElement(oKey[i]);
    }

    // fill the mandatory vector
    mandatory = new Vector();
    for(int i=0;i<mKey.length;i++)
    {
      // Only mandatory names go here; checkMandatory walks this vector.
      mandatory.addElement(mKey[i]);
    }
  }

  // serialize the object
  public void serialize(String path, String mode)
  throws  java.io.IOException, com.dorvavan.services.cad.common.SIPSException
  {
    final int CHAR_ENTER_FOR_SERIALIZATION = 187;

    FileWriter fw = new FileWriter(path, false);
    try
    {
      String key;

      for (Enumeration e = getKeyEnum() ; e.hasMoreElements() ;)
      {
        key = (String) e.nextElement();

        // newlines are written as char 187 so each value stays on one line
        StringBuffer value = new StringBuffer(getValue(key));
        for (int i=0; i<value.length(); i++)
          if (value.charAt(i) == '\n')
            value.setCharAt(i, (char)CHAR_ENTER_FOR_SERIALIZATION);
        // Each line is the upper-cased key, then mode as separator, then the value; key "amount",
        // mode "=" and value "100" give "AMOUNT=100".
        fw.write(key.toUpperCase() + mode + value.toString() + "\n");
        fw.flush();
      }
    }
    catch( IOException e)
    {
      // set the message package
        NlsV2.setPackage(NlsV2.PACKAGE);

        // The text for code "114" comes from the Error bundle, or stays "114" if the lookup fails.
        // setPackage with the current PACKAGE keeps the package but empties the bundle cache.
        String message = "114";

        try
        {
          message = NlsV2.getErrorMessage( message );
        }
        catch (Exception e2)
        {
        }

        throw new SIPSException( message + " : " + path);
    }
    finally
    {
      // Closing in finally releases the writer whether the loop completes or the SIPSException is
      // thrown.
      fw.close();
    }
  }

  // deserialize the object
  public void  deserialize(String path, String mode)
  throws  java.io.IOException, com.dorvavan.services.cad.common.SIPSException
  {
    // '»' = 187, written in place of a newline by serialize
    final int CHAR_ENTER_FOR_SERIALIZATION = 187;

    FileReader fr = new FileReader(path);
    LineNumberReader lnr = new LineNumberReader(fr);
    String line = new String();

    try
    {
      // Each line is split on mode, and buf[0] is lower-cased so an upper-cased key from serialize
      // matches its name again. Values go straight into valHash without setValue's name check, so
      // names not given to the constructor are stored but not returned by getKeyEnum.
      while ( (line = lnr.readLine()) != null)
      {
        // read a line
        String[] buf = StringUtil.split(mode, line);

        // change char enter for serialization in char enter
        StringBuffer value = new StringBuffer(buf[1]);
        // This reverses serialize: each char 187 becomes '\n' (10).
        for (int i=0; i<value.length(); i++)
          if (value.charAt(i) == (char)CHAR_ENTER_FOR_SERIALIZATION)
            value.setCharAt(i, (char) 10);
        // set the value
        valHash.put(buf[0].toLowerCase(), value.toString());
      }
    }
    catch (IOException e)
    {
      // set the message package
        NlsV2.setPackage(NlsV2.PACKAGE);

        String message = "114";

        try
        {
          message = NlsV2.getErrorMessage( message );
        }
        catch (Exception e2)
        {
        }

        throw new SIPSException( message + " : " +path);
    }
    finally
    {
      fr.close();
    }
  }

  /** get a value for a key */
  public String getValue(String key) throws SIPSException
  {
    // Membership is tested against keyV, so only constructor names are valid, and the match is
    // case-sensitive.
    if (!keyV.contains(key))
    {
      // set the message package
      NlsV2.setPackage(NlsV2.PACKAGE);
      String message = "invalid_key";
      try
      {
        message = NlsV2.getErrorMessage(message);
      }
      catch (Exception e2)
      {
      }

      throw new com.dorvavan.services.cad.common.SIPSException(message+" : "+key );
    }
    return (String) valHash.get(key);
  }

  public void setValue(String key, String value) throws SIPSException
  {
    if (!keyV.contains(key))
    {
      // set the message package
      NlsV2.setPackage(NlsV2.PACKAGE);

      String message = "invalid_key";
      try
      {
        message = NlsV2.getErrorMessage(message);
      }
      catch (Exception e2)
      {
      }

      throw new com.dorvavan.services.cad.common.SIPSException(message + " : " + key);
    }
    // Hashtable refuses null values, so setValue(key, null) throws NullPointerException rather
    // than clearing the field.
    valHash.put(key,value);
  }

  /** get an enumeration of key */
  public Enumeration getKeyEnum() { return keyV.elements(); }

  /**
   * Builds YYYYMMDDHHMMSS from the default calendar, padding one-digit parts with a leading zero.
   * Calendar.MONTH is zero-based, so index 2 becomes "03", and hour 9 becomes "09".
   */
  public String getDate()
  {
    GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();

    String year   = String.valueOf(gc.get(Calendar.YEAR));
    String month  = String.valueOf(gc.get(Calendar.MONTH)+1);
    if (month.length()==1) month = "0" + month;
    String day    = String.valueOf(gc.get(Calendar.DATE));
    if (day.length()==1) day = "0" + day;
    String hour   = String.valueOf(gc.get(Calendar.HOUR_OF_DAY));
    if (hour.length()==1) hour = "0" + hour;
    String minute = String.valueOf(gc.get(Calendar.MINUTE));
    if (minute.length()==1) minute = "0" + minute;
    String second = String.valueOf(gc.get(Calendar.SECOND));
    if (second.length()==1) second = "0" + second;

    return new String(year + month + day +
                      hour + minute + second);
  }

  // laod static value from a properties file
  public void loadStaticValue(String paramFile)
    throws SIPSException
  {
    Properties p = new Properties();
    try
    {
      p.load(new FileInputStream( paramFile ));
    }
    catch (Exception e)
    {
      throw new SIPSException("Cannot open " + paramFile+ " (" + e +")");
    }

    // Only known names are read from the properties, and other file entries are ignored. Any
    // setValue failure is swallowed.
    for (Enumeration e = getKeyEnum() ; e.hasMoreElements() ;)
    {
      String key = (String) e.nextElement();
      String value = p.getProperty(key);
      if (value != null)
        try
        {
          setValue(key, value);
        }
        catch (Exception e2) {}
    }
  }

  // check one value
  public abstract void check(String key, String value)
    throws SIPSException;

  // check mandatory fields not null
  public void checkMandatory()
    throws SIPSException
  {

    // Fails on the first mandatory key whose value is null or empty, naming that key. If every
    // field still holds its initial empty string, the first mandatory key is reported.
    for (Enumeration e = mandatory.elements() ; e.hasMoreElements() ;)
    {
      String key = (String) e.nextElement();
      String val = getValue(key);
      if (val == null)
      {
        // set the message package
        NlsV2.setPackage(NlsV2.PACKAGE);

        String message = "missing_mandatory parameter";

        try
        {
          message = NlsV2.getErrorMessage( message );
        }
        catch (Exception e2)
        {
        }

        throw new SIPSException( message + " : " + key);
      }
      if (val.length()<1)
      {
        // set the message package
        NlsV2.setPackage(NlsV2.PACKAGE);

        String message = "missing_mandatory parameter";

        try
        {
          message = NlsV2.getErrorMessage( message );
        }
        catch (Exception e2)
        {
        }

        throw new SIPSException( message + " : " + key);
      }

    }
  }

  // check all values, then the mandatory fields
  public void check()
  throws SIPSException
  {
    // Iterates valHash rather than keyV, in Hashtable order, so entries added by deserialize under
    // other names are checked too.
    for (Enumeration e = valHash.keys() ; e.hasMoreElements() ;)
    {
      String key = (String)e.nextElement();
      check(key, (String)valHash.get(key));
    }
    checkMandatory();
  }

}
