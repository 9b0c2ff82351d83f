package com.dorvavan.services.cad.apiserver.watchdog;

import com.dorvavan.services.cad.apiserver.common.APINGException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Interface de la fabrique de lecteurs de traces
 *
 * Cette interface permet à un client d'un Objet Serveur d'accèder à celui-ci
 * via le RMI
 *
 */
public interface FactoryTracesReaderInterface extends Remote {

	public TracesReaderInterface createObject(String param) throws RemoteException, APINGException;
}
