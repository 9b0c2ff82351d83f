package com.dorvavan.services.cad.common;

import com.dorvavan.services.cad.common.util.FileParamReader;
import com.dorvavan.services.cad.common.util.Tools;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Represente the interface for communicate with Sips.
 */
public abstract class SIPSApiBase
{
  // file param reader
  protected FileParamReader fpr;
  
  // base name of the certif
  protected String certifBase;

  protected String urlS        ;
  
  protected String cypheredMsg;
  
  protected abstract String dataEncode(SIPSDataObject sdo, String[] mandatoryKey)
    throws SIPSException;
  protected abstract void dataDecode(String s, SIPSDataObject sdo, String[] mandatoryKey)
    throws SIPSException;
  protected abstract void init(String country, String currency)
    throws SIPSException;

  public static String getTransactionId()
  {
    GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
    Date d = gc.getTime();
    
    String out = String.valueOf(d.getTime());
    out = out.substring(out.length() - 7);
    
    return out;
  }

  /**
   * <h3>Obtenir l'id de transmission. </h3>
   *
   * Cet id doit etre unique pour la journee.
   *
   * @return    a new transaction id (string)
   */
  public String getNewTransactionId()
  {
    return getTransactionId();
  }

  /**
   * <h3>Obtenir le message crypte.</h3>
   *
   * Le message est envoye en array de byte
   */
  public byte[] getCypheredMsg() { return Tools.c2b(cypheredMsg.toCharArray()); }


  /**
   * <h3>Obtenir le message crypte.</h3>
   *
   * Le message est envoye en string
   */
  public String getCypheredMsgToString()
  {
    return cypheredMsg;
  }

}
