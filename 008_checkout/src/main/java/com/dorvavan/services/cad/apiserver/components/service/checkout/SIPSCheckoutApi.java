package com.dorvavan.services.cad.apiserver.components.service.checkout;

import com.dorvavan.services.cad.common.SIPSDataObject;
import com.dorvavan.services.cad.common.SIPSException;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Classe d'appel aux fonctions Checkout (3D, wallet, Buyster).
 */
public class SIPSCheckoutApi extends SIPSApi{

	public static String ASO_CODE_CHECKENROLL3D = "I3";
	public static String ASO_CODE_AUTHOR3D = "A3";
	public static String ASO_CODE_AUTHENT3D = "L3";
	public static String ASO_CODE_MERCHANTWALLET_ORDER = "MO";
	
	public static String ASO_CODE_BUYSTER_INIT = "BI";
	public static String ASO_CODE_BUYSTER_CONFIRM = "BC";
	public static String ASO_CODE_CHECKENROLL3DWITHWALLET = "W3";
	private  SIPSConnexionApi connect;

	/**
	 * Constructeur
	 *
	 * @param p_config_file contient le chemin menant au dossier de configuration
	 * @exception SIPSException
	 * @exception FileNotFoundException
	 */

	public SIPSCheckoutApi(String p_config_file) throws FileNotFoundException, SIPSException {
		super(p_config_file);
		// The connection is built from the same configuration path as the parent. If either
		// constructor throws, no object is created.
		connect = new SIPSConnexionApi(p_config_file);
	}

	/**
	 *
	 * Cette méthode permet de vérifier l'inscription au niveau 3D.
	 *
	 * @param sipsData l'objet transactionnel en entrée
	 * @param response l'objet transactionnel en sortie
	 * @exception Exception
	 */
	
	
	public  void  checkEnroll3d(SIPSDataObject sipsData, SIPSDataObject response) throws Exception {	
		// Every call writes its processing code into the caller's request object, replacing any
		// code already there. The same object then goes to the connection.
		sipsData.setValue(SIPSCheckoutRequestParm.PROCESSING_CODE, ASO_CODE_CHECKENROLL3D);
		connect.asoCardProcessManagementTransaction(sipsData, response);
		return ;
	}

	/**
	 *
	 * Cette méthode permet de demander une autorisation 3D.
	 *
	 * @param sipsData l'objet transactionnel en entrée
	 * @param response l'objet transactionnel en sortie
	 * @exception Exception
	 */
	 
	
	public void author3D(SIPSDataObject sipsData, SIPSDataObject response) throws Exception {
	sipsData.setValue(SIPSCheckoutRequestParm.PROCESSING_CODE, ASO_CODE_AUTHOR3D);
		connect.asoCardProcessManagementTransaction(sipsData, response);
		return ;
	}

	/**
	 *
	 * Cette méthode permet d'authentifier la reponse d'authentification 3D.
	 *
	 * @param sipsData l'objet transactionnel en entrée
	 * @param response l'objet transactionnel en sortie
	 * @exception Exception
	 */
	 
	
	public void authent3D(SIPSDataObject sipsData, SIPSDataObject response) throws Exception {
		sipsData.setValue(SIPSCheckoutRequestParm.PROCESSING_CODE, ASO_CODE_AUTHENT3D);
		connect.asoCardProcessManagementTransaction(sipsData, response);
	return ;
	}
	/**
	 *
	 * Cette méthode permet d'enregistrer un compte sur le Wallet
	 *
	 * @param sipsData l'objet transactionnel en entrée
	 * @param response l'objet transactionnel en sortie
	 * @exception Exception
	 */
	public void merchantWalletOrder(SIPSDataObject sipsData, SIPSDataObject response)  throws Exception {
	sipsData.setValue(SIPSCheckoutRequestParm.PROCESSING_CODE, ASO_CODE_MERCHANTWALLET_ORDER);
		sipsData.setValue(SIPSCheckoutRequestParm.PAYMENT_DATE, getPaymentDate());
		// Any card number and validity the caller set are replaced by empty strings, so none are
		// sent. An empty value passes the length limit and skips the numeric check.
		sipsData.setValue(SIPSCheckoutRequestParm.CARD_VALIDITY, "");
		sipsData.setValue(SIPSCheckoutRequestParm.CARD_NUMBER, "");
		connect.asoCardProcessManagementTransaction(sipsData, response);
		return ;
	}
	/**
	 *
	 * Cette méthode permet d'initialiser une commande Buyster.
	 *
	 * @param sipsData l'objet transactionnel en entrée
	 * @param response l'objet transactionnel en sortie
	 * @exception Exception
	 */
	public void buysterInit(SIPSDataObject sipsData, SIPSDataObject response)  throws Exception {
	sipsData.setValue(SIPSCheckoutRequestParm.PROCESSING_CODE, ASO_CODE_BUYSTER_INIT);
		sipsData.setValue(SIPSCheckoutRequestParm.PAYMENT_DATE, getPaymentDate());
		// The compact date and the ISO date-time come from two separate clock reads, so they can
		// differ across midnight.
		sipsData.setValue(SIPSCheckoutRequestParm.ISO8601_TRANSACTION_DATETIME, getIsoPaymentDate());
		connect.asoCardProcessManagementTransaction(sipsData, response);
		return ;
	}
	/**
	 *
	 * Cette méthode permet de confirmer une commande Buyster.
	 *
	 * @param sipsData l'objet transactionnel en entrée
	 * @param response l'objet transactionnel en sortie
	 * @exception Exception
	 */
	public void buysterConfirm(SIPSDataObject sipsData, SIPSDataObject response)  throws Exception {
	sipsData.setValue(SIPSCheckoutRequestParm.PROCESSING_CODE, ASO_CODE_BUYSTER_CONFIRM);
		sipsData.setValue(SIPSCheckoutRequestParm.PAYMENT_DATE, getPaymentDate());
		// These values replace any amount and currency the caller set.
		sipsData.setValue(SIPSCheckoutRequestParm.AMOUNT, "100");
		sipsData.setValue(SIPSCheckoutRequestParm.CURRENCY_CODE, "978");
		connect.asoCardProcessManagementTransaction(sipsData, response);
	return ;
	}
	/**
	 *
	 * Cette méthode permet de générer une Transaction_id
	 *
	 * @return res un String composé de 6chiffres représentant l'heure courante
	 */
	public static String  getTransactionId() {
		// Builds HHmmss from the default time zone, each part padded to two digits. For example,
		// 9:05:07 gives "090507". The six digits fit LG_TRANSACTION_ID and pass its numeric check.
		// Two calls within the same second return the same value.
		GregorianCalendar gregCalendar = (GregorianCalendar)GregorianCalendar.getInstance();
		String hh=String.valueOf(gregCalendar.get(Calendar.HOUR_OF_DAY));
		if( hh.length() ==1 )
			hh = "0" + hh;
		String mm=String.valueOf(gregCalendar.get(Calendar.MINUTE));
		if( mm.length() ==1 )
			mm = "0" + mm;
		String ss=String.valueOf(gregCalendar.get(Calendar.SECOND));
		if( ss.length() ==1 )
			ss = "0" + ss;
		return hh + mm + ss;
	}

	/**
	 *
	 * Cette méthode permet de générer une variable de type payment_date à partir
	 * de la date du jour
	 *
	 * @return un String contenant la date du jour au format "yyyyMMdd"
	 */
	public static String getPaymentDate(){
		// Eight digits in the default time zone, matching LG_PAYMENT_DATE and its numeric check. A
		// new formatter is built on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		return dateFormat.format(new Date());
	}
	/**
	 *
	 * Cette méthode permet de générer une variable de type iso8601_transaction_datetime à partir
	 * de la date du jour
	 *
	 * @return un String contenant la date courante au format "yyyy-MM-dd'T'HH:mm:ss+hh:mm"
	 */
	public static String getIsoPaymentDate(){
		SimpleDateFormat transactionDateTimeFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
		StringBuffer transactionDateTimeBuffer = new StringBuffer (transactionDateTimeFormater.format(new Date()));
		// SimpleDateFormat prints a Z offset as a sign and four digits with no colon, so the text
		// is 19 characters of date and time plus five, 24 in all. Inserting at index 22 splits the
		// offset into hours and minutes, turning +0100 into +01:00, which gives 25 characters:
		// exactly LG_ISO8601_TRANSACTION_DATETIME.
		return transactionDateTimeBuffer.insert(22, ":").toString();
	}
	/**
	 *
	 * Cette méthode permet de vérifier l'inscription au niveau 3D en incluant la création d'un Wallet
	 *
	 * @param sipsData l'objet transactionnel en entrée
	 * @param response l'objet transactionnel en sortie
	 * @exception Exception
	 */
	public void  checkEnroll3dWithWallet(SIPSDataObject sipsData, SIPSDataObject response) throws Exception {
		sipsData.setValue(SIPSCheckoutRequestParm.PROCESSING_CODE, ASO_CODE_CHECKENROLL3DWITHWALLET);
		connect.asoCardProcessManagementTransaction(sipsData, response);
		return ;
	}

}
