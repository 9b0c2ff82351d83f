/*
 * Answers queries about a certificate text file, reopening and rescanning it on every call instead
 * of caching its content. getBeginEncrypt finds the line holding certifMarker, and the
 * offset-based readers count from there. readKey takes 16 characters just after that line as the
 * DES key source. The date and server getters read one comma-separated line lineOffset lines
 * further on. readLine decrypts a four-line block at a caller-given line with that key, while
 * getCertifParam scans separately for a '!'-delimited parameter.
 */
package com.dorvavan.services.cad.commonpay.util;

import com.dorvavan.services.cad.commonpay.Nls;
import com.dorvavan.services.cad.commonpay.SIPSException;
import com.dorvavan.services.cad.common.crypto.DesCypher;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

public class CertifReader
{

  /**
   * Path checked by the constructor and reopened by each reader method.
   */
  protected String fileName;

  /**
   * Extra lines skipped past the marker position before the comma-separated line read by
   * getCertifDate, getDebugCertifDate and getCertifServer.
   */
  private static int lineOffset = 42;

  /**
   * Number of consecutive lines readLine joins into one encoded block.
   */
  private static int blockLineCount = 4;

  private static String certifMarker = "certificate_data";

  public CertifReader(String urlFileName)
    throws java.io.FileNotFoundException, SIPSException
  {

    File f = new File(urlFileName);
    // Both checks use the same localized message, but the second adds the permission text, so a
    // missing file and an unreadable one can be told apart.
    if (! f.exists())
      throw new SIPSException(Nls.getErrorMessage("Cannot_open_certif"));

    if (! f.canRead())
      throw new SIPSException(Nls.getErrorMessage("Cannot_open_certif")
          + " " + Nls.getErrorMessage("no_read_permisssion"));

    fileName = urlFileName;
    FileReader inFile = new FileReader(urlFileName);
    LineNumberReader in = new LineNumberReader(inFile);

    try
    {
      String line;
      // read through the whole file to make sure it is readable
      while ((line = in.readLine()) != null)
      {
      }

      in.close();
      inFile.close();

    }
    catch (IOException e)
    {
      throw new SIPSException(Nls.getErrorMessage("cannot_read_file")
          +":UrlCertifReader (58)" + urlFileName + e);

    }


  }

  /**
   * Skips the first line lines and joins the next blockLineCount lines. The block opens with a
   * three-digit count n, and the identifier given to DesCypher is the n-character buffer filled by
   * Tools.cpArray from position 3. The clear text also starts with a three-digit length, and that
   * many following characters are returned, e.g. "005hello..." gives "hello". A non-numeric prefix
   * throws NumberFormatException, which is not caught here.
   */
  public String readLine(String key, int line)
    throws java.io.FileNotFoundException, SIPSException
  {
    String result = "";
    String certifIDvar;
    String desKey;
    try
    {
      int i=0;
      FileReader inFile = new FileReader(fileName);
      LineNumberReader in = new LineNumberReader(inFile);

      for(i=0;i<line;i++)
      {
        in.readLine();
      }

      for(i=0;i<blockLineCount;i++)
      {
        result += in.readLine();
      }

      in.close();

      String clearData;

      // Get the right key num + name + data from file
      int keynum = Integer.valueOf(result.substring(0,3));
      char[] keyname = new char[keynum];
      Tools.cpArray(result.toCharArray(),keyname,3,keynum);
      certifIDvar=new String(keyname);


      desKey = readKey();
      DesCypher aDesCypher = new DesCypher(certifIDvar, desKey, false);

      clearData = aDesCypher.getClearMessage();

      // Get the length of the data value
      int dataLength = Integer.valueOf(clearData.substring(0,3));

      inFile.close();
      // Get the data
      return clearData.substring(3, dataLength+3);
    }
    catch(IOException e)
    {
      throw new SIPSException(Nls.getErrorMessage("cannot_read_file"));
    }
  }

  /**
   * Skips every line up to and including the marker line and takes the next 16 characters, which
   * Tools.C2IntArray converts before upper-casing. With no marker the offset is 0, so the key
   * comes from the start of the file.
   */
  private String readKey()
    throws java.io.FileNotFoundException, SIPSException
  {

    char[] bufKey = new char[16];
    String Key = new String();



    FileReader inFile = new FileReader(fileName);
    LineNumberReader in = new LineNumberReader(inFile);

     try
     {
        for (int i=0;i<getBeginEncrypt();i++)
        {
          in.readLine();
        }
        in.read(bufKey,0,16);

        Key = new String(bufKey);
        in.close();
        inFile.close();


    }
    catch (Exception e)
    {
      throw new SIPSException();
    }
    String res = new String(Tools.C2IntArray(Key.toCharArray()));
    return res.toUpperCase();

  }

  /**
   * Reads line offset+lineOffset+1, counting from 1, and takes its second comma field. That field
   * is split on '/' into parts p0/p1/p2 and returned as p2p1p0 with no separators. A missing line
   * or field is rethrown as SIPSException.
   */
  public String getCertifDate()
    throws java.io.FileNotFoundException, SIPSException
  {

     String date;
     String[] mdt;

     int offset = getBeginEncrypt();
     try
     {

       FileReader inFile = new FileReader(fileName);
       LineNumberReader in = new LineNumberReader(inFile);

       for(int i=0;i<(offset+lineOffset);i++)
       {
         in.readLine();
       }

       date = in.readLine();
       mdt = date.split(",");
       mdt = mdt[1].split("/");
       in.close();
       inFile.close();

    }
    catch (Exception e)
    {
      throw new SIPSException();
    }
    return mdt[2]+mdt[1]+mdt[0];
 }

  /**
   * Reads the same line as getCertifDate but returns the second comma field exactly as written.
   */
  public String getDebugCertifDate()
    throws java.io.FileNotFoundException, SIPSException
  {

    String date;
    String[] mdt;

    int offset = getBeginEncrypt();
    try
    {

      FileReader inFile = new FileReader(fileName);
      LineNumberReader in = new LineNumberReader(inFile);

      for(int i=0;i<(offset+lineOffset);i++)
      {
        in.readLine();
      }

      date = in.readLine();
      mdt = date.split(",");
      in.close();
      inFile.close();

    }
    catch (Exception e)
    {
      throw new SIPSException();
    }
    return mdt[1];
  }

  /**
   * Returns the fourth comma field of the line that getCertifDate reads.
   */
  public String getCertifServer()
    throws java.io.FileNotFoundException, SIPSException
  {

    String date;
    String[] mdt;

    int offset = getBeginEncrypt();
    try
    {

      FileReader inFile = new FileReader(fileName);
      LineNumberReader in = new LineNumberReader(inFile);

      for(int i=0;i<(offset+lineOffset);i++)
      {
        in.readLine();
      }

      date = in.readLine();
      mdt = date.split(",");
      in.close();
      inFile.close();

    }
    catch (Exception e)
    {
      throw new SIPSException();
    }
    return mdt[3];
  }

 public String getParam(String paramName)
  {
    String s = new String();

    return s;
  }

  /**
   * Returns the 1-based number of the first line containing certifMarker, or 0 when no line does.
   * Callers skip exactly this many lines, so their next read is the line after the marker.
   */
  public int getBeginEncrypt()
    throws java.io.FileNotFoundException, SIPSException
  {
    int offset=0;
    String line;
    boolean found = false;


    try
    {
      int i = 1;

      FileReader inFile = new FileReader(fileName);
      LineNumberReader in = new LineNumberReader(inFile);

      while (((line = in.readLine()) != null) && (! found))
      {

        if (line.indexOf(certifMarker) != -1)
        {
          offset = i;
          found = true;
        }

        i++;
      }
      in.close();
      inFile.close();
    }
    catch (Exception e)
    {
      throw new SIPSException();
    }




    return offset;
  }

  /**
   * Matches paramName anywhere in a line, and the first matching line wins: with lines "abc!1" and
   * "ab!2", asking for ab returns "1". The text between the first and second '!' is returned, or
   * an empty string when no line matches. A matching line with no '!' fails on splitted[1] and
   * surfaces as SIPSException.
   */
  public String getCertifParam(String paramName)
    throws java.io.FileNotFoundException, SIPSException
  {
    boolean isParamFound = false;

    String line;
    String paramValue= new String();
    try
    {

      FileReader inFile = new FileReader(fileName);
      LineNumberReader in = new LineNumberReader(inFile);

      while (((line = in.readLine()) != null) && (isParamFound == false))
      {

        if (line.indexOf(paramName.toString())!=-1)
        {
          String[] splitted = line.split("!");
          paramValue = splitted[1];
          isParamFound = true;
        }
      }
      in.close();
      inFile.close();
    }
    catch (Exception e)
    {
      throw new SIPSException();
    }

    return paramValue;
  }

}
