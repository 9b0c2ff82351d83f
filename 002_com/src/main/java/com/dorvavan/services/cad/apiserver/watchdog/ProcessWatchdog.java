/*
 * Starts the watchdog: it loads the configuration, starts the RMI trace registry, optionally
 * launches the server in a child JVM, then starts the PollServer thread that checks it. The child
 * JVM is spawned only when there are no command-line arguments; with any argument that step is
 * skipped. Every exception is printed and ends main without being rethrown.
 */
package com.dorvavan.services.cad.apiserver.watchdog;

import com.dorvavan.services.cad.apiserver.common.APINGException;
import com.dorvavan.services.cad.apiserver.common.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.ResourceBundle;

/**
 * Classe de lancement du watchdog
 */
public class ProcessWatchdog  {

  /**
   * Static so that RmiServer.stop can clear it before exiting.
   */
  public static PollServer poll;
  public static String PACKAGE = "com.dorvavan.services.cad.apiserver.watchdog.";

  /**
   * Lancement du watchdog
   * @param args[]
   */
  public static void main(String[] args) {
    String modeOption = "";
    File xmlFile = new File(System.getProperty("configfile"));
    try {
      try {
        // A missing mode property makes equals throw NullPointerException, which the empty catch
        // swallows, leaving modeOption empty.
        String mode = System.getProperty("mode");
        if (mode.equals("private"))
          modeOption = " -Dmode=private";
      } catch (Exception e) {}
      Config.init(xmlFile);
      // The bundle is loaded only to check that it exists; a MissingResourceException ends main
      // before the RMI server starts.
      ResourceBundle.getBundle(PACKAGE + "Resources");
      // ==============================================================  //
      // Lancement du serveur RMI pour l'envoi des traces                //
      RmiServer proxy = new RmiServer();
      proxy.startServer();

      if (args.length == 0) {
        // Lancement du serveur
        Runtime rt = Runtime.getRuntime();
        // The child reuses this JVM's java binary, classpath, config file, mode and security
        // policy, so it reads the same configuration.
        String cmd = System.getProperty("java.home") +
                     System.getProperty("file.separator") +
                     "bin" + System.getProperty("file.separator") +
                     "java" + " " +
                     " -classpath \"" + System.getProperty("java.class.path") + "\"" +
                     " -Dconfigfile=\"" + System.getProperty("configfile") + "\"" +
                     modeOption +
                     " -Djava.security.policy=\"" + System.getProperty("java.security.policy") + "\"" +
                     " com.dorvavan.services.cad.apiserver.BootThread";
        Process p = null;
        String sOS = System.getProperty("os.name").toLowerCase();
        if (sOS.startsWith("win")) {
          p = rt.exec(cmd);
        } else {
          // Here the whole string goes through sh -c, so the shell handles the double quotes
          // around paths.
          p = rt.exec(new String[] { "sh", "-c", cmd});
        }
        // the server's output goes to the watchdog's, so that its pipes never fill up
        copy(p.getInputStream(), System.out);
        copy(p.getErrorStream(), System.err);
      }

      // ================================================================  //
      // Lancement du thread de polling des serveurs                       //
      poll = new PollServer();
      poll.start();

    } catch (APINGException e) {
        System.out.println(e.getAPINGErrorText());
    } catch (RemoteException e) {
        System.out.println("RemoteException : " + e.getMessage());
    } catch (IOException e) {
        System.out.println("IOException : " + e.getMessage());
    } catch (Exception e) {
        System.out.println("Exception : " + e.getMessage());
        e.printStackTrace();
    }
  }

  /**
   * Each stream gets its own thread, which copies until the child closes the stream; an I/O error
   * silently ends that copy.
   */
  private static void copy(final InputStream in, final OutputStream out) {
    new Thread() {
      public void run() {
        try {
          in.transferTo(out);
        } catch (IOException e) {}
      }
    }.start();
  }
}
