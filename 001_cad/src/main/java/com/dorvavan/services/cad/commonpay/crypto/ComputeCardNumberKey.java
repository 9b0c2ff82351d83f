package com.dorvavan.services.cad.commonpay.crypto;

import com.dorvavan.services.cad.commonpay.SIPSException;
import com.dorvavan.services.cad.common.util.StringUtil;
import com.dorvavan.services.cad.commonpay.util.Tools;

/**
 * This class allows to compute both keys from a card number, a merchant number and a client code.
 */
public class ComputeCardNumberKey {
  // cert file path passed to MaillardKey
  private static String certPath;
  
  /** Variables for computing key 1 */
  // first part of the Maillard key pattern
  private char key1Part1[] = new char[12];
  // second part of the Maillard key pattern
  private char key1Part2[] = new char[14];
  // third part of the Maillard key pattern
  private char key1Part3[] = new char[6];
  private String key1;
  
  /** Variables for computing key 2 */
  // first part of the Maillard key pattern
  private char key2Part1[] = new char[12];
  // second part of the Maillard key pattern
  private char key2Part2[] = new char[14];
  // third part of the Maillard key pattern
  private char key2Part3[] = new char[6];
  private String key2;
  
  // Constructor
  public ComputeCardNumberKey(String certAdr, String numCard, String merchantNumber, String refAssHc) throws SIPSException {
	  certPath = certAdr;
    try {
      	MaillardKey mk = new MaillardKey();
      	fillKey1Parts(numCard, merchantNumber, refAssHc);	
      	String k = mk.getKey(new String(this.key1Part1), new String(this.key1Part2), new String(this.key1Part3), certPath);
      	this.key1 = new String(Tools.char2hexa(k.toCharArray(),k.toCharArray().length));
      	fillKey2Parts(numCard, merchantNumber, refAssHc);	
      	k = mk.getKey(new String(this.key2Part1), new String(this.key2Part2), new String(this.key2Part3), certPath);
      	this.key2 = new String(Tools.char2hexa(k.toCharArray(),k.toCharArray().length));
    } catch (SIPSException e) {
      throw new SIPSException("Unable to compute both keys"+ e.getMessage());
    }
  }
  
  public String getKey1() throws SIPSException {
    return this.key1;
  }
  
  public String getKey2() throws SIPSException {
    return this.key2;
  }

  /**
   * Compute and fill the key1 key pattern's parts.
   * @param numCard Card number
   * @param merchantNumber Merchant number
   * @param refAssHc 'Client' Secured code
   * @exception SIPSException
   */
  private void fillKey1Parts(String numCard, String merchantNumber, String refAssHc) throws SIPSException {
    try {
      // Get the digits of the card number in a digit table.
      char[] digitsNumCard = StringUtil.alignLeft(numCard, 12, '0').toCharArray();
      // Do the same for the assured reference.
      char[] digitsRefAssHc = StringUtil.alignLeft(refAssHc, 6, '0').toCharArray();
      // Do same also for the merchant number.
      char[] digitsMerchantNumber = merchantNumber.toCharArray(); 
      
      // Fill the part1.
      Tools.cpArray ( /** src_array */ digitsNumCard, /** dst_array */ key1Part1, 0, /** size */ digitsNumCard.length);
      Tools.cpArray ( /** src_array */ digitsRefAssHc, /** dst_array */ key1Part3, 0, /** size */ digitsRefAssHc.length);
      Tools.cpArray ( /** src_array */ digitsMerchantNumber, /** dst_array */ key1Part2, 0, /** size */ digitsMerchantNumber.length);
      
      key1Part1[0] = digitsMerchantNumber[7];
      key1Part1[2] = digitsRefAssHc[4];
      key1Part1[5] = digitsMerchantNumber[0];
      key1Part1[9] = digitsRefAssHc[0];
      key1Part1[11] = digitsMerchantNumber[3];

      // Fill the part2.
      key1Part2[0] = digitsRefAssHc[5];
      key1Part2[3] = digitsNumCard[11];
      key1Part2[7] = digitsNumCard[10];
    
      key1Part3[0] = digitsNumCard[11];
      key1Part3[3] = digitsNumCard[9];
      key1Part3[5] = digitsMerchantNumber[6];
    }
    catch (Exception e) {
      throw new SIPSException("Unable to compute key1");
    }
  }

  /**
   * Compute and fill the key2 key pattern's parts.
   * @param numCard Card number
   * @param merchantNumber Merchant number
   * @param refAssHc 'Client' Secured code
   * @exception SIPSException
   */
  private void fillKey2Parts(String numCard, String merchantNumber, String refAssHc) throws SIPSException {
    try {
      // Get the digits of the card number in a digit table.
      char[] digitsNumCard = StringUtil.alignLeft(numCard, 12, '0').toCharArray();
      // Do the same for the assured reference.
      char[] digitsRefAssHc = StringUtil.alignLeft(refAssHc, 6, '0').toCharArray();
      // Do same also for the merchant number.
      char[] digitsMerchantNumber = merchantNumber.toCharArray(); 
    
      Tools.cpArray ( /** src_array */ digitsNumCard, /** dst_array */ this.key2Part1, 0, /** size */ digitsNumCard.length);
      Tools.cpArray ( /** src_array */ digitsRefAssHc, /** dst_array */ this.key2Part3, 0, /** size */ digitsRefAssHc.length);
      Tools.cpArray ( /** src_array */ digitsMerchantNumber, /** dst_array */ this.key2Part2, 0, /** size */ digitsMerchantNumber.length);
 
      key2Part1[1] = digitsRefAssHc[2];
      key2Part1[8] = digitsRefAssHc[3];
      key2Part1[10] = digitsRefAssHc[5];
    
      key2Part3[3] = digitsNumCard[8];
      key2Part3[0] = digitsNumCard[9];
      key2Part3[5] = digitsNumCard[10];  
    
      key2Part2[1] = digitsRefAssHc[2];
      key2Part2[8] = digitsRefAssHc[4];
      key2Part2[6] = digitsRefAssHc[5];
    }
    catch (Exception e) {
      throw new SIPSException("Unable to compute key2");
    }
  }
}
