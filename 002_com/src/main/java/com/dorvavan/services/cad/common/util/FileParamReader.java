package com.dorvavan.services.cad.common.util;

import com.dorvavan.services.cad.common.Nls;
import com.dorvavan.services.cad.common.SIPSException;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Set parameters loading parameters from a file.
 * At the end of the procedure, all the
 * parameters found are loaded inside the associative tab, param. Each parameter is composed by
 * its key (its name) and its value.
 * The separator is the character which separates the parameter key and its value for one parameter.
 * By default the separator is the one defined inside the com.dorvavan.services.cad.common.Resources
 * bundle, key def_separator, or else "!".
 * 
 */

public class FileParamReader {

	/**
	 * This field is public and not final, so changing it alters the fallback for every later
	 * reader built without an explicit separator.
	 */
	public static String SEPARATOR = "!";
	// file name
	protected String fileName;

	// associative tab of the parameters found
	private Hashtable param = new Hashtable();

	/**
	 * Constructs a parameter file reader instance. Each line of the parameter file is analyzed as
	 * a parameter. At the end of the procedure, all parameters found are loaded into hash param.
	 * File is supposed to be formatted as follows :
	 * - character # in first position of the line defines as a comment,
	 * - the line is a parameter composed of :
	 * . its name (its key)
	 *	. followed itself by the separator
	 *	. followed by its value
	 *	. followed by the separator again.
	 * @param fileName : name of the file from which retrieving the parameters.
	 * @exception FileNotFoundException is thrown if the file is not found.
	 * @exception SIPSException is thrown in case of reading exception or wrong separator count.
	 **/
	public FileParamReader(String fileName)
	throws FileNotFoundException, SIPSException {

		// the separator is read from the def_separator resource (default is !)

		String separator = SEPARATOR;
		// Any failure reading def_separator falls back to SEPARATOR.
		try {
			separator =
				ResourceBundle
				.getBundle("com.dorvavan.services.cad.common.Resources")
				.getString("def_separator");
			if (separator == null) separator = SEPARATOR;
		} catch (Exception e1) {
			separator = SEPARATOR;
		}

		make(fileName, separator);

	}

	/**
	 * Same as above except that we specify the separator.
	 * @see FileParamReader#FileParamReader(String)
	 */
	public FileParamReader(String fileName, String separator)
	throws FileNotFoundException, SIPSException {

		make(fileName, separator);

	}

	/**
	 * Work routine.
	 */
	private void make(String fileName, String separator)
	throws FileNotFoundException, SIPSException {

		this.fileName = fileName;
		// The first pass only reads to the end, so read errors surface before any parsing. The
		// file is then opened a second time.
		FileReader file = new FileReader(fileName);
		LineNumberReader lnr = new LineNumberReader(file);

		// read raw file
		try {
			while (lnr.readLine() != null);
			lnr.close();
			file.close();
		} catch (IOException e) {
			throw new SIPSException(
					Nls.getErrorMessage("cannot_read_file") + ":FileParamReader (58)"
					+ fileName + e);
		}

		// analyze each line to load param hashtable
		// each parameter is composed of its name followed by a separator followed by its value
		// a comment line is defined by char # in first position.

		file = new FileReader(fileName);
		lnr = new LineNumberReader(file);
		try {
			String line;
			String[] fields;
			while ((line = lnr.readLine()) != null) {

				// filter comment and short lines
				if (line.length() > 2 && line.charAt(0) != '#') {
					// check number of separator characters in the record
					// if there are 2, everything is fine.

					int sepCount = StringUtil.countChar(line, separator.charAt(0));
					// Only the first character of the separator is counted, though split uses the
					// whole string. A line without exactly two separators aborts the whole load,
					// not just that line.
					if (sepCount != 2) {
						// error
						throw new SIPSException(
								Nls.getErrorMessage("separator")
								+ " ( " + fileName + " ) ");
					}

					try {
						// split record into 2 parts
						fields = StringUtil.split(separator, line);
						// Only the first two split parts are stored. A later duplicate key
						// replaces the earlier one, and a line that fails here is dropped
						// silently.
						fields[0] = StringUtil.removeHeadingSpaces(fields[0]);
						fields[0] = StringUtil.removeTrailingSpaces(fields[0]);
						fields[1] = StringUtil.removeHeadingSpaces(fields[1]);
						fields[1] = StringUtil.removeTrailingSpaces(fields[1]);
						// add pair in hash
						param.put(fields[0], fields[1]);
					} catch (Exception e) {
						// Ignore line !
					}
				}
			}
			lnr.close();
			file.close();
		} catch (IOException e) {
			throw new SIPSException(Nls.getErrorMessage("cannot_read_file"));
		}
	}

	/**
	 * Gets the value of the parameter found in the hash. If no parameter is found,
	 * returns a new empty string.
	 * @param cs_key : name of the parameter searched.
	 */
	public String getParam(String cs_key) {
		// A missing key and a key with an empty value both return an empty string.
		if (param.containsKey(cs_key))
			return (String) param.get(cs_key);
		else
			return new String();
	}
}
