/*
 * Builds a component's registration description from the traces resource bundle. The description
 * has an XML APIItem header listing the exposed functions, the request type, and a DTD for the
 * component element and each exposed function. Both passes over nb_functions apply the same
 * visibility filter, so the service list and the DTD cover the same functions.
 */
package com.dorvavan.services.cad.apiserver.components.command.traces;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class Desc {
	
	/**
	 * Enregistrement du composant DESCRIPTION
	 *
	 */
	public String[] APIRegister (String vis){
		try {
			// Slot 0 holds the XML, slot 1 the request type and slot 2 the DTD text; the error
			// path returns only two slots.
			String[] result=new String[3] ;
			ResourceBundle bundle = ResourceBundle.
				  getBundle ("com.dorvavan.services.cad.apiserver.components.command.traces"+
							 ".traces");
			
			//Partie header
			result[0]="<APIItem name=\""+bundle.getString("name")+"\" "+
					"version=\""+bundle.getString("version")+"\" "+
					"creationDate=\""+bundle.getString("creation_date")+"\" "+
					"shortDesc=\""+bundle.getString("short_desc")+"\" >"+
					"<classId>"+
						  "<"+bundle.getString("type_request")+
						  " class=\""+bundle.getString("class")+"\"/>"+
					"</classId>"+
					"<serviceList>";
			
			result[1]=bundle.getString("type_request");
			result[2]="<!ELEMENT "+bundle.getString("type")+" (";
			//Partie body
	        for (int i=0;
	             i<Integer.parseInt(bundle.getString("nb_functions"));
	             i++){
	        	
	        	String modeFunction=bundle.getString("mode_function_"+(i+1));
	            String nameFunction=bundle.getString("name_function_"+(i+1));
	            
	        	// With vis "private" every function is listed; any other value keeps only
	        	// functions whose mode is "public", and a null vis throws into the error array.
	        	if (vis.equals("private") || modeFunction.equals("public")){
	        		result[0]=result[0]+"<"+nameFunction+">"+bundle.getString("class_function_"+(i+1))+"</"+nameFunction+">";
	        		result[2]=result[2]+nameFunction+"?,";
	        	}
	        }
	        
	        result[0]=result[0]+"</serviceList>"+
	        		  "</APIItem>";
	        // Drops the trailing comma, so "(start?,stop?," becomes "(start?,stop?". If no
	        // function passed the filter there is no comma, lastIndexOf gives -1, substring
	        // throws, and the caller gets the error array.
	        result[2]=result[2].substring(0,result[2].lastIndexOf(","));
	        result[2]=result[2]+")>\n"+
				  "<!ATTLIST "+bundle.getString("type")+"\n"+
				  "component CDATA #REQUIRED\n"+
				  "name CDATA #REQUIRED\n"+
				  ">\n";
	        
	        /* Construction DTD */
	        StringTokenizer tokens, tokens2;
	        for (int i=0;
	             i<Integer.parseInt(bundle.getString("nb_functions"));
	             i++){
	        	
	        	String modeFunction=bundle.getString("mode_function_"+(i+1));
	            String nameFunction=bundle.getString("name_function_"+(i+1));
	        	if (vis.equals("private") || modeFunction.equals("public")){
	        		result[2]=result[2]+"<!ELEMENT "+nameFunction+" (#PCDATA)>\n"+
		        	"<!ATTLIST "+nameFunction+"\n";
	        		// required_function_N and implied_function_N hold comma-separated attribute
	        		// names, and each name becomes a CDATA attribute in that function's ATTLIST.
	        		tokens=new StringTokenizer(bundle.getString("required_function_"+(i+1)) ,",");
	        		while (tokens.hasMoreTokens()){
	        			result[2]=result[2]+tokens.nextToken()+" CDATA #REQUIRED\n";
	        		}
	        		tokens2=new StringTokenizer(bundle.getString("implied_function_"+(i+1)),",");
	        		while (tokens2.hasMoreTokens()){
	        			result[2]=result[2]+tokens2.nextToken()+" CDATA #IMPLIED\n";
	        		}
	        		result[2]=result[2]+">\n";
	        	}
	        }
			return result;
		} catch (Exception e) {
			return new String[]{"<error "+e.getMessage()+">",""} ;
		}
	}
}
