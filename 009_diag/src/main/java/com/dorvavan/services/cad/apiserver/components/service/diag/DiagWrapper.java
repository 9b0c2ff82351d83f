/*
 * Turns one diagnostic request from a parsed Dom into calls on SIPSDiagApi and returns the outcome
 * as XML strings. The constructor finds the trace server over RMI and picks the pathfile entry
 * whose id is diag. It then copies every attribute of the named function into request and builds
 * api, and both public methods reuse these fields. asoCheck adds generated values, validates
 * request and checks that the pathfile and merchant certificate open, while asoDiagTransaction
 * lets api fill response and transData and renders both. Each public method returns an Error
 * element instead of throwing, and every trace call sits in its own catch, so a failing trace
 * server never changes a result.
 */
package com.dorvavan.services.cad.apiserver.components.service.diag;

import com.dorvavan.services.cad.apiserver.common.APINGException;
import com.dorvavan.services.cad.apiserver.common.Config;
import com.dorvavan.services.cad.apiserver.common.Dom;
import com.dorvavan.services.cad.apiserver.components.service.office.SIPSOfficeTransactionParm;
import com.dorvavan.services.cad.apiserver.watchdog.RmiInterface;
import com.dorvavan.services.cad.common.SIPSDataObject;
import com.dorvavan.services.cad.common.SIPSException;
import com.dorvavan.services.cad.common.util.CertifReader;
import com.dorvavan.services.cad.common.util.FileParamReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;
import java.rmi.Naming;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DiagWrapper {
  /**
   * Built in the constructor from the resolved pathfile; asoDiagTransaction passes it request,
   * response and transData.
   */
  private SIPSDiagApi api;
  /**
   * Filled from the Dom attributes in the constructor and extended by asoCheck; both formatters
   * and the error traces read it back.
   */
  private SIPSDataObject request;
  private SIPSDataObject response;
  /**
   * Replaced on each asoDiagTransaction call and only meaningful after api has filled it;
   * formatDiagTransactionResponse reads it.
   */
  private SIPSDataObject transData;
  /**
   * Stays null when the RMI lookup fails; each trace call then throws, and the catch around it
   * ignores the error.
   */
  private RmiInterface writeTraces;
  /**
   * Empty when no pathfile entry has the id diag or the config lookup fails; passed as is to
   * SIPSDiagApi and FileParamReader.
   */
  private String pathfile;
  private String fonction = null;
	/**
	 * Taken from the Dom and sent with every trace line to tag this request.
	 */
	private int pseudoPid = 0;

  /**
   * RMI and config errors are swallowed so construction goes on; only the two declared exceptions
   * from the api block are traced as errors and rethrown, so no wrapper is returned in that case.
   */
  public DiagWrapper(String nomFonction, Dom dom, String req, Socket socket) throws FileNotFoundException, SIPSException {
    fonction = nomFonction;
		// recuperation du pseudoPid
		pseudoPid = dom.getPseudoPid();

  	//Connection RMI
	  String messageTrace = "fonction : "+nomFonction+" ";
		int surveillancePort = 7183;

		try { // port surveillance par defaut (7183)
			// A missing survPort parameter raises APINGException, and the default port is kept.
			surveillancePort = Integer.parseInt(Config.getParam("survPort"));
		}
		catch (APINGException ape) {
		}
		String url = "rmi://localhost:"+surveillancePort+"/";
		try {
			writeTraces=(RmiInterface) Naming.lookup(url+"ServeurRMI");
		} catch(Exception ie){}
		// Recuperation du fichier pathfile depuis le fichier de conf
		pathfile = "";
		try  { // recherche le chemin
			int nbPathfile = Config.getNbElement("pathfile");
		  // Config entries are indexed from 1, and the loop does not stop at a match, so when
		  // several entries have id diag the last one wins.
		  for (int i = 0; i < nbPathfile; i++) {
				if ( Config.getParamAttribut("pathfile",i+1,"id").equals("diag")) {
      		pathfile = Config.getParamAttribut("pathfile", i+1, "path");
    		}
		  }
		}
		catch  (APINGException a) {
			// Erreur recuperation
		}
		// Creation des objets données
    request = new SIPSDiagRequestParm();
    response = new SIPSDiagResponseParm();
    try {
    	api = new SIPSDiagApi(pathfile);
			
	    	// recupere les valeur de la requete
	    	for (int i=0; i < dom.getNbAttributs(nomFonction); i++)  {
		  	  String nomElement = dom.getElementAttributName(nomFonction ,i + 1);
		  	  String valElement = dom.getFirstElementAttribut(nomFonction, nomElement);
					// envoie au mapping des objets données
		  	  request.setValue(nomElement, valElement);
				}
				// enregistre les logs
				try {
					writeTraces.rmiNormal("diag", pseudoPid, "DiagWrapper : " + messageTrace);
					writeTraces.rmiNormal("diag",  pseudoPid,
																"DiagWrapper : merchant_id=" +
																request.getValue("merchant_id")+", "+
																"merchant_country="+request.getValue("merchant_country"));
				}
				catch (Exception ex) { // erreur de trace ignoree
				}
    }
    catch (FileNotFoundException f) {
			// enregistre les logs
			try {
				writeTraces.rmiError("diag", pseudoPid, "DiagWrapper : " + messageTrace);
				writeTraces.rmiError("diag",  pseudoPid, "DiagWrapper : Error message: " + f.getMessage());
				writeTraces.rmiError("diag", pseudoPid,
															"DiagWrapper : -------------------------------------------------------------------------");
			}
			catch (Exception ex) { // erreur de trace ignoree
			}
    	// Rethrown after the trace so the caller never gets a half-built wrapper.
    	throw f;
    }
    catch (SIPSException e) {
			// enregistre les logs
			try {
				writeTraces.rmiError("diag", pseudoPid, "DiagWrapper : " + messageTrace);
				writeTraces.rmiError("diag",  pseudoPid, "DiagWrapper : Error message: " + e.getMessage());
				writeTraces.rmiError("diag", pseudoPid,
															"DiagWrapper : -------------------------------------------------------------------------");
			}
			catch (Exception ex) { // erreur de trace ignoree
			}
    	throw e;
    }
  }
  
  /**
   * Overwrites transaction_id, amount and payment_date with values from the static generators,
   * then request.check validates the whole set before formatCheckResponse tests the files. Any
   * exception, including a failed check, becomes an Error element holding the exception's
   * toString.
   */
  public String asoCheck() {
    try {
			request.setValue("transaction_id", DiagWrapper.getTransactionId());
			request.setValue("amount", DiagWrapper.getTransactionId());
			request.setValue("payment_date", DiagWrapper.getPaymentDate());

			try {
				writeTraces.rmiNormal("diag", pseudoPid,
															"DiagWrapper : transaction_id=" +
															request.getValue("transaction_id")+", "+
															"payment_date="+request.getValue("payment_date"));
			}
			catch (Exception ex) { // erreur de trace ignoree
		 	}
		  request.check();
			return formatCheckResponse();
    }
    catch (Exception e) {
			try { // enregistre les derniers logs
	  		writeTraces.rmiError("diag",  pseudoPid, "DiagWrapper : "+e.getMessage()+" "+
				  								"Processing_code="+request.getValue("processing_code")+" "+
				  								"Merchant_country="+request.getValue("merchant_country")+
				  								" "+"Merchant_id="+request.getValue("merchant_id"));
			}
			catch (Exception ex) { // erreur de trace ignoree
			}
			return "<Error message=\""+e+"\"/>";
    }
  }

  public String asoDiagTransaction() {
    try {
			try {
 				writeTraces.rmiNormal("diag", pseudoPid,
 															"DiagWrapper : transaction_id=" +
 															request.getValue("transaction_id")+", "+
 															"payment_date="+request.getValue("payment_date"));
			}
 			catch (Exception ex) { // erreur de trace ignoree
 	 	}
			// Created before the api call because api writes into it and
			// formatDiagTransactionResponse reads those values afterwards.
			transData = new SIPSOfficeTransactionParm();
			api.asoDiagTransaction(request, response, transData);
			return formatDiagTransactionResponse();
    }
    catch (Exception e) {
			try { // enregistre les derniers logs
	  		writeTraces.rmiError("diag",  pseudoPid, "DiagWrapper : "+e.getMessage()+" "+
				  								"Processing_code="+request.getValue("processing_code")+" "+
				  								"Merchant_country="+request.getValue("merchant_country")+
				  								" "+"Merchant_id="+request.getValue("merchant_id")+" "+
				  								"Transaction_id="+request.getValue("transaction_id")+" "+
				  								"Amount="+request.getValue("amount"));
			}
			catch (Exception ex) { // erreur de trace ignoree
			}
			return "<Error message=\""+e+"\"/>";
    }
  }

  public static String getTransactionId() {
  	return SIPSDiagApi.getTransactionId();
  }

  public static String getPaymentDate() {
    return SIPSDiagApi.getPaymentDate();
  }
  
  /**
   * Returns OK for pathfile and certificate only if three checks pass in turn: the pathfile can be
   * read, the certificate path stays in the prefix's directory, and CertifReader opens the file.
   * Each failure returns its own Error element, and Nls falls back to the key when the error
   * bundle lacks it.
   */
  private String formatCheckResponse() {
		String xmlResponse;
		String certifFile = "";
		String certifPrefix = "";
  	FileParamReader fpr;
  	try {
    	fpr = new FileParamReader(pathfile);
  	}
  	catch (Exception e) {
    	return "<Error message=\""+Nls.getErrorMessage("cannot_read_file")+" ("+pathfile+")\"/>";
  	}
  	try {
    	certifPrefix = fpr.getParam("F_CERTIFICATE");
    	// Example: F_CERTIFICATE /conf/certif, merchant_country fr and merchant_id 123 give
    	// /conf/certif.fr.123. When the parameter is missing, both strings keep their initial
    	// values.
    	certifFile = certifPrefix + "." + request.getValue("merchant_country") + "." + request.getValue("merchant_id");
  	} 
		catch (Exception e) { // pas de certificat
  	}
  	try {
    	// A name whose merchant values move it into another directory is reported as a missing
    	// file.
    	if (!isInCertifFolder(certifPrefix, certifFile)) {
    		throw new FileNotFoundException(certifFile);
    	}
    	// Built only to prove that the certificate opens; the reader itself is discarded.
    	new CertifReader(certifFile);
		  xmlResponse = "<response "+
	  								" pathfile=\"OK\" "+
	  								" certificate=\"OK\" "+
									"/>";
  	}
  	catch (Exception e) {
    	return "<Error message=\""+Nls.getErrorMessage("Cannot_open_certif")+" ("+certifFile+")\"/>";
  	}
    try {
			try {
	 			writeTraces.rmiNormal("diag", pseudoPid, "DiagWrapper : response : "+ xmlResponse);
				writeTraces.rmiNormal("diag", pseudoPid,
																"DiagWrapper : -------------------------------------------------------------------------");
			}
	 		catch (Exception ex) { // erreur de trace ignoree
	 	 	}
	  	return xmlResponse;
    }
    catch (Exception e) {
			return "<Error message=\""+e+"\"/>";
    }
  }

  /**
   * Compares canonical parent directories, so .. segments and links are resolved first. Example:
   * /conf/certif and /conf/certif.fr.123 share /conf and pass, while a merchant_id of 1/../../x
   * resolves outside /conf and fails. A prefix with no parent directory always fails.
   */
  private static boolean isInCertifFolder(String prefix, String file) throws IOException {
  	File base = new File(prefix).getCanonicalFile().getParentFile();
  	File target = new File(file).getCanonicalFile().getParentFile();
  	return base != null && base.equals(target);
  }

  /**
   * Pads each field to two digits, so 9 h 5 min 7 s gives 09:05:07.
   */
  private String getTime() {
  	GregorianCalendar cal =  (GregorianCalendar) Calendar.getInstance();
  	String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
  	if (hour.length() == 1) hour = "0"+hour;
  	String min = String.valueOf(cal.get(Calendar.MINUTE));
  	if (min.length() == 1) min = "0"+min;
  	String sec = String.valueOf(cal.get(Calendar.SECOND));
  	if (sec.length() == 1) sec = "0"+sec;
  	return hour+":"+min+":"+sec;
  }

  /**
   * Relies on asoDiagTransaction having just filled response and transData, and mixes attributes
   * from both. Values are inserted as returned, so a null value shows up as the text null.
   */
  private String formatDiagTransactionResponse() {
    try {
			String xmlResponse = "";
	    xmlResponse = "<response component=\"diag\" name=\"diagnostic\">"+
	      						"<diagnostic "+
	      							"diagnostic_code=\""+response.getValue(SIPSDiagResponseParm.TRANSACTION_RESPCODE)+"\" "+
	      							"diagnostic_time=\""+response.getValue(SIPSDiagResponseParm.TRANSACTION_TIME)+"\" "+
	      							"diagnostic_date=\""+response.getValue(SIPSDiagResponseParm.TRANSACTION_DATE)+"\" "+
	      							"diagnostic_certificate=\""+response.getValue(SIPSDiagResponseParm.TRANSACTION_CERTIFICATE)+"\" "+
	      							"merchant_id=\""+response.getValue(SIPSDiagResponseParm.MERCHANT_ID)+"\" "+
	      							"merchant_country=\""+response.getValue(SIPSDiagResponseParm.MERCHANT_COUNTRY)+"\" "+
	      							"transaction_id=\""+response.getValue(SIPSDiagResponseParm.TRANSACTION_ID)+"\" "+
	      							"payment_date=\""+transData.getValue(SIPSOfficeTransactionParm.PAYMENT_DATE)+"\" "+
	      							"order_id=\""+transData.getValue(SIPSOfficeTransactionParm.ORDER_ID)+"\" "+
	      							"origin_amount=\""+transData.getValue(SIPSOfficeTransactionParm.ORIGIN_AMOUNT)+"\" "+
	      							"current_amount=\""+response.getValue(SIPSDiagResponseParm.AMOUNT)+"\" "+
	      							"currency_code=\""+response.getValue(SIPSDiagResponseParm.CURRENCY_CODE)+"\" "+
	      							"transaction_status=\""+response.getValue(SIPSDiagResponseParm.TRANSACTION_STATUS)+"\" "+
	      							"capture_date=\""+transData.getValue(SIPSOfficeTransactionParm.CAPTURE_LIMIT_DATE)+"\" "+
	      							"response_code=\""+transData.getValue(SIPSOfficeTransactionParm.RESPONSE_CODE)+"\" "+
	      							"authorisation_id=\""+response.getValue(SIPSDiagResponseParm.AUTHORISATION_ID)+"\" "+
	      							"payment_certificate=\""+transData.getValue(SIPSOfficeTransactionParm.PAYMENT_CERTIFICATE)+"\" "+
	      							"payment_means=\""+transData.getValue(SIPSOfficeTransactionParm.PAYMENT_MEANS)+"\" "+
	      							"card_type=\""+transData.getValue(SIPSOfficeTransactionParm.CARD_TYPE)+"\" "+
	      							"customer_ip_address=\""+transData.getValue(SIPSOfficeTransactionParm.CUSTOMER_IP_ADDRESS)+"\" "+
	      							"automatic_response_status=\""+transData.getValue(SIPSOfficeTransactionParm.AUTORESPONSE_STATUS)+"\" "+
	      							"last_operation_date=\""+transData.getValue(SIPSOfficeTransactionParm.MODIF_DATE)+"\" "+
	      							"last_operation_code=\""+transData.getValue(SIPSOfficeTransactionParm.MODIF_CODE)+"\" "+
	      							"private_diag_data=\""+transData.getValue(SIPSOfficeTransactionParm.PRIVATE_DIAG_DATA)+"\" "+
										"/></response>";
	    try {  		
	      writeTraces.rmiNormal("diag",  pseudoPid, "DiagWrapper : response_code="+response.getValue(SIPSDiagResponseParm.TRANSACTION_RESPCODE));
	      writeTraces.rmiNormal("diag",  pseudoPid, "DiagWrapper : response : "+xmlResponse);
				writeTraces.rmiNormal("diag", pseudoPid,
																"DiagWrapper : -------------------------------------------------------------------------");
			}
			catch (Exception ex) { // erreur de trace ignoree
	    }
	    return xmlResponse;
    }
    catch (Exception e) {
			return "<Error message=\""+e+"\"/>";
    }
  }
}
