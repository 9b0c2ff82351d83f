/*
 * Posts an alert text as the form field errorMsg to the configured alertURL and returns the HTTP
 * status code joined to its message, such as 200OK. When alertProxyHost and alertProxyPort are
 * both configured, the JVM-wide proxy properties point to them for the request and are put back
 * afterwards; otherwise they are blanked. Exceptions during the request do not escape and yield -1
 * followed by the exception text. Instance fields carry state between the steps of one call, and
 * httpResponse keeps accumulating across calls on the same object.
 */
package com.dorvavan.services.cad.apiserver.common;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpPost {

    
    private StringBuffer httpResponse = new StringBuffer("");
    
    private String msg;
    
    private HttpURLConnection httpConnection;    
    
    private int retour;
	private String previousProxyHost;
	private String previousProxyPort;
	private String previousProxySet;
    
    private String alertProxyHost = null;
    
    private String alertProxyPort = null;
    
    private String url;
    
    
    public String sendPost(final String cmd) {
	    
	    try {
	        try {
	            url  = Config.getParam ("alertURL");
	        } catch (Exception e) {
	            // If reading alertURL throws, for example because Config was never initialized,
	            // nothing is sent and 200OK is returned; a missing alertURL instead gives null, so
	            // new URL fails and the result starts with -1.
	            return ("200" + "OK");
	        }
	        
	        
	        try {
	            alertProxyPort = Config.getParam("alertProxyPort");
	            alertProxyHost = Config.getParam("alertProxyHost");	        
	        } catch (Exception e) {
	            alertProxyPort = null;
	            alertProxyHost = null;
	        }

	        // Temporarily switches the JVM proxy settings to the alert proxy
	        if (alertProxyPort!=null & alertProxyHost!=null) {
	            // Saved values may be null when never set, and the restore below writes back only
	            // the non-null ones.
	            previousProxyHost  = System.getProperty("proxyHost");
	            previousProxyPort  = System.getProperty("proxyPort");
	            previousProxySet   = System.getProperty("proxySet");
	            System.setProperty("proxyHost", alertProxyHost);
	            System.setProperty("proxyPort", alertProxyPort);
	            System.setProperty("proxySet", "true");
	        } else {
	            // These blank values stay after the call, because the restore step runs only when
	            // the alert proxy was used.
	            System.setProperty("proxyHost", "");
	            System.setProperty("proxyPort", "");
	            System.setProperty("proxySet", "false");
	        }
	        
	        URL url1 = new URL(url);
	        
	        httpConnection = (HttpURLConnection) 	url1.openConnection();
	        httpConnection.setDoOutput (true);
	        httpConnection.setDoInput (true);
	        
	        httpConnection.setRequestProperty ("Content-type", "application/x-www-form-urlencoded ");
	        
	        DataOutputStream dos = new DataOutputStream (httpConnection.getOutputStream ());
	        // The one-argument encode uses the platform default encoding; for example, a b&c is
	        // sent as errorMsg=a+b%26c.
	        dos.writeBytes ("errorMsg=" + URLEncoder.encode(cmd));
	        dos.flush ();
			dos.close ();
	        
	        InputStream is = httpConnection.getInputStream ();
	        // The body is read before the status code, so an error status makes getInputStream
	        // throw and the call takes the -1 path.
	        InputStreamReader isr = new InputStreamReader(is, "iso-8859-1");
	        BufferedReader br = new  BufferedReader (isr);
	        String inputLine;
	        while ((inputLine = br.readLine ()) != null) {
	            httpResponse.append(inputLine + "\n");
	        }
	        is.close ();
	        isr.close ();
	        br.close ();
	        
	        // Code 200 with message OK gives the result 200OK.
	        retour = httpConnection.getResponseCode ();
	        msg = httpConnection.getResponseMessage ();    
	    } catch (Exception e) { 
	        retour = -1;
	        msg = e.toString ();    
	    }
	    
	    
	    // Runs after both success and failure, because the catch above does not return.
	    if ((alertProxyPort!=null & alertProxyHost!=null)) {
	    	if (previousProxyHost!=null)
				System.setProperty("proxyHost", previousProxyHost);
			if (previousProxyPort!=null)
				System.setProperty("proxyPort", previousProxyPort);
			if (previousProxySet!=null)
				System.setProperty("proxySet", previousProxySet);
	    }

		if (httpConnection != null)
			httpConnection.disconnect();
		// Cleared so the next call on this object does not disconnect an old connection again.
		httpConnection = null;
	    
	    return (retour + msg);
	}
}
