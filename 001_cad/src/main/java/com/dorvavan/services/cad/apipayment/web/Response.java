/*
 * Demonstrates reading a payment-server response. A fixed encoded message is handed to
 * sipsPaymentResponseFunc, and the returned data object is queried field by field. Each value is
 * printed as one HTML line ending in <br>, after an HTML heading. Any exception from construction,
 * decoding or a lookup ends the run and is printed by the single catch at the end.
 */
package com.dorvavan.services.cad.apipayment.web;

import com.dorvavan.services.cad.apipayment.SIPSResponseParm;
import com.dorvavan.services.cad.commonpay.SIPSDataObject;

/**
 * 
 * Demo
 */	 
public class Response {

	public static void main(String[] args) {
		try {
			// Backslashes are doubled because this is a Java string literal; the path points to a
			// local Windows drive.
			String cheminConfig = "D:\\Projets\\apipaymentjava\\param\\pathfile";
			SIPSApiWeb sips = new SIPSApiWeb(cheminConfig);
			SIPSResponseParm response = new SIPSResponseParm();

			// Passed to sipsPaymentResponseFunc exactly as written, with no preprocessing in this
			// method.
			String Message = "2020323839603028502c2360522e2344532d2360512e2360502c4360502c3334502d4340522c2360542c532c582c2360502d432c2a2c2360532c2360502d2340502c23602a2c2360552c2360502d4344522e3360502c6048512c2334502c23605435444533303048502c2338502c2324542c4360502c4360592c3338512c3324582d23442a2c3360532c2360502d4324512c4360532d4048512c2330502c2360582c4360502c4360592c33382a2c3360512c2360502c4360555c224360522e2360502c2329463c4048502c4344502c2360523947282a2c2360582c2360502c5344572e6048512c2338502c2360572d2344522c5c2258512e3048502c2344502c2360523947282a2c2328542c2360502c4750505c224360532c2360502c432d4d383725553a3659413b263d493b2421483b57314d3836454c2b462d4f3b3048502c233c502c2360522c23282a2c2330502c2360512d2425353524412f34455d2330352134353529255c224360522d4360502c3339423c573852385334563a465943384335442d33314d5c224060600897bdb84dfceb29";
			// Values are then fetched by key name. The literal keys below match the strings held
			// in SIPSResponseParm's constants, and nothing links the two, so any change to one
			// must be copied to the other.
			SIPSDataObject responseDataObject = sips.sipsPaymentResponseFunc(Message);

			// resultat is still empty when it is appended, so the next line prints only the
			// heading.
			String resultat = "";
			System.out.println("<center><H1><font size=8> REPONSE MANUELLE DU SERVEUR DE PAIEMENT </font></H1></center><br><hr><br>"  + resultat );

			// Each block builds one "name = value" line and prints it. If getValue returns null,
			// string concatenation prints the word null rather than failing.
			resultat = "merchant_id = " + responseDataObject.getValue("merchant_id");
			System.out.println(resultat + "<br>");

			resultat = "amount = " + responseDataObject.getValue("amount");
			System.out.println(resultat + "<br>");

			resultat = "transaction_id = " + responseDataObject.getValue("transaction_id");
			System.out.println(resultat + "<br>");

			resultat =  "payment_means = " + responseDataObject.getValue("payment_means");
			System.out.println(resultat + "<br>");

			// transmission_date is read here from the object returned by the decoder.
			resultat =  "transmission_date = " + responseDataObject.getValue("transmission_date");
			System.out.println(resultat + "<br>");

			resultat =  "payment_time = " + responseDataObject.getValue("payment_time");
			System.out.println(resultat + "<br>");

			resultat = "payment_date = " + responseDataObject.getValue("payment_date");
			System.out.println(resultat + "<br>");

			resultat = "response_code = " + responseDataObject.getValue("response_code");
			System.out.println(resultat + "<br>");

			resultat = "payment_certificate = " + responseDataObject.getValue("payment_certificate");
			System.out.println(resultat + "<br>");

			resultat = "authorisation_id = " + responseDataObject.getValue("authorisation_id");
			System.out.println(resultat + "<br>");

			resultat = "merchant_language = " + responseDataObject.getValue("merchant_language");
			System.out.println(resultat + "<br>");

			resultat = "merchant_country = " + responseDataObject.getValue("merchant_country");
			System.out.println(resultat + "<br>");

			resultat = "currency_code = " + responseDataObject.getValue("currency_code");
			System.out.println(resultat + "<br>");

			resultat = "card_number = " + responseDataObject.getValue("card_number");
			System.out.println(resultat + "<br>");

			// SIPSResponseParm allows receipt_complement up to 3072 characters and caddie and data
			// up to 2048; nothing here shortens them before printing.
			resultat = "receipt_complement = " + responseDataObject.getValue("receipt_complement");
			System.out.println(resultat + "<br>");

			resultat = "caddie = " + responseDataObject.getValue("caddie");
			System.out.println(resultat + "<br>");

			resultat = "customer_id = " + responseDataObject.getValue("customer_id");
			System.out.println(resultat + "<br>");

			resultat = "customer_email = " + responseDataObject.getValue("customer_email");
			System.out.println(resultat + "<br>");

			resultat = "transaction_condition = " + responseDataObject.getValue("transaction_condition");
			System.out.println(resultat + "<br>");
			
			resultat = "order_validity = " + responseDataObject.getValue("order_validity");
			System.out.println(resultat + "<br>");
	
			resultat = "data = " + responseDataObject.getValue("data");
			System.out.println(resultat + "<br>");

			resultat = "return_context = " + responseDataObject.getValue("return_context");
			System.out.println(resultat + "<br>");

			resultat = "order_id = " + responseDataObject.getValue("order_id");
			System.out.println(resultat + "<br>");

			resultat = "customer_ip_address = " + responseDataObject.getValue("customer_ip_address");
			System.out.println(resultat + "<br>");

			// capture_mode is printed before capture_day, the reverse of the order in
			// SIPSResponseParm; the order here affects only the output.
			resultat = "capture_mode = " + responseDataObject.getValue("capture_mode");
			System.out.println(resultat + "<br>");

			resultat = "capture_day = " + responseDataObject.getValue("capture_day");
			System.out.println(resultat + "<br>");

			resultat = "cvv_response_code = " + responseDataObject.getValue("cvv_response_code");
			System.out.println(resultat + "<br>");
			
			resultat = "cvv_flag = " + responseDataObject.getValue("cvv_flag");
			System.out.println(resultat + "<br>");
			
			resultat = "bank_response_code = " + responseDataObject.getValue("bank_response_code");
			System.out.println(resultat + "<br>");
			
			// complementary_code is the last field printed. complementary_info, ciphered_cid,
			// card_data and the score_ and threed_ fields are not shown.
			resultat = "complementary_code = " + responseDataObject.getValue("complementary_code");
			System.out.println(resultat + "<br>");
			
		} catch (Exception e) {
			// Reached on the first failure: lines already printed stay on the output, and the
			// remaining fields are skipped.
			System.out.println("Error = " + e);	
		}
	}	

}
