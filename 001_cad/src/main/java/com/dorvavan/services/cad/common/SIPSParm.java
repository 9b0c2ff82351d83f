package com.dorvavan.services.cad.common;

import com.dorvavan.services.cad.common.a.b;
import com.dorvavan.services.cad.common.a.e;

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
 * classe gérant les parametres SIPS.
 */
public abstract class SIPSParm implements SIPSDataObject {

	protected Hashtable valHash; //Table de paramètres
	protected Vector keyV; //Liste de clés associées aux paramètres
	protected Vector mandatory; //Table des clés obligatoires (dans l'ordre d'apparition)

	/**
	 * Every key starts as an empty string; keyV keeps declaration order with mandatory keys first,
	 * and only mandatory keys go into the mandatory list.
	 */
	public SIPSParm(String key[], String optional_key[]) {
		valHash = new Hashtable();
		keyV = new Vector();

		for (int i = 0; i < key.length; i++) {
			valHash.put(key[i], "");
			keyV.addElement(key[i]);
		}

		for (int i = 0; i < optional_key.length; i++) {
			valHash.put(optional_key[i], "");
			keyV.addElement(optional_key[i]);
		}

		mandatory = new Vector();

		for (int i = 0; i < key.length; i++)
			mandatory.addElement(key[i]);
	}

	public void serialize(String fileName, String sep)
			throws java.io.IOException, SIPSException {
		String key;
		String value;
		StringBuffer valueBuffer;
		FileWriter file = null;

		// Opened outside the try, so an open failure reaches the caller as IOException, not
		// SIPSException.
		file = new FileWriter(fileName, false); //On recrée le fichier

		try {
			Enumeration e = getKeyEnum();

			while (e.hasMoreElements()) {
				key = (String) e.nextElement();
				value = getValue((String) key);

				/* Chaque valeur doit tenir sur une ligne :
				 * les LINE SEPARATOR sont remplacés par le caractère 0xbb.
				 */
				valueBuffer = new StringBuffer(value);
				// Newlines become 0xbb so each entry stays on one line; deserialize turns every
				// 0xbb back into a newline, including one that was already in the value.
				for (int i = 0; i < valueBuffer.length(); i++)
					if (valueBuffer.charAt(i)  == '\n')
						valueBuffer.setCharAt(i, (char) 0xbb);
				value =  valueBuffer.toString();
				
				// Keys are written upper-case and lower-cased on reading, so only lower-case keys
				// round-trip.
				file.write(key.toUpperCase() + sep + value + "\n");
				file.flush();
			}
		} catch (IOException ioe) {
			NlsV2.setPackage(NlsV2.PACKAGE);
			String message = "114";
			try {
				message = NlsV2.getErrorMessage(message);
			} catch (Exception e1) {
			}
			throw new SIPSException(message
					+ " : " + fileName);
		} finally {
		    file.close();
		}
	}

	public void deserialize(String fileName, String sep)
			throws java.io.IOException, SIPSException {
		String loadedLine;
		FileReader file = null;
		LineNumberReader lnr;
		String valSt[] = null;
		StringBuffer valueBuffer;


		file = new FileReader(fileName);
		lnr = new LineNumberReader(file);
		loadedLine = new String();
		try {
			while ((loadedLine = lnr.readLine()) != null) {
				valSt = b.do__2(sep, loadedLine);
				/* Les caractères 0xbb sont remplacés
				 * par des LINE SEPARATOR.
				 */
				valueBuffer = new StringBuffer(valSt[1]);
				for (int i = 0; i < valueBuffer.length(); i++)
					if (valueBuffer.charAt(i)  == (char) 0xbb)
						valueBuffer.setCharAt(i, '\n');
				valSt[1] =  valueBuffer.toString();
				// Stored directly, bypassing the keyV check in setValue: unknown keys from the
				// file are kept, are not listed by getKeyEnum, but are passed to check(key,
				// value).
				valHash.put(valSt[0].toLowerCase(), valSt[1]);
			}
		} catch (IOException ioe) {
			NlsV2.setPackage(NlsV2.PACKAGE);
			String message = "114";
			try {
				message = NlsV2.getErrorMessage(message);
			} catch (Exception e1) {
			}
			throw new SIPSException(message
					+ " : " + fileName);
		} finally {			
				file.close();
		}
	}

	/**
	 * Permet de lire une valeur dans le tableau de paramètres. clé affectée à
	 * la valeur.
	 */
	public String getValue(String key) throws SIPSException {
		// Exact, case-sensitive match against the declared keys only.
		if (!keyV.contains(key)) {
			NlsV2.setPackage(NlsV2.PACKAGE);
			String message = "invalid_key";
			try {
				message = NlsV2.getErrorMessage(message);
			} catch (Exception e1) {
			}
			throw new SIPSException(e
					.if_(message + " : "
							+ key));
		}
		return (String) valHash.get(key);
	}

	/**
	 * Affecte une valeur dans le tableau de paramètres. La clé passée en entrée
	 * doit exister dans le tableau.
	 */
	public void setValue(String key, String value) throws SIPSException {
		if (!keyV.contains(key)) {
			NlsV2.setPackage(NlsV2.PACKAGE);
			String message = "invalid_key";
			try {
				message = NlsV2.getErrorMessage(message);
			} catch (Exception e1) {
			}
			throw new SIPSException(e
					.if_(message + " : "
							+ key));
		}
		valHash.put(key, value);
	}

	/**
	 * Renvoie un énumérateur sur la liste des clés.
	 */
	public Enumeration getKeyEnum() {
		return keyV.elements();
	}

	/**
	 * Retourne la date système en secondes au format aaaammjjhhmmss.
	 */
	public String getDate() {
		GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar
				.getInstance();
		String date;
		String month;
		String day;
		String hour;
		String minute;
		String second;

		// The year is not padded; the other parts get a leading zero below 10, e.g. minute 7 gives
		// "07", for 14 chars in all.
		date = String.valueOf(calendar.get(Calendar.YEAR));
		// months are numbered from 0, date is not numbered from 0
		month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		if (month.length() == 1)
			month = "0" + month;
		day = String.valueOf(calendar.get(Calendar.DATE));
		if (day.length() == 1)
			day = "0" + day;
		hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
		if (hour.length() == 1)
			hour = "0" + hour;
		minute = String.valueOf(calendar.get(Calendar.MINUTE));
		if (minute.length() == 1)
			minute = "0" + minute;
		second = String.valueOf(calendar.get(Calendar.SECOND));
		if (second.length() == 1)
			second = "0" + second;

		return new String(date + month + day + hour + minute + second);
	}

	/**
	 * Charge les valeurs contenues dans le fichier passé en paramètres.
	 */
	public void loadStaticValue(String fileName) throws SIPSException {
		String static_key = null;
		String static_value = null;
		Properties staticProperties = new Properties();

		try (FileInputStream in = new FileInputStream(fileName)) {
			staticProperties.load(in);
		} catch (Exception e) {
			throw new SIPSException("Cannot open " + fileName + " (" + e + ")");
		}

		Enumeration e = getKeyEnum();
		while (e.hasMoreElements()) {
			static_key = (String) e.nextElement();
			// Properties lookup is case-sensitive, so file keys must match the declared spelling.
			static_value = staticProperties.getProperty(static_key);

			if (static_value != null)
				try {
					// Keys come from keyV, so the key check always passes.
					setValue(static_key, static_value);
				} catch (Exception e1) {
				}
		}
	}

	/**
	 * Contrôle la valeur du paramètre en fonction de la clé
	 */
	public abstract void check(String key, String value) throws SIPSException;

	/**
	 * Contrôle la valeur de chaque paramètre.
	 */
	public void check() throws SIPSException {
		String key;
		String value;
		Enumeration e;
		// Iterates valHash, so the order is unspecified and keys added by deserialize are checked
		// too; mandatory presence is checked only after every value passes.
		e = valHash.keys();
		while (e.hasMoreElements()) {
			key = (String) e.nextElement();
			value = (String) valHash.get(key);
			check(key, value);
		}

		checkMandatory();
	}

	/**
	 * Vérifie la présence des champs obligatoires.
	 */
	public void checkMandatory() throws SIPSException {
		Enumeration e = mandatory.elements();
		String mandatory_param;
		String param_value;
		while (e.hasMoreElements()) {
			mandatory_param = (String) e.nextElement();
			param_value = getValue(mandatory_param);
			// Null and empty values both count as missing.
			if (param_value != null) {
				if (param_value.length() < 1) {
					NlsV2.setPackage(NlsV2.PACKAGE);
					String message = "missing_mandatory parameter";
					try {
						message = NlsV2.getErrorMessage(message);
					} catch (Exception e1) {
					}
					throw new SIPSException(
							message
									+ " : " + mandatory_param);
				}
			} else {
				NlsV2.setPackage(NlsV2.PACKAGE);
				String message = "missing_mandatory parameter";
				try {
					message = NlsV2.getErrorMessage(message);
				} catch (Exception e1) {
				}
				throw new SIPSException(
						message
								+ " : " + mandatory_param);
			}
		}
	}
}
