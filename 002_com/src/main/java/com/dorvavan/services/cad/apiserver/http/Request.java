package com.dorvavan.services.cad.apiserver.http;

import com.dorvavan.services.cad.apiserver.common.PasswordManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.Socket;

/**
 * This class is responsible for all processing of a request.
 *
 */
public class Request extends Thread {

    /** File separator**/
    public static final String separator = System.getProperty("file.separator");

    /** Package par défaut  */
    public static String PACKAGE = "com.dorvavan.services.cad.apiserver.http.";

    /**
     * Filled from the Authorization header by getUserPassword. They stay empty when the header is
     * absent and are passed as is to PasswordManager and StopServer.
     */
    private StringBuffer user = new StringBuffer("");
    private StringBuffer password = new StringBuffer("");

	/** Web root directory.	 */
	private String myWebRoot;
	
	/**  Socket connected to client passed by Http Server. */
	private Socket mySocket;

	/** request URI demandée */
	private String requestURI = "";
	
	/** Output stream. */
	private DataOutputStream browserOut;
	
	private transient BufferedReader browserIn;

	/** Statut serveur. */
	GetStatut statut;

	/** Traces serveur. */
	GetTrace trace;
	
	/** Arrêt serveur. */
	StopServer server;

	/** Réponse xml à renvoyer au client. */
	String reponse = "";

	/** Document par défaut. */
	private String fileRequested = separator;

	/** Mime type of requested file. */
	private String mimeType = "text/html";
	
	/**
	 * Creates a Request object with required WebRoot directory and Socket objects.
	 * @param root WebRoot directory
	 * @param socket Socket connected to client
	 */
	Request(String root,Socket socket) {
		this.myWebRoot = root;
		this.mySocket = socket;
		try {
			browserIn = new BufferedReader(new InputStreamReader(mySocket.getInputStream()));
			browserOut = new DataOutputStream(mySocket.getOutputStream());
		} catch (Exception e) {
			System.out.println("Exception Request: " + e.getMessage());
		}
	}

	/**
	 * Set file to be retrieved.
	 * Check if last character in file string is file.separator.
	 * eg. /heading/second_level/
	 * If true index.htm is added to string.
	 * @param file Name of file to be retrieved
	 */
	public void setFileRequested(String file) {
		// Example: web root "/web/" and URI "/admin/" give "/web/admin/index.htm". substring(1)
		// drops the URI's leading separator, so the web root must end with one.
		fileRequested = file;
		System.out.println("request uri : "+file);
		if(separator.equals("\\")){
			fileRequested = file.replace('/','\\');
		}
		// A path ending in the separator is a directory and is served as its index.htm.
		if ((fileRequested.substring(fileRequested.length() - 1)).equals(separator)) {
			fileRequested += "index.htm";
		}
		System.out.println(fileRequested);
		fileRequested = myWebRoot + fileRequested.substring(1);

		setMimeType(fileRequested);
	}

	/**
	 * returns the name of file to be retrieved
	 * @return file name
	 */
	private String getFileRequested() {
		return fileRequested;
	}
	
	/**
	 * Construct setMimeType type for receiving application.
	 * @param file File name to be retrieved
	 */
	public void setMimeType(String file) {
		String type = "";

		// The index is taken on fileRequested, so file must be that same string, as
		// setFileRequested passes it. Any extension other than htm, html, gif or jpg, or none at
		// all, gives text/plain.
		if (fileRequested.lastIndexOf(".") > -1) {
			type = (file.substring(fileRequested.lastIndexOf("."))).toUpperCase();
		}
		
		if (type.equals(".HTM")) {
			mimeType = "text/html";
		} else if (type.equals(".HTML")) {
			mimeType = "text/html";
		} else if (type.equals(".GIF")) {
			mimeType = "image/gif";
		} else if (type.equals(".JPG")) {
			mimeType = "image/jpeg";
		} else {
			mimeType = "text/plain";
		}
	}
	
	/**
	 * Return the mimeType for this request
	 * @return mime type of requested file
	 */
	public String getMimeType() {
		return mimeType;
	}

	/**
	 * Run method.
	 * 1. Read headers; if method is not GET return error not implemented.
	 * 2. Check user and password.
	 * 3. Instantiate the requested class or serve the requested file.
	 */
	public void run() {
	    // Headers are read first because they supply both the URI and the credentials checked
	    // next.
	    try {

	        // Analyse la ligne de requête
	        boolean methodeOK = readHeaders();
		  if (!methodeOK) {
			  error(501,"Not implemented");
			  return;
		  }

	        // Vérifie les droits en accès du client
	        boolean userOK = checkUserAndPasswordOK();
	        if(!userOK)
	          writeAuthHeaders();
	        // Exécute la demande si OK
	        else {
	            // Any URI containing ".class" names a class under PACKAGE to instantiate instead
	            // of a file. Example: "/ListComponent.class" gives "ListComponent". The instance
	            // does its work and writes the response in its constructor.
	            if(requestURI.indexOf(".class")!=-1) {
	                System.out.println("classe demandée : " + requestURI);
	                
	                // vérifie s'il y a un paramètre
	                int idx = requestURI.indexOf(".");
	                String cl = requestURI.substring(1,idx);
	                
	                int idx2 = requestURI.indexOf("?");
	                // Without "?", idx2 is -1 and param becomes the whole URI, so the idx2 test
	                // below decides whether a parameter exists. Example:
	                // "/StopServer.class?CHOIX=Stop+Server+NOW" gives "CHOIX=Stop+Server+NOW".
	                String param = requestURI.substring(idx2+1,requestURI.length());
	        
	                //Vérifie si c'est une demande d'arrêt du serveur ou assimilé
	                if ( (idx2!=-1) && (param.length()!=0) ) {
	                	// Arrêt du serveur
	                	if ( cl.equals("StopServer") ) {
	                		System.out.println("StopServer demandée avec param : " + cl);
	                		System.out.println("param : " + param);
	                		// Only StopServer receives the decoded credentials, which it forwards
	                		// to the command server.
	                		Class stopServer = Class.forName(PACKAGE + cl);
	                		Constructor stopServerConstructor = stopServer.getConstructor(new Class[] {DataOutputStream.class,String.class,StringBuffer.class,StringBuffer.class});
	                		Object stopServerInst = stopServerConstructor.newInstance(new Object[] {browserOut,param,user,password});
	            		}
	                	// Cas standard
	                	else {
	                		System.out.println("classe demandée avec param : " + cl);
	                		System.out.println("param : " + param);
	                		Class instCl = Class.forName(PACKAGE + cl);
	                		Constructor cons = instCl.getConstructor(new Class[] {DataOutputStream.class,String.class});
	                		Object inst = cons.newInstance(new Object[] {browserOut,param});
	                	}
	                }
	                else {
	                	System.out.println("classe demandée sans param : " + cl);
	                	Class instCl = Class.forName(PACKAGE + cl);
	                	// Classes called without a parameter need a public constructor taking only
	                	// a DataOutputStream.
	                	Constructor cons = instCl.getConstructor(new Class[] {DataOutputStream.class});
	                	Object inst = cons.newInstance(new Object[] {browserOut});
	                }
	            }
	            else if ( (new File(getFileRequested())).exists() && isUnderWebRoot(getFileRequested()) ) {
	            	System.out.println("ici");
	            	writeHeaders();
	                FileInputStream fis = new FileInputStream(getFileRequested());
	                int size = 1024;
	                byte[] buf = new byte[size];
	                int bytes_read;
	                while ((bytes_read = fis.read(buf)) != -1) {
	                    write(buf,0,bytes_read);
	                }
	                fis.close();
	            } 
	            else {
	                error(404,"Object not found");
	            }
	        }
	    } catch (Exception e) {
	        // Any exception, including an unknown class or a missing constructor, is answered with
	        // 500 and its message.
	        error(500,"Internal Server Error: " + e.getMessage());
	    } finally {
	        close(mySocket);
	    }
	}

	/**
	 * Closes a socket and its streams, if it was opened, ignoring an error.
	 */
	static void close(Socket socket) {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {}
	}

	/**
	 * Check that the given file lies inside the web root directory.
	 */
	private boolean isUnderWebRoot(String file) throws IOException {
		// With no web root set, every path is accepted. Comparing against root plus separator
		// keeps "/web2" from matching root "/web".
		if (myWebRoot == null) {
			return true;
		}
		String root = new File(myWebRoot).getCanonicalPath();
		String path = new File(file).getCanonicalPath();
		return path.equals(root) || path.startsWith(root + separator);
	}

	/**
	 * Reads the headers of the request line by line.
	 * Extracts the requested URI of a GET and the Basic authorization credentials.
	 * @return true if a GET request line was found
	 */
	public boolean readHeaders() throws IOException {
		String line;
		String type = "";
		boolean methodOK = false;
		int i;
		// Reads up to the blank line ending the headers. Each line is split at its first space.
		// Example: "GET /index.htm HTTP/1.0" gives URI "/index.htm", which must be followed by a
		// space.
		while (!(line = browserIn.readLine()).equals("")) {
			i=line.indexOf(" ");
			type = line.substring(0,i);
			if (type.equals("GET")) {
				requestURI = line.substring(i+1,line.indexOf(" ",i+1));
				System.out.println("uri "+requestURI);
				setFileRequested(requestURI);
				methodOK =true;
			}
			if (type.equals("Authorization:")) {
				// Skips the "Basic " scheme so only the encoded credentials are passed on.
				getUserPassword(line.substring(i+1+"Basic ".length(),line.length()));
			}
		}
		System.out.println("URI demandée : " + getFileRequested());
		return methodOK;
	}
	
	/**
	 * Write the response headers for the requested file.
	 */
	public void writeHeaders() {
	    writeln("HTTP/1.0 200 OK");
	    write("Content-Type: " + getMimeType() + "\n\n");
	}

	/**
	 * Decode to get user and password
	 */
	private void getUserPassword(String authString) {
	    int i,j;
	    // Each char is narrowed to a byte, which keeps the Base64 alphabet intact.
	    byte[] codedCar = new byte[authString.length()];
	    byte[] decodedCar = new byte[authString.length()];

	    char[] chars = authString.toCharArray();
	    for(j=0; j<authString.length(); j++){
	      codedCar[j] = (byte) chars[j];
	    }

	    // on décode
	    decodedCar = Base64.decode(codedCar);

	    // récupère le nom du user
	    for (i = 0; decodedCar[i] != ':'; i++)
	    {
	      user.append((char) (decodedCar[i]));
	    }

	    // récupère son mot de passe
	    for( i = i+1; i<decodedCar.length; i++){
	      password.append((char) (decodedCar[i]));
	    }
	}

	/**
	 * Send back to client authorization error message
	 */
	private void writeAuthHeaders() {
		// A 401 with a Basic challenge makes the browser prompt and resend the request with an
		// Authorization header.
		writeln("HTTP/1.0 401 Authorization required");
		writeln("WWW-Authenticate: Basic realm="+'"'+"API console requires authentification"+'"');
		write("Content-Type: text/html\n\n");
		writeln("<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML 2.0//EN\">");
		writeln("<HTML><HEAD>");
		writeln("<TITLE>401 Authorization Required</TITLE>");
		writeln("<body><h1>Authorization Required");
		writeln("</h1>");
		writeln("This server could not verify that you are authorized to access the document<P>");
		writeln("<HR>");
		writeln("</body></HTML>");
	}

	/**
	 * Check if name/password are correct
	 */
	private boolean checkUserAndPasswordOK() {
	    if(PasswordManager.isPasswordOK(user.toString(), password.toString())) {
			System.out.println("true");
			return true;
		} else {
		    System.out.println("false");
			return false;
		}
	}

	/**
	 * Send the appropriate error message back to client
	 */
	public void error(int cause, String errorMsg) {
			writeln("HTTP/1.0 " + cause + " " + errorMsg);
			write("Content-Type: text/html\n\n");
			writeln("<body><h1>HTTP/1.0 " + cause + " " + errorMsg);
			writeln("</h1></body>");
	}
	
	private void writeln(String data) {
		write(data+"\r\n");
	}
	
	private void write(String data) {
		byte[] bytes = data.getBytes();
		write(bytes,0,bytes.length);
	}
	
	private void write(byte[] b,int offset,int length) {
		try {
			browserOut.write(b,0,length);
		} catch (IOException e) {}
	}

}
