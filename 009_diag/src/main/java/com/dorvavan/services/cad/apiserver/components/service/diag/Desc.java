package com.dorvavan.services.cad.apiserver.components.service.diag;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Builds an API description from the diag bundle, filtered by mode: "private" lists every
 * function, any other mode lists only functions whose mode is "public".
 */
public class Desc {
	// retourne la description de l'API correspondant au mode
	public String[] APIRegister(String mode) {
		try {
			String PACKAGE = "com.dorvavan.services.cad.apiserver.components.service.diag";
			// Slot 0 is the APIItem XML, slot 1 the request type, slot 2 the DTD. On error a
			// two-element array is returned instead, so callers cannot rely on slot 2.
			String buffer[] = new String[3];
  		ResourceBundle rb_ = ResourceBundle.getBundle(PACKAGE+".diag");
			buffer[0] =
  			"<APIItem "+
  			"name=\""+rb_.getString("name")+"\" "+
  			"version=\""+rb_.getString("version")+"\" "+
  			"creationDate=\""+rb_.getString("creation_date")+"\" "+
  			"shortDesc=\""+rb_.getString("short_desc")+"\" "+
  			">"+
  			"<classId>"+
  			"<"+rb_.getString("type_request")+" class=\""+rb_.getString("class")+"\"/>"+
  			"</classId>"+
  			"<serviceList>";
  		// Envoi "globalise" de la liste des fonctions
  		buffer[1] = rb_.getString("type_request");
  		// Creation de la dtd_
  		buffer[2] = "<!ELEMENT "+rb_.getString("type")+" (";
  		// Recherche les fonctions dans le bundle jusqu'à atteindre nb_functions
  		for ( int i = 0; i < Integer.parseInt(rb_.getString("nb_functions")); i++) {
  			// Function keys are numbered from 1 to nb_functions. A missing key throws
  			// MissingResourceException, which yields the error array.
  			String functionMode = rb_.getString("mode_function_"+(i + 1));
  			String functionName = rb_.getString("name_function_"+(i + 1));
				if ( mode.equals("private") || functionMode.equals("public") ) {
  				buffer[0] += "<"+functionName+">"+rb_.getString("class_function_"+(i + 1))+"</"+functionName+">";
					// constitution element soumis
  				buffer[2] += functionName+"?,";
				}
  		}
  		// fin partie description
  		buffer[0]+="</serviceList>"+
  			"</APIItem>";
			// On supprime la derniere virgule et on ferme la parenthese
			buffer[2] = buffer[2].substring(0, buffer[2].lastIndexOf(","));
			// The trailing comma was just cut, so "<!ELEMENT t (a?,b?," becomes "<!ELEMENT t
			// (a?,b?)>". If no function passed the filter, there is no comma, substring gets -1
			// and throws, and the error array is returned.
			buffer[2] += ")>\n";
  		// Ajout custom des attributs communs
			buffer[2] += "<!ATTLIST "+rb_.getString("type")+"\n";
			//attributs communs avec le client
			buffer[2] += "component CDATA #REQUIRED\n";
			buffer[2] += "name CDATA #REQUIRED\n";
  		// fin ATTRIBUTS communs custom
			buffer[2] += ">\n";
  		// boucle sur les elements fils
			for ( int i = 0; i < Integer.parseInt(rb_.getString("nb_functions")); i++) {
				StringTokenizer tkAttListRequired = null;
				StringTokenizer tkAttListImplied = null;
				// parametres specifiques fils
  			String functionMode = rb_.getString("mode_function_"+(i + 1));
  			String functionName = rb_.getString("name_function_"+(i + 1));
				// Same filter as the first loop, so every DTD element matches an entry in
				// serviceList.
				if ( mode.equals("private") || functionMode.equals("public") ) {
					// parametres communs
					buffer[2] += "<!ELEMENT "+functionName+" (#PCDATA)>\n";
					// attributs communs
					buffer[2] += "<!ATTLIST "+functionName+"\n";
					// attributs common requis
					tkAttListRequired = new StringTokenizer(rb_.getString("required_function_"+(i + 1)), ",");
					// boucle sur chaque requis (si commune = vide, pas de boucle)
					while( tkAttListRequired.hasMoreTokens() ) {
              // token courant
              String token = tkAttListRequired.nextToken();
              // The list is comma-separated. An empty value gives no tokens and no attribute
              // lines.
              buffer[2] += token+" CDATA #REQUIRED\n";
					}
					// attributs common implied
					tkAttListImplied = new StringTokenizer(rb_.getString("implied_function_"+(i + 1)), ",");
					// boucle sur chaque implied (si commune = vide, pas de boucle)
					while( tkAttListImplied.hasMoreTokens() ) {
              // token courant
              String token = tkAttListImplied.nextToken();
              buffer[2] += token+" CDATA #IMPLIED\n";
					}
					// fin ATTRIBUTS communs custom
					buffer[2] += ">\n";
				}
			}
			return buffer;
		}
		catch (Exception e) {
    	return new String[] {"<error "+e.getMessage()+">", ""};
		}
	}
}
