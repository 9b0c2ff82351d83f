package com.dorvavan.services.cad.apiserver.components.command.password;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Description du composant password pour son enregistrement auprès du serveur d'API.
 */
public class Desc {
	/**
	 * Construction de la description XML de ce composant et de la DTD de chacune de ses fonctions.
	 *
	 * @param ModeDemand Mode d'accès à la description : private or public.
	 *
	 * @return Description XML du composant, type de request et DTD des fonctions.
	 */
	public String[] APIRegister(final String ModeDemand) {
		String ResultRequestXML = "";
		String TypeRequest = "";
		String RequestDescDTD = "";
		final String PackageName = "com.dorvavan.services.cad.apiserver.components.command.password";

		try {
			// On charge la ResourceBundle contenant les caractéristiques du composants.
			final ResourceBundle mapComposant = ResourceBundle.getBundle(PackageName + ".password");

			// Ecriture de la description du composants
			ResultRequestXML += "<APIItem name=\"" + mapComposant.getString("name")
									+ "\" " + "version=\"" + mapComposant.getString("version")
									+ "\" " + "creationDate=\"" + mapComposant.getString("creation_date")
									+ "\" " + "shortDesc=\"" + mapComposant.getString("short_desc")
									+ "\" >"
									+ "<classId>"
									+ "<" + mapComposant.getString("type_request")
									+ " class=\"" + mapComposant.getString("class") + "\"/>"
									+ "</classId>"
									+ "<serviceList>";
			TypeRequest = mapComposant.getString("type_request");
			RequestDescDTD += "<!ELEMENT " + mapComposant.getString("type") + " (";

			// Description détaillée de toutes les fonctions du composants.
			for (
				int cptFunc = 0;
				cptFunc < Integer.parseInt(mapComposant.getString("nb_functions"));
				cptFunc++) {
				final String FuncMode = mapComposant.getString("mode_function_" + (cptFunc + 1));
				final String nameFunc = mapComposant.getString("name_function_" + (cptFunc + 1));

				// Si les droits sont suffisants.
				if (ModeDemand.equals("private") || FuncMode.equals("public")) {
					// Uniquement les noms des fonctions.
					ResultRequestXML += "<" + nameFunc + ">"
										+ mapComposant.getString("class_function_" + (cptFunc + 1))
										+ "</" + nameFunc + ">";
					// Ajouter nom de la fonction à la description du type de request.
					RequestDescDTD += nameFunc + "?,";
				}
			} // Fin de la boucle sur les fonctions.
			ResultRequestXML += "</serviceList>"
									+ "</APIItem>";

			// retourner déscriptif du type de request
			RequestDescDTD = RequestDescDTD.substring(0, RequestDescDTD.lastIndexOf(","));
			RequestDescDTD = RequestDescDTD + ")>\n"
								+ "<!ATTLIST " + mapComposant.getString("type") + "\n"
								+ "component CDATA #REQUIRED\n"
								+ "name CDATA #REQUIRED\n"
								+ ">\n";

			// Construction du descriptif de chaque fonction
			for (
				int cptFunc = 0;
				cptFunc < Integer.parseInt(mapComposant.getString("nb_functions"));
				cptFunc++) {
				final String FuncMode = mapComposant.getString("mode_function_" + (cptFunc + 1));
				final String nameFunc = mapComposant.getString("name_function_" + (cptFunc + 1));

				// Si les droits sont suffisants.
				if (ModeDemand.equals("private") || FuncMode.equals("public")) {
					// Ajouter descriptif de la fonction
					RequestDescDTD += "<!ELEMENT " + nameFunc + " (#PCDATA)>\n"
										+ "<!ATTLIST " + nameFunc + "\n";

					// essayer de récupérer la liste des nécessaires
					StringTokenizer ListRequired = new StringTokenizer(mapComposant.getString("required_function_" + (cptFunc + 1)), ",");
					while (ListRequired.hasMoreTokens()) {
						String Required = ListRequired.nextToken();
						RequestDescDTD += Required + " " + "CDATA #REQUIRED\n";
					}
					// essayer de récupérer la liste des facultatifs
					StringTokenizer ListImplied = new StringTokenizer(mapComposant.getString("implied_function_" + (cptFunc + 1)), ",");
					while (ListImplied.hasMoreTokens()) {
						final String Implied = ListImplied.nextToken();
						RequestDescDTD += Implied + " " + "CDATA #IMPLIED\n";
					}
					RequestDescDTD += ">\n";
				}
			} // Fin de la boucle sur les fonctions.

			return new String[] {ResultRequestXML, TypeRequest, RequestDescDTD};
		} catch (Exception e) {
			return new String[] {"<error " + e.getMessage() + ">", ""};
		}
	}
}
