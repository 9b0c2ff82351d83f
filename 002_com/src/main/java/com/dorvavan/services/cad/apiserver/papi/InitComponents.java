/*
 * Finds the component jars under the configured component directory, loads each jar's Desc class
 * through one shared URLClassLoader, and calls its APIRegister method with the current mode. init
 * lists the "service" and "command" subdirectories. initDirectory builds the loader and joins the
 * routing fragments that the components return, and init wraps them in a routing element and hands
 * them, with the loader, to Routing, while the key/value pairs go to Dtd. The static fields
 * directory, loader and table carry state between these steps and are cleared at the end of init,
 * so the private helpers only work while init is running.
 */
package com.dorvavan.services.cad.apiserver.papi;

import com.dorvavan.services.cad.apiserver.common.APINGException;
import com.dorvavan.services.cad.apiserver.common.Config;
import com.dorvavan.services.cad.apiserver.watchdog.RmiInterface;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.Naming;
import java.util.Hashtable;

public class InitComponents {

	/**
	 * Filled by initDirectory with one desc[1] -> desc[2] entry per component, passed to
	 * Dtd.setDtdTable and then dropped.
	 */
	private static Hashtable table;
	private static String directory;
	/**
	 * Built in initDirectory over every jar found and read by invokeMethod to load the Desc
	 * classes.
	 */
	private static ClassLoader loader;
	private static RmiInterface writeTraces;

	/**
	 * pseudoPid only tags trace messages; the return value is the number of jars found in both
	 * subdirectories together.
	 */
	public static int init(int pseudoPid) throws APINGException {
		try {
		
		      int survPort = Integer.parseInt(Config.getParam("survPort"));
		      String unePartieUrl = "rmi://localhost:" + survPort + "/";
		      
		      try {
			      // A failed lookup is swallowed, so writeTraces keeps its previous value (null on
			      // the first call) and every later trace call fails inside its own empty catch.
			      writeTraces = (RmiInterface)Naming.lookup(unePartieUrl + "ServeurRMI");
			      
		      }
		      catch (Exception e) {}

			// Must be set before listDirectory and initDirectory run, because both build their
			// paths from this field.
			directory = Config.getParam("componentDir");

			try {
				writeTraces.rmiDebug(pseudoPid, "InitComponents : Component\'s directory : " + directory);
			}
			catch (Exception e) {}
			
			String[] commands = null;
			String[] services = null;
			int nbComponents = 0;
			String buffer = "";

			
			// If the subdirectory does not exist, File.list returns null, the length access
			// throws, and init reports that as an APINGException.
			services = listDirectory("service");
		        nbComponents += services.length;
			
			commands = listDirectory("command");
		        nbComponents += commands.length;
						
			buffer = initDirectory(services, commands);

			// The directory is no longer needed once every Desc class has been registered.
			directory = null;
			
     		        
	    	        // The fragments are siblings with no common parent, so this wrapper gives
	    	        // Routing.setRouting a single root to parse.
	    	        buffer = "<routing>" + buffer + "</routing>";
		    
			try {
				writeTraces.rmiDebug(pseudoPid, "InitComponents : Routing buffer : " + buffer);
			}
			catch (Exception e) {}

			
			// The loader is handed over first, so it is already in place before the routing is
			// parsed and before RequestThread looks up any classes.
			Routing.setLoader(loader);
			Routing.setRouting(buffer);

			Dtd.setDtdTable(table);
			
			// Routing and Dtd now hold their own references, and the next init call rebuilds both
			// fields.
			loader = null;
			table = null;

			return nbComponents;

		}
		catch (APINGException a) {
			throw new APINGException(a.getMessage());
		}
		catch (Exception e) {
			throw new APINGException(e.getMessage());
		}
	}

	
	
	/**
	 * Same as init(0): uses pseudo process id 0 for the traces.
	 */
	public static int init() throws APINGException {
		try {
			return init(0);
		}
		catch (APINGException a) {
			throw new APINGException(a.getMessage());
		}
		catch (Exception e) {
			throw new APINGException(e.getMessage());
		}
	}
	
	private static String[] listDirectory(final String dir) throws APINGException{

		try {

			// With componentDir "/opt/comp" and dir "service", rep is "/opt/comp/service" on a
			// Unix separator.
			String rep = directory+System.getProperty("file.separator")+dir; 

			FilenameFilter filter = 
				new FilenameFilter() {
					public boolean accept(File dir, String name) {
						// Accepts only regular files whose names end in ".jar", so a subdirectory
						// named "x.jar" is skipped.
						return name.endsWith(".jar") && new File(rep, name).isFile();
				}
			};

			// This local shadows the static directory field for the rest of the method.
			File directory = new File(rep);
			return directory.list(filter);

		}
		catch (Exception e) {
			throw new APINGException(e.getMessage());
		}
	}

	private static String initDirectory(String[] services, String[] commands) throws APINGException {

		try {
		
			StringBuffer buffer = new StringBuffer("");
		
			table = new Hashtable(services.length + commands.length); 

			// Command jars take indexes 0..c-1 and services the indexes after them; with 2
			// commands and 3 services the services land at 2, 3 and 4.
			URL[] urls = new URL[services.length+commands.length];
		     
			for (int j = 0 ; j < commands.length ; j++) {
				urls[j] = new File(directory+System.getProperty("file.separator")+"command"+System.getProperty("file.separator")+commands[j]).toURL();
			}
			for (int j = 0 ; j < services.length ; j++) {
				urls[commands.length+j] = new File(directory+System.getProperty("file.separator")+"service"+System.getProperty("file.separator")+services[j]).toURL();
			}

			// One loader covers every jar, and it searches the URLs in array order, so the command
			// jars are searched before the service jars.
			loader = new URLClassLoader(urls);

	    		for (int j = 0 ; j < commands.length ; j++) {
				String[] desc = invokeMethod("command", commands[j]);
				// desc[0] is the routing fragment and desc[1]/desc[2] the Dtd entry; a null key or
				// value makes Hashtable throw, and a duplicate key overwrites the earlier
				// component's entry.
				buffer = buffer.append(desc[0]);
				table.put(desc[1], desc[2]);
			}

			for (int j = 0 ; j < services.length ; j++) {
				String[] desc = invokeMethod("service", services[j]);
				buffer = buffer.append(desc[0]);
				table.put(desc[1], desc[2]);
			}

			return buffer.toString();
		}
		catch (APINGException a) {
			throw new APINGException(a.getMessage());
		}
		catch (Exception e) {
			throw new APINGException(e.getMessage());
		}
	}

	private static String[] invokeMethod(String repertoire, String fichier) throws APINGException {

		try {

			String servicePackage = "com.dorvavan.services.cad.apiserver.components";
			
			String mode = Status.getMode();

			Object[] attributValues = new Object[1];

			attributValues[0] = mode;

			// Takes the text before the first ".jar", so "foo.jar" gives "foo".
			String nomComposant = fichier.substring(0, fichier.indexOf(".jar"));

			// For a command jar "foo.jar" this gives
			// "com.dorvavan.services.cad.apiserver.components.command.foo.Desc".
			String nomClasseDesc = servicePackage + "." + repertoire +"."+ nomComposant+".Desc";

            Class service = loader.loadClass(nomClasseDesc);

			// The Desc class needs a public no-argument constructor.
			Object serviceInstanciation = service.newInstance();
			
			Method serviceRegister = service.getMethod("APIRegister", String.class);
			// The mode is passed as the single String argument, and the result must be a String[]
			// with at least three entries for initDirectory.
			return (String[])serviceRegister.invoke(serviceInstanciation, attributValues);

		}
		catch (Exception e) {

			throw new APINGException(e.getMessage());
		}
	}
    
}
