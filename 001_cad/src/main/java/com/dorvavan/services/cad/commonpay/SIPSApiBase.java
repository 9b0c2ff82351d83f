package com.dorvavan.services.cad.commonpay;

import com.dorvavan.services.cad.commonpay.util.FileParamReader;
import com.dorvavan.services.cad.commonpay.util.Tools;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Base class of the API.
 */
public abstract class SIPSApiBase {

    protected FileParamReader fpr;
    protected String certifBase;
    protected String urlS;     // url to call
    protected String cypheredMsg;  // Message chiffré (si récupéré)


    /**
     * @see       com.dorvavan.services.cad.commonpay.SIPSDataObject
     *
     * Decodes the encoded message
     *
     * @param baseMsg   encoded message
     * @param dataO     output object
     */
    protected abstract void dataDecode(String baseMsg, SIPSDataObject dataO,
            String[] NLVLabel) throws SIPSException;

    /**
     * @see       com.dorvavan.services.cad.commonpay.SIPSDataObject
     *
     * Encodes the data contained in node
     *
     * @param src     input object
     */
    protected abstract String dataEncode(SIPSDataObject src, String[] NLVLabel)
            throws SIPSException;

    protected abstract void init(String merchantCountry, String merchantId, SIPSDataObject callData)
            throws SIPSException;

    /**
     * Gives a transaction Id made of the last 7 digits of the current time
     *
     */
    public static String getTransactionId() {
        GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
        Date d = cal.getTime(); // date du jour
        long now = d.getTime();
        String s1 = String.valueOf(now);
        return s1.substring(s1.length() - 7);
    }

    public String getNewTransactionId() {
        return getTransactionId();
    }

    public byte[] getCypheredMsg() {
        return Tools.c2b(cypheredMsg.toCharArray());
    }

    public String getCypheredMsgToString() {
        return cypheredMsg;
    }

}
