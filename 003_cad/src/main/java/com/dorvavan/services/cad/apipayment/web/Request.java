/*
 * Command-line demo that builds a payment call from fixed field values and passes it through
 * SIPSApiWeb. It then prints the returned text and the elapsed time, measured two ways.
 */
package com.dorvavan.services.cad.apipayment.web;

import com.dorvavan.services.cad.apipayment.SIPSCallParm;
import com.dorvavan.services.cad.commonpay.SIPSDataObject;

import java.util.Calendar;

public class Request
{ 
   public static void main(String[] args)
   {
   	try
   	{
   		// Takes two start times, one from System.currentTimeMillis and one from a Calendar. Both
   		// are in milliseconds and span the whole run, including the construction of SIPSApiWeb.
   		long s=	System.currentTimeMillis();
   		Calendar calendar=Calendar.getInstance();
  		long again=calendar.getTime().getTime(); 

   		SIPSApiWeb api = new SIPSApiWeb("D:/Projets/apipaymentjava/param/pathfile");


   		
      	SIPSDataObject parm = new SIPSCallParm();
      	parm.setValue("amount", "96426");
      	parm.setValue("merchant_id", "011223344550000");
      	parm.setValue("merchant_country", "fr");
      	parm.setValue("customer_id", "0123456789012345678");
      	parm.setValue("customer_email", "customer@shop.example");     	
      	parm.setValue("cancel_return_url", "http://host.example/....");
      	parm.setValue("normal_return_url", "http://host.example/....");
      	


      	// initCall runs on the same parm before sipsPaymentCallFunc uses it.
      	api.initCall(parm);
      	String message = api.sipsPaymentCallFunc(parm);
    	System.out.println(message);

    	s=(System.currentTimeMillis()-s);
  		calendar=Calendar.getInstance();	
  		again=(calendar.getTime().getTime()-again);
  		message = "Time elapsed : " + s + " ms" + "\n";
  		message += "Time elapsed2 : " + again + " ms";
  		System.out.println(message);
		}catch(Exception e)
		{
			// A failure from any step, the API calls included, is printed here, and main then
			// returns normally.
			System.out.println("Error = " + e);
		}
   }		
}
