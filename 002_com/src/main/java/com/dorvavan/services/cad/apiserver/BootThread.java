/*
 * Starts the API server: it loads the XML configuration named by the configfile system property,
 * attaches to a watchdog reached over RMI on localhost, picks private or public mode, initializes
 * the components and then launches two IPServer instances and an HTTP gateway. Progress goes to
 * the watchdog through rmiDebug and failures through rmiFatal. The order is fixed: Config must be
 * loaded before survPort can be read, and the servers start only after InitComponents.init.
 */
package com.dorvavan.services.cad.apiserver;

import com.dorvavan.services.cad.apiserver.common.APINGException;
import com.dorvavan.services.cad.apiserver.common.Alerte;
import com.dorvavan.services.cad.apiserver.common.Config;
import com.dorvavan.services.cad.apiserver.http.HttpGateway;
import com.dorvavan.services.cad.apiserver.papi.IPServer;
import com.dorvavan.services.cad.apiserver.papi.InitComponents;
import com.dorvavan.services.cad.apiserver.papi.Status;
import com.dorvavan.services.cad.apiserver.watchdog.RmiInterface;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.rmi.Naming;
import java.util.Locale;

public class BootThread {

    // Swallows everything written through print/println on the standard output
    private static class MyPrintStream extends PrintStream {
        
    	public MyPrintStream(OutputStream out) {
            super(out);
        }
        public void println(String s) {
        }
        public void print(String s) {
        }
    }
    
    
    public static void main(String[] args) {
        if (args.length==0)
        {
        } else { 
            System.out.println("Lancement du serveur");
        }
        // Installed after the optional launch message, so that message is the only one that
        // reaches the console unchanged.
        System.setOut(new MyPrintStream(System.out));
        RmiInterface rmiServer = null;
        // With no configfile property, getProperty returns null and new File(null) throws
        // NullPointerException outside the try, so main ends before contacting the watchdog.
        File configuration = new File(System.getProperty("configfile")); 
        try {
            Config.init(configuration);
            Alerte.unableAlerte();
        	// A non-numeric survPort throws NumberFormatException into the generic handler while
        	// rmiServer is still null, so the fatal report there fails and is absorbed.
        	int RMIPORT = Integer.parseInt(Config.getParam("survPort"));
            String url = "rmi://localhost:" + RMIPORT + "/"; 
            rmiServer = (RmiInterface) Naming.lookup(url + "ServeurRMI");
            rmiServer.rmiInit();
            Locale.setDefault(new Locale("en","US")); 
            String param = System.getProperty("mode");
            try {
                // A missing mode property makes param null and equals throw, and the catch then
                // picks public, so only the exact value private selects private mode.
                if (param.equals("private"))
                    Status.setMode("private");
                else
                    Status.setMode("public");
            } catch (Exception e) {
                Status.setMode("public");
            }
            // Each debug report has its own try, so a watchdog failure does not stop startup.
            try {rmiServer.rmiDebug(0, "BootThread : Initialization of the components");}catch (Exception e){}
            InitComponents.init();
            try {
                rmiServer.rmiDebug(0, "BootThread : End of the initialization");
                rmiServer.rmiDebug(0, "BootThread : Starts the service server");
            }catch (Exception e){}
            new IPServer("service").start();
            try {rmiServer.rmiDebug(0, "BootThread : Starts the command server");}catch (Exception e){}
            new IPServer("command").start();
             
            new HttpGateway().start();
        } catch (APINGException apxe) {
        	// The bare error text is sent, without the fixed prefix the exception message carries.
        	try {rmiServer.rmiFatal(0, "BootThread : " + apxe.getAPINGErrorText());}catch (Exception e){}
        } catch (Exception e) { 
        	try {rmiServer.rmiFatal(0, "BootThread : " + e.getMessage());}catch (Exception ee){}
        }
    }
 }
