/*
 * Exchanges an enciphered, sealed name-value message with a server. The constructor reads the
 * certificate base name and proxy settings from a parameter file. init then picks the certificate
 * file and the server URL. dataEncode packs the non-empty parameters under numeric keys, enciphers
 * them and appends a seal keyed from three parameters and the certificate. dataDecode splits off
 * the last 16 characters as the seal, deciphers the rest, copies the fields back into the
 * parameter object and checks the seal. Both call init before deriving the key, so certifName
 * always reflects the latest call.
 */
package com.dorvavan.services.cad.apiserver.components.service.office;

import com.dorvavan.services.cad.common.SIPSApiBase;
import com.dorvavan.services.cad.common.SIPSDataObject;
import com.dorvavan.services.cad.common.SIPSException;
import com.dorvavan.services.cad.common.SimpleNlv;
import com.dorvavan.services.cad.common.crypto.DesSeal;
import com.dorvavan.services.cad.common.crypto.MaillardCypher;
import com.dorvavan.services.cad.common.crypto.MaillardKey;
import com.dorvavan.services.cad.common.util.CertifReader;
import com.dorvavan.services.cad.common.util.FileParamReader;

import java.io.FileNotFoundException;
import java.util.Enumeration;

/**
 * Generic class to build an API.
 *
 */
public class SIPSApi extends SIPSApiBase
{
     /**
      * Passed to NlsV2Office.setPackage before each lookup; that static call also clears the
      * shared bundle cache.
      */
     private static String PACKAGE = "com.dorvavan.services.cad.apiserver.components.service.office";
/**
 * URL directory position in
 * certificate string
 */
    protected static int _URL = 29;

/* requete d'autorisation sans validation */
    protected static String srvName = "call_transaction" ;

    protected FileParamReader fpr;
    protected String urlS;
    /**
     * Set only at the end of init, after a URL has been found.
     */
    protected String certifName;

    protected String proxyHost;
    protected String proxyPort;
    /**
     * While empty, init builds the certificate name from country and ID.
     */
    protected String alternate_certificate = "";

/* Commun data name used by all servers */
    public static String MERCHANT_ID               = "merchant_id" ;
    public static String AMOUNT                    = "amount" ;
    public static String TRANSACTION_ID            = "transaction_id" ;
    public static String MERCHANT_COUNTRY          = "merchant_country" ;
    public static String CURRENCY_CODE             = "currency_code" ;
    public static String TRANSMISSION_DATE         = "transmission_date" ;

/**
 * Component constructor
 *
 * <BR> Reads the certificate base name and the proxy settings from the file of parameters.
 * <BR>
 * @param  pathFile - String (File name)
 *                    File containing parameters
 * <BR>
 */

    public SIPSApi( String pathFile) throws FileNotFoundException, SIPSException {
        fpr = new FileParamReader( pathFile);

        // certifBase is inherited from SIPSApiBase, not declared in this class.
        certifBase  = fpr.getParam( "F_CERTIFICATE") ;
        proxyHost   = fpr.getParam( "PROXY_HOST") ;
        proxyPort   = fpr.getParam( "PROXY_PORT") ;
    }

    /**
     * With certifBase "cert", country "fr" and ID "123", the file is "cert.fr.123"; with alternate
     * "alt", it is "cert.alt". The URL comes from the office_url system property, else the
     * call_url constant, else the certificate read at position _URL plus "/call_transaction".
     */
    protected void init( String country, String ID) throws SIPSException {
        String file ;
        if (alternate_certificate.length() == 0) {
            file =  certifBase + "." + country + "." + ID ;
        }
        else {
            file =  certifBase + "." + alternate_certificate ;
        }
        try {
            urlS = System.getProperty("office_url");
            if (urlS == null) {
                NlsV2Office.setPackage(PACKAGE);
                try {
                    urlS = NlsV2Office.getConstant("call_url");
                }
                catch (Exception ex)
                {
                    // The certificate is opened only on this last fallback, so a missing file
                    // fails here alone.
                    CertifReader cr = new CertifReader( file);
                    urlS = cr.readLine("", _URL) + "/" + srvName;
                }
            }
        } catch( Exception e) {
            NlsV2Office.setPackage(PACKAGE);
            String msg = "Cannot_open_certif";
            try {
                msg = NlsV2Office.getErrorMessage(msg);
            } catch (Exception e2) {}
            // The message is the translated "Cannot_open_certif", or that key itself if no
            // translation is found.
            throw new SIPSException( msg + " : " + file);
        }
        certifName = file;
    }

    protected void init( String country, String ID, String alternate_certificate) throws SIPSException {
        // The value stays in the field, so later two-argument init calls keep using it.
        this.alternate_certificate = alternate_certificate;
        init( country, ID);
    }

    /**
     * On entry args holds parameter names; the loop overwrites each with its current value.
     * Indexes 0–2 feed the key and 3–4 give country and ID, so at least five entries are needed.
     * The values are taken before decoding.
     */
    public void dataDecode( String cyphered, SIPSDataObject parm, String[] args) throws SIPSException {
        for (int i=0; i<args.length; i++) {
            args[i] = parm.getValue( args[i]);
        }

        SimpleNlv nlv = new SimpleNlv();
        int msgLength = cyphered.length();
        // For a 40-character input, the text is characters 0–23 and the seal is the last 16; an
        // input shorter than 16 characters throws.
        String seal = cyphered.substring( msgLength - 16, msgLength);
        String cypheredTextString = cyphered.substring(0, msgLength - 16);

        try {
            MaillardCypher mc= new MaillardCypher();
            mc.setCypherMessage( cypheredTextString);
            nlv.fromString( mc.getClearMessage());
        } catch( Exception ex_) {
            /* uncypher bom file */
            System.out.println( ex_);
            throw new SIPSException( Nls.getErrorMessage( "cannot_uncypher"));
        }

        // Each key is mapped through its constant. Entries of "000", entries equal to the key and
        // keys with no constant leave the value untouched.
        Enumeration e = parm.getKeyEnum() ;
        while( e.hasMoreElements()) {
            String key = (String) e.nextElement() ;
            try {
                NlsV2Office.setPackage(PACKAGE);
                String nlvKey = NlsV2Office.getConstant( key);
                if( (nlvKey.compareTo("000") != 0)
                 && (nlvKey.compareTo(key) != 0)
                ) {
                    parm.setValue( key, (String) nlv.get( nlvKey));
                }
            } catch( Exception notIn_ex) {} // keys without a constant are skipped
        }

        init( args[3], args[4]);

        /* calcul de la cle */
        MaillardKey keyM = new MaillardKey();
        String sealKey = keyM.getKey( args[0], args[1], args[2], certifName);

        /* calcul du bom de verification */
        DesSeal ds = new DesSeal( sealKey, cypheredTextString);
        // On a mismatch, parm already holds the decoded values.
        if( seal.compareTo( ds.getSeal()) != 0) {
            /* MAC invalid */ throw new SIPSException( Nls.getErrorMessage( "mac_error"));
        }
    }

    /**
     * Here args holds parameter names read through parm and is left unchanged. Nls.getConstant
     * returns the key itself when no constant exists, and a non-numeric result makes
     * Integer.valueOf throw.
     */
    public String dataEncode(SIPSDataObject parm, String[] args) throws SIPSException {
        SimpleNlv nlv = new SimpleNlv();
        Enumeration e = parm.getKeyEnum() ;
        while( e.hasMoreElements()) {
            String cle = (String) e.nextElement() ;
            String val = parm.getValue( cle) ;
            if( val.length() != 0) {
               /* Que si le parametre est valuee */
               int k = Integer.valueOf( Nls.getConstant( cle)).intValue() ;
               nlv.put( k, val) ;
            }
        }
        /* construction et formatage du NLV */
        MaillardCypher mc = new MaillardCypher() ;
        mc.setClearMessage( nlv.toString()) ;
        /* PARTIE CHIFFRAGE */
        init( parm.getValue( args[3]), parm.getValue( args[4]));

        /* calcul de la cle */
        MaillardKey keyM = new MaillardKey() ;
        String sealKey = keyM.getKey( parm.getValue( args[0]),
                                   parm.getValue( args[1]),
                                   parm.getValue( args[2]), certifName) ;

        StringBuffer finalMsg = new StringBuffer( mc.getCypherMessage()) ;
        /* calcul du bom de verification */
        String cyph = mc.getCypherMessage() ;
        DesSeal ds = new DesSeal( sealKey, cyph) ;
        // The seal covers the same cipher text it follows, matching the last-16 split in
        // dataDecode.
        finalMsg.append( ds.getSeal()) ;
        return finalMsg.toString() ;
    }
}
