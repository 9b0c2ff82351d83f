package com.dorvavan.services.cad.common.crypto;

/**
 * Single DES of a certificate's parameter block, under the 16-hex-digit key
 * that the certificate itself carries. The cyphered message is hex text.
 */
public class DesCypher {

	private String clearMessage;
	private String cipherMessage;

	/**
	 * @param data clear text when encrypt is true, hex text otherwise
	 */
	public DesCypher(String data, String key, boolean encrypt) {
		if (encrypt) {
			clearMessage = data;
			cipherMessage = DesCipher.run("DES", key, data, true);
		} else {
			cipherMessage = data;
			clearMessage = DesCipher.run("DES", key, data, false);
		}
	}

	public String getCipherMessage() {
		return cipherMessage;
	}

	public String getClearMessage() {
		return clearMessage;
	}
}
