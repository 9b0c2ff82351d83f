package com.dorvavan.services.cad.common;

/**
 * Classe décrivant un champ alphanumérique de l'objet de données SIPS.
 */
public class CString {

	private String name;

	private StringBuffer buffer;

	private int length;

	/**
	 * Buffer capacity is only a hint; the real limit is length, which setValFromString enforces.
	 */
	public CString(int length) {
		this.length = length;
		buffer = new StringBuffer(length);
		name = new String();
	}

	public CString(String name, int length) {
		this(length);
		this.name = name;
	}

	public CString(String name, String val) {
		this(name, val.length());
		// Replaces the empty buffer made by this(...), so length equals val.length() and longer
		// values are rejected later.
		buffer = new StringBuffer(val);
	}

	public CString(String name, String val, int length) {
		this(name, length);
		// A value longer than length is swallowed here, leaving the field empty.
		try {
			setValFromString(val);
		} catch (SIPSException e) {
		}
	}

	/**
	 * Affecte une valeur à ce champ. Provoque une exception si la longueur du
	 * buffer est inférieure à la longueur de la chaîne.
	 */
	public void setValFromString(String source) throws SIPSException {
		if (source.length() > length)
			throw new SIPSException(
					Nls.getErrorMessage("invalid_value_length"));
		buffer = new StringBuffer(source);
	}

	public void fsetValFromString(String source) throws SIPSException {
		// The value is replaced first, so the limit always becomes source's length.
		buffer = new StringBuffer(source);
		setMaxLength(source.length());
	}

	public void setValFromByte(byte[] source) throws SIPSException {
		char[] dest = new char[source.length];
		for (int i = 0; i < source.length; i++) //on parcourt la chaîne de byte
			dest[i] = (char) source[i] ; //on fait le cast vers char

		setValFromString(new String(dest));
	}

	/**
	 * Affecte un nom à ce champ.
	 */
	public void setName(String src) {
		name = src;
	}

	public void changeLength(int length) {
		this.length = length;
	}

	/**
	 * Retourne le nom de ce champ.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Retourne la valeur de ce champ.
	 */
	public String getStringVal() {
		return buffer.toString();
	}

	public char[] getByteVal() {
		return buffer.toString().toCharArray();
	}

	/**
	 * Retourne la longueur de ce champ.
	 */
	public int getLength() {
		return length;
	}

	/**
	 * Change la longueur maximale de la chaîne.
	 */
	public void setMaxLength(int len) throws SIPSException {
		if (buffer.length() <= len)
			length = len;
		else {
			throw new SIPSException(
					 Nls.getErrorMessage("cannot_reduce"));
		}
	}
}
