package com.dorvavan.services.cad.apiserver.papi;

import com.dorvavan.services.cad.apiserver.common.APINGException;
import com.dorvavan.services.cad.apiserver.common.Config;
import com.dorvavan.services.cad.apiserver.common.FIFOQueue;

import java.net.Socket;

/**
 * Stores the IP queries sent by the client.
 */
public class IncommingQueue extends FIFOQueue
{
	private int maxRequest;	//Maximum number of requests executed in parallel
	private int requestSize=0;	//Number of requests currently executed in parallel
	
	/**
	 * Constructor.
	 * Reads the type of requests to handle (service, command or httpRequest)
	 * and extracts the corresponding parameters (number of requests in parallel, queue size)
	 * @param typeRequest the type of requests to handle
	 */
	public IncommingQueue(String typeRequest) throws APINGException
	{
		try
		{
			if(typeRequest == "service")
			{
				maxRequest = Integer.parseInt(Config.getParam("maxServiceRequest"));
				queueSizeMax = Integer.parseInt(Config.getParam("queueSizeMaxService"));
			}
			else if (typeRequest == "command")
			{
				maxRequest = Integer.parseInt(Config.getParam("maxCommandRequest"));
				queueSizeMax = Integer.parseInt(Config.getParam("queueSizeMaxCommand"));
			}
			else if (typeRequest == "httpRequest")
			{
				maxRequest = Integer.parseInt(Config.getParam("maxCommandRequest"));
				queueSizeMax = Integer.parseInt(Config.getParam("queueSizeMaxCommand"));
			}
		} catch(APINGException ex) {throw new APINGException(ex.getAPINGErrorText()); }
	}
	
	/**
	 * Returns the number of requests currently executed in parallel.
	 * @return the number of requests currently executed in parallel
	 */
	public synchronized int getRequestSize()
	{
	    return requestSize;
	}
	
	/**
	 * Returns the maximum number of requests executed in parallel.
	 * @return the maximum number of requests executed in parallel
	 */
	public int getMaxRequest()
	{
	    return maxRequest;
	}

	/**
	* Stores the specified request if it is accepted.
	* @param sock the socket of the request
	* @param data the request to store
	* @return the status of the request (process, keep or deny)
	*/
	public synchronized String acceptRequest(Socket sock, String data)
	{
	    if (requestSize < maxRequest)
	    {
	    	requestSize += 1;
			return "PROCESS";
	    }
	    else if (queueSize < queueSizeMax)
	    {
			InfoRequest request = new InfoRequest(sock, data);
	        super.addElement(request);
			return "KEEP";
	    }
	    else
	        return "DENY";
	}
	
	/**
	 * Stores the specified request if it is accepted.
	 * @param data the request to store
	 * @return the status of the request (process, keep or deny)
	 */
	public synchronized String acceptRequest(String data)
	{
	    if (requestSize < maxRequest)
	    {
	    	requestSize += 1;
			return "PROCESS";
	    }
	    else if (queueSize < queueSizeMax)
	    {
			InfoRequest request = new InfoRequest(data);
	        super.addElement(request);
			return "KEEP";
	    }
	    else
	        return "DENY";
	}

	/**
	 * Retrieves the first request of the queue and returns it.
	 * @return the first request of the queue
	 */
	public synchronized Object getRequest()
	{
		Object res;
		if (queueSize != 0)
	    	res = super.removeElement();
	    else
	    {
			requestSize -= 1;
			res = null;
	    }
	    return res;
	}
}
