/*
 * Builds the outgoing payment request as an HTML form and reads back the server's response, on top
 * of the SIPSApi base class. A request goes through sipsPaymentCallFunc, which layers parameters
 * from a default file, a merchant file, the caller's values and certificate data via initCall,
 * readParmValue and overrideParm. It then ciphers the customer id, encodes the fields and renders
 * one block of image buttons per entry in the block order. A response goes through
 * sipsPaymentResponseFunc, which uses dataDecode to split off and check a 16-character seal,
 * decipher the message into a response object and then decipher the customer id and an extra
 * ciphered field. strMsgDebug, cipheredDataField and debugSystemWritten are shared by these
 * methods within one instance, so state carries from one call to the next.
 */
package com.dorvavan.services.cad.apipayment.web;

import com.dorvavan.services.cad.apipayment.SIPSCallParm;
import com.dorvavan.services.cad.apipayment.SIPSResponseParm;
import com.dorvavan.services.cad.commonpay.DebugOutputStream;
import com.dorvavan.services.cad.commonpay.NlsV2;
import com.dorvavan.services.cad.commonpay.SIPSApi;
import com.dorvavan.services.cad.commonpay.SIPSDataObject;
import com.dorvavan.services.cad.commonpay.SIPSException;
import com.dorvavan.services.cad.commonpay.SimpleNlv;
import com.dorvavan.services.cad.commonpay.crypto.ComputeCardNumberKey;
import com.dorvavan.services.cad.common.crypto.DesCipher;
import com.dorvavan.services.cad.common.crypto.DesSeal;
import com.dorvavan.services.cad.commonpay.crypto.MaillardCypher;
import com.dorvavan.services.cad.commonpay.crypto.MaillardKey;
import com.dorvavan.services.cad.commonpay.util.CertifReader;
import com.dorvavan.services.cad.commonpay.util.DisplayHtmlDebug;
import com.dorvavan.services.cad.commonpay.util.FileParamReader;
import com.dorvavan.services.cad.common.util.StringUtil;

import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

/**
 * Cette classe represente l'API de paiement Web Classe métier
 */
public class SIPSApiWeb extends SIPSApi {
	
	/**
	 * Holds the value found under key "107" of the last decoded response. dataDecode sets it and
	 * sipsPaymentResponseFunc deciphers it afterwards, so it only has meaning after dataDecode has
	 * run on the same instance.
	 */
	private String cipheredDataField="";
	/**
	 * Lets readParmValue append the "System" debug header to strMsgDebug only once per instance,
	 * though it is called twice per request: once for the default file, then once for the merchant
	 * file.
	 */
	private boolean debugSystemWritten=false;

	/**
	 * Constructeur de l'api
	 * @param baseDirectory 
	 * @throws FileNotFoundException
	 * @throws SIPSException
	 */
	public SIPSApiWeb(String baseDirectory) throws FileNotFoundException, SIPSException {
		super(baseDirectory);
	}

	/**
	 * Lectures des parametres standard et marchand
	 * Mise a jour des parametres appeles par le commercant (override des commun/marchand)
	 * @param callData Les parametres de paiement
	 * @throws FileNotFoundException
	 * @throws SIPSException
	 */
	public void initCall(SIPSDataObject callData) throws FileNotFoundException, SIPSException {
		// on charge les parametres LANGUAGE/BGCOLOR/LOGO
		SIPSDataObject parmsDefaut = new SIPSCallParm();
		// Defaults are read first so that the merchant file read further down can overwrite any of
		// them with its own non-empty entries.
		readParmValue(parmsDefaut, Nls.getConstant("PARM_DEFAULT"));
		if (callData.getValue(SIPSCallParm.MERCHANT_ID).length() != 0) {
			// The merchant id must be copied into parmsDefaut before the merchant file is read,
			// because readParmValue builds that file's name from the object it is filling.
			parmsDefaut.setValue(SIPSCallParm.MERCHANT_ID, callData.getValue(SIPSCallParm.MERCHANT_ID));

			String merchantString = parmsDefaut.getValue(SIPSCallParm.MERCHANT_ID);
			// Length is tested before the numeric check, so a 16-digit id is reported as too long
			// rather than parsed.
			if (merchantString.length()>15) {
			    String exceptionMerchant =
			    	strMsgDebug.toString()+
			    	DisplayHtmlDebug.displayFooterTable()+
				    	DisplayHtmlDebug.displayErrorTable(
					    	com.dorvavan.services.cad.apipayment.Nls.getErrorMessage("call_field_error")+
					        " ( MERCHANT_ID" +
					        " ( "+merchantString+" ) "+com.dorvavan.services.cad.apipayment.Nls.getErrorMessage("too_long")+
					    	" ) ");
                throw new SIPSException(exceptionMerchant);
            }			
			
			if (merchantString.length() == 0) {
				String exceptionMessage =
					strMsgDebug.toString() +
						DisplayHtmlDebug.displayFooterTable() +
						DisplayHtmlDebug.displayErrorTable(
							com.dorvavan.services.cad.apipayment.Nls.getErrorMessage("call_field_error")
								+ " ( MERCHANT_ID"
								+ " "
								+ com.dorvavan.services.cad.apipayment.Nls.getErrorMessage("missing")
								+ " ) ");

				throw new SIPSException(exceptionMessage);
			} else {

				boolean merchantIdNumericOK = true;
				try {
					// Long.valueOf serves only as a test: any text it cannot parse, such as one
					// with letters or spaces, clears the flag. A value with a leading minus sign
					// still parses and passes.
					Long.valueOf(merchantString).longValue();
				} catch (Exception e) {
					merchantIdNumericOK = false;
				}
				if (!merchantIdNumericOK) {
                    String exceptionMerchant =
                    	strMsgDebug.toString()+
                    	DisplayHtmlDebug.displayFooterTable()+
	                    	DisplayHtmlDebug.displayErrorTable(
                                com.dorvavan.services.cad.apipayment.Nls.getErrorMessage("call_field_error")+
                                " ( MERCHANT_ID" +
                                " ( "+merchantString+" ) "+com.dorvavan.services.cad.apipayment.Nls.getErrorMessage("not_numeric")+
                                " ) ");
                        throw new SIPSException(exceptionMerchant);
	            }

				// For the merchant file, the file name gets "." plus the merchant id appended, so
				// id 12345 reads the F_PARAM file with ".12345" at the end.
				readParmValue(parmsDefaut, Nls.getConstant("PARM_MERCHANT"));
				// After this call, callData holds the caller's values completed from both files,
				// plus the certificate data and the transmission date.
				overrideParm(callData, parmsDefaut);
				// The transaction id is generated only when the caller left it empty; neither
				// parameter file supplies one. getTransactionId uses a static counter, so requests
				// in the same JVM get distinct ids within a day.
				if (callData.getValue(SIPSCallParm.TRANSACTION_ID).length() == 0) {
					// si necessaire, on genere un TransactionId unique.
					callData.setValue(SIPSCallParm.TRANSACTION_ID, getTransactionId());
	            }
	           
                return;

			}

		} else {
			// Reached when the caller gave an empty merchant id; in that case no parameter file is
			// read at all.
			String exceptionMerchant =
				strMsgDebug.toString()
					+ DisplayHtmlDebug.displayFooterTable()
					+ DisplayHtmlDebug.displayErrorTable(
						com.dorvavan.services.cad.apipayment.Nls.getErrorMessage("call_field_error")
							+ " ( "
							+ MERCHANT_ID
							+ " "
							+ com.dorvavan.services.cad.apipayment.Nls.getErrorMessage("missing")
							+ " ) ");
			throw new SIPSException(exceptionMerchant);
		}
	}

	/**
	 * Lecture des parametres standards et des parametres specifiques au commercant
	 * @param callData Les parametres de la requete de paiement
	 * @param pType Method de determination du chemin d'acces au fichier (standard ou commercant)
	 * @throws FileNotFoundException
	 * @throws SIPSException
	 */
	protected void readParmValue(SIPSDataObject callData, String pType) throws FileNotFoundException, SIPSException {
		String fileName;
		// PARM_DEFAULT selects the F_DEFAULT file and any other type selects F_PARAM. For example,
		// D_APPLI "/app/", D_PARM "parm/", F_PARAM "pcom" and merchant 12345 give
		// "/app/parm/pcom.12345" once the suffix below is added.
		if (pType == Nls.getConstant("PARM_DEFAULT")) {
			fileName = fpr.getParam("D_APPLI") + fpr.getParam("D_PARM") + fpr.getParam("F_DEFAULT");
		} else {
			fileName = fpr.getParam("D_APPLI") + fpr.getParam("D_PARM") + fpr.getParam("F_PARAM");
		}
        
		if (pType == Nls.getConstant("PARM_MERCHANT")) {
			fileName = fileName + "." + callData.getValue(SIPSCallParm.MERCHANT_ID);
		}

		try {
			if (!debugSystemWritten ) {
				strMsgDebug.append(DisplayHtmlDebug.displayTable("System"));
				debugSystemWritten = true;
			}
			// Creating the reader is where a missing or unreadable file shows up. The catch at the
			// end turns that, and any other failure, into a SIPSException that carries the debug
			// text collected so far.
			FileParamReader fileParmSips = new FileParamReader(fileName);
			if (pType == Nls.getConstant("PARM_MERCHANT")) {
				strMsgDebug.append(DisplayHtmlDebug.displayElementTable("Reading F_PARAM (" + fileName + ") OK"));
			} else {
				strMsgDebug.append(DisplayHtmlDebug.displayElementTable("Reading F_DEFAULT (" + fileName + ") OK"));
            }
            
			// Each entry overwrites its target only when the file gives a non-empty value, so an
			// absent or blank entry keeps what an earlier file set. Several file keys feed
			// differently named fields: CURRENCY goes to CURRENCY_CODE, VALIDITY to
			// ORDER_VALIDITY, LOGO to LOGO_ID and RETURN_URL to NORMAL_RETURN_URL.
			if (fileParmSips.getParam("PAYMENT_MEANS").length() != 0) {
				callData.setValue(SIPSCallParm.PAYMENT_MEANS, fileParmSips.getParam("PAYMENT_MEANS"));
			}
            
			if (fileParmSips.getParam("CARD_LIST").length() != 0) {
				callData.setValue(SIPSCallParm.CARD_LIST, fileParmSips.getParam("CARD_LIST"));
			}

			if (fileParmSips.getParam("BLOCK_ORDER").length() != 0) {
				callData.setValue(SIPSCallParm.BLOCK_ORDER, fileParmSips.getParam("BLOCK_ORDER"));
			}
            
			if (fileParmSips.getParam("BLOCK_ALIGN").length() != 0) {
				callData.setValue(SIPSCallParm.BLOCK_ALIGN, fileParmSips.getParam("BLOCK_ALIGN"));
			}
            
			if (fileParmSips.getParam("HEADER_FLAG").length() != 0) {
				callData.setValue(SIPSCallParm.HEADER_FLAG, fileParmSips.getParam("HEADER_FLAG"));
			}
            
			if (fileParmSips.getParam("CURRENCY").length() != 0) {
				callData.setValue(SIPSCallParm.CURRENCY_CODE, fileParmSips.getParam("CURRENCY"));
			}
            
			if (fileParmSips.getParam("VALIDITY").length() != 0) {
				callData.setValue(SIPSCallParm.ORDER_VALIDITY, fileParmSips.getParam("VALIDITY"));
			}
            
			if (fileParmSips.getParam("MERCHANT_LANGUAGE").length() != 0) {
				callData.setValue(SIPSCallParm.MERCHANT_LANGUAGE, fileParmSips.getParam("MERCHANT_LANGUAGE"));
			}
            
			if (fileParmSips.getParam("MERCHANT_COUNTRY").length() != 0) {
				callData.setValue(SIPSCallParm.MERCHANT_COUNTRY, fileParmSips.getParam("MERCHANT_COUNTRY"));
			}
            
			if (fileParmSips.getParam("LANGUAGE").length() != 0) {
				callData.setValue(SIPSCallParm.LANGUAGE, fileParmSips.getParam("LANGUAGE"));
			}
            
			if (fileParmSips.getParam("LOGO").length() != 0) {
				callData.setValue(SIPSCallParm.LOGO_ID, fileParmSips.getParam("LOGO"));
			}
            
			if (fileParmSips.getParam("LOGO2").length() != 0) {
				callData.setValue(SIPSCallParm.LOGO_ID2, fileParmSips.getParam("LOGO2"));
			}
            
			if (fileParmSips.getParam("ADVERT").length() != 0) {
				callData.setValue(SIPSCallParm.ADVERT, fileParmSips.getParam("ADVERT"));
			}
            
			if (fileParmSips.getParam("BGCOLOR").length() != 0) {
				callData.setValue(SIPSCallParm.BGCOLOR, fileParmSips.getParam("BGCOLOR"));
			}
            
			if (fileParmSips.getParam("TEXTCOLOR").length() != 0) {
				callData.setValue(SIPSCallParm.TEXTCOLOR, fileParmSips.getParam("TEXTCOLOR"));
			}
            
			if (fileParmSips.getParam("BACKGROUND").length() != 0) {
				callData.setValue(SIPSCallParm.BACKGROUND_ID, fileParmSips.getParam("BACKGROUND"));
			}
            
			if (fileParmSips.getParam("RETURN_URL").length() != 0) {
				callData.setValue(SIPSCallParm.NORMAL_RETURN_URL, fileParmSips.getParam("RETURN_URL"));
			}
            
			if (fileParmSips.getParam("CANCEL_URL").length() != 0) {
				callData.setValue(SIPSCallParm.CANCEL_RETURN_URL, fileParmSips.getParam("CANCEL_URL"));
			}
            
			if (fileParmSips.getParam("AUTO_RESPONSE_URL").length() != 0) {
				callData.setValue(SIPSCallParm.AUTOMATIC_RESPONSE_URL, fileParmSips.getParam("AUTO_RESPONSE_URL"));
			}
            
			if (fileParmSips.getParam("RECEIPT").length() != 0) {
				callData.setValue(SIPSCallParm.RECEIPT_COMPLEMENT, fileParmSips.getParam("RECEIPT"));
			}
            
			if (fileParmSips.getParam("CANCEL_LOGO").length() != 0) {
				callData.setValue(SIPSCallParm.CANCEL_RETURN_LOGO, fileParmSips.getParam("CANCEL_LOGO"));
			}
            
			if (fileParmSips.getParam("RETURN_LOGO").length() != 0) {
				callData.setValue(SIPSCallParm.NORMAL_RETURN_LOGO, fileParmSips.getParam("RETURN_LOGO"));
			}
            
			if (fileParmSips.getParam("CONDITION").length() != 0) {
				callData.setValue(SIPSCallParm.TRANSACTION_CONDITION, fileParmSips.getParam("CONDITION"));
			}
            
			if (fileParmSips.getParam("CADDIE").length() != 0) {
				callData.setValue(SIPSCallParm.CADDIE, fileParmSips.getParam("CADDIE"));
			}
            
			if (fileParmSips.getParam("CUSTOMER_ID").length() != 0) {
				callData.setValue(SIPSCallParm.CUSTOMER_ID, fileParmSips.getParam("CUSTOMER_ID"));
			}
            
			if (fileParmSips.getParam("CUSTOMER_EMAIL").length() != 0) {
				callData.setValue(SIPSCallParm.CUSTOMER_EMAIL, fileParmSips.getParam("CUSTOMER_EMAIL"));
			}
            
			if (fileParmSips.getParam("DATA").length() != 0) {
				callData.setValue(SIPSCallParm.DATA, fileParmSips.getParam("DATA"));
			}
            
			if (fileParmSips.getParam("SUBMIT_LOGO").length() != 0) {
				callData.setValue(SIPSCallParm.SUBMIT_LOGO, fileParmSips.getParam("SUBMIT_LOGO"));
			}
            
			if (fileParmSips.getParam("RETURN_CONTEXT").length() != 0) {
				callData.setValue(SIPSCallParm.RETURN_CONTEXT, fileParmSips.getParam("RETURN_CONTEXT"));
			}
            
			if (fileParmSips.getParam("TEMPLATE").length() != 0) {
				callData.setValue(SIPSCallParm.TEMPLATEFILE, fileParmSips.getParam("TEMPLATE"));
			}
            
			if (fileParmSips.getParam("TARGET").length() != 0) {
				callData.setValue(SIPSCallParm.TARGET, fileParmSips.getParam("TARGET"));
			}
            
			if (fileParmSips.getParam("TEXTFONT").length() != 0) {
				callData.setValue(SIPSCallParm.TEXTFONT, fileParmSips.getParam("TEXTFONT"));
			}
            
			// CAPTURE_DAY and CAPTURE_MODE are copied as plain text; no range or format is checked
			// at this point.
			if (fileParmSips.getParam("CAPTURE_DAY").length() != 0) {
				callData.setValue(SIPSCallParm.CAPTURE_DAY, fileParmSips.getParam("CAPTURE_DAY"));
			}
            
			if (fileParmSips.getParam("CAPTURE_MODE").length() != 0) {
				callData.setValue(SIPSCallParm.CAPTURE_MODE, fileParmSips.getParam("CAPTURE_MODE"));
			}
            
			if (fileParmSips.getParam("STATEMENT_REFERENCE").length() != 0) {
				callData.setValue(SIPSCallParm.STATEMENT_REFERENCE, fileParmSips.getParam("STATEMENT_REFERENCE"));
			}
            
			if (fileParmSips.getParam("CONFIRM_TEMPLATE").length() != 0) {
				callData.setValue(SIPSCallParm.CONFIRM_TEMPLATE, fileParmSips.getParam("CONFIRM_TEMPLATE"));
			}

		} catch (Exception e) {
			// Here the reader's message is appended as it is, without the error-table wrapping
			// used by the other failures in this class.
			throw new SIPSException(strMsgDebug.toString() + DisplayHtmlDebug.displayFooterTable() + e.getMessage());
		}
	}

	/**
	 * Mise a jour des parametres appeles par le commercant (override des commun/marchand)
	 * @param callData valeurs standards
	 * @param parmsDefaut valeurs appelees par le commercant
	 * @throws SIPSException
	 */
	protected void overrideParm(SIPSDataObject callData, SIPSDataObject parmsDefaut) throws SIPSException {
		String clef;
		// Keys in this list are never filled from the files. They either identify the transaction
		// or, like TRANSMISSION_DATE and CERTIFICATE_DATE, are set later in this method.
		Vector excludes = new Vector();
		excludes.addElement(SIPSCallParm.API_VERSION);
		excludes.addElement(SIPSCallParm.TRANSACTION_ID);
		excludes.addElement(SIPSCallParm.MERCHANT_ID);
		excludes.addElement(SIPSCallParm.AMOUNT);
		excludes.addElement(SIPSCallParm.TRANSMISSION_DATE);
		excludes.addElement(SIPSCallParm.BROWSER_TYPE);
		excludes.addElement(SIPSCallParm.CUSTOMER_IP_ADDRESS);
		excludes.addElement(SIPSCallParm.ORDER_ID);
		excludes.addElement(SIPSCallParm.CERTIFICATE_DATE);

		/* fusion des variables sips et marchand */
		for (Enumeration e = callData.getKeyEnum(); e.hasMoreElements();) {
			clef = (String) e.nextElement();
			if (!excludes.contains(clef)) {
				// Only empty caller fields take the file value, so anything the caller set wins.
				// For example, a caller LANGUAGE of "en" stays even if the files give "fr", while
				// an empty CURRENCY_CODE takes the currency from the files.
				if (callData.getValue(clef).length() == 0) {
					callData.setValue(clef, parmsDefaut.getValue(clef));
				}
			}
		}

		String fileName;
		// The certificate path is certifBase, the merchant country and the merchant id joined by
		// dots, plus certifType when that is non-empty. For example, base "cert", country "fr", id
		// 12345 and type "web" give "cert.fr.12345.web". The same rule is repeated in
		// sipsPaymentCallFunc and sipsPaymentResponseFunc, so all three must change together.
		if (certifType.equals("")) {
			fileName = certifBase + "." + callData.getValue(SIPSCallParm.MERCHANT_COUNTRY) + "." + callData.getValue(SIPSCallParm.MERCHANT_ID);
		} else {
			fileName = certifBase + "." + callData.getValue(SIPSCallParm.MERCHANT_COUNTRY) + "." + callData.getValue(SIPSCallParm.MERCHANT_ID) + "." + certifType;
		}

		try {
			// A missing or unreadable certificate stops the request here, with the file name added
			// to the error.
			CertifReader fileCertifSips = new CertifReader(fileName);

			/* Parametres a rajouter a l'API de base */
			callData.setValue(SIPSCallParm.CERTIFICATE_DATE, fileCertifSips.getCertifDate());
			callData.setValue(SIPSCallParm.CERTIFICATE_EXPIRED, fileCertifSips.getCertifParam(SIPSCallParm.CERTIFICATE_EXPIRED));
			callData.setValue(SIPSCallParm.CERTIFICATE_TYPE, fileCertifSips.getCertifParam(SIPSCallParm.CERTIFICATE_TYPE));
			callData.setValue(SIPSCallParm.CERTIFICATE_VERSION, fileCertifSips.getCertifParam(SIPSCallParm.CERTIFICATE_VERSION));
		} catch (Exception e) {
			throw new SIPSException(strMsgDebug.toString() + DisplayHtmlDebug.displayFooterTable() + DisplayHtmlDebug.displayErrorTable(e.getMessage() + " (" + fileName + ")"));
		}

		// These four fields fall back to built-in constants only when neither the caller nor the
		// files supplied them; every other field may stay empty.
		if (callData.getValue(SIPSCallParm.BLOCK_ORDER).length() == 0) {
			String prop = Nls.getConstant("DEFAULT_BLOCK_ORDER");
			callData.setValue(SIPSCallParm.BLOCK_ORDER, prop);
		}
		if (callData.getValue(SIPSCallParm.BLOCK_ALIGN).length() == 0) {
			String prop = Nls.getConstant("DEFAULT_BLOCK_ALIGN");
			callData.setValue(SIPSCallParm.BLOCK_ALIGN, prop);
		}
		if (callData.getValue(SIPSCallParm.HEADER_FLAG).length() == 0) {
			String prop = Nls.getConstant("DEFAULT_HEADER_FLAG");
			callData.setValue(SIPSCallParm.HEADER_FLAG, prop);
		}
		if (callData.getValue(SIPSCallParm.CURRENCY_CODE).length() == 0) {
			String prop = Nls.getConstant("DEFAULT_CURRENCY_CODE");
			callData.setValue(SIPSCallParm.CURRENCY_CODE, prop);
		}

		// The transmission date is always set here, after the merge, and later feeds both the key
		// derivation and the encoded data.
		callData.setValue(SIPSCallParm.TRANSMISSION_DATE, callData.getDate());
		return;

	}

	/**
	 * Transcription du code langage sips en code iso
	 * @param isoLang
	 * @return
	 * @throws Exception
	 */
	protected String langSips2Iso(String isoLang) throws Exception {
		// Each test compares the original argument, not the value already mapped, so the mappings
		// never chain: "cs" becomes "zh" while "cz" becomes "cs". Codes not listed pass through
		// unchanged, and a null argument fails on compareTo and returns as the invalid-language
		// SIPSException.
		String language = isoLang;
        
		try {
            
			if (isoLang.compareTo("ge") == 0) {
				language = "de";
			}
			if (isoLang.compareTo("cs") == 0) {
				language = "zh";
			}
			if (isoLang.compareTo("sp") == 0) {
				language = "es";
			}
			if (isoLang.compareTo("jp") == 0) {
				language = "ja";
			}
			if (isoLang.compareTo("du") == 0) {
				language = "nl";
			}
			if (isoLang.compareTo("po") == 0) {
				language = "pt";
			}
			if (isoLang.compareTo("sw") == 0) {
				language = "sv";
			}
			if (isoLang.compareTo("cz") == 0) {
				language = "cs";
			}
            
			return language;
            
		} catch (Exception e) {
			throw new SIPSException(Nls.getErrorMessage("Invalid_language") + " : Constant.properties");
		}
	}

	/**
	 * Transcription du code langue iso en code langue sips
	 * @param isoLang
	 * @return
	 * @throws Exception
	 */
	protected String langIso2Sips(String isoLang) throws Exception {
		// Only "es" and "cs" are renamed, to "sp" and "cz"; every other code is returned
		// unchanged.
		String language = isoLang;
        
		try {
			if (isoLang.compareTo("es") == 0) {
				language = "sp";
			}
			if (isoLang.compareTo("cs") == 0) {
				language = "cz";
			}
            
			return language;
            
		} catch (Exception e) {
			throw new SIPSException(Nls.getErrorMessage("Invalid_language") + " : Constant.properties");
		}
	}

	/**
	 * Transcription du code langue sips en Locale
	 * @param language
	 * @return
	 * @throws Exception
	 */
	protected Locale lang2Locale(String language) throws Exception {
		// Expects the short codes produced by langIso2Sips, such as "sp" and "sw". Any code not
		// listed here, including "es", falls back to English instead of failing, while a null
		// argument ends in the Invalid_format SIPSException.
		try {
            
			if (language.compareTo("fr") == 0) {
				return Locale.FRENCH;
			}
			if (language.compareTo("en") == 0) {
				return Locale.ENGLISH;
			}
			if (language.compareTo("ge") == 0) {
				return Locale.GERMAN;
			}
			if (language.compareTo("sp") == 0) {
				return new Locale("es", "ES");
			}
			if (language.compareTo("it") == 0) {
				return Locale.ITALIAN;
			}
			if (language.compareTo("da") == 0) {
				return new Locale("da", "DK");
			}
			if (language.compareTo("fi") == 0) {
				return new Locale("fi", "FI");
			}
			if (language.compareTo("sw") == 0) {
				return new Locale("sv", "SE");
			}
			if (language.compareTo("po") == 0) {
				return new Locale("pt", "PT");
			}
			if (language.compareTo("du") == 0) {
				return new Locale("nl", "NL");
			}
			if (language.compareTo("no") == 0) {
				return new Locale("no", "NO");
			}
			if (language.compareTo("jp") == 0) {
				return new Locale("ja", "JA");
			}
			if (language.compareTo("ko") == 0) {
				return new Locale("ko", "KO");
			}
			if (language.compareTo("zh") == 0) {
				return Locale.SIMPLIFIED_CHINESE;
			}
			if (language.compareTo("ct") == 0) {
				return Locale.TRADITIONAL_CHINESE;
			}
			if (language.compareTo("pl") == 0) {
				return new Locale("pl", "PL");
			}
			if (language.compareTo("cs") == 0) {
				return new Locale("cs", "CZ");
			}
            
			return Locale.ENGLISH;
		} catch (Exception e) {
			throw new SIPSException(Nls.getErrorMessage("Invalid_format") + " : Constant.properties");
		}
	}

	/**
	 * Transcription a partir du code header sips en code html
	 * @param headerFlag
	 * @return
	 * @throws Exception
	 */
	protected int header2Code(String headerFlag) throws Exception {
		try {
            
			// The comparison ignores case, so "YES" and "Yes" select HEADER_YES, and every other
			// value, including an empty one, gives HEADER_NO. Both values are parsed from the
			// constants on each call, so a non-numeric constant surfaces as Invalid_format.
			if (headerFlag.toLowerCase().compareTo("yes") == 0) {
				return Integer.valueOf(Nls.getConstant("HEADER_YES")).intValue();
			}
            
			if (headerFlag.toLowerCase().compareTo("no") == 0) {
				return Integer.valueOf(Nls.getConstant("HEADER_NO")).intValue();
			}
            
			return Integer.valueOf(Nls.getConstant("HEADER_NO")).intValue();
		} catch (Exception e) {
			throw new SIPSException(Nls.getErrorMessage("Invalid_format") + " : Constant.properties");
		}
	}

	/**
	 * Retourne le label du block
	 * @param blockCode
	 * @param locale
	 * @return
	 * @throws Exception
	 */
	protected String displayBlockHeader(int blockCode, Locale locale) throws Exception {
		int maxBlockCode = 0;
        
		try {
			// Codes above BLOCK_MAX are replaced by BLOCK_UNKNOWN before the lookup. Codes at or
			// below the maximum, including zero or negatives, are looked up as given, by their
			// decimal text, in the resources for the locale.
			maxBlockCode = Integer.valueOf(Nls.getConstant("BLOCK_MAX")).intValue();
            
			if (blockCode > maxBlockCode) {
				blockCode = Integer.valueOf(Nls.getConstant("BLOCK_UNKNOWN")).intValue();
			}
            
            
			return Nls.getResource(String.valueOf(blockCode), locale);
		} catch (Exception e) {
			throw new SIPSException(Nls.getErrorMessage("Invalid_format") + " : Constant.properties");
		}
	}

	/**
	 * Constructeur de l'element graphique
	 * @param logoCode
	 * @return
	 * @throws Exception
	 */
	protected String displayLogo(String logoCode) throws Exception {
		String imageDir = fpr.getParam("D_LOGO");
		String fileName;
		// With no D_LOGO configured the result is empty, so the image tags get an empty SRC.
		// Otherwise, for example, D_LOGO "/logo/" and code "abc" give "/logo/abc.gif".
		if (imageDir.length() == 0) {
			fileName = "";
		} else {
			fileName = imageDir + logoCode + ".gif";
		}
		return fileName;
	}

	/**
	 * Retourne le code html resultant du block
	 * @param blockCode
	 * @param paymentMeans
	 * @param headerFlag
	 * @param align
	 * @param locale
	 * @return
	 * @throws Exception
	 */
	protected String displayBlock(int blockCode, String[] paymentMeans, int headerFlag, String align, Locale locale) throws Exception {
		StringBuffer imHTML = new StringBuffer();
        
		try {
			int numMPay = 0;
			/* cherche si il y a des moyens de paiement dans le bloc */
			int currentBlockCode = 0;
			// paymentMeans is read as pairs: even indexes hold the button name and odd ones its
			// block number. An odd-length array breaks the i + 1 access and a non-numeric block
			// number breaks the parse; both surface as the Invalid_format SIPSException.
			for (int i = 0; i < paymentMeans.length; i += 2) {
				currentBlockCode = Integer.valueOf(paymentMeans[i + 1]).intValue();
				if (currentBlockCode == blockCode) {
					numMPay++;
				}
			}
			// A block with no means in it returns an empty string, so nothing is drawn for it, not
			// even its header.
			if (numMPay == 0) {
				return imHTML.toString();
            }
			// numMPayOrig keeps the starting count so the loop below can work out how many buttons
			// have already been written.
			int numMPayOrig = numMPay;
            
			/* affiche l'entete de block si le flag le demande */
			if (headerFlag == Integer.valueOf(Nls.getConstant("HEADER_YES")).intValue()) {
                            imHTML.append("<DIV ALIGN="+align+">\n");
                            imHTML.append(displayBlockHeader(blockCode, locale));
				if (blockCode == Integer.valueOf(Nls.getConstant("BLOCK_SSL")).intValue()) {
                                    imHTML.append(" <IMG BORDER=0 SRC=\"");
                                    imHTML.append(displayLogo(Nls.getConstant("SSL_LOGO")));
                                    imHTML.append("\"> :\n");
				}
                            imHTML.append("<br><br>\n");
                            imHTML.append("</DIV>\n");
            }
            
			/* affiche l'ensemble des moyens de paiement du block courant */
                    imHTML.append("<DIV ALIGN=").append(align).append(">\n");
			for (int i = 0; i < paymentMeans.length; i += 2) {
				currentBlockCode = Integer.valueOf(paymentMeans[i + 1]).intValue();
				if (currentBlockCode == blockCode) {
                                    // An image input submits its name together with the click
                                    // coordinates (name.x and name.y), so the chosen means of
                                    // payment comes back as the field name.
                                    imHTML.append("<INPUT TYPE=IMAGE NAME=").append(paymentMeans[i]);
                                    imHTML.append(" BORDER=0 SRC=\"").append(displayLogo(paymentMeans[i])).append("\">\n");
					// After the k-th button, the last button ends the block with a break.
					// Otherwise a break follows when k % 6 is 5, and a spacer image follows in
					// every other case. With 8 means, breaks come after buttons 5 and 8, so the
					// first row holds 5 buttons and later rows up to 6.
					if (--numMPay == 0) {
                                            imHTML.append("<br><br>\n");
						break;
					} else
					if ((((numMPayOrig - numMPay) % 6) != 5)) {
                                            imHTML.append("<IMG SRC=\"").append(displayLogo(Nls.getConstant("INTERVAL"))).append("\">\n");
                                        } else {
                                            imHTML.append("<br><br>\n");
                                        }
                                }
			}
                        imHTML.append("</DIV>\n");
			return imHTML.toString();
		} catch (Exception e) {
			throw new SIPSException(Nls.getErrorMessage("Invalid_format") + " : Constant.properties");
		}
	}

	/**
	 * Cryptage des données 
	 * @param callData
	 * @return
	 * @throws Exception
	 */
	public String sipsPaymentCallFunc(SIPSDataObject callData) throws Exception {
		// initCall must run first, because validation, key derivation and encoding all rely on the
		// merged fields, the transaction id and the transmission date it sets.
		initCall(callData);

		callData.check();

		init(callData.getValue(SIPSCallParm.MERCHANT_COUNTRY), callData.getValue(SIPSCallParm.MERCHANT_ID), callData);

		String fileName;
		if (certifType.equals("")) {
			fileName = certifBase + "." + callData.getValue(SIPSCallParm.MERCHANT_COUNTRY) + "." + callData.getValue(SIPSCallParm.MERCHANT_ID);
		} else {
			fileName = certifBase + "." + callData.getValue(SIPSCallParm.MERCHANT_COUNTRY) + "." + callData.getValue(SIPSCallParm.MERCHANT_ID) + "." + certifType;
		}

		String language = callData.getValue(SIPSCallParm.LANGUAGE);

		// Languages are converted to the short codes before encoding, so "es" is sent as "sp" and
		// "cs" as "cz". The locale lookup further down reads these converted values.
		callData.setValue(SIPSCallParm.LANGUAGE, langIso2Sips(language));

		language = callData.getValue(SIPSCallParm.MERCHANT_LANGUAGE);

		callData.setValue(SIPSCallParm.MERCHANT_LANGUAGE, langIso2Sips(language));

		// on lance le calcul de la cle
		ComputeCardNumberKey ck =
			new ComputeCardNumberKey(
				fileName,
				callData.getValue(SIPSCallParm.AMOUNT),
				callData.getValue(SIPSCallParm.TRANSMISSION_DATE),
				callData.getValue(SIPSCallParm.TRANSACTION_ID));

		String cid = callData.getValue(SIPSCallParm.CUSTOMER_ID);

		// The customer id is ciphered only when present, using two keys derived from the
		// certificate file, the amount, the transmission date and the transaction id. The response
		// side rebuilds the same keys from the same four inputs to decipher it.
		if (cid.compareTo("") != 0) {
			DesCipher desc = new DesCipher(cid, ck.getKey1(), ck.getKey2(), true);
			callData.setValue(SIPSCallParm.CUSTOMER_ID, desc.getCipherMessage());
		}

		// Same five fields, in the same order, as the table in sipsPaymentResponseFunc, where
		// dataDecode reads them by position.
		String theTable[] = {
			SIPSCallParm.AMOUNT,
			SIPSCallParm.TRANSMISSION_DATE,
			SIPSCallParm.TRANSACTION_ID,
			SIPSCallParm.MERCHANT_COUNTRY,
			SIPSCallParm.MERCHANT_ID };
		cypheredMsg = dataEncode(callData, theTable);

		/* Calcul du language */
		Locale locale = lang2Locale(callData.getValue(SIPSCallParm.LANGUAGE));

		/* Gestion de l'affichage de l'en-tete */
		int headerFlag = header2Code(callData.getValue(SIPSCallParm.HEADER_FLAG));
		StringBuffer imHTML = new StringBuffer();

		// The form posts the encoded message as a single hidden DATA field to urlS, in the window
		// named by TARGET; an empty TARGET gives TARGET="".
		imHTML.append("<FORM METHOD=POST ACTION=\"").append(urlS).append("\" TARGET=\"").append(callData.getValue(SIPSCallParm.TARGET)).append("\">\n<INPUT TYPE=HIDDEN NAME=DATA VALUE=\"").append(cypheredMsg).append("\"><BR>\n");

		/* on lit l'ordre de presentation des modules de paiement */
		String blockOrder[] = StringUtil.split(",", callData.getValue(SIPSCallParm.BLOCK_ORDER));

		/* on lit la liste des moyens de paiement */
		String paymentMeans[] = StringUtil.split(",", callData.getValue(SIPSCallParm.PAYMENT_MEANS));

		// Blocks are drawn in the order of BLOCK_ORDER, so "2,1" draws block 2 first. A failure in
		// any block, such as a non-numeric entry in BLOCK_ORDER, ends the loop; blocks already
		// drawn stay in place and the form is still closed below.
		try {
			/* on affiche les modules dans l'ordre */
			for (int i = 0; i < blockOrder.length; i++) {
				imHTML.append(
					displayBlock(Integer.valueOf(blockOrder[i]).intValue(), paymentMeans, headerFlag, callData.getValue(SIPSCallParm.BLOCK_ALIGN), locale));
			}
		} catch (Exception e) {}

		imHTML.append("</FORM>");

		// In debug mode, the collected debug text and a copy of the built form are placed ahead of
		// the form itself, so the resulting page shows them above the buttons.
		if (flag_debug) {
			strMsgDebug.append(
				DisplayHtmlDebug.displayTable("HTML FORM Built successfully")
					+ DisplayHtmlDebug.displayElementTable(imHTML.toString())
					+ DisplayHtmlDebug.displayFooterTable());
			imHTML.insert(0, strMsgDebug.toString() + DisplayHtmlDebug.displayFooterDebug());
		}
	
		return imHTML.toString();
	}

	/**
	 * Decryptage des données 
	 * @param message
	 * @return
	 * @throws Exception
	 */
	public SIPSDataObject sipsPaymentResponseFunc(String message) throws Exception {
		flag_response = true;

		// Positions matter to dataDecode: entries 0 to 2 feed the seal key, and entries 3 and 4
		// give the merchant country and id.
		String theTable[] = {
			SIPSResponseParm.AMOUNT,
			SIPSResponseParm.TRANSMISSION_DATE,
			SIPSResponseParm.TRANSACTION_ID,
			SIPSResponseParm.MERCHANT_COUNTRY,
			SIPSResponseParm.MERCHANT_ID };

		SIPSDataObject sipsData = new SIPSResponseParm();
		// dataDecode fills sipsData, checks the seal and sets cipheredDataField, and everything
		// below depends on it having returned without error.
		dataDecode(message, sipsData, theTable);

		String fileName;
		if (certifType.equals("")) {
			fileName =
				certifBase
					+ "."
					+ sipsData.getValue(SIPSResponseParm.MERCHANT_COUNTRY)
					+ "."
					+ sipsData.getValue(SIPSResponseParm.MERCHANT_ID);
		} else {
			fileName =
				certifBase
					+ "."
					+ sipsData.getValue(SIPSResponseParm.MERCHANT_COUNTRY)
					+ "."
					+ sipsData.getValue(SIPSResponseParm.MERCHANT_ID)
					+ "."
					+ certifType;
		}

		String language = sipsData.getValue(SIPSResponseParm.LANGUAGE);

		// This reverses the request side, so "sp" comes back as "es" and "cz" as "cs", and the
		// caller sees the standard codes.
		sipsData.setValue(SIPSResponseParm.LANGUAGE, langSips2Iso(language));

		language = sipsData.getValue(SIPSResponseParm.MERCHANT_LANGUAGE);

		sipsData.setValue(SIPSResponseParm.MERCHANT_LANGUAGE, langSips2Iso(language));

		/* Calcul de la cle */

		ComputeCardNumberKey ck =
			new ComputeCardNumberKey(
				fileName,
				sipsData.getValue(SIPSResponseParm.AMOUNT),
				sipsData.getValue(SIPSResponseParm.TRANSMISSION_DATE),
				sipsData.getValue(SIPSResponseParm.TRANSACTION_ID));

		String cid = sipsData.getValue(SIPSResponseParm.CIPHERED_CID);

		// CIPHERED_CID is deciphered into CUSTOMER_ID only when it is non-empty; otherwise
		// CUSTOMER_ID keeps whatever dataDecode put there.
		if (cid.compareTo("") != 0) {
			DesCipher desc = new DesCipher(cid, ck.getKey1(), ck.getKey2(), false);
			sipsData.setValue(SIPSResponseParm.CUSTOMER_ID, desc.getClearMessage());
		}

		cid = this.cipheredDataField;

		// The deciphered extra field is appended to DATA after a semicolon, so DATA "a" and clear
		// text "b" give "a;b".
		if (cid.compareTo("") != 0) {
			DesCipher desc = new DesCipher(cid, ck.getKey1(), ck.getKey2(), false);
			String Data = sipsData.getValue(SIPSResponseParm.DATA);
			sipsData.setValue(SIPSResponseParm.DATA, Data + ";" + desc.getClearMessage());
		}

		Enumeration e = sipsData.getKeyEnum();
		// In debug mode, every response field is logged under its key in upper case and then
		// printed through DebugOutputStream.
		if (flag_debug) {
			strMsgDebug.append(DisplayHtmlDebug.displayTable("Response sent by the Payment Server"));
			while (e.hasMoreElements()) {
				String clef = (String) e.nextElement();
				strMsgDebug.append(
					DisplayHtmlDebug.displayElementTable(clef.toUpperCase() + " (" + sipsData.getValue(clef) + ")"));
			}
			strMsgDebug.append(DisplayHtmlDebug.displayFooterTable());
			DebugOutputStream.println(strMsgDebug.toString());
		}

		return sipsData;
	}
    
	/**
	 * Retourne l'id transaction
	 * @return
	 */
	private static long lastTenth;

	/**
	 * Because the method is static and synchronized, the counter is shared by all instances in the
	 * JVM. For example, 1,000,000,000,050 ms gives tenth 10,000,000,000, which mod 864000 is
	 * 64,000; adding 1,000,000 and dropping the leading 1 gives "064000". If ids are requested
	 * faster than ten per second, the counter runs ahead of the clock and catches up later.
	 */
	public static synchronized String getTransactionId() {
		GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
		long time = calendar.getTime().getTime();
		// tenths of a second since 1970, one more than the last id's when the clock has not moved on
		lastTenth = Math.max(time / 100, lastTenth + 1);
		// the tenth of the day in six digits, so an id comes back only after 24 hours
		return String.valueOf(1000000 + lastTenth % 864000).substring(1);
	}

	/**
	 * Decodage des données client
	 */
	public void dataDecode(String message, SIPSDataObject sipsData, String[] theTable) throws SIPSException {
		MaillardCypher mc;
		SimpleNlv nlv = new SimpleNlv();

		// A null message, or one shorter than the 16-character seal, is rejected before any split;
		// the debug variant puts the collected debug text in front of the error.
		if (message == null || message.length() < 16) {
			if (flag_debug) {
				throw new SIPSException(
					strMsgDebug.toString()
						+ DisplayHtmlDebug.displayFooterTable()
						+ DisplayHtmlDebug.displayErrorTable(com.dorvavan.services.cad.commonpay.Nls.getErrorMessage("cannot_read_data")));
			} else {
				throw new SIPSException(DisplayHtmlDebug.displayErrorTable(com.dorvavan.services.cad.commonpay.Nls.getErrorMessage("cannot_read_data")));
			}
		}

		int lmsg = message.length();
		// The last 16 characters are the seal, and only the part before them is deciphered and
		// sealed again further down. For example, a 100-character message gives an 84-character
		// body and a 16-character MAC.
		String MAC = message.substring(lmsg - 16, lmsg);
		message = message.substring(0, lmsg - 16);

		try {
			mc = new MaillardCypher();
			// Any failure to decipher, or to parse the clear text as a SimpleNlv, is reported as
			// cannot_uncypher without the underlying message.
			mc.setCypherMessage(message);

			nlv.fromString(mc.getClearMessage());
		} catch (Exception e) {
			String errorMsg = com.dorvavan.services.cad.commonpay.Nls.getErrorMessage("cannot_uncypher");

			if (flag_debug) {
				throw new SIPSException(
					strMsgDebug.toString()
						+ DisplayHtmlDebug.displayFooterTable()
						+ DisplayHtmlDebug.displayErrorTable(errorMsg));
			} else {
				throw new SIPSException(DisplayHtmlDebug.displayErrorTable(errorMsg));
			}
		}

		Enumeration e = sipsData.getKeyEnum();

		// traitement particulier du code 107 refere a un champ chiffre
		this.cipheredDataField = (String) nlv.get("107");
		// Each response field name is looked up in the constants to get the code it is stored
		// under in the decoded message. The field is set only when that code is neither "000" nor
		// the name itself.
		while (e.hasMoreElements()) {
			String clef = (String) e.nextElement();
			try {
				NlsV2.setPackage("com.dorvavan.services.cad.commonpay");
				String cleNum = NlsV2.getConstant(clef);
				if (cleNum.compareTo("000") != 0 && cleNum.compareTo(clef) != 0) {
					sipsData.setValue(clef, (String) nlv.get(cleNum));
                }
			} catch (Exception ex) {} // On n'est pas oblige de tout remplir dans la reponse.
		}

		// init receives the country and merchant id taken from the message itself, and it runs
		// before certifName is used to derive the seal key, so the message decides which
		// certificate checks it.
		init(sipsData.getValue(theTable[3]), sipsData.getValue(theTable[4]), null);

		MaillardKey mk = new MaillardKey();
		String sealKey = mk.getKey(sipsData.getValue(theTable[0]), sipsData.getValue(theTable[1]), sipsData.getValue(theTable[2]), certifName);

		// The seal is computed over the ciphered body, not the clear text, and compared with the
		// trailing 16 characters; a single differing character ends in "MAC Error".
		DesSeal sdes = new DesSeal(sealKey, message);

		String seal = sdes.getSeal();

		// Fields have already been written into sipsData before this check, so on a mismatch the
		// object is partly filled, though the exception keeps sipsPaymentResponseFunc from
		// returning it.
		if (MAC.compareTo(seal) != 0) {
			if (flag_debug) {
				throw new SIPSException(
					strMsgDebug.toString()
						+ DisplayHtmlDebug.displayFooterTable()
						+ DisplayHtmlDebug.displayErrorTable("MAC Error"));
			} else {
				throw new SIPSException(DisplayHtmlDebug.displayErrorTable("MAC Error"));
			}
		}

        
	}

}
