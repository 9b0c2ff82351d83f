/*
 * Hosts the watchdog's RMI registry on the configured survPort and serves remote trace calls by
 * forwarding each one to the static APINGTraces methods. startServer creates the registry inside
 * this JVM, then binds a fresh RmiServer as "ServeurRMI" and a FactoryTracesReader as "test". It
 * reads the port from Config, so Config must be initialised first. The int overloads turn the
 * number into a parenthesised string before forwarding, and stop terminates the process.
 */
package com.dorvavan.services.cad.apiserver.watchdog;

import com.dorvavan.services.cad.apiserver.common.APINGException;
import com.dorvavan.services.cad.apiserver.common.APINGTraces;
import com.dorvavan.services.cad.apiserver.common.Config;

import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

/**
 * Classe chargée d'enregistrer et d'écrire les traces du programme
 */
public class RmiServer extends UnicastRemoteObject implements RmiInterface {

	private static String className;
	private static String message;
	private static String ID;
	/**
	 * Set by startServer from survPort; stays 0 until then.
	 */
	public static int rmiPort;
	/**
	 * Set only on the instance that ran startServer; the bound instance never gets it.
	 */
	private Registry repertoire;
	
	/**
	 * The implicit UnicastRemoteObject constructor exports the object, which is why it can throw
	 * RemoteException.
	 */
	public RmiServer() throws RemoteException {
	}
	
	/**
	 * Démarrage du registre RMI et enregistrement des objets distants
	 */
	public void startServer() {
		// Any failure, such as a port already in use or a name already bound, is printed and the
		// remaining steps are skipped, so the registry may end up without one or both objects.
		try {
			// Installation du gestionnaire de sécurité RMI
			System.setSecurityManager(new RMISecurityManager());
			
			// Enregistrement d'objets distants dans l'annuaire RMI
			// Création d'une instance du programme proxy des
			// traces
			RmiServer server = new RmiServer();
			FactoryTracesReader fti = new FactoryTracesReader();
			rmiPort = Integer.parseInt(Config.getParam("survPort"));
			// The registry lives inside this JVM and disappears when it exits; the object bound
			// below is a new instance, not this one.
			LocateRegistry.createRegistry(rmiPort);

			repertoire = LocateRegistry.getRegistry("localhost",
																	  rmiPort);
	
			repertoire.bind("ServeurRMI", server);
			// RmiClient looks up the traces-reader factory under this name.
			repertoire.bind("test", fti);
			System.out.println("Serveur en attente d'invocations clientes");
		} catch (Exception e){
				System.out.println("Erreur :" + e.getMessage());
				e.printStackTrace();
		}
	}

	/**
	 * Initialisation des traces
	 * @exception RemoteException
	 **/
	public void rmiInit() throws APINGException, RemoteException {
		// PollServer and RmiClient call this once after looking up the server.
		APINGTraces.init();
	}
	
	public void rmiFatal(String ns_source, String ns_message) throws APINGException, RemoteException {
		APINGTraces.fatal(ns_source, ns_message);
	}	
	
	/**
	 * With ni_source 12 the source becomes "(12)"; the message is passed unchanged.
	 */
	public void rmiFatal(int ni_source, String ns_message) throws APINGException, RemoteException {
		APINGTraces.fatal("("+Integer.toString(ni_source)+")", ns_message);
	}	
	
	public void rmiFatal(String ns_source, String ns_method, String ns_message) throws APINGException, RemoteException {
		APINGTraces.fatal(ns_source, ns_method, ns_message);
	}	
	
	/**
	 * The method number is wrapped likewise, so ni_method 3 gives "(3)".
	 */
	public void rmiFatal(String ns_source, int ni_method, String ns_message) throws APINGException, RemoteException {
		APINGTraces.fatal(ns_source, "("+Integer.toString(ni_method)+")", ns_message);
	}
	
	/**
	 * Normal-level forwarding, mirroring the four fatal overloads.
	 */
	public void rmiNormal(String ns_source, String ns_message) throws APINGException, RemoteException {
		APINGTraces.normal(ns_source, ns_message);
	}	
	
	public void rmiNormal(int ni_source, String ns_message) throws APINGException, RemoteException {
		APINGTraces.normal("("+Integer.toString(ni_source)+")", ns_message);
	}	
	
	public void rmiNormal(String ns_source, String ns_method, String ns_message) throws APINGException, RemoteException {
		APINGTraces.normal(ns_source, ns_method, ns_message);
	}	
	
	public void rmiNormal(String ns_source, int ni_method, String ns_message) throws APINGException, RemoteException {
		APINGTraces.normal(ns_source, "("+Integer.toString(ni_method)+")", ns_message);
	}

	/**
	 * Error-level forwarding with the same argument mapping.
	 */
	public void rmiError(String ns_source, String ns_message) throws APINGException, RemoteException {
		APINGTraces.error(ns_source, ns_message);
	}	
	
	public void rmiError(int ni_source, String ns_message) throws APINGException, RemoteException {
		APINGTraces.error("("+Integer.toString(ni_source)+")", ns_message);
	}	
	
	public void rmiError(String ns_source, String ns_method, String ns_message) throws APINGException, RemoteException {
		APINGTraces.error(ns_source, ns_method, ns_message);
	}	
	
	public void rmiError(String ns_source, int ni_method, String ns_message) throws APINGException, RemoteException {
		APINGTraces.error(ns_source, "("+Integer.toString(ni_method)+")", ns_message);
	}

	/**
	 * Warning-level forwarding with the same argument mapping.
	 */
	public void rmiWarning(String ns_source, String ns_message) throws APINGException, RemoteException {
		APINGTraces.warning(ns_source, ns_message);
	}	
	
	public void rmiWarning(int ni_source, String ns_message) throws APINGException, RemoteException {
		APINGTraces.warning("("+Integer.toString(ni_source)+")", ns_message);
	}	
	
	public void rmiWarning(String ns_source, String ns_method, String ns_message) throws APINGException, RemoteException {
		APINGTraces.warning(ns_source, ns_method, ns_message);
	}	
	
	public void rmiWarning(String ns_source, int ni_method, String ns_message) throws APINGException, RemoteException {
		APINGTraces.warning(ns_source, "("+Integer.toString(ni_method)+")", ns_message);
	}

	/**
	 * Debug-level forwarding with the same argument mapping.
	 */
	public void rmiDebug(String ns_source, String ns_message) throws APINGException, RemoteException {
		APINGTraces.debug(ns_source, ns_message);
	}	
	
	public void rmiDebug(int ni_source, String ns_message) throws APINGException, RemoteException {
		APINGTraces.debug("("+Integer.toString(ni_source)+")", ns_message);
	}	
	
	public void rmiDebug(String ns_source, String ns_method, String ns_message) throws APINGException, RemoteException {
		APINGTraces.debug(ns_source, ns_method, ns_message);
	}	
	
	public void rmiDebug(String ns_source, int ni_method, String ns_message) throws APINGException, RemoteException {
		APINGTraces.debug(ns_source, "("+Integer.toString(ni_method)+")", ns_message);
	}
	
	/**
	 * Arrêt du watchdog
	 */
	public void stop() throws RemoteException{
		try {
			repertoire = null;
			ProcessWatchdog.poll = null;			
			// Ends the JVM, and the registry and polling thread with it. If the installed security
			// manager denies exit, the SecurityException is caught and printed, and the process
			// keeps running.
			System.exit(0);
		}catch (Exception e) {
			System.out.println("RmiServer : " + e.getMessage());
		}
	}		
}
