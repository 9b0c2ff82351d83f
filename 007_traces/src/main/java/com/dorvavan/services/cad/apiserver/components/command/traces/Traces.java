/*
 * Streams trace lines for one request back to a client socket. The constructor looks up a reader
 * factory and an error-reporting object over RMI on localhost, at the survPort setting. getTraces
 * then pulls lines from a reader built for the request until the "EOT" marker.
 */
package com.dorvavan.services.cad.apiserver.components.command.traces;

import com.dorvavan.services.cad.apiserver.common.Config;
import com.dorvavan.services.cad.apiserver.common.Dom;
import com.dorvavan.services.cad.apiserver.papi.Status;
import com.dorvavan.services.cad.apiserver.watchdog.FactoryTracesReaderInterface;
import com.dorvavan.services.cad.apiserver.watchdog.RmiInterface;
import com.dorvavan.services.cad.apiserver.watchdog.TracesReaderInterface;

import java.io.PrintWriter;
import java.net.Socket;
import java.rmi.Naming;

public class Traces {
	private String request;
	private Socket socket;
	private RmiInterface writeTraces; 
	private FactoryTracesReaderInterface readTracesFactory;
	private int pseudoPid=0;
	
/**
 * Constructeur Traces 
 *
 */
	public Traces(String fonction, Dom xml,String request,Socket csocket )
	{
		this.request=request;
		pseudoPid=xml.getPseudoPid();
		socket=csocket;
		
		// Lookup failures are swallowed and leave the RMI fields null; getTraces then fails inside
		// its try and takes its error path.
		try{
					int survPort=Integer.parseInt(Config.getParam("survPort"));
					String rmiUrl="rmi://localhost:"+survPort+"/";
					readTracesFactory=(FactoryTracesReaderInterface) Naming.lookup(rmiUrl+"test");
					writeTraces=(RmiInterface) Naming.lookup(rmiUrl+"ServeurRMI");
				}
				catch(Exception e)
				{}
	}

	
	/**
	 * Demande les traces au tube
	 *
	 */
	public String getTraces(){ 
	
		try{
		PrintWriter output = new PrintWriter(this.socket.getOutputStream(),true);
		TracesReaderInterface tri=readTracesFactory.createObject(request);
		String line=tri.getTrace();
		
		// Each line is written to the socket and echoed to standard output, but the "EOT" marker
		// itself is not sent.
		while (!line.equals("EOT")){
			output.println(line);
			System.out.println(line);
			output.flush();
			line=tri.getTrace();
		}
		}
		catch(Exception e)
		{ 
			// Errors are counted and reported with this request's pseudo PID, and a failed report,
			// as with a null writeTraces, is ignored.
			Status.incNbError(); 
			try{writeTraces.rmiError(pseudoPid, "Traces : "+e.getMessage());}catch(Exception ex){} } 
	return "EOT";
	}
}
