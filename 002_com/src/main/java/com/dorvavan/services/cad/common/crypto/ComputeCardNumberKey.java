package com.dorvavan.services.cad.common.crypto;

import com.dorvavan.services.cad.common.SIPSException;
import com.dorvavan.services.cad.common.util.StringUtil;
import com.dorvavan.services.cad.common.util.Tools;

/**
 * Compute key1 and key2 using Maillard algorithm.
 * key1 and key2 are computed from the amount, the transaction date and the
 * transaction id of the transaction.
 */
public class ComputeCardNumberKey {

  // size of parameters (amount, transaction date and tid).
  private static final int AMOUNT_LENGTH = 12;

  private static final int DATE_LENGTH = 14;

  private static final int TID_LENGTH = 6;

  /**
   * characters array to keep parameters key1
   */
  private char[] key1_amount = new char[AMOUNT_LENGTH];
  private char[] key1_date   = new char[DATE_LENGTH];
  private char[] key1_tid    = new char[TID_LENGTH];

  /**
   * characters array to keep parameters key2
   */
  private char[] key2_amount = new char[AMOUNT_LENGTH];
  private char[] key2_date   = new char[DATE_LENGTH];
  private char[] key2_tid    = new char[TID_LENGTH];

  private String key1;
  private String key2;

  private String certif;

  /**
   * Creates a new instance of ComputeCardNumberKey.
   * @param merchant_certif
   *          merchant certif file location.
   * @param amount
   *          transaction amount.
   * @param transactionDate
   *          transaction date.
   * @param tid
   *          transcaction id.
   * @throws SIPSException
   */
  public ComputeCardNumberKey(final String merchant_certif,
                              final String amount,
                              final String transactionDate,
                              final String tid) throws SIPSException {
    certif = merchant_certif;
    compute_key1_key2(amount, transactionDate, tid);
  }

  /**
   * Gets key1 after class initialization.
   * @return key1 ...
   * @throws SIPSException
   */
  public String getKey1() throws SIPSException {
    return key1;
  }

  /**
   * Gets key2 after class initialization.
   * @return key2 ...
   * @throws SIPSException
   */
  public String getKey2() throws SIPSException {
    return key2;
  }

  /**
   * This method computes key1 and key2.
   * @param amount
   *          transaction amount
   * @param transactionDate
   *          date of transaction
   * @param tid
   *          transaction id
   */
  private void compute_key1_key2(final String amount,
                                 final String transactionDate,
                                 final String tid) throws SIPSException {
    String key;
    try {

      MaillardKey mi = new MaillardKey();

      compute_parameters_key1(amount, transactionDate, tid);
      key = mi.getKey(new String(key1_amount), new String(key1_date),
          new String(key1_tid), certif);
      key1 = new String(Tools.char2hexa(key.toCharArray(), (key.toCharArray()).length));

      compute_parameters_key2(amount, transactionDate, tid);
      key = mi.getKey(new String(key2_amount), new String(key2_date),
          new String(key2_tid), certif);
      key2 = new String(Tools.char2hexa(key.toCharArray(), (key.toCharArray()).length));
    } catch (SIPSException e) {
      throw new SIPSException(new StringBuffer("Unable to compute both keys").append(
                                               e.getMessage())
          .toString());
    }
  }

  /**
   * This method computes varaibles used to compute key1.
   * @param amount
   *          amount for this transaction
   * @param transactionDate
   *          for this transaction
   * @param tid
   *          transaction id for this transaction
   * @throws SIPSException
   */
  private void compute_parameters_key1(final String amount,
                                      final String transactionDate,
                                      final String tid) throws SIPSException {
    char[] tmpAmount;
    char[] tmpTid;
    char[] tmpDate;

    try {

      // transform amount in a 12 digits number
      // by adding 0 to the left.
      tmpAmount = ((StringUtil.alignLeft(amount, AMOUNT_LENGTH, '0'))).toCharArray();
      Tools.cpArray(tmpAmount, key1_amount, 0, tmpAmount.length);

      // compute tid characters array
      tmpTid = ((StringUtil.alignLeft(tid, TID_LENGTH, '0'))).toCharArray();
      Tools.cpArray(tmpTid, key1_tid, 0, tmpTid.length);

      // compute array of date
      tmpDate = transactionDate.toCharArray();
      Tools.cpArray(tmpDate, key1_date, 0, tmpDate.length);

      key1_amount[0] =  tmpDate[7];
      key1_amount[2] =  tmpTid[4];
      key1_amount[5] =  tmpDate[0];
      key1_amount[9] = tmpTid[0];
      key1_amount[11] = tmpDate[3];
      key1_date[0] = tmpTid[5];
      key1_date[3] = tmpAmount[11];
      key1_date[7] = tmpAmount[10];
      key1_tid[0] =  tmpAmount[11];
      key1_tid[3] =  tmpAmount[9];
      key1_tid[5] = tmpDate[6];
    } catch (Exception e) {
      throw new SIPSException("Unable to compute key1");
    }
  }

  /**
   * This method computes varaibles used to compute key2.
   * @param amount
   *          amount for this transaction
   * @param transactionDate
   *          for this transaction
   * @param tid
   *          transaction id for this transaction
   * @throws SIPSException
   */
  private void compute_parameters_key2(final String amount,
                                       final String transactionDate,
                                       final String tid) throws SIPSException {
    char[] tmpAmount;
    char[] tmpTid;
    char[] tmpDate;

    try {

      // transform amount in a 12 digits number
      // by adding 0 to the left.
      tmpAmount = ((StringUtil.alignLeft(amount ,AMOUNT_LENGTH ,'0')) ).toCharArray();
      Tools.cpArray(tmpAmount ,key2_amount ,0 ,tmpAmount.length);

      // compute tid characters array
      tmpTid = ((StringUtil.alignLeft(tid, TID_LENGTH, '0'))).toCharArray();
      Tools.cpArray(tmpTid, key2_tid, 0, tmpTid.length);

      // compute array of date
      tmpDate = transactionDate.toCharArray();
      Tools.cpArray(tmpDate, key2_date, 0, tmpDate.length);

      key2_amount[1] =  tmpTid[2];
      key2_amount[8] =  tmpTid[3];
      key2_amount[10] =  tmpTid[5];
      key2_tid[3] =  tmpAmount[8];
      key2_tid[0] =  tmpAmount[9];
      key2_tid[5] =  tmpAmount[10];
      key2_date[1] = tmpTid[2];
      key2_date[8] = tmpTid[4];
      key2_date[6] = tmpTid[5];

    } catch (Exception e) {
      throw new SIPSException("Unable to compute key2");
    }
  }

}
