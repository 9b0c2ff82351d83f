/*
 * Gives static access to one parsed configuration document: init builds a validating Dom from
 * either XML text or a file, and each getter forwards to it. init must run first because domStruct
 * starts as null, and a later init replaces the document for all callers.
 */
package com.dorvavan.services.cad.apiserver.common;

import java.io.File;

public class Config {
	
	private static Dom domStruct;

	/**
	 * Takes the XML content itself, not a file name, because Dom parses the string directly.
	 */
	public static void init(String xmlName) throws APINGException {
		domStruct = new Dom(xmlName);
	}

	public static void init(File xmlFile) throws APINGException {
		domStruct = new Dom(xmlFile);
	}


	public static String getParam (String param) throws APINGException {
		return domStruct.getFirstElement (param);
	}

	public static String getParam(String param, int n)
			throws APINGException {
		return domStruct.getElement(param, n);
	}

	public static String getParamAttribut(String param, int n,
			String attributName) throws APINGException {
		return domStruct.getElementAttribut(param, n, attributName);
	}

	public static int getNbElement(String tagName) throws APINGException {
		return domStruct.getNbOccurrences(tagName);
	}
}
