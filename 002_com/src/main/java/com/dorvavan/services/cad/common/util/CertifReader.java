package com.dorvavan.services.cad.common.util;

import com.dorvavan.services.cad.common.Nls;
import com.dorvavan.services.cad.common.SIPSException;
import com.dorvavan.services.cad.common.crypto.DesCypher;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

/**
 * Reads DES encrypted parameters from a certificate file.
 * <br>
 * Each parameter has a 3 digit width header representing its length.
 *
 */
public class CertifReader {

	private static int LINE = 67;
	// File name
	protected String fileName;

	/**
	 * Constructs a certificate file reader instance.
	 *
	 **/
	public CertifReader(String fileName) throws FileNotFoundException, SIPSException {

		// test for the file
		this.fileName = fileName;
		// Reads the file to its end once so that an unreadable file fails at construction. A
		// missing file throws FileNotFoundException before the try.
		FileReader file = new FileReader(fileName);
		LineNumberReader lnr = new LineNumberReader(file);
		try {
			while (lnr.readLine() != null)
				;
			lnr.close();
			file.close();
		} catch (IOException e) {
			throw new SIPSException(
				Nls.getErrorMessage("cannot_read_file")
					+ ":UrlCertifReader (58)"
					+ fileName
					+ e);
		}

	}

	public String getParam(String cs_key) {
		String s_ParamValue = new String();

		return s_ParamValue;
	}

	public String readLine(String nameString, int paramNumber)
		throws FileNotFoundException, SIPSException {

		FileReader file = null;
		String inLine = "";
		int headerValue;

		try {
			file = new FileReader(fileName);
			LineNumberReader lnr = new LineNumberReader(file);
			// Skips paramNumber lines, then joins the next CERTIF_LINE_SIZE lines with nothing
			// between them.

			// set reader to good place
			for (int i = 0; i < paramNumber; i++) {
				lnr.readLine();
			}

			// read parameter lines
			for (int i = 0; i < CERTIF_LINE_SIZE; i++) {
				inLine += lnr.readLine();
			}

			lnr.close();

			// build framework
            headerValue = Integer.valueOf(inLine.substring( 0, 3 ) ).intValue();
			// The first three characters give, in decimal, the length of the encoded text that
			// follows. A non-numeric header escapes as NumberFormatException, not SIPSException.
			char[] group = new char[headerValue];
			Tools.cpArray( inLine.toCharArray(), group, 3, headerValue );

			// decode framework
			String frameworkEncoded = new String(group);
			// The key is read again from the first 16 characters of the file on every call.
			String keyOfCertif = getUrlKey();
			String frameworkDecoded =
				new DesCypher(frameworkEncoded, keyOfCertif, false).getClearMessage();

			// process decoded framework
			headerValue = Integer.valueOf(frameworkDecoded.substring(0, 3)).intValue();
			file.close();
			// The decoded text carries its own three-digit length, so "005abcdefgh" yields
			// "abcde".
			return frameworkDecoded.substring(3, headerValue + 3);

		} catch (IOException e) {
			throw new SIPSException(Nls.getErrorMessage("cannot_read_file"));
		}
	}

	/**
	* Returns the DES encryption key found in the parameter file.
	*
	***/
	private String getUrlKey() throws FileNotFoundException, SIPSException {

		char[] urlKeyFrame = new char[16];
		String urlKey = new String();

		FileReader file = new FileReader(fileName);
		try {
			file.read(urlKeyFrame, 0, 16);
			urlKey = new String(urlKeyFrame);
			file.close();
		} catch (Exception e) {
			throw new SIPSException();
		}
		return new String(Tools.C2IntArray(urlKey.toCharArray())).toUpperCase();

	}

	/**
	 * Number of lines making up one parameter in the certif file.
	 */
	private static int CERTIF_LINE_SIZE = 4;

}
