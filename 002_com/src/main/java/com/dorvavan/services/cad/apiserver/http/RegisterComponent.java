package com.dorvavan.services.cad.apiserver.http;

import com.dorvavan.services.cad.apiserver.common.Config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Objet gérant l'affichage de la page HTML recevant les résultats d'une demande d'enregistrement des classes.
 *
 */
public class RegisterComponent {

	/** socket de connexion au serveur. */
	public static Socket socket;

	/** Port du serveur de commande. */
	int port;

	/** Buffer d'entrée. */
	BufferedReader in ;

	/** Output stream. */
	PrintWriter out ;

	/** Flux à utiliser pour écrire le résultat au client. */
	DataOutputStream browserOut;

	/**
	 * Demande le rafraichissement des composants au serveur de commande et renvoie la page HTML au client.
	 * @param browserOut Buffer de sortie
	 */
	public RegisterComponent(DataOutputStream browserOut) {

		// The caller owns this stream. This class writes the whole HTTP response to it but never
		// closes it.
		this.browserOut = browserOut;
		Socket socket = null;
		try {
			// Rafraichissement
			port = Integer.parseInt(Config.getParam("commandPort"));
			// A null host name resolves to the loopback address, so the command server must listen
			// on this host, on the port named by commandPort.
			InetAddress adr = InetAddress.getByName(null);
			socket = new Socket(adr, port);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// The second argument turns on autoflush, so each println is pushed to the socket at
			// once.
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);

			// The command goes out as one line and only the first line of the reply is read, so a
			// reply spread over several lines is cut at the first break.
			String cmdXml = "<command component=\"register\" name=\"refresh\"></command>";
			out.println(cmdXml);
			out.flush();
			// Message de réponse si elle est trouvée
			String answerXmlDoc = in.readLine();
			// Transformation en HTML pour rendu
			XmlXsl xmlXsl = new XmlXsl();
			// Example: documentRoot "/srv/api" gives "/srv/api/Xsl/RefreshComponent.xsl", using
			// the platform separator.
			String answerHTMLDoc = xmlXsl.transform(answerXmlDoc, Config.getParam("documentRoot")+System.getProperty("file.separator")+"Xsl"+ System.getProperty("file.separator")+"RefreshComponent.xsl" );
			writeln("HTTP/1.0 200 OK");
			// The blank line ends the headers. It is written as bare "\n", not "\r\n".
			write("Content-Type: text/html\n\n");
			write(answerHTMLDoc);
			in = null;
			out = null;
		} catch (Exception e) {
			// Failures, including a non-numeric commandPort, are only logged. The browser keeps
			// whatever was already written.
			System.out.println("Exception RegisterComponent: " + e.getMessage());
		} finally {
			Request.close(socket);
		}
	}

	private void writeln(String data) {
		write(data+"\r\n");
	}
	
	private void write(String data) {
		byte[] bytes = data.getBytes();
		write(bytes,0,bytes.length);
	}
	
	private void write(byte[] b,int offset,int length) {
		try {
			browserOut.write(b,0,length);
		} catch (IOException e) {}
	}
	
}
