/*
 * Holds string parameter values under a fixed set of declared keys, plus address keys that are
 * accepted on demand. The constructors seed valHash with "" for every mandatory and optional key
 * and record their order in keyV. getValue and setValue reject any key found in neither keyV nor
 * addressList. serialize and deserialize write and read one KEY<separator>value line per key, and
 * loadStaticValue fills declared keys from a properties file. check() runs checkMandatory first,
 * then hands every stored pair to the subclass's check(key, value); the inner CheckParam objects
 * can apply length, numeric or case tests there.
 */
package com.dorvavan.services.cad.commonpay;

import com.dorvavan.services.cad.commonpay.util.DisplayHtmlDebug;
import com.dorvavan.services.cad.common.util.StringUtil;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/** Classe mere de tous les objets parametres */

public abstract class SIPSParm
    implements SIPSDataObject
{

    /**
     * Maps each key to its current value; declared keys start as "", and an address key gets an
     * entry only when it is first set.
     */
    protected Hashtable valHash = new Hashtable();
    /**
     * Declared keys in constructor order, mandatory keys first. getKeyEnum, serialize and
     * loadStaticValue walk this order, and setValue appends an address key here the first time it
     * is set.
     */
    protected Vector keyV = new Vector();
    /**
     * Mandatory keys only, read by checkMandatory.
     */
    protected java.util.Vector mandatory;
    /**
     * Extra keys that getValue and setValue accept besides the declared ones; the constructor
     * drops duplicates.
     */
    protected Vector addressList = new Vector();
    protected ArrayList checkList;
    
    /** Constructeur principal
	@param mand Liste des cles mandatory sous la forme d'une chaine
	@param optn Liste des cles optionnelle sous la forme d'une chaine
	@param address Liste des adresses
	*/
    public SIPSParm(String mand[], String optn[], String address[]) {
	int i;

	// store input
        for (i=0; i<mand.length; i++){
            valHash.put(mand[i], "");
	    keyV.addElement(mand[i]);
	}
	
        for (i=0; i<optn.length; i++){
            valHash.put(optn[i] , "");
	    keyV.addElement(optn[i]);
	}

	mandatory = new Vector();
	for (i = 0; i<mand.length; i++) mandatory.addElement(mand[i]);

	// Address keys are not seeded into valHash, so getValue returns null for one of them until
	// setValue has stored it.
	for (i = 0; i<address.length; i++){
	    if ( !addressList.contains(address[i]))       
		addressList.add(address[i]);
	}
	
    }

    /** Minimal constructeur
	@param mand Liste des cles mandatory sous la forme d'une chaine
	@param optn Liste des cles optionnelle sous la forme d'une chaine
	*/
    public SIPSParm(String mand[], String optn[]) {
	// addressList stays empty here, so only mandatory and optional keys are accepted.
	int i;
	
	mandatory = new Vector();
        for (i=0; i<mand.length; i++){
            valHash.put(mand[i], "");
	    keyV.addElement(mand[i]);	    
	}
	
        for (i=0; i<optn.length; i++) {
	    valHash.put(optn[i] , "");
	    keyV.addElement(optn[i]);	    
	}
	
	for (i = 0; i<mand.length; i++) mandatory.addElement(mand[i]);
    }
    
    // -------------------- Public Methods 
    /** Sauvegarde l'objet commande dans un fichier 
	*/
    public void serialize(String fichier, String separator)
	throws IOException, SIPSException
    {
	// Opening with append false truncates any existing file; a failure to open escapes as a plain
	// IOException, because only errors inside the try are translated.
	FileWriter fw = new FileWriter(fichier, false);
	String szError;
	try    {
	    String		cle;
	    StringBuffer	val;
	    Enumeration keyEnum = getKeyEnum();
	
	    while (keyEnum.hasMoreElements()) {
		cle = (String) keyEnum.nextElement();

		val = new StringBuffer(getValue(cle));
		// Each newline becomes char 0xBB so that a multi-line value stays on one line; deserialize
		// turns that char back into a newline.
		for (int i = 0; i<val.length(); i++) 
		    if (val.charAt(i) == '\n') val.setCharAt(i,(char) 0xBB);

		// Keys are written upper-cased, e.g. key "amount" with separator "=" gives the line
		// AMOUNT=value.
		fw.write(new StringBuilder(cle.toUpperCase()).append(separator).append(val.toString()).append("\n").toString());
		fw.flush();
	    }
	} 
	catch (IOException e) {
	    // NlsV2 is switched to its default package before the lookup; if the lookup throws, the
	    // raw key "114" is kept as the message.
	    NlsV2.setPackage(NlsV2.PACKAGE);
	    szError = "114";
	    try { szError = NlsV2.getErrorMessage(szError); } 
	    catch (Exception error) {}
	    
	    throw new SIPSException (new StringBuilder(String.valueOf(szError)).append(" : ").append(fichier).toString());
	}
	finally 	{
	    fw.close();
	}
    }

    /**
     * Reads lines written by serialize back into valHash, storing them directly without setValue's
     * key check, so unknown keys are kept too and are later seen by check().
     */
    public void deserialize(String fichier, String separator)
	throws IOException, SIPSException
    {
	FileReader entree = new FileReader(fichier);
	LineNumberReader entreeLigne = new LineNumberReader(entree);
	String				ligne = new String();
	String				cle;
	String				val;
	StringBuffer			bufVal;
	String				current[];
	String				szError;
	
	try    {
	    while ((ligne = entreeLigne.readLine())!= null ) {
		// Only the first two pieces of the split are used, as key and value.
		current = StringUtil.split(separator, ligne);
		cle = current[0];
		val = current[1];
		bufVal = new StringBuffer(val);
		for (int i = 0; i<bufVal.length(); i++) 
		    if (bufVal.charAt(i) == (char)0xBB) bufVal.setCharAt(i,'\n');
		// serialize upper-cases keys and this lower-cases them, so a round trip restores a value
		// under its declared key only when that key is all lower case.
		valHash.put(cle.toLowerCase(), bufVal.toString());
	    }
	} catch (IOException e) {
	    NlsV2.setPackage(NlsV2.PACKAGE);
	    szError = "114";
	    try { szError = NlsV2.getErrorMessage(szError); } 
	    catch (Exception error) {}
	    throw new SIPSException (new StringBuilder(String.valueOf(szError)).append(" : ").append(fichier).toString());
	} finally 	{
	    entree.close();
	}

    }

    /**
	*@param cle La cle du parametre sous la forme d'une chaine
	*@return Renvoi la valeur du parametre
	*/
    public String getValue(String cle) throws SIPSException {
	String szError;

	// An unknown key raises an SIPSException whose text is the localized invalid_key message plus
	// the key, passed through DisplayHtmlDebug.displayErrorTable.
	if ( !keyV.contains(cle)			&
	     !addressList.contains(cle)) {       
	    NlsV2.setPackage(NlsV2.PACKAGE);
	    szError = "invalid_key";
	    try { szError = NlsV2.getErrorMessage(szError); } catch (Exception e) {}
	    throw new SIPSException(DisplayHtmlDebug.displayErrorTable(new StringBuilder(String.valueOf(szError)).append(" : ").append(cle).toString()));
        }
	// Returns "" for an untouched declared key and null for an address key that was never set.
	return (String)valHash.get(cle);
    }
    /**
	*@param cle La cle du parametre sous la forme d'une chaine
	*@param valeur La nouvelle valeur du parametre
	*/
    
    public void setValue(String cle, String valeur) throws SIPSException
    {
	String szError;
	
	if ( !keyV.contains(cle)			&
	     !addressList.contains(cle)) {       
	    NlsV2.setPackage(NlsV2.PACKAGE);
	    szError = "invalid_key";
	    try { szError = NlsV2.getErrorMessage(szError); } catch (Exception e) {}
	    throw new SIPSException(DisplayHtmlDebug.displayErrorTable(new StringBuilder(String.valueOf(szError)).append(" : ").append(cle).toString()));
        }
        
	// A null value is stored as "", so checkMandatory later reports the key as missing.
	if (valeur == null) valeur="";
	// Once an address key is added to keyV, getKeyEnum includes it, so serialize and
	// loadStaticValue cover it; the contains test keeps it from being added twice.
	if (addressList.contains(cle) & !keyV.contains(cle)) keyV.add(cle);
	valHash.put(cle, valeur);
    }

    /** Retour l'enumeration pour la liste des cles */
    public Enumeration getKeyEnum() {
	return keyV.elements();
    }

    /** Retour la date courante au format AAAAMMJJHHMMSS */
    public String getDate() {
	String annee, mois, jour, hh, mn, ss;

	GregorianCalendar vc = (GregorianCalendar)GregorianCalendar.getInstance();
	annee = (String.valueOf(vc.get(Calendar.YEAR)));
	// Calendar.MONTH counts from 0, so January gives 0 + 1 = 1, padded to "01"; every field is
	// padded to two digits, giving 14 characters for a four-digit year.
	mois = (String.valueOf(vc.get(Calendar.MONTH) + 1));
	if (mois.length() == 1) mois = "0" + mois;
	jour = (String.valueOf(vc.get(Calendar.DATE)));
	if (jour.length() == 1) jour = "0" + jour;
	
	hh = (String.valueOf(vc.get(Calendar.HOUR_OF_DAY)));
	if (hh.length() == 1) hh = "0" + hh;	
	
        
	mn = (String.valueOf(vc.get(Calendar.MINUTE)));
	if (mn.length() == 1) mn = "0" + mn;
	
        ss = (String.valueOf(vc.get(Calendar.SECOND)));
	if (ss.length() == 1) ss = "0" + ss;
	
	return new String(new StringBuilder(annee).append(mois).append(jour).append(hh).append(mn).append(ss).toString());
    }


    /**
     * Copies values from a properties file into the keys given by getKeyEnum. Property names must
     * match the key case exactly, keys absent from the file keep their value, and a failed
     * setValue is skipped silently.
     */
    public void loadStaticValue(String filename) throws SIPSException 
    {
	Properties			sipsprop = new Properties();
	String				property = null;
	Enumeration			keyEnum;
	String				key;

	try {
	    sipsprop.load(new FileInputStream(filename));
	}
	catch ( Exception e ) {
	    throw new SIPSException ("Cannot open " + 
		    filename + " (" + e + ")");
        }


	keyEnum = getKeyEnum();
	while (keyEnum.hasMoreElements()) {
	    key = (String) keyEnum.nextElement();
	    if ((property = sipsprop.getProperty(key)) != null)	
                try { setValue(key, property);}
		catch (Exception e) {;}

	}

    }
    
    /**
     * Subclass hook that validates one key and its value; check() calls it for each entry of
     * valHash.
     */
    public abstract void  check(String key, String value) throws SIPSException, Exception ;
    
    public void check() throws SIPSException, Exception{
	Enumeration keyEnum;
	String key;
	
	// Mandatory keys are verified before any per-key check runs, so a missing mandatory key is
	// reported first.
	checkMandatory();
        
        // This walks valHash, not keyV, so it follows Hashtable order. Address keys appear only
        // once they are set, and keys added by deserialize are included.
        for (keyEnum = valHash.keys(); keyEnum.hasMoreElements() ;) {
	    key = (String) keyEnum.nextElement();
            check(key, (String) valHash.get(key));
        }
    }
    
    /**
     * verifie les parametres obligatoires
     *
     * Check the mandatory parameters.
     */    
    public void checkMandatory() throws SIPSException {
	Enumeration keyEnum;
	String key ;
	String szError;
	String value;

	// Stops at the first mandatory key that is null or empty and reports only that key.
	for (keyEnum = mandatory.elements() ; keyEnum.hasMoreElements() ;) {
	    key = (String) keyEnum.nextElement();
	    value = getValue(key);
            if (value == null) {
		NlsV2.setPackage(NlsV2.PACKAGE);
		szError = "missing_mandatory parameter";
		try { szError = NlsV2.getErrorMessage(szError); } catch (Exception e) {}
		throw new SIPSException(new StringBuilder(String.valueOf(szError)).append(" : ").append(key).toString());
	    }
	    // Null and "" both lead to the missing_mandatory parameter message followed by the key.
	    if (value.length() > 0) ;
	    else {
		NlsV2.setPackage(NlsV2.PACKAGE);
		szError = "missing_mandatory parameter";
		try { szError = NlsV2.getErrorMessage(szError); } catch (Exception e) {}
		throw new SIPSException(new StringBuilder(String.valueOf(szError)).append(" : ").append(key).toString());
            }
	}
    }

    /*
      test object
      */
    public class CheckParam {

	/**
	 * A CheckParam holds a single test: each setTest method overwrites testType, direction and
	 * paramName and returns this for chaining, and startTest then applies that test to a value.
	 */
	private String paramName;
	private int testType;
	private int direction;      // 0: requete, 1: reponse
	private int limit;          // length limit to test
	private int upperLimit;     // upper value length to test

	// failure reasons
	private static final int Empty = 0;		
	/**
	 * Reasons passed to failWith; each one selects a different message layout.
	 */
	private static final int IsNumeric = 1;	
	private static final int IsAmount = 2;	
	private static final int LowerCase = 3;			
	private static final int MaxLength=4;			
	private static final int Doublon =5;				

	public String getKeyName() { return paramName; }
    
	/**
	 * Dispatches on the testType set by the last setTest call. A failing value throws through
	 * failWith; a testType outside 0 to 5 does nothing. Every case dereferences value, so it must
	 * not be null.
	 */
	public void startTest(String value)  throws SIPSException, Exception {
	    switch (testType)       	{

	    case 0: // value exists
		if (value.length() == 0)
		    failWith(Empty, value);
		break;

	    case 1: // max length    
		if (value.length() > limit)          
		    failWith(MaxLength, value);
		break;

	    // The length must equal limit exactly; a mismatch is reported under the Doublon reason,
	    // whose message is invalid_length.
	    case 2: // equals    	    
		if (value.length() != limit)	   
		    failWith(Doublon, value);
		break;

	    // Both bounds are inclusive: with min 3 and max 12, lengths 3 to 12 pass and a 2-character
	    // value fails.
	    case 3: // ensemble de longueur pour deviseFormat amount
		if  (value.length() < limit || value.length() > upperLimit)
		    failWith(IsAmount, value);
		break;

	    // An empty value passes; otherwise "-5" passes while "12a" fails, as does a value beyond
	    // the range of long.
	    case 4: // is it a long?
		if (value.length() != 0) {
		    try {
			Long.parseLong(value);	
		    }
		    catch (Exception e) {
			failWith(IsNumeric, value);
		    }
		}
		break;
	    // Digits and symbols pass; any character that toLowerCase changes, such as an upper-case
	    // letter, fails.
	    case 5: // is it lowerCase?
		if (!value.toLowerCase().equals(value) )
		    failWith(LowerCase, value);
	    }
	}

	/**
	 * direction is 0 for a request value and 1 for a response value, matching ParamType.
	 */
	public CheckParam setTestValueExist(int direction, String paramName){
	    testType = 0;
	    this.direction = direction;
	    this.paramName = paramName;
	    return this;    
	}
    
	public CheckParam setTestNumeric(int direction, String paramName){
	    testType = 4;
	    this.direction = direction;
	    this.paramName = paramName;
	    return this;    
	}
    
	public CheckParam setTestMaxLength(int direction, String paramName, int limit){
	    testType = 1;
	    this.direction = direction;
	    this.paramName = paramName;
	    this.limit = limit;
	    return this;    
	}
    
	public CheckParam setTestEquals(int direction, String paramName, int limit){
	    testType = 2;
	    this.direction = direction;
	    this.paramName = paramName;
	    this.limit = limit;
	    return this;    
	}
    
	public CheckParam setTestLowerCase(int direction, String paramName){
	    testType = 5;
	    this.direction = direction;
	    this.paramName = paramName;
	    return this;    
	}
    
    
	public CheckParam setTestAmountLength(int direction, String paramName, int min, int max){
	    testType = 3;
	    this.direction = direction;
	    this.paramName = paramName;
	    this.limit = min;
	    this.upperLimit = max;
	    return this;    
	}

	/**
	 * Throws for each of the six reasons, and any other why value returns without throwing. For
	 * example, MaxLength builds the call or response error text followed by " ( name  ( value ) "
	 * and the too_long text, then " ) ".
	 */
	private void failWith(int why, String value) throws SIPSException, Exception {
	    String szError=null;
	    String szErrorKey;
	    String packageName = "com.dorvavan.services.cad.apipayment";	

	    // Only direction 0 selects the request message; any other value, not only 1, selects the
	    // response one.
	    if (direction == 0) szErrorKey ="call_field_error";
	    else szErrorKey = "response_field_error";
	
	    switch (why) {
	    
	    case Empty:
		szError = Nls.getErrorMessage(szErrorKey, packageName); 
		szError += " ( " + paramName + 
		    " " + Nls.getErrorMessage("missing", packageName)  + " ) ";
		throw new SIPSException(DisplayHtmlDebug.displayErrorTable(szError));
	    
	    case MaxLength:
		szError = Nls.getErrorMessage(szErrorKey, packageName); 
		szError += " ( " + paramName + " " + " ( " + value + " ) " +
		    Nls.getErrorMessage("too_long", packageName)  + " ) ";
		throw new SIPSException(DisplayHtmlDebug.displayErrorTable(szError));
	   
	    
	    case Doublon:
		szError = Nls.getErrorMessage(szErrorKey, packageName) 
		    + " ( " + Nls.getErrorMessage("invalid_length", packageName) + " "
		    + paramName + " ( "
		    + value + " ) "
		    + " ) ";
		throw new SIPSException(DisplayHtmlDebug.displayErrorTable(szError));
	    
	    // This message names neither the parameter nor the value.
	    case IsAmount:
		szError = Nls.getErrorMessage(szErrorKey, packageName) + " ( "
		    + Nls.getErrorMessage("amount_length", packageName) + " ) ";
		throw new SIPSException(DisplayHtmlDebug.displayErrorTable(szError));
	    
	    case IsNumeric:
		szError = Nls.getErrorMessage(szErrorKey, packageName)
		    + " ( " 
		    + paramName + " ( " + value + " ) "  
		    + Nls.getErrorMessage("not_numeric", packageName) + " ) ";
		throw new SIPSException(DisplayHtmlDebug.displayErrorTable(szError));
	    
	    case LowerCase:
		szError = Nls.getErrorMessage(szErrorKey, packageName) 
		    + " ( " + paramName + " ( "
		    + value + " ) " +
		    Nls.getErrorMessage("lower_case", packageName) + " ) ";
		throw new SIPSException(DisplayHtmlDebug.displayErrorTable(szError));
	    
	    }
	}    
    
    }    

    /**
     * Values for the direction argument of the CheckParam setters.
     */
    public class ParamType {
	public static final int RequestParam = 0;
	public static final int ResponseParam = 1;
    }
}
