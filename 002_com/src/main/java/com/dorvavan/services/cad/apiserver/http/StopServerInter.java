/*
 * Sends the browser an HTML form for stopping the API server, offering an immediate stop or a stop
 * after the queue is processed. The constructor does all the work at once: it writes the status
 * line, the content type and the page to the stream passed by Request, which closes the socket
 * afterwards.
 */
package com.dorvavan.services.cad.apiserver.http;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Objet pour soumettre l'interface d'arrêt du serveur API.
 *
 */
public class StopServerInter {
	

	/** Buffer de sortie. */
	DataOutputStream browserOut;

	/**
	 * Renvoie au client le formulaire d'arrêt du serveur.
	 * @param browserOut Buffer de sortie
	 */
	public StopServerInter(DataOutputStream browserOut) {
	
		this.browserOut = browserOut;
		try {
			// The form submits by GET to StopServer.class, so Request passes a query such as
			// CHOIX=Stop+Server+NOW to StopServer, which only checks whether it ends with NOW or
			// EMPTY_QUEUE.
			String answerHTMLDoc = "<html>" +
										"<body bgcolor=\"#ffffff\" text=\"#000000\" alink=\"#00c000\" vlink=\"#0000ff\" link=\"#ff0000\">" +
											"<center>" +
												"<br><br><br>" +
												"<FORM METHOD=\"GET\" ACTION=\"StopServer.class\">" +
													"<table border=0 >" +
														"<TR><TD>" +
															"<input type=\"radio\" name=\"CHOIX\" value=\"Stop Server NOW\"checked> Arr\u00eater le serveur tout de suite " +
														"</TD></TR>" +
														"<TR><TD>" +
														"<BR>" +
															"<input type=\"radio\" name=\"CHOIX\" value=\"Stop Server EMPTY_QUEUE\"> Traiter la file d'attente puis arr\u00eater le serveur" +
														"</TD></TR>" +
														"<TR>" +
															"<TD colspan=2 height=60 valign=bottom>" +
																"<center>" +
																	"<INPUT type=\"submit\" value=\"Valider\">" +
																	"<input type=\"button\" value=\"Retour\" name=\"retour\" OnClick=\"history.back()\"/>" +
																"</center>" +
															"</TD>" +
														"</TR>" +
													"</table>" +
												"</center>" +
										"</body>" +
									"</html>";
			writeln("HTTP/1.0 200 OK");
			// The second newline ends the header block, so the page that follows is read as the
			// body.
			write("Content-Type: text/html\n\n");
			write(answerHTMLDoc);
		}
		catch (Exception e) {
			 System.out.println("Exception getTraceInter: " + e.getMessage());
		}
	}
	
	private void writeln(String data) {
		write(data+"\r\n");
	}
	
	private void write(String data) {
		byte[] bytes = data.getBytes();
		write(bytes,0,bytes.length);
	}
	
	/**
	 * A failed write is dropped silently, so the constructor still returns normally.
	 */
	private void write(byte[] b,int offset,int length) {
		try {
			browserOut.write(b,0,length);
		} catch (IOException e) {}
	}

}
