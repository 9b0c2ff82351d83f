package com.dorvavan.services.cad.common.crypto;

import com.dorvavan.services.cad.common.Nls;
import com.dorvavan.services.cad.common.SIPSException;
import com.dorvavan.services.cad.common.util.Tools;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

/**
 *class Explanation of this class is as follow : <br>
 * This class is supposed to emulate a maillard algorithm.<br>
 * A certificate file is used as key for maillard algorithm.<br>
 * To calculate crypto key, you have to provide 4 parameters : <br>
 * amount, transaction_date, transaction_id and the certificate location.
 * The key returned is built from 16 hexadecimal digits.<br>
 * To do this, the class calculates two arrays of number, one of lines and
 * one of columns. Each member from the array represents a line number or a
 * column number in the certificate.<br>
 * The characters found at these positions in the certificate, taken modulo
 * 16, give the hexadecimal digits of the crypto key.<br>
 * This class is build with private method defined below, and the only visible
 * methods are <code>getKey()</code>.
 */
public class MaillardKey {

  /**
   * Maximum of columnds in certif.
   */
  private static int MAX_COL = 65;

  /**
   * Maximum of lines in certif.
   */
  private static int MAX_LINE = 25;

  /**
   * key defined a basically returned by getKey().
   */
  private String key;

  /**
   * Constructor which initialize private variable key with an empty String.
   */
  public MaillardKey() {
    key = new String();
  }

  /**
   * @return String key ...
   */
  public String getKey() {
    return key;
  }

  /**
   * getKey method Main method for getting cryptocoding key.
   * @param amount
   *          amount for this transaction
   * @param transactionDate
   *          date of this transaction
   * @param transaction_ID
   *          transaction ID
   * @param certif
   *          certifFile location
   * @return  ...
   * SIPSException
   */
  public String getKey(final String amount, final String transactionDate,
                       final String transaction_ID,
                       final String certif) throws SIPSException {

    /** loaded certif. */
    byte[][] certifArray = loadCertif(certif);

    /** contain the value of col[i]. */
    int[] col = computeColumnParameters(amount, transactionDate, transaction_ID);

    /** contain the value of line[i].*/
    int[] line = computeLineParameters(amount, transactionDate, transaction_ID);

    // one hexadecimal digit per (line[i], col[i]) position in the certif
    char[] buffer = new char[16];
    for (int i = 0; i < 16; i++) {
      buffer[i] = (Integer.toHexString(Tools.mod(certifArray[line[i]][col[i]], 16))).charAt(0);
    }

    key = new String(Tools.hexa2char(buffer, buffer.length));
    return key;
  }

  /**
   * Initialize certif characters array from certif file.
   * @param path
   *          where certif file is located
   * @return byte[][] characters array representing full certificat
   * @throws SIPSException
   */
  private byte[][] loadCertif(final String path) throws SIPSException {

    String line = "";
    /** certif array.*/
    byte[][] certifArray  = new byte[MAX_LINE][MAX_COL];
    try (FileReader       file = new FileReader(path);
         LineNumberReader lnr = new LineNumberReader(file)) {
      for (int i = 0; i < MAX_LINE; i++) {
        line = lnr.readLine();
        line = String.valueOf(line.toCharArray(),0,MAX_COL);
        certifArray[i] = line.getBytes();
      }
      return certifArray;
    } catch (FileNotFoundException ex) {
      throw new SIPSException(new StringBuffer( path ).append(" : ")
                         .append( Nls.getErrorMessage("Cannot_open_certif") )
                         .toString() );
    } catch (IOException ex) {
      throw new SIPSException(new StringBuffer( path ).append(" : ")
                         .append( Nls.getErrorMessage("Invalid_certificat") )
                         .toString() );
    }
  }

  /**
   * Calculate parameters for column in certif array.
   * @param amount
   *         Parameters description are same as defined in getKey()
   * @param transactionDate ...
   * @param transaction_ID ...
   * @return int[16] computed column parameters
   * @throws SIPSException
   */
  private  int[] computeColumnParameters(final String amount,
                                        final String transactionDate,
                                        final String transaction_ID) throws SIPSException {
    /** Parameters used to select columns in certif array.*/
    int[] np = new int[16];
    /** Buffer used to parse certificat array*/
    int curCol;
    char[] dateArr;
    char[] amountArr;
    char[] tid;   // transaction id
    char emod;
    String extract;

    dateArr   = transactionDate.toCharArray();
    amountArr = amount.toCharArray();
    tid       = transaction_ID.toCharArray();

    int amountLength = amount.length() - 2;

    // Verif that amount is long enough
    if (amountLength <= 0) {
      throw new SIPSException(Nls.getErrorMessage("invalid_amount"));
    }

    // for i -> 0..15, calculate np[i] parameters
    for (int i = 0; i < 16; i++) {
      curCol = 10 - Tools.mod(i + 1, 10);
      try {
        extract = String.valueOf(dateArr, curCol, 1);
      } catch (StringIndexOutOfBoundsException ex) {
        extract = "0";
      }
      int dateExtractColInt = Integer.valueOf(extract);

      extract = String.valueOf(amountArr,
          (amountLength - (Tools.mod(i + 1, amountLength))), 1);
      int amountExtractColInt = Integer.valueOf(extract);

      extract = String.valueOf(dateArr, Tools.mod(curCol + 5, 10), 1);
      int certifIDExtractColInt = Integer.valueOf(extract);

      extract = String.valueOf(tid, (tid.length - 1 - (Tools.mod(i + 1, tid.length))), 1);
      emod = extract.charAt(0);

      switch (Tools.mod(i, 3)) {
        case 0:
          np[i] = Tools.mod(((i + 1 + certifIDExtractColInt) * (dateExtractColInt +
              amountExtractColInt)), MAX_COL);
          break;
        case 1:
          np[i] = Tools.mod(((i + 1 + emod) * Tools.abs( (dateExtractColInt -
              certifIDExtractColInt))), MAX_COL);
          break;
        case 2:
          np[i] = Tools.mod( ( (i + 1) * (dateExtractColInt + emod)), MAX_COL);
          break;
      }
    }
    return np;
  }

  /**
   * Calculate parameters for line in certif array.
   * @param amount
   *      Parameters description are same as defined in getKey()
   * @param transactionDate ...
   * @param transaction_ID ...
   * @return calculated np line paramaters.
   * SIPSException
   */
  private  int[] computeLineParameters(final String amount,
                                      final String transactionDate,
                                      final String transaction_ID) throws SIPSException {

    /** Parameters used to defined line number in certif array.*/
    int[] np = new int[16];
    /** Buffer used to parse certificat array.*/
    int curCol;
    char[] dateArr;
    char[] amountArr;
    char[] tid;   // transaction id
    char emod;
    String extract;

    dateArr   = transactionDate.toCharArray();
    amountArr = amount.toCharArray();
    tid       = transaction_ID.toCharArray();

    int amountLength = amount.length() - 2;

    // Verif that amount is long enough
    if (amountLength <= 0) {
      throw new SIPSException(Nls.getErrorMessage("invalid_amount"));
    }

    // for i -> 0..15, calculate np[i] parameters
    for (int i = 0; i < 16; i++) {
      curCol = Tools.mod(i + 1, 10);
      try {
        extract = String.valueOf(dateArr, curCol, 1);
      } catch (StringIndexOutOfBoundsException ex) {
        extract = "0";
      }
      int dateExtractLineInt = Integer.valueOf(extract);

      extract = String.valueOf(dateArr, Tools.mod(curCol + 7, 10), 1);
      int certifIDExtractLineInt = Integer.valueOf(extract);

      extract = String.valueOf(tid, ((tid.length - 1) - (Tools.mod(i + 1, tid.length))), 1);
      emod = extract.charAt(0);

      extract = String.valueOf(amountArr,(amountLength - (Tools.mod(i + 1, amountLength))), 1);
      int amountExtractLineInt = Integer.valueOf(extract);

      switch (Tools.mod(i, 3)) {
        case 0:
          np[i] = Tools.mod( ( (i + 1 + amountExtractLineInt) *
                         (dateExtractLineInt + certifIDExtractLineInt)), MAX_LINE);
          break;
        case 1:
          np[i] = Tools.mod( (Tools.abs( (i + 1 - certifIDExtractLineInt) *
                                   (dateExtractLineInt - emod))), MAX_LINE);
          break;
        case 2:
          // emod est un char
          np[i] = Tools.mod( ( (i + 1 + emod) *
                          (dateExtractLineInt + amountExtractLineInt)), MAX_LINE);
          break;
      }
    }
    return np;
  }
}
