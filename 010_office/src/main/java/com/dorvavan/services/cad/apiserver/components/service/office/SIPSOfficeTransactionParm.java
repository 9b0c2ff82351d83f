/*
 * Describes the parameter set for a transaction request as string key names with maximum lengths,
 * and validates values against them. The constructor hands the required and optional key arrays to
 * SIPSParm and stores the api_version constant under the first optional key. check(key, val) runs
 * the branch whose key equals the given name and throws SIPSException with a localized
 * call_field_error message when a length limit, the minimum amount length or the digits-only rule
 * fails; keys with no branch return silently. check() with no arguments defers to SIPSParm, and
 * isNumeric supplies the digit test used by three branches.
 */
package com.dorvavan.services.cad.apiserver.components.service.office;

import com.dorvavan.services.cad.common.SIPSException;

/**
 *	Objet paramètre utilisé pour l'initialisation d'une transaction.
 *	Ce type d'objet est composé de noms de paramètres et les valeurs associées
 */
public final class SIPSOfficeTransactionParm extends SIPSParm {

/* ------------------------------------------------------------ */
// Liste des keys requises lors d'une demande de paiement

	public static String MERCHANT_COUNTRY 				= "merchant_country"	;
	/**
	 * Together with merchant_country, these names form the four entries of mandatoryKeys;
	 * check(key, val) caps each one with the LG_ field of the same suffix.
	 */
	public static String MERCHANT_ID 					= "merchant_id" 		;
	/**
	 * transaction_id is also listed in optionalKeys, so SIPSParm receives it in both arrays; its
	 * value must be 1 to 6 digits: "123456" passes, "1234567" fails on length and "12a" fails the
	 * digit test.
	 */
	public static String TRANSACTION_ID 				= "transaction_id" 		;
	public static String AMOUNT 						= "amount" 				;

	/**
	 * Built once when the class is initialized from the current key strings; the key fields are
	 * public and not final, so reassigning one later does not change this array, while check(key,
	 * val) compares against the new field value.
	 */
	private static String[] mandatoryKeys = {
		MERCHANT_COUNTRY,
		MERCHANT_ID,
		TRANSACTION_ID,
		AMOUNT };

/* ------------------------------------------------------------ */

	
/* ------------------------------------------------------------ */
// Liste des keys optionnelles lors d'une demande de paiement

	public static String MERCHANT_TYPE					= "merchant_type"		;
	/**
	 * Each optional name here is matched by a branch of check(key, val) that caps its length with
	 * the LG_ field of the same suffix, except nb_operations, which is only tested for digits,
	 * autoresponse_status, which is compared with a literal, and alternate_certificate, which has
	 * no branch.
	 */
	public static String MERCHANT_ALIAS 				= "merchant_alias"		;
	public static String PAYMENT_DATE 					= "payment_date"		;
	public static String PAYMENT_TIME 					= "payment_time"		;
	public static String MERCHANT_HOST 					= "merchant_host"		;
	public static String TRANSACTION_TYPE 				= "transaction_type"	;
	public static String CURRENCY_CODE					= "currency_code"		;
	public static String ORIGIN_AMOUNT 					= "origin_amount"		;
	public static String CREDIT_AMOUNT					= "credit_amount"		;
	public static String SPLIT_AMOUNT					= "split_amount"		;
	public static String CARD_NUMBER 					= "card_number"			;
	public static String CVV_KEY 						= "cvv_key"				;
	public static String CVV_FLAG 						= "cvv_flag"			;
	public static String CVV_RESPONSE_CODE 				= "cvv_response_code"	;
	public static String AVS_RESPONSE_CODE 				= "avs_response_code"	;
	public static String DATA 							= "data"				;
	public static String CARD_VALIDITY 					= "card_validity"		;
	public static String RESPONSE_CODE 					= "response_code"		;
	public static String COMPLEMENTARY_CODE 			= "complementary_code" 	;
	public static String ACQ_RESPONSE_CODE 				= "acq_response_code"	;
	public static String ACQUIRER_CODE 					= "acquirer_code"		;
	public static String AUTHORISATION_ID 				= "authorisation_id"	;
	public static String PAYMENT_CERTIFICATE 			= "payment_certificate"	;
	public static String CARD_NETWORK 					= "card_network"		;
	public static String CARD_TYPE 						= "card_type"			;
	public static String PAYMENT_MEANS 					= "payment_means"			;
	public static String CUSTOMER_ID 					= "customer_id"				;
	public static String RETURN_CONTEXT 				= "return_context"			;
	public static String ORDER_ID 						= "order_id"				;
	public static String AUTORESPONSE_STATUS 			= "autoresponse_status" 	;
	public static String TRANSACTION_STATUS 			= "transaction_status" 		;
	public static String BATCH_PROCESS_STATUS 			= "batch_process_status"	;
	public static String CAPTURE_ORIGIN 				= "capture_origin"			;
	public static String CUSTOMER_IP_ADDRESS 			= "customer_ip_address"		;
	public static String PHONE_NUMBER 					= "phone_number"			;
	public static String PHONE_OPERATOR 				= "phone_operator"			;
	public static String PAYMENT_SEQUENCE 				= "payment_sequence"		;
	public static String NB_PAYMENT 					= "nb_payment"				;
	public static String CAPTURE_MODE 					= "capture_mode"			;
	public static String ORDER_VALIDITY 				= "order_validity"			;
	public static String GSM_CODE 						= "gsm_code"				;
	public static String CARD_PASS_MDP 					= "card_pass_mdp"			;
	public static String BIRTHDAY_DATE 					= "birthday_date"			;
	/**
	 * Has no LG_ length field; check(key, val) only requires one or more digits, so a digit string
	 * of any length passes.
	 */
	public static String NB_OPERATIONS 					= "nb_operations"			;
	public static String ADVICE_LIMIT_DATE 				= "advice_limit_date"	;
	public static String CAPTURE_LIMIT_DATE 			= "capture_limit_date"	;
	public static String CREDIT_LIMIT_DATE 				= "credit_limit_date" 	;
	public static String CREATION_DATE 					= "creation_date"	;
	public static String MODIF_DATE 					= "modif_date" 	;
	public static String MODIF_CODE 					= "modif_code"		;
	public static String PRIVATE_DIAG_DATA 				= "private_diag_data" ;
	public static String PP_OPERATOR 					= "pp_operator" 		;
	public static String PIN_CODE 						= "pin_code"			;
	public static String BANK_NUMBER 					= "bank_number"			;
	public static String ACCOUNT_ID 					= "account_id"			;
	public static String ORDER_CHANNEL 					= "order_channel"		;
	public static String PAYMENT_PATTERN 				= "payment_pattern"		;
	/**
	 * Listed in optionalKeys and given LG_ALTERNATE_CERTIFICATE, but check(key, val) has no branch
	 * for it, so a value of any length passes that method.
	 */
	public static String ALTERNATE_CERTIFICATE 			= "alternate_certificate"	;
	public static String CUSTOMER_EMAIL 				= "customer_email"			;
	public static String SCORE_VALUE 					= "score_value"				;
	public static String SCORE_COLOR 					= "score_color"				;
	public static String SCORE_INFO 					= "score_info"				;
	public static String SCORE_PROFILE 					= "score_profile"			;
	public static String SCORE_THRESHOLD 				= "score_threshold"			;


	public static String TRANSMISSION_DATE 	= "transmission_date";
	/**
	 * The constructor fills this key from the api_version constant because it is element 0 of
	 * optionalKeys; check(key, val) has no branch for it, so any length passes.
	 */
	public static String VERSION 			= "version";

	/**
	 * Only the position of element 0 matters to this class, since the constructor reads it; the
	 * list also repeats transaction_id from mandatoryKeys and, like that array, holds the key
	 * strings as they were when the class was initialized.
	 */
	private static String[] optionalKeys = {
		VERSION					,
		MERCHANT_TYPE			,
		MERCHANT_ALIAS 			,
		TRANSACTION_ID 			,
		PAYMENT_DATE	 		,
		PAYMENT_TIME	 		,
		MERCHANT_HOST	 		,
		TRANSACTION_TYPE	,
		CURRENCY_CODE			,
		ORIGIN_AMOUNT			,
		CREDIT_AMOUNT		,
		SPLIT_AMOUNT			,
		CARD_NUMBER 			,
		CVV_KEY					,
		CVV_FLAG 				,
		CVV_RESPONSE_CODE		,
  		DATA				 		,
		CARD_VALIDITY		,
		RESPONSE_CODE		,
		COMPLEMENTARY_CODE		,
		ACQ_RESPONSE_CODE			,
		ACQUIRER_CODE		,
		AUTHORISATION_ID		,
		PAYMENT_CERTIFICATE		,
		CARD_NETWORK 		,
		CARD_TYPE			,
		PAYMENT_MEANS 		,
		CUSTOMER_ID			,
		RETURN_CONTEXT		,
		ORDER_ID			,
		AUTORESPONSE_STATUS		,
		TRANSACTION_STATUS		,
		BATCH_PROCESS_STATUS		,
		CAPTURE_ORIGIN		,
		CUSTOMER_IP_ADDRESS		,
		PHONE_NUMBER			,
		PHONE_OPERATOR		,
		PAYMENT_SEQUENCE		,
		NB_PAYMENT			,
		CAPTURE_MODE		,
		ORDER_VALIDITY			,
		GSM_CODE 			,
		CARD_PASS_MDP		,
		BIRTHDAY_DATE 		,
		NB_OPERATIONS		,
		ADVICE_LIMIT_DATE			,
		CAPTURE_LIMIT_DATE			,
		CREDIT_LIMIT_DATE			,
		CREATION_DATE		,
		MODIF_DATE		,
		TRANSMISSION_DATE 		,
		MODIF_CODE 			,
		PRIVATE_DIAG_DATA 	,
		PP_OPERATOR				,
		PIN_CODE 			,
		BANK_NUMBER 			,
		ACCOUNT_ID				,
		AVS_RESPONSE_CODE		,
		ORDER_CHANNEL			,
		PAYMENT_PATTERN			,
		ALTERNATE_CERTIFICATE	,
		CUSTOMER_EMAIL			,
		SCORE_VALUE				,
		SCORE_COLOR				,
		SCORE_INFO				,
		SCORE_PROFILE			,
		SCORE_THRESHOLD
};


/* ------------------------------------------------------------ */

/* ------------------------------------------------------------ */
// Définition de la taille max pour chacun des champs requis pour une demande de paiement

	public static int LG_MERCHANT_COUNTRY 				= 2 	;
	/**
	 * Upper bounds in characters, compared with String.length() in check(key, val); a value
	 * exactly at the limit passes, so a 15-character merchant_id is accepted and a 16-character
	 * one rejected. These fields are public and not final, so changing one at run time changes
	 * every later check.
	 */
	public static int LG_MERCHANT_ID 					= 15 	;
	public static int LG_TRANSACTION_ID 				= 6 	;
	/**
	 * amount is the only key that also has a lower bound: check(key, val) requires 3 to 12
	 * characters, all digits.
	 */
	public static int LG_AMOUNT 						= 12 	;

/* ------------------------------------------------------------ */

/* ------------------------------------------------------------ */
// Définition de la taille max pour chacun des champs optionnels pour une demande de paiement

	public static int LG_MERCHANT_TYPE					= 8		;
	/**
	 * Upper bounds for the optional keys, used the same way; the name after LG_ matches the key
	 * constant whose branch reads it.
	 */
	public static int LG_MERCHANT_ALIAS 				= 20	;
	public static int LG_PAYMENT_DATE 					= 8		;
	public static int LG_PAYMENT_TIME 					= 6		;
	public static int LG_MERCHANT_HOST 				= 15	;
	public static int LG_TRANSACTION_TYPE 				= 20	;
	public static int LG_CURRENCY_CODE					= 3		;
	public static int LG_ORIGIN_AMOUNT 				= 12	;
	public static int LG_CREDIT_AMOUNT					= 12	;
	public static int LG_SPLIT_AMOUNT					= 12	;
	public static int LG_CARD_NUMBER 					= 21	;
	public static int LG_CVV_KEY 						= 4		;
	public static int LG_CVV_FLAG 						= 1		;
	public static int LG_CVV_RESPONSE_CODE 			= 2		;
	public static int LG_AVS_RESPONSE_CODE 			= 2		;
	public static int LG_DATA 							= 1024	;
	public static int LG_CARD_VALIDITY 				= 6		;
	public static int LG_RESPONSE_CODE 				= 2		;
	public static int LG_COMPLEMENTARY_CODE 			= 2		;
	public static int LG_ACQ_RESPONSE_CODE 			= 2		;
	public static int LG_ACQUIRER_CODE 				= 2		;
	public static int LG_AUTHORISATION_ID 				= 32	;
	public static int LG_PAYMENT_CERTIFICATE 			= 12	;
	public static int LG_CARD_NETWORK 					= 20	;
	public static int LG_CARD_TYPE 					= 20	;
	public static int LG_PAYMENT_MEANS 				= 20	;
	public static int LG_CUSTOMER_ID 					= 8		;
	public static int LG_RETURN_CONTEXT 				= 256	;
	public static int LG_ORDER_ID 						= 32	;
	/**
	 * Not read by check(key, val), whose autoresponse_status branch compares against its own
	 * literal 15.
	 */
	public static int LG_AUTORESPONSE_STATUS 			= 15	;
	public static int LG_TRANSACTION_STATUS 			= 15	;
	public static int LG_BATCH_PROCESS_STATUS 			= 15	;
	public static int LG_CAPTURE_ORIGIN 				= 15	;
	public static int LG_CUSTOMER_IP_ADDRESS 			= 15	;
	public static int LG_PHONE_NUMBER 					= 10	;
	public static int LG_PHONE_OPERATOR 				= 2		;
	public static int LG_PAYMENT_SEQUENCE 				= 2		;
	public static int LG_NB_PAYMENT 					= 2		;
	public static int LG_CAPTURE_MODE 					= 20	;
	public static int LG_ORDER_VALIDITY 				= 2		;
	public static int LG_GSM_CODE 						= 2		;
	public static int LG_CARD_PASS_MDP 				= 1		;
	public static int LG_BIRTHDAY_DATE 				= 8		;
	/**
	 * The advice, capture and credit limit dates, the creation and modification dates and
	 * transmission_date all share this 14-character cap; check(key, val) compares only their
	 * lengths, not their format.
	 */
	public static int LG_ADVICE_LIMIT_DATE 			= 14	;
	public static int LG_CAPTURE_LIMIT_DATE 			= 14	;
	public static int LG_CREDIT_LIMIT_DATE 			= 14	;
	public static int LG_CREATION_DATE 				= 14	;
	public static int LG_MODIF_DATE 					= 14	;
	public static int LG_MODIF_CODE 					= 30	;
	public static int LG_PRIVATE_DIAG_DATA 			= 1024	;
	public static int LG_PP_OPERATOR 					= 20	;
	public static int LG_PIN_CODE 						= 30	;
	public static int LG_TRANSMISSION_DATE 			= 14	;
	public static int LG_BANK_NUMBER 					= 8		;
	public static int LG_ACCOUNT_ID 					= 10	;
	public static int LG_ORDER_CHANNEL 				= 15	;
	public static int LG_PAYMENT_PATTERN 				= 15	;
	public static int LG_ALTERNATE_CERTIFICATE 		= 20	;
	public static int LG_CUSTOMER_EMAIL 				= 128	;
	public static int LG_SCORE_VALUE 					= 10	;
	public static int LG_SCORE_COLOR 					= 30	;
	public static int LG_SCORE_INFO 					= 512	;
	public static int LG_SCORE_PROFILE 				= 50	;
	public static int LG_SCORE_THRESHOLD 				= 10	;

/* ------------------------------------------------------------ */

	/**
	 *	Constructeur d'un objet contenant les value-keys nécessaires
	 */
	public SIPSOfficeTransactionParm(){

		// Must run before anything else in the constructor; the next step writes into valHash,
		// which is not declared in this class and comes from the superclass side.
		super(mandatoryKeys,optionalKeys);
		
		// parametres implicites
		String ver = Nls.getConstant("api_version") ;
		// optionalKeys[0] is VERSION, so the api_version constant is stored under the "version"
		// key. Moving another key to the front of optionalKeys changes which key receives it.
		valHash.put(optionalKeys[0],ver);
	}

	/**
	 *	Validation d'une paire de valeurs.
	 *
	 *	@param key Nom du paramètre.
	 *	@param val Valeur du paramètre.
	 *
	 *	@throws SIPSException Erreur de validation.
	 */
	public void check(String key, String val)
			throws SIPSException {
				
			// verifie la longueur 
			
			if(key.compareTo(MERCHANT_ID) == 0){
					
				// The branches are tested in order, and compareTo(...) == 0 holds only for an
				// exact, case-sensitive match, so at most one branch runs. For example, key
				// "merchant_id" with a 16-character value throws a SIPSException whose text is the
				// call_field_error message followed by " ( merchant_id ) ". A null key throws
				// NullPointerException at the first comparison; a null val does so in any branch
				// that reads its length.
				if(val.length() > LG_MERCHANT_ID)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
				
			}else if(key.compareTo(MERCHANT_COUNTRY) == 0){
					
					// merchant_country takes at most 2 characters; an empty string passes this
					// branch because it has no lower bound.
					if(val.length() > LG_MERCHANT_COUNTRY)
						throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");

			}
			else if(key.compareTo(TRANSACTION_ID) == 0) {
				
				// The length test runs before the digit test, so "1234567" reports only the field
				// name, while "12a" adds the not_numeric message.
				if(val.length() > LG_TRANSACTION_ID)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");

				if(!isNumeric(val))
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " " + Nls.getErrorMessage("not_numeric") + " ) ");

			}
			else if(key.compareTo(AMOUNT) == 0){
					
				// Three tests run in order: more than 12 characters, fewer than 3, then
				// non-digits. So "1a" fails on amount_length before its letter is seen, "100"
				// passes, and "1000000000000" (13 digits) fails the first test. In the second
				// message the amount_length text replaces the key name.
				if(val.length() > LG_AMOUNT)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
				if(val.length() < 3)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + Nls.getErrorMessage("amount_length") + " ) ");
				// isNumeric rejects signs and decimal points, so "-100" or "10.00" fail here even
				// though they have 3 to 12 characters.
				if(!isNumeric(val))
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " " + Nls.getErrorMessage("not_numeric") + " ) ");
				
			}
			else if(key.compareTo(MERCHANT_TYPE) == 0){
					
				if(val.length() > LG_MERCHANT_TYPE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");

			}
			else if(key.compareTo(MERCHANT_ALIAS) == 0){
					
				if(val.length() > LG_MERCHANT_ALIAS)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(PAYMENT_DATE) == 0){
					
					if(val.length() > LG_PAYMENT_DATE)
						throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
			}
			else if(key.compareTo(PAYMENT_TIME) == 0){
					
					if(val.length() > LG_PAYMENT_TIME)
						throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
			}
			else if(key.compareTo(MERCHANT_HOST) == 0){
					
					if(val.length() > LG_MERCHANT_HOST)
						throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
	
			}
			else if(key.compareTo(TRANSACTION_TYPE) == 0){
				
				if(val.length() > LG_TRANSACTION_TYPE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
			}
			else if(key.compareTo(CURRENCY_CODE) == 0){
				
				// Only the length is capped at 3 characters; the content is not tested, so letters
				// and digits both pass.
				if(val.length() > LG_CURRENCY_CODE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
				
			}
			else if(key.compareTo(ORIGIN_AMOUNT) == 0){
				
				if(val.length() > LG_ORIGIN_AMOUNT)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
				
			}
			else if(key.compareTo(CREDIT_AMOUNT) == 0){
				
				if(val.length() > LG_CREDIT_AMOUNT)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
				
			}
			else if(key.compareTo(SPLIT_AMOUNT) == 0){
					
					if(val.length() > LG_SPLIT_AMOUNT)
						throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(CARD_NUMBER) == 0){
				
				// card_number is capped at 21 characters, but its characters are not inspected, so
				// spaces or letters pass this branch.
				if(val.length() > LG_CARD_NUMBER)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
				
			}
			else if(key.compareTo(CVV_KEY) == 0){
				
				if(val.length() > LG_CVV_KEY)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
				
			}
			else if(key.compareTo(CVV_FLAG) == 0){
				
				if(val.length() > LG_CVV_FLAG)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
				
			}
			else if(key.compareTo(CVV_RESPONSE_CODE) == 0){
				
				if(val.length() > LG_CVV_RESPONSE_CODE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
				
			}
			else if(key.compareTo(AVS_RESPONSE_CODE) == 0){
				
				if(val.length() > LG_AVS_RESPONSE_CODE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
			}
			else if(key.compareTo(DATA) == 0){
				
				// data and private_diag_data share the largest cap in this method, 1024
				// characters.
				if(val.length() > LG_DATA)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
				
			}

			else if(key.compareTo(CARD_VALIDITY) == 0){
					
					if(val.length() > LG_CARD_VALIDITY)
						throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
	
			}
			else if(key.compareTo(RESPONSE_CODE) == 0){
					
					if(val.length() > LG_RESPONSE_CODE)
						throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(COMPLEMENTARY_CODE) == 0){
					
				if(val.length() > LG_COMPLEMENTARY_CODE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(ACQ_RESPONSE_CODE) == 0){
					
				if(val.length() > LG_ACQ_RESPONSE_CODE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(ACQUIRER_CODE) == 0){
					
				if(val.length() > LG_ACQUIRER_CODE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(AUTHORISATION_ID) == 0){
					
				if(val.length() > LG_AUTHORISATION_ID)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(PAYMENT_CERTIFICATE) == 0){
					
				if(val.length() > LG_PAYMENT_CERTIFICATE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(CARD_NETWORK) == 0){
					
				if(val.length() > LG_CARD_NETWORK)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(CARD_TYPE) == 0){
					
				if(val.length() > LG_CARD_TYPE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(PAYMENT_MEANS) == 0){
					
				if(val.length() > LG_PAYMENT_MEANS)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(CUSTOMER_ID) == 0){
					
				// customer_id is capped at 8 characters with no digit test, so letters pass.
				if(val.length() > LG_CUSTOMER_ID)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(RETURN_CONTEXT) == 0){
					
				if(val.length() > LG_RETURN_CONTEXT)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(ORDER_ID) == 0){
					
				if(val.length() > LG_ORDER_ID)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(AUTORESPONSE_STATUS) == 0){
					
				// Compares with the literal 15 rather than LG_AUTORESPONSE_STATUS, so editing that
				// field alone leaves this limit at 15.
				if(val.length() > 15)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(TRANSACTION_STATUS) == 0){
					
				if(val.length() > LG_TRANSACTION_STATUS)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(BATCH_PROCESS_STATUS) == 0){
					
				if(val.length() > LG_BATCH_PROCESS_STATUS)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(CAPTURE_ORIGIN) == 0){
					
				if(val.length() > LG_CAPTURE_ORIGIN)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(CUSTOMER_IP_ADDRESS) == 0){
					
				if(val.length() > LG_CUSTOMER_IP_ADDRESS)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(PHONE_NUMBER) == 0){
					
				// phone_number is capped at 10 characters without a digit test, so a value such as
				// "06-12-34" passes.
				if(val.length() > LG_PHONE_NUMBER)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(PHONE_OPERATOR) == 0){
					
				if(val.length() > LG_PHONE_OPERATOR)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(PAYMENT_SEQUENCE) == 0){
					
				if(val.length() > LG_PAYMENT_SEQUENCE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(NB_PAYMENT) == 0){
					
				if(val.length() > LG_NB_PAYMENT)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(CAPTURE_MODE) == 0){
					
				if(val.length() > LG_CAPTURE_MODE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(ORDER_VALIDITY) == 0){
					
				if(val.length() > LG_ORDER_VALIDITY)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(GSM_CODE) == 0){
					
				if(val.length() > LG_GSM_CODE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(CARD_PASS_MDP) == 0){
					
				if(val.length() > LG_CARD_PASS_MDP)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(BIRTHDAY_DATE) == 0){
					
				if(val.length() > LG_BIRTHDAY_DATE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(NB_OPERATIONS) == 0){
				
				// Unlike the other optional keys, nb_operations has no length cap, only the
				// digits-only rule: "" and "3x" fail, while "0042" passes with its leading zeros.
				if(!isNumeric(val))
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " " + Nls.getErrorMessage("not_numeric") + " ) ");
				
			}
			else if(key.compareTo(ADVICE_LIMIT_DATE) == 0){
					
				if(val.length() > LG_ADVICE_LIMIT_DATE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			
			else if(key.compareTo(CAPTURE_LIMIT_DATE) == 0){
					
				if(val.length() > LG_CAPTURE_LIMIT_DATE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			
			else if(key.compareTo(CREDIT_LIMIT_DATE) == 0){
					
				if(val.length() > LG_CREDIT_LIMIT_DATE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			
			else if(key.compareTo(CREATION_DATE) == 0){
					
				if(val.length() > LG_CREATION_DATE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			
			else if(key.compareTo(MODIF_DATE) == 0){
					
				if(val.length() > LG_MODIF_DATE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			
			else if(key.compareTo(MODIF_CODE) == 0){
					
				if(val.length() > LG_MODIF_CODE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
		
			else if(key.compareTo(PRIVATE_DIAG_DATA) == 0){
					
				if(val.length() > LG_PRIVATE_DIAG_DATA)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(PIN_CODE) == 0){
					
				// pin_code is only length-capped at 30; its content is not inspected.
				if(val.length() > LG_PIN_CODE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(PP_OPERATOR) == 0){
					
				if(val.length() > LG_PP_OPERATOR)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
					
			}
			else if(key.compareTo(TRANSMISSION_DATE) == 0){
					
					if(val.length() > LG_TRANSMISSION_DATE)
						throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
						
			}
			
			else if(key.compareTo(BANK_NUMBER) == 0){
					
					if(val.length() > LG_BANK_NUMBER)
						throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
						
			}

			else if(key.compareTo(ACCOUNT_ID) == 0){
					
					if(val.length() > LG_ACCOUNT_ID)
						throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
						
			}
			else if(key.compareTo(ORDER_CHANNEL) == 0){
				
				if(val.length() > LG_ORDER_CHANNEL)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");

			}
			else if(key.compareTo(PAYMENT_PATTERN) == 0){
				
				if(val.length() > LG_PAYMENT_PATTERN)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
				
			}
			else if(key.compareTo(CUSTOMER_EMAIL) == 0){
				
				if(val.length() > LG_CUSTOMER_EMAIL)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");

			}
			else if(key.compareTo(SCORE_VALUE) == 0){
							
				if(val.length() > LG_SCORE_VALUE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
							
			}
			else if(key.compareTo(SCORE_COLOR) == 0){
							
				if(val.length() > LG_SCORE_COLOR)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
							
			}
			else if(key.compareTo(SCORE_INFO) == 0){
								
				if(val.length() > LG_SCORE_INFO)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
			}
			else if(key.compareTo(SCORE_PROFILE) == 0){
									
				if(val.length() > LG_SCORE_PROFILE)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
			}
			else if(key.compareTo(SCORE_THRESHOLD) == 0){
										
				// This is the last branch. A key that matches none of the branches above, such as
				// version, alternate_certificate or a known name in different case, leaves the
				// method without any exception.
				if(val.length() > LG_SCORE_THRESHOLD)
					throw new SIPSException( Nls.getErrorMessage("call_field_error") + " ( " + key + " ) ");
			}
			
		}
		

	/**
	 *	Validation d'une requête d'initialisation d'une transaction.
	 *
	 *	@throws SIPSException Erreur de validation.
	 */
	public void check() throws SIPSException {

		// current version only performs default checking

		super.check();
	}

	/**
	 *	Valide un numéro.
	 *
	 *	@param in Chaîne à valider.
	 */
	public boolean isNumeric(String in) {

		// String.matches tests the whole string against one or more ASCII digits, so "" returns
		// false, "007" returns true and " 7" returns false; a null argument throws
		// NullPointerException.
		return (in.matches("\\d+")) ;
	}

	 

}
