/*
 * Fetches trace lines from the local command server and streams them to the browser as HTML. The
 * constructor URL-decodes the query sent by the GetTraceInter form and splits it on '&'. It turns
 * the first five name=value pairs into quoted, escaped XML attributes and sends them in one
 * getTraces command over the loopback connection on commandPort. It then copies reply lines to the
 * page until a line reading "EOT".
 */
package com.dorvavan.services.cad.apiserver.http;

import com.dorvavan.services.cad.apiserver.common.Config;
import com.dorvavan.services.cad.common.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * Appel de la commande getTraces pour les composants trouves dans le fichier
 * de configuration APING et reecriture sur le navigateur
 * de la page HTTP 
 * 
 */
public class GetTrace {
    DataOutputStream browserOut;
    BufferedReader in; 
    PrintWriter out;
    public static Socket sock = null;
    String calledParameters;
    private int  port=0;
    public static String res; 
    /**
     *	Constructeur de classe
     *
     */
    public GetTrace(DataOutputStream browserOut,String pCalledParam) 
    {
        this.browserOut = browserOut;
        Socket socket = null;
        try
        {
    		InetAddress ia = InetAddress.getByName(null);
    		port = Integer.parseInt(Config.getParam("commandPort"));
        	socket = new Socket(ia,port);
        	in = new BufferedReader(
        		new InputStreamReader(socket.getInputStream()));
        	out = new PrintWriter(
        		new BufferedWriter(
        		new OutputStreamWriter(socket.getOutputStream())),
        		true);
        
        	
        	calledParameters = pCalledParam;
        	
        	String newParam = URLDecoder.decode(calledParameters);
        	String[] parameters = StringUtil.split("&",newParam);
        	
        	// transforme arg1=ex1 en arg1="ex1"
        	String result = insertQuote("=",parameters);
            System.out.println(" resultat "+ result);
        	
        	// With pattern=TRC and fromTime=090000 among the pairs, the command reads <getTraces
        	// pattern="TRC" ... fromTime="090000" />, with insertQuote leaving a space before
        	// "/>".
        	out.println("<command component=\"traces\" name=\"getTraces\" ><getTraces "+
        	result+ "/></command>");
        	
	    	// The status line and header go out before the reply is read, so a later failure
	    	// leaves a partial page, with its cause only on standard output.
	    	writeln("HTTP/1.0 200 OK");
	    	write("Content-Type: text/html\n\n");
        	String Response = in.readLine();
        	// A first line of "EOT" means nothing matched. If the server closes first, readLine
        	// returns null and the resulting exception ends the page.
        	if (Response.equals("EOT")) 
        	{
        	 write("<HTML><BODY BGCOLOR=\"#ffffff\"><BR><BR><BR><CENTER><H3>Il n'y a pas de traces</H3></CENTER><BR><BR></BODY></HTML>");
        	}
        	else
        	{
        	 write("<HTML>");
             write("<BODY BGCOLOR=\"#ffffff\">");
             while (!Response.equals("EOT"))
             {
            	 // Every occurrence of both angle brackets is replaced, so the browser does not
            	 // read trace text as tags.
            	 Response=replace(Response,"<","&#139;",true);
            	 Response=replace(Response,">","&#155;",true);
        		 write(Response+"<BR>");
             	 Response = in.readLine();
             } 
        	}
            write("<CENTER>" +
            "<BR><FORM>" +
        	"<INPUT type=\"button\" value=\"Actualiser\" name=\"actualiser\" onClick=\"location.reload()\">"+
        	"<INPUT type=\"button\" value=\"Retour\" name=\"retour\" OnClick=\"history.back()\">"+
        	"</FORM>"+
        	"</CENTER>"
        	);
            write("</BODY>");
            write("</HTML>");
            in = null;
            out = null;
           
        } catch (Exception e) 
        {	
           	System.out.println("Exception getTrace: "+e.getMessage());
        } finally
        {
           	Request.close(socket);
        }
    }
    /**
     * For source "a<b", orig "<", dest "X" and bAll true, the loop appends "a" and "X", moves
     * posOrig to 2, finds no more "<", then appends "b", giving "aXb". With bAll false only the
     * first match is replaced. With no match posOrig stays 0 and source is returned unchanged.
     */
    private String replace(String source, String orig, String dest, boolean bAll) {
        StringBuffer _dest = null;
        int posOrig = 0;
        do {
            int pos = source.indexOf(orig, posOrig);
            if (pos < 0) {
                break;
            }
            if (_dest == null) {
                _dest = new StringBuffer();
            }
            _dest.append(source.substring(posOrig, pos));
            _dest.append(dest);
            posOrig = pos + orig.length();
        } while (bAll);
        if (posOrig == 0) {
            return source;
        }
        _dest.append(source.substring(posOrig));
        return new String(_dest);
    }
   
    /**
     * Reads exactly five entries, the five form fields; fewer throws an index exception that the
     * constructor catches. lastIndexOf("") is the string length, so each value runs to the end:
     * "toTime=235959" becomes toTime="235959" followed by a space.
     */
    private static String insertQuote(String car,String input[]) {
    int longueur = input[0].length();
    String result = null;
    for (int i=0; i< 5 ; i++)
    {
     int k = (input[i].indexOf("="));
     result = result +escapeAttribute(input[i].substring(0,k+1)) + '"' + 
              escapeAttribute(input[i].substring(k+1,input[i].lastIndexOf(""))) + '"'
              +" ";
    }
    // retire le prefixe "null" de la premiere concatenation
    result  = result.substring(4);
    return result;
}

    // echappe les caracteres speciaux XML d'une valeur d'attribut
    private static String escapeAttribute(String value) {
        // For example a"b<c becomes a&quot;b&lt;c, so a value cannot end its attribute or open a
        // tag in the command.
        StringBuffer escaped = new StringBuffer();
        for (int j = 0; j < value.length(); j++) {
            char c = value.charAt(j);
            if (c == '&') {
                escaped.append("&amp;");
            } else if (c == '<') {
                escaped.append("&lt;");
            } else if (c == '>') {
                escaped.append("&gt;");
            } else if (c == '"') {
                escaped.append("&quot;");
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

	private void writeln(String s) 
	{
	 write(s + "\r\n");
	}
	
	private void write(String s) 
	{
	 byte[] b = s.getBytes();
	 write(b, 0, b.length);
	}
	
	private void write(byte[] b, int off, int len) 
	{
		try 
		{
		  browserOut.write(b, off, len);
	    }catch (IOException e) {}
	}
}
