/*
 * Builds a self-description of the register component from a properties resource bundle: an XML
 * APIItem fragment listing its services, the root request tag, and a DTD for its requests. The
 * numbered function keys are read in two passes with the same visibility filter, so the DTD's
 * element list and its attribute declarations stay in step.
 */
package com.dorvavan.services.cad.apiserver.components.command.register;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
* <p>Titre :					APING-SERVER </p>
* <p>Description :		      	Pr&eacute;sentation de classe</p>
* <p>Sujet :					D.T.D. </p>

* <p>Classe mettant en oeuvre les services de pr&eacute;sentation de l'API APING version SERVER. 
*/
public class Desc {
	
	/**
	 * Returns {description, root, DTD}; "private" exposes every function, any other type only the
	 * ones whose mode is "public".
	 */
	public String[] APIRegister(String type) {
		try {
 			ResourceBundle RSCBundle = null;
 			String RSCName="";
			String description="";
			String DTD="";
			String root="";
			
			StringTokenizer functionToken;
			
			RSCName = "com.dorvavan.services.cad.apiserver.components.command.register.register";
			RSCBundle = ResourceBundle.getBundle(RSCName);				
			
			description= "<APIItem"+" name=\""+RSCBundle.getString("name")+"\" "+ "version=\""+RSCBundle.getString("version")+"\" "+"creationDate=\""+RSCBundle.getString("creation_date")+"\" "+"shortDesc=\""+RSCBundle.getString("short_desc")+"\" >"+ "<classId>"+"<"+RSCBundle.getString("type_request") + " class=\""+RSCBundle.getString("class")+"\"/>"+"</classId>"+ "<serviceList>";
			root=RSCBundle.getString("type_request");
			DTD= "<!ELEMENT "+RSCBundle.getString("type")+" (";
			
			
			// Function keys are 1-based: nb_functions=2 reads name_function_1 and name_function_2.
			for (int i=0;i<Integer.parseInt(RSCBundle.getString("nb_functions"));i++) {
				String function_mode=RSCBundle.getString("mode_function_"+(i+1));
				String function_name=RSCBundle.getString("name_function_"+(i+1));
				if (type.equals("private") ||function_mode.equals("public")) {
					description=description+"<"+function_name+">"+RSCBundle.getString("class_function_"+(i+1))+"</"+function_name+">";
					DTD=DTD+function_name+"?,";
				}
			}
			description=description+ "</serviceList>"+ "</APIItem>";
			// Drops the trailing comma, e.g. "(a?,b?," becomes "(a?,b?"; with no function kept,
			// lastIndexOf gives -1 and substring throws into the catch.
			DTD=DTD.substring(0,DTD.lastIndexOf(","));
		
			DTD=DTD+")>\n"+"<!ATTLIST "+RSCBundle.getString("type")+"\n"+"component CDATA #REQUIRED\nname CDATA #REQUIRED\n"+">\n";
			for (int i=0;i<Integer.parseInt(RSCBundle.getString("nb_functions"));i++) {
				String function_mode=RSCBundle.getString("mode_function_"+(i+1));
				String function_name=RSCBundle.getString("name_function_"+(i+1));
				if (type.equals("private") ||function_mode.equals("public")) {
					DTD=DTD+"<!ELEMENT "+function_name+" (#PCDATA)>\n"+"<!ATTLIST "+function_name+"\n";
					// Comma-separated attribute names; the key must exist even when empty, or
					// getString throws.
					functionToken = new StringTokenizer(RSCBundle.getString("required_function_"+(i+1)),",");
					while (functionToken.hasMoreTokens()){
						DTD=DTD+functionToken.nextToken()+" CDATA #REQUIRED\n";
					}
					functionToken = new StringTokenizer(RSCBundle.getString("implied_function_"+(i+1)),",");
					while (functionToken.hasMoreTokens()){
						DTD=DTD+functionToken.nextToken()+" CDATA #IMPLIED\n";
					}
					DTD=DTD+">\n";
				}		
			}

			return new String[] {description,root,DTD};
				
		}	catch (Exception Exc) {
					// A missing key or a non-numeric count yields only two elements, the first an
					// error tag.
					return new String[] {"<error "+Exc.getMessage()+">",""};
		}				
	}	
}
