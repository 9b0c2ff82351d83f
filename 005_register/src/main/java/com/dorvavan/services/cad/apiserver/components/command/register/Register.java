/*
 * Handles the register component's commands, each returning an XML response string. refresh reruns
 * component detection and reports how many were found; listComponents reads the routing document
 * and re-emits each registered component's header attributes, class and services. An
 * APINGException comes back as its bare message, not wrapped in a response element.
 */
package com.dorvavan.services.cad.apiserver.components.command.register;

import com.dorvavan.services.cad.apiserver.common.APINGException;
import com.dorvavan.services.cad.apiserver.common.Dom;
import com.dorvavan.services.cad.apiserver.papi.InitComponents;
import com.dorvavan.services.cad.apiserver.papi.Routing;

import java.net.Socket;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Register {
  /**
   * Arguments are ignored; the methods work only from static InitComponents and Routing calls.
   */
  public Register(String fonction,  Dom dom,String request,Socket sock) {
  }
  public String refresh() throws APINGException{
    try{
          //  appel du composant d'initialisation
          int ret=InitComponents.init();
          return "<response component=\"register\" name=\"refresh\"><refresh message=\"Mise à jour OK, "+ret+" composants ont été détectés.\" /></response>";
    }catch (APINGException e) {return  e.getMessage();}
  }


  public String listComponents(){
    String XMLres="<response component=\"register\" name=\"listComponents\">";
    Node routing_node;

    try{
		// Children of routing are fetched by 1-based index, hence i+1; whitespace #text nodes are
		// skipped.
		Dom routingXml=new Dom(Routing.getRouting(),false);
    	XMLres+="<listComponents>";
    	for (int i=0;i<routingXml.getNbChilds("routing");i++) {
      		if (!routingXml.getChildNode("routing",i+1).getNodeName().equals("#text")){
        		routing_node=routingXml.getChildNode("routing",i+1);
        		// All four attributes must be present on each routing child, or getNamedItem
        		// returns null and the call throws.
        		XMLres+="<APIITem"+" name=\""+routing_node.getAttributes().getNamedItem("name").getNodeValue()+"\" "+ "version=\""+routing_node.getAttributes().getNamedItem("version").getNodeValue()+"\" "+"creationDate=\""+routing_node.getAttributes().getNamedItem("creationDate").getNodeValue()+"\" "+"shortDesc=\""+routing_node.getAttributes().getNamedItem("shortDesc").getNodeValue()+"\" >";

        		NodeList complist=routing_node.getChildNodes();
        		for (int j=0;j<complist.getLength();j++) {
          			if (complist.item(j).getNodeName().equals("classId") ) {
            			// Reads the first child of classId: its tag name and its class attribute.
            			XMLres+="<classId name=\""+complist.item(j).getFirstChild().getNodeName()+"\" "+ "class=\""+complist.item(j).getFirstChild().getAttributes().getNamedItem("class").getNodeValue()+"\" />";
          			}
          			if (complist.item(j).getNodeName().equals("serviceList") ) {
            			XMLres+="<serviceList>";
            			NodeList servlist=complist.item(j).getChildNodes();
            			for (int k=0;k<servlist.getLength();k++) {
              				if (!servlist.item(k).getNodeName().equals("#text")){
                				// Each service element's tag is the service name and its text the
                				// function, e.g. <login>LoginClass</login> gives name="login"
                				// fonction="LoginClass".
                				XMLres+="<service name=\""+servlist.item(k).getNodeName()+"\" "+ "fonction=\""+servlist.item(k).getFirstChild().getNodeValue()+"\" />";
             				}
            			}
            			XMLres+="</serviceList>";
          			}
        		}
        		XMLres+= "</APIITem>";
      		}
    	}
    	XMLres+="</listComponents>";
    }catch (APINGException e){
    	// The partial XMLres is discarded; callers receive only the exception message.
    	return e.getMessage();
    }
    XMLres+="</response>";
    return  XMLres;
  }
}
