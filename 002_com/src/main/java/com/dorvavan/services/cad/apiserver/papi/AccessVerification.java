package com.dorvavan.services.cad.apiserver.papi;

import com.dorvavan.services.cad.apiserver.common.APINGException;
import com.dorvavan.services.cad.apiserver.common.Config;
import com.dorvavan.services.cad.apiserver.common.Dom;
import com.dorvavan.services.cad.apiserver.common.Nls;
import com.dorvavan.services.cad.apiserver.watchdog.RmiInterface;

import java.io.File;
import java.net.InetAddress;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Checks that the IPAddress provided is acceptable or not.
 */
public class AccessVerification
{
	private ArrayList acceptList = new ArrayList();
	private ArrayList denyList = new ArrayList();
	private RmiInterface writeTraces;
	private int pseudoPid = 0;
	
	/**
	 * Acceptable and deny info is read from configuration file.
	 * @param typeRequest the type of the request (service, command or httpRequest)
	 */
	public AccessVerification(String typeRequest) throws APINGException
	{
		String url = null;
		int survPort = Integer.parseInt(Config.getParam("survPort"));
    	url = "rmi://localhost:" + survPort + "/";
    	try { writeTraces = (RmiInterface)Naming.lookup(url + "ServeurRMI"); }
	    catch (Exception exRMI) {} 
		
		String accessFileName = null;
		try
		{
			if(typeRequest == "service")
				accessFileName = Config.getParam("accessListService");
			else if (typeRequest == "command")
				accessFileName = Config.getParam("accessListCommand");
			else if (typeRequest == "httpRequest")
				accessFileName = Config.getParam("accessListHttpRequest");
			try
			{
				writeTraces.rmiDebug(pseudoPid, "AccessVerification : AccessList : " + accessFileName);
			}
			catch (Exception exRMI) {}
			
			initList(accessFileName);
		} catch(APINGException ex) { throw new APINGException(ex.getAPINGErrorText()); }
	}
	
	/**
	 * Acceptable and deny info is read from configuration file.
	 * @param typeRequest the type of the request (service, command or httpRequest)
	 * @param pseudoPid the identifier used in the traces
	 */
	public AccessVerification(String typeRequest, int pseudoPid) throws APINGException
	{
		this(typeRequest);
		this.pseudoPid = pseudoPid;
	}

	/**
	 * Reads ans stores informations about acceptable and deny IPAddresses.
	 * @param accessFileName the accessList file pathname
	 */
	private void initList(String accessFileName) throws APINGException {
		Dom dom = null;
		File acceptFile = null;
		try {
			acceptFile = new File(accessFileName);
			dom = new Dom(acceptFile);
		} catch (APINGException e) {
			throw new APINGException(e.getAPINGErrorText());
		}
		int i;
		int[] adressePremier = new int[4];
		String adresseS = "0";
		String adresseF = "0";
		String adresse;
		try {
			acceptList.add(InetAddress.getLocalHost().getHostAddress());
			acceptList.add("127.0.0.1");
			i = 1;
		} catch (Exception e) {
			throw new APINGException(Nls.getErrorMessage("local_address"));
		}
		for (; i < dom.getNbOccurrences("acceptList") + 1; i++) {
			adresseS = dom.getElementAttribut("acceptList", i, "from");
			adresseF = dom.getElementAttribut("acceptList", i, "to");
			StringTokenizer st = new StringTokenizer(adresseS, ".");
			for (int j = 0; j < 4; j++) {
				adressePremier[j] = Integer.parseInt(st.nextToken());
				if (adressePremier[j] <0 || adressePremier[j] >255)
					throw new APINGException(
						Nls.getErrorMessage("address_error") + adresseF);
			}
			st = new StringTokenizer(adresseF, ".");
			long fin = 0;
			for (int j = 0; j < 4; j++) {
				int endAddress;
				endAddress = Integer.parseInt(st.nextToken());
				fin = fin * 256 + endAddress;
				if (endAddress<0 || endAddress>255)
					throw new APINGException(
						Nls.getErrorMessage("address_error") + adresseF);
			}
			adresse =
				Integer.toString(adressePremier[0])
					+ "."
					+ Integer.toString(adressePremier[1])
					+ "."
					+ Integer.toString(adressePremier[2])
					+ "."
					+ Integer.toString(adressePremier[3]);
			acceptList.add(adresse);
			// the range ends at its end address, reached or passed (a .0 end is never
			// enumerated), and holds only its start when the end is lower
			while (number(adressePremier) < fin) {
				if (adressePremier[3] < 255)
					adressePremier[3]++;
				else if (adressePremier[2] < 255) {
					adressePremier[3] = 1;
					adressePremier[2]++;
				} else if (adressePremier[1] < 255) {
					adressePremier[3] = 1;
					adressePremier[2] = 0;
					adressePremier[1]++;
				} else if (adressePremier[0] < 255) {
					adressePremier[3] = 1;
					adressePremier[2] = 0;
					adressePremier[1] = 0;
					adressePremier[0]++;
				}
				if (number(adressePremier) > fin)
					break;
				adresse =
					Integer.toString(adressePremier[0])
						+ "."
						+ Integer.toString(adressePremier[1])
						+ "."
						+ Integer.toString(adressePremier[2])
						+ "."
						+ Integer.toString(adressePremier[3]);
				acceptList.add(adresse);
			}
		}
		for (i = 1; i < dom.getNbOccurrences("acceptAddress") + 1; i++) {
			adresse = dom.getElement("acceptAddress", i);
			StringTokenizer st = new StringTokenizer(adresse, ".");
			for (int j = 0; j < 4; j++) {
				int endAddress;
				endAddress = Integer.parseInt(st.nextToken());
				if (endAddress < 0 || endAddress > 255)
					throw new APINGException(
						Nls.getErrorMessage("address_error") + adresse);
			}
			acceptList.add(adresse);
		}
		for (i = 1; i < dom.getNbOccurrences("denyList") + 1; i++) {
			adresseS = dom.getElementAttribut("denyList", i, "from");
			adresseF = dom.getElementAttribut("denyList", i, "to");
			StringTokenizer st = new StringTokenizer(adresseS, ".");
			for (int j = 0; j < 4; j++) {
				adressePremier[j] = Integer.parseInt(st.nextToken());
				if (adressePremier[j] < 0 || adressePremier[j] > 255)
					throw new APINGException("erreur d'adresse");
			}
			st = new StringTokenizer(adresseF, ".");
			long fin = 0;
			for (int j = 0; j < 4; j++) {
				int endAddress;
				endAddress = Integer.parseInt(st.nextToken());
				fin = fin * 256 + endAddress;
				if (endAddress < 0 || endAddress > 255)
					throw new APINGException("erreur d'adresse");
			}
			adresse =
				Integer.toString(adressePremier[0])
					+ "."
					+ Integer.toString(adressePremier[1])
					+ "."
					+ Integer.toString(adressePremier[2])
					+ "."
					+ Integer.toString(adressePremier[3]);
			denyList.add(adresse);			
			// the range ends at its end address, reached or passed (a .0 end is never
			// enumerated), and holds only its start when the end is lower
			while (number(adressePremier) < fin) {
				if (adressePremier[3] < 255)
					adressePremier[3]++;
				else if (adressePremier[2] < 255) {
					adressePremier[3] = 1;
					adressePremier[2]++;
				} else if (adressePremier[1] < 255) {
					adressePremier[3] = 1;
					adressePremier[2] = 0;
					adressePremier[1]++;
				} else if (adressePremier[0] < 255) {
					adressePremier[3] = 1;
					adressePremier[2] = 0;
					adressePremier[1] = 0;
					adressePremier[0]++;
				}
				if (number(adressePremier) > fin)
					break;
				adresse =
					Integer.toString(adressePremier[0])
						+ "."
						+ Integer.toString(adressePremier[1])
						+ "."
						+ Integer.toString(adressePremier[2])
						+ "."
						+ Integer.toString(adressePremier[3]);
				denyList.add(adresse);
			}
		}
		for (i = 1; i < dom.getNbOccurrences("denyAddress") + 1; i++) {
			adresse = dom.getElement("denyAddress", i);
			denyList.add(adresse);
		}
		try {
			while (denyList.contains(
				InetAddress.getLocalHost().getHostAddress()))
				denyList.remove(InetAddress.getLocalHost().getHostAddress());
			while (denyList.contains("127.0.0.1"))
				denyList.remove("127.0.0.1");
		} catch (Exception e) {
			throw new APINGException(Nls.getErrorMessage("local_address"));
		}
	}

	// an address of four bytes as one number, in the order of the addresses
	private static long number(int[] address) {
		return ((long)address[0] << 24) + (address[1] << 16) + (address[2] << 8) + address[3];
	}

	/**
	 * Checks that the IPAddress provided is acceptable or not.
	 * @param userAddress the IPAddress to check
	 * @return <b>true</b> if the IPAddress is acceptable
	 */
	public boolean acceptIPAddress(String userAddress) {
		boolean accept = false;
		try {
			if (acceptList.contains(userAddress))
				accept = true;
			if (denyList.contains(userAddress))
				accept = false;
		} catch (Exception e) {}
		return accept;
	}
}
