package com.dorvavan.services.cad.apiserver.components.service.office;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * This class allows to create dynamically a <B>description</B> by reading a ressources file.
 *
 */
public class Desc {

/**
 * This method create an xml object which describes the API.
 * <BR>
 * The returned object can be used in order the retrieve all informations about
 * the API : its list of functions, the synopsis of each function.
 *
 * @param mode - if "private" then all functions are retrieved
 * if "public" functions with mode = private are not retrieved.
 *
 */

    public String[] APIRegister(String mode) {
        try {
			final String PACKAGE =
				"com.dorvavan.services.cad.apiserver.components.service.office";
            String buffer[] =new String[3];
            ResourceBundle rb_ = ResourceBundle.getBundle(PACKAGE + ".office");
            
            buffer[0] =  
                "<APIItem name=\"" + rb_.getString("name") + "\" " +
                "version=\"" + rb_.getString("version") + "\" " +
                "creationDate=\"" + rb_.getString("creation_date") + "\" " +
                "shortDesc=\"" + rb_.getString("short_desc") + "\" >" +
                "<classId>" +
                "<" + rb_.getString("type_request") + " class=\"" + rb_.getString("class") + "\"/>" +
                "</classId>" +
                "<serviceList>";
            buffer[1] = ( rb_.getString("type_request") );
            buffer[2] = ( "<!ELEMENT " + rb_.getString("type") + " (" );
            for (int i = 0; i < Integer.parseInt(rb_.getString("nb_functions")); i++) {
                String functionMode = rb_.getString("mode_function_" + (i + 1));
                String functionName = rb_.getString("name_function_" + (i + 1));
                if (mode.equals("private") || functionMode.equals("public")) {
                    // for construct XML list of function
                       buffer[0] += ( "<" + functionName + ">" + rb_.getString("class_function_" + (i + 1)) +
                               "</" + functionName + ">" );
                    // for construct XML list of "<!ELEMENT ..."
                    // in order to get function's names in an array.
                       buffer[2] += ( functionName + "?," );
                }
            }
               buffer[0] += ( "</serviceList>" + "</APIItem>" );
            // invalidate the last "," of  the string
               buffer[2] = ( buffer [2]).substring(0, buffer[2].lastIndexOf(","));
               buffer[2] += ( ")>\n"+
                    "<!ATTLIST " + rb_.getString("type") + "\n" +
                    "component CDATA #REQUIRED\n" +
                    "name CDATA #REQUIRED\n" +
                    ">\n" );
            for (int i = 0; i < Integer.parseInt(rb_.getString("nb_functions")); i++) {
                String functionMode = rb_.getString("mode_function_" + (i + 1));
                String functionName = rb_.getString("name_function_" + (i + 1));
                if (mode.equals("private") || functionMode.equals("public")) {
                	buffer[2] += (
                    "<!ELEMENT " + functionName + " (#PCDATA)>\n" +
                    "<!ATTLIST " + functionName + "\n");
                    StringTokenizer tkAttListRequired =
                        new StringTokenizer(rb_.getString("required_function_" + (i + 1)), ",");
                    while (tkAttListRequired.hasMoreTokens()) {
                        buffer[2] += tkAttListRequired.nextToken() + " CDATA #REQUIRED\n";
                    }
                    StringTokenizer tkAttListImplied =
                        new StringTokenizer(rb_.getString("implied_function_" + (i + 1)), ",");
                    while (tkAttListImplied.hasMoreTokens()) {
                        buffer[2] += tkAttListImplied.nextToken() + " CDATA #IMPLIED\n";
                    }
                    buffer[2] += ">\n";
                }
            }
            return buffer;
        } catch (Exception e) {
            return new String[] { "<error " + e.getMessage() + ">", "" };
        }
    }
}
