/*
 * Listens on the service or command port and, for each connection, checks the client address
 * against an AccessVerification list, then reads one request line. A line containing StopServer is
 * checked against its login and password and, if they pass, ends the accept loop. Other lines are
 * prefixed with the component's DTD and offered to an IncommingQueue, which either starts a
 * RequestThread, stores the socket and request, or denies them. Traces go to an RMI watchdog that
 * is looked up again on every connection, and every trace failure is swallowed. Once stopped, the
 * command server also stops the service server, the HTTP gateway and the watchdog.
 */
package com.dorvavan.services.cad.apiserver.papi;

import com.dorvavan.services.cad.apiserver.common.APINGException;
import com.dorvavan.services.cad.apiserver.common.Alerte;
import com.dorvavan.services.cad.apiserver.common.Config;
import com.dorvavan.services.cad.apiserver.common.HttpPost;
import com.dorvavan.services.cad.apiserver.common.PasswordManager;
import com.dorvavan.services.cad.apiserver.http.HttpGateway;
import com.dorvavan.services.cad.apiserver.watchdog.RmiInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.Naming;

/**
 * Receives IP requests and stores them in the IncommingQueue.
 * Each IP request is treated is a dedicaced thread.
 */
public class IPServer extends Thread
{
	private int port;
	private ServerSocket servSock;
	private IncommingQueue queue;
	private AccessVerification access;
	private String typeRequest;
    /**
     * The watchdog's RMI port, read from config when the object is built; url is derived from it
     * and reused for each lookup.
     */
    private int rmiPort = Integer.parseInt(Config.getParam("survPort"));
	private String url = "rmi://localhost:" + rmiPort + "/";
	/**
	 * Stays null if the lookup fails; each call on it sits in its own try, so a missing watchdog
	 * only loses traces.
	 */
	private RmiInterface writeTraces;
	
	/**
	 * Initializes all the objects that are necessary to read and store IP request.
	 * @param typeRequest the type of the request (service or command)
	 */
	public IPServer(String typeRequest) throws APINGException
	{
		try { writeTraces = (RmiInterface)Naming.lookup(url + "ServeurRMI"); }
	    catch (Exception exRMI) {} 
		this.typeRequest = typeRequest;
		try
		{
			// Picks the listening port by request type; any other type leaves port at 0.
			if(typeRequest == "service")
				port = Integer.parseInt(Config.getParam("servicePort"));
			else if (typeRequest == "command")
				port = Integer.parseInt(Config.getParam("commandPort"));
		} catch(APINGException ex) {throw new APINGException(ex.getAPINGErrorText()); }
		try
		{
			// Binding happens here, so a port already in use fails construction as an
			// APINGException.
			servSock = new ServerSocket(port);
			try
			{
				writeTraces.rmiDebug(0, "IPServer : " + typeRequest + " port : " + port);
				writeTraces.rmiDebug(0, "IPServer : Initialization of the queue");
			}
			catch (Exception exRMI) {}		
			queue = new IncommingQueue(typeRequest);
			try
			{
				writeTraces.rmiDebug(0, "IPServer : End of initialization");
				writeTraces.rmiDebug(0, "IPServer : Initialization of the accessList");
			}
			catch (Exception exRMI) {}
			// The 0 is the pseudo pid AccessVerification writes in its traces, matching the 0 used
			// by the traces here.
			access = new AccessVerification(typeRequest,0);
			try { writeTraces.rmiDebug(0, "IPServer : End of initialization"); }
			catch (Exception exRMI) {}
		}
		catch (IOException e)
		{
			throw new APINGException(e.getMessage());
		}		
	}
	
	/**
	 * Performs IP requests management.
	 */
	public void run()
	{
		Socket theSock;
		BufferedReader in = null;
		PrintWriter out = null;
		int requestNumber = 0;
    	String xmlReq = "";
		try
		{
			writeTraces.rmiNormal(0, "IPServer : " + typeRequest + " server listening on port "+ port);
			writeTraces.rmiDebug(0, "IPServer : Initialization of the status");
		}
		catch (Exception exRMI) {}
		// Status counters are reset before the first accept; requestNumber is derived from them.
		Status.initStatus();
		do
		{
			try
			{
				theSock = servSock.accept();
				// Trace id for this connection, e.g. 12345 commands plus 3 services gives 12348 %
				// 10000 = 2348.
				requestNumber =
					( Status.getNbCommand() + Status.getNbService()) % 10000;
		
				in =
					new BufferedReader(
							new InputStreamReader(theSock.getInputStream()));
				out = new PrintWriter(theSock.getOutputStream(), true);
				
				try
				{
					// Refreshing the reference per connection picks up a restarted watchdog; after
					// a successful lookup rmiInit and Alerte.unableAlerte are called.
					writeTraces = (RmiInterface)Naming.lookup(url + "ServeurRMI");
					writeTraces.rmiInit();
					Alerte.unableAlerte();
				}
				catch (Exception exRMI) 
				{ 
			    	// On a failed lookup an HTTP alert is posted only when Alerte.send allows it,
			    	// and disableAlerte is called before posting.
			    	if(Alerte.send())
			    	{
			    		Alerte.disableAlerte();
						HttpPost post = new HttpPost();
						String action ="Watchdog dead or not responding";
		    			String msg = post.sendPost(action);
		    			System.out.println("Message de retour : " + msg);
			    	}
				}  
				
				// First verify that the client address can access to the server
				if (access.acceptIPAddress(
						theSock.getInetAddress().getHostAddress()))
				{
					try { writeTraces.rmiDebug(requestNumber, "IPServer : Address : " + theSock.getInetAddress().getHostAddress() + " accepted"); }
					catch (Exception exRMI) {}
					
					// Only the first line is read here; in and out stay open and are handed on to
					// process for the rest of the exchange.
					xmlReq = in.readLine();
					// Stop requests carry a login and password, so they are not traced
					try { writeTraces.rmiDebug(requestNumber, "IPServer : request : " + (xmlReq != null && xmlReq.indexOf("StopServer") != -1 ? "StopServer" : xmlReq)); }
					catch (Exception exRMI) { }
					
					// a client that sends no line is only disconnected
					if (xmlReq == null)
						theSock.close();
					else if (xmlReq.indexOf("StopServer") != -1)
					{
						in.close();
						out.close();
						theSock.close();
						// Streams and socket are closed before the credential check, so a rejected
						// stop gets no reply and the loop keeps accepting.
						if(stopServer(xmlReq, typeRequest))
							break;
			        }
					else
					{
						process(xmlReq, in, out, theSock, requestNumber);
					}
				}
				else
				{
					in.close();
					out.close();
					theSock.close();
					try
					{
						writeTraces.rmiError(requestNumber, "IPServer : Non authorized address (" + typeRequest + ") : " + theSock.getInetAddress().getHostAddress());
					}
					catch (Exception exRMI)
					{
					}				
				}

			}
			catch (IOException e)
			{
				// Each failure is counted and traced, and the loop goes on to the next accept.
				Status.incNbError();
				try { writeTraces.rmiError(requestNumber, "IPServer : " + e.getMessage()); }
				catch (Exception exRMI) {}
			}
			catch (APINGException apingEx)
			{
				Status.incNbError();
				try { writeTraces.rmiError(requestNumber, "IPServer : " + apingEx.getAPINGErrorText()); }
				catch (Exception exRMI) {}
			}
			catch (StringIndexOutOfBoundsException sioobe)
			{
				Status.incNbError();
				// getValue raises this when a quote is missing; stop requests are masked in this
				// trace as well.
				try { writeTraces.rmiError(requestNumber, "IPServer : Malformed request : " + (xmlReq != null && xmlReq.indexOf("StopServer") != -1 ? "StopServer" : xmlReq)); }
				catch (Exception exRMI) {}
			}
			catch (java.lang.NullPointerException e)
			{
				// A NullPointerException is only traced as a warning and not counted as an error.
				try { writeTraces.rmiWarning(requestNumber, "IPServer : " + e.toString()); }
				catch (Exception exRMI) {}
			}
			catch (Exception xx)
			{
				Status.incNbError();
				try { writeTraces.rmiError(requestNumber, "IPServer : " + xx.toString()); }
				catch (Exception exRMI) {}
			}
		}
		while (true);
		try
		{
			// For an EMPTY_QUEUE stop, spins until no request is running; requestSize only drops
			// when getRequest finds the FIFO empty.
			if (xmlReq.indexOf("EMPTY_QUEUE") != -1)
				while (queue.getRequestSize() != 0);
			writeTraces.rmiNormal(requestNumber, "IPServer : " + typeRequest + " server stopped");
			// Only the command server stops the watchdog, after its own stop trace is written.
			if(typeRequest.equals("command"))
				stopWatchdog();
		}
		catch (Exception exRMI){}
	}
	
	/**
	 * Processes the information of the request.
	 */
	private void process(String xmlReq, BufferedReader in, PrintWriter out, Socket sock, int requestNumber)
			throws APINGException, IOException
	{
		String name;		//name of the component
		String dtd;		//DTD information
		String request=null; //Request prefixed with the XML declaration and the DTD
		String state=null;	//State returned by the queue (PROCESS, KEEP or DENY)

// Name extraction
		name = getValue(xmlReq, "component");
		try { writeTraces.rmiDebug(requestNumber, "IPServer : component name : " + name); }
		catch (Exception exRMI) {}		
// DTD verification
		dtd = Dtd.getDtd(name);
		// A component with no DTD in the shared table gets an Error reply and is disconnected.
		if (dtd != null)
		{
			StringBuffer xmlRequest = new StringBuffer();
			// E.g. a service request whose DTD is D becomes the XML declaration, then <!DOCTYPE
			// service[ D ]>, then the original line.
			xmlRequest.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE ");
			xmlRequest.append(typeRequest);
			xmlRequest.append("[\n");
			xmlRequest.append(dtd);
			xmlRequest.append("]>\n");
			xmlRequest.append(xmlReq);
			request = xmlRequest.toString();
//Send the request to the queue manager
			try { writeTraces.rmiDebug(requestNumber, "IPServer : Request : " + request); }
			catch (Exception exRMI) {}			
			// PROCESS means a running slot was taken, KEEP that the socket and request were stored
			// in the FIFO, DENY that both were full; on KEEP nothing is closed here.
			state =
				queue.acceptRequest(
					sock,
					request);
			try { writeTraces.rmiDebug(requestNumber, "IPServer : Etat : " + state); }
			catch (Exception exRMI) {}			
// If the request is accepted, a dedicated thread is created
			if (state.equals("PROCESS"))
			{
				// The socket and streams go to the new thread and are not closed here.
				new RequestThread(sock, request, queue, in, out, requestNumber).start();
			}
			else if (state.equals("DENY"))
			{				
				try { writeTraces.rmiError(requestNumber, "IPServer : Request denied : "+typeRequest); }
				catch (Exception exRMI) {}
				in.close();
				out.close();
				sock.close();
			}
		}
		else
		{
			String msg = "<Error message=\"" + name + " is not a registered component\"/>";
			try { writeTraces.rmiWarning(requestNumber, "RequestThread : Request : "+xmlReq+"\nResponse : " + msg); }
			catch (Exception exRMI) {}
			// The reply is written before closing so the client sees why it was refused.
			out.println(msg);
			in.close();
			out.close();

			sock.close();
		}
	}

	/**
	 * Returns the value of the specified property.
	 * @param property the name of the property to retrieve
	 * @return the value of the property
	 */
	private String getValue(String xmlReq, String property)
	{
		// debut is just past the first quote after property, e.g. component="Foo" gives the index
		// of F and the value ends at the next quote; with no quote, substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		int debut = 1+xmlReq.indexOf("\"", xmlReq.indexOf(property));
		String result =  xmlReq.substring(debut, xmlReq.indexOf("\"", debut));
		// the value as the XML parser reads it, so as the password command stored it
		return result.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	/**
	 * Stops the server.
	 */
	private boolean stopServer(String xmlReq, String typeRequest)
	{
		boolean res = false;
		
		if (PasswordManager.isPasswordOK(getValue(xmlReq,"login"), getValue(xmlReq,"password")))
		{
			// NOW stops running request threads at once; EMPTY_QUEUE does nothing here and is
			// handled in run after the loop.
			if (xmlReq.indexOf("NOW") != -1)
				RequestThread.stopThreads();
			else if (xmlReq.indexOf("EMPTY_QUEUE") != -1)
				;
			if (typeRequest.equals("command"))
			{
				// The command server forwards the same stop line to the service port and stops the
				// HTTP gateway too.
				stopServiceServer(xmlReq);
				HttpGateway.stopHttp();
			}
			res = true;
		}
		else
		{
			try
			{
				writeTraces.rmiWarning("IPServer", "Bad login and password");
			}
			catch (Exception exRMI) {}			
		}
		// A false result keeps run accepting connections.
		return res;
	}
	
	/**
	 * Forwards a server stop request to the service server.
	 */
	private void stopServiceServer(String xmlReq)
	{
		Socket sock;
		InetAddress ia;
		PrintWriter out;
		try
		{
			// getByName(null) returns the loopback address, so the stop goes to a service server
			// on the same host.
			ia = InetAddress.getByName(null);
			sock =
				new Socket(
				ia,
				Integer.parseInt(Config.getParam("servicePort")));
			out = new PrintWriter(sock.getOutputStream(), true);
			out.println(xmlReq);
			out.flush();
			// Errors are ignored; the command server stops whether or not the service server got
			// the line.
			sock.close();
		}
		catch (Exception excep)
		{
		}
	}
	
	/**
	 * Stops the watchdog.
	 */
	private void stopWatchdog()
	{
		RmiInterface exit;
    	String url = "rmi://localhost:" + rmiPort + "/";
    	try 
		{
    		// A fresh lookup, so the watchdog is reached even when writeTraces is null or stale.
    		exit = (RmiInterface)Naming.lookup(url + "ServeurRMI"); 
    		exit.stop();
		}
	    catch (Exception exRMI) {}		 
	}
}
