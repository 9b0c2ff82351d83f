/*
 * Demonstrates a payment call. It fills the call parameters, passes the same object to initCall
 * and then to sipsPaymentCallFunc, and prints the returned string. It also prints the elapsed time
 * measured two ways, by System.currentTimeMillis and by Calendar.
 */
package com.dorvavan.services.cad.apipayment.web;

import com.dorvavan.services.cad.apipayment.SIPSCallParm;
import com.dorvavan.services.cad.commonpay.SIPSDataObject;

import java.util.Calendar;

/**
 * 
 * Demo
 */	 
public class Request {

	public static void main(String[] args) {
		try {
			long time1 = System.currentTimeMillis();
			long time2 = Calendar.getInstance().getTime().getTime();
			// The constructor is given a fixed path on a local Windows drive, so the demo runs
			// only where that path is valid.
			SIPSApiWeb sips = new SIPSApiWeb("D:/Projets/apipaymentjava/param/pathfile");
			SIPSDataObject conf = new SIPSCallParm();

			conf.setValue("amount", "96426");
			conf.setValue("merchant_id", "011223344550000");
			conf.setValue("merchant_country", "fr");
			conf.setValue("customer_id", "0123456789012345678");
			conf.setValue("customer_email", "customer@shop.example");
			conf.setValue("cancel_return_url", "http://host.example/....");
			conf.setValue("normal_return_url", "http://host.example/....");

			// initCall receives conf before sipsPaymentCallFunc uses it, and both calls share the
			// same parameter object.
			sips.initCall(conf);
			
			String resultat = sips.sipsPaymentCallFunc(conf);
			System.out.println(resultat);			

			long time3 = System.currentTimeMillis();
			long time4 = Calendar.getInstance().getTime().getTime();
			System.out.println("Time elapsed : " + (time3-time1) + " ms\n" + "Time elapsed2 : " + (time4-time2) + " ms");

		} catch (Exception e) {
			System.out.println("Error = " + e);	
		}
	}	
}
