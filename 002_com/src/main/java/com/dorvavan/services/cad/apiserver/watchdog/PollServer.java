/*
 * Background thread that polls the server over a plain TCP socket on localhost's command port and
 * expects a known reply text. Each failure is logged as a fatal trace through the "ServeurRMI"
 * object that RmiServer binds, and printed to standard output. When Alerte.send() returns true, it
 * also posts one HTTP message through HttpPost and then calls Alerte.disableAlerte().
 * ProcessWatchdog.main starts it after the RMI registry is up.
 */
package com.dorvavan.services.cad.apiserver.watchdog;

import com.dorvavan.services.cad.apiserver.common.Alerte;
import com.dorvavan.services.cad.apiserver.common.Config;
import com.dorvavan.services.cad.apiserver.common.HttpPost;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.rmi.Naming;
import java.util.ResourceBundle;

/**
 * Thread de lancement du Timer de polling
 */
public class PollServer extends Thread {

  /**
   * Set when the thread object is constructed; new File throws NullPointerException if the
   * configfile property is unset.
   */
  File xmlFile = new File(System.getProperty("configfile"));
  private static int port;
  /** Emplacement des sources */
  public static String PACKAGE = "com.dorvavan.services.cad.apiserver.watchdog.";
  /**
   * Stays null if the lookup below fails; every use sits in its own try block, so a logging
   * failure never stops polling.
   */
  private RmiInterface writeTraces;

  /**
   * Le Thread lance la tache de polling, s'il note un problème
   * il déclenche l'envoi d'une alerte.
   */
  public void run() {
    String sSource = "PollServer";
    // Any failure to reach the trace service is ignored and polling starts anyway; in that case
    // unableAlerte is skipped too.
    try {
      int iPort = Integer.parseInt(Config.getParam("survPort"));
      String alias = "rmi://localhost:" + iPort + "/";
      writeTraces = (RmiInterface)Naming.lookup(alias + "ServeurRMI");
      writeTraces.rmiInit();
      Alerte.unableAlerte();
    } catch (Exception e) {}

    try {
      // On attend 20 secondes après le lancement du watchdog
      Thread.sleep(20000);
      String host = "localhost";
      ResourceBundle res = ResourceBundle.getBundle(PACKAGE + "Resources");
      int commandPort = Integer.parseInt(Config.getParam("commandPort"));
      int iPollingTimer = Integer.parseInt(Config.getParam("pollingTimer")) ;
      Config.init(xmlFile);
      while (true) {
          try {
              Socket sock = new Socket(host, commandPort);
              // a server that takes the connection but doesn't answer before the next poll is dead
              sock.setSoTimeout(iPollingTimer*1000);
              BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
              PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(sock.getOutputStream())), true);
              // envoi de la commande
              out.println(res.getString("pollingRequest"));
              out.flush();

              // The reply only has to contain the expected text, not equal it. If the server
              // closes without replying, readLine returns null and the call on it throws, which
              // the generic catch below reports.
              if (in.readLine().indexOf(res.getString("pollingResponse")) == -1) {
                // Problème lors du polling des serveurs
                if (Alerte.send()) {
                    Alerte.disableAlerte();
                    HttpPost hp = new HttpPost();
                    hp.sendPost("Server dead or echo port not responding");
                }
                System.out.println("Dead or echo port not responding");
                try {
                    // The int overload records the source as "(0)".
                    writeTraces.rmiFatal(0, "PollServer : Server dead or echo port not responding");
                }
                catch (Exception i) {}
              }
              sock.close();
          }
          catch (ConnectException c) {
            // Problème lors du polling des serveurs
            if (Alerte.send()) {
                Alerte.disableAlerte();
                HttpPost hp = new HttpPost();
                hp.sendPost("Server dead or echo port not responding");
            }
            System.out.println("Dead or echo port not responding");
            try {
                writeTraces.rmiFatal(0, "PollServer : Server dead or echo port not responding");
            }
            catch (Exception i) {}
          }
          catch (Exception e) {
              // Socket timeouts and other I/O errors land here, and the exception message serves
              // as both the alert text and the trace.
              if (Alerte.send()) {
                    Alerte.disableAlerte();
                    HttpPost hp = new HttpPost();
                    hp.sendPost(e.getMessage());
              }
              System.out.println(e.getMessage());
              try {
                    writeTraces.rmiFatal(sSource, e.getMessage());
              }
              catch (Exception i) {}
          }
          // The next poll starts pollingTimer seconds after this one ends. With pollingTimer 30, a
          // server that stops answering just after a poll is reported about 60 seconds later (30 s
          // sleep plus 30 s read timeout).
          Thread.sleep(iPollingTimer*1000);
      }
    } catch (Exception e){
        // Only errors outside the per-poll handlers reach here, such as an unparsable port or
        // timer value or an interrupted sleep; the loop is left and the thread ends, so polling
        // stops for good.
        System.out.println(e);
        try {
            writeTraces.rmiFatal(sSource, e.getMessage());
        }
        catch (Exception i) {}
    }
  }
}
