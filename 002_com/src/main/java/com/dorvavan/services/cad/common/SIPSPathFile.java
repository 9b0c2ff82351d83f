package com.dorvavan.services.cad.common;

import com.dorvavan.services.cad.common.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Hashtable;

/**
 * SIPSPathFile class, reads a path file made of key/value lines
 */
public class SIPSPathFile {
	public static String	SEPARATOR = ":";

	private Hashtable		param = new Hashtable();

	/**
	 * Constructeur with default separator (:)
	 * @param	file	The path file
	 */
	public SIPSPathFile(String file) throws FileNotFoundException, SIPSException {
		this(file, SEPARATOR);
	}

	/**
	 * Constructeur
	 * @param	file	The path file
	 * @param	sep		The separators
	 */
	public SIPSPathFile(String file, String sep) throws FileNotFoundException, SIPSException {
		parse(file, sep);
	}

	/**
	 * Parse a file like a pathfile to get the key and the value
	 * @param	file	The path file
	 * @param	sep		The separators
	 */
	public void parse(String file, String sep) throws FileNotFoundException, SIPSException {
		LineNumberReader	reader;
		FileReader			fileReader;
		String				line;

		fileReader = new FileReader(file);
		reader = new LineNumberReader(fileReader);
		try {
			while (reader.readLine() != null) {
			}
			reader.close();
			fileReader.close();
		} catch (IOException e) {
			throw new SIPSException(Nls.getErrorMessage("cannot_read_file") + ":SIPSPathFile (56)" + file + e);
		}

		fileReader = new FileReader(file);
		reader = new LineNumberReader(fileReader);
		try {
			while ((line = reader.readLine()) != null) {
				if (line.length() > 2 && line.charAt(0) != '#') {
					try {
						String[]	fields;
						fields = StringUtil.split(sep, line);
						fields[0] = StringUtil.removeHeadingSpaces(fields[0]);
						fields[0] = StringUtil.removeTrailingSpaces(fields[0]);
						if (StringUtil.countChar(line, sep.charAt(0)) >= 3) {
							StringBuffer	sb=new StringBuffer();
							for (int i = 1; i < fields.length; i++) {
								if (param.containsKey(fields[i])) {
									Object      valueObj=param.get(fields[i]);
									// les valeurs dans le hashtable de paramètres peuvent etre
									// des String ou d'autres objets
									String      valueStr;
									if(valueObj instanceof String) {
										valueStr = (String)valueObj;
									}
									else {
										valueStr = valueObj.toString();
									}
									
									sb.append(valueStr);
								}
								else
									sb.append(fields[i]);
							}
							fields[1] = sb.toString();
						}
						fields[1] = StringUtil.removeHeadingSpaces(fields[1]);
						fields[1] = StringUtil.removeTrailingSpaces(fields[1]);
						param.put(fields[0], fields[1]);
					} catch (Exception e) {
					}
				}
			}
			reader.close();
			fileReader.close();
		} catch (IOException e) {
			throw new SIPSException(Nls.getErrorMessage("cannot_read_file"));
		}
	}

	/**
	 * Get the value of the field ch.
	 * @param	ch	The key of the field
	 * @return	The value of the field ch. An empty value may be return.
	 */
	public String getParam(String ch) {
		if (param.containsKey(ch))
			return (String) param.get(ch);
		else
			return "";
	}

}
