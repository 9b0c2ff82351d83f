package com.dorvavan.services.cad.common;

import com.dorvavan.services.cad.common.a.a;
import com.dorvavan.services.cad.common.a.b;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Classe gérant le codage des champs envoyés dans la requête cinématique.
 */
public class SimpleNlv extends Hashtable {
	// valeur par défaut 
	protected int NAME = 3;
	protected int LENGTH = 4;
	protected static char VERSION = 1;
	protected static char ALPHAB = 2;
	
	public SimpleNlv() {
	}
	
	/*
	 * On peut personaliser la taille donnée au champ nom et au champ longueur
	 * de la donnée
	 */
	public SimpleNlv(int name, int length) {
		NAME = name;
		LENGTH = length;
	}
	
	public void put(int key, Object value) throws SIPSException{
		// The decimal key must fit NAME chars, e.g. NAME 3 allows 0..999; a minus sign counts.
		if (String.valueOf(key).length() > NAME)
			throw new SIPSException(
					"Nlv put : key (" + key + ")" +
					"is too long");
		
		String keyStr = a.a(NAME, key);
		if (value instanceof String || value instanceof SimpleNlv)
			super.put(keyStr,value);
		else
			throw new SIPSException("arg 2 invalid (String or SimpleNlv)");
		        
	}
	/**
	 * Désactive la méthode put 
	*/
	public Object put(Object key, Object value)  {
		// Blocks the inherited put: nothing is stored and this is returned instead of the previous
		// value.
		return this;
	}
	
	public Object get(String key) {
		Object val = super.get(key);
		// Overloads get(String) only; a missing key reads as "", while get(Object) still returns
		// null.
		if (val == null)
			val ="";
		return val;
	}
	
	public int getNameFieldLength() {
		return NAME;
	}
	
	public int getLengthFieldLength() {
		return LENGTH;
	}
	
	/**
	 * Renvoie le codage NLV de la table de Hashtable.
	 */
	public String  toString() {
		StringBuffer inlv = new StringBuffer();
		int inlvlen=0;
		StringBuffer nlv = new StringBuffer();
		int written = 0;
		Object o;
		String val;
		
		//On réalise le codage concrêt des données
		for (Enumeration e = keys();e.hasMoreElements();){
				String key=(String) e.nextElement();
					o = get(key);
				val = "";	
				if (o instanceof SimpleNlv)
					val=((SimpleNlv)o).toString();
				else
					val =(String) o ;
				
				int dataLen =val.length();
				
				//On ne peut pas spécifier de champ de longueur nulle !
				if (dataLen != 0 ){ 
						inlv.append(key);
						inlv.append(a.a(LENGTH, dataLen));
				inlv.append(val);
				inlv.append('\n');
				written++;
				}
		}
	
		// Adds the 13 header chars: version 1, alphabet 1, length 6, name width 1, length width 1,
		// field count 3.
		inlvlen = inlv.length()+15-2; //Version, alphab, longueur, nom champ,longueur champ', Nb field 
		
		//On ajoute les délimiteurs en tête
		nlv.append(VERSION);
		nlv.append(ALPHAB);
		nlv.append(a.a(6, inlvlen));
		nlv.append(String.valueOf(NAME));
		nlv.append(String.valueOf(LENGTH));
		nlv.append(a.a(3, written));
		nlv.append(inlv);
		return  nlv.toString();
	}
	
	/**
	 * Décode la requête cinématique et charge la solution dans les champs de la table.
	 * @param data	: Requête codée en ASCII Texte.
	 */
	
	public void fromString(String data) throws SIPSException {
		//lecture longueur champs et valeur
		try {
			// Reads the widths after version, alphabet and the six-char length; on a parse failure
			// the previous widths stay.
			NAME= Integer.valueOf(data.substring(8, 9)).intValue();
			LENGTH= Integer.valueOf(data.substring(9, 10)).intValue();
		} catch (Exception e){}
		
		//On boucle pour lire les données
		int nbField = Integer.valueOf(data.substring(10, 13)).intValue();
		String val= data.substring(13); //Toutes les données
		String key; 
		int dataLen;
		String value;
		// Truncated input ends decoding with an exception.
		try{
			for (int i=0; i < nbField;i++) {
				key= val.substring(0, NAME);
				dataLen=Integer.valueOf(val.substring(NAME, NAME+LENGTH)).intValue();		
				// Includes the trailing newline, so value holds dataLen+1 chars.
				value = val.substring(NAME+LENGTH,NAME+LENGTH+dataLen+1);  //+1 pour le caractèe de fin \n
				if (value.charAt(0) == VERSION) {
					SimpleNlv s = new SimpleNlv();
					s.fromString(value);
					super.put(key,s); 
				}
				else
					super.put(key,b.do_(value));
	
				val= val.substring(NAME+LENGTH+dataLen+1); 
			}
		} catch(java.lang.StringIndexOutOfBoundsException e) {
			throw new SIPSException("Nlv fromString : message too short");
		}
	}
}
