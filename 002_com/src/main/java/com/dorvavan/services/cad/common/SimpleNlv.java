package com.dorvavan.services.cad.common;

import com.dorvavan.services.cad.common.util.StringUtil;
import com.dorvavan.services.cad.common.util.Tools;

import java.util.Enumeration;
import java.util.Hashtable;

public class SimpleNlv extends Hashtable
{
  protected int NAME   = 3;
  protected int LENGTH = 4;
  protected static char VERSION = 1;
  protected static char ALPHAB = 2;

  /** Constructor
   */
  public SimpleNlv()
  {
        super();
  }
  
  /** Constructor
   */
  public SimpleNlv(int nl, int fl)
  {
        super();
        NAME = nl;
        LENGTH = fl;
  }


  public void put(int key, Object value) throws SIPSException
  {
    String tmp;
    if (String.valueOf(key).length() > NAME)
      throw new SIPSException("Nlv put : key ("+key+")is too long");
    else
      tmp = Tools.i2fString( NAME ,key);

    if ( (value instanceof String) || ( value instanceof SimpleNlv) )
      super.put(tmp, value);
    else
      throw new SIPSException("arg 2 invalid (String or SimpleNlv)");
  }

  public Object put(Object key, Object value)
  {
    // plain object puts are ignored
    return this;
  }

  public Object get(String key)
  {
    Object out = super.get(key);

    if (out == null)
      out = "";

    return (out);
  }

  public int getNameFieldLength() { return NAME; }
  public int getLengthFieldLength() { return LENGTH; }

  public String toString()
  {
    StringBuffer data = new StringBuffer();

    for (Enumeration e = keys() ; e.hasMoreElements() ;)
    {
      String key = (String) e.nextElement();

      Object obj = get(key);

      String value="";
      if (obj instanceof SimpleNlv) value = ((SimpleNlv)obj).toString();
      else value = (String)obj;


      int lengthS = value.length();

      // if string have length 0
      // get out of and go to next element
      if (lengthS==0)
        continue;

      data.append( key );
      data.append( Tools.i2fString( LENGTH, lengthS ) );
      data.append( value );
      data.append( '\n' );
    }

    // ( 3 )   N donnee personnalisees (3Nlv,4Nlv)
    int size = 15 + data.length() - 2;

    StringBuffer firstPart = new StringBuffer();
    firstPart.append( VERSION );
    firstPart.append( ALPHAB);
    firstPart.append( Tools.i2fString( 6, size) );
    firstPart.append( String.valueOf(NAME));
    firstPart.append( String.valueOf(LENGTH));
    firstPart.append( Tools.i2fString( 3, this.size())); 

    firstPart.append( data );

    return firstPart.toString();
  }
  
  
  public void fromString(String s)
  throws SIPSException
  {
    try
    {
      // get both lenghts for keyfields and keycontents
      NAME        = Integer.valueOf(s.substring(8, 9)).intValue();
      LENGTH      = Integer.valueOf(s.substring(9, 10)).intValue();
    }
    catch (Exception e)
    {
      // keep the current lengths
    }

    String key, value, hashContent;
    int size;
    int simpleNlvSize;

    //get number of keys
    simpleNlvSize = Integer.valueOf(s.substring(10, 13)).intValue();

    //remove the 13 firsts char (".....JJJ") to build a new String
    hashContent=s.substring(13) ;

    try
    {
      for (int i = 0; i < simpleNlvSize; i++) 
      {
        //get the first info field named Key
        key  = hashContent.substring(0,NAME) ;
        //get the number of char representing the value

        size =Integer.valueOf(hashContent.substring(NAME,NAME+LENGTH)); 

        //get the string with all informations
        value = hashContent.substring(NAME+LENGTH,NAME+LENGTH+size+1);


        // test if is simplenlv
        if (value.charAt(0) == VERSION)
        {
          SimpleNlv snlvn = new SimpleNlv();
          snlvn.fromString( value );
          super.put(key, snlvn);
        }
        else
          super.put(key, StringUtil.chomp( value ));

        //remove previous informations
        //and go to the next one
        hashContent = hashContent.substring(NAME+LENGTH+size+1) ;

      }
    }
    catch (StringIndexOutOfBoundsException e)
    {
      // end of simple nlv
    }
  }
  
}
