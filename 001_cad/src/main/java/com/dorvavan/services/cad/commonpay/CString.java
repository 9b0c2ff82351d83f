package com.dorvavan.services.cad.commonpay;

public class CString {

	private String name;
	private StringBuffer value;
	private int length;

	/**
	 * If v is longer than l, the exception is swallowed and the value stays empty with capacity l.
	 */
	public CString(String n, String v, int l) {
		this(n, l);
		try {
			this.setValFromString(v);
		} catch (SIPSException e) {
		}
	}

	/**
	 * Constructor. The maximum length is taken from the length of the given
	 * value.
	 * 
	 * @param name
	 *            String
	 * @param value
	 *            String
	 */
	public CString(String name, String value) {

		// The maximum length is the value's own length, so the value always fits.
		this(name, value.length());

		this.value = new StringBuffer(value);

	}

	public CString(String name, int length) {

		this(length);

		this.name = name;
	}

	public CString(int length) {

		this.length = length;
		this.value = new StringBuffer(length);
		this.name = new String();
	}

	public void setValFromString(String value) throws SIPSException {
		if (value.length() > length) {
			throw new SIPSException(Nls
					.getErrorMessage("invalid_value_length"));
		}
		this.value = new StringBuffer(value);
	}

	/** Sets the CString's value and "fixes" its length. */
	public void fsetValFromString(String value) throws SIPSException {
		// The value is replaced first, so the limit always becomes exactly the new value's length.
		this.value = new StringBuffer(value);
		this.setMaxLength(value.length());
	}

	public void setValFromByte(byte[] value) throws SIPSException {
		char[] cValue = new char[value.length];
		for (int i = 0; i < value.length; i++) {
			cValue[i] = (char) value[i];
		}

		this.setValFromString(new String(cValue));
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Changes maximum length for CString.
	 * 
	 * @param len
	 *            int
	 */
	public void changeLength(int len) {
		this.length = len;
	}

	public String getName() {
		return this.name;
	}

	public String getStringVal() {
		return this.value.toString();
	}

	public char[] getByteVal() {
		return this.value.toString().toCharArray();
	}

	public int getLength() {
		return this.length;
	}

	public void setMaxLength(int length) throws SIPSException {
		if (value.length() > length) {
			throw new SIPSException(Nls.getErrorMessage("cannot_reduce"));
		}
		this.length = length;
	}

}
