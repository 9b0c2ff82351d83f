/*
 * A Properties table that also holds two message buffers, one clear and one ciphered, both empty
 * at creation.
 */
package com.dorvavan.services.cad.common;

import java.util.Properties;

public class SIPSProperties extends Properties {
	private static int length = 5;
	protected StringBuffer clearMsg = new StringBuffer();
	protected StringBuffer cypheredMsg = new StringBuffer();

}
