/*
 * Encodes and decodes payment data with a seal appended. dataEncode builds an NLV message from the
 * call's non-empty fields, ciphers it with MaillardCypher, and appends a DesSeal computed from a
 * key derived from the merchant certificate. dataDecode does the reverse: it splits off the
 * trailing 16-character seal, deciphers the rest, copies the fields back into the call, and only
 * then checks the seal. The constructor validates the parameter file and starts an HTML debug
 * trace in strMsgDebug, which is embedded in the SIPSException messages thrown here. init must run
 * before MaillardKey.getKey, because it sets certifName, which the seal key depends on.
 */
package com.dorvavan.services.cad.commonpay;

import com.dorvavan.services.cad.commonpay.crypto.DesSeal;
import com.dorvavan.services.cad.commonpay.crypto.MaillardCypher;
import com.dorvavan.services.cad.commonpay.crypto.MaillardKey;
import com.dorvavan.services.cad.commonpay.util.CertifReader;
import com.dorvavan.services.cad.commonpay.util.DisplayHtmlDebug;
import com.dorvavan.services.cad.commonpay.util.FileParamReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Enumeration;

/**
 * Cette classe effectue l'encodage/decodage des donnees en utilisant les 
 * librairies NLS existantes.
 *
 * This class takes care of encoding and decoding.
 *  
 */ 
public class SIPSApi extends SIPSApiBase {
    private static String packageName = "com.dorvavan.services.cad.commonpay";	
    /**
     * Offset added to the certificate's getBeginEncrypt() position to pick the line that holds the
     * base call URL.
     */
    protected static int _URL =25; 
    
    protected static String srvName = "callpayment";
    protected String urlS;
    protected StringBuffer strMsgDebug;
    protected boolean flag_debug = false;
    protected boolean flag_response = false;
    protected FileParamReader fpr;
    protected String certifName;
    protected String certifDate;
    protected String certifExpired;
    protected String certifVersion;
    protected String certifType;

    /**
     * Lets the certificate debug block be appended only once per instance, even though init runs
     * on every encode and decode.
     */
    protected boolean yetInit = true;

    public static String MERCHANT_ID = "merchant_id";
    public static String AMOUNT = "amount";
    public static String TRANSACTION_ID = "transaction_id";
    public static String MERCHANT_COUNTRY = "merchant_country";
    public static String CURRENCY_CODE = "currency_code";
    public static String TRANSMISSION_DATE = "transmission_date";
    
    /**
     * SIPSApi : public constructor
     *  @param pathfile chemin du pathfile
     */
    public SIPSApi(String pathfile) throws FileNotFoundException, SIPSException
    {
	// Set before the error-message lookups below. It is set again in init and in the decode loop
	// before their lookups.
	NlsV2.setPackage(packageName);	
	String szError = null;
	strMsgDebug = new StringBuffer();

	// Lecture du fichier de parametre

	fpr = new FileParamReader(pathfile);

	// The trace is opened here and left open. Each failure appends a footer and an error table to
	// it, so the exception text is a complete HTML fragment.
	strMsgDebug.append(DisplayHtmlDebug.displayHeaderDebug());
	strMsgDebug.append(DisplayHtmlDebug.displayTable("Pathfile"));
	strMsgDebug.append(DisplayHtmlDebug.displayElementTable("Reading pathfile ("+pathfile+") OK\n"));

	// mode debug
	if (fpr.getParam("DEBUG").equalsIgnoreCase("YES")) flag_debug = true;
	
	// test sur le repertoire des logos
	if (fpr.getParam("D_LOGO").equals(""))
	{
	    szError = "no_keyword_d_logo";	
	    // If the lookup fails, the raw key (for example "no_keyword_d_logo") stays as the error
	    // text.
	    try { szError = NlsV2.getErrorMessage(szError); } catch (Exception e) {}
	    throw new SIPSException(strMsgDebug.toString() 
				    + DisplayHtmlDebug.displayFooterTable() 
				    + DisplayHtmlDebug.displayErrorTable(szError));	
	}
	strMsgDebug.append(DisplayHtmlDebug.displayElementTable("D_LOGO ("+fpr.getParam("D_LOGO")+")"));										
	
	// test sur le fichier de parametre

	if (fpr.getParam("F_DEFAULT").equals(""))
	{
	    szError = "no_keyword_f_default";	
	    try { szError = NlsV2.getErrorMessage(szError); } catch (Exception e) {}
	    throw new SIPSException(strMsgDebug.toString() 
				    + DisplayHtmlDebug.displayFooterTable() 
				    + DisplayHtmlDebug.displayErrorTable(szError));	

	}
	strMsgDebug.append(DisplayHtmlDebug.displayElementTable("F_DEFAULT ("+fpr.getParam("F_DEFAULT")+")"));										
	
	// test sur le repertoire des parametres partages
	if (fpr.getParam("F_PARAM").equals(""))
	{
	    szError = "no_keyword_f_param";	

	    try { szError = NlsV2.getErrorMessage(szError); } catch (Exception e) {}

	    throw new SIPSException(strMsgDebug.toString() 
				    + DisplayHtmlDebug.displayFooterTable() 
				    + DisplayHtmlDebug.displayErrorTable(szError));	

	}
	strMsgDebug.append(DisplayHtmlDebug.displayElementTable("F_PARAM ("+fpr.getParam("F_PARAM")+")"));										
	
	// test sur le chemin du certificat

	certifBase = fpr.getParam("D_APPLI") + fpr.getParam("D_PARM") + fpr.getParam("F_CERTIFICATE");
	if (fpr.getParam("F_CERTIFICATE").equals(""))
	{
	    szError = "no_keyword_f_certificate";	
	    try { szError = NlsV2.getErrorMessage(szError); } catch (Exception e) {}
	    throw new SIPSException(strMsgDebug.toString() 
				    + DisplayHtmlDebug.displayFooterTable() 
				    + DisplayHtmlDebug.displayErrorTable(szError));	
	}

	strMsgDebug.append(DisplayHtmlDebug.displayElementTable("F_CERTIFICATE ("+fpr.getParam("F_CERTIFICATE")+")"));										
	
	// type de certificat
	certifType = fpr.getParam("F_CTYPE");
	strMsgDebug.append(DisplayHtmlDebug.displayElementTable("F_CTYPE ("+fpr.getParam("F_CTYPE")+")"));										
	
	strMsgDebug.append(DisplayHtmlDebug.displayFooterTable());	
    }

    /** Lit le certificat et determine l'URL d'appel */
    @Override
    protected void init(String merchantCountry, String merchantId, SIPSDataObject call) throws SIPSException
    {
        String szError = null;
        CertifReader certifReader;
        String filePath;
        
        // Nom du certificat

        if (certifType.equals("")) filePath = certifBase + "." + merchantCountry + "." + merchantId;
        else filePath = certifBase + "." + merchantCountry + "." + merchantId + "." + certifType;
        
        // lecture du certificat 

        try {
            
	    // URL precedence: the "url" system property first, then the NlsV2 constant "call_url",
	    // then the certificate. The certificate is opened only in that last case, so a missing
	    // certificate file is not detected here when either of the first two succeeds.
	    urlS = System.getProperty("url");
	    if (urlS == null){
		NlsV2.setPackage(packageName);	
		try { 
		    urlS = NlsV2.getConstant("call_url");
	  
		} catch (Exception e) {
	    
		    certifReader = new CertifReader(filePath);
		    int begin = certifReader.getBeginEncrypt();
		
		    // The URL is the certificate line found at begin+_URL, followed by "/" and srvName.
		    urlS =  certifReader.readLine("", begin+_URL) 
			+ "/"
			+ srvName;
		    
		    certifDate = certifReader.getCertifDate();
		    File fCert = new File(filePath);
		    FileParamReader fpr = new FileParamReader(this.fpr.getParam("F_PARAM") + "." + merchantId);
		    
		    // The flag_response check decides the layout: a "System" table header is opened only
		    // on the response path, and the CALL URL table is added only on the request path.
		    if ((flag_debug) && (yetInit))  {
			yetInit = false;
			
			if (flag_response) strMsgDebug.append(DisplayHtmlDebug.displayTable("System"));
			strMsgDebug.append(DisplayHtmlDebug.displayElementTable("Reading F_CERTIFICATE (" 
										+ filePath
										+ ") OK\n"));
			strMsgDebug.append(DisplayHtmlDebug.displayElementTable("Version du certificat = " 
										+ certifReader.getDebugCertifDate()
										+ " (" 
										+ certifReader.getCertifServer()
										+ ")\n"));
			strMsgDebug.append(DisplayHtmlDebug.displayFooterTable());	
			if (!flag_response) {
			    strMsgDebug.append(DisplayHtmlDebug.displayTable("CALL URL"));
			    strMsgDebug.append(DisplayHtmlDebug.displayElementTable(urlS));
			    strMsgDebug.append(DisplayHtmlDebug.displayFooterTable());	
			}
		    }
		}
	
	    }
	}catch (Exception e) {
	    // Any failure while opening or reading the certificate becomes a SIPSException carrying
	    // the trace, the exception message and the certificate path.
	    NlsV2.setPackage(packageName);	
	    szError = "Cannot_open_certif";	
	    try { szError=NlsV2.getErrorMessage(szError);} catch (Exception v) {}
	    throw new SIPSException(strMsgDebug.toString() 
				    + DisplayHtmlDebug.displayFooterTable() 
				    + DisplayHtmlDebug.displayErrorTable(e.getMessage() 
									 + " (" + filePath + ")"));
	}

	// Reached only on success, so certifName always names the path of the last successful init.
	certifName = filePath;
	// dataEncode and dataDecode pass null, so the request dump below is skipped on those paths.
	if ((flag_debug) && (call != null)) {
	    strMsgDebug.append(DisplayHtmlDebug.displayTable("Request sent to the Payment Server"));
	    
	    Enumeration keyEnum = call.getKeyEnum(); 
	    while (keyEnum.hasMoreElements()) {
		String szKey = (String)keyEnum.nextElement();
		strMsgDebug.append(DisplayHtmlDebug.displayElementTable(szKey.toUpperCase()
										+ " ("
										+ call.getValue(szKey)
										+ ")\n"));
	    }
	    strMsgDebug.append(DisplayHtmlDebug.displayFooterTable());	
	}
    }
    
    // -------------------- Public Methods 
    /**
     * execute le programme de dechiffrage commercant
     */    
    @Override
    public void dataDecode(String cypheredData, SIPSDataObject call, String [] refCommunes) throws SIPSException {   
        
        String szKey; 
	String szValue;
	SimpleNlv nlv = new SimpleNlv();
	String sealKey;
        
	// recuperation du sceau
	int len = cypheredData.length();
	// The last 16 characters are the seal, matching what dataEncode appends. Input shorter than 16
	// characters makes substring throw StringIndexOutOfBoundsException.
	String seal = cypheredData.substring(len - 16, len);
	
	String unsealedCypherMsg = cypheredData.substring(0, len - 16);
	String nlvmessage;


        try {
	    
            // uncypher 
            MaillardCypher mcrypt;
	    mcrypt = new MaillardCypher();
	    mcrypt.setCypherMessage(unsealedCypherMsg);
	    nlvmessage = mcrypt.getClearMessage();
	    
            // lecture du NLV.
            nlv.fromString(nlvmessage);	   
        }
        catch (Exception e) {

	    System.out.println(e);
            // Covers both a deciphering failure and an NLV parse failure.
            String szError = Nls.getErrorMessage("cannot_uncypher");
            throw new SIPSException(szError);
        }
	
        // recuperation des infos de la reponse
	Enumeration keyEnum = call.getKeyEnum(); 
	while (keyEnum.hasMoreElements()) {
	    szKey = (String) keyEnum.nextElement();
	    try             {
		// recuperation de l'indice correspondant a la cle
		NlsV2.setPackage("com.dorvavan.services.cad.commonpay");	
		String index;
                // The constant maps a call key to its NLV index. A key whose constant is "000", or
                // whose lookup returns the key itself, is skipped. A lookup exception is
                // swallowed, which leaves that key's value unchanged.
                if ( (index = NlsV2.getConstant(szKey)).compareTo("000") !=0 && index.compareTo(szKey) != 0){
		    szValue =(String)nlv.get(index);
		    
		   // mise a jour de l'objet
		    call.setValue(szKey, szValue);
		}
            }
	    catch (Exception e){
            }
        }
	
	// lecture du certificat

	init(call.getValue(refCommunes[3]), call.getValue(refCommunes[4]), null);

	// concatener le certif du commercant et le certif public
	
	MaillardKey mk = new MaillardKey();
	// The seal key combines refCommunes 0 to 2 with the certifName that init has just set from
	// refCommunes[3] (country) and refCommunes[4] (merchant id).
	sealKey = mk.getKey( call.getValue(refCommunes[0]), 
			       call.getValue(refCommunes[1]),
			       call.getValue(refCommunes[2]),
			       certifName);
       
	// calcul du sceau
                
	DesSeal des =  new DesSeal(sealKey, unsealedCypherMsg);
	// The call object has already been filled from the deciphered message, so its values stay
	// changed even when this MAC check fails.
	if (seal.compareTo(des.getSeal())==0) {;}
	else throw new SIPSException("MAC Error");
	
    }       
    
    /**
     * execute le programme de chiffrage commercant
     */    
    @Override
    public String dataEncode(SIPSDataObject call, String [] refCommunes) throws SIPSException {   
        
	SimpleNlv nlv = new SimpleNlv();
	String			sealKey;
	String			unsealedCypherMsg;
	String			value;
        
        nlv.getLengthFieldLength();
        
        // nlv a partir de la requete
	
	Enumeration keyEnum = call.getKeyEnum(); 
	while (keyEnum.hasMoreElements()) {
	    String szKey = (String) keyEnum.nextElement();
	    value = call.getValue(szKey);
	    // Empty values are left out of the NLV. On decode, the matching keys are then set to
	    // whatever nlv.get returns for an absent index.
	    if (value.length() == 0){;}
	    else{
		// The Nls constant is parsed as the integer NLV index. A non-numeric constant throws an
		// unchecked NumberFormatException.
		nlv.put(Integer.valueOf(Nls.getConstant(szKey)).intValue(), value);
	    }
        }
        
        // cypher
        
          
        MaillardCypher mc = new MaillardCypher();
        // Ciphering happens before init, so a certificate failure is thrown only after this work
        // is done.
        mc.setClearMessage(nlv.toString());
	
	
	// lecture du certificat

	init(call.getValue(refCommunes[3]), call.getValue(refCommunes[4]), null);

	// concatener le certif du commercant et le certif public

	MaillardKey mk = new MaillardKey();
	sealKey = mk.getKey(  call.getValue(refCommunes[0]), 
				call.getValue(refCommunes[1]),
				call.getValue(refCommunes[2]),
				certifName);

	// calcul du sceau
        
	StringBuffer result  = new StringBuffer(mc.getCypherMessage());
	unsealedCypherMsg = mc.getCypherMessage();



	// The seal is computed over exactly the ciphertext that is returned. The output is therefore
	// ciphertext followed by seal, the layout dataDecode splits on, and it lines up only when
	// getSeal yields 16 characters.
	DesSeal des =  new DesSeal(sealKey, unsealedCypherMsg);
	result.append(des.getSeal());

        return result.toString();
    }   

}
