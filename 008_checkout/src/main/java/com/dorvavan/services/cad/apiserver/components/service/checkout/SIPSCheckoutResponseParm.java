package com.dorvavan.services.cad.apiserver.components.service.checkout;

import com.dorvavan.services.cad.common.SIPSException;

/**
 * Mots cl&eacute;s de la r&eacute;ponse de la fonction <em>checkoutTx</em>.
 */
public final class SIPSCheckoutResponseParm extends SIPSParm
{
  /** Mot cl&eacute; : certificat de la transaction */
  public static String TRANSACTION_CERTIFICATE = "transaction_certificate";
  
  /** Mot cl&eacute; : heure de la transaction */
  public static String TRANSACTION_TIME = "transaction_time";

  /** Mot cl&eacute; : date de la transaction. */  
  public static String TRANSACTION_DATE = "transaction_date";
  
  /** Mot cl&eacute; : code de r&eacute;ponse de la transaction. */  
  public static String TRANSACTION_RESPCODE = "transaction_respcode";

  /** Mot cl&eacute; : code de la devise a utiliser. */  
  public static String CURRENCY_CODE = "currency_code";

  /** Mot cl&eacute; : code compl&eacute;mentaire */  
  public static String COMPLEMENTARY_CODE = "complementary_code";

  /** Mot cl&eacute; : informations compl&eacute;mentaires */  
  public static String COMPLEMENTARY_INFO = "complementary_info" ;
  
  /** Mot cl&eacute; : authorisation. */
  public static String AUTHORISATION_ID = "authorisation_id";

  /** Mot cl&eacute; : donn&eacute;es compl&eacute;mentaires */
  public static String DATA = "data";
     
  /** Mot cl&eacute; : code de r&eacute;ponse du contr&ocirc;le du code cvv */
  public static String CVV_RESPONSE_CODE = "cvv_response_code";

  /** Mot cl&eacute; : code de r&eacute;ponse de la banque */
  public static String BANK_RESPONSE_CODE = "bank_response_code" ;

  /** Mot cl&eacute; : num&eacute;ro de la carte bancaire */
  public static String CARD_NUMBER = "card_number";

  /** Mot cl&eacute; : type de carte */
  public static String CARD_TYPE = "card_type";

  /** Mot cl&eacute; : date de la validit&eacute; */
  public static String CARD_VALIDITY = "card_validity";
  
  /** Mot cl&eacute; : statut de la transaction*/
  public static String STATUS = "transaction_status";

  /** Mot cl&eacute; : contexte de retour  */
  public static String RETURN_CONTEXT = "return_context";

  /** Mot cl&eacute; : code AVS  */
  public static String AVS_RESPONSE_CODE = "avs_response_code"; 

  /** Mot cl&eacute; : code de r&eacute;ponse  */
  public static String RESPONSE_CODE = "response_code";
  
  /** Mot cl&eacute; : code de r&eacute;ponse pour une authentification de la plateforme 3D-Secure  */
  public static String O3D_RESPONSE_CODE = "o3d_response_code";

  /** Mot cl&eacute; : code de pays du marchand  */
  public static String MERCHANT_COUNTRY = "merchant_country";

  /** Mot cl&eacute; : Identifiant du marchand  */
  public static String MERCHANT_ID = "merchant_id";

  /** Mot cl&eacute; : date de transmission  */
  public static String TRANSMISSION_DATE = "transmission_date";
  
  /** Mot cl&eacute; : type de carte correct  */
  public static String CORRECT_CARD_TYPE = "correct_card_type";
  
  /** Mot cl&eacute; : URL de retour du marchand  */
  public static String MERCHANT_URL_RETURN = "merchant_url_return";
  
  /** Mot cl&eacute; : identifiant de session 3D */
  public static String O3D_SESSION_ID = "o3d_session_id";
  
  /** Mot cl&eacute; : Adresse URL de l'ACS. */
  public static String O3D_OFFICE_URL_ACS = "o3d_office_url_acs";
  
  /** Mot cl&eacute; : Identification du moyen de paiement. */
  public static String PAYMENT_MEAN_ID = "payment_mean_id";  

  /** Mot cl&eacute; : Alias du moyen de paiement. */
  public static String PAYMENT_MEAN_ALIAS = "payment_mean_alias";
  
  /** Mot cl&eacute; : Num&eacute;ro de carte masqu&eacute;. */
  public static String MASKED_PAN = "masked_pan";

  /** Mot cl&eacute; : montant de la commande. */
  public static String AMOUNT = "amount";

  /** Mot cl&eacute; : identification de la transaction. */
  public static String TRANSACTION_ID = "transaction_id";
  
  /** Mot cl&eacute; : URL de redirection. */
  public static String REDIRECTION_URL = "redirection_url";

  /** Mot cl&eacute; : identification de session. */
  public static String MERCHANT_SESSION_ID = "merchant_session_id";

  /** Mot cl&eacute; : description de la reponse. */
  public static String RESPONSE_DESCRIPTION = "response_description";

  /** Mot cl&eacute; : indicateur de garantie. */
  public static String GUARANTEE_INDICATOR = "guarantee_indicator";
  
  /** Mot cl&eacute; : indicateur d'enr&ocirc;lement. */
  public static String ENROLLMENT_INDICATOR = "enrollment_indicator";
  
  /** Mot cl&eacute; : code LS 3D. */
  public static String THREED_LS_CODE ="threed_ls_code";
  
  /** Mot cl&eacute; : statut 3D. */
  public static String THREED_STATUS = "threed_status";
  
  /**
   * Liste des "mandatoryKeys" ou mot cl&eacute; obligatoires en fonction de la fonction appel&eacute;e.
   */
  private static String[][] mandatoryKeys = {
	  
	{ O3D_RESPONSE_CODE, O3D_SESSION_ID},
    {  MERCHANT_COUNTRY, MERCHANT_ID, 
    	TRANSACTION_RESPCODE, BANK_RESPONSE_CODE, 
    	TRANSACTION_DATE, TRANSACTION_TIME },
    {   O3D_RESPONSE_CODE },
    { MERCHANT_COUNTRY, MERCHANT_ID, O3D_RESPONSE_CODE },
    { MERCHANT_COUNTRY, MERCHANT_ID, 
    	TRANSACTION_CERTIFICATE, TRANSACTION_TIME, TRANSACTION_DATE,
    	TRANSACTION_RESPCODE, CURRENCY_CODE,
    	COMPLEMENTARY_CODE, COMPLEMENTARY_INFO, DATA,
    	CARD_TYPE, STATUS, PAYMENT_MEAN_ID, AMOUNT  },
    { 
    	
    	MERCHANT_COUNTRY,  MERCHANT_ID,	    
	    TRANSACTION_RESPCODE,RESPONSE_DESCRIPTION, 
	    TRANSACTION_ID, TRANSACTION_DATE,
	    REDIRECTION_URL, MERCHANT_SESSION_ID },
	    {
	    	MERCHANT_COUNTRY, MERCHANT_ID,
	    	TRANSACTION_RESPCODE, 
	    	RESPONSE_DESCRIPTION, 
	    	TRANSACTION_ID, 
	    	TRANSACTION_DATE, 
	    	TRANSACTION_TIME, 
	    	TRANSACTION_CERTIFICATE,
	    	AUTHORISATION_ID, 
	    	DATA,
	    	STATUS,
	    	AMOUNT,
	    	MERCHANT_SESSION_ID
	    },
	    {
	    	O3D_RESPONSE_CODE, O3D_SESSION_ID
	    }
    };
    
    /**
     * Liste des mot cl&eacute; pris en compte par un objet <strong>SIPSCheckoutResponseParm</strong>.
     */
    private static String [] keys = { 
	
        TRANSACTION_CERTIFICATE, TRANSACTION_TIME, TRANSACTION_DATE, 
        TRANSACTION_RESPCODE, CURRENCY_CODE, COMPLEMENTARY_CODE, AUTHORISATION_ID,
        DATA, CVV_RESPONSE_CODE, BANK_RESPONSE_CODE, MERCHANT_COUNTRY, 
        MERCHANT_ID, O3D_RESPONSE_CODE, CARD_NUMBER, STATUS, RETURN_CONTEXT, CARD_TYPE,
        CARD_VALIDITY, COMPLEMENTARY_INFO, TRANSMISSION_DATE, CORRECT_CARD_TYPE,
        MERCHANT_URL_RETURN, AVS_RESPONSE_CODE, O3D_SESSION_ID, O3D_OFFICE_URL_ACS,
        PAYMENT_MEAN_ID, PAYMENT_MEAN_ALIAS, MASKED_PAN, AMOUNT, TRANSACTION_ID, 
        GUARANTEE_INDICATOR, ENROLLMENT_INDICATOR, RESPONSE_CODE, THREED_LS_CODE, 
        THREED_STATUS

        };

   /**
    * Indicateur de format des mot cl&eacute;
    * <ul>
    * <li><strong>0</strong> : les mot cl&eacute;s doivent contenir des chiffres uniquement.</li>
    * <li><strong>autre valeur</strong> : pas de contr&ocirc;le num&eacute;rique.</li>
    * </ul>
    */
	
   public static int F_TRANSACTION_CERTIFICATE = 1;
   /**
    * Only the value 0 triggers the numeric test in check(key, val); 1 and 2 are treated alike
    * there. For example, F_TRANSACTION_TIME 0 with LG_TRANSACTION_TIME 6 accepts "123456", and
    * reports "1234567" as too long and "12a456" as not numeric.
    */
   public static int F_TRANSACTION_TIME = 0;
   public static int F_TRANSACTION_DATE = 0;
   public static int F_TRANSACTION_RESPCODE = 0;   
   public static int F_O3D_RESPONSE_CODE = 0;
   public static int F_RESPONSE_CODE = 0;
   public static int F_CURRENCY_CODE = 0;
   public static int F_COMPLEMENTARY_CODE = 0;
   public static int F_COMPLEMENTARY_INFO = 1;
   public static int F_TRANSMISSION_DATE = 0;   
   public static int F_AUTHORISATION_ID = 1;
   public static int F_DATA = 2;
   public static int F_CVV_RESPONSE_CODE = 1;   
   public static int F_BANK_RESPONSE_CODE = 0;   
   public static int F_CARD_NUMBER = 0;
   public static int F_CARD_TYPE = 1;
   public static int F_CARD_VALIDITY = 0;   
   public static int F_TRANSACTION_STATUS = 2;  
   public static int F_RETURN_CONTEXT = 2;
   public static int F_MERCHANT_COUNTRY = 1;
   public static int F_MERCHANT_ID = 0;
   public static int F_CORRECT_CARD_TYPE = 1;   
   public static int F_MERCHANT_URL_RETURN = 1;
   public static int F_O3D_SESSION_ID = 1;
   public static int F_O3D_OFFICE_URL_ACS = 1;   
   public static int F_PAYMENT_MEAN_ID = 0;   
   public static int F_PAYMENT_MEAN_ALIAS = 1;
   public static int F_MASKED_PAN = 1;
   public static int F_AMOUNT = 0;
   public static int F_TRANSACTION_ID = 0 ;   
   public static int F_RESPONSE_DESCRIPTION = 2;
   public static int F_MERCHANT_SESSION_ID = 1;
   public static int F_THREED_LS_CODE = 1;
   public static int F_THREED_STATUS = 1;

   /** Longueur maximale des mot cl&eacute;s */
   public static int LG_TRANSACTION_CERTIFICATE = 12 ;
   /**
    * These limits are compared with String.length(), so they count characters, not bytes.
    */
   public static int LG_TRANSACTION_TIME = 6;
   public static int LG_TRANSACTION_DATE = 8;
   public static int LG_TRANSACTION_RESPCODE = 2;
   public static int LG_O3D_RESPONSE_CODE = 2;
   public static int LG_RESPONSE_CODE = 2;
   public static int LG_CURRENCY_CODE = 3;
   public static int LG_COMPLEMENTARY_CODE = 2;
   public static int LG_COMPLEMENTARY_INFO = 255;
   public static int LG_TRANSMISSION_DATE = 14;   
   public static int LG_AUTHORISATION_ID = 32;
   public static int LG_DATA = 1024;
   public static int LG_CVV_RESPONSE_CODE = 2;   
   public static int LG_BANK_RESPONSE_CODE = 2;   
   public static int LG_CARD_NUMBER = 21;
   public static int LG_CARD_TYPE = 20;
   public static int LG_CARD_VALIDITY = 6;   
   public static int LG_TRANSACTION_STATUS = 20;  
   public static int LG_RETURN_CONTEXT = 256;
   public static int LG_MERCHANT_COUNTRY = 2;
   public static int LG_MERCHANT_ID = 15;
   public static int LG_CORRECT_CARD_TYPE = 20;   
   public static int LG_MERCHANT_URL_RETURN = 256;
   public static int LG_O3D_SESSION_ID = 256;
   public static int LG_O3D_OFFICE_URL_ACS = 256;   
   public static int LG_PAYMENT_MEAN_ID = 6;   
   public static int LG_PAYMENT_MEAN_ALIAS = 20;
   public static int LG_MASKED_PAN = 21;
   public static int LG_AMOUNT = 12;
   public static int LG_TRANSACTION_ID = 6 ;   
   public static int LG_RESPONSE_DESCRIPTION = 512;
   public static int LG_MERCHANT_SESSION_ID = 256;
   public static int LG_THREED_LS_CODE = 1;
   public static int LG_THREED_STATUS = 2;
   

   /**
    * 
    * Constructeur pour la fonction <em>checkoutTx</em>. Les fonctions sont diff&eacute;renci&eacute;es 
    * par l'indice idx_fonction, qui choisit la liste des mot cl&eacute;s obligatoires.
    *  
    *  @param idx_fonction Indice de la fonction 
    *  
    */
    public SIPSCheckoutResponseParm( int idx_fonction )
   {
     // idx_fonction selects a row of mandatoryKeys, which has eight rows (0 to 7); any other value
     // throws ArrayIndexOutOfBoundsException before the object exists. Every instance shares the
     // same keys list whatever the index.
     super(mandatoryKeys[idx_fonction] , keys) ;
     this.idx_fonction = idx_fonction;
   }
   
   /**
    * M&eacute;thode de contr&ocirc;le de SIPSCheckoutResponseParm.
    *
    * Appelle la m&eacute;thode de SIPSParm.check() afin de tester la pr&eacute;sence
    * des mot cl&eacute;s obligatoires, ainsi que la conformit&eacute; des formats 
    * puis les contr&ocirc;les sp&eacute;cifiques &agrave; chaque fonction.
    *
    * @throws SIPSException en cas de mot cl&eacute; manquant ou de format incorrect;
    * les messages d'erreur tentent d'&ecirc;tre explicites en signalant l'anomalie rencontr&eacute;e.
    *
    */
   @Override
   public void check() throws SIPSException
   {
     // The generic presence and format checks run first, so checkSpecific works on values that
     // have already passed them.
     super.check();
     // checkSpecific only adds conditions; it never relaxes what super.check() accepted.
     checkSpecific();
   }   

   
   /**
    * Contr&ocirc;le d'un mot cl&eacute; de SIPSCheckoutResponseParm. 
    * 
    * V&eacute;rifie la longueur maximale de la valeur et, pour les mot cl&eacute;s
    * num&eacute;riques, que la valeur ne contient que des chiffres.
    * 
    * @param key clef de caract&eacute;ristique
    * @param val valeur associ&eacute;e &agrave; cette clef
    * 
    */   
   @Override
   public void check( String key, String val ) throws SIPSException 
   {
     try {
       // Field names are built from the key, so "merchant_id" looks up LG_MERCHANT_ID and
       // F_MERCHANT_ID. Every accepted key needs a matching LG_ and F_ field spelled exactly this
       // way, or the NoSuchFieldException branch reports it as an unknown field.
       String maxKey = "LG_" + key.toUpperCase();
       String numKey = "F_" + key.toUpperCase();
       // getDeclaredField only searches the fields declared in this class, not those of SIPSParm,
       // so the LG_ and F_ fields must stay here.
       Class c = this.getClass();
       // getInt(null) reads a static field; the LG_ and F_ fields must stay static and int-typed.
       // The length limit is checked before the numeric test, so an over-long value is reported as
       // too long even if it also contains non-digits.
       if (val.length() > c.getDeclaredField(maxKey).getInt(null))
	 throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " " + Nls.getErrorMessage("length_too_long") + " ) ");
       // An empty value skips the numeric test, so an empty F_ 0 field passes here; emptiness is
       // handled by the mandatory and specific checks.
       if (val.length()>0)
	 if (c.getDeclaredField(numKey).getInt(null) == 0)
	   try
	   { 
	     // Long.valueOf also accepts a leading sign, so "-12" passes. It rejects values beyond the
	     // long range: any value of more than 19 digits, up to LG_CARD_NUMBER's 21, fails as not
	     // numeric.
	     Long.valueOf(val).longValue();
	   }
	 catch(Exception e)
	   { throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " " + Nls.getErrorMessage("not_numeric") + " ) ");  
	   }
     }
     catch(java.lang.NoSuchFieldException e)
       { throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " " + Nls.getErrorMessage("unknown_field") + " ) "); 	
       }
     catch (Exception e) 
       { throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( " + key + " ") ;	
   }
   } 
 
   /**
      * Contr&ocirc;les sp&eacute;cifiques de SIPSCheckoutResponseParm. 
      * 
      * Pour les fonctions d'indice 0 et 1, lorsque le code de r&eacute;ponse vaut "00",
      * v&eacute;rifie que les mot cl&eacute;s attendus sont renseign&eacute;s.
      * 
      */     
   public void checkSpecific() throws SIPSException
  {
    // Row 0 of mandatoryKeys lists O3D_RESPONSE_CODE because equals is called on its value here;
    // keep it in that row. The match is exact, so "0" or " 00" does not trigger the card checks.
    if ((idx_fonction==0)&&( ( (String) valHash.get(O3D_RESPONSE_CODE)).equals("00")))
      {
	// A zero-length card number counts as not filled once the 3-D Secure response code is "00";
	// the three card checks run in order and the first empty field is the one reported.
	if (((String)valHash.get(CARD_NUMBER)).length() < 1)
	  {throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( card_number " + Nls.getErrorMessage("not_filled") + " ) "); 	  
	  }
	if (((String)valHash.get(CARD_TYPE)).length() < 1)
	  {throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( card_type " + Nls.getErrorMessage("not_filled") + " ) "); 	  
	  }
	if (((String)valHash.get(CARD_VALIDITY)).length() < 1)
	  {throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( card_validity " + Nls.getErrorMessage("not_filled") + " ) "); 	  
	  }			
      }	
	// Row 1 of mandatoryKeys lists TRANSACTION_RESPCODE because equals is called on its value
	// here. Only the exact string "00" makes the following five fields required.
	if (idx_fonction==1 && ( (String) valHash.get(TRANSACTION_RESPCODE)).equals("00"))
	{		     		
		// AUTHORISATION_ID, COMPLEMENTARY_CODE, CURRENCY_CODE, STATUS and TRANSACTION_CERTIFICATE
		// are not in row 1, so they only become required when the response code is "00".
		if (((String)valHash.get(AUTHORISATION_ID)).length() < 1)
			{throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( authorisation_id " + Nls.getErrorMessage("not_filled") + " ) ");	 	  
		}
		if (((String)valHash.get(COMPLEMENTARY_CODE)).length() < 1)
		{throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( complementary_code " + Nls.getErrorMessage("not_filled") + " ) "); 	  
		}
		if (((String)valHash.get(CURRENCY_CODE)).length() < 1)
		{throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( currency_code " + Nls.getErrorMessage("not_filled") + " ) "); 	  
		}
		// The message names "status" while the key string is "transaction_status".
		if (((String)valHash.get(STATUS)).length() < 1)
		{throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( status " + Nls.getErrorMessage("not_filled") + " ) "); 	  
		}
		if (((String)valHash.get(TRANSACTION_CERTIFICATE)).length() < 1)
		{throw new SIPSException(Nls.getErrorMessage("call_field_error") + " ( transaction_certificate " + Nls.getErrorMessage("not_filled") + " ) "); 	  
		}
		
	}
  };

}
