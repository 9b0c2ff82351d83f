/*
 * Loads merchant records from a text file into one static table keyed by "country:id", and looks
 * them up by that same key. All instances share both the table and the record type. Constructing
 * an instance with a type therefore changes how any later init call parses lines, and each init
 * adds to the entries already loaded. Set the type before calling init, since init reads it for
 * every line.
 */
package com.dorvavan.services.cad.common;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;

public class SIPSMerchant {
    /**
     * Shared by all instances; a later line with the same key replaces the earlier record.
     */
    private static Hashtable merchantList = new Hashtable();
    private static int type = 0;
    public static int TYPE_PAYID = 0;
    public static int TYPE_OFFICE = 1;

    public SIPSMerchant(String file) throws java.io.IOException {
        this.type = this.TYPE_PAYID;
        init(file);
    }

    public SIPSMerchant(int type, String file) throws java.io.IOException {
        SIPSMerchant.type = type;
        init(file);
    }

    public SIPSMerchant() {
        this.type = this.TYPE_PAYID;
    }

    public SIPSMerchant(int type) {
        SIPSMerchant.type = type;
    }

    public static void init(String file) throws java.io.IOException {
        SIPSMerchantParm aParm;
        BufferedReader br = null;
        FileReader fr = null;

        try {
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            String s;
            while ((s = br.readLine()) != null) {
                if (s.length() > 0 && s.charAt(0) != '#') {
                    aParm = new SIPSMerchantParm(type, s);
                    merchantList.put( aParm.getKey(), aParm);
                }
            }
        }
        finally {
            if (fr != null) {
                fr.close();
            }
            if (br != null) {
                br.close();
            }
        }
    }

    public static boolean exists(String mCountry, String mId) {
        return merchantList.containsKey(mCountry + ":" + mId);
    }

    /**
     * Call exists first, because an unknown key leaves aParm null; records read with TYPE_PAYID
     * never hold the alias field, so for them this returns null.
     */
    public String getAlias(String mCountry, String mId) {
        SIPSMerchantParm aParm;
        aParm = (SIPSMerchantParm) merchantList.get(mCountry + ":" + mId);
        return aParm.get(SIPSMerchantParm.MERCHANT_ALIAS);
    }

    public SIPSMerchantParm get(String mCountry, String mId) {
        return (SIPSMerchantParm) merchantList.get(mCountry + ":" + mId);
    }

}
