/*
 * Runs one diagnostic transaction against a local pathfile as a standalone command-line program
 * and prints the same response attributes that DiagWrapper builds. The request is filled by hand
 * instead of from a Dom, api fills response and transData, and any exception is printed instead of
 * thrown.
 */
package com.dorvavan.services.cad.apiserver.components.service.diag;

import com.dorvavan.services.cad.apiserver.components.service.office.SIPSOfficeTransactionParm;
import com.dorvavan.services.cad.common.SIPSDataObject;

public class ExempleDiag {
	public static void main(String[] args) {
    try {
      // The constructor needs a readable pathfile; if it fails, control jumps straight to the
      // final catch.
      SIPSDiagApi api = new SIPSDiagApi("C:\\sips_office\\API\\Server\\diag\\param\\pathfile");

      SIPSDataObject request = new SIPSDiagRequestParm();
      SIPSDataObject response = new SIPSDiagResponseParm();
 
			// Passed as the third argument because several output attributes, such as order_id and
			// payment_date, are read from it and not from response.
			SIPSDataObject transData = new SIPSOfficeTransactionParm();

      // Valeurs informatives diverses
      request.setValue("origin", "toto");
   
			// These four keys identify the transaction to diagnose; the wrapper copies the same
			// keys from the client's Dom attributes.
			request.setValue("merchant_country", "fr");
			request.setValue("merchant_id", "011223344552222");
			request.setValue("transaction_id", "1000");
			request.setValue("payment_date", "20030825");

			// appels à l'api
			api.asoDiagTransaction(request, response, transData);
  		String xmlResponse = "";
	    // Built like formatDiagTransactionResponse, except that the outer name and the inner
	    // element are diag and not diagnostic, so this output differs from the server's.
	    xmlResponse = "<response component=\"diag\" name=\"diag\">"+
	      						"<diag "+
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
			System.out.println("xmlResponse = " + xmlResponse);
    }
    catch (Exception e) {
		  // Catches every exception, including api failures, prints its toString and returns
		  // normally.
		  System.out.println("Error = " + e);
    }
  }
}
