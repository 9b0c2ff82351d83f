/*
 * Builds and checks sealed, enciphered payment messages, using settings read from a pathfile and a
 * per-merchant certificate. The constructor reads the pathfile, rejects it if a required keyword
 * is empty, and starts an HTML debug trace in strMsgDebug that later steps extend and that each
 * thrown SIPSException carries. init turns a merchant country and id into a certificate file name,
 * checks that it sits in the certificate directory, sets the call URL and records certifName.
 * dataEncode and dataDecode both call init before deriving the seal key, because that key is built
 * from certifName.
 */
package com.dorvavan.services.cad.commonpay;

import com.dorvavan.services.cad.common.crypto.DesSeal;
import com.dorvavan.services.cad.commonpay.crypto.MaillardCypher;
import com.dorvavan.services.cad.commonpay.crypto.MaillardKey;
import com.dorvavan.services.cad.commonpay.util.CertifReader;
import com.dorvavan.services.cad.commonpay.util.DisplayHtmlDebug;
import com.dorvavan.services.cad.commonpay.util.FileParamReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;

/**
 * This class is the main class of the API.
 */
public class SIPSApi extends SIPSApiBase {

    /**
     * Passed to NlsV2.setPackage before message and constant lookups, so those lookups resolve
     * against this package.
     */
    private static String packageName = "com.dorvavan.services.cad.commonpay";
    /**
     * Offset added to the certificate's encrypted-data start position to find the line that init
     * reads as the call URL.
     */
    protected static int _URL = 25;
    /**
     * Appended after a "/" to a URL read from the certificate, so a base X becomes X/callpayment.
     */
    protected static String srvName = "callpayment";
    protected FileParamReader fpr;
    protected String urlS;
    protected String certifName;
    protected String certifDate;
    protected String certifExpired;
    protected String certifType;
    protected String certifVersion;
    /**
     * HTML trace grown by the constructor and by every init call; it forms the start of most
     * exception messages, so the errors show every step that passed.
     */
    protected StringBuffer strMsgDebug;
    protected boolean flag_debug = false;  // Debug si true
    protected boolean flag_response = false;  // Debug response si true
    /**
     * Cleared the first time init writes certificate details in debug mode, so those details are
     * appended only once per instance.
     */
    protected boolean yetInit = true; // Le certificat à été ouvert pour la première fois

    // Champs du NLV
    public static String MERCHANT_ID = "merchant_id";
    public static String AMOUNT = "amount";
    public static String TRANSACTION_ID = "transaction_id";
    public static String MERCHANT_COUNTRY = "merchant_country";
    public static String CURRENCY_CODE = "currency_code";
    public static String TRANSMISSION_DATE = "transmission_date";


    /**
     * Each constructor step appends to the trace before the next check, so a thrown message shows
     * every keyword that was accepted.
     */
    public SIPSApi(String pathfile) throws FileNotFoundException,
            SIPSException {
        NlsV2.setPackage(packageName);
        strMsgDebug = new StringBuffer();
        fpr = new FileParamReader(pathfile);
        strMsgDebug.append(DisplayHtmlDebug.displayHeaderDebug());
        strMsgDebug.append(DisplayHtmlDebug.displayTable("Pathfile"));
        strMsgDebug.append(DisplayHtmlDebug.displayElementTable(
                "Reading pathfile ("
                        + pathfile + ") OK\n"));
        // Debug mode is on only for the value YES, in any letter case; any other value leaves it
        // off.
        if (fpr.getParam("DEBUG").equalsIgnoreCase("YES")) {
            flag_debug = true;
        }
        // D_LOGO, F_DEFAULT, F_PARAM and F_CERTIFICATE are each required, and an empty value
        // throws. If the localised text cannot be found, the raw key such as no_keyword_d_logo is
        // used as the message.
        if (fpr.getParam("D_LOGO").equals("")) {
            String errorMsg = "no_keyword_d_logo";
            try {
                errorMsg = NlsV2.getErrorMessage(errorMsg);
            } catch (Exception e) {
            }
            throw new SIPSException(strMsgDebug +
                    DisplayHtmlDebug.displayFooterTable() +
                    DisplayHtmlDebug.displayErrorTable(
                            errorMsg));
        } else {
            strMsgDebug.append(
                    DisplayHtmlDebug.displayElementTable("D_LOGO ("
                            + fpr.getParam("D_LOGO") + ")"));
        }
        if (fpr.getParam("F_DEFAULT").equals("")) {
            String errorMsg = "no_keyword_f_default";
            try {
                errorMsg = NlsV2.getErrorMessage(errorMsg);
            } catch (Exception e) {
            }
            throw new SIPSException(strMsgDebug +
                    DisplayHtmlDebug.displayFooterTable() +
                    DisplayHtmlDebug.displayErrorTable(
                            errorMsg));
        } else {
            strMsgDebug.append(
                    DisplayHtmlDebug.displayElementTable("F_DEFAULT ("
                            + fpr.getParam("F_DEFAULT") + ")"));
        }

        if (fpr.getParam("F_PARAM").equals("")) {
            String errorMsg = "no_keyword_f_param";
            try {
                errorMsg = NlsV2.getErrorMessage(errorMsg);
            } catch (Exception e) {
            }
            throw new SIPSException(strMsgDebug +
                    DisplayHtmlDebug.displayFooterTable() +
                    DisplayHtmlDebug.displayErrorTable(
                            errorMsg));
        } else {
            strMsgDebug.append(
                    DisplayHtmlDebug.displayElementTable("F_PARAM ("
                            + fpr.getParam("F_PARAM") + ")"));
        }
        // The parts are joined with no separator, so D_APPLI and D_PARM must end with one: "/app/"
        // + "parm/" + "certif" gives "/app/parm/certif". This runs before F_CERTIFICATE is
        // checked.
        certifBase = fpr.getParam("D_APPLI") +
                fpr.getParam("D_PARM") + fpr.getParam("F_CERTIFICATE");

        if (fpr.getParam("F_CERTIFICATE").equals("")) {
            String errorMsg = "no_keyword_f_certificate";
            try {
                errorMsg = NlsV2.getErrorMessage(errorMsg);
            } catch (Exception e) {
            }
            throw new SIPSException(strMsgDebug +
                    DisplayHtmlDebug.displayFooterTable() +
                    DisplayHtmlDebug.displayErrorTable(errorMsg));
        } else {
            strMsgDebug.append(
                    DisplayHtmlDebug.displayElementTable("F_CERTIFICATE ("
                            + fpr.getParam("F_CERTIFICATE") + ")"));
        }

        // F_CTYPE is optional. An empty value means init adds no type suffix to the certificate
        // name.
        certifType = fpr.getParam("F_CTYPE");
        strMsgDebug.append(DisplayHtmlDebug.displayElementTable("F_CTYPE ("
                + fpr.getParam("F_CTYPE") + ")"));
        strMsgDebug.append(DisplayHtmlDebug.displayFooterTable());
    }

    protected void init(String merchantCountry, String merchantId, SIPSDataObject callData)
            throws SIPSException {
        String certifFile;

        // Worked example: certifBase "/app/parm/certif", country "fr", merchant "0123" and type
        // "php" give "/app/parm/certif.fr.0123.php". With an empty type the name ends at ".0123".
        if (certifType.equals("")) {
            certifFile = certifBase + "." + merchantCountry + "." + merchantId;
        } else {
            certifFile = certifBase + "." + merchantCountry + "." + merchantId +
                    "." + certifType;
        }

        // Throws when the resolved parent directory differs from certifBase's, for example when a
        // merchant id containing "../" moves the file elsewhere.
        if (!isInCertifDir(certifFile)) {
            NlsV2.setPackage(packageName);
            String errorMsg = "Cannot_open_certif";
            try {
                errorMsg = NlsV2.getErrorMessage(errorMsg);
            } catch (Exception ee) {
            }
            throw new SIPSException(strMsgDebug.toString() +
                    DisplayHtmlDebug.displayFooterTable() +
                    DisplayHtmlDebug.displayErrorTable(
                            errorMsg + " (" + certifFile + ")"));
        }

        // The URL comes from the "url" system property first, then the call_url NLS constant, and
        // only then from the certificate. The certificate is read only on that last path, so
        // certifDate and the debug lines are set only there.
        try {    // check system.properties first
            urlS = System.getProperty("url");
            if (urlS == null) {   // then user defined NLS
                NlsV2.setPackage(packageName);
                try {
                    urlS = NlsV2.getConstant("call_url");
                } catch (Exception e) {
                    // lastly look into the certificate
                    CertifReader certif = new CertifReader(certifFile);
                    int flagCallPos = certif.getBeginEncrypt();

                    // Reads the line found _URL characters past the start of the encrypted data,
                    // then adds the service name.
                    urlS = certif.readLine("", flagCallPos + _URL);
                    urlS += "/" + srvName;

                    certifDate = certif.getCertifDate();
                    File certFile;
                    if ((certFile = new File(certifFile)) != null) {
                        FileParamReader fpc = new FileParamReader(fpr.getParam("F_PARAM") +
                                "." + merchantId);
                    }

                    if (flag_debug && yetInit) {

                        yetInit = false;
                        // When flag_response is set, a "System" table is opened and the CALL URL
                        // table is left out.
                        if (flag_response) {
                            strMsgDebug.append(
                                    DisplayHtmlDebug.displayTable(
                                            "System"));
                        }
                        strMsgDebug.append(DisplayHtmlDebug.
                                displayElementTable(
                                        "Reading F_CERTIFICATE ("
                                        + certifFile + ") OK\n"));
                        strMsgDebug.append(DisplayHtmlDebug.
                                displayElementTable(
                                        "Version du certificat = " +
                                        certif.getDebugCertifDate() +
                                        " (" +
                                        certif.getCertifServer() + ")\n"));
                        strMsgDebug.append(DisplayHtmlDebug.
                                displayFooterTable());

                        if (!flag_response) {
                            strMsgDebug.append(DisplayHtmlDebug.displayTable(
                                    "CALL URL"));
                            strMsgDebug.append(DisplayHtmlDebug.
                                    displayElementTable(urlS));
                            strMsgDebug.append(
                                    DisplayHtmlDebug.displayFooterTable());
                        }
                    }

                }
            }

        } catch (Exception e) {
            // Any failure while resolving the URL, including a failure to read the certificate,
            // ends here. The message carries the underlying exception's text and the certificate
            // name.
            NlsV2.setPackage(packageName);
            String errorMsg = "Cannot_open_certif";
            try {
                errorMsg = NlsV2.getErrorMessage(errorMsg);
            } catch (Exception ee) {
            }
            throw new SIPSException(strMsgDebug.toString() +
                    DisplayHtmlDebug.displayFooterTable() +
                    DisplayHtmlDebug.displayErrorTable(
                            e.getMessage() + " (" + certifFile + ")"));
        }

        // Set only after the directory check and the URL lookup succeed. The encode and decode
        // methods pass it to the seal key derivation.
        certifName = certifFile;

        // debug display
        if (flag_debug) {
            // Both calls within this class pass null, so this request table appears only when
            // another caller supplies data.
            if (callData != null) {
                strMsgDebug.append(
                        DisplayHtmlDebug.displayTable(
                                "Request sent to the Payment Server"));

                Enumeration e = callData.getKeyEnum();
                String key;
                while (e.hasMoreElements()) {
                    key = (String) e.nextElement();
                    strMsgDebug.append(
                            DisplayHtmlDebug.displayElementTable(
                                    key.toUpperCase() +
                                    " (" +
                                    callData.getValue(key) + ")\n"));
                }
                strMsgDebug.append(DisplayHtmlDebug.displayFooterTable());
            }
        }
    }

    /**
     * Compares the canonical parent directories of certifBase and the candidate path. For example,
     * "/app/parm/certif.fr.0123" and "/app/parm/certif" both give "/app/parm", so the result is
     * true. It returns false on IOException or when either path has no parent.
     */
    private boolean isInCertifDir(String path) {
        try {
            File base = new File(certifBase).getAbsoluteFile().getParentFile();
            File target = new File(path).getAbsoluteFile().getParentFile();
            return base != null && target != null
                    && base.getCanonicalPath().equals(target.getCanonicalPath());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Decodes the encoded message
     *
     * @param baseMsg   encoded message followed by its seal
     * @param dataO     output object
     */
    public void dataDecode(String baseMsg, SIPSDataObject dataO,
                           String[] NLVLabel) throws SIPSException {

        // Seal extraction.
        int baseMsgLen = baseMsg.length();
        // The seal is the last 16 characters. A message shorter than 16 characters makes substring
        // throw StringIndexOutOfBoundsException before any deciphering.
        String seal = baseMsg.substring(baseMsgLen - 16,
                baseMsgLen);
        String unsealedCypherMsg = baseMsg.substring(0,
                baseMsgLen - 16);

        // Uncyphered the NLV message.
        SimpleNlv nlv = new SimpleNlv();
        try {
            MaillardCypher mc = new MaillardCypher();
            mc.setCypherMessage(unsealedCypherMsg);
            // Any deciphering or parsing failure is turned into a SIPSException with the
            // cannot_uncypher text.
            nlv.fromString(mc.getClearMessage());
        }
        catch (Exception e) {
            System.out.println(e);
            String errorMsg = Nls.getErrorMessage("cannot_uncypher");
            throw new SIPSException(errorMsg);
        }

        // Load clear data in the data object.
        Enumeration eenum = dataO.getKeyEnum();

        // Only keys already in dataO are filled. Each key is mapped through its NlsV2 constant to
        // a field index in the clear message. A lookup failure is silently skipped, and the key
        // keeps its earlier value.
        while (eenum.hasMoreElements()) {
            String key = (String) eenum.nextElement();
            String value = null;
            try {
                NlsV2.setPackage(packageName);
                String keyIndex = null;
                keyIndex = NlsV2.getConstant(key);
                // Keys whose constant is "000", or whose constant equals the key itself, have no
                // message field and are left unchanged.
                if ((keyIndex.compareTo("000") != 0) && (keyIndex.compareTo(key) != 0)) {
                    value = (String) nlv.get(keyIndex);
                    dataO.setValue(key, value);
                }

            } catch (Exception e2) {
            }
        }

        // Call the init method on the dedicated field (certificate, key version )
        init(dataO.getValue(NLVLabel[3]), dataO.getValue(NLVLabel[4]), null);

        // Seal key from the dedicated fields and the certificate.
        MaillardKey mk = new MaillardKey();

        // The labels hold field names. Entries 3 and 4 (country, merchant id) pick the certificate
        // in init, and entries 0 to 2 feed the key. init must run first so that certifName names
        // the certificate for this merchant.
        String sealKey = mk.getKey(dataO.getValue(NLVLabel[0]),
                dataO.getValue(NLVLabel[1]),
                dataO.getValue(NLVLabel[2]),
                certifName);

        // Compare the received seal with the one computed from the key and the unsealed data
        DesSeal ds = new DesSeal(sealKey,
                unsealedCypherMsg);
        // When the seals differ, dataO already holds the decoded values at the moment this is
        // thrown.
        if (seal.compareTo(ds.getSeal()) != 0) {
            throw new SIPSException("MAC Error");
        }
    }

    /**
     * Encodes the data contained in source and returns the encrypted
     * message followed by its seal.
     *
     * @param src     input object
     */
    public String dataEncode(SIPSDataObject src, String[] NLV)
            throws SIPSException {
        SimpleNlv nlv = new SimpleNlv();
        int lengthFieldLength = nlv.getLengthFieldLength();

        // Construction of the NLV.
        Enumeration en = src.getKeyEnum();

        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            String value = src.getValue(key);
            // Empty values are left out of the clear message. The key's Nls constant must parse as
            // an integer, or NumberFormatException propagates out of this method.
            if ((value.length() != 0)) {
                nlv.put(Integer.valueOf(
                        Nls.getConstant(key)).intValue(),
                        value);
            }
        }

        // Cypher the NLV message.
        MaillardCypher mc = new MaillardCypher();
        // Enciphering happens before init, so the enciphered text does not depend on the
        // certificate; only the seal does.
        mc.setClearMessage(nlv.toString());

        // Call the init method on the dedicated field (certificate, key version )
        init(src.getValue(NLV[3]), src.getValue(NLV[4]), null);

        // Seal key from the dedicated fields and the certificate.
        MaillardKey mk = new MaillardKey();
        // Uses the same label positions as dataDecode, so a message encoded with a given array
        // decodes with that same array.
        String sealKey = mk.getKey(src.getValue(NLV[0]),
                src.getValue(NLV[1]),
                src.getValue(NLV[2]),
                certifName);

        // Append the seal computed from the key and the cyphered data
        StringBuffer sb = new StringBuffer(mc.getCypherMessage());
        String s = mc.getCypherMessage();
        // The seal is computed over the enciphered text, not the clear text. This matches
        // dataDecode, which recomputes the seal over everything before the last 16 characters.
        sb.append((new DesSeal(sealKey,
                s)).getSeal());

        // Result is the enciphered message followed directly by its seal, with no separator.
        return sb.toString();
    }
}
