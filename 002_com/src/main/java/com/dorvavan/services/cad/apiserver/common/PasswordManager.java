/*
 * Stores and checks a credential as the string form of the hash that AesAlgorithm computes, kept
 * on the first line of password.conf. The overloads that take a login join it to the password as
 * login:pwd, so a check only matches a value stored the same way. Both sides set CBC mode and
 * block size 32 before hashing, so their results can be compared.
 */
package com.dorvavan.services.cad.apiserver.common;

import com.dorvavan.services.cad.common.crypto.aes.AesAlgorithm;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Gestion des fichiers mot de passe
 *
 */
public class PasswordManager {

	public static void storePassword(String login, String pwd) {
		storePassword(login + ":" + pwd);
	}

	public static void storePassword(String pwd) {

		AesAlgorithm aes = new AesAlgorithm();
		try {
			aes.setCipherMode("CBC");
			aes.setBlockSize(32);

			byte[] buff = aes.computeHash(pwd);

			String fileRefSep = System.getProperty("file.separator");

			String pathServiceList = Config.getParam("accessListService");

			// With accessListService set to /srv/cad/services.xml, this gives /srv/cad and the
			// file /srv/cad/password.conf. A path without a separator makes substring throw.
			String REF_PATH = pathServiceList.substring(0, pathServiceList.lastIndexOf(fileRefSep));
			String FILE_NAME = REF_PATH + fileRefSep + "password.conf";

			FileWriter fw = new FileWriter(FILE_NAME, false);
			fw.write(AesAlgorithm.toString(buff));
			fw.flush();
			fw.close();

		} catch (Exception e) {
			// the caller reports the failure: the password is not stored
			throw new IllegalStateException("Cannot store the password: " + e);
		}

	}

	public static boolean isPasswordOK(Dom dReceive) {
		String rootName = dReceive.getRootName();
		return (isPasswordOK(dReceive.getFirstElementAttribut(rootName, "login"), dReceive.getFirstElementAttribut(rootName, "password")));
	}

	public static boolean isPasswordOK(String login, String pwd) {
		return isPasswordOK(login + ":" + pwd);
	}

	public static boolean isPasswordOK(String pwd) {

		boolean pwdOk = false;

		AesAlgorithm aes = new AesAlgorithm();
		try {
			aes.setCipherMode("CBC");
			aes.setBlockSize(32);

			String fileRefSep = System.getProperty("file.separator");

			String pathServiceList = Config.getParam("accessListService");

			String REF_PATH = pathServiceList.substring(0, pathServiceList.lastIndexOf(fileRefSep));
			String FILE_NAME = REF_PATH + fileRefSep + "password.conf";

			FileReader fr = new FileReader(FILE_NAME);
			BufferedReader br = new BufferedReader(fr);
			String lineRead = br.readLine();

			byte[] buff = aes.computeHash(pwd);
			String calculateKey = AesAlgorithm.toString(buff);
			// Any failure, such as a missing file, leaves pwdOk false.
			pwdOk = calculateKey.equals(lineRead);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return pwdOk;
	}

}
