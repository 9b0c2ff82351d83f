/*
 * Holds a named set of fields, each a CString value or a nested Nlv, and turns the CString fields
 * into fixed-width text records and back. Each put stores an entry by name and appends the name to
 * keyOrder. The serializers walk keyOrder, so records come out in insertion order, and they skip
 * nested Nlv. A record is the name, then the value's maximum length, then the value, each
 * right-aligned and left-padded with '0', with records joined by newlines.
 */
package com.dorvavan.services.cad.commonpay;

import com.dorvavan.services.cad.commonpay.util.Tools;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Nlv {

  private int nameFieldLength=3;
  private int lengthFieldLength=4;
  private Hashtable entries; // cString or Nlv can be in
  /**
   * Names in put order; putting a name twice replaces the entry but lists the name twice, so it is
   * serialized twice, both times with the newest value.
   */
  private Vector keyOrder;
  private String name;
  
	public Nlv(String name, int nameFieldLength, int lengthFieldLength) {
		this.name = name;
		this.nameFieldLength = nameFieldLength;
		this.lengthFieldLength = lengthFieldLength;
		this.entries = new Hashtable();
		this.keyOrder = new Vector();
	}
	/**
	 * The field lengths keep their defaults of 3 and 4.
	 */
	public Nlv(String name){
		this.name = name;
		this.entries = new Hashtable();
		this.keyOrder = new Vector();
	}

  public void put(CString cs){
	this.entries.put(cs.getName(), cs);
	this.keyOrder.addElement(cs.getName());
  }

  public void put(Nlv v){
	entries.put(v.getName(), v);
	this.keyOrder.addElement(v.getName());
  }

  public int getNameFieldLength() {
	return nameFieldLength;
  }
  public int getLengthFieldLength() {
	return lengthFieldLength;
  }

  public String getName(){
	return name;
  }

  public CString getAtom(String name) throws SIPSException {
	if (!this.entries.containsKey(name))
	  throw new SIPSException(Nls.getErrorMessage("invalid_key"));
	Object o = this.entries.get(name);
	if (this.isAtom(name))
	  return (CString) o;
	else
	  throw new SIPSException(name + " : " + Nls.getErrorMessage("invalid_data_type"));
  }

  public String getStringAtom(String name) throws SIPSException {
	if (!this.entries.containsKey(name))
	  throw new SIPSException(Nls.getErrorMessage("invalid_key"));
	Object o = this.entries.get(name);
	if (this.isAtom(name))
	  return ((CString)o).getStringVal();
	else
	  throw new SIPSException(name + " : " + Nls.getErrorMessage("invalid_data_type"));
  }

  public boolean isAtom(String name){
	if(!this.entries.containsKey(name))
	  return false;
	Object o = this.entries.get(name);
	if (!(o instanceof CString))
	  return false;
	return true;
  }

    public Nlv getNlv(String name) throws SIPSException{
	if (!this.entries.containsKey(name))
	    throw new SIPSException(Nls.getErrorMessage("invalid_key"));
	Object o = this.entries.get(name);
	if (this.isAtom(name))
	    throw new SIPSException(name + " : " + Nls.getErrorMessage("invalid_data_type"));
	else
	    return (Nlv)o;
    }

    /**
     * Example with field lengths 3 and 4: a CString named "AB" with maximum length 8 and value
     * "HELLO" gives "0AB0008000HELLO". The name and length arrays are reused across records
     * because every slot is rewritten.
     */
    public char[] getCBuffer(){
	char[] name;
	char[] nameLength;
	char[] nameChars;
	char[] lengthChars;
	char[] value;
	char[] lengthValue;
	CString cs;
	StringBuffer sb = new StringBuffer();
	name = new char[this.nameFieldLength];
	nameLength = new char[this.lengthFieldLength];
	for (Enumeration e=this.keyOrder.elements();e.hasMoreElements();) {
	    String key = (String)e.nextElement();
	    if (!this.isAtom(key))
		continue;
	    cs = (CString)this.entries.get(key);
	    nameChars = cs.getName().toCharArray();
	    lengthChars = String.valueOf(cs.getLength()).toCharArray();
	    value = cs.getStringVal().toCharArray();

	    copyRightAligned(nameChars, name);
	    copyRightAligned(lengthChars, nameLength);

	    lengthValue = new char[cs.getLength()];
	    copyRightAligned(value, lengthValue);
	    sb.append(name);
	    sb.append(nameLength);
	    sb.append(lengthValue);
	    // The test looks at keyOrder, so a nested Nlv after the last atom still leaves a trailing
	    // newline.
	    if(e.hasMoreElements())
		sb.append("\n");
	}
	return sb.toString().toCharArray();
    }

    // Copies src into the end of dest, filling the remaining leading slots with '0'.
    private static void copyRightAligned(char[] src , char[] dest){
	// When src is longer than dest, its leading characters are dropped; for example, "ABCD" copied
	// into 3 slots gives "BCD".
	int i = src.length - 1;
	int j= dest.length - 1;
	while(j >= 0){
	    if (i < 0 || i >= src.length)
		dest[j--] = '0';
	    else
		dest[j--] = src[i--];
	}
    }

  /**
   * Produces the same records as getCBuffer by the same steps.
   */
  public char[] getBodyBuffer(){
	char[] name;
	char[] nameLength;
	char[] nameChars;
	char[] lengthChars;
	char[] value;
	char[] lengthValue;
	CString cs;
	StringBuffer sb = new StringBuffer();
	name = new char[this.nameFieldLength];
	nameLength = new char[this.lengthFieldLength];
	for (Enumeration e=this.keyOrder.elements();e.hasMoreElements();) {
	    String key = (String)e.nextElement();
	    if (!this.isAtom(key))
		continue;
	    cs = (CString)this.entries.get(key);
	    nameChars = cs.getName().toCharArray();
	    lengthChars = String.valueOf(cs.getLength()).toCharArray();
	    value = cs.getStringVal().toCharArray();

	    copyRightAligned(nameChars, name);
	    copyRightAligned(lengthChars, nameLength);

	    lengthValue = new char[cs.getLength()];
	    copyRightAligned(value, lengthValue);
	    sb.append(name);
	    sb.append(nameLength);
	    sb.append(lengthValue);
	    if(e.hasMoreElements())
		sb.append("\n");
	}
	return sb.toString().toCharArray();
  }
  public char[] getHeaderBuffer(char[] dataBuf){
      char[] protocolCode = {0x01, 0x02};
      // Only dataBuf's length is used; the entry count from keyOrder includes nested Nlv names and
      // repeated names, not just the records getCBuffer wrote.
      int packetLength = 13 + dataBuf.length;
	StringBuffer sb = new StringBuffer();
	sb.append(protocolCode);
	sb.append(Tools.i2fString(6, packetLength));
	sb.append(String.valueOf(this.getNameFieldLength()));
	sb.append(String.valueOf(this.getLengthFieldLength()));
	sb.append(Tools.i2fString(3, this.keyOrder.size()));

	return sb.toString().toCharArray();
  }

  /**
   * Parses records from s up to e. Each record needs nameFieldLength plus lengthFieldLength chars
   * and a length that fits before min(e, buf.length), or IllegalArgumentException is thrown; a
   * length field that is not a number throws NumberFormatException from Integer.valueOf.
   */
  public void setCBuffer(char[] buf, final int s, final int e){
      char[] name;
      char[] nameLength;
      char[] value;

      int counter = s;
      int limit = Math.min(e, buf.length);
      name = new char[nameFieldLength];
      nameLength = new char[lengthFieldLength];

      while (counter < e){
	  if (limit - counter < nameFieldLength + lengthFieldLength)
	      throw new IllegalArgumentException("truncated field header");
	  Tools.cpArray(buf, name, counter, nameFieldLength);
	  counter += nameFieldLength;
	  Tools.cpArray(buf, nameLength, counter, lengthFieldLength);
	  counter += lengthFieldLength;
	  int valueLength = Integer.valueOf(new String(nameLength)).intValue();
	  if (valueLength < 0 || valueLength > limit - counter)
	      throw new IllegalArgumentException("invalid field length");
	  value = new char[valueLength];
	  Tools.cpArray(buf, value, counter, value.length);
	  // The extra 1 skips the separator; for example, with field lengths 3 and 4, "0AB0005HELLO\n"
	  // advances the counter by 3+4+5+1 = 13.
	  counter += (value.length + 1);
	  CString cs = new CString(new String(name), new String(value), value.length);
	  // Names keep their padding zeros (such as "0AB"), and parsed fields go into entries only,
	  // not keyOrder, so getCBuffer and the header counts leave them out.
	  entries.put(new String(name), cs);
      }
  }

  /**
   * Fills only the first 11 chars: buf's length right-aligned ending at index 5, the first digit
   * of each field length at 6 and 7, and the entry count ending at 10; buf's characters are not
   * copied. For example, 2 entries, field lengths 3 and 4, and a 120-char buf give "120" at 3 to
   * 5, '3', '4' and '2' at 10.
   */
  protected char[] buildHeader(char[] buf){
      char[] head = new char[11 + buf.length];
      char[] nameLength = String.valueOf(this.nameFieldLength).toCharArray();
      char[] lengthLength = String.valueOf(this.lengthFieldLength).toCharArray();
      char[] tag = String.valueOf(this.keyOrder.size()).toCharArray();
      char[] length = String.valueOf(buf.length).toCharArray();
      for(int i = 10, j = tag.length - 1; j >=0 ; j--)
	  head[i--] = tag[j];

      head[7] = lengthLength[0];
      head[6] = nameLength[0];

      for(int i = 5, j = length.length - 1; j>= 0;j--)
	  head[i-- ] = length[j];
      return head;
  }

}
