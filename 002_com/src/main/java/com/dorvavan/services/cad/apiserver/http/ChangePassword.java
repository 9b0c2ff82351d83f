/*
 * Takes a query string whose first two parameters carry a login and a password, stores them
 * through PasswordManager and answers the browser with an HTML confirmation page, all inside the
 * constructor. Any exception while parsing or storing produces an error page that shows the
 * exception message instead.
 */
package com.dorvavan.services.cad.apiserver.http;

import com.dorvavan.services.cad.apiserver.common.PasswordManager;
import com.dorvavan.services.cad.common.util.StringUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLDecoder;

/**
 * Enregistrement du nouveau mot de passe transmis par le navigateur
 * et reecriture sur le navigateur de la page HTTP de confirmation
 */
public class ChangePassword {
    DataOutputStream browserOut;
    public static String res;
    String calledParameters;

    /**
     *	Constructeur de classe
     *
     */
    public ChangePassword(DataOutputStream browserOut,String pCalledParam) 
    {
        this.browserOut = browserOut;
        try
        {
            calledParameters = pCalledParam;
            
        	// Because the split on '&' comes before URL-decoding, an encoded ampersand inside a
        	// value survives: "login=bob&pwd=a%26b" yields the password "a&b". With fewer than two
        	// parameters an index exception is thrown and the error page is written.
        	String[] parameters = StringUtil.split("&",calledParameters);
        	
        	// recupere les arguments envoyes, decodes apres le decoupage
        	int left = parameters[0].indexOf("=") + 1;
        	// The value is everything after the first '='. A parameter with no '=' gives indexOf
        	// -1, so left is 0 and the whole parameter, name included, becomes the value.
        	String newLogin = URLDecoder.decode(parameters[0].substring(left)); 
        	
        	left = parameters[1].indexOf("=") + 1; 
        	String newPassword = URLDecoder.decode(parameters[1].substring(left));
        	
        	// The confirmation is written only after storePassword returns, so a failure to store
        	// shows the error page instead.
        	PasswordManager.storePassword(newLogin,newPassword);
        	
        	writeln("HTTP/1.0 200 OK");
        	write("Content-Type: text/html\n\n");
        	write("<html>");
        	write("<body bgColor=\"#ffffff\"><center>" +
        		"<br><br><br><h3>Changement effectué<br><br><br>");
        	write("Les nouvelles valeurs vous seront demandées au prochain changement de pages");
        	write("</h3>");
        	write("</center>");
        	write("</body>");
        	write("</html>");
        	
        }catch (Exception e)
        {
        	write("HTTP/1.0 200 OK\n");
        	write("Content-Type: text/plain\n\n");
        	write("<html>");
        	write("<body bgColor=\"#ffffff\"><center>" +
        		"<br><br><br>"+e.getMessage());
        	write("</center>");
        	write("</body>");
        	write("</html>");
        }
    }
    
    private static String insertQuote(String car,String input[]) {
	int longueur = input[0].length();
	String result = null;
	for (int i=0; i< 6 ; i++)
	{
	 int k = (input[i].indexOf("="));
	 result = result +input[i].substring(0,k+1) + '"' + 
	          input[i].substring(k+1,input[i].lastIndexOf("")) + '"'
	          +" ";
	}
	// retire le prefixe "null" de la premiere concatenation
	result  = result.substring(4);
	return result;
    }

    private void writeln(String s) {
	write(s + "\r\n");
    }

    private void write(String s) {
	byte[] b = s.getBytes();
	write(b, 0, b.length);
    }

    /**
     * An IOException from the browser stream is swallowed, so a closed connection never interrupts
     * the constructor.
     */
    private void write(byte[] b, int off, int len) {
	try {
	    browserOut.write(b, off, len);
	} catch (IOException e) {
	} 
    }
}
