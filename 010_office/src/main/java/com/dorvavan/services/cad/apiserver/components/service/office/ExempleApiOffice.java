/*
 * Builds a request, fills it with sample order and card fields, sends one authorisation through
 * the office API object and prints selected response fields. The request and response objects are
 * created up front, and the call fills the response in place. Any exception from building the API,
 * setting values or the call ends the run in the catch at the bottom, which prints the error
 * instead of rethrowing it.
 */
package com.dorvavan.services.cad.apiserver.components.service.office;

import com.dorvavan.services.cad.common.SIPSDataObject;

/**
 * Samples for the GEBCA Office API.
 *
 */
public class ExempleApiOffice
{

    public static void main(String argv[]) {
        try {
           // The argument is the path of the parameter file handed to the API constructor; if
           // construction fails, nothing below runs.
           SIPSOfficeApi api = new SIPSOfficeApi("D:\\pathfile");
           SIPSDataObject request = new SIPSOfficeRequestParm();
           SIPSDataObject response = new SIPSOfficeResponseParm();

           // Keys are plain strings; five of them match the public name constants of SIPSApi
           // (merchant_id, merchant_country, transaction_id, currency_code, amount).
           request.setValue( "origin", "toto");
           request.setValue( "merchant_country", "fr");
           request.setValue( "merchant_id", "000000000005555");
           request.setValue( "transaction_id", "70346");
           request.setValue( "currency_code", "826");
           request.setValue( "amount", "200" );
           request.setValue( "card_number", "498465123123123200");
           request.setValue( "cvv_flag", "0");
           // Empty values are kept in the request; if it is encoded through SIPSApi.dataEncode,
           // zero-length values are left out of the message.
           request.setValue( "cvv_key", "");
           request.setValue( "card_validity", "200807");
           request.setValue( "card_type", "VISA");
           request.setValue( "return_context", "");
           request.setValue( "order_id", "OI_131100_8744");
           request.setValue( "capture_mode", "AUTHOR_CAPTURE");
           request.setValue( "capture_day", "2");
           request.setValue( "data","AVS;CHECK=2;LINE1=2;POSTCODE=0;/AVS;ceci est un test");
           request.setValue( "order_validity", "");
           request.setValue( "alternate_certificate", "");

           //--------------------------------------------
           // --------   Autorisation sample  -----------
           //--------------------------------------------
           api.asoAuthorTransaction(request,response);

           // Each value is read through a response-name constant, so the printed labels need not
           // match the key names.
           System.out.println( "Autor Results\n");
           System.out.println( "diag_response_code = "      + response.getValue( SIPSOfficeResponseParm.TRANSACTION_RESPCODE ));
           System.out.println( "diag_time = "               + response.getValue( SIPSOfficeResponseParm.TRANSACTION_TIME ));
           System.out.println( "diag_date = "               + response.getValue( SIPSOfficeResponseParm.TRANSACTION_DATE ));
           System.out.println( "diag_certificate = "        + response.getValue( SIPSOfficeResponseParm.TRANSACTION_CERTIFICATE ));
           System.out.println( "merchant_id = "             + response.getValue( SIPSOfficeResponseParm.MERCHANT_ID ));
           System.out.println( "merchant_country = "        + response.getValue( SIPSOfficeResponseParm.MERCHANT_COUNTRY ));
           System.out.println( "transaction_id = "          + response.getValue( SIPSOfficeResponseParm.TRANSACTION_ID ));
           System.out.println( "avs_response_code = "       + response.getValue( SIPSOfficeResponseParm.AVS_RESPONSE_CODE ));
           System.out.println( "new_amount = "              + response.getValue( SIPSOfficeResponseParm.AMOUNT ));
           System.out.println( "currency_code = "           + response.getValue( SIPSOfficeResponseParm.CURRENCY_CODE ));
           System.out.println( "transaction_status = "      + response.getValue( SIPSOfficeResponseParm.TRANSACTION_STATUS ));
           System.out.println( "authorisation_id = "        + response.getValue( SIPSOfficeResponseParm.AUTHORISATION_ID ));

        } catch( Exception e ) { System.out.println( "Error = " + e );};
    }
}
