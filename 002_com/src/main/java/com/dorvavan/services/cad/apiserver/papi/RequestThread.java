/*
 * Worker thread that answers XML requests over sockets. It first processes the request it was
 * built with, then pulls InfoRequest items from the shared IncommingQueue until the queue returns
 * null or the static stop flag is set. processRequest parses the request with Dom and uses the
 * root name as the request type. It then resolves the component's class and method name through
 * Routing, builds the component with (function, dom, request, socket) and invokes the mapped
 * no-argument method. Finally it updates the Status counters and writes the result, or an error
 * text, to the socket before closing it.
 */
package com.dorvavan.services.cad.apiserver.papi;

import com.dorvavan.services.cad.apiserver.common.APINGException;
import com.dorvavan.services.cad.apiserver.common.Config;
import com.dorvavan.services.cad.apiserver.common.Dom;
import com.dorvavan.services.cad.apiserver.watchdog.RmiInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.rmi.Naming;


public class RequestThread extends Thread {

	private Socket sock = null;
	private String request = null;
	private IncommingQueue queue = null;
	/**
	 * The streams passed to the constructor are replaced in processRequest, which opens new ones
	 * on the current socket before writing.
	 */
	private BufferedReader in = null;
	private PrintWriter out = null;
	private Routing route = null;
	/**
	 * Static, so it is shared by every RequestThread; each constructor resets it to false, which
	 * undoes an earlier stopThreads call.
	 */
	static boolean stop;
	private int pseudoPid;
	private RmiInterface writeTraces;

	public RequestThread(Socket sock, String request, IncommingQueue queue, BufferedReader in, PrintWriter out, int pseudoPid)  throws APINGException {
		this.sock = sock;
		this.request = request;
		this.queue = queue;
		this.in = in;
		this.out = out;
		this.pseudoPid = pseudoPid;
		RequestThread.stop = false;

		      // Parsing survPort happens outside the try, so a non-numeric value makes the
		      // constructor throw instead of only skipping the lookup.
		      int survPort = Integer.parseInt(Config.getParam("survPort"));
		      String unePartieUrl = "rmi://localhost:" + survPort + "/";
		      
		      try {
			      writeTraces = (RmiInterface)Naming.lookup(unePartieUrl + "ServeurRMI");
			      
		      }
		      catch (Exception e) {
		      }
	}


	private void processRequest() throws APINGException {

		String reponseRequest = null;

		try {



			Dom dom = new Dom(request);
			dom.setPseudoPid(pseudoPid);


			String type = dom.getRootName();

			// For <command component="foo" name="bar"/>, type is "command", component "foo" and
			// function "bar".
			String component = dom.getFirstElementAttribut(type, "component");
			String function = dom.getFirstElementAttribut(type, "name");


			try {
        		writeTraces.rmiNormal(pseudoPid, "RequestThread : -------------------------------------------");
        		writeTraces.rmiNormal(pseudoPid, "RequestThread : Type : "+type+" Component name : "+component+" Function : "+function);
			}
			catch (Exception e) {}



			Object[] param = new Object[4];
			param[0] = function;
			param[1] = dom;
			param[2] = request;
			param[3] = sock;

			// getConstructor matches declared parameter types exactly, so the component class
			// needs a public constructor declared with the runtime classes of these four values
			// (String, Dom, String and the socket's actual class).
			Class[] typeParam = new Class[param.length];
			
			Class service =  (Routing.getLoader()).loadClass(Routing.getClass(component));


			for (int i = 0 ; i < param.length ; i++) {
				typeParam[i] = param[i].getClass();
			}

			Object serviceInstanciation = service.getConstructor(typeParam).newInstance(param);
			
			// Maps the request name to the Java method name from the routing table; a null result
			// is answered with an error text instead of an invocation.
			String fonction = Routing.getFonction(component, function);
			if (fonction != null) {
			
				// The null argument list makes this a lookup and call of a public method with no
				// parameters.
				Method serviceFunction = service.getMethod(fonction, null);
				reponseRequest = (String) serviceFunction.invoke(serviceInstanciation, null);

				// Any type other than "command" is counted as a service.
				if (type.equals("command")) {
					Status.setLastCommandDate();
					Status.setLastCommandTime();
					Status.setLastCommandName(component + " / " + function);
					Status.incNbCommand();
				}
				else {
					Status.setLastServiceDate();
					Status.setLastServiceTime();
					Status.setLastServiceName(component + " / " + function);
					Status.incNbService();
				}				
			}
			else {
				reponseRequest = "Attribut \"name\" is not valid";
				try {
					writeTraces.rmiWarning(pseudoPid, "RequestThread : Request : "+request+"\nResponse : "+reponseRequest);
				}
				catch (Exception e) {}
			}
		} 
		catch (InvocationTargetException ite) {

			// An exception thrown inside the component method arrives wrapped, so its own message
			// is unwrapped into an Error element.
			reponseRequest = "<Error message=\""+ ite.getTargetException().getMessage() +"\"/>";
			try {
				writeTraces.rmiWarning(pseudoPid, "RequestThread : Request : "+request+"\nResponse : "+reponseRequest);
			}
			catch (Exception e) {}

		}
		catch (APINGException a) {
			reponseRequest = a.getAPINGErrorText();
			try {
				writeTraces.rmiWarning(pseudoPid, "RequestThread : Request : "+request+"\nResponse : "+reponseRequest);
			}
			catch (Exception e) {}
		}
		catch (Exception e) {
			reponseRequest = e.getMessage();
			try {
				writeTraces.rmiWarning(pseudoPid, "RequestThread : Request : "+request+"\nResponse : "+reponseRequest);
			}
			catch (Exception e1) {}
		}

		// Reached after every outcome above, so each request gets exactly one line back before the
		// socket is closed; a null response is printed as "null".
		try {
			in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
			out = new PrintWriter(sock.getOutputStream(), true);
			out.println(reponseRequest);
			out.flush();
			in.close();
			out.close();
			sock.close();

			out = null;
			in = null;
			sock = null;

			System.gc();
			
		} 
		catch (IOException i) 
		{
			// Only socket failures escape, and run counts each of them with Status.incNbError.
			throw new APINGException(i.getMessage());
		}
	}
	
	/**
	 * Only checked between requests: a request already in progress finishes, and the first request
	 * is always processed.
	 */
	static void stopThreads() {

		RequestThread.stop = true;

	}

	public void run() {

		// This local shadows the request field; the loop copies each item's data into this.request
		// for processRequest.
		InfoRequest request = null;
		try {


			processRequest();
		}
		catch (APINGException a) {

			Status.incNbError();
			try {
				writeTraces.rmiError(pseudoPid, "RequestThread : "+a.getAPINGErrorText());
			}
			catch (Exception e) {}
		}

		request = (InfoRequest)queue.getRequest();
		// this.stop reads the shared static flag, not per-instance state.
		while (request != null && !this.stop) {
			sock = request.getSocket();
			this.request = request.getData();

			try {
				processRequest();
			}
			catch (APINGException a) {

				Status.incNbError();
				try {
					writeTraces.rmiError(pseudoPid, "RequestThread : "+a.getAPINGErrorText());
				}
				catch (Exception e) {}
			}

			request = (InfoRequest)queue.getRequest();
		}

	}
}
