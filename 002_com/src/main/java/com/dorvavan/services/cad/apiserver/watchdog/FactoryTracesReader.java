package com.dorvavan.services.cad.apiserver.watchdog;

import com.dorvavan.services.cad.apiserver.common.APINGException;
import com.dorvavan.services.cad.apiserver.common.TracesReader;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Fabrique RMI de lecteurs de traces.
 */
public class FactoryTracesReader extends UnicastRemoteObject implements FactoryTracesReaderInterface {
	
	/**
	 * Constructeur
	 */
	public FactoryTracesReader() throws RemoteException {
		super();
	}
	
	/**
	 * Création d'un lecteur de traces
	 * @return TracesReaderInterface
	 * 		 - TraceReaderInterface : Interface TracesReader
	 **/
	public TracesReaderInterface createObject(String param) throws RemoteException, APINGException {
		try {
			return new TracesReader(param);
		} catch (APINGException e) {throw(new APINGException(e.getAPINGErrorText()));}
	}
}
