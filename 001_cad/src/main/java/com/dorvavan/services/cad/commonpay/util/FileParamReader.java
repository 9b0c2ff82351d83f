/*
 * Loads separator-delimited key/value parameters from a text file into an in-memory table once, at
 * construction, and serves later lookups from that table. Both constructors go through loadParams,
 * which checks that the file exists and is readable, reads it through once to surface I/O errors,
 * then reads it again to parse each entry. Failures are thrown as SIPSException whose message is
 * already wrapped in an HTML error table from DisplayHtmlDebug.
 */
package com.dorvavan.services.cad.commonpay.util;

import com.dorvavan.services.cad.commonpay.Nls;
import com.dorvavan.services.cad.commonpay.SIPSException;
import com.dorvavan.services.cad.common.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.ResourceBundle;

public class FileParamReader
{
  /**
   * Maps each parameter name to its value; a name repeated in the file keeps its last value, since
   * put replaces the earlier one.
   */
  private Hashtable params = new Hashtable();

  protected String fileName;

  /**
   * Fallback separator when the resource bundle supplies none.
   */
  public static String SEPARATOR = "!";

  public FileParamReader(String filename)
    throws java.io.FileNotFoundException, SIPSException
  {
    // Any failure loading the bundle or its def_separator key is ignored and leaves the default
    // "!" in place.
    String separator = SEPARATOR;

    try
    {

      String bundleName = "com.dorvavan.services.cad.commonpay.Resources";
      ResourceBundle resources = ResourceBundle.getBundle(bundleName);
      separator = resources.getString ("def_separator");

      if (separator == null)
      {
        separator = SEPARATOR;

      }
    }
    catch(Exception e)
    {
    }

    this.loadParams(filename, separator);
  }

  public FileParamReader(String filename, String separator)
    throws java.io.FileNotFoundException, SIPSException
  {
    this.loadParams(filename, separator);
  }

  private void loadParams(String filename, String separator)
    throws java.io.FileNotFoundException, SIPSException
  {
    fileName = filename;
    File f = new File(filename);

    // The file-name suffix only selects the error message: "pathfile", "defaut", or the merchant
    // message for any other name.
    if (fileName.endsWith("pathfile"))
    {
      if (! f.exists())
      {

        throw new SIPSException(DisplayHtmlDebug.displayErrorTable(Nls.getErrorMessage("cannot_read_pathfile")
           + " (" + filename + ")"));
      }

      if (! f.canRead())
      {
        throw new SIPSException(DisplayHtmlDebug.displayErrorTable(Nls.getErrorMessage("cannot_read_pathfile")
          + " " + Nls.getErrorMessage("no_read_permisssion") + " (" + filename + ")"));
       }
     }
     else
     {
        if (fileName.endsWith("defaut"))
        {
          if (! f.exists())
            throw new SIPSException(DisplayHtmlDebug.displayErrorTable(Nls.getErrorMessage("cannot_read_parm_default")
             + " (" + filename + ")"));

          if (! f.canRead())
            throw new SIPSException(DisplayHtmlDebug.displayErrorTable(Nls.getErrorMessage("cannot_read_parm_default")
             + " " + Nls.getErrorMessage("no_read_permisssion") + " (" + filename + ")"));
        }
        else
        {

          if (! f.exists())
            throw new SIPSException(DisplayHtmlDebug.displayErrorTable(Nls.getErrorMessage("cannot_read_parm_merchant")
             + " (" + filename + ")"));

          if (! f.canRead())
            throw new SIPSException(DisplayHtmlDebug.displayErrorTable(Nls.getErrorMessage("cannot_read_parm_merchant")
            + " " + Nls.getErrorMessage("no_read_permisssion") + " (" + filename + ")"));
        }

     }

    FileReader inFile;
    try{
      inFile = new FileReader(filename);
    }
    catch(FileNotFoundException e)
    {
      if (filename.endsWith("defaut"))
        throw new SIPSException(DisplayHtmlDebug.displayErrorTable(Nls.getErrorMessage("cannot_read_parm_default")
           + " (" + filename + ")"));
      else
        throw new SIPSException(DisplayHtmlDebug.displayErrorTable(Nls.getErrorMessage("cannot_read_parm_merchant")
          + " (" + filename + ")"));
    }

    LineNumberReader in = new LineNumberReader(inFile);
    int i=0;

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
      throw new SIPSException(DisplayHtmlDebug.displayErrorTable(Nls.getErrorMessage("cannot_read_file")
          +":FileParamReader (58)" + filename + e));

    }

    // Reopened because the first pass used up the reader; i now counts lines from 1 for error
    // messages.
    inFile = new FileReader(filename);
    in = new LineNumberReader(inFile);
    i = 0;

    try
    {
      while (true)
      {
        String line = in.readLine();
        i++;

        if (line == null)
          break;

        // Lines of two characters or fewer and lines starting with '#' are skipped without checks.
        if ((line.length() > 2) && (line.charAt(0) != '#'))
        {

          // Only the first character of separator is counted, and a line must hold exactly two,
          // e.g. "key ! value !" passes while "a!b" or "a!b!c!" stops loading with the line
          // number.
          if ( StringUtil.countChar(line,separator.charAt(0)) != 2)
          {
            throw new SIPSException(
             DisplayHtmlDebug.displayErrorTable(com.dorvavan.services.cad.apipayment.Nls.getErrorMessage("separator") + " " + i
               + " ( " + filename + " )"));
          }

          else
          {
            try
            {
              // Fields 0 and 1 are trimmed of leading and trailing spaces and stored; any
              // exception here drops just this line without notice.
              String[] tab_ligne = StringUtil.split(separator,line);
              tab_ligne[0] = StringUtil.removeHeadingSpaces(tab_ligne[0]);
              tab_ligne[0] = StringUtil.removeTrailingSpaces(tab_ligne[0]);
              tab_ligne[1] = StringUtil.removeHeadingSpaces(tab_ligne[1]);
              tab_ligne[1] = StringUtil.removeTrailingSpaces(tab_ligne[1]);

              params.put(tab_ligne[0], tab_ligne[1]);
            }
            catch (Exception e)
            {
            }
          }
        }
      }
      in.close();
      inFile.close();
    }
    catch (IOException e)
    {
      throw new SIPSException(DisplayHtmlDebug.displayErrorTable(Nls.getErrorMessage("cannot_read_file")));
    }
  }



  /**
   * Returns the stored value, or a new empty string when the name was never loaded, so an absent
   * parameter looks the same as an empty one.
   */
  public String getParam(String paramName)
  {
    if (params.containsKey(paramName))
    {
      return (String)params.get(paramName);
    }

    return new String();
  }


  /**
   * Checks readability at call time rather than reusing the load-time check, returning " (R) " or
   * an empty string.
   */
  public String getReadPermission()
  {
    File f = new File(fileName);
    if (f.canRead() )
      return " (R) ";
    else
      return new String();
  }


}
