/*
 * Holds a fixed set of named string parameters for a checkout call, with a rule for each key. The
 * constructor registers the keys, and from then on getValue and setValue reject any other key.
 * Values can be loaded from a properties file or written to and read back from a "KEY<sep>value"
 * text file. check() validates the values: first the mandatory keys, then the length and numeric
 * limits read by reflection from the concrete subclass's LG_ and F_ fields, then the subclass's
 * own check(key, val).
 */
package com.dorvavan.services.cad.apiserver.components.service.checkout;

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

/*
 * Based class for checkout API. 
 */
public abstract class SIPSParm implements SIPSDataObject
{
	//---------------------------------------------------------------
	// Global parameter storage
	//---------------------------------------------------------------
	protected int idx_fonction;
	/**
	 * Maps each key to its value and starts every value as "". It is a Hashtable, so storing a
	 * null value throws NullPointerException.
	 */
	protected Hashtable valHash = new Hashtable();
	/**
	 * Lists the registered keys in registration order, mandatory keys first. It is the set of keys
	 * that getValue and setValue accept.
	 */
	protected Vector keyV = new Vector();
	/**
	 * Keys that checkMandatory requires to be non-empty.
	 */
	protected Vector mandatory;
	// 3D
	public static final int IDX_CHECKENROLL3D = 0;
	public static final int IDX_AUTHOR3D = 1;
	public static final int IDX_AUTHENT3D = 2;
	public static final int IDX_CHECKOFFICE3D = 3;
	public static final int IDX_MERCHANTWALLETORDER = 4;
	// BUYSTER
	public static final int IDX_BUYSTERINIT = 5;
    public static final int IDX_BUYSTERCONFIRM = 6;
	public static final int IDX_CHECKENROLL3DWITHWALLET = 7;
	//---------------------------------------------------------------
	// Constructeur (par les sous-classes)
	//---------------------------------------------------------------
	public SIPSParm(String[] mandatoryKeys, String[] optionalKeys)
	{
		// A key that appears twice stays once in valHash but is listed twice in keyV.
		for (int i = 0; i < mandatoryKeys.length; i++)
		{
			valHash.put(mandatoryKeys[i], "");
			keyV.addElement(mandatoryKeys[i]);
		}
		for (int i = 0; i < optionalKeys.length; i++)
		{
			valHash.put(optionalKeys[i], "");
			keyV.addElement(optionalKeys[i]);
		}
		mandatory = new Vector();
		for (int i = 0; i < mandatoryKeys.length; i++)
		{
			mandatory.addElement(mandatoryKeys[i]);
		}
	}
	//---------------------------------------------------------------
	// Storage of parameters
	//---------------------------------------------------------------
	public void serialize(String userFile, String sep) throws IOException,
			SIPSException
	{
		char cr = 187;
		FileWriter fw = new FileWriter(userFile, false);
		try
		{
			for (Enumeration e = getKeyEnum(); e.hasMoreElements();)
			{
				String key = (String) e.nextElement();
				// Newlines in a value are replaced by character code 187 so that each key takes
				// exactly one line. deserialize reverses this replacement.
				StringBuffer sb = new StringBuffer(getValue(key));
				for (int i = 0; i < sb.length(); i++)
				{
					if (sb.charAt(i) == '\n')
						sb.setCharAt(i, cr);
				}
				// Keys are written upper-cased. The file is truncated first, because the
				// FileWriter is opened without append.
				fw.write(key.toUpperCase() + sep + sb.toString() + "\n");
				fw.flush();
			}
		} catch (IOException ioe)
		{
			// If the message lookup fails, the raw code "114" is used as the message.
			NlsV2.setPackage(NlsV2.PACKAGE);
			String msg = "114";
			try
			{
				msg = NlsV2.getErrorMessage(msg);
			} catch (Exception e)
			{
			}
			throw new SIPSException(msg + " : " + userFile);
		} finally
		{
			fw.close();
		}
	}

	public void deserialize(String userFile, String sep) throws IOException,
			SIPSException
	{
		char cr = '\n';
		FileReader fr = new FileReader(userFile);
		LineNumberReader lr = new LineNumberReader(fr);
		String line = new String();
		try
		{
			while ((line = lr.readLine()) != null)
			{
				// Keys are lower-cased on the way back in, which undoes the upper-casing in
				// serialize.
				String values[] = StringUtil.split(sep, line);
				StringBuffer sb = new StringBuffer(values[1]);
				for (int i = 0; i < sb.length(); i++)
				{
					if (sb.charAt(i) == 187)
						sb.setCharAt(i, cr);
				}
				// Values go straight into valHash, skipping the keyV check that setValue makes. A
				// line with an unregistered key is stored, but getValue still rejects that key.
				valHash.put(values[0].toLowerCase(), sb.toString());
			}
		} catch (IOException ioe)
		{
			NlsV2.setPackage(NlsV2.PACKAGE);
			String msg = "114";
			try
			{
				msg = NlsV2.getErrorMessage(msg);
			} catch (Exception e)
			{
			}
			throw new SIPSException(msg + " : " + userFile);
		} finally
		{
			fr.close();
		}
	}

	//---------------------------------------------------------------
	// Access to parameter value
	//---------------------------------------------------------------
	public String getValue(String key) throws SIPSException
	{
		// Only registered keys can be read; any other key raises invalid_key, with the key name
		// appended.
		if (!(keyV.contains(key)))
		{
			NlsV2.setPackage(NlsV2.PACKAGE);
			String msg = "invalid_key";
			try
			{
				msg = NlsV2.getErrorMessage(msg);
			} catch (Exception e)
			{
			}
			throw new SIPSException(msg + " : " + key);
		} else
		{
			return (String) valHash.get(key);
		}
	}

	public void setValue(String key, String val) throws SIPSException
	{
		if (!(keyV.contains(key)))
		{
			NlsV2.setPackage(NlsV2.PACKAGE);
			String msg = "invalid_key";
			try
			{
				msg = NlsV2.getErrorMessage(msg);
			} catch (Exception e)
			{
			}
			throw new SIPSException(msg + " : " + key);
		} else
		{
			valHash.put(key, val);
		}
	}

	public Enumeration getKeyEnum()
	{
		return keyV.elements();
	}

	public String getDate()
	{
		// Returns the current local time as 14 digits, year then month, day, hour, minute and
		// second, each padded to two digits; for example month 3 becomes "03".
		GregorianCalendar current = (GregorianCalendar) GregorianCalendar
				.getInstance();
		String year = String.valueOf(current.get (Calendar.YEAR));
		String month = String.valueOf(1 + current.get(Calendar.MONTH));
		if (month.length() == 1)
			month = "0" + month;
		String day = String.valueOf(current.get(Calendar.DAY_OF_MONTH));
		if (day.length() == 1)
			day = "0" + day;
		String hour = String.valueOf(current.get(Calendar.HOUR_OF_DAY));
		if (hour.length() == 1)
			hour = "0" + hour;
		String min = String.valueOf (current.get (Calendar.MINUTE));
		if (min.length() == 1)
			min = "0" + min;
		String sec = String.valueOf (current.get (Calendar.SECOND));
		if (sec.length() == 1)
			sec = "0" + sec;

		return year + month + day + hour + min + sec;
	}

	/**
	 * Fills the registered keys from a properties file. Keys missing from the file keep their
	 * current value, and any failure from setValue is ignored.
	 */
	public void loadStaticValue(String filename) throws SIPSException
	{
		Properties defparm = new Properties();
		//      Lecture du fichier de parametres par defaut
		try
		{
			//            Chargement du fichier
			FileInputStream in = new FileInputStream(filename);
			defparm.load(in);
		} catch (Exception nf)
		{
			throw new SIPSException("Cannot open " + filename + " (" + nf + ")");
		}

		//      Recuperation de chaque valeur pour chaque cle present dans l'objet

		for (Enumeration e = getKeyEnum(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			String val = defparm.getProperty(key);
			if (val != null)
			{
				try
				{
					//            Si la cle existe dans le fichier,on la place dans l'API.
					setValue(key, val);
				} catch (Exception e1)
				{
				}
			}
		}
	}
	//---------------------------------------------------------------
	// Check parameters
	//---------------------------------------------------------------
	public abstract void check(String key, String val) throws SIPSException;

	public void check() throws SIPSException
	{
		checkMandatory();
		Enumeration e;
		String key;
		String val;
		// Iterates valHash, not keyV, so keys stored by deserialize are checked even if they were
		// never registered.
		for (e = valHash.keys(); e.hasMoreElements();)
		{
			key = (String) e.nextElement();
			val = (String) valHash.get(key);
			Class cls;
			try
			{
				// getDeclaredField only sees fields declared on the runtime subclass itself. Each
				// key needs static int fields LG_<KEY> and F_<KEY> there, or the check fails with
				// unknown_field.
				cls = this.getClass();
				// Check length of value
				int maxLength = cls.getDeclaredField("LG_" + key.toUpperCase())
						.getInt(null);
				if (val.length() > maxLength)
					throw new SIPSException(
							Nls.getErrorMessage("call_field_error")
									+ " ( "
									+ key
									+ " "
									+ Nls.getErrorMessage("length_too_long")
									+ " ) ");
				// Check numericity if required
				if (val.length() > 0)
				{
					// An F_ value of 0 marks the field as numeric, and empty values skip this
					// test. With F_ at 0, "12a" fails, and so does any number outside the long
					// range.
					if (cls.getDeclaredField("F_" + key.toUpperCase()).getInt(
							null) == 0)
					{
						try
						{
							Long.valueOf(val);
						} catch (Exception ex)
						{
							throw new SIPSException(
									Nls.getErrorMessage("call_field_error")
											+ " ( "
											+ key
											+ " "
											+ Nls
													.getErrorMessage("not_numeric")
											+ " ) ");
						}
					}
				}
			} catch (NoSuchFieldException ex)
			{
				throw new SIPSException(Nls.getErrorMessage("call_field_error")
						+ " ( " + key + " "
						+ Nls.getErrorMessage("unknown_field") + " ) ");
			} catch (Exception ex)
			{
				// This catch also receives the length and numeric SIPSExceptions thrown above, so
				// those are rethrown as "call_field_error ( key : message )".
				throw new SIPSException(Nls.getErrorMessage("call_field_error")
						+ " ( " + key + " : " + ex.getMessage() + " )");
			}
			// The subclass check runs only after a key has passed the length and numeric tests.
			check(key, val);
		}
	}

	public void checkMandatory() throws SIPSException
	{
		Enumeration e;
		String key;
		String val;
		for (e = mandatory.elements(); e.hasMoreElements();)
		{
			key = (String) e.nextElement();
			val = getValue(key);
			// A mandatory value fails when it is null or empty, for example the initial "" left by
			// the constructor.
			if (val == null || val.length() < 1)
			{
				NlsV2.setPackage(NlsV2.PACKAGE);
				String msg = "missing_mandatory parameter";
				try
				{
					msg = NlsV2.getErrorMessage(msg);
				} catch (Exception e1)
				{
				}
				throw new SIPSException(msg + " : " + key);
			}
		}
	}
}
