package com.dorvavan.services.cad.common;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Represente the interface for exchange data object with SIPSApi.
 */
public interface SIPSDataObject
{
  /** get a value for a key */
  public String getValue(String key) throws SIPSException;

  /** set a new (key,value) */
  public void setValue(String key, String value) throws SIPSException;

  /** get an enumeration of key */
  public Enumeration getKeyEnum();

  // serialize the object
  public void serialize(String path, String mode)
    throws  IOException, com.dorvavan.services.cad.common.SIPSException;

  // desrialize the object
  public void deserialize(String path, String mode)
    throws  IOException, com.dorvavan.services.cad.common.SIPSException;

  // get the current date in YYYYMMDDHHMMSS
  public String getDate();

  // laod static value from a properties file
  public void loadStaticValue(String paramFile)
    throws SIPSException;

  // check one value
  public void check(String key, String value)
    throws SIPSException;
  // check all values
  public void check()
    throws SIPSException;

  // check mandatory fields not null
  public void checkMandatory()
    throws SIPSException;

}
