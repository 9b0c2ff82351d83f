/*
 * Holds the routing table built by InitComponents as a parsed Dom, together with its raw string
 * and the class loader for the component jars, in static fields shared by every caller. setRouting
 * must run before any lookup, since all of them read the parsed Dom. getClass and getFonction turn
 * a component name and a request name into a class name and a method name for RequestThread, while
 * getClassesList and getClassesProperty enumerate the top-level entries.
 */
package com.dorvavan.services.cad.apiserver.papi;

import com.dorvavan.services.cad.apiserver.common.APINGException;
import com.dorvavan.services.cad.apiserver.common.Dom;

import java.util.Vector;

import org.w3c.dom.Node;

public class Routing {
	private static String routeString;
	private static Dom route;
	private static ClassLoader loader;

	public static void setRouting(String route) throws APINGException {
		try {
			// The raw string is stored before parsing, so if parsing fails getRouting returns the
			// new text while the lookups still use the previous Dom.
			Routing.routeString = route;
			Routing.route = new Dom(route,false);
		}
		catch (APINGException a) {
			throw new APINGException(a.getMessage());
		}
		catch (Exception e) {
			throw new APINGException(e.getMessage());
		}
	}

	public static String getRouting() {
		return Routing.routeString;
	}

	public static void setLoader(ClassLoader load) {
		Routing.loader = load;
	}

	public static ClassLoader getLoader() {
		return Routing.loader;
	}

	/**
	 * Returns the Dom's "class" attribute value for the element keyed by the component name;
	 * RequestThread loads that name through the stored loader.
	 */
	public static String getClass(String component) {
		return Routing.route.getFirstElementAttribut(component, "class");
	}

	/**
	 * Walks root -> APIItem with name=component -> serviceList -> child named after the function
	 * -> its text, so <APIItem name="foo"><serviceList><bar>doBar</bar></serviceList></APIItem>
	 * yields "doBar" for ("foo", "bar").
	 */
	public static String getFonction(String component, String function) {
		Node UneClasse = Dom.getChildWithNameAndAttribute(Routing.route.getRoot(), "APIItem", "name", component);

		Node serviceList = Dom.getChildWithName(UneClasse, "serviceList");

		Node UneFonction = Dom.getChildWithName(serviceList, function);

		return Dom.getChildWithName(UneFonction, "#text").getNodeValue();
	}

	public static Vector getClassesList() {

		Vector classesList = new Vector();

		// The count includes whitespace text nodes, and getChildNode is called with i+1, so
		// positions run from 1 to nbClasses.
		int nbClasses = Routing.route.getNbChilds("routing");


		for (int i=0;i<nbClasses;i++) {
			if (!(Routing.route.getChildNode("routing", i+1).getNodeName()).equals("#text")) {
				classesList.add((Routing.route.getChildNode("routing", i+1)).getAttributes().getNamedItem("name").getNodeValue());
			}
		}

		return classesList;

	}

	public static Vector getClassesProperty() {

		Vector classesProperty = new Vector();

		int nbClasses = Routing.route.getNbChilds("routing");


		for (int i=0;i<nbClasses;i++) {
			// Only APIItem elements are taken, and each must carry all four attributes, otherwise
			// getNamedItem returns null and the call throws.
			if ((Routing.route.getChildNode("routing", i+1).getNodeName()).equals("APIItem")) {
				String[] property = new String[4];
				Node classe = (Routing.route.getChildNode("routing", i+1));
				property[0] = classe.getAttributes().getNamedItem("name").getNodeValue();
				property[1] = classe.getAttributes().getNamedItem("version").getNodeValue();
				property[2] = classe.getAttributes().getNamedItem("creationDate").getNodeValue();
				property[3] = classe.getAttributes().getNamedItem("shortDesc").getNodeValue();

				classesProperty.add(property);
			}
		}

		return classesProperty;

	}


}
