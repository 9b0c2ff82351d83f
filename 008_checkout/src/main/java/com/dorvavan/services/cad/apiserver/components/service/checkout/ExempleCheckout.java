/*
 * Runs one sample enrollment check from start to finish. It reads the configuration path from a
 * resource bundle and builds the checkout API with it. It then fills a request with sample
 * merchant, card and amount values, calls checkEnroll3d, and prints the 3-D response code read
 * from the response object.
 */
package com.dorvavan.services.cad.apiserver.components.service.checkout;

import com.dorvavan.services.cad.common.SIPSDataObject;

import java.util.ResourceBundle;

public class ExempleCheckout {

   public static void main(String[] args) {
      try {

         ResourceBundle rs = ResourceBundle.getBundle("com.dorvavan.services.cad.apiserver.components.service.checkout.config");
         SIPSCheckoutApi api = new SIPSCheckoutApi(rs.getString("PATHFILE"));

         SIPSDataObject request = new SIPSCheckoutRequestParm(0);
         SIPSDataObject response = new SIPSCheckoutResponseParm(0);

         request.setValue("merchant_id", "YOUR_MERCHANT_ID");
         request.setValue("merchant_country", "fr");
         request.setValue("transaction_id", "70346");
         request.setValue("card_number", "498465123123123200");
         request.setValue("card_validity", "201001");
         request.setValue("card_type", "VISA");
         request.setValue("amount", "200");
         request.setValue("currency_code", "826");
         request.setValue("merchant_name", "Test");
         request.setValue("merchant_url", "http://www.shop.example");

         // The response object is filled in place by this call; any exception here or earlier is
         // caught and dropped, so nothing is printed when a step fails.
         api.checkEnroll3d(request, response);

          System.out.println("CheckEnroll3d Results\n");

          System.out.println("3d_response_code = " + response.getValue(SIPSCheckoutResponseParm.O3D_RESPONSE_CODE));

      } catch (Exception e) {
      }
   }

}
