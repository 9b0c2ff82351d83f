package com.dorvavan.services.cad.common.crypto.aes;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One-way hash built on AES, for the password file: the text is folded into a
 * key of the block size (16, 24 or 32 bytes), then enciphered under that key
 * in the cipher mode set, with a zero vector.
 */
public class AesAlgorithm {

	private String cipherMode = "CBC";
	private int blockSize = 16;

	public void setCipherMode(String cipherMode) {
		this.cipherMode = cipherMode;
	}

	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}

	public byte[] computeHash(String text) throws GeneralSecurityException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		byte[] key = new byte[blockSize];
		for (int i = 0; i < data.length; i++)
			key[i % blockSize] ^= data[i];
		Cipher cipher = Cipher.getInstance("AES/" + cipherMode + "/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		return cipher.doFinal(data);
	}

	/**
	 * @return the bytes as one line of hex digits
	 */
	public static String toString(byte[] bytes) {
		return HexFormat.of().formatHex(bytes);
	}
}
