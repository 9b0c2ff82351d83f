/*
 * Static lookup of DTD text by component name; setDtdTable must run before getDtd.
 */
package com.dorvavan.services.cad.apiserver.papi;

import java.util.Hashtable;

public class Dtd
{
	private static Hashtable dtdTable;
	
	public static void setDtdTable(Hashtable d)
	{
		dtdTable = d;
	}
	
	public static String getDtd(String componentName)
	{
		return (String)dtdTable.get(componentName);
	}
}
