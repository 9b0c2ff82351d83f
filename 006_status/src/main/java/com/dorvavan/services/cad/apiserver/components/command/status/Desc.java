/*
 * Builds a three-part description of this component from the "status" resource bundle in this
 * package. The first part is an XML APIItem that lists the exposed services. The second is the
 * request element name. The third holds DTD declarations for the request type and for each exposed
 * function. Functions are read by 1-based index up to nb_functions, and both loops apply the same
 * permission filter so the XML list, the content model and the attribute lists stay in step.
 */
package com.dorvavan.services.cad.apiserver.components.command.status;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class Desc {

    public String[] APIRegister(String strPermissionLevel) {
        String strPackage = "com.dorvavan.services.cad.apiserver.components.command.status";
        ResourceBundle rb;
        String strElementTypeRequest;
        String strElementServiceRequest;
        String strAttributeRequest;
        try {
            String[] result = new String[3];
            String properties = strPackage + "." + "status";
            rb = java.util.ResourceBundle.getBundle(properties);
            result[0] = "<APIItem " + "name=\"" + rb.getString("name") + "\" " + "version=\"" + rb.getString("version") + "\" " + "creationDate=\"" + rb.getString("creation_date") + "\" " + "shortDesc=\"" + rb.getString("short_desc") + "\" >" + "<classId>" + "<" + rb.getString("type_request") + " class=\"" + rb.getString("class") + "\"/>" + "</classId>" + "<serviceList>";
            strElementServiceRequest = rb.getString("type_request");
            strElementTypeRequest = "<!ELEMENT " + rb.getString("type") + " (";
            strAttributeRequest = "";
            // nb_functions is parsed again on each pass. With nb_functions=2, the keys read are
            // mode_function_1 and mode_function_2.
            for (int i = 0; i < Integer.parseInt(rb.getString("nb_functions")); i++) {
                String mode = rb.getString("mode_function_" + (i + 1));
                String name = rb.getString("name_function_" + (i + 1));
                // A "private" caller sees every function, and any other level sees only the
                // "public" ones. A null level throws here and ends in the error result.
                if (strPermissionLevel.equals("private") || mode.equals("public")) {
                    String method = rb.getString("class_function_" + (i + 1));
                    result[0] += "<" + name + ">" + method + "</" + name + ">";
                    // With type "status" and included functions a and b, this builds "<!ELEMENT
                    // status (a?,b?," and the trailing comma is cut below.
                    strElementTypeRequest += name + "?,";
                }
            }
            result[0] += "</serviceList>" + "</APIItem>";
            // If no function passed the filter there is no comma, so lastIndexOf gives -1,
            // substring throws, and the catch returns the error result.
            strElementTypeRequest = strElementTypeRequest.substring(0, strElementTypeRequest.lastIndexOf(","));
            strElementTypeRequest += ")>\n";
            strElementTypeRequest += "<!ATTLIST " + rb.getString("type") + "\n" + "component CDATA #REQUIRED\n" + "name CDATA #REQUIRED\n" + ">\n";
            for (int i = 0; i < Integer.parseInt(rb.getString("nb_functions")); i++) {
                String mode = rb.getString("mode_function_" + (i + 1));
                String name = rb.getString("name_function_" + (i + 1));
                if (strPermissionLevel.equals("private") || mode.equals("public")) {
                    strAttributeRequest += "<!ELEMENT " + name + " (#PCDATA)>\n";
                    strAttributeRequest += "<!ATTLIST " + name + "\n";
                    StringTokenizer st;
                    // Each comma-separated name under required_function_N becomes one CDATA
                    // #REQUIRED attribute, so "id,user" adds two lines. A missing key throws and
                    // leads to the error result.
                    st = new StringTokenizer(rb.getString("required_function_" + (i + 1)), ",");
                    while (st.hasMoreTokens()) strAttributeRequest += st.nextToken() + " CDATA #REQUIRED\n";
                    st = new StringTokenizer(rb.getString("implied_function_" + (i + 1)), ",");
                    while (st.hasMoreTokens()) strAttributeRequest += st.nextToken() + " CDATA #IMPLIED\n";
                    strAttributeRequest += ">\n";
                }
            }
            result[1] = strElementServiceRequest;
            result[2] = strElementTypeRequest + strAttributeRequest;
            return result;
        } catch (Exception e) {
            // The error result has two elements, the message wrapped in an error tag and an empty
            // string, rather than three.
            return new String[]{"<error " + e.getMessage() + ">", ""};
        }
    }
}
