package com.dorvavan.services.cad.common.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Two-key triple DES (key1, key2, key1) of the card data, under the two
 * 16-hex-digit keys of ComputeCardNumberKey. The cyphered message is hex text.
 */
public class DesCipher {

	private String clearMessage;
	private String cipherMessage;

	/**
	 * @param data clear text when encrypt is true, hex text otherwise
	 */
	public DesCipher(String data, String key1, String key2, boolean encrypt) {
		String key = key1 + key2 + key1;
		if (encrypt) {
			clearMessage = data;
			cipherMessage = run("DESede", key, data, true);
		} else {
			cipherMessage = data;
			clearMessage = run("DESede", key, data, false);
		}
	}

	public String getCipherMessage() {
		return cipherMessage;
	}

	public String getClearMessage() {
		return clearMessage;
	}

	/**
	 * Ciphers clear text into hex text, or deciphers hex text, with the given
	 * algorithm in ECB mode; the PKCS5 padding is dropped on the way back.
	 */
	static String run(String algorithm, String hexKey, String data, boolean encrypt) {
		try {
			byte[] key = HexFormat.of().parseHex(hexKey);
			Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
					new SecretKeySpec(key, algorithm));
			if (encrypt) {
				return HexFormat.of().formatHex(cipher.doFinal(data.getBytes(StandardCharsets.ISO_8859_1)));
			}
			return new String(cipher.doFinal(HexFormat.of().parseHex(data)), StandardCharsets.ISO_8859_1);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(algorithm + " : " + e.getMessage(), e);
		}
	}
}
