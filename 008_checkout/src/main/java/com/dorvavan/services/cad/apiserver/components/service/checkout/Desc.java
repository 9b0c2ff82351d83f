/*
 * Builds a registration description of the checkout service from its resource bundle: a string
 * array whose first entry is an XML APIItem element listing the exposed functions, whose second is
 * the request type, and whose third is a DTD fragment declaring those functions and their
 * attributes. Two passes walk the same numbered function keys with the same mode filter, so both
 * outputs list the same functions in the same order.
 */
package com.dorvavan.services.cad.apiserver.components.service.checkout;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class Desc
{
  public String[] APIRegister(String mode)
  {
    try
      {
        String PACKAGE = "com.dorvavan.services.cad.apiserver.components.service.checkout";
        String[] buffer = new String[3];
        // Every value comes from this bundle, and a missing key throws MissingResourceException,
        // which the catch turns into the error result.
        ResourceBundle rb_ = ResourceBundle.getBundle(PACKAGE+".checkout");
        buffer[0]="<APIItem name=\""+rb_.getString("name")+"\" "+
          "version=\""+rb_.getString("version")+"\" "+
          "creationDate=\""+rb_.getString("creation_date")+"\" "+
          "shortDesc=\""+rb_.getString("short_desc")+"\" >"+
          "<classId>"+
          "<"+rb_.getString("type_request")+" class=\""+rb_.getString("class")+"\"/>"+
          "</classId>"+
          "<serviceList>";
        buffer[1]=rb_.getString("type_request");
        buffer[2]="<!ELEMENT "+rb_.getString("type")+" (";
        int j;
        // Function keys are numbered from 1, so i=0 reads name_function_1; a non-numeric
        // nb_functions also ends in the error result.
        for (int i=0;i<Integer.parseInt(rb_.getString("nb_functions"));i++)
          {
            String functionMode = rb_.getString("mode_function_"+(i+1));
            String functionName = rb_.getString("name_function_"+(i+1));
            // Private mode lists every function and other modes list only the public ones; a null
            // mode throws and yields the error result.
            if (mode.equals("private") || functionMode.equals("public"))
              {
                buffer[0]=buffer[0]+"<"+functionName+">"+
                  rb_.getString("class_function_"+(i+1))+
                  "</"+functionName+">";
                buffer[2]=buffer[2]+functionName+"?,";
              }
          }
        buffer[0]=buffer[0]+
          "</serviceList>"+
          "</APIItem>";
        // Drops the trailing comma: with type T and only function a kept, "<!ELEMENT T (a?,"
        // becomes "<!ELEMENT T (a?". If no function was kept there is no comma, so lastIndexOf
        // gives -1, substring throws, and the call returns the error result.
        j=buffer[2].lastIndexOf(",");
        buffer[2]=buffer[2].substring(0,j);
        buffer[2]=buffer[2]+")>\n"+
          "<!ATTLIST "+rb_.getString("type")+"\n"+
          "component CDATA #REQUIRED\n"+
          "name CDATA #REQUIRED\n"+
          ">\n";
        StringTokenizer tkAttListRequired=null;
        StringTokenizer tkAttListImplied=null;
        for (int i=0;i<Integer.parseInt(rb_.getString("nb_functions"));i++)
          {
            String functionMode = rb_.getString("mode_function_"+(i+1));
            String functionName = rb_.getString("name_function_"+(i+1));
            if (mode.equals("private") || functionMode.equals("public"))
              {
                buffer[2]=buffer[2]+"<!ELEMENT "+functionName+
                  " (#PCDATA)>\n"+
                  "<!ATTLIST "+functionName+"\n";
                // Attribute names are comma-separated, and an empty value adds no lines.
                tkAttListRequired = new StringTokenizer(rb_.getString("required_function_"+(i+1)),",");
                while (tkAttListRequired.hasMoreTokens())
                  {
                    String attList = tkAttListRequired.nextToken();
                    buffer[2]=buffer[2]+attList+" CDATA #REQUIRED\n";
                  }
                tkAttListImplied = new StringTokenizer(rb_.getString("implied_function_"+(i+1)),",");
                while (tkAttListImplied.hasMoreTokens())
                  {
                    String attList = tkAttListImplied.nextToken();
                    buffer[2]=buffer[2]+attList+" CDATA #IMPLIED\n";
                  }
                buffer[2]=buffer[2]+">\n";
              }
          }
        return buffer;
      }
    catch(Exception e)
      {
        // The error result has only two entries, so callers cannot rely on a third entry existing.
        return new String[]{"<error "+e.getMessage()+">",""};
      }
  }
}
