package com.dorvavan.services.cad.apiserver.components.service.diag;

import com.dorvavan.services.cad.apiserver.components.service.office.SIPSOfficeApi;
import com.dorvavan.services.cad.apiserver.components.service.office.SIPSOfficeRequestParm;
import com.dorvavan.services.cad.common.SIPSDataObject;
import com.dorvavan.services.cad.common.SIPSException;

import java.io.FileNotFoundException;
import java.util.Enumeration;

/**
 * API de diagnostic : l'API Office, dont le diagnostic d'une transaction est la lecture de son
 * enregistrement (code RD) sur le serveur de paiement.
 */
public class SIPSDiagApi extends SIPSOfficeApi {

	/**
	 * @param pathFile le fichier de parametres (F_CERTIFICATE, PROXY_HOST, PROXY_PORT).
	 */
	public SIPSDiagApi(String pathFile)
		throws FileNotFoundException, SIPSException {

		super(pathFile);
	}

	/**
	 * Diagnostic.
	 *
	 * @param request la requete de diagnostic (SIPSDiagRequestParm), verifiee par ses regles.
	 *
	 * @param response recoit la reponse du serveur.
	 *
	 * @param transData recoit l'enregistrement de la transaction quand la reponse est 00.
	 *
	 * @exception Exception nombreuses causes possibles.
	 */
	public void asoDiagTransaction(
		SIPSDataObject request,
		SIPSDataObject response,
		SIPSDataObject transData)
		throws Exception {

		request.check();
		SIPSDataObject officeRequest = new SIPSOfficeRequestParm();
		for (Enumeration e = request.getKeyEnum(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			officeRequest.setValue(key, request.getValue(key));
		}
		asoReadTransaction(officeRequest, response, transData);
	}
}
