/*
 * Command-line test client. It reads the registry port from the configuration and looks up both
 * objects that RmiServer binds. It then initialises tracing, asks the factory for a traces reader
 * with a fixed XML getTraces command, and prints each trace returned.
 */
package com.dorvavan.services.cad.apiserver.watchdog;

import com.dorvavan.services.cad.apiserver.common.Config;

import java.io.File;
import java.rmi.Naming;

/**
 * Client RMI de test du watchdog.
 */
public class RmiClient {

  /** Port d'écoute du RMI */
  public static int rmiPort;
  public static int Port;

  /**
   * Constructeur
   */
  public RmiClient() {
  }

  /**
   * Instanciation du client RMI
   * @param String[] args
   */
  public static void main(String[] args) {

    try {
      Config.init(new File(System.getProperty("configfile")));
      rmiPort = Integer.parseInt(Config.getParam("survPort"));
      String alias = "rmi://localhost:" + rmiPort + "/";

        RmiInterface writeTraces = (RmiInterface)Naming.lookup(alias + "ServeurRMI");
        FactoryTracesReaderInterface fti = (FactoryTracesReaderInterface)Naming.lookup(alias + "test");
        writeTraces.rmiInit();

        try {
			TracesReaderInterface reader = fti.createObject("<command component=\"traces\" name=\"getTraces\" ><getTraces directory=\"C:\\npl\\apingDev\\testTraces\\traces\\test\\traces\\\" pattern=\"office\" fromDate=\"26092001\" toDate=\"26092001\" fromTime=\"08:33:53\" toTime=\"18:33:53\" /></command>");
        	String trace = reader.getTrace();
			// The reader marks the end with the string "EOT"; errors from the reader are swallowed
			// by the catch below.
			while (!trace.equals("EOT")) {
				System.out.println(trace);
				trace = reader.getTrace();
			}        	
        }
        catch (Exception ntt) {}
        
    }catch (Exception e) {
        System.out.println("erreur client :" + e.getMessage());
        e.printStackTrace();
    }
	// Exits with status 0 whether or not the calls above succeeded.
	System.exit(0);
  }
}
