package com.dorvavan.services.cad.apiserver.watchdog;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Interface du lecteur de traces
 * 
 * Cette interface permet à un client d'un Objet Serveur d'accèder à celui-ci
 * via le RMI
 * 
 */
public interface TracesReaderInterface extends Remote {
	
	/**
	 * Lecture de la trace suivante
	 */
	public String getTrace() throws RemoteException;
}
