package com.dorvavan.services.cad.common.crypto;

import com.dorvavan.services.cad.common.util.Tools;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Seal (MAC) of a message: DES in CBC mode with a zero vector over the message
 * padded with zeros to whole blocks, under the 8-character key of MaillardKey.
 * The seal is the last block as 16 lowercase hex characters.
 */
public class DesSeal {

	private final String seal;

	public DesSeal(String key, String message) {
		byte[] data = message.getBytes(StandardCharsets.ISO_8859_1);
		byte[] padded = new byte[Math.max(8, (data.length + 7) / 8 * 8)];
		System.arraycopy(data, 0, padded, 0, data.length);
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE,
					new SecretKeySpec(Tools.c2b(key.toCharArray()), 0, 8, "DES"),
					new IvParameterSpec(new byte[8]));
			byte[] out = cipher.doFinal(padded);
			seal = HexFormat.of().formatHex(out, out.length - 8, out.length);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("DES seal : " + e.getMessage(), e);
		}
	}

	public String getSeal() {
		return seal;
	}
}
