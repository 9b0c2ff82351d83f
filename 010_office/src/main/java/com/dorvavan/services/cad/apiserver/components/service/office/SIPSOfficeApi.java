package com.dorvavan.services.cad.apiserver.components.service.office;

import com.dorvavan.services.cad.common.SIPSDataObject;
import com.dorvavan.services.cad.common.SIPSException;

import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Classe exploitant le serveur ASOWEB.
 * Elle implemente le protocole d'echange avec le serveur ASOWEB.
 * 
 * 
 */
public class SIPSOfficeApi extends SIPSApi {

	///// ATTRIBUTS /////


	public static String ASO_CODE_VALIDATE = "VA";
	public static String ASO_CODE_SPLIT = "SP";
	public static String ASO_CODE_CANCEL = "CA";
	public static String ASO_CODE_CREDIT = "CR";
	public static String ASO_CODE_ADVICE = "AD";
	public static String ASO_CODE_AUTHOR = "AU";
	public static String ASO_CODE_DUPLICATE = "DU";
	public static String ASO_CODE_READ = "RD";
	public static String ASO_CODE_PREPAID = "AP";
	public static String ASO_CODE_CREDIT_HOLDER = "CH";
	public static String ASO_CODE_ELV_AUTHOR = "EL";
	public static String ASO_CODE_SETTLE = "ST";
	public static String ASO_CODE_FINANCE = "FI";
	public static String ASO_CODE_DIRECT_DEBIT = "DD";
	public static String ASO_CODE_CREDIT_TRANSFERT = "CT";

	// Acces au proxy, propre a chaque objet (son fichier properties)
	private SIPSConnexionApi connect;


	///// CONSTRUCTOR /////

	/**
	 * Cree un objet Office.
	 * 
	 * @param pathFile le nom du fichier properties (SIPSOffice.properties).
	 * 
	 * @exception FileNotFoundException fichier non trouve.
	 * 
	 * @throws SIPSException certaines valeurs du fichier properties sont mal
	 *  ou non renseignees.
	 * 
	 */
	public SIPSOfficeApi(String pathFile)
        throws FileNotFoundException, SIPSException {

		super(pathFile);

		// Appel de l'acces au proxy
		connect = new SIPSConnexionApi(pathFile);
	}


	///// PUBLIC METHODS /////


    /**
     * Validation.
     * 
     * @param sipsData l'objet DataObject - passe en entree / sortie - 
     *  qui contient les properties de la requete.
     * 
     * @param response l'objet DataObject qui contient les properties
     *  de la reponse.
     *
     * @exception Exception - nombreuses causes possibles.
     * 
     */
	public void asoValidateTransaction(
		SIPSDataObject sipsData, 
		SIPSDataObject response)
		throws Exception {

		sipsData.setValue(
			SIPSOfficeRequestParm.PROCESSING_CODE,
			ASO_CODE_VALIDATE);
		connect.asoCardProcessManagementTransaction(sipsData, response);

	}

    /**
     * Split.
     * 
     * @param sipsData l'objet SIPSDataObject - passe en entree / sortie -
     *  qui contient les properties de la requete.
     * 
     * @param response l'objet SIPSDataObject qui contient les properties
     *  de la reponse.
     * 
     * @exception Exception nombreuses causes possibles.
     * 
     */
	public void asoSplitTransaction(
		SIPSDataObject sipsData, 
		SIPSDataObject response)
		throws Exception {

		sipsData.setValue(
			SIPSOfficeRequestParm.PROCESSING_CODE,
			ASO_CODE_SPLIT);
		connect.asoCardProcessManagementTransaction(sipsData, response);

	}

    /**
     * Cancel.
     * 
     * @param sipsData l'objet SIPSDataObject - passe en entree / sortie -
     *  qui contient les properties de la requete.
     * 
     * @param response l'objet SIPSDataObject qui contient les properties
     *  de la reponse.
     * 
     * @exception Exception nombreuses causes possibles.
     * 
     */
	public void asoCancelTransaction(
		SIPSDataObject sipsData, 
		SIPSDataObject response)
		throws Exception {

		sipsData.setValue(
			SIPSOfficeRequestParm.PROCESSING_CODE,
			ASO_CODE_CANCEL);
		connect.asoCardProcessManagementTransaction(sipsData, response);

	}

	
    /**
     * Credit.
     * 
     * @param sipsData l'objet SIPSDataObject - passe en entree / sortie -
     *  qui contient les properties de la requete.
     * 
     * @param response l'objet SIPSDataObject qui contient les properties
     *  de la reponse.
     * 
     * @exception Exception nombreuses causes possibles.
     * 
     */
	public void asoCreditTransaction(
		SIPSDataObject sipsData, 
		SIPSDataObject response)
		throws Exception {

		sipsData.setValue(
			SIPSOfficeRequestParm.PROCESSING_CODE,
			ASO_CODE_CREDIT);
		connect.asoCardProcessManagementTransaction(sipsData, response);

	}



    /**
     * Advice.
     * 
     * @param sipsData l'objet SIPSDataObject - passe en entree / sortie -
     *  qui contient les properties de la requete.
     * 
     * @param response l'objet SIPSDataObject qui contient les properties
     *  de la reponse.
     * 
     * @throws SIPSException certaines valeurs du fichier properties sont mal
     *  ou non renseignees.
     * 
     * @exception Exception nombreuses causes possibles.
     * 
     */
	public void asoAdviceTransaction(
		SIPSDataObject sipsData, 
		SIPSDataObject response)
		throws Exception {

		sipsData.setValue(
			SIPSOfficeRequestParm.PROCESSING_CODE,
			ASO_CODE_ADVICE);
		if (sipsData.getValue(SIPSOfficeRequestParm.AMOUNT).length() == 0) {
			sipsData.setValue(SIPSOfficeRequestParm.AMOUNT, getTransactionId());
		}
		connect.asoCardProcessManagementTransaction(sipsData, response);
	}


    /**
     * Author.
     * 
     * @param sipsData SIPSDataObject - qui contient les properties de la requete -
     *  passe en entree / sortie - .
     * 
     * @param response  l'objet SIPSDataObject qui contient les properties
     *  de la reponse.
     * 
     * @throws SIPSException certaines valeurs du fichier properties sont mal
     *  ou non renseignees.
     * 
     * @exception Exception nombreuses causes possibles.
     * 
     */
	public void asoAuthorTransaction(
		SIPSDataObject sipsData, 
		SIPSDataObject response)
		throws Exception {

		sipsData.setValue(
			SIPSOfficeRequestParm.PROCESSING_CODE,
			ASO_CODE_AUTHOR);
		String myData = sipsData.getValue(SIPSOfficeRequestParm.DATA);
		if ((myData.indexOf("NB_PAYMENT=") >= 0)
			&& (myData.indexOf("SEQUENCE=") >= 0)) {
			sipsData.setValue(
				SIPSOfficeRequestParm.PAYMENT_DATE,
				sipsData.getValue(SIPSOfficeRequestParm.PAYMENT_DATE));
		} else {
			sipsData.setValue(SIPSOfficeRequestParm.PAYMENT_DATE, getPaymentDate());
		}
		connect.asoCardProcessManagementTransaction(sipsData, response);

	}

    /**
     * Settle.
     * 
     * @param sipsData data object - passe en entree en sortie -,
     *  qui contient les properties de la requete.
     * 
     * @param response l'objet SIPSDataObject qui contient les properties
     *  de la reponse.
     * 
     * @throws SIPSException certaines valeurs du fichier properties sont mal
     *  ou non renseignees.
     * 
     * @exception Exception nombreuses causes possibles.
     * 
     */
	public void asoSettleTransaction(
		SIPSDataObject sipsData, 
		SIPSDataObject response)
		throws Exception {

		sipsData.setValue(
			SIPSOfficeRequestParm.PROCESSING_CODE,
			ASO_CODE_SETTLE);
		sipsData.setValue(SIPSOfficeRequestParm.PAYMENT_DATE, getPaymentDate());
		connect.asoCardProcessManagementTransaction(sipsData, response);
	}

    /**
     * Finance.
     * 
     * @param sipsData l'objet SIPSDataObject - passe en entree / sortie -
     *  qui contient les properties de la requete.
     * 
     * @param response l'objet SIPSDataObject qui contient les properties
     *  de la reponse.
     * 
     * @throws SIPSException certaines valeurs du fichier properties sont mal
     *  ou non renseignees.
     * 
     * @exception Exception nombreuses causes possibles.
     * 
     */
	public void asoFinanceTransaction(
		SIPSDataObject sipsData, 
		SIPSDataObject response)
		throws Exception {

		sipsData.setValue(
			SIPSOfficeRequestParm.PROCESSING_CODE,
			ASO_CODE_FINANCE);
		sipsData.setValue(SIPSOfficeRequestParm.PAYMENT_DATE, getPaymentDate());
		connect.asoCardProcessManagementTransaction(sipsData, response);
	}

    /**
     * Duplicate.
     * 
     * @param sipsData l'objet SIPSDataObject - passe en entree / sortie -
     *  qui contient les properties de la requete.
     * 
     * @param response l'objet SIPSDataObject qui contient les properties
     *  de la reponse.
     * 
     * @exception Exception nombreuses causes possibles.
     * 
     */
	public void asoDuplicateTransaction(
		SIPSDataObject sipsData, 
		SIPSDataObject response)
		throws Exception {

		sipsData.setValue(
			SIPSOfficeRequestParm.PROCESSING_CODE,
			ASO_CODE_DUPLICATE);
		String myData = sipsData.getValue(SIPSOfficeRequestParm.DATA);
		if ((myData.indexOf("NB_PAYMENT=") >= 0)
			&& (myData.indexOf("SEQUENCE=") >= 0)) {
			sipsData.setValue(
				SIPSOfficeRequestParm.PAYMENT_DATE,
				sipsData.getValue(SIPSOfficeRequestParm.PAYMENT_DATE));
		} else {
			sipsData.setValue(SIPSOfficeRequestParm.PAYMENT_DATE, getPaymentDate());
		}

		connect.asoCardProcessManagementTransaction(sipsData, response);

	}

    /**
     * Read.
     * 
     * @param sipsData l'objet SIPSDataObject - passe en entree / sortie -
     *  qui contient les properties de la requete.
     * 
     * @param response l'objet SIPSDataObject qui contient les properties
     *  de la reponse.
     * 
     * @param transData l'objet SIPSDataObject qui recoit les donnees
     *  de la transaction.
     * 
     * @exception Exception nombreuses causes possibles.
     * 
     */
	public void asoReadTransaction(
		SIPSDataObject sipsData, 
		SIPSDataObject response, 
		SIPSDataObject transData)
		throws Exception {

		sipsData.setValue(
			SIPSOfficeRequestParm.PROCESSING_CODE,
			ASO_CODE_READ);
		sipsData.setValue(SIPSOfficeRequestParm.AMOUNT, getTransactionId());

		connect.asoCardProcessTransaction(sipsData, response, transData);

	}

    /**
     * Gestion du credit d'une carte.
     * 
     * @param sipsData l'objet SIPSDataObject - passe en entree / sortie -
     *  qui contient les properties de la requete.
     * 
     * @param response l'objet SIPSDataObject qui contient les properties
     *  de la reponse.
     * 
     * @exception Exception nombreuses causes possibles.
     * 
     */
	public void asoCreditHolderTransaction(
		SIPSDataObject sipsData, 
		SIPSDataObject response)
		throws Exception {

		sipsData.setValue(
			SIPSOfficeRequestParm.PROCESSING_CODE,
			ASO_CODE_CREDIT_HOLDER);
		sipsData.setValue(SIPSOfficeRequestParm.PAYMENT_DATE, getPaymentDate());

		connect.asoCardProcessManagementTransaction(sipsData, response);

	}

    /**
     * Prepaid.
     * 
     * @param sipsData data object - en entree et en sortie -, qui contient les properties 
     *  de la requete.
     * 
     * @param response l'objet SIPSDataObject qui contient les properties
     *  de la reponse.
     * 
     * @throws SIPSException certaines valeurs du fichier properties sont mal
     *  ou non renseignees.
     * 
     * @exception Exception nombreuses causes possibles.
     *
     */
	public void asoPrepaidTransaction(
		SIPSDataObject sipsData, 
		SIPSDataObject response)
		throws Exception {

		sipsData.setValue(
			SIPSOfficeRequestParm.PROCESSING_CODE,
			ASO_CODE_PREPAID);
		sipsData.setValue(SIPSOfficeRequestParm.PAYMENT_DATE, getPaymentDate());

		connect.asoCardProcessManagementTransaction(sipsData, response);
	}

	/**
	 * Autorisation ELV.
	 *
	 * @param sipsData l'objet SIPSDataObject - passe en entree / sortie -
	 *  qui contient les properties de la requete.
	 *
	 * @param response l'objet SIPSDataObject qui contient les properties
	 *  de la reponse.
	 *
	 * @exception Exception nombreuses causes possibles.
	 *
	 */
	public void asoELVAuthor(
	    SIPSDataObject sipsData, 
	    SIPSDataObject response)
		throws Exception {

		sipsData.setValue(
			SIPSOfficeRequestParm.PROCESSING_CODE,
			ASO_CODE_ELV_AUTHOR);
		sipsData.setValue(SIPSOfficeRequestParm.PAYMENT_DATE, getPaymentDate());

		connect.asoCardProcessManagementTransaction(sipsData, response);
	}
	
    /**
     * Ordre de debit 
     * 
     * @param sipsData data object - en entree et en sortie -, qui contient les properties 
     *  de la requete.
     * 
     * @param response l'objet SIPSDataObject qui contient les properties
     *  de la reponse.
     * 
     * @throws SIPSException certaines valeurs du fichier properties sont mal
     *  ou non renseignees.
     * 
     * @exception Exception nombreuses causes possibles.
     *
     */
	public void asoDirectDebitTransaction(
		SIPSDataObject sipsData, 
		SIPSDataObject response)
		throws Exception {

		sipsData.setValue(
			SIPSOfficeRequestParm.PROCESSING_CODE,
			ASO_CODE_DIRECT_DEBIT);
		sipsData.setValue(SIPSOfficeRequestParm.PAYMENT_DATE, getPaymentDate());
		sipsData.setValue(SIPSOfficeRequestParm.CARD_TYPE, "INTL_DDEBIT");

		connect.asoCardProcessManagementTransaction(sipsData, response);
	}
	

    /**
     * Transfert de credit
     * 
     * @param sipsData data object - en entree et en sortie -, qui contient les properties 
     *  de la requete.
     * 
     * @param response l'objet SIPSDataObject qui contient les properties
     *  de la reponse.
     * 
     * @throws SIPSException certaines valeurs du fichier properties sont mal
     *  ou non renseignees.
     * 
     * @exception Exception nombreuses causes possibles.
     *
     */
	public void asoCreditTransferTransaction(
		SIPSDataObject sipsData, 
		SIPSDataObject response)
		throws Exception {

		sipsData.setValue(
			SIPSOfficeRequestParm.PROCESSING_CODE,
			ASO_CODE_CREDIT_TRANSFERT);
		sipsData.setValue(SIPSOfficeRequestParm.PAYMENT_DATE, getPaymentDate());

		sipsData.setValue(SIPSOfficeRequestParm.CARD_TYPE, "CT_TRANSFER");

		connect.asoCardProcessManagementTransaction(sipsData, response);
	}
	
    /**
     * TransactionId.
     * 
     * @return un String contenant un id de transaction.
     * 
     */
	public static String getTransactionId() {
		GregorianCalendar current =
			(GregorianCalendar) GregorianCalendar.getInstance();
		String hour = String.valueOf(current.get(Calendar.HOUR_OF_DAY));
		if (hour.length() == 1)
			hour = "0" + hour;
		String min = String.valueOf(current.get(Calendar.MINUTE));
		if (min.length() == 1)
			min = "0" + min;
		String sec = String.valueOf(current.get(Calendar.SECOND));
		if (sec.length() == 1)
			sec = "0" + sec;
		return new String(hour + min + sec);
	}

    /**
     * PaymentDate.
     * 
     * @return un String contenant un date.
     * 
     */
	public static String getPaymentDate() {

		Calendar cal = Calendar.getInstance();
		String year = String.valueOf(cal.get(Calendar.YEAR));
		String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
		if (month.length() == 1)
			month = "0" + month;
		String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		if (day.length() == 1)
			day = "0" + day;

		return new String(year + month + day);
	}
}
