/*
 * Remote trace-writing contract that RmiServer implements and binds as "ServeurRMI"; PollServer
 * and RmiClient reach it through Naming.lookup. Each of the five levels (fatal, normal, error,
 * warning, debug) takes four argument shapes: source and message, an int source, source plus
 * method name, or source plus an int method. Both clients call rmiInit once before writing.
 */
package com.dorvavan.services.cad.apiserver.watchdog;

import com.dorvavan.services.cad.apiserver.common.APINGException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Interface écrivant les traces pour une instance donnée (Servlet, Applet, SSlet ou Serveur)
 *
 */
public interface RmiInterface extends Remote {

  /**
   * Initialisation des traces
   * @exception RemoteException
   **/
  public void rmiInit() throws APINGException, RemoteException ;

  public void rmiFatal(String ns_source, String ns_message) throws APINGException, RemoteException ;

  /**
   * RmiServer writes an int source as its decimal value in parentheses, so 0 becomes "(0)".
   */
  public void rmiFatal(int ni_source, String ns_message) throws APINGException, RemoteException ;

  /**
   * The middle argument names the method; RmiServer passes it through unchanged.
   */
  public void rmiFatal(String ns_source, String ns_method, String ns_message) throws APINGException, RemoteException ;

  /**
   * An int method is formatted the same way, so 7 gives "(7)".
   */
  public void rmiFatal(String ns_source, int ni_method, String ns_message) throws APINGException, RemoteException ;

  /**
   * Same four shapes as rmiFatal, at the normal level; the error, warning and debug groups below
   * repeat them.
   */
  public void rmiNormal(String ns_source, String ns_message) throws APINGException, RemoteException ;

  public void rmiNormal(int ni_source, String ns_message) throws APINGException, RemoteException ;

  public void rmiNormal(String ns_source, String ns_method, String ns_message) throws APINGException, RemoteException ;

  public void rmiNormal(String ns_source, int ni_method, String ns_message) throws APINGException, RemoteException ;

  public void rmiError(String ns_source, String ns_message) throws APINGException, RemoteException ;

  public void rmiError(int ni_source, String ns_message) throws APINGException, RemoteException ;

  public void rmiError(String ns_source, String ns_method, String ns_message) throws APINGException, RemoteException ;

  public void rmiError(String ns_source, int ni_method, String ns_message) throws APINGException, RemoteException ;

  public void rmiWarning(String ns_source, String ns_message) throws APINGException, RemoteException ;

  public void rmiWarning(int ni_source, String ns_message) throws APINGException, RemoteException ;

  public void rmiWarning(String ns_source, String ns_method, String ns_message) throws APINGException, RemoteException ;

  public void rmiWarning(String ns_source, int ni_method, String ns_message) throws APINGException, RemoteException ;

  public void rmiDebug(String ns_source, String ns_message) throws APINGException, RemoteException ;

  public void rmiDebug(int ni_source, String ns_message) throws APINGException, RemoteException ;

  public void rmiDebug(String ns_source, String ns_method, String ns_message) throws APINGException, RemoteException ;

  public void rmiDebug(String ns_source, int ni_method, String ns_message) throws APINGException, RemoteException ;

  /**
   * RmiServer's version exits the whole watchdog JVM with status 0.
   */
  public void stop() throws RemoteException;

}
