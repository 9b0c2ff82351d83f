package com.dorvavan.services.cad.apiserver.components.service.checkout;

import com.dorvavan.services.cad.apiserver.common.APINGException;
import com.dorvavan.services.cad.apiserver.common.Config;
import com.dorvavan.services.cad.apiserver.common.Dom;
import com.dorvavan.services.cad.apiserver.watchdog.RmiInterface;
import com.dorvavan.services.cad.common.SIPSDataObject;
import com.dorvavan.services.cad.common.SIPSException;
import com.dorvavan.services.cad.common.util.FileParamReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.Socket;
import java.rmi.Naming;
import java.util.Hashtable;

/**
 * An instance is built for a single function name, fixed at construction. The aso methods do not
 * check that they match fonction. fonction only selects the code given to request and response,
 * and the element names in the returned XML. Each public aso method returns either a response
 * document or an <Error message="..."/> element. None of them lets an Exception escape.
 */
public class CheckoutWrapper
{
	/**
	 * This is replaced by a new SIPSCheckoutApi, built from pathfile, on every aso call that uses
	 * the API.
	 */
	private SIPSCheckoutApi api;
	private SIPSDataObject request;
	private SIPSDataObject response;
	// Variables nécessaires à la gestion des traces
	private RmiInterface writeTraces;

	/**
	 * This maps each accepted function name to the integer code given to the request and response
	 * objects. Names outside this table are rejected.
	 */
	private Hashtable fonctionNames;
	private String pathfile;

	private String fonction;

	/**
	 * This tags every trace line written for this request. It stays 0 until it is read from the
	 * dom.
	 */
	private int pseudoPid = 0;

	// --------------------------------------------------------------------------------------------------------------------------------
	// INIT
	/**
	 * Constructeur de la classe CheckoutWrapper. Va effectuer l'initialisation de la classe CheckoutWrapper.
	 * @param fonction nom de la fonction à traiter
	 * @param dom représentation du fichier XML
	 * @param req référence de la requête reçu
	 * @param sock référence dans lequel aura lieu la réponse
	 */
	public CheckoutWrapper(String fonction, Dom dom, String req, Socket sock) throws FileNotFoundException, SIPSException
	{
		// The codes 0 to 7 are fixed per name. Renumbering one changes what the request and
		// response objects are built for.
		fonctionNames = new Hashtable();
		fonctionNames.put("card3D_CheckEnrollment", new Integer(0));
		fonctionNames.put("card3D_Order", new Integer(1));
		fonctionNames.put("card3D_Authenticate", new Integer(2));
		fonctionNames.put("checkCheckout", new Integer(3));
		fonctionNames.put("merchantWallet_Order", new Integer(4));
		fonctionNames.put("buyster_Initiate", new Integer(5));
		fonctionNames.put("buyster_Confirm", new Integer(6));
		fonctionNames.put("merchantWallet3D_CheckEnrollment", new Integer(7));

		// The name is checked first, so an unknown name fails before any trace or configuration
		// work. It also guarantees that the fonctionNames.get() calls below never return null.
		if(!fonctionNames.containsKey(fonction))
		{
			throw new SIPSException(Nls.getErrorMessage("unknown_function"));
		}
		this.fonction = fonction;

		// Récupération du pseudo pid du client
		pseudoPid = dom.getPseudoPid();

		// ###########################################
		// Initialisation des traces pour la fonction
		// ###########################################
		String requestTrace = new StringBuilder("fonction : ").append(fonction).append(" ").toString();

		// Initialisation du service de traces.
		int rmiPort = 7183;
		try
		{
			// Only a missing parameter (APINGException) falls back to 7183. A survPort that is not
			// a number throws NumberFormatException out of the constructor.
			rmiPort = Integer.parseInt(Config.getParam("survPort"));
		}
		catch(APINGException ape)
		{
			// Pas de gestion. Le port aura la valeur par défaut.
		}

		String url = new StringBuilder("rmi://localhost:").append(rmiPort).append("/").toString();
		try
		{
			// When the lookup fails, writeTraces stays null. Every trace call in this class sits
			// in its own try/catch(Exception), so the NullPointerException is swallowed and
			// tracing silently stops. Any new trace call must be wrapped the same way, or it will
			// surface as an error for the request.
			this.writeTraces = (RmiInterface)Naming.lookup(new StringBuilder(String.valueOf(url)).append("ServeurRMI").toString());
		}
		catch(Exception re)
		{
			// Pas de gestion. Les traces ne seront pas écrites.
		}

		// Pathfile
		pathfile = "";
        try {
            int nbPathfile = Config.getNbElement("pathfile");
            // Config indices are 1-based, hence i+1. The loop has no break, so when several
            // pathfile entries have id "checkout" the last one wins. With none, pathfile stays "".
            for(int i=0;i<nbPathfile;i++)
            {
                if((Config.getParamAttribut("pathfile",i+1,"id")).equals("checkout"))
                {
                    pathfile = Config.getParamAttribut("pathfile",i+1,"path");
                }			
            }
        }
        catch(APINGException ape)
        {
            // Pas de gestion. Le pathfile restera vide.
        }
		
		// Request and response are built from the same integer code, looked up from fonction.
		request = new SIPSCheckoutRequestParm(((Integer)fonctionNames.get(this.fonction)).intValue());
		response = new SIPSCheckoutResponseParm(((Integer)fonctionNames.get(this.fonction)).intValue());

		String attr = null;
		String attrValue = null;

		try
		{
			// Dom attributes are 1-based. Every attribute of the fonction element is copied into
			// the request. A SIPSException while reading or setting one aborts the loop and goes
			// to the handler below.
			for(int i = 0; i < dom.getNbAttributs(fonction); i++)
			{
				attr = dom.getElementAttributName(fonction, i + 1);
				attrValue = dom.getFirstElementAttribut(fonction, attr);

				request.setValue(attr, attrValue);
			}

			// Dans un souci de traçabilité, on conserve des informations dans les fichiers de traces.
			try
			{
				// On écrit dans les traces.
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append(requestTrace).toString());
				// On écrit les données qui vont permettre d'authentifier chaque commande.
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("merchant_id=").append(request.getValue("merchant_id")).append(", ").append("merchant_country=").append(request.getValue("merchant_country")).toString());
			}
			catch(Exception e)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}
		}
		catch(SIPSException se)
		{
			// These calls are guarded like every other trace call, since writeTraces may be null
			// here too.
			try
			{
				// On écrit dans les traces.
				writeTraces.rmiError("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append(requestTrace).toString());
				writeTraces.rmiError("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("Error message: ").append(se.getMessage()).toString());
				writeTraces.rmiError("checkout", pseudoPid, "CheckoutWrapper : -------------------------------------------------------------------------");
			}
			catch(Exception e)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}
			// The exception is rethrown after tracing, so no wrapper is returned with a partially
			// filled request. Trace failures in the success branch are caught inside it, so only a
			// SIPSException from the copy loop reaches this handler.
			throw se;
		}
	}

	/**
	 * Fonction qui remplace certains caractères spéciaux dans le champs complementary_info. Les caractères concernés
	 * sont : "=", "&".<br>
	 * Elle transforme aussi les informations contenues dans complementary_info en valeurs pour l'XML si nécessaire.<br>
	 * C'est à dire les mettre entre guillemets ("").<br>
	 * La méthode a besoin d'au moins un espace entre chaque paire de couples information / valeurs.
	 * @param initialComplementaryInfo le complementary_info initial.
	 * @return le complemenatry_info formaté déja exploitable pour l'XML.
	 */
	public static String formatComplementaryInfo(String initialComplementaryInfo)
	{
		String secondComplementaryInfo = "";
		String finalComplementaryInfo = "";
		// Null or empty input skips all parsing and returns "".
		if((initialComplementaryInfo != null) && (!initialComplementaryInfo.equals("")))
		{
			String[] resultSeparation = initialComplementaryInfo.split(",");
			for(int i = 0; i < resultSeparation.length; i++)
			{
				// Each comma-separated piece must hold at least two characters. An empty piece,
				// such as from ",,", or a one-character piece throws
				// StringIndexOutOfBoundsException. The response formatters catch it and turn it
				// into an Error element.
				String firstCharacter = resultSeparation[i].substring(0, 1);
				String last2Characters = resultSeparation[i].substring(resultSeparation[i].length() - 2, resultSeparation[i].length());
				if(firstCharacter.equalsIgnoreCase("<") && last2Characters.equalsIgnoreCase("/>"))
				{
					// Formattage pour l'XML dans le cas des données contenues dans "<>".
					String withoutUselessSpace = resultSeparation[i].replaceAll("  ", " ");
					withoutUselessSpace = withoutUselessSpace.replaceAll(" />", "/>");
					secondComplementaryInfo = new StringBuilder(String.valueOf(secondComplementaryInfo)).append(withoutUselessSpace).toString();
				}
				else
				{
					// Every "=" in the piece is replaced, so "a=b=c" becomes <a VALUE=b VALUE=c/>.
					// The piece is not trimmed: " B=2" becomes "< B VALUE=2/>".
					secondComplementaryInfo = new StringBuilder(String.valueOf(secondComplementaryInfo)).append("<").append(resultSeparation[i].replaceAll("=", " VALUE=")).append("/>").toString();
				}
			}

			// Splitting on "=" relies on the first pass having turned each pair into NAME
			// VALUE=value, so every "=" opens exactly one value. Each middle segment holds the end
			// of one value followed by the next attribute name. The last segment holds the last
			// value and its closing "/>".
			resultSeparation = secondComplementaryInfo.split("=");
			finalComplementaryInfo = new StringBuilder(String.valueOf(resultSeparation[0])).append("=\"").toString();

			// Take "A=1,B=2". The first pass gives "<A VALUE=1/><B VALUE=2/>", which splits into
			// "<A VALUE", "1/><B VALUE" and "2/>". This loop turns the middle one into 1"/><B
			// VALUE=". The last step turns "2/>" into 2"/>. The result is <A VALUE="1"/><B
			// VALUE="2"/>.
			for(int i = 1; i < resultSeparation.length - 1; i++)
			{
				int index;
				if(resultSeparation[i].indexOf("/>") != -1) // gestion de "/>"
					index = resultSeparation[i].lastIndexOf("/>"); else index = resultSeparation[i].lastIndexOf(" ");
				finalComplementaryInfo = new StringBuilder(String.valueOf(finalComplementaryInfo)).append(resultSeparation[i].substring(0, index)).append("\"").append(resultSeparation[i].substring(index, resultSeparation[i].length())).append("=\"").toString();
			}

			// Every element built in the first pass ends with "/>". Dropping the last two
			// characters of the final segment therefore removes exactly that closing before the
			// quote and "/>" are added back.
			finalComplementaryInfo = new StringBuilder(String.valueOf(finalComplementaryInfo)).append(resultSeparation[resultSeparation.length - 1].substring(0, resultSeparation[resultSeparation.length - 1].length() - 2)).append("\"/>").toString();
			// This is applied last, to the whole result, so every '&' becomes &amp;, whether it
			// sits in a name or in a value.
			finalComplementaryInfo = finalComplementaryInfo.replaceAll("&", "&amp;");
			return finalComplementaryInfo;
		}
		return "";
	}

	/**
	 * Fonction qui remplace certains caractères spéciaux dans le champs data. Les caractères concernés
	 * sont : "&", "<", ">", "\"".
	 * @param initialData la data initiale.
	 * @return la data formatée.
	 */
	public static String formatData(String initialData)
	{
		String finalData = "";

		// Null yields "", so the result is never null.
		if(initialData != null)
			finalData = initialData;

		// Résultat dont les caratères spéciaux ont été remplacé.
		finalData = finalData.replaceAll("&", "&amp;");
		finalData = finalData.replaceAll("<", "&lt;");
		finalData = finalData.replaceAll(">", "&gt;");
		finalData = finalData.replaceAll("\"", "&quot;");

		return finalData;
	}

	// --------------------------------------------------------------------------------------------------------------------------------
	// ASOCHECKENROLL3D
	public String asoCheckEnroll3d()
	{
		try
		{
			// A new API object is created per call from the pathfile chosen in the constructor. An
			// empty pathfile is passed on unchanged.
			api = new SIPSCheckoutApi(pathfile);
			api.checkEnroll3d(request, response);

			try
			{
				// On écrit dans les traces.
				// On écrit les données qui vont permettre d'authentifier chaque commande.
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("transaction_id=").append(request.getValue("transaction_id")).append(", ").append("payment_date=").append(request.getValue("payment_date")).toString());
			}
			catch(Exception e)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}

			return formatResponseCheckEnroll3d();
		}
		catch(Exception e)
		{
			try
			{
				writeTraces.rmiError("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append(e.getMessage()).append(" ").append("Processing_code=").append(request.getValue("processing_code")).append(" ").append("Merchant_country=").append(request.getValue("merchant_country")).append(" ").append("Merchant_id=").append(request.getValue("merchant_id")).append(" ").append("Transaction_id=").append(request.getValue("transaction_id")).append(" ").append("Amount=").append(request.getValue("amount")).toString());
			}
			catch(Exception se)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}
			// The Error element carries e.toString(), that is, the exception class name followed
			// by its message. The request values that identify the order are traced first.
			return new StringBuilder("<Error message=\"").append(e).append("\"/>").toString();
		}
	}

	// --------------------------------------------------------------------------------------------------------------------------------
	// ASOAUTHENT3D
	public String asoAuthenticate3d()
	{
		try
		{
			api = new SIPSCheckoutApi(pathfile);
			api.authent3D(request, response);

			try
			{
				// On écrit dans les traces.
				// On écrit les données qui vont permettre d'authentifier chaque commande.
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("transaction_id=").append(request.getValue("transaction_id")).append(", ").append("payment_date=").append(request.getValue("payment_date")).toString());
			}
			catch(Exception e)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}

			return formatResponseAuthent3D();
		}
		catch(Exception e)
		{
			try
			{
				writeTraces.rmiError("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append(e.getMessage()).append(" ").append("Processing_code=").append(request.getValue("processing_code")).append(" ").append("Merchant_country=").append(request.getValue("merchant_country")).append(" ").append("Merchant_id=").append(request.getValue("merchant_id")).append(" ").append("Transaction_id=").append(request.getValue("transaction_id")).append(" ").append("Amount=").append(request.getValue("amount")).toString());
			}
			catch(Exception se)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}
			return new StringBuilder("<Error message=\"").append(e).append("\"/>").toString();
		}
	}

	// --------------------------------------------------------------------------------------------------------------------------------
	// ASOAUTHOR3D
	public String asoOrder3d()
	{
		try
		{
			api = new SIPSCheckoutApi(pathfile);
			api.author3D(request, response);

			try
			{
				// On écrit dans les traces.
				// On écrit les données qui vont permettre d'authentifier chaque commande.
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("transaction_id=").append(request.getValue("transaction_id")).append(", ").append("payment_date=").append(request.getValue("payment_date")).toString());
			}
			catch(Exception e)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}

			return formatResponseAuthor3D();
		}
		catch(Exception e)
		{
			try
			{
				writeTraces.rmiError("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append(e.getMessage()).append(" ").append("Processing_code=").append(request.getValue("processing_code")).append(" ").append("Merchant_country=").append(request.getValue("merchant_country")).append(" ").append("Merchant_id=").append(request.getValue("merchant_id")).append(" ").append("Transaction_id=").append(request.getValue("transaction_id")).append(" ").append("Amount=").append(request.getValue("amount")).toString());
			}
			catch(Exception se)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}
			return new StringBuilder("<Error message=\"").append(e).append("\"/>").toString();
		}
	}

	// --------------------------------------------------------------------------------------------------------------------------------
	// ASOCHECK
	public String asoCheck()
	{
		try
		{
			try
			{
				// The separator is written before the check, so it opens the trace block even when
				// the check fails.
				writeTraces.rmiNormal("checkout", pseudoPid, "CheckoutWrapper : -------------------------------------------------------------------------");
			}
			catch(Exception e)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}

			// This makes no SIPSCheckoutApi call. The request is validated, then
			// formatCheckResponse verifies that the pathfile and the merchant certificate can be
			// opened.
			request.check();
			return formatCheckResponse();
		}
		catch(Exception e)
		{
			try
			{
				// Unlike the other error traces, this one logs no transaction_id or amount for a
				// check.
				writeTraces.rmiError("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append(e.getMessage()).append(" ").append("Processing_code=").append(request.getValue("processing_code")).append(" ").append("Merchant_country=").append(request.getValue("merchant_country")).append(" ").append("Merchant_id=").append(request.getValue("merchant_id")).toString());
			}
			catch(Exception se)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}
			return new StringBuilder("<Error message=\"").append(e).append("\"/>").toString();
		}
	}

	// --------------------------------------------------------------------------------------------------------------------------------
	// ASOMERCHANTWALLETORDER
	public String asoMerchantWalletOrder()
	{
		try
		{
			api = new SIPSCheckoutApi(pathfile);
			api.merchantWalletOrder(request, response);

			try
			{
				// On écrit dans les traces.
				// On écrit les données qui vont permettre d'authentifier chaque commande.
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("transaction_id=").append(request.getValue("transaction_id")).append(", ").append("payment_date=").append(request.getValue("payment_date")).toString());
			}
			catch(Exception e)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}

			return formatResponseMerchantWalletOrder();
		}
		catch(Exception e)
		{
			try
			{
				// wallet_id is added to the error trace for wallet orders.
				writeTraces.rmiError("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append(e.getMessage()).append(" ").append("Processing_code=").append(request.getValue("processing_code")).append(" ").append("Merchant_country=").append(request.getValue("merchant_country")).append(" ").append("Merchant_id=").append(request.getValue("merchant_id")).append(" ").append("Wallet_id=").append(request.getValue("wallet_id")).append(" ").append("Transaction_id=").append(request.getValue("transaction_id")).append(" ").append("Amount=").append(request.getValue("amount")).toString());
			}
			catch(Exception se)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}
			return new StringBuilder("<Error message=\"").append(e).append("\"/>").toString();
		}
	}

	// --------------------------------------------------------------------------------------------------------------------------------
	// ASOBUYSTERINIT

	public String asoBuysterInit()
	{
		try
		{
			api = new SIPSCheckoutApi(pathfile);
			api.buysterInit(request, response);

			try
			{
				// On écrit dans les traces.
				// On écrit les données qui vont permettre d'authentifier chaque commande.
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("transaction_id=").append(request.getValue("transaction_id")).append(", ").append("payment_date=").append(request.getValue("payment_date")).toString());
			}
			catch(Exception e)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}

			return formatResponseBuysterInit();
		}
		catch(Exception e)
		{
			// Only this method also prints the stack trace to standard error, in addition to the
			// trace server.
			e.printStackTrace();
			try
			{
				writeTraces.rmiError("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append(e.getMessage()).append(" ").append("Processing_code=").append(request.getValue("processing_code")).append(" ").append("Merchant_country=").append(request.getValue("merchant_country")).append(" ").append("Merchant_id=").append(request.getValue("merchant_id")).append(" ").append("Transaction_id=").append(request.getValue("transaction_id")).append(" ").append("Amount=").append(request.getValue("amount")).toString());
			}
			catch(Exception se)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}
			return new StringBuilder("<Error message=\"").append(e).append("\"/>").toString();
		}
	}

	// --------------------------------------------------------------------------------------------------------------------------------
	// ASOBUYSTERCONFIRM

	public String asoBuysterConfirm()
	{
		try
		{
			api = new SIPSCheckoutApi(pathfile);
			api.buysterConfirm(request, response);

			try
			{
				// On écrit dans les traces.
				// On écrit les données qui vont permettre d'authentifier chaque commande.
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("transaction_id=").append(request.getValue("transaction_id")).append(", ").append("payment_date=").append(request.getValue("payment_date")).toString());
			}
			catch(Exception e)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}

			return formatResponseBuysterConfirm();
		}
		catch(Exception e)
		{
			try
			{
				writeTraces.rmiError("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append(e.getMessage()).append(" ").append("Processing_code=").append(request.getValue("processing_code")).append(" ").append("Merchant_country=").append(request.getValue("merchant_country")).append(" ").append("Merchant_id=").append(request.getValue("merchant_id")).append(" ").append("Transaction_id=").append(request.getValue("transaction_id")).append(" ").append("Amount=").append(request.getValue("amount")).toString());
			}
			catch(Exception se)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}
			return new StringBuilder("<Error message=\"").append(e).append("\"/>").toString();
		}
	}

	// --------------------------------------------------------------------------------------------------------------------------------
	// ASOCHECKENROLL3DWITHWALLET

	public String asoCheckEnroll3dWithWallet()
	{
		try
		{
			api = new SIPSCheckoutApi(pathfile);
			api.checkEnroll3dWithWallet(request, response);

			try
			{
				// On écrit dans les traces.
				// On écrit les données qui vont permettre d'authentifier chaque commande.
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("transaction_id=").append(request.getValue("transaction_id")).append(", ").append("payment_date=").append(request.getValue("payment_date")).toString());
			}
			catch(Exception e)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}

			return formatResponseCheckEnroll3dWithWallet();
		}
		catch(Exception e)
		{
			try
			{
				writeTraces.rmiError("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append(e.getMessage()).append(" ").append("Processing_code=").append(request.getValue("processing_code")).append(" ").append("Merchant_country=").append(request.getValue("merchant_country")).append(" ").append("Merchant_id=").append(request.getValue("merchant_id")).append(" ").append("Transaction_id=").append(request.getValue("transaction_id")).append(" ").append("Amount=").append(request.getValue("amount")).append(" ").append("Wallet_id=").append(request.getValue("wallet_id")).toString());
			}
			catch(Exception se)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}
			return new StringBuilder("<Error message=\"").append(e).append("\"/>").toString();
		}
	}

	// --------------------------------------------------------------------------------------------------------------------------------
	// GETTRANSACTIONID
	public static String getTransactionId()
	{
		// This is static. It delegates to SIPSCheckoutApi and reads nothing from this instance.
		return SIPSCheckoutApi.getTransactionId();
	}

	// --------------------------------------------------------------------------------------------------------------------------------
	// GETTPAYMENTDATE
	public static String getPaymentDate()
	{
		// This is static. It delegates to SIPSCheckoutApi and reads nothing from this instance.
		return SIPSCheckoutApi.getPaymentDate();
	}

	/**
	 * Permet de formater l'XML réponse de la fonction author3D.
	 * @return la réponse de la fonction (s'il y a une erreur, l'erreur).
	 */
	private String formatResponseAuthor3D()
	{
		try
		{
			// formatResponse already catches every Exception itself. Here it serves only author3D,
			// through asoOrder3d.
			return formatResponse();
		}
		catch(Exception e)
		{
			return new StringBuilder("<Error message=\"").append(e).append("\"/>").toString();
		}
	}

	/**
	 * Permet de formater l'XML réponse de la fonction checkEnroll3d.
	 * @return la réponse de la fonction (s'il y a une erreur, l'erreur).
	 */
	private String formatResponseCheckEnroll3d()
	{
		try
		{
			// On réalise le XML qui sera le retour de la méthode.
			// StringBuilder appends a null value as the text null, so a missing response field
			// appears as the attribute value "null" (o3d_office_url_acs, through formatData, as "").
			String xmlResponse = new StringBuilder("<response component=\"checkout\" name=\"").append(fonction).append("\">").append("<").append(fonction).append(" ").append("merchant_country=\"").append(response.getValue(SIPSCheckoutResponseParm.MERCHANT_COUNTRY)).append("\" ").append("merchant_id=\"").append(response.getValue(SIPSCheckoutResponseParm.MERCHANT_ID)).append("\" ").append("o3d_response_code=\"").append(response.getValue(SIPSCheckoutResponseParm.O3D_RESPONSE_CODE)).append("\" ").append("o3d_office_url_acs=\"").append(formatData(response.getValue(SIPSCheckoutResponseParm.O3D_OFFICE_URL_ACS))).append("\" ").append("o3d_session_id=\"").append(response.getValue(SIPSCheckoutResponseParm.O3D_SESSION_ID)).append("\"/>").append("</response>").toString();

			// Dans un souci de traçabilité, on conserve des informations dans les fichiers de traces.
			try
			{
				// On écrit dans les traces.
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("o3d_response_code=").append(response.getValue(SIPSCheckoutResponseParm.O3D_RESPONSE_CODE)).toString());
				// The full XML response is written to the trace, not only the response code.
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("response : ").append(xmlResponse).toString());
				writeTraces.rmiNormal("checkout", pseudoPid, "CheckoutWrapper : -------------------------------------------------------------------------");
			}
			catch(Exception e)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}
			return xmlResponse;
		}
		catch(Exception e)
		{
			return new StringBuilder("<Error message=\"").append(e).append("\"/>").toString();
		}
	}

	/**
	 * Permet de formater l'XML réponse de la fonction authent3d.
	 * @return la réponse de la fonction (s'il y a une erreur, l'erreur).
	 */
	private String formatResponseAuthent3D()
	{
		try
		{
			// On réalise le XML qui sera le retour de la méthode.
			String xmlResponse = new StringBuilder("<response component=\"checkout\" name=\"").append(fonction).append("\">").append("<").append(fonction).append(" ").append("merchant_country=\"").append(response.getValue(SIPSCheckoutResponseParm.MERCHANT_COUNTRY)).append("\" ").append("merchant_id=\"").append(response.getValue(SIPSCheckoutResponseParm.MERCHANT_ID)).append("\" ").append("o3d_response_code=\"").append(response.getValue(SIPSCheckoutResponseParm.O3D_RESPONSE_CODE)).append("\"/>").append("</response>").toString();

			// Dans un souci de traçabilité, on conserve des informations dans les fichiers de traces.
			try
			{
				// On écrit dans les traces.
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("response_code=").append(response.getValue(SIPSCheckoutResponseParm.O3D_RESPONSE_CODE)).toString());
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("response : ").append(xmlResponse).toString());
				writeTraces.rmiNormal("checkout", pseudoPid, "CheckoutWrapper : -------------------------------------------------------------------------");
			}
			catch(Exception e)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}
			return xmlResponse;
		}
		catch(Exception e)
		{
			return new StringBuilder("<Error message=\"").append(e).append("\"/>").toString();
		}
	}

	/**
	 * Permet de formater l'XML réponse de la fonction author3D.
	 * @return la réponse de la fonction (s'il y a une erreur, l'erreur).
	 */
	private String formatResponse()
	{
		try
		{
			// On formate la réponse COMPLEMENTARY_INFO pour passer les caractères, "=", "&" et également de vérifier si une suite de couples informations / mesures ne se trouve pas dans COMPLEMENTARY_INFO.
			String complementaryInfo = formatComplementaryInfo(response.getValue(SIPSCheckoutResponseParm.COMPLEMENTARY_INFO));

			// On formate la réponse DATA pour qu'elle soit "XML friendly"
			String data = formatData(response.getValue(SIPSCheckoutResponseParm.DATA));

			// On réalise le XML qui sera le retour de la méthode.
			// Only data and complementary_info go through the formatters. The other fields are
			// inserted as returned, and a null field shows as "null". complementary_info is placed
			// as child elements, not as an attribute.
			String xmlResponse = new StringBuilder("<response component=\"checkout\" name=\"").append(fonction).append("\">").append("<").append(fonction).append(" ").append("response_code=\"").append(response.getValue(SIPSCheckoutResponseParm.TRANSACTION_RESPCODE)).append("\" ").append("o3d_response_code=\"").append(response.getValue(SIPSCheckoutResponseParm.O3D_RESPONSE_CODE)).append("\" ").append("transaction_time=\"").append(response.getValue(SIPSCheckoutResponseParm.TRANSACTION_TIME)).append("\" ").append("transaction_date=\"").append(response.getValue(SIPSCheckoutResponseParm.TRANSACTION_DATE)).append("\" ").append("transaction_certificate=\"").append(response.getValue(SIPSCheckoutResponseParm.TRANSACTION_CERTIFICATE)).append("\" ").append("authorisation_id=\"").append(response.getValue(SIPSCheckoutResponseParm.AUTHORISATION_ID)).append("\" ").append("status=\"").append(response.getValue(SIPSCheckoutResponseParm.STATUS)).append("\" ").append("currency_code=\"").append(response.getValue(SIPSCheckoutResponseParm.CURRENCY_CODE)).append("\" ").append("data=\"").append(data).append("\" ").append("cvv_response_code=\"").append(response.getValue(SIPSCheckoutResponseParm.CVV_RESPONSE_CODE)).append("\" ").append("avs_response_code=\"").append(response.getValue(SIPSCheckoutResponseParm.AVS_RESPONSE_CODE)).append("\" ").append("bank_response_code=\"").append(response.getValue(SIPSCheckoutResponseParm.BANK_RESPONSE_CODE)).append("\" ").append("complementary_code=\"").append(response.getValue(SIPSCheckoutResponseParm.COMPLEMENTARY_CODE)).append("\" ").append("threed_status=\"").append(response.getValue(SIPSCheckoutResponseParm.THREED_STATUS)).append("\" ").append("threed_ls_code=\"").append(response.getValue(SIPSCheckoutResponseParm.THREED_LS_CODE)).append("\" ").append(">").append("<complementary_info>").append(complementaryInfo).append("</complementary_info>").append("</").append(fonction).append(">").append("</response>").toString();

			// Dans un souci de traçabilité, on conserve des informations dans les fichiers de traces.
			try
			{
				// On écrit dans les traces.
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("response_code=").append(response.getValue(SIPSCheckoutResponseParm.TRANSACTION_RESPCODE)).toString());
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("response : ").append(xmlResponse).toString());
				writeTraces.rmiNormal("checkout", pseudoPid, "CheckoutWrapper : -------------------------------------------------------------------------");
			}
			catch(Exception e)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}
			return xmlResponse;
		}
		catch(Exception e)
		{
			return new StringBuilder("<Error message=\"").append(e).append("\"/>").toString();
		}
	}

	/**
     * Permet de formater l'XML réponse de la fonction check.
     * @return la réponse de la fonction (s'il y a une erreur, l'erreur).
     */
	private String formatCheckResponse()
	{
		// This stays "" unless both merchant fields pass isFileNamePart. new FileInputStream("")
		// then throws FileNotFoundException, so a rejected merchant value ends in the
		// Cannot_open_certif error.
		String certifPath = "";
		FileParamReader fpr;
		try
		{
			//Initialisation du lecteur de fichier de paramètres.
			fpr = new FileParamReader(pathfile);
		}
		catch(Exception e)
		{
			// The error reports the pathfile value, which is "" when no checkout pathfile was
			// configured.
			return new StringBuilder("<Error message=\"").append(Nls.getErrorMessage("cannot_read_file")).append(" (").append(pathfile).append(")").append("\"/>").toString();
		}

		// Détermination du chemin du certificat.
		try
		{
			String merchantCountry = request.getValue("merchant_country");
			String merchantId = request.getValue("merchant_id");
			if(isFileNamePart(merchantCountry) && isFileNamePart(merchantId))
			{
				// For F_CERTIFICATE "certif", merchant_country "fr" and merchant_id "123", the
				// path is certif.fr.123. A null part is appended as the text null.
				certifPath = new StringBuilder(String.valueOf(fpr.getParam("F_CERTIFICATE"))).append(".").append(merchantCountry).append(".").append(merchantId).toString();
			}
		}
		catch(Exception e)
		{
			// Le chemin du certificat reste vide.
		}

		//Tentative d'ouverture du certificat.
		try
		{
			// The file is opened only to prove the certificate exists and can be read. Nothing is
			// read from it.
			new FileInputStream(certifPath);
		}
		catch(FileNotFoundException f)
		{
			return new StringBuilder("<Error message=\"").append(Nls.getErrorMessage("Cannot_open_certif")).append(" (").append(certifPath).append(")").append("\"/>").toString();
		}

		// This is a fixed success document. Unlike the other responses, it has no component or
		// name attribute.
		String xmlResponse = "<response" + "  pathfile=\"OK\" " + " certificate=\"OK\"" + " />";

		try
		{
			// Dans un souci de traçabilité, on conserve des informations dans les fichiers de traces.
			try
			{
				// On écrit dans les traces.
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("response : ").append(xmlResponse).toString());
				writeTraces.rmiNormal("checkout", pseudoPid, "CheckoutWrapper : -------------------------------------------------------------------------");
			}
			catch(Exception e)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}
			return xmlResponse;
		}
		catch(Exception e)
		{
			return new StringBuilder("<Error message=\"").append(e).append("\"/>").toString();
		}
	}

	/**
	 * Indique si la valeur peut faire partie d'un nom de fichier sans changer de répertoire.
	 * @param value la valeur à contrôler.
	 * @return true si la valeur ne contient aucun séparateur de chemin.
	 */
	private static boolean isFileNamePart(String value)
	{
		// Null counts as acceptable. '/' and '\\' are both rejected whatever the platform, as well
		// as the platform separator, so "a/b" and "a\\b" both return false.
		return (value == null) || ((value.indexOf('/') == -1) && (value.indexOf('\\') == -1) && (value.indexOf(java.io.File.separatorChar) == -1));
	}

	/**
	 * Permet de formatter l'XML réponse de la fonction merchantWalletOrder.
	 * @return la réponse de la fonction (s'il y a une erreur, l'erreur).
	 */
	private String formatResponseMerchantWalletOrder()
	{
		try
		{
			// On formate la réponse COMPLEMENTARY_INFO pour passer les caractères, "=", "&" et également de vérifier si une suite de couples informations / mesures ne se trouve pas dans COMPLEMENTARY_INFO.
			String complementaryInfo = formatComplementaryInfo(response.getValue(SIPSCheckoutResponseParm.COMPLEMENTARY_INFO));

			// On formate la réponse DATA pour qu'elle soit "XML friendly"
			String data = formatData(response.getValue(SIPSCheckoutResponseParm.DATA));

			// On réalise le XML qui sera le retour de la méthode.
			StringBuffer sbXmlResponse = new StringBuffer("<response component=\"checkout\" name=\"");
			// This is the same envelope as the other formatters: a response element named after
			// fonction, holding an element whose tag is fonction itself.
			sbXmlResponse.append(fonction).append("\">").append("<").append(fonction).append(" ");
			// On applique que les champs différents de null.
			sbXmlResponse.append("transaction_certificate=\"").append(response.getValue(SIPSCheckoutResponseParm.TRANSACTION_CERTIFICATE)).append("\" ");
			sbXmlResponse.append("transaction_time=\"").append(response.getValue(SIPSCheckoutResponseParm.TRANSACTION_TIME)).append("\" ");
			sbXmlResponse.append("transaction_date=\"").append(response.getValue(SIPSCheckoutResponseParm.TRANSACTION_DATE)).append("\" ");
			sbXmlResponse.append("response_code=\"").append(response.getValue(SIPSCheckoutResponseParm.TRANSACTION_RESPCODE)).append("\" ");
			sbXmlResponse.append("currency_code=\"").append(response.getValue(SIPSCheckoutResponseParm.CURRENCY_CODE)).append("\" ");
			sbXmlResponse.append("complementary_code=\"").append(response.getValue(SIPSCheckoutResponseParm.COMPLEMENTARY_CODE)).append("\" ");
			// Only fields guarded this way are left out when null or empty. The unguarded ones are
			// always written, with "null" when missing, so the comment above covers just these.
			if((response.getValue(SIPSCheckoutResponseParm.AUTHORISATION_ID) != null) && (response.getValue(SIPSCheckoutResponseParm.AUTHORISATION_ID).length() > 0))
				sbXmlResponse.append("authorisation_id=\"").append(response.getValue(SIPSCheckoutResponseParm.AUTHORISATION_ID)).append("\" ");
			sbXmlResponse.append("data=\"").append(data).append("\" ");
			if((response.getValue(SIPSCheckoutResponseParm.CVV_RESPONSE_CODE) != null) && (response.getValue(SIPSCheckoutResponseParm.CVV_RESPONSE_CODE).length() > 0))
				sbXmlResponse.append("cvv_response_code=\"").append(response.getValue(SIPSCheckoutResponseParm.CVV_RESPONSE_CODE)).append("\" ");
			if((response.getValue(SIPSCheckoutResponseParm.BANK_RESPONSE_CODE) != null) && (response.getValue(SIPSCheckoutResponseParm.BANK_RESPONSE_CODE).length() > 0))
				sbXmlResponse.append("bank_response_code=\"").append(response.getValue(SIPSCheckoutResponseParm.BANK_RESPONSE_CODE)).append("\" ");
			sbXmlResponse.append("card_type=\"").append(response.getValue(SIPSCheckoutResponseParm.CARD_TYPE)).append("\" ");
			if((response.getValue(SIPSCheckoutResponseParm.CARD_VALIDITY) != null) && (response.getValue(SIPSCheckoutResponseParm.CARD_VALIDITY).length() > 0))
				sbXmlResponse.append("card_validity=\"").append(response.getValue(SIPSCheckoutResponseParm.CARD_VALIDITY)).append("\" ");
			sbXmlResponse.append("transaction_status=\"").append(response.getValue(SIPSCheckoutResponseParm.STATUS)).append("\" ");
			if((response.getValue(SIPSCheckoutResponseParm.AVS_RESPONSE_CODE) != null) && (response.getValue(SIPSCheckoutResponseParm.AVS_RESPONSE_CODE).length() > 0))
				sbXmlResponse.append("avs_response_code=\"").append(response.getValue(SIPSCheckoutResponseParm.AVS_RESPONSE_CODE)).append("\" ");
			sbXmlResponse.append("payment_mean_id=\"").append(response.getValue(SIPSCheckoutResponseParm.PAYMENT_MEAN_ID)).append("\" ");
			if((response.getValue(SIPSCheckoutResponseParm.PAYMENT_MEAN_ALIAS) != null) && (response.getValue(SIPSCheckoutResponseParm.PAYMENT_MEAN_ALIAS).length() > 0))
				sbXmlResponse.append("payment_mean_alias=\"").append(response.getValue(SIPSCheckoutResponseParm.PAYMENT_MEAN_ALIAS)).append("\" ");
			if((response.getValue(SIPSCheckoutResponseParm.MASKED_PAN) != null) && (response.getValue(SIPSCheckoutResponseParm.MASKED_PAN).length() > 0))
				sbXmlResponse.append("masked_pan=\"").append(response.getValue(SIPSCheckoutResponseParm.MASKED_PAN)).append("\" ");
			sbXmlResponse.append("amount=\"").append(response.getValue(SIPSCheckoutResponseParm.AMOUNT)).append("\" ");
			sbXmlResponse.append(">");
			// Ajout du complementary_info.
			sbXmlResponse.append("<complementary_info>").append(complementaryInfo).append("</complementary_info>");
			// Suite de la balise.
			sbXmlResponse.append("</").append(fonction).append(">");
			sbXmlResponse.append("</response>");
			String xmlResponse = sbXmlResponse.toString();

			// Dans un souci de traçabilité, on conserve des informations dans les fichiers de traces.
			try
			{
				// On écrit dans les traces.
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("response_code=").append(response.getValue(SIPSCheckoutResponseParm.TRANSACTION_RESPCODE)).toString());
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("response : ").append(xmlResponse).toString());
				writeTraces.rmiNormal("checkout", pseudoPid, "CheckoutWrapper : -------------------------------------------------------------------------");
			}
			catch(Exception e)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}
			return xmlResponse;
		}
		catch(Exception e)
		{
			return new StringBuilder("<Error message=\"").append(e).append("\"/>").toString();
		}
	}

	/**
	 * Permet de formatter l'XML réponse de la fonction buysterInit.<br>
	 * Rappel : DATA et COMPLEMENTARY_INFO ne sont pas renvoyées.
	 * @return la réponse de la fonction (s'il y a une erreur, l'erreur).
	 */
	private String formatResponseBuysterInit()
	{
		try
		{
			// COMPLEMENTARY_INFO ne sera pas retournée.
			formatComplementaryInfo(response.getValue(SIPSCheckoutResponseParm.COMPLEMENTARY_INFO));

			// DATA ne sera pad retournée.
			formatData(response.getValue(SIPSCheckoutResponseParm.DATA));

			// On réalise le XML qui sera le retour de la méthode.
			StringBuffer sbXmlResponse = new StringBuffer("<response component=\"checkout\" name=\"");
			sbXmlResponse.append(fonction).append("\">").append("<").append(fonction).append(" ");
			sbXmlResponse.append("response_code=\"").append(response.getValue(SIPSCheckoutResponseParm.TRANSACTION_RESPCODE)).append("\" ");
			sbXmlResponse.append("response_description=\"").append(formatData(response.getValue(SIPSCheckoutResponseParm.RESPONSE_DESCRIPTION))).append("\" ");
			sbXmlResponse.append("transaction_date=\"").append(response.getValue(SIPSCheckoutResponseParm.TRANSACTION_DATE)).append("\" ");
			sbXmlResponse.append("redirection_url=\"").append(formatData(response.getValue(SIPSCheckoutResponseParm.REDIRECTION_URL))).append("\" ");
			sbXmlResponse.append("merchant_session_id=\"").append(response.getValue(SIPSCheckoutResponseParm.MERCHANT_SESSION_ID)).append("\" ");
			sbXmlResponse.append("return_context=\"").append(formatData(response.getValue(SIPSCheckoutResponseParm.RETURN_CONTEXT))).append("\" ");
			sbXmlResponse.append("/>");
			// complementaryInfo ne sera pas retournée.
			// Suite de la balise.
			sbXmlResponse.append("</response>");
			String xmlResponse = sbXmlResponse.toString();

			// Dans un souci de traçabilité, on conserve des informations dans les fichiers de traces.
			try
			{
				// On écrit dans les traces.
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("response_code=").append(response.getValue(SIPSCheckoutResponseParm.TRANSACTION_RESPCODE)).toString());
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("response : ").append(xmlResponse).toString());
				writeTraces.rmiNormal("checkout", pseudoPid, "CheckoutWrapper : -------------------------------------------------------------------------");
			}
			catch(Exception e)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}
			return xmlResponse;
		}
		catch(Exception e)
		{
			return new StringBuilder("<Error message=\"").append(e).append("\"/>").toString();
		}
	}

	/**
	 * Permet de formatter l'XML réponse de la fonction buysterConfirm.<br>
	 * Rappel : COMPLEMENTARY_INFO n'est pas renvoyée.
	 * @return la réponse de la fonction (s'il y a une erreur, l'erreur).
	 */
	private String formatResponseBuysterConfirm()
	{
		try
		{
			// DATA ne sera pas retournée.
			formatData(response.getValue(SIPSCheckoutResponseParm.DATA));

			// On réalise le XML qui sera le retour de la méthode.
			StringBuffer sbXmlResponse = new StringBuffer("<response component=\"checkout\" name=\"");
			sbXmlResponse.append(fonction).append("\">").append("<").append(fonction).append(" ");
			sbXmlResponse.append("response_code=\"").append(response.getValue(SIPSCheckoutResponseParm.TRANSACTION_RESPCODE)).append("\" ");
			sbXmlResponse.append("response_description=\"").append(formatData(response.getValue(SIPSCheckoutResponseParm.RESPONSE_DESCRIPTION))).append("\" ");
			sbXmlResponse.append("transaction_date=\"").append(response.getValue(SIPSCheckoutResponseParm.TRANSACTION_DATE)).append("\" ");
			sbXmlResponse.append("transaction_time=\"").append(response.getValue(SIPSCheckoutResponseParm.TRANSACTION_TIME)).append("\" ");
			sbXmlResponse.append("transaction_certificate=\"").append(response.getValue(SIPSCheckoutResponseParm.TRANSACTION_CERTIFICATE)).append("\" ");
			sbXmlResponse.append("transaction_status=\"").append(response.getValue(SIPSCheckoutResponseParm.STATUS)).append("\" ");
			sbXmlResponse.append("enrollment_indicator=\"").append(response.getValue(SIPSCheckoutResponseParm.ENROLLMENT_INDICATOR)).append("\" ");
			sbXmlResponse.append("guarantee_indicator=\"").append(response.getValue(SIPSCheckoutResponseParm.GUARANTEE_INDICATOR)).append("\" ");
			sbXmlResponse.append("authorisation_id=\"").append(response.getValue(SIPSCheckoutResponseParm.AUTHORISATION_ID)).append("\" ");

			sbXmlResponse.append("/>");
			// complementaryInfo ne sera pas retournée.
			// Suite de la balise.
			sbXmlResponse.append("</response>");
			String xmlResponse = sbXmlResponse.toString();

			// Dans un souci de traçabilité, on conserve des informations dans les fichiers de traces.
			try
			{
				// On écrit dans les traces.
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("response_code=").append(response.getValue(SIPSCheckoutResponseParm.TRANSACTION_RESPCODE)).toString());
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("response : ").append(xmlResponse).toString());
				writeTraces.rmiNormal("checkout", pseudoPid, "CheckoutWrapper : -------------------------------------------------------------------------");
			}
			catch(Exception e)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}
			return xmlResponse;
		}
		catch(Exception e)
		{
			return new StringBuilder("<Error message=\"").append(e).append("\"/>").toString();
		}
	}

	/**
	 * Permet de formater l'XML réponse pour l'API checkEnroll3dWithWallet.
	 * @return la réponse de la fonction (s'il y a une erreur, l'erreur).
	 */
	private String formatResponseCheckEnroll3dWithWallet()
	{
		try
		{
			// On réalise le XML qui sera le retour de la méthode.
			String xmlResponse = new StringBuilder("<response component=\"checkout\" name=\"").append(fonction).append("\">").append("<").append(fonction).append(" ").append("merchant_country=\"").append(response.getValue(SIPSCheckoutResponseParm.MERCHANT_COUNTRY)).append("\" ").append("merchant_id=\"").append(response.getValue(SIPSCheckoutResponseParm.MERCHANT_ID)).append("\" ").append("o3d_response_code=\"").append(response.getValue(SIPSCheckoutResponseParm.O3D_RESPONSE_CODE)).append("\" ").append("o3d_office_url_acs=\"").append(formatData(response.getValue(SIPSCheckoutResponseParm.O3D_OFFICE_URL_ACS))).append("\" ").append("o3d_session_id=\"").append(response.getValue(SIPSCheckoutResponseParm.O3D_SESSION_ID)).append("\" ").append("response_code=\"").append(response.getValue(SIPSCheckoutResponseParm.RESPONSE_CODE)).append("\" ").append("/>").append("</response>").toString();

			// Dans un souci de traçabilité, on conserve des informations dans les fichiers de traces.
			try
			{
				// On écrit dans les traces.
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("o3d_response_code=").append(response.getValue(SIPSCheckoutResponseParm.O3D_RESPONSE_CODE)).toString());
				writeTraces.rmiNormal("checkout", pseudoPid, new StringBuilder("CheckoutWrapper : ").append("response : ").append(xmlResponse).toString());
				writeTraces.rmiNormal("checkout", pseudoPid, "CheckoutWrapper : -------------------------------------------------------------------------");
			}
			catch(Exception e)
			{
				// En cas d'anomalie, ou de non-utilisation de ce moyen pour la traçabilité de commandes, on ne renvoi pas d'exception.
			}
			return xmlResponse;
		}
		catch(Exception e)
		{
			return new StringBuilder("<Error message=\"").append(e).append("\"/>").toString();
		}
	}

}
