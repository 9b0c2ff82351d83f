package com.dorvavan.services.cad.apiserver.components.service.checkout;

import java.util.Objects;

/**
 * Ce bean contient les informations renvoyees par la fonction checkEnroll3d.
 */
public class Rep3D
{

	String tag;
	String cardType;
	String pareq;
	String date;
	String listeCodeDS;
	String urlACS;
	String sid;
	String status3D;


	/**
	 *
	 * Constructeur
	 * @param mpiTag
	 * @param mpiPareq
	 * @param mpiDate
	 * @param listCodeDS
	 * @param mpiUrlAcs URL de l'ACS.
	 * @param mpiSid
         * @param mpiStatus3D
         * @param sign non utilise
	 * @param card_type Type de carte
	 */
	public Rep3D(String mpiTag, String mpiPareq, String mpiDate, String listCodeDS, String mpiUrlAcs, String mpiSid, String mpiStatus3D, String sign, String card_type) {

		tag = mpiTag;
		cardType = card_type;
		pareq = mpiPareq;
		date = mpiDate;
		listeCodeDS = listCodeDS;
        urlACS = mpiUrlAcs;
       	sid = mpiSid;
        status3D = mpiStatus3D;
	}
	public Rep3D(){}


    	public String getPareq() {
		return pareq;
	}

	public void setPareq(String mpiPareq) {
		this.pareq = mpiPareq;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String mpiSid) {
		this.sid = mpiSid;
	}


	/**
	 * Retourne le tag.
	 * @return tag
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * Positionne le tag.
	 * @param mpiTag
	 */
	public void setTag(String mpiTag) {
		this.tag = mpiTag;
	}


	/**
         * return the date
         * @return date
         */
        public String getDate() {
                return date;
        }

        /**
         * set the date
         * @param mpiDate
         */
        public void setDate(String mpiDate) {
                this.date = mpiDate;
        }

        /**
	 * return the list of DS codes
	 * @return Rep3D.listeCodeDS
	 */
	public String getListeCodeDS() {
		return listeCodeDS;
	}

	/**
	 * set the list of DS codes
	 *
	 * @param listeCodeDS
	 */
	public void setListeCodeDS(String listeCodeDS) {
		this.listeCodeDS = listeCodeDS;
	}

	/**
         * returns the 3D status
         * @return status3D
         */
        public String getStatus3D() {
                return status3D;
        }

        /**
         * set the 3D status
         * @param mpiStatus3D
         */
        public void setStatus3D(String mpiStatus3D) {
                this.status3D = mpiStatus3D;
        }

	/**
	 * returns the ACS url
	 *
	 * @return urlACS
	 */
	public String getUrlACS() {
		return urlACS;
	}

	/**
	 * set the ACS url
	 *
	 * @param urlACS
	 */
	public void setUrlACS(String urlACS) {
		this.urlACS = urlACS;
	}

    @Override
    public String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append("tag :").append(tag);
	return sb.toString();
    }

	/**
	 * Retourne le type de carte
	 * @return cardType
	 */
	public String getCardType() {
		return cardType;
	}

	/**
	 * Positionne le type de carte
	 * @param cardType
	 */
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String concatRep3D(){
		return "checkEnroll3d"
			+ "&" + Objects.toString(getStatus3D(), "")
			+ "&" + Objects.toString(getCardType(), "")
			+ "&" + Objects.toString(getPareq(), "")
			+ "&" + Objects.toString(getDate(), "")
			+ "&" + Objects.toString(getListeCodeDS(), "")
			+ "&" + Objects.toString(getUrlACS(), "")
			+ "&" + Objects.toString(getSid(), "");
	}

	public void unconcatRep3D( String msgReceived ){

		// L'URL de l'ACS peut contenir des '&' : l'identifiant de session suit le dernier.
		String[] tab = msgReceived.split("&", 7);
		int last = tab[6].lastIndexOf('&');
		
		setTag(tab[0]);
		setStatus3D(tab[1]);
		setCardType(tab[2]);
		setPareq(tab[3]);
		setDate(tab[4]);
		setListeCodeDS(tab[5]);
		setUrlACS(tab[6].substring(0, last));
		setSid(tab[6].substring(last + 1));

	}

}
