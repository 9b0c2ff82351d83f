package com.dorvavan.services.cad.commonpay;

import com.dorvavan.services.cad.common.util.StringUtil;
import com.dorvavan.services.cad.commonpay.util.Tools;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * SimpleNlv
 * Used to store data as a name-value pair list and to
 * offer fields masking dedicated to serialization and
 * transmission on a communication link
 */
public class SimpleNlv extends Hashtable {

  protected int NAME = 3;
  protected int LENGTH = 4;
  protected static char VERSION = 0x1;
  protected static char ALPHAB = 2; //alphabet used is 7 bits 0x2

  /**
   * Constructor
   */
  public SimpleNlv(){
  }

  /**
   * Constructor
   * @param name name field length
   * @param length length field length
   */
  public SimpleNlv(int name, int length){
    NAME = name;
    LENGTH = length;
  }

  /**
   * Stores a new field in the hash table. 
   * Pre-condition : key is an integer, value is a String or a SimpleNlv
   * @param key keyword
   * @param obj value field (String or SimpleNlv)
   * @exception SIPSException
   */
  public void put(int key, Object obj) throws SIPSException {
    String val = String.valueOf(key);
    //insure the key is ok
    if (val.length() > NAME){
      throw new SIPSException("Nlv put : key (" + key + ")is too long" );
    }
    //store the key with NAME length
    String keyname = Tools.i2fString(NAME, key);
    //verifies the object to be stored in hash table
    //in fact, hash put is invoked after value type is verified
    if(obj instanceof String || obj instanceof SimpleNlv) {
      super.put(keyname, obj);
    }
    else {
      throw new SIPSException("arg 2 invalid (String or SimpleNlv)");
    }
  }

  /**
   * Ignores the given pair; fields are only stored through put(int, Object).
   * @param key keyword
   * @param value value field 
   * @return this SimpleNlv
   */
  @Override
  public Object put(Object key, Object value) {
      return this;
  }

  /**
   * Retrieve data previously stored with the specified keyword
   * @param key keyword
   * @return the stored value, or an empty string if none
   */
  public Object get(String key){
    Object value = super.get(key);
    if (value == null) value = "";
    return value;
  }
  
  /**
   * Return name field length
   */
  public int getNameFieldLength() {
	  return NAME;
  }

  /**
   * Return length field length
   */
  public int getLengthFieldLength() {
	  return LENGTH;
  }

  /**
   * String value corresponding to the SimpleNlv
   * return value is of the form:
   * VERSION+ALPHAB+LENGTH+NAME+LENGTH+KEYWORDNUMBER+KEYWORD(s)
   * with:
   * kEYWORD : KEYNAME + KEYLENGTH + VALUE
   */
  @Override
  public String toString() {
	    Enumeration keys;
	    String key;
	    String val;
	    String keyword;
	    int keyLength;	    
	    Object obj;

	    StringBuffer pairs = new StringBuffer();
	    int written = 0;
	    //First KEYWORD+VALUE LENGTH + KEYWORD(s)
	    for(keys = keys(); keys.hasMoreElements();){
	      key = (String) keys.nextElement();
	      obj = get(key);
	      if (obj instanceof SimpleNlv){
	    	  SimpleNlv nlv = (SimpleNlv) obj;
	    	  val = nlv.toString();
	      }
	      else {
	    	  val = (String)obj;  
	      }
          keyLength = val.length();
	      if (keyLength != 0){
	        pairs.append(key);
	        keyword = Tools.i2fString(LENGTH, keyLength);
	        pairs.append(keyword);
	        pairs.append(val);
	        pairs.append('\n');
	        written++;
	      }
	    }

	    //compute overall length : strings + fixed header size
	    keyLength = 15 + pairs.length() - 2;
	    //header contains: VERSION+ENCODING+LENGTH+NAME+LENGTH+KEYNUM
	    StringBuffer elems = new StringBuffer();
	    elems.append(VERSION);                        //Header's version
	    elems.append(ALPHAB);                         //alphabet : SSO or 128 native
	    elems.append(Tools.i2fString(6, keyLength)); //Total nlv length
	    elems.append(String.valueOf(NAME));           //Name field length	    
	    elems.append(String.valueOf(LENGTH));         //Length field length   	    
	    elems.append(Tools.i2fString(3, written));   //#Keyword written
	    elems.append(pairs);
	    return elems.toString();
	}
  
  /**
   * Initialize NlvField SimpleNlv and add added keyword and values
   * @param message SimpleNlv string representation
   */
  public void fromString(String message) throws SIPSException {
	try {
		NAME = Integer.valueOf(message.substring(8,9));
		LENGTH = Integer.valueOf(message.substring(9,10));
	} catch (Exception e) {};
	
	int nnn = Integer.valueOf(message.substring(10, 13));
	String remanent = message.substring(13);
	try {
		for (int x = 0; x < nnn; x++){
			//anyway AT LEAST keyword will be found
			String elemName = remanent.substring(0,NAME);		      
		    int lll = Integer.valueOf(remanent.substring(NAME,NAME+LENGTH));     
		    String elemValue = remanent.substring(NAME+LENGTH,NAME+LENGTH+lll+1);
			if (elemValue.charAt(0)==VERSION){
				SimpleNlv sn = new SimpleNlv();
				sn.fromString(elemValue);
				super.put(elemName,sn);
			}
			else{
				super.put(elemName,StringUtil.chomp(elemValue));
			}
	        remanent = remanent.substring(NAME+LENGTH+lll+1);
	      }
	} catch (StringIndexOutOfBoundsException e) {
		throw new SIPSException(Nls.getErrorMessage("cannot_read_data"));
	}
  }

}
