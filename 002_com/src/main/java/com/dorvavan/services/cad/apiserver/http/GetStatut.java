/*
 * Asks the local command server for component status and renders the reply as HTML. The
 * constructor connects on the configured commandPort, sends one getStatus command, reads one reply
 * line, transforms it with the GetStatut.xsl stylesheet and writes the result. Errors are only
 * logged to standard output, and the browser then receives nothing.
 */
package com.dorvavan.services.cad.apiserver.http;

import com.dorvavan.services.cad.apiserver.common.Config;
import com.dorvavan.services.cad.apiserver.common.Dom;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Appel de la commande getStatus pour les composants trouves dans le 
 * fichier de configuration APING et reecriture sur le navigateur
 * de la page HTTP
 * 
 */
public class GetStatut {
    public static Socket socket = null;
    DataOutputStream browserOut;
    BufferedReader in; 
    PrintWriter out;
    File xmlFile;
    int port;
    public String Reponse;
    Dom parser;
    
    /**
     *	Constructeur de classe
     *
     */
    public GetStatut(DataOutputStream browserOut) 
    {
        this.browserOut = browserOut;
        Socket socket = null;
        try
        {
    		port = Integer.parseInt(Config.getParam("commandPort"));
        	// getByName(null) resolves to the loopback address, so only a command server on the
        	// same host is reached.
        	InetAddress ia = InetAddress.getByName(null);
        	socket = new Socket(ia, port);
        	in = new BufferedReader(
        		new InputStreamReader(socket.getInputStream()));
        	out = new PrintWriter(
        		new BufferedWriter(
        		new OutputStreamWriter(socket.getOutputStream())),
        		true);
        	
        	out.println("<command component=\"status\" name=\"getStatus\">" +
        	"</command>");
        	out.flush();
	        // Only one line is read, so the whole XML reply must arrive on a single line.
	        String Response = in.readLine();
        	
    	XmlXsl nXslHandler = new XmlXsl();
    	// The stylesheet path joins documentRoot, "Xsl" and "GetStatut.xsl" with the platform
    	// separator. For example, documentRoot "/srv/cad" gives "/srv/cad/Xsl/GetStatut.xsl".
    	String answerHTMLDoc = nXslHandler.transform(Response, 
    		Config.getParam("documentRoot")+ System.getProperty("file.separator") + "Xsl"+ 
    		System.getProperty("file.separator") + "GetStatut.xsl");
    	writeln("HTTP/1.0 200 OK");
    	write("Content-Type: text/html\n\n");
    	write(answerHTMLDoc); 
           in = null;
           out = null;
    	} catch (Exception e) 
        {	
           	System.out.println("Exception getStatut: "+e.getMessage());
        } finally
        {
           	// This runs after success or failure alike, so the connection opened above is handed
           	// to Request.close in every case.
           	Request.close(socket);
        }
    }
    private void writeln(String s) {
	write(s + "\r\n");
    }

    private void write(String s) {
	byte[] b = s.getBytes();
	write(b, 0, b.length);
    }

    private void write(byte[] b, int off, int len) {
	try {
	    browserOut.write(b, off, len);
	} catch (IOException e) {
	} 
    }
}
