/*
 * Sends one request to a remote server by HTTP POST and turns its reply into response fields. Each
 * transaction method checks the request and calls init with the merchant country, merchant id and
 * alternate certificate. It then replaces sensitive fields in the request with DES cipher text,
 * using keys built from a certificate path, the amount, the transmission date and the transaction
 * id. The request is encoded with dataEncode, posted as a DATA form field in ISO-8859-1, and the
 * reply is length-checked before copyElement and dataDecode fill the output objects. The caller's
 * request object is changed in place.
 */
package com.dorvavan.services.cad.apiserver.components.service.office;

import com.dorvavan.services.cad.common.SIPSDataObject;
import com.dorvavan.services.cad.common.SIPSException;
import com.dorvavan.services.cad.common.crypto.ComputeCardNumberKey;
import com.dorvavan.services.cad.common.crypto.DesCipher;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <p>
 * Classe d'appel au serveur ASOWEB.
 * </p>
 * Elle gere diverses informations :
 * <ul>
 * <li>proxy (hostname, port)</li>
 * <li>chemins sur les certificats</li>
 * </ul>
 * 
 * 
 * 
 */
public class SIPSConnexionApi extends SIPSApi {
    /**
     * Used by both transaction methods when a proxy host is set but the proxy port is empty; it is
     * public, static and not final.
     */
    public static String DEFAULT_PROXY_PORT = "8080";

    /**
     * Construit un objet de connexion.
     * 
     * @param pathFile le nom du fichier properties (SIPSOffice.properties).
     * 
     * @exception FileNotFoundException fichier non trouve.
     * 
     * @throws SIPSException certaines valeurs du fichier properties sont mal
     *  ou non renseignees.
     * 
     */
    public SIPSConnexionApi(String pathFile)
    throws FileNotFoundException, SIPSException {
    	// urlS, certifBase, proxyHost and proxyPort, used below, are not declared in this class.
    	super(pathFile);
    }

    /**
     * Gestion de modifications de l'etat d'une transaction.
     * 
     * @param request l'objet DataObject - passe en entree / sortie - 
     *  qui contient les properties de la requete.
     * 
     * @param response l'objet DataObject qui contient les properties
     *  de la reponse.
     *
     * @exception Exception - nombreuses causes possibles.
     * 
     */
	void asoCardProcessManagementTransaction(
		SIPSDataObject request,
		SIPSDataObject response)
		throws Exception {
			
		request.check();
		
		// init runs after check and before urlS is read on the next line.
		init(request.getValue(SIPSOfficeRequestParm.MERCHANT_COUNTRY), 
			request.getValue(SIPSOfficeRequestParm.MERCHANT_ID),
			request.getValue(SIPSOfficeRequestParm.ALTERNATE_CERTIFICATE));
		// Every exception in this block, including the SIPSExceptions thrown for short replies, is
		// caught below and rethrown with "Error inconnue :" in front of its message.
		try {
			URL url = new URL(urlS);
			HttpURLConnection myConnection = (HttpURLConnection) url.openConnection();
			StringBuffer buffer;
			String line;
			String certifPath;   

			// Output must be enabled before getOutputStream is called further down.
			myConnection.setDoOutput(true);
			myConnection.setDoInput(true);
			myConnection.setRequestMethod("POST");

			// The field names that dataEncode sends, copyElement copies from request to response,
			// and dataDecode reads back.
			String args[] =
				{ AMOUNT, TRANSMISSION_DATE, TRANSACTION_ID, MERCHANT_COUNTRY, MERCHANT_ID };		
			// Card number, CVV flag and CVV key are joined with slashes, e.g. "N/F/K", and
			// ciphered as one string.
			String sensitiveData = request.getValue(SIPSOfficeRequestParm.CARD_NUMBER)+"/"+request.getValue(SIPSOfficeRequestParm.CVV_FLAG)+"/"+request.getValue(SIPSOfficeRequestParm.CVV_KEY);
			// Is certificat an standard ISO 3166 value 
			if (request.getValue("alternate_certificate").length() == 0) {
				// An empty alternate certificate gives base, country and merchant id joined by
				// dots: base "cert", country "fr" and id "123" give "cert.fr.123". With an
				// alternate "alt", the path is "cert.alt".
				certifPath = certifBase +"."+ request.getValue(SIPSOfficeRequestParm.MERCHANT_COUNTRY)+"."+ request.getValue(SIPSOfficeRequestParm.MERCHANT_ID);
			} else {
				certifPath =  certifBase + "."+request.getValue(SIPSOfficeRequestParm.ALTERNATE_CERTIFICATE);		
			}
			// The amount, date and id that shape the keys are among the fields that dataEncode
			// sends.
			ComputeCardNumberKey myKeys = 
				new ComputeCardNumberKey (certifPath, 
					request.getValue(SIPSOfficeRequestParm.AMOUNT),
					request.getValue(SIPSOfficeRequestParm.TRANSMISSION_DATE),
					request.getValue(SIPSOfficeRequestParm.TRANSACTION_ID));
			DesCipher cipherCard = new DesCipher(sensitiveData, myKeys.getKey1(), myKeys.getKey2(), true);
			// Overwrites the clear card number in the caller's request with the cipher text.
			request.setValue("card_number",cipherCard.getCipherMessage());

			// account_id
			sensitiveData = request.getValue(SIPSOfficeRequestParm.BANK_NUMBER) + "/"+ request.getValue(SIPSOfficeRequestParm.ACCOUNT_ID)  ;
			// Is certificat an standard ISO 3166 value 
			if (request.getValue(SIPSOfficeRequestParm.ALTERNATE_CERTIFICATE).length() == 0) {
				certifPath = certifBase +"."+ request.getValue(SIPSOfficeRequestParm.MERCHANT_COUNTRY)+"."+request.getValue(SIPSOfficeRequestParm.MERCHANT_ID);
			} else {
				certifPath =  certifBase + "."+request.getValue(SIPSOfficeRequestParm.ALTERNATE_CERTIFICATE);		
			}
			// Reuses the keys made for the card number on bank number and account id, joined by a
			// slash.
			cipherCard = new DesCipher(sensitiveData, myKeys.getKey1(), myKeys.getKey2(), true);
			request.setValue("account_id", cipherCard.getCipherMessage());



			// Runs after both setValue calls, so the encoded message carries the ciphered card and
			// account values.
			String requestCypheredMsg = dataEncode(request, args);
			String msg = "DATA=" + requestCypheredMsg;

			// A proxy host without a port falls back to DEFAULT_PROXY_PORT. An empty host leaves
			// the port as configured.
			if (((proxyHost).length() != 0)
				&& ((proxyPort).length() == 0)) {
				proxyPort = DEFAULT_PROXY_PORT;
			}
			// These are process-wide system properties, visible to the rest of the JVM.
			System.getProperties().put("proxySet", "true");
			System.getProperties().put("proxyHost", proxyHost);
			System.getProperties().put("proxyPort", proxyPort);
			
			myConnection.setRequestProperty("Accept", "text/html");
			myConnection.setRequestProperty(
				"Content-type",
				"application/x-www-form-urlencoded");
			// The length is counted in chars. ISO-8859-1 writes one byte per char, so it matches
			// the body for characters that charset holds.
			myConnection.setRequestProperty(
				"Content-Length",
				Integer.toString(msg.length()));
			
			Writer out =
				new OutputStreamWriter(myConnection.getOutputStream(),
				"iso-8859-1");
			out.write(msg);
			// Closing the writer flushes the body before the reply stream is opened.
			out.close();
			
			buffer = new StringBuffer();
			BufferedReader in =
				new BufferedReader(
					new InputStreamReader(
						myConnection.getInputStream(),
						"iso-8859-1"));
			
			// The first reply line is read and dropped. Only later lines are appended, with their
			// line breaks removed.
			line = in.readLine();
			while ((line = in.readLine()) != null)
				buffer.append(line);
			
			in.close();
			
			String cypheredResp = buffer.toString();
			// A reply of exactly two characters is raised as a server error here.
			// asoCardProcessTransaction instead stores such a reply as the response code.
			if (cypheredResp.length() == 2) {
				// On ne rapatrie qu'1 element (valeur en clair)
				throw new SIPSException(Nls.getErrorMessage("aso_err_server"));
			} else {
				// Other replies shorter than nine characters are rejected; longer ones are
				// decoded.
				if (cypheredResp.length() < 9) {
					throw new SIPSException(Nls.getErrorMessage("aso_err_send_msg"));
				} else {
					// response first receives the request's values for the five fields, then
					// dataDecode reads the reply into it.
					copyElement(response, request, args);
					dataDecode(cypheredResp, response, args);
				}	
			}
			
		}
		catch (Exception e) {
			// Only the message is passed on; the caught exception is not given as a cause.
			throw new SIPSException(
				new StringBuffer()
					.append("Error inconnue :")
					.append(e.getMessage())
					.toString());
		}
	}

    /**
     * Traitement d'une transaction avec recuperation des donnees de la transaction.
     * 
     * @param request l'objet DataObject - passe en entree / sortie - 
     *  qui contient les properties de la requete.
     * 
     * @param response l'objet DataObject qui contient les properties
     *  de la reponse.
     * 
     * @param transData l'objet DataObject qui recoit les donnees
     *  de la transaction.
     * 
     * @exception Exception - nombreuses causes possibles.
     * 
     */
    void asoCardProcessTransaction(
        SIPSDataObject request,
        SIPSDataObject response,
        SIPSDataObject transData)
        throws Exception {

        // Same flow as asoCardProcessManagementTransaction, but with no try block, so exceptions
        // reach the caller unchanged. Only the card number is ciphered.
        request.check();

        init(request.getValue(SIPSOfficeRequestParm.MERCHANT_COUNTRY),
            request.getValue(SIPSOfficeRequestParm.MERCHANT_ID),
            request.getValue(SIPSOfficeRequestParm.ALTERNATE_CERTIFICATE));
        URL url = new URL(urlS);
        HttpURLConnection myConnection = (HttpURLConnection) url.openConnection();
        StringBuffer buffer;
        String line;
        String certifPath;
        
        myConnection.setDoOutput(true);
        myConnection.setDoInput(true);
        myConnection.setRequestMethod("POST");

        String args[] = { AMOUNT, TRANSMISSION_DATE, TRANSACTION_ID, MERCHANT_COUNTRY, MERCHANT_ID };
        String sensitiveData = request.getValue(SIPSOfficeRequestParm.CARD_NUMBER)+"/"+request.getValue(SIPSOfficeRequestParm.CVV_FLAG)+"/"+request.getValue(SIPSOfficeRequestParm.CVV_KEY);
       
        // Est-ce que le certificat correspond a un code ISO 3166 standard ?
        if (request.getValue(SIPSOfficeRequestParm.ALTERNATE_CERTIFICATE).length() == 0) {
        	certifPath = certifBase +"."+ request.getValue(SIPSOfficeRequestParm.MERCHANT_COUNTRY)+"."+ request.getValue(SIPSOfficeRequestParm.MERCHANT_ID);
        } else {
        	certifPath =  certifBase + "."+request.getValue(SIPSOfficeRequestParm.ALTERNATE_CERTIFICATE);		
        }
        ComputeCardNumberKey myKeys = 
        	new ComputeCardNumberKey (certifPath, 
        	request.getValue(SIPSOfficeRequestParm.AMOUNT),
        	request.getValue(SIPSOfficeRequestParm.TRANSMISSION_DATE),
			request.getValue(SIPSOfficeRequestParm.TRANSACTION_ID));
        DesCipher cipherCard = new DesCipher(sensitiveData, myKeys.getKey1(), myKeys.getKey2(), true);
    	// account_id is left as the caller set it.
    	request.setValue("card_number",cipherCard.getCipherMessage());

        String requestCypheredMsg = dataEncode(request, args);
        String msg = "DATA=" + requestCypheredMsg;

        if (((proxyHost).length() != 0) && ((proxyPort).length() == 0)) {
            proxyPort = DEFAULT_PROXY_PORT;
        }
        System.getProperties().put("proxySet", "true");
        System.getProperties().put("proxyHost", proxyHost);
        System.getProperties().put("proxyPort", proxyPort);

        myConnection.setRequestProperty("Accept", "text/html");
        myConnection.setRequestProperty("Content-type","application/x-www-form-urlencoded");
        myConnection.setRequestProperty("Content-Length",Integer.toString(msg.length()));

        Writer out =
            new OutputStreamWriter(myConnection.getOutputStream(), "iso-8859-1");
        out.write(msg);
        out.close();

        buffer = new StringBuffer();
        BufferedReader in = 
        	new BufferedReader( new InputStreamReader(myConnection.getInputStream(), "iso-8859-1"));
        			
        line = in.readLine();
        while ((line = in.readLine()) != null)
            buffer.append(line);

        in.close();

        String cypheredResp = buffer.toString();
        // A two-character reply is stored as the response code without decoding. In that case
        // neither response nor transData receives the copied fields.
        if (cypheredResp.length() == 2) {
            // Valeur en clair
            response.setValue(SIPSOfficeResponseParm.TRANSACTION_RESPCODE, cypheredResp);
        } else {
            if (cypheredResp.length() < 9) {
                throw new SIPSException(Nls.getErrorMessage("aso_err_send_msg"));
            } else { 
				// Both response and transData start with the request's five field values.
				copyElement(response, request, args);
				copyElement(transData, request, args);
                dataDecode(cypheredResp, response, args);
				String respCode = response.getValue(SIPSOfficeResponseParm.TRANSACTION_RESPCODE);
				// transData is decoded from the same reply only when the decoded code is exactly
				// "00". Otherwise it keeps only the copied request fields.
				if (respCode.equals("00")) {
					String []arguments = {
						AMOUNT, 
						TRANSMISSION_DATE,
						TRANSACTION_ID, 
						MERCHANT_COUNTRY,
						MERCHANT_ID };
					dataDecode(cypheredResp, transData, arguments);
				}
            }
        }

    }

	/**
	 * The first parameter receives the values. Fields are copied in args order, and an empty args
	 * copies nothing.
	 */
	private void copyElement(SIPSDataObject response, SIPSDataObject request, String []args) throws Exception {
		for (int i=0; i< args.length; i++) {
			response.setValue(args[i], request.getValue(args[i]));
		}
	}
}
