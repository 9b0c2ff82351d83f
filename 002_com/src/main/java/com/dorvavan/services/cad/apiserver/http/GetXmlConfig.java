/*
 * Sends the XML configuration file named by the configfile system property to the browser as plain
 * text, line by line, skipping any line that contains the DOCTYPE declaration. If the property is
 * unset or the file cannot be read, an HTML page holding the exception message is written instead.
 */
package com.dorvavan.services.cad.apiserver.http;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * Lecture du fichier de configuration xml
 * et reecriture de son contenu sur le navigateur dans la page HTTP 
 * 
 */
public class GetXmlConfig {
	DataOutputStream browserOut;
   
    /**
     *	Constructeur de classe
     *
     */
	public GetXmlConfig(DataOutputStream browserOut) 
	{
		this.browserOut = browserOut;
		try
		{
			String configFileName = System.getProperty("configfile");
		  	FileReader fr = new FileReader(configFileName);
		  	BufferedReader br = new BufferedReader(fr);
		  	String line = br.readLine();
		  	write("HTTP/1.0 200 OK\n");
        	write("Content-Type: text/plain\n\n");

		  	while (line!=null)
		  	{
		 	// Lines are written back with "\n" endings, whatever endings the file used.
		 	if (line.indexOf("<!DOCTYPE configuration SYSTEM")==-1)
		 	 write(line+"\n");
		 	line = br.readLine();
		  	}
		  	br.close();
		} catch (Exception e)
    		{
	     	try{
		    writeln("HTTP/1.0 200 OK");
        	    write("Content-Type: text/html\n\n");
        	    write("<html>");
        	    write(e.getMessage());
        	    write("</html>");
        	    } catch (Exception e2){ }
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
