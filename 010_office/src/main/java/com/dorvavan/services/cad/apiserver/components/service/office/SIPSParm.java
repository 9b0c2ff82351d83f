/*
 * Holds a fixed set of named string parameters, split into mandatory and optional keys chosen at
 * construction, and moves them to and from a text file with one key, separator and value per line.
 * The constructor seeds every key with an empty string. setValue and getValue reject keys outside
 * that set, while deserialize and loadStaticValue fill values from files. check runs a subclass's
 * per-pair check over every stored pair and then requires each mandatory key to be non-empty.
 * Newlines inside values become the 0xbb character on write and turn back into newlines on read,
 * so each pair stays on one line.
 */
package com.dorvavan.services.cad.apiserver.components.service.office;

import com.dorvavan.services.cad.common.NlsV2;
import com.dorvavan.services.cad.common.SIPSDataObject;
import com.dorvavan.services.cad.common.SIPSException;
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

public abstract class SIPSParm implements SIPSDataObject {

	/**
	 * valHash maps each key to its current value. keyV keeps the keys in constructor order,
	 * mandatory keys first, which sets the order used by serialize and loadStaticValue.
	 */
	protected Hashtable valHash = new Hashtable();
    protected Vector keyV = new Vector();
    /**
     * Only these keys are tested by checkMandatory.
     */
    protected Vector mandatory;


    //constructor
    public SIPSParm(String[] mandatory,
                           String[] optional)
    {

        for (int i=0; i < mandatory.length; i++)
        {
            // Each key starts as an empty string, so an unset mandatory key fails the length test
            // in checkMandatory. A name listed twice appears twice in keyV and is written twice.
            valHash.put(mandatory[i],new String(""));
            keyV.addElement(mandatory[i]);
        }
        for (int i=0; i < optional.length; i++)
        {
            valHash.put(optional[i],new String(""));
            keyV.addElement(optional[i]);
        }
        this.mandatory = new Vector();
        for (int i=0; i < mandatory.length; i++)
            this.mandatory.addElement(mandatory[i]);
    }


    public void serialize(String userFile,String sep)
         throws IOException,
                SIPSException
    {
        // Swapping '\n' for 0xbb keeps a multi-line value on a single file line. For example, key
        // "name" with value "a\nb" and sep "=" is written as NAME=a, then 0xbb, then b.
        char cr = (char)0xbb;
        // The false argument truncates any existing file instead of appending to it.
        FileWriter fw = new FileWriter(userFile,false);
        try
        {
            Enumeration e = getKeyEnum();

            while (e.hasMoreElements())
            {
                String key = (String)e.nextElement();
                StringBuffer sb = new StringBuffer(getValue(key));
                for (int i=0; i < sb.length(); i++)
                    if (sb.charAt(i) == '\n')
                        sb.setCharAt(i, cr);
	            fw.write ( key.toUpperCase()+sep+
                                    sb.toString()+ "\n");

                // Flushing after each pair pushes the lines written so far out of the writer
                // before the next key is read.
                fw.flush();
            }
        }
        catch (IOException ioe)
        {
            // The message code is resolved through NlsV2. If that lookup throws, the bare code is
            // kept, and the file name is appended to it.
            NlsV2.setPackage (NlsV2.PACKAGE);
            String msg = "114";
            try {
                msg = NlsV2.getErrorMessage (msg);
            }
            catch (Exception e) {};
            throw new SIPSException(msg+" : "+userFile);

        }
        finally
        {
            fw.close();
        }
    }





    public void deserialize(String userFile,
                            String sep)
        throws IOException,
               SIPSException
    {
        // cr is '\n' here, reversing the substitution made by serialize.
        char cr = 0xa;
        FileReader fr = new FileReader(userFile);
        LineNumberReader lr = new LineNumberReader(fr);
        String line = new String();

        try
        {
            while ( (line = lr.readLine()) != null)
            {
               // values[0] is the key and values[1] is the value. The key is lowercased to undo
               // the uppercasing from serialize, and it is stored without being checked against
               // keyV.
               String values[] = StringUtil.split(sep,line);
               StringBuffer sb = new StringBuffer(values[1]);
               for (int i=0; i < sb.length(); i++)
                   if (sb.charAt(i) == (char)0xbb)
                       sb.setCharAt(i, cr);

               valHash.put(
                           values[0].toLowerCase(),
                           sb.toString()
                          );
            }
        }
        catch (IOException ioe)
        {
            NlsV2.setPackage (NlsV2.PACKAGE);
            String msg = "114";
            try {
                msg = NlsV2.getErrorMessage (msg);
            }
            catch (Exception e) {};
            throw new SIPSException(msg+" : "+userFile);

        }
        finally
        {
            // Closing the FileReader also ends reading through the LineNumberReader built on it.
            fr.close();
        }
    }



    public String getValue(String key)
           throws SIPSException
    {
        // Keys are matched exactly, including case, against the declared names.
        if (keyV.contains(key) == false)
        {
            NlsV2.setPackage (NlsV2.PACKAGE);
            String msg = "invalid_key";
            try {
                msg = NlsV2.getErrorMessage (msg);
            }
            catch (Exception e) {};
            throw new SIPSException(msg+" : "+key);

        }
        return(String) valHash.get(key);
    }


    public void setValue(String key,String val)
        throws SIPSException
    {
        if (keyV.contains(key) == false)
        {
            NlsV2.setPackage (NlsV2.PACKAGE);
            String msg = "invalid_key";
            try {
                msg = NlsV2.getErrorMessage (msg);
            }
            catch (Exception e) {};
            throw new SIPSException(msg+" : "+key);

        }
        // Hashtable throws NullPointerException for a null value, so stored values are never null.
        valHash.put(key,val);
    }


    public Enumeration getKeyEnum()
    {
       return keyV.elements();
    }

	/**
	 * Subclass hook that validates one key and value pair. It is expected to throw SIPSException
	 * when the pair is rejected.
	 */
	public abstract void check(String key,String val)
	    throws SIPSException;

    public void check()
        throws SIPSException
    {
        // This walks valHash in hash order, which also covers keys added by deserialize. The first
        // check that throws stops the loop before the mandatory test runs.
        for(Enumeration e =  valHash.keys();
                e.hasMoreElements() ;)
        {
             String key = (String)e.nextElement();
             String val = (String)valHash.get(key);
             check(key,val);
        }
        checkMandatory();
    }

    public void checkMandatory()
           throws SIPSException
    {
        for(Enumeration e = mandatory.elements();
                        e.hasMoreElements() ;)
        {

            String key = (String)e.nextElement();
            String val = getValue(key);
            if (val == null)
            {
                NlsV2.setPackage (NlsV2.PACKAGE);
                String msg = "missing_mandatory parameter";
                try {
                    msg = NlsV2.getErrorMessage (msg);
                }
                catch (Exception e2) {};
                throw new SIPSException(msg+" : "+key);

            }
            // The empty string set by the constructor counts as missing.
            if (val.length() < 1)
            {
                NlsV2.setPackage (NlsV2.PACKAGE);
                String msg = "missing_mandatory parameter";
                try {
                    msg = NlsV2.getErrorMessage (msg);
                }
                catch (Exception e3) {};
                throw new SIPSException(msg+" : "+key);
            }
        }
    }


    /**
     * Builds a year followed by month, day, hour, minute and second from the local clock, with
     * each of the last five padded to two digits. For example, March 5 at 09:07:03 gives the year
     * followed by 0305090703.
     */
    public String getDate()
    {
        GregorianCalendar current= (GregorianCalendar) GregorianCalendar.getInstance();
        String year = String.valueOf(current.get(Calendar. YEAR ));
        String month = String.valueOf(current.get(Calendar. MONTH)+1);
		if(month.length() == 1)
			month="0"+month;

		String day =String.valueOf( current.get(Calendar. DATE));
		if(day.length() == 1)
			day="0"+day;

		String hour =String.valueOf(current.get(Calendar. HOUR_OF_DAY));
		if(hour.length() == 1)
			hour="0"+hour;

		String min =String.valueOf(current.get(Calendar. MINUTE));
		if(min.length() == 1)
			min="0"+min;

		String sec =String.valueOf(current.get(Calendar. SECOND));
		if(sec.length() == 1)
			sec="0"+sec;

        return new String(year+month+day+hour+min+sec);
    }

    /**
     * Loads the default value from the specified config file.
     *
     * @param   filename path of the properties file.
    *
     */
    public void loadStaticValue(String filename) throws SIPSException {

        Properties defparm = new Properties();

        try {
            FileInputStream in = new FileInputStream(filename);
            defparm.load(in);
        } catch (Exception nf) {
            // Any failure while opening or parsing the file is reported with its file name and
            // cause.
            throw new SIPSException("Cannot open "+filename+" ("+nf+")");
        }
		for(Enumeration e =  getKeyEnum();
						e.hasMoreElements() ;)
		{
			  String key = (String)e.nextElement();
			  // Only declared keys are looked up, so other properties are ignored. Absent keys
			  // keep their current value, and setValue errors are silently skipped.
			  String val = defparm.getProperty(key);
			  if (val != null) {
 				  try {
					  setValue(key, val);
				  } catch (Exception vv) {};
			  }
		  }
    }



}
