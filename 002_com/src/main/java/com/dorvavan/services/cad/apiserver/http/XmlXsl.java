package com.dorvavan.services.cad.apiserver.http;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Transformer un objet XML en HTML via une feuille de style XSLT.
 *
 */
public class XmlXsl {
 
	/** Feuille XSL. */
    public static String xsl;

    /**
     * Transformer le XML donné en entrée en HTML par la dernière feuille XSL utilisée.
     * @param xml XML à transformer
     * @return String HTML obtenu
     */
    public static String transform(String xml) {
		// Uses the stylesheet of the last two-argument call, held in a static field shared by
		// every thread. It is null until such a call has run.
		return transform(xml, xsl);
	}
    
    /**
     * Transformer le XML donné en entrée en HTML par une feuille XSL d'assistance.
     * @param xml XML à transformer
     * @param xsl XSL de transformation du XML en HTML
     * @return String HTML obtenu, ou null en cas d'erreur
     */
    public static String transform(String xml,String xsl) {
        
        // A null xml throws here, outside the try.
        StringReader in = new StringReader(xml.toString());
        StreamSource ss = new StreamSource(in);
        StringWriter writer = new StringWriter();
        
        try {
            // Stored before transforming, so the path is kept even when the transform fails.
            XmlXsl.xsl = xsl;
            TransformerFactory tFactory = TransformerFactory.newInstance();
            // Interdit le chargement de DTD externes lorsque l'implémentation le permet
            try {
                // An empty value permits no protocol for external DTDs. A factory rejecting the
                // attribute throws IllegalArgumentException, which is ignored so the transform
                // still runs.
                tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            } catch (IllegalArgumentException e) {
            }
            Transformer transformer = tFactory.newTransformer(new StreamSource(xsl));
            transformer.transform(ss, new StreamResult(writer));
            return writer.toString();
        }
        
		catch (Exception e) {
		    // Errors are only logged and null is returned, so callers must expect null.
		    System.out.println(e.getMessage());
		    return null;
        }
    }
    
}
