/*
 * Sends one card-processing request to a remote payment server by HTTP POST and fills a response
 * object from the reply. asoCardProcessManagementTransaction drives the whole exchange. It checks
 * the request, uses the three processing-code tests to set srvName and the inherited 3D, wallet
 * and Buyster flags, then builds the message in one of two ways. With internalFlag set, a signing
 * class loaded by reflection encodes it; otherwise the card data is DES-ciphered and dataEncode is
 * called. The same flags later choose how the reply is decoded. The private helpers read those
 * flags, so they only give meaningful results after the classification step of the same call.
 */
package com.dorvavan.services.cad.apiserver.components.service.checkout;

import com.dorvavan.services.cad.common.SIPSDataObject;
import com.dorvavan.services.cad.common.SIPSException;
import com.dorvavan.services.cad.common.SimpleNlv;
import com.dorvavan.services.cad.common.crypto.ComputeCardNumberKey;
import com.dorvavan.services.cad.common.crypto.DesCipher;
import com.dorvavan.services.cad.common.util.StringUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

public class SIPSConnexionApi extends SIPSApi
{
    /**
     * Used as the proxy port when a proxy host is configured but no port is.
     */
    public static String DEFAULT_PROXY_PORT = "8080";

    public SIPSConnexionApi(String pathFile) throws FileNotFoundException,
            SIPSException
    {
        super(pathFile);
    }
    
    /**
     * True only for the four 3D processing codes; a null code matches none of them and gives
     * false.
     */
    private boolean is3DTransaction(String processingCode)
    {
        boolean is3D = false;
        
        if ((SIPSCheckoutApi.ASO_CODE_AUTHOR3D.equals(processingCode)) || 
        (SIPSCheckoutApi.ASO_CODE_AUTHENT3D.equals(processingCode)) || 
        (SIPSCheckoutApi.ASO_CODE_CHECKENROLL3D.equals(processingCode)) || 
        (SIPSCheckoutApi.ASO_CODE_CHECKENROLL3DWITHWALLET.equals(processingCode)))
        {
            is3D= true;
        }
        
        return is3D;    
    }
    
    /**
     * True only for the merchant-wallet order code.
     */
    private boolean isWalletTransaction(String processingCode)
    {
        boolean isWallet = false;
        
        if ((SIPSCheckoutApi.ASO_CODE_MERCHANTWALLET_ORDER.equals(processingCode)))
        {
            isWallet= true;
        }
        
        return isWallet;    
    }
    
    /**
     * True for the Buyster init and confirm codes.
     */
    private boolean isBuysterTransaction(String processingCode)
    {
        boolean isBuyster = false;
        
        if ((SIPSCheckoutApi.ASO_CODE_BUYSTER_INIT.equals(processingCode)) ||
           (SIPSCheckoutApi.ASO_CODE_BUYSTER_CONFIRM.equals(processingCode)) )
        {
        	isBuyster= true;
        }
        
        return isBuyster;    
    }

    // ASO CARD PROCESS AND MANAGEMENT

    void asoCardProcessManagementTransaction(SIPSDataObject request,
            SIPSDataObject response) throws Exception
    {
        String msg = null;
        String requestSignKeyValue = null;
        String certifPath = null;
        String sensitiveData = null;
        
        request.check();
            
        //  Test la necessite d'appeler le 3dOffice
        
        if (is3DTransaction(request.getValue(SIPSCheckoutRequestParm.PROCESSING_CODE)))
        {
            // A code that matches none of the three groups leaves srvName and every flag untouched
            // here.
            srvName = "call_transaction3d";
            is3DTransaction = true;
        }
        else if (isWalletTransaction(request.getValue(SIPSCheckoutRequestParm.PROCESSING_CODE)))
        {
            srvName = "call_transaction";
            isWalletTransaction = true;        
        } 
        else if (isBuysterTransaction(request.getValue(SIPSCheckoutRequestParm.PROCESSING_CODE)))
        {
            srvName = "call_transaction";
            isBuysterTransaction = true;        
        } 
        
        merchantServerUrl = null;
        String jSessionId = null;
        if (request.getValue(SIPSCheckoutRequestParm.PROCESSING_CODE).
			equals(SIPSCheckoutApi.ASO_CODE_AUTHOR3D) ||
			request.getValue(SIPSCheckoutRequestParm.PROCESSING_CODE).
			equals(SIPSCheckoutApi.ASO_CODE_AUTHENT3D))
		{
			StringTokenizer st = new StringTokenizer(
				request.getValue(SIPSCheckoutRequestParm.O3D_SESSION_ID),"|");
            // An empty O3D_SESSION_ID value has no token, so nextToken throws here, before the try
            // block, and the exception is not wrapped in a SIPSException.
            jSessionId = st.nextToken();
            if (st.hasMoreElements())
            {
                // La merchantServerUrl est renseigne dans le paramètre
                // O3D_SESSION_ID des cas AUTHOR3D et AUTHENT3D
                merchantServerUrl = st.nextToken();
            }
		}
            
    	// init runs before the try block, which then reads urlS, internalFlag, the proxy settings
    	// and the key settings.
    	init(request.getValue(SIPSCheckoutRequestParm.MERCHANT_COUNTRY), request.
    		getValue(SIPSCheckoutRequestParm.MERCHANT_ID));

		try
		{
		    String officeUrl = null;
		    
		    // 3D calls go to the URL rewritten by applySubstitutionInURL; all other calls post to
		    // urlS as it is.
		    if (is3DTransaction)
		        officeUrl = applySubstitutionInURL(urlS);
		    else officeUrl = urlS;
		    
			URL url = new URL(officeUrl);		
			HttpURLConnection myConnection = (HttpURLConnection)
				url.openConnection();
			
			myConnection.setDoOutput(true);
			myConnection.setDoInput(true);
	        myConnection.setRequestMethod("POST");
			
		    // Transmission de la session 3D via le cookie JSESSIONID
			if (request.getValue(SIPSCheckoutRequestParm.PROCESSING_CODE).
				equals(SIPSCheckoutApi.ASO_CODE_AUTHOR3D) ||
				request.getValue(SIPSCheckoutRequestParm.PROCESSING_CODE).
				equals(SIPSCheckoutApi.ASO_CODE_AUTHENT3D))
			{
				// The 3D session is carried to the server as the JSESSIONID cookie taken from
				// O3D_SESSION_ID.
				myConnection.addRequestProperty("Cookie", "JSESSIONID=" +
					jSessionId);
			}
			
			String[] args;                             
			// Fields that are encoded into the message and later copied back into the response; 3D
			// calls omit amount and transaction id.
			List<String> list = new ArrayList<String>();

			if (is3DTransaction)
			{
			    list.add(SIPSCheckoutRequestParm.TRANSMISSION_DATE); 
			    list.add(SIPSCheckoutRequestParm.MERCHANT_COUNTRY); 
			    list.add(SIPSCheckoutRequestParm.MERCHANT_ID);
			    
			}
			else
			{
			    list.add(SIPSCheckoutRequestParm.TRANSMISSION_DATE); 
			    list.add(SIPSCheckoutRequestParm.MERCHANT_COUNTRY); 
			    list.add(SIPSCheckoutRequestParm.MERCHANT_ID);
			    list.add(SIPSCheckoutRequestParm.AMOUNT);
			    list.add(SIPSCheckoutRequestParm.TRANSACTION_ID);
			    			   		    
			}
			
			args = new String[0];
			args = list.toArray(args);

			// Encryption du numéro de Carte dans le message;
			
			sensitiveData = giveMeTheCardSensitiveData(request);
			 			
			// internalFlag picks the message format: signed by the reflective signing class, or
			// DES-ciphered card data followed by dataEncode.
			if (internalFlag)
			{ // FLAG a 1
				
			   // Remplacement de la donnee sensible
			    if (is3DTransaction || isWalletTransaction)
			        setSensitiveDataInRequest(request, sensitiveData);
			    			    
			   try
			   {	
//                 utilisation de l'OSAPI pour la signature.
					Class sosiApi = Class
						.forName(
							"net.atos.sips.com.sosi.SOSIApi");
		    		// The signer is built from signAlgo, signKeyName and signKeyFile. The sign key
		    		// value it returns is kept in requestSignKeyValue so that the reply can be
		    		// decoded with the same key.
		    		Class[] constructorArgsTypes =
		    			{ String.class,	String.class, String.class};
		    		Object[] constructorArgsValues =
		    			{ signAlgo, signKeyName, signKeyFile };
	                Constructor sosiConstructor =
	                	sosiApi.getConstructor(constructorArgsTypes);
	                // Instanciation de l'objet qui fera les traitements
	                // cryptographiques.
	                Object sosi = sosiConstructor.newInstance(constructorArgsValues);
	                Method meth =
	                	sosiApi.getMethod("getSignKeyValue", null);
	                requestSignKeyValue = (String)meth.invoke(sosi, null);
	                SimpleNlv nlv = new SimpleNlv();
	                // The whole request is flattened into an NLV string, and dataEncode turns that
	                // string into the message that is posted.
	                buildNlvString(request, nlv);
			        // APPEL de l'OSAPI en dataEncode
					Class[] dataEncodeArgsTypes =
		    			{ String.class };
					meth =	sosiApi.getMethod("dataEncode", dataEncodeArgsTypes);
	                Object[] dataEncodeArgsValues =
	                	new Object[1];
	                dataEncodeArgsValues[0] = nlv.toString(); 
	                msg = (String) meth.invoke(sosi, dataEncodeArgsValues);
			   } catch (InvocationTargetException e)
			   {
				   // Errors thrown inside the reflected methods arrive wrapped; only the cause's
				   // message is kept.
				   Throwable cause = e.getCause();
				   throw new SIPSException(cause.getMessage());
			   }
			} else
			{ // FLAG a 0
				// The key-material path is certifBase, then merchant country, then merchant id,
				// joined by dots. The same path is reused to decipher 3D replies.
				certifPath = certifBase + "." + request.
					getValue(SIPSCheckoutRequestParm.MERCHANT_COUNTRY) + "."
					+ request.
					getValue(SIPSCheckoutRequestParm.MERCHANT_ID);

				// Chiffrement du numéro de carte
				if (is3DTransaction || isWalletTransaction)
				{	
				    // The DES keys come from amount, transmission date and transaction id, so the
				    // same values must be present when the server deciphers the card data.
				    ComputeCardNumberKey myKeys = new ComputeCardNumberKey(
				    certifPath, request.
				    getValue(SIPSCheckoutRequestParm.AMOUNT),request.
				    getValue(SIPSCheckoutRequestParm.TRANSMISSION_DATE),request.
    			    getValue(SIPSCheckoutRequestParm.TRANSACTION_ID));										
			    
				    DesCipher cipherCard = new DesCipher(
					    sensitiveData, myKeys.getKey1(), myKeys.getKey2(), true);
											        
                    // Remplacement de la donnee sensible par sa version chiffree
    			    setSensitiveDataInRequest(request, cipherCard.getCipherMessage());  
				}
			    
			    // The posted body takes the form "DATA=<encoded fields>" and holds only the fields
			    // listed in args.
			    msg = "DATA=" + dataEncode(request, args);
			}


			// A proxy host with an empty port falls back to DEFAULT_PROXY_PORT.
			if (proxyHost.length() != 0 && proxyPort.length() == 0)
			{
				proxyPort = DEFAULT_PROXY_PORT;
			}

			// These are system properties, so every thread in the JVM shares them. They are set
			// after openConnection but before getOutputStream opens the link.
			System.getProperties().put("proxySet", "true");
			System.getProperties().put("proxyHost", proxyHost);
			System.getProperties().put("proxyPort", proxyPort);

			myConnection.setRequestProperty("Accept", "text/html");
			myConnection.setRequestProperty("Content-type",
				"application/x-www-form-urlencoded");
			// Content-Length counts characters. This matches the byte count because the body is
			// written as iso-8859-1, which uses one byte per character.
			myConnection.setRequestProperty("Content-Length",
					Integer.toString(msg.length()));

			Writer out = new OutputStreamWriter(
					myConnection.getOutputStream(), "iso-8859-1");
			out.write(msg);
			out.close();

			StringBuffer buffer = new StringBuffer();

			// The first line is read and thrown away. The remaining lines are joined with no
			// separators, so line breaks in the reply are lost.
			BufferedReader in = new BufferedReader(new InputStreamReader(
					myConnection.getInputStream(), "iso-8859-1"));

			// La premiere ligne de la reponse est ignoree
			String line = in.readLine();

			while ((line = in.readLine()) != null)
				buffer.append(line);

			in.close();

			Enumeration e = response.getKeyEnum();
			while (e.hasMoreElements())
			{
				String key = (String) e.nextElement();
				String val = response.getValue(key);
			}

			// The reply length decides the outcome: exactly 2 characters means a server error, 3
			// to 8 means a send error, and 9 or more is decoded.
			String cypheredResp = buffer.toString();

			if (cypheredResp.length() == 2){
				throw new SIPSException(Nls.getErrorMessage(
						"aso_err_server"));
			} else if (cypheredResp.length() < 9){
				throw new SIPSException(Nls.getErrorMessage(
						"aso_err_send_msg"));
			} else
			{ 
				// The fields that were sent are first copied from the request into the response,
				// so the response object must accept those keys.
				copyElement(response, request, args);
				
				if (internalFlag)
				{ // FLAG a ON
//                  utilisation de l'OSAPI pour la signature.
        	           
				    Class sosiApi = Class.forName(
				        "net.atos.sips.com.sosi.SOSIApi");

		    		// The decoder is built from the key name and the sign key value taken during
		    		// encoding. It only works if the signed branch above ran in this same call.
		    		Class[] constructorArgsTypes =
            			{ String.class, String.class };
		    		
            		Object[] constructorArgsValues =
            			{ signKeyName, requestSignKeyValue };

				    Constructor sosiConstructor =
		                	sosiApi.getConstructor(constructorArgsTypes);
 
				    Object sosi = sosiConstructor.newInstance(constructorArgsValues);

					SimpleNlv nlv = new SimpleNlv();
				    // Code du DataDecode dans OSAPI
					Class[] dataDecodeArgsTypes =
		    			{ String.class };
					Method meth =	sosiApi.getMethod("dataDecode", dataDecodeArgsTypes);
	                Object[] dataEncodeArgsValues =
	                	new Object[1];
	                dataEncodeArgsValues[0] = cypheredResp; 

	                try
	                {
	                    nlv = (SimpleNlv) meth.invoke(sosi, dataEncodeArgsValues);
	                } catch (InvocationTargetException ex)
					{
					  Throwable cause = ex.getCause();
					  throw new SIPSException(cause.getMessage());
					}

				    buildResponseObject(response, nlv);
				} else
				{ // FLAG a 0

				    // Unsigned replies are decoded against the same args list. In 3D calls the
				    // returned card number is then deciphered with certifPath.
				    dataDecode(cypheredResp, response, args);

					// Déchiffrage des données sensibles si 3D
					if (is3DTransaction)
	    			    decodeSensitiveData(response, certifPath);
				}
			}

		} catch (Exception e2)
		{
			// Every failure inside the try block, including the SIPSExceptions thrown above, is
			// rethrown with the "Erreur inconnue : " prefix and the original message.
			throw new SIPSException("Erreur inconnue : " + e2.getMessage());
		}
	}
    

    /**
     * Turns an unknown-key SIPSException into null, so a missing field can be read without
     * throwing.
     */
    private static String getField(SIPSDataObject data, String key) {
        try {
            return data.getValue(key);
        } catch (SIPSException e) {
            return null;
        }
    }

    private static String safe(String value) {
        return (value == null) ? "" : value;
    }

    /**
     * Deciphers the 3D card number in the reply and writes back only the part before the first
     * "/".
     */
    private void decodeSensitiveData(SIPSDataObject reponse, String certif)
            throws SIPSException
    {
        String sensitiveData = null;
        String cardNumber = safe(getField(reponse, SIPSCheckoutResponseParm.CARD_NUMBER));
        String transmissionDate = safe(getField(reponse, SIPSCheckoutResponseParm.TRANSMISSION_DATE));
        String pseudoAmount = "";
        String pseudoTransactionId = "";
        // The amount and transaction-id key inputs are not read from the reply. They are the
        // leading LG_AMOUNT and LG_TRANSACTION_ID characters of the transmission date, and each
        // one stays empty when the date is shorter than that length.
        if (transmissionDate.length() >= SIPSCheckoutRequestParm.LG_AMOUNT) 
        {
            pseudoAmount = transmissionDate.substring(0, SIPSCheckoutRequestParm.LG_AMOUNT);
        }
        if (transmissionDate.length() >= SIPSCheckoutRequestParm.LG_TRANSACTION_ID) 
        {
            pseudoTransactionId = transmissionDate.substring(0, SIPSCheckoutRequestParm.LG_TRANSACTION_ID);
        }
        ComputeCardNumberKey myKeys = new ComputeCardNumberKey(
                certif, pseudoAmount, transmissionDate,
                pseudoTransactionId);

        DesCipher cipherCard = new DesCipher(cardNumber, myKeys.getKey1(),
                myKeys.getKey2(), false);
        
        sensitiveData = cipherCard.getClearMessage();
        
        // The clear text has the form "number/validity", so token 0 is the card number.
        String[] tokens = StringUtil.split("/", sensitiveData);

        cardNumber = tokens[0];

        reponse.setValue(SIPSCheckoutResponseParm.CARD_NUMBER, 
                cardNumber);
    }

	/**
	 * Builds the plain text that is sent in place of the card number. For 3D calls it is
	 * "number/validity" and for wallet calls "number/cvvFlag/cvvKey"; for any other call it
	 * returns null.
	 */
	private String giveMeTheCardSensitiveData(SIPSDataObject request)
			throws Exception
	{
	    String sensitiveData = null;

		if (is3DTransaction)
		{ 
		    // Concaténation du numéro de carte et de la date de validite
		    // avec le caractère '/' pour le chiffrement
			sensitiveData = request.getValue(SIPSCheckoutRequestParm.CARD_NUMBER) +
						"/" + request.getValue(SIPSCheckoutRequestParm.CARD_VALIDITY);
		} 
		else if (isWalletTransaction)
		{ 
		    sensitiveData = request.getValue(SIPSCheckoutRequestParm.CARD_NUMBER) +
		    "/" + request.getValue(SIPSCheckoutRequestParm.CVV_FLAG) + 
		    "/" + request.getValue(SIPSCheckoutRequestParm.CVV_KEY);
		}
		return sensitiveData;
	}

    private void setSensitiveDataInRequest(SIPSDataObject request,		
    		String value) throws Exception
    {
    	// For 3D calls the same value is also written into card_validity, so the separate validity
    	// field carries the ciphered text too.
    	request.setValue("card_number", value);    	

		if (is3DTransaction)
		{ 
			request.setValue("card_validity", value);
		}
    }
    
	/**
	 * Copies each field named in args from request to response. setValue throws if the response
	 * does not accept one of those keys.
	 */
	private void copyElement(SIPSDataObject response, SIPSDataObject request,
			String[] args) throws Exception
	{
		for (int i = 0; i < args.length; i++)
			response.setValue(args[i], request.getValue(args[i]));
	}
	
    private String applySubstitutionInURL(String officeURL)
    {
        // Protocol
        StringTokenizer st = new StringTokenizer(urlS, "//");
        String protocol = st.nextToken();
        // Nom de domaine
        String domain = st.nextToken();
        // Sous domaine
        st.nextToken();
        // Tout ce qui vient apres le sous domaine
        String rest = "";
        while(st.hasMoreElements())
        {
            rest=rest+"/"+st.nextToken();
        }
        
        // On concatene le tout en substituant le sous domaine par le 3doffice
        String office3dURL = protocol + "//" + domain + "/3doffice" + 
        rest;
        
        return office3dURL;
        
    }
}
