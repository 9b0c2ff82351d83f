package com.dorvavan.services.cad.apiserver.components.command.traces;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class Desc {
	
	/**
	 * Enregistrement du composant DESCRIPTION
	 *
	 */
	public String[] APIRegister (String vis){
		// A missing bundle key or a non-numeric nb_functions lands in the catch below, which
		// returns a two-element error array instead of three.
		try {
			// Slot 0 holds the APIItem XML, slot 1 the request type and slot 2 the DTD text.
			String[] m=new String[3] ;
			ResourceBundle bundle = ResourceBundle.
				  getBundle ("com.dorvavan.services.cad.apiserver.components.command.traces"+
							 ".traces");
			
			//Partie header
			m[0]="<APIItem name=\""+bundle.getString("name")+"\" "+
					"version=\""+bundle.getString("version")+"\" "+
					"creationDate=\""+bundle.getString("creation_date")+"\" "+
					"shortDesc=\""+bundle.getString("short_desc")+"\" >"+
					"<classId>"+
						  "<"+bundle.getString("type_request")+
						  " class=\""+bundle.getString("class")+"\"/>"+
					"</classId>"+
					"<serviceList>";
			
			m[1]=bundle.getString("type_request");
			m[2]="<!ELEMENT "+bundle.getString("type")+" (";
			//Partie body
	        for (int i=0;
	             i<Integer.parseInt(bundle.getString("nb_functions"));
	             i++){
	        	
	        	// Bundle keys are numbered from 1, hence i+1.
	        	String modeFunction=bundle.getString("mode_function_"+(i+1));
	            String nameFunction=bundle.getString("name_function_"+(i+1));
	            
	        	// A "private" caller sees every function; any other caller sees only those whose
	        	// mode is "public".
	        	if (vis.equals("private") || modeFunction.equals("public")){
	        		m[0]=m[0]+"<"+nameFunction+">"+bundle.getString("class_function_"+(i+1))+"</"+nameFunction+">";
	        		m[2]=m[2]+nameFunction+"?,";
	        	}
	        }
	        
	        m[0]=m[0]+"</serviceList>"+
	        		  "</APIItem>";
	        // This drops the trailing comma. If no function passed the filter there is no comma,
	        // lastIndexOf gives -1 and substring throws.
	        m[2]=m[2].substring(0,m[2].lastIndexOf(","));
	        m[2]=m[2]+")>\n"+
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
	            tokens=null;
	            tokens2=null;
	        	// Keep this the same filter as the header loop so the DTD declares exactly the
	        	// listed elements.
	        	if (vis.equals("private") || modeFunction.equals("public")){
	        		m[2]=m[2]+"<!ELEMENT "+nameFunction+" (#PCDATA)>\n"+
		        	"<!ATTLIST "+nameFunction+"\n";
	        		tokens=new StringTokenizer(bundle.getString("required_function_"+(i+1)) ,",");
	        		while (tokens.hasMoreTokens()){
	        			m[2]=m[2]+tokens.nextToken()+" CDATA #REQUIRED\n";
	        		}
	        		tokens2=new StringTokenizer(bundle.getString("implied_function_"+(i+1)),",");
	        		while (tokens2.hasMoreTokens()){
	        			m[2]=m[2]+tokens2.nextToken()+" CDATA #IMPLIED\n";
	        		}
	        		m[2]=m[2]+">\n";
	        		tokens=null;
	            	tokens2=null;
	        	}
	        }
			return m;
		} catch (Exception e) {
			return new String[]{"<error "+e.getMessage()+">",""} ;
		}
	}
}
