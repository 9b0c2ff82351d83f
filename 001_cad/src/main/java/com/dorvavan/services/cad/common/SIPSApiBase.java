package com.dorvavan.services.cad.common;

import com.dorvavan.services.cad.common.a.a;
import com.dorvavan.services.cad.common.a.c;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Classe de base pour les modules d'API SIPS.
 */
public abstract class SIPSApiBase {
	protected c fpr;
	protected String certifBase;
	protected String urlS;
	protected String cypheredMsg;

	protected abstract String dataEncode(SIPSDataObject d, String[] env) throws SIPSException;

	protected abstract void dataDecode(String data, SIPSDataObject d, String[] env) throws SIPSException;

	protected abstract void init(String merchantCountry, String merchantId, SIPSDataObject callData) throws SIPSException;
	
	
	/**
	 * Retourne un identifiant de transaction à partir de l'heure système. Version statique.
	 */
	public static String getTransactionId() {
		// Les 7 derniers chiffres de l'heure système en millisecondes
		Calendar calendar = GregorianCalendar.getInstance();
		// Keeps the last 7 digits of epoch millis, e.g. 1234567890123 gives "7890123"; ids repeat
		// every 10^7 ms (about 2.8 hours), and calls in the same millisecond get the same id.
		String date = String.valueOf(((GregorianCalendar) calendar).getTime().getTime());
		return (date.substring(date.length() - 7));
	}
	
	/**
	 * Retourne un identifiant de transaction à partir de l'heure système.
	 */
	public String getNewTransactionId() {
	    return getTransactionId();
	}
	
	public byte[] getCypheredMsg(){
		// cypheredMsg must be set before this call; null fails on toCharArray.
		return a.if__5(cypheredMsg.toCharArray());
	}
	
	public String getCypheredMsgToString(){
		return cypheredMsg;
	}
	
}
