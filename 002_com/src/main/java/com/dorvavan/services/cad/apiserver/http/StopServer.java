package com.dorvavan.services.cad.apiserver.http;

import com.dorvavan.services.cad.apiserver.common.Config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Objet client se connectant sur le serveur commande XML pour demander l'arrêt du serveur.
 *
 */
public class StopServer {

	/** socket de connexion au serveur. */
	public static Socket sock;

	/** Buffer d'entrée. */
	BufferedReader in ;

	/** Output stream. */
	PrintWriter out ;
	
	/** Command send. */
	String calledParameters;

	/** Flux à utiliser pour écrire le résultat au client. */
	DataOutputStream browserOut;
	
	/** Port du serveur de commande. */
	int portCommand;
	
	/** Port du serveur de service. */
	int portService;
	
	/**
	 * Envoie la commande d'arrêt au serveur de commande.
	 * @param browserOut Buffer de sortie
	 * @param parameter Paramètre de la requête, se terminant par NOW ou EMPTY_QUEUE
	 * @param user Nom de l'utilisateur
	 * @param password Mot de passe de l'utilisateur
	 */
	public StopServer(DataOutputStream browserOut, String parameter, StringBuffer user, StringBuffer password) {
	
		// parameter is the raw query string, e.g. "CHOIX=Stop+Server+NOW", so only its ending is
		// tested. A parameter with neither ending sends nothing; the page tells which.
		this.browserOut = browserOut;
		try {
		    System.out.println("user : "+user);
		    // The password itself is never printed.
		    System.out.println("password : ****");
			// Création de la commande XML
			if ( parameter.endsWith("NOW") ) {
			    portCommand = Integer.parseInt(Config.getParam("commandPort"));
			    // The command server is reached on the loopback address at commandPort.
			    InetAddress adr = InetAddress.getByName(null);
			    Socket socket = new Socket(adr, portCommand);
			    in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			    out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
			    // user and password go inside attribute values, so they are escaped. An unescaped
			    // quote would end the attribute early.
			    String cmdXml = "<command login=\"" + escapeXml(user) + "\" " +
			    								"password=\"" + escapeXml(password) + "\" " +
			    								"name=\"StopServer NOW\">" +
			    					"</command>";
			    // envoi de la demande sur le port de commande
			    out.println(cmdXml);
			    // Fermeture de socket
			    socket.close();
			}
			if ( parameter.endsWith("EMPTY_QUEUE") ) {
			    portCommand = Integer.parseInt(Config.getParam("commandPort"));
			    InetAddress adr = InetAddress.getByName(null);
			    Socket socket = new Socket(adr, portCommand);
			    in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			    out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
			    String cmdXml = "<command login=\"" + escapeXml(user) + "\" " +
			    								"password=\"" + escapeXml(password) + "\" " +
			    								"name=\"StopServer EMPTY_QUEUE\">" +
			    					"</command>";
			    // envoi de la demande sur le port de commande
			    out.println(cmdXml);
			    // Fermeture de socket
			    socket.close();
			}
			// in is set only when a stop command was sent.
			this.browserOut.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html\n\n" +
					"<html><body bgcolor=\"#ffffff\"><center><br><br><br><h3>" +
					(in != null ? "Arr\u00eat du serveur demand\u00e9" : "Aucun arr\u00eat demand\u00e9") +
					"</h3></center></body></html>").getBytes());
		}
		catch (Exception e) {
			 System.out.println("Exception StopServer: " + e.getMessage());
		}
	}

	/**
	 * Échappe une valeur pour l'insérer dans un attribut XML.
	 */
	private static String escapeXml(StringBuffer value) {
		// A null buffer becomes the text "null". "&" is replaced first so the entities added next
		// are not escaped again. Example: a"b&c becomes a&quot;b&amp;c.
		if (value == null) {
			return "null";
		}
		return value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
