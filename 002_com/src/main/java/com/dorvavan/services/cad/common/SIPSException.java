/*
 * A checked exception whose message is "A SIPS error occured : " plus the given text.
 * getSIPSErrorText returns that text alone, or an empty string for the no-argument constructor.
 */
package com.dorvavan.services.cad.common;

/**
 * Exception SIPS
 */
public class SIPSException extends Exception
{
  private static final String exceptionText   = "A SIPS error occured";
  private        String pSIPSText = null;

  /** Constructor */
  public SIPSException(String SIPSText)
  {
    super(exceptionText + " : " +SIPSText);
    pSIPSText = SIPSText;
  }

  /** Constructor */
  public SIPSException()
  {
    super(exceptionText);
    pSIPSText = "";
  }

  public String getSIPSErrorText()
  {
    return pSIPSText;
  }

}
