/*
 * Accepts browser connections on the configured httpRequestPort and hands each one to a new
 * Request thread that serves files under documentRoot/html. For each connection, run creates an
 * IncommingQueue, checks the client IP through AccessVerification and checks the stop flag. It
 * starts a Request only if the queue answers "PROCESS". stopHttp sets that flag, then connects to
 * the port itself so that the blocked accept returns and the loop can exit.
 */
package com.dorvavan.services.cad.apiserver.http;

import com.dorvavan.services.cad.apiserver.common.APINGException;
import com.dorvavan.services.cad.apiserver.common.Config;
import com.dorvavan.services.cad.apiserver.papi.AccessVerification;
import com.dorvavan.services.cad.apiserver.papi.IncommingQueue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class HttpGateway extends Thread {

	public ServerSocket ssMain;

	private IncommingQueue queue;

	private AccessVerification access;

	private int portNo;

	public String webRoot;

	private static boolean stopHttp;


	/**
	 * Constructeur de classe
	 */
	public HttpGateway() 
	{
		try 
		{
			portNo = Integer.parseInt(Config.getParam("httpRequestPort"));
			ssMain = new ServerSocket(portNo);
		}
		catch (IOException e) 
		{
			System.out.println("IOException: " + e.getMessage());
		}
		catch (APINGException e) 
	    {}		
	}
	public void run() 
	{
		String requestName;
		Socket sClient = null;
		StringBuffer sb = null;
		
		requestName = "httpRequest";
		sb = new StringBuffer(" ");
   
		try 
		{
			// For example, documentRoot "/srv/cad" gives "/srv/cad/html/", ending with the
			// separator.
			webRoot = Config.getParam("documentRoot") + System.getProperty("file.separator") + "html" + System.getProperty("file.separator");
		} 
	    catch (Exception e) 
	    {
	    }
		try 
		{
			access = new AccessVerification(requestName);
		}
		catch (APINGException e) 
		{
			System.out.println(e.getAPINGErrorText());
		}

		try 
		{
			for (;;)
			{
				sClient = ssMain.accept();
				try 
				{
					queue = new IncommingQueue(requestName);
				}
				catch (APINGException e) 
				{
					System.out.println(e.getAPINGErrorText());
				}

				// Refused addresses are closed here, before the stop check, so the wake-up
				// connection from stopHttp still ends the loop even if its address is refused.
				if (!access.acceptIPAddress(sClient.getInetAddress().getHostAddress()))
				{
					sClient.close();
					sClient = null;
				}

				if (stopHttp)
					return; 

				// connexion refusee : attendre la suivante
				if (sClient == null)
					continue;

				// Any answer other than "PROCESS" closes the connection without serving it.
				if (!queue.acceptRequest(sClient, sb.toString()).equals("PROCESS")) 
				{
					sClient.close();
					sClient = null;
					continue;
				}

				new Request(webRoot, sClient).start();
			}

		} catch (IOException e) {
			System.out.println("IOException: " + e.getMessage());
		}
	}
	
	/**
	 * Demande de fin d'execution : provoque une connexion
	 * sur la socket.
	 */
	public static void stopHttp() 
	{
		stopHttp = true;
		
		try 
		{
			int port = Integer.parseInt(Config.getParam("httpRequestPort"));
	    	InetAddress ia = InetAddress.getByName(null);
	    	Socket sClient = new Socket(ia, port);	    	
	    } catch (Exception e) {}
	}
}
