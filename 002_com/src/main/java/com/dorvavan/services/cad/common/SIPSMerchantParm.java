/*
 * Holds one merchant record as a table from field name to value, filled from a colon-separated
 * line whose fields follow the order in format for the given type. Type 0 reads only country and
 * id, while type 1 reads all twelve fields. getKey joins country and id into the same "country:id"
 * key that SIPSMerchant uses for lookup.
 */
package com.dorvavan.services.cad.common;

import java.util.Hashtable;

public class SIPSMerchantParm {
    public Hashtable valHash = new Hashtable();

    public static String MERCHANT_COUNTRY = "merchant_country";
    public static String MERCHANT_ID = "merchant_id";
    public static String MERCHANT_TYPE = "merchant_type";
    public static String MERCHANT_PROFILE = "merchant_profile";
    public static String MERCHANT_NAME = "merchant_name";
    public static String MERCHANT_ALIAS = "merchant_alias";
    public static String MERCHANT_HOST_ALIAS = "merchant_host_alias";
    public static String MERCHANT_HOST = "merchant_host";
    public static String MERCHANT_STATUS = "merchant_status";
    public static String MERCHANT_MCC = "merchant_mcc";
    public static String CB_CONTRACT = "cb_contract";
    public static String CB_BDOM = "cb_bdom";

    private static String[][] format = {
    { MERCHANT_COUNTRY, MERCHANT_ID }, {
    MERCHANT_COUNTRY,
    MERCHANT_ID,
    MERCHANT_TYPE,
    MERCHANT_PROFILE,
    MERCHANT_NAME,
    MERCHANT_ALIAS,
    MERCHANT_HOST_ALIAS,
    MERCHANT_HOST,
    MERCHANT_STATUS,
    MERCHANT_MCC,
    CB_CONTRACT,
    CB_BDOM
    }
    };

    public SIPSMerchantParm(int type) {
        int i;
        for (i = 0; i < format[type].length; i++) {
            valHash.put(format[type][i], "");
        }
    }

    /**
     * A limit of -1 keeps trailing empty fields, so "FR:42:" yields three tokens; a line with
     * fewer tokens than the format needs throws ArrayIndexOutOfBoundsException, and extra tokens
     * are ignored.
     */
    public SIPSMerchantParm(int type, String line) {
        int i;
        String[] tokens = line.split(":", -1);

        for (i = 0; i < format[type].length; i++) {
            valHash.put(format[type][i], tokens[i]);
        }
    }

    public String getKey() {
        return (String) valHash.get(MERCHANT_COUNTRY) + ":" +
            (String) valHash.get(MERCHANT_ID);
    }

    public String get(String key) {
        return (String) valHash.get(key);
    }

}
