package com.dorvavan.services.cad.apiserver.components.service.checkout;

import com.dorvavan.services.cad.common.SIPSException;

import java.lang.reflect.Field;

/**
 * Field names, types and maximum lengths for checkout requests. The keys array and the F_ and LG_
 * constants must stay in step, since check finds the constants by building their names from the
 * key.
 */
public final class SIPSCheckoutRequestParm extends SIPSParm {

	/**
	 * Codification du champ correspondant au numéro de version du kit d'intégration
	 */
	public static String VERSION = "version";

	/**
	 * Correspond à l'identifiant boutique
	 */
	public static String MERCHANT_ID = "merchant_id";

	/**
	 * Code pays
	 */
	public static String MERCHANT_COUNTRY = "merchant_country";

	/**
	 * Date de transmission
	 */
	public static String TRANSMISSION_DATE = "transmission_date";

	/**
	 * Identifiant de la transaction
	 */
	public static String TRANSACTION_ID = "transaction_id";

	/**
	 * Montant de la commande
	 */	
	
	public static String AMOUNT = "amount"; 

	/**
	 * Code devise locale
	 */

	public static String CURRENCY_CODE = "currency_code";

	/**
	 * Code de traitement
	 */

	public static String PROCESSING_CODE = "processing_code";

	/**
	 * Date de paiement
	 */
	public static String PAYMENT_DATE = "payment_date";

	/**
	 * AVS Response Code
	 */
	public static String AVS_RESPONSE_CODE = "avs_response_code";

	/**
	 * Numero de carte
	 */
	public static String CARD_NUMBER = "card_number";

	/**
	 * Date de validite de la carte
	 */
	public static String CARD_VALIDITY = "card_validity";

	public static String CARD_TYPE = "card_type";

	/**
	 * Indicateur CVV
	 */
	public static String CVV_FLAG="cvv_flag";

	/** 
	 * Clé CVV
	 */
	public static String CVV_KEY="cvv_key";

	/**
	 * Origine de la transaction
	 */
	public static String ORIGIN = "origin";

	/**
	 * Données de la transaction
	 */
	public static String DATA = "data";

   /**
	 * Contexte de retour
	 */
	public static String RETURN_CONTEXT = "return_context";

	/**
	 * Numéro de commande
	 */

	public static String ORDER_ID = "order_id";


	/**
	*	Numero de client
	*/

	public static String CUSTOMER_ID = "customer_id";

	/**
	* Mode de capture
	*/

	public static String CAPTURE_MODE = "capture_mode";

    /**
	* Jour de capture
	*/

	public static String CAPTURE_DAY = "capture_day";


	/**
	*	Validité de la commande
	*/

	public static String ORDER_VALIDITY = "order_validity";


	/** 
	 * Nom de la boutique
	 */

	public static String MERCHANT_NAME = "merchant_name";

	/**
	 * URL de la boutique
	 */

	public static String MERCHANT_URL = "merchant_url";

	/**
	 * URL de retour de la boutique
	 */

	public static String MERCHANT_URL_RETURN = "merchant_url_return";


	/**
	*	Référence de la session 3D
	*/

	public static String O3D_SESSION_ID = "o3d_session_id";


	/**
	* Adresse IP du client
	*/
	public static String CUSTOMER_IP_ADDRESS = "customer_ip_address";

	/**
	 * Wallet identifiant
	 */
	public static String WALLET_ID = "wallet_id";

	/**
	 * Wallet instrument identifiant
	 */
	public static String PAYMENT_MEAN_ID = "payment_mean_id";
	/**
	 * Canal de commande
	 */
	public static String ORDER_CHANNEL = "order_channel";
	/**
	 * Type de paiement
	 */
	public static String PAYMENT_PATTERN = "payment_pattern";
	/**
	 * URL de réponse automatique
	 */
	public static String AUTOMATIC_RESPONSE_URL = "automatic_response_url";
	/**
	 * Date de transaction
	 */
	public static String ISO8601_TRANSACTION_DATETIME = "iso8601_transaction_datetime";
	/**
	 * Session Id e-Wallet
	 */
	public static String MERCHANT_SESSION_ID = "merchant_session_id";
	/**
	 * Feuille de style
	 */
	public static String STYLESHEET = "stylesheet";
	/**
	 * Langue du client
	 */
	public static String CUSTOMER_LANGUAGE = "customer_language";
	/**
	 * Date de la transaction
	 */
	public static String TRANSACTION_DATE = "transaction_date";
	/**
	 * Reference de relevé de la transaction
	 */
	public static String STATEMENT_REFERENCE = "statement_reference";
	
	/**
	 * Liste des champs obligatoires, indexée par idx_fonction
	 */
	private static String mandatoryKeys[][] = {
		  {MERCHANT_COUNTRY, MERCHANT_ID, TRANSACTION_ID, AMOUNT}
		,{MERCHANT_COUNTRY, MERCHANT_ID, TRANSACTION_ID, AMOUNT}
		,{MERCHANT_COUNTRY, MERCHANT_ID, TRANSACTION_ID, AMOUNT}
		,{MERCHANT_COUNTRY, MERCHANT_ID}
		,{MERCHANT_COUNTRY, MERCHANT_ID,WALLET_ID, TRANSACTION_ID, AMOUNT, CURRENCY_CODE}
		,{MERCHANT_COUNTRY, MERCHANT_ID, TRANSACTION_ID, AMOUNT, CURRENCY_CODE, MERCHANT_URL_RETURN, CAPTURE_MODE, CAPTURE_DAY}
		,{MERCHANT_COUNTRY, MERCHANT_ID, TRANSACTION_ID, TRANSACTION_DATE}
		,{MERCHANT_COUNTRY, MERCHANT_ID, WALLET_ID, TRANSACTION_ID, AMOUNT, CURRENCY_CODE, MERCHANT_NAME, MERCHANT_URL, MERCHANT_URL_RETURN}
	};

	/**
	 * Liste de toutes les clés possibles
	 */
	private static String keys[] = {
		 VERSION
		,MERCHANT_ID
		,TRANSMISSION_DATE
		,MERCHANT_COUNTRY
		,TRANSACTION_ID
		,CARD_NUMBER
		,CARD_VALIDITY
		,PROCESSING_CODE
		,CVV_FLAG
		,CVV_KEY
		,RETURN_CONTEXT
		,ORDER_ID
		,CUSTOMER_ID
		,CAPTURE_MODE
		,CAPTURE_DAY 
		,CUSTOMER_IP_ADDRESS
		,CARD_TYPE
		,AMOUNT
		,CURRENCY_CODE
		,MERCHANT_NAME
		,MERCHANT_URL
		,ORIGIN
		,DATA
		,MERCHANT_URL_RETURN
		,O3D_SESSION_ID
		,ORDER_VALIDITY
		,AVS_RESPONSE_CODE
		,WALLET_ID
		,PAYMENT_MEAN_ID
		,ORDER_CHANNEL
		,PAYMENT_PATTERN
		,PAYMENT_DATE
		,AUTOMATIC_RESPONSE_URL
		,ISO8601_TRANSACTION_DATETIME
		,MERCHANT_SESSION_ID
		,STYLESHEET
		,CUSTOMER_LANGUAGE
		,TRANSACTION_DATE
		,STATEMENT_REFERENCE
	};
	
	public static String[] getKeys() {
        return keys;
    }

	/**
	 * Définition du type des champs
	 */
	/**
	 * Numérique = 0 (valeur contrôlée) ; les autres valeurs (1, 2) ne sont pas contrôlées
	 */
	public static int
		 F_MERCHANT_COUNTRY = 1
		,F_MERCHANT_ID = 0
		,F_TRANSACTION_ID = 0
		,F_AMOUNT = 0
		,F_TRANSMISSION_DATE = 0
		,F_CURRENCY_CODE = 0
		,F_CARD_NUMBER = 0
		,F_CARD_VALIDITY = 0
		,F_CARD_TYPE = 1
		,F_MERCHANT_NAME = 1
		,F_MERCHANT_URL = 1
		,F_RETURN_CONTEXT = 2
		,F_ORDER_ID = 2
		,F_CAPTURE_MODE = 2
		,F_CAPTURE_DAY = 0
		,F_DATA = 2
		,F_CVV_FLAG = 0
		,F_CVV_KEY = 0
		,F_CUSTOMER_ID = 1
		,F_PROCESSING_CODE = 1
		,F_VERSION = 1
		,F_ORIGIN = 2
		,F_MERCHANT_URL_RETURN = 1
		,F_O3D_SESSION_ID = 1
		,F_CUSTOMER_IP_ADDRESS = 1
		,F_ORDER_VALIDITY = 0
		,F_AVS_RESPONSE_CODE = 0
		,F_WALLET_ID = 1
		,F_PAYMENT_MEAN_ID = 0
		,F_ORDER_CHANNEL = 2
		,F_PAYMENT_PATTERN = 2
		,F_PAYMENT_DATE = 0
		,F_AUTOMATIC_RESPONSE_URL = 2
		,F_ISO8601_TRANSACTION_DATETIME = 2
		,F_MERCHANT_SESSION_ID = 1
		,F_STYLESHEET = 1
		,F_CUSTOMER_LANGUAGE = 1
		,F_TRANSACTION_DATE = 0
		,F_STATEMENT_REFERENCE = 2
		;

	/**
	 * Définition des longueurs maximales de chaque champ
	 */
	public static int
		 LG_MERCHANT_COUNTRY = 2
		,LG_MERCHANT_ID = 15
		,LG_TRANSACTION_ID = 6
		,LG_AMOUNT = 12
		,LG_TRANSMISSION_DATE = 14
		,LG_CURRENCY_CODE = 3
		,LG_CARD_NUMBER = 19
		,LG_CARD_VALIDITY = 6
		,LG_CARD_TYPE = 20
		,LG_MERCHANT_NAME = 25
		,LG_MERCHANT_URL = 512
		,LG_RETURN_CONTEXT = 256
		,LG_ORDER_ID = 32
		,LG_CAPTURE_MODE = 20
		,LG_CAPTURE_DAY = 2
		,LG_DATA = 1024
		,LG_CVV_FLAG = 1
		,LG_CVV_KEY = 4
		,LG_CUSTOMER_ID = 19
		,LG_PROCESSING_CODE = 2
		,LG_VERSION = 5
		,LG_ORIGIN = 20
		,LG_MERCHANT_URL_RETURN = 512
		,LG_O3D_SESSION_ID = 256
		,LG_CUSTOMER_IP_ADDRESS = 15
		,LG_ORDER_VALIDITY = 2
		,LG_AVS_RESPONSE_CODE = 2
		,LG_WALLET_ID = 21
		,LG_PAYMENT_MEAN_ID = 6
		,LG_ORDER_CHANNEL = 15
		,LG_PAYMENT_PATTERN = 15
		,LG_PAYMENT_DATE = 8
		,LG_AUTOMATIC_RESPONSE_URL = 512
		,LG_ISO8601_TRANSACTION_DATETIME= 25
		,LG_MERCHANT_SESSION_ID = 256
		,LG_STYLESHEET = 32
		,LG_CUSTOMER_LANGUAGE = 2
		,LG_TRANSACTION_DATE = 8
		,LG_STATEMENT_REFERENCE = 100
		;

    /**
	 * Construction de l'objet hash utilisé pour mémoriser les variables de contexte
	 */
	public SIPSCheckoutRequestParm(int p_idx_fonction) {
        // p_idx_fonction selects a row of mandatoryKeys and must be 0 to 7. Any other value throws
        // ArrayIndexOutOfBoundsException before anything is stored.
        super(mandatoryKeys[p_idx_fonction], keys);
		idx_fonction=p_idx_fonction;
		// keys[0] is VERSION and keys[2] is TRANSMISSION_DATE. These positional lookups store
		// under the wrong names if the keys array is reordered.
		valHash.put(keys[0],Nls.getConstant("api_version"));
		valHash.put(keys[2],getDate());
    }

	/**
	 * Vérification de la longueur et du type d'un champ, via les constantes LG_ et F_
	 */
	@Override
	public void check(String p_key,String p_val) throws SIPSException {
		try {
			Field f;
			Class c = getClass();
			// Lookup is by name, so every accepted key needs an LG_ constant named after its
			// upper-cased key. For example, "amount" needs LG_AMOUNT, and F_AMOUNT as well when
			// the value is non-empty. A missing constant is reported as an unknown field.
			f = c.getDeclaredField("LG_" + p_key.toUpperCase());
			// Length is checked before type, so an over-long value is reported as too long even if
			// it is also not numeric.
			if (p_val.length() > f.getInt(null)) {
				throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + p_key + " " + Nls.getErrorMessage("length_too_long") + " ) ");				
			}
			if(p_val.length()>0){
				f = c.getDeclaredField("F_" + p_key.toUpperCase());
				if (f.getInt(null) == 0) {
					try {
						// Type 0 values must parse with Long.valueOf, so letters, spaces and
						// decimal points are rejected. For example, "12.50" fails for amount while
						// "1250" passes.
						Long.valueOf(p_val).longValue();
					} catch (Exception bfe) {
						throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + p_key + " " + Nls.getErrorMessage("not_numeric") + " ) ");
					}
				}
			}
		} catch (SIPSException se) {
			// Rethrown unchanged so the catch-all below does not replace the specific message.
			throw se;
		} catch (NoSuchFieldException nsfe) {
			throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + p_key + " " + Nls.getErrorMessage("unknown_field") + " ) ");			
		} catch (Exception e) {
			// A null key or value, or any reflection failure, ends here with only the general
			// message.
			throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + p_key + " ");						
		}
	}
		
	/**
	 * Vérification supplémentaires des données
	 */
	@Override
	public void check() throws SIPSException {
		// The parent's generic checks run first, and the function-specific ones run only if those
		// pass.
		super.check();
		checkSpecific();
	}

	/**
	 * Vérification spécifiques des données
	 */
	public void checkSpecific() throws SIPSException {
		// Functions 1 and 4 also require amount and transaction_id to be non-empty, so an empty
		// string fails here. Amount is tested first, so when both are empty only amount is
		// reported.
		if ((idx_fonction == 1) || (idx_fonction == 4)) {
			if (((String)valHash.get(AMOUNT)).length() < 1)
			throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( amount " + Nls.getErrorMessage("not_filled") + " ) ");
		}
		
		if ((idx_fonction == 1) || (idx_fonction == 4)) {
			if (((String)valHash.get(TRANSACTION_ID)).length() < 1)
			throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( transaction_id " + Nls.getErrorMessage("not_filled") + " ) ");
		}

	}
}
