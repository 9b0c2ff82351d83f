package com.dorvavan.services.cad.common;

import com.dorvavan.services.cad.common.crypto.DesSeal;
import com.dorvavan.services.cad.common.crypto.MaillardCypher;
import com.dorvavan.services.cad.common.crypto.MaillardKey;
import com.dorvavan.services.cad.common.util.CertifReader;
import com.dorvavan.services.cad.common.util.FileParamReader;

import java.io.FileNotFoundException;
import java.util.Enumeration;

/**
 * Description : class to reference the best way
 * to build SIPS string.
 */
public class SIPSApi extends SIPSApiBase
{
  private static String PACKAGE = "com.dorvavan.services.cad.common";
  protected static int _URL     = 25;
  protected static String srvName  = "callpayment";

  protected FileParamReader fpr;
  protected String urlS        ;
  protected String certifName;

  public static String MERCHANT_ID       = "merchant_id"        ;
  public static String AMOUNT            = "amount"             ;
  public static String TRANSACTION_ID    = "transaction_id"     ;
  public static String MERCHANT_COUNTRY  = "merchant_country"   ;
  public static String CURRENCY_CODE     = "currency_code"      ;
  public static String TRANSMISSION_DATE = "transmission_date"  ;

  /** Constructor */
  public SIPSApi(String paramFile)
  throws FileNotFoundException, SIPSException
  {
	fpr          = new FileParamReader( paramFile );
    certifBase   = fpr.getParam("D_APPLI") +
                   fpr.getParam("D_PARM") +
                   fpr.getParam("F_CERTIFICATE");

  }

  /** call the certif and read it */
  protected void init(String country, String currency)
  throws SIPSException
  {
    String certifFile = certifBase + "." + country + "." + currency;

    try
    {
      // read the url in the call java prop if it is set
      // else read the url in the certif reader
      
      urlS = System.getProperty("url");
      if (urlS == null)
      {
        // set the message package
        NlsV2.setPackage(PACKAGE);
        try
        {
          urlS = NlsV2.getConstant("call_url");
        }
        catch (Exception e)
        {
          CertifReader cr = new CertifReader(certifFile);
          urlS = cr.readLine("",_URL) +"/"+ srvName;
        }
      }
    }
    catch (Exception e)
    {
      // set the message package
      NlsV2.setPackage(PACKAGE);

      String message = "Cannot_open_certif";
      try
      {
        message = NlsV2.getErrorMessage(message);
      }
      catch (Exception e2)
      {
      }
      throw new com.dorvavan.services.cad.common.SIPSException(message + " : " + certifFile);
    }
    certifName = certifFile;
  }

  /** Decode the clear String (replace key constant by visible text)
  and test the mac */
  public void  dataDecode(String encodedS, SIPSDataObject sdo, String[] mandatoryKey)
  throws SIPSException
  {
    // replace the key constant by real text key
    SimpleNlv snlv = new SimpleNlv();

    int size  = encodedS.length();
    String seal      = encodedS.substring(size - 16, size);
    String message = encodedS.substring(0, size - 16);

    try
    {
      // uncrypt the data
      MaillardCypher mc = new MaillardCypher();
      mc.setCypherMessage(message);

      // load into the simpnlv
      snlv.fromString(mc.getClearMessage());
    }
    catch (Exception e)
    {
      System.out.println(e);
      throw new SIPSException(Nls.getErrorMessage( "cannot_uncypher" ));
    }

    String val;

    for (Enumeration e = sdo.getKeyEnum() ; e.hasMoreElements() ;)
    {
      String key = (String) e.nextElement();

      // get the text key
      try
      {
        // set the message package
        NlsV2.setPackage("com.atos.sips.common");

        val = NlsV2.getConstant(key);
        // if the resource (the Nls) is rigth built
        // the key will be 000 if not exist
        if ((val.compareTo("000")==0) ||
            (val.compareTo(key)==0))
        {
          // just test...
        }
        else
        {
          sdo.setValue(key,(String) snlv.get(val));
          continue;
         }
      }
      catch (Exception e1) {}
    }

    // init the cypher object with the right certif
    // ie : depends the country and the currency
    init(sdo.getValue(mandatoryKey[3]), sdo.getValue(mandatoryKey[4]) );
    String key;
    // get the shared key with the url like method
    MaillardKey mk = new MaillardKey();
    key = mk.getKey(sdo.getValue(mandatoryKey[0]),
                     sdo.getValue(mandatoryKey[1]),
                     sdo.getValue(mandatoryKey[2]),
                     certifName);

    // calculate the seal
    DesSeal des = new DesSeal(key, message);

    if (seal.compareTo(des.getSeal())!=0)
      throw new SIPSException( "MAC Error" );
  }

  public void  dataDecode(String encodedS, SIPSDataObject sdo, String[] mandatoryKey, String pPACKAGE)
  throws SIPSException
  {
    // replace the key constant by real text key
    SimpleNlv snlv = new SimpleNlv();

    int size  = encodedS.length();
    String seal      = encodedS.substring(size - 16, size);
    String message = encodedS.substring(0, size - 16);

    try
    {
      // uncrypt the data
      MaillardCypher mc = new MaillardCypher();
      mc.setCypherMessage(message);

      // load into the simpnlv
      snlv.fromString(mc.getClearMessage());
    }
    catch (Exception e)
    {
    	System.out.println(e);
      throw new SIPSException(Nls.getErrorMessage( "cannot_uncypher" ));
    }

    String val;

    for (Enumeration e = sdo.getKeyEnum() ; e.hasMoreElements() ;)
    {
      String key = (String) e.nextElement();

      // get the text key
      try
      {
        val = NlsV2.getConstant(key, pPACKAGE);
        // if the resource (the Nls) is rigth built
        // the key will be 000 if not exist
        if ((val.compareTo("000")==0) ||
            (val.compareTo(key)==0))
        {
          // just test...
        }
        else
        {
          sdo.setValue(key,(String) snlv.get(val));
          continue;
         }
      }
      catch (Exception e1) {}
    }

    // init the cypher object with the right certif
    // ie : depends the country and the currency
    init(sdo.getValue(mandatoryKey[3]), sdo.getValue(mandatoryKey[4]) );
    String key;
    // get the shared key with the url like method
    MaillardKey mk = new MaillardKey();
    key = mk.getKey(sdo.getValue(mandatoryKey[0]),
                     sdo.getValue(mandatoryKey[1]),
                     sdo.getValue(mandatoryKey[2]),
                     certifName);

    // calculate the seal
    DesSeal des = new DesSeal(key, message);

    if (seal.compareTo(des.getSeal())!=0)
      throw new SIPSException( "MAC Error" );
  }
  
  /** Encode the data and caltulate the mac */
  public String dataEncode(SIPSDataObject sdo, String[] mandatoryKey)
  throws SIPSException
  {
    // replace the text key by key constant
    SimpleNlv snlv = new SimpleNlv();

    for (Enumeration e = sdo.getKeyEnum() ; e.hasMoreElements() ;)
    {
      String key = (String) e.nextElement();
      String value = sdo.getValue(key);
      if (value.length() == 0)
        // do not add the field
        // if null length
        continue;
      snlv.put( Integer.valueOf(Nls.getConstant(key)).intValue(), value);
    }

    // cypher the data
    MaillardCypher mc = new MaillardCypher();
    mc.setClearMessage(snlv.toString());

    // init the cypher object with the right certif
    // ie : depends the country and the currency
    init(sdo.getValue(mandatoryKey[3]), sdo.getValue(mandatoryKey[4]) );

    String key;
    // get the shared key with the url like method
    MaillardKey mk = new MaillardKey();
    key = mk.getKey(sdo.getValue(mandatoryKey[0]),
                    sdo.getValue(mandatoryKey[1]),
                    sdo.getValue(mandatoryKey[2]),
                    certifName);
    StringBuffer msgcypher = new StringBuffer(mc.getCypherMessage());

    // calculate le seal
    DesSeal des = new DesSeal(key, mc.getCypherMessage());
    msgcypher.append(des.getSeal());

    return msgcypher.toString();
  }

  public String dataEncode(SIPSDataObject sdo, String[] mandatoryKey, String pPACKAGE)
  throws Exception
  {
    // replace the text key by key constant
    SimpleNlv snlv = new SimpleNlv();

    for (Enumeration e = sdo.getKeyEnum() ; e.hasMoreElements() ;)
    {
      String key = (String) e.nextElement();
      String value = sdo.getValue(key);
      if (value.length() == 0)
        // do not add the field
        // if null length
        continue;
      snlv.put( Integer.valueOf(NlsV2.getConstant(key, pPACKAGE)).intValue(), value);
    }

    // cypher the data
    MaillardCypher mc = new MaillardCypher();
    mc.setClearMessage(snlv.toString());

    // init the cypher object with the right certif
    // ie : depends the country and the currency
    init(sdo.getValue(mandatoryKey[3]), sdo.getValue(mandatoryKey[4]) );

    String key;
    // get the shared key with the url like method
    MaillardKey mk = new MaillardKey();
    key = mk.getKey(sdo.getValue(mandatoryKey[0]),
                    sdo.getValue(mandatoryKey[1]),
                    sdo.getValue(mandatoryKey[2]),
                    certifName);
    StringBuffer msgcypher = new StringBuffer(mc.getCypherMessage());

    // calculate le seal
    DesSeal des = new DesSeal(key, mc.getCypherMessage());
    msgcypher.append(des.getSeal());

    return msgcypher.toString();
  }
 
}
