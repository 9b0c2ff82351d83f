/*
 * Command-line demo that parses a fixed encoded response string with
 * SIPSApiWeb.sipsPaymentResponseFunc and prints selected fields as HTML lines to standard output.
 * Field names come from the SIPSResponseParm constants, so they match the keys that class
 * declares. Any exception is caught and printed rather than propagated.
 */
package com.dorvavan.services.cad.apipayment.web;

import com.dorvavan.services.cad.apipayment.SIPSResponseParm;
import com.dorvavan.services.cad.commonpay.SIPSDataObject;

public class Response
{ 

   public static void main(String[] args)
   {
   	try
   	{
   		
      	// Takes a fixed path written with escaped backslashes; Request passes the same location
      	// with forward slashes.
      	SIPSApiWeb api = new SIPSApiWeb( "D:\\Projets\\apipaymentjava\\param\\pathfile");
      	new SIPSResponseParm();

      	// A fixed response message that reaches the parser unchanged. To try another response,
      	// replace the whole string.
      	String message="2020323839603028502c2360522e2344532d2360512e2360502c4360502c3334502d4340522c2360542c532c582c2360502d432c2a2c2360532c2360502d2340502c23602a2c2360552c2360502d4344522e3360502c6048512c2334502c23605435444533303048502c2338502c2324542c4360502c4360592c3338512c3324582d23442a2c3360532c2360502d4324512c4360532d4048512c2330502c2360582c4360502c4360592c33382a2c3360512c2360502c4360555c224360522e2360502c2329463c4048502c4344502c2360523947282a2c2360582c2360502c5344572e6048512c2338502c2360572d2344522c5c2258512e3048502c2344502c2360523947282a2c2328542c2360502c4750505c224360532c2360502c432d4d383725553a3659413b263d493b2421483b57314d3836454c2b462d4f3b3048502c233c502c2360522c23282a2c2330502c2360512d2425353524412f34455d2330352134353529255c224360522d4360502c3339423c573852385334563a465943384335442d33314d5c224060600897bdb84dfceb29";
      	// The parsed result is read back only through getValue with key strings.
      	SIPSDataObject response = api.sipsPaymentResponseFunc(message);


      	// Output is an HTML fragment printed to standard output, with each field line ending in
      	// <br>.
      	System.out.println("<center><H1><font size=8> REPONSE MANUELLE DU SERVEUR DE PAIEMENT </font></H1></center><br><hr><br>");
      	// Each line prints a label and getValue for that key. If getValue returns null, string
      	// concatenation prints the text null instead of failing.
      	System.out.println("merchant_id = "+ response.getValue(SIPSResponseParm.MERCHANT_ID) + "<br>");
      	System.out.println("amount = "+ response.getValue(SIPSResponseParm.AMOUNT) + "<br>");
      	System.out.println("transaction_id = "+ response.getValue(SIPSResponseParm.TRANSACTION_ID) + "<br>");
      	System.out.println("payment_means = "+ response.getValue(SIPSResponseParm.PAYMENT_MEANS) + "<br>");
      	System.out.println("transmission_date = "+ response.getValue(SIPSResponseParm.TRANSMISSION_DATE) + "<br>");
      	System.out.println("payment_time = "+ response.getValue(SIPSResponseParm.PAYMENT_TIME) + "<br>");
      	System.out.println("payment_date = "+ response.getValue(SIPSResponseParm.PAYMENT_DATE) + "<br>");
      	System.out.println("response_code = "+ response.getValue(SIPSResponseParm.RESPONSE_CODE) + "<br>");
      	System.out.println("payment_certificate = "+ response.getValue(SIPSResponseParm.PAYMENT_CERTIFICATE) + "<br>");
      	System.out.println("authorisation_id = "+ response.getValue(SIPSResponseParm.AUTHORISATION_ID) + "<br>");
      	System.out.println("merchant_language = "+ response.getValue(SIPSResponseParm.MERCHANT_LANGUAGE) + "<br>");
      	System.out.println("merchant_country = "+ response.getValue(SIPSResponseParm.MERCHANT_COUNTRY) + "<br>");
      	System.out.println("currency_code = "+ response.getValue(SIPSResponseParm.CURRENCY_CODE) + "<br>");      	
      	System.out.println("card_number = "+ response.getValue(SIPSResponseParm.CARD_NUMBER) + "<br>");
      	System.out.println("receipt_complement = "+ response.getValue(SIPSResponseParm.RECEIPT_COMPLEMENT) + "<br>");
      	System.out.println("caddie = "+ response.getValue(SIPSResponseParm.CADDIE) + "<br>");
      	System.out.println("customer_id = "+ response.getValue(SIPSResponseParm.CUSTOMER_ID) + "<br>");
      	System.out.println("customer_email = "+ response.getValue(SIPSResponseParm.CUSTOMER_EMAIL) + "<br>");
      	System.out.println("transaction_condition = "+ response.getValue(SIPSResponseParm.TRANSACTION_CONDITION) + "<br>");
      	System.out.println("order_validity = "+ response.getValue(SIPSResponseParm.ORDER_VALIDITY) + "<br>");
      	System.out.println("data = "+ response.getValue(SIPSResponseParm.DATA) + "<br>");
      	System.out.println("return_context = "+ response.getValue(SIPSResponseParm.RETURN_CONTEXT) + "<br>");
      	System.out.println("order_id = "+ response.getValue(SIPSResponseParm.ORDER_ID) + "<br>");
      	System.out.println("customer_ip_address = "+ response.getValue(SIPSResponseParm.CUSTOMER_IP_ADDRESS) + "<br>");
      	System.out.println("capture_mode = "+ response.getValue(SIPSResponseParm.CAPTURE_MODE) + "<br>");
      	System.out.println("capture_day = "+ response.getValue(SIPSResponseParm.CAPTURE_DAY) + "<br>");
      	System.out.println("cvv_response_code = "+ response.getValue(SIPSResponseParm.CVV_RESPONSE_CODE) + "<br>");
      	System.out.println("cvv_flag = "+ response.getValue(SIPSResponseParm.CVV_FLAG) + "<br>");
      	System.out.println("bank_response_code = "+ response.getValue(SIPSResponseParm.BANK_RESPONSE_CODE) + "<br>");
      	// This is the last field printed. Fields such as complementary_info, statement_reference
      	// and the score and 3-D fields are declared in SIPSResponseParm but not shown; to show
      	// one, add a line with its constant.
      	System.out.println("complementary_code = "+ response.getValue(SIPSResponseParm.COMPLEMENTARY_CODE) + "<br>");
		}catch(Exception e)
		{
			// An exception from construction, parsing or output lands here. Only its toString text
			// is printed, and main returns normally.
			System.out.println("Error = " + e);
		}
   }		
}
