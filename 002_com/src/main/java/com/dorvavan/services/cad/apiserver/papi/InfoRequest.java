package com.dorvavan.services.cad.apiserver.papi;

import java.net.Socket;

/**
 * Request in the form of a socket + message.
 */
public class InfoRequest
{
	private Socket sock;
	private String data;
	
	/**
	 * Constructor.
	 * @param data API chain in XML format.
	 */
	public InfoRequest(String data)
	{
		this.data = data;
	}
	
	/**
	 * Creates a request with a socket to interact with the initiator of the request and the API chain in XML format.
	 * @param sock the socket associated with the request.
	 * @param data API chain in XML format.
	 */
	public InfoRequest(Socket sock, String data)
	{
		this.sock = sock;
		this.data = data;
	}

	/**
	 * Returns the socket associated with the request.
	 * @return the socket associated with the request
	 */
	public Socket getSocket()
	{
		return sock;
	}

	/**
	 * Returns the API chain in XML format.
	 * @return the API chain in XML format
	 */
	public String getData()
	{
		return data;
	}
}
