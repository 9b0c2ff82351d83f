/*
 * Parses an XML document, with DTD validation on by default, and answers lookups by tag name,
 * index and attribute. Both parsing constructors turn configuration, parse, I/O and out-of-memory
 * failures into APINGException, and MyErrorHandler makes even warnings stop the parse. Tag-based
 * getters search the whole document in document order with getElementsByTagName, take 1-based
 * indexes, and return null or 0 when the tag is absent. The static helpers look only at the direct
 * children or attributes of a given node.
 */
package com.dorvavan.services.cad.apiserver.common;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;


public class Dom {
	
	// Turns every parser warning or error into a SAXException
	private static class MyErrorHandler implements ErrorHandler {

		
		/**
		 * Builds text such as URI=file:/etc/app.xml Ligne = 12 : message, with the word null when
		 * there is no system ID.
		 */
		private String getParseExceptionInfo(SAXParseException spe) {
			String systemId = spe.getSystemId();

			if (systemId == null) {
				systemId = "null";
			}

			String info = "URI=" + systemId + " Ligne = " + spe.getLineNumber() +
			" : " + spe.getMessage();
			return info;
		}

		/**
		 * Throwing here means a mere warning also aborts the parse and ends up as an
		 * APINGException.
		 */
		public void warning(SAXParseException spe) throws SAXException
		{
			String message = Nls.getErrorMessage ("warning") + getParseExceptionInfo(spe);
			throw new SAXException(message);
		}
		
		public void error(SAXParseException spe) throws SAXException {
			String message = Nls.getErrorMessage ("error") + getParseExceptionInfo(spe);
			throw new SAXException(message);
		}

		public void fatalError(SAXParseException spe) throws SAXException {
			String message = Nls.getErrorMessage ("fatal_error") + getParseExceptionInfo(spe);
			throw new SAXException(message);
		}
	}	

	
	
	public Dom(String xmlName) throws APINGException{
		this (xmlName, true);
	}
	
    
    public Dom(File xmlFile) throws APINGException{
        this (xmlFile, true);
    }	
		

	private Document doc;
    
    /**
     * A plain value held for callers; parsing never reads it.
     */
    private int pseudoPid;
    
	/**
	 * xmlName is the XML content, read through a StringReader, not a path.
	 */
	public Dom(String xmlName, boolean pValid) throws APINGException{
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		factory.setValidating(pValid);

		try {
			// The feature must be set before newDocumentBuilder so the builder uses it; a parser
			// that rejects it throws ParserConfigurationException, which becomes an
			// APINGException.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader reader = new StringReader(xmlName);
			InputSource input = new InputSource(reader);
            ErrorHandler errHandler = new MyErrorHandler();
            builder.setErrorHandler(errHandler);
            doc = builder.parse(input);

		} catch (ParserConfigurationException pce) {
			throw new APINGException(pce.getMessage());
		} catch (SAXException sxe) {
			throw new APINGException(sxe.getMessage());
		} catch (IOException ioe) {
			// The message embeds the whole xmlName text, which here is the document content.
			throw new APINGException(Nls.getErrorMessage("processing_problem") + xmlName + " " + ioe.getMessage());
		} catch (OutOfMemoryError oome) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to reach
            // callers as the checked exception.
            throw new APINGException("memory_problem " + oome.getMessage());
		} 
	}

	    public Dom (File xmlFile, boolean valid) throws APINGException {
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        factory.setValidating (valid);
	        try {
	            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            DocumentBuilder builder = factory.newDocumentBuilder();
	            // The absolute path serves as the system ID: the parser opens the file from it,
	            // and it appears as the URI in error messages.
	            InputSource input = new InputSource(xmlFile.getAbsolutePath());
	            ErrorHandler errorHandler = new MyErrorHandler();
	            builder.setErrorHandler(errorHandler);
	            doc = builder.parse(input);
	        } catch (ParserConfigurationException pce) {
	            throw new APINGException(pce.getMessage());
	        } catch (SAXException sxe) {
	            throw new APINGException(sxe.getMessage());
	        } catch (IOException ioe) {
	            throw new APINGException(Nls.getErrorMessage("processing_problem") + xmlFile.getName() + " " + ioe.getMessage());
			}  catch (OutOfMemoryError oome) {
				throw new APINGException("memory_problem " + oome.getMessage());
			}
	    }
    
	
	public String getRootName() {
		return (doc.getDocumentElement().getNodeName());
	}
	
	
	public Node getRoot() {
		return (doc.getDocumentElement());
	}
	

	/**
	 * Skips children named #text, which are the whitespace between tags, so <a> <b/></a> gives b;
	 * comments and other non-text nodes count as found.
	 */
	public String getFirstElementName() {
		
		int i = 0;
		NodeList body = doc.getDocumentElement().getChildNodes();
		for (i=0; i<body.getLength (); i++) {
			if (!body.item (i).getNodeName ().equals ("#text")) break;
		}
		return (body.item (i).getNodeName ());
	}


	/**
	 * Returns the value of the first child of the first match, so <port>1099</port> gives 1099; an
	 * element with no child has no first node to read.
	 */
	public String getFirstElement(String name) {

		NodeList body = doc.getElementsByTagName(name);
		
		if (body.getLength() != 0) {
			Node node = body.item(0);
			return (node.getFirstChild().getNodeValue());
		} 
		return (null);
	}


	/**
	 * pId is 1-based, so pId 2 reads body.item(1); an index past the end makes item return null.
	 */
	public String getElement (String pParamName, int pId) {

		NodeList body = doc.getElementsByTagName (pParamName);
		

		if (body.getLength () != 0) {
			Node node = body.item (pId - 1);
			return (node.getFirstChild ().getNodeValue ());
		} else {
			return (null);
		}
	}


	/**
	 * Uses only the first matching element, and the attribute must exist on it, because
	 * getNamedItem's result is read directly.
	 */
	public String getFirstElementAttribut(String pParamName, String pAttributName) {

		NodeList body = doc.getElementsByTagName (pParamName);
		
		if (body.getLength () != 0) {
			Node node = body.item (0);
			NamedNodeMap map = node.getAttributes ();
			Node attribut = map.getNamedItem (pAttributName);        
			String val = attribut.getNodeValue ();
			return (val);
		}  	
		return (null);
	}

	/**
	 * Same result as getFirstElementAttribut, but it scans the attributes by name and returns null
	 * when the attribute is absent.
	 */
	public String getFirstElementAttributBis(String pParamName, String pAttributName) {

		NodeList body = doc.getElementsByTagName (pParamName);
		
		if (body.getLength () != 0) {
			Node node = body.item (0);
			NamedNodeMap map = node.getAttributes ();
			for (int i=0; i< map.getLength(); i++)
			{
				String val = map.item(i).getNodeName();
				if (val.equals(pAttributName))
				{
					return (map.item(i).getNodeValue());
				}  
			}
		}  	
		return (null);
	}
	
	
	

	/**
	 * The attribute order follows the NamedNodeMap, which DOM does not tie to source order.
	 */
	public String getElementAttributName (String pParamName, int pId) {

		NodeList body = doc.getElementsByTagName (pParamName);
		
		if (body.getLength () != 0) {
			Node node = body.item (0);
			NamedNodeMap map = node.getAttributes ();
			Node attribut = map.item (pId-1);
			return (attribut.getNodeName ());
		}
		return (null);
	}


	/**
	 * pId picks the element and the attribute is taken by name; for example ("trace", 1, "path")
	 * reads path from the first trace element.
	 */
	public String getElementAttribut (String pParamName, int pId, String pAttributName) {

		NodeList body = doc.getElementsByTagName (pParamName);

		if (body.getLength () != 0) {
			Node node = body.item (pId - 1);
			NamedNodeMap map = node.getAttributes ();
			Node attribut = map.getNamedItem (pAttributName);
			return (attribut.getNodeValue ());
		}
		return (null);
	}
    
    
    public void setPseudoPid(int pid) {
        pseudoPid = pid;
    }

	
    public int getPseudoPid () {
        return (pseudoPid);
    }	
	
	
	/**
	 * Counts every match in the document, nested ones included.
	 */
	public int getNbOccurrences (String pParamName) {
		
		NodeList body = doc.getElementsByTagName (pParamName);
		return (body.getLength ());
    }
	

		public int getNbAttributs (String pParamName) {

			NodeList body = doc.getElementsByTagName (pParamName);
			if (body.getLength () != 0) {
				Node node = body.item (0);
				NamedNodeMap map = node.getAttributes ();
				return (map.getLength());
			}
			return (0);
		}	
	

		/**
		 * Counts all child nodes of the first match, whitespace text included, so <a> <b/> </a>
		 * gives 3.
		 */
		public int getNbChilds (String pParamName) {

			NodeList body = doc.getElementsByTagName (pParamName);
			if (body.getLength () != 0) {
				Node node = body.item (0);
				NodeList map = node.getChildNodes ();
				return (map.getLength());
			}
			return (0);
		}	
		

		/**
		 * pId is 1-based among the same raw children, so text nodes take index positions too.
		 */
		public Node getChildNode (String pParamName, int pId)	{

			NodeList body = doc.getElementsByTagName (pParamName);
			if (body.getLength () != 0) {
				Node node = body.item (0);
    	        NodeList map = node.getChildNodes ();
				return (map.item (pId-1));
			}
			return (null);
		}
		 
			
		/**
		 * Looks at direct children only and returns the first whose node name equals nom.
		 */
		public static Node getChildWithName (Node nodePadre, String nom)	{

			NodeList filhos = nodePadre.getChildNodes();
			int qtdFilhos = filhos.getLength ();
			for (int i=0; i<qtdFilhos ; i++) {
				Node no = filhos.item (i);
				if (nom.equals (no.getNodeName ())) return (no);
			}
			return (null);
		}
	
		/**
		 * Each child named nom must carry nomChampAttribut, because the getAttribute result is
		 * read without a null check.
		 */
		public static Node getChildWithNameAndAttribute (Node nodePadre, String nom, String nomChampAttribut, String valorAttribut)	{

			NodeList filhos = nodePadre.getChildNodes();
			int qtdFilhos = filhos.getLength ();
			for (int i=0; i<qtdFilhos ; i++) {
				Node no = filhos.item (i);
				if (nom.equals (no.getNodeName ()) &&
					valorAttribut.equals(getAttribute (no, nomChampAttribut).getNodeValue())) return (no);
			}
			return (null);
		}

		/**
		 * Returns null both when the node has no attributes and when none has the name.
		 */
		public static Node getAttribute (Node nodePadre, String nom)	{

			if (nodePadre.hasAttributes()) {
				NamedNodeMap nodeMap = nodePadre.getAttributes();
				for (int i=0; i<nodeMap.getLength(); i++) {
					Node no = nodeMap.item(i);
					if (nom.equals (no.getNodeName())) return (no);
				}
				return (null);
			}
			return (null);
		}
    
   
}
