/*
 * Encrypts and decrypts strings with AES under a key derived from a seed string, passing
 * ciphertext around as uppercase hex. The public string methods derive a 128-bit key through
 * getRawKey, run the byte-level cipher, and then convert with toHex or fromHex. decrypt reverses
 * encrypt only when getRawKey yields the same key bytes for the same seed.
 */
package com.alrelin.whatsappsmilies;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

	public static String encrypt(final String seed, final String cleartext) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		final byte[] rawKey = getRawKey(seed.getBytes());
		final byte[] result = encrypt(rawKey, cleartext.getBytes());
		return AesCrypto.toHex(result);
	}

	public static String decrypt(final String seed, final String encrypted) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		final byte[] rawKey = getRawKey(seed.getBytes());
		final byte[] enc = fromHex(encrypted);
		final byte[] result = decrypt(rawKey, enc);
		return new String(result);
	}

	/**
	 * The seed feeds a SHA1PRNG SecureRandom, which drives a 128-bit AES key generator. The key
	 * bytes therefore come from that random source, not directly from the seed.
	 */
	private static byte[] getRawKey(final byte[] seed) throws NoSuchAlgorithmException {
		final KeyGenerator kgen = KeyGenerator.getInstance("AES");
		final SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		sr.setSeed(seed);
		kgen.init(128, sr);
		final SecretKey skey = kgen.generateKey();
		final byte[] raw = skey.getEncoded();
		return raw;
	}

	private static byte[] encrypt(final byte[] raw, final byte[] clear) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		final SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		// The bare "AES" transformation leaves mode and padding to the provider default, and
		// decrypt must resolve to the same one.
		final Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		final byte[] encrypted = cipher.doFinal(clear);
		return encrypted;
	}

	private static byte[] decrypt(final byte[] raw, final byte[] encrypted) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		final SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		final Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		final byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}

	public static String toHex(final byte[] buf) {
		// A null buffer yields an empty string rather than an exception.
		if (buf == null) return "";
		final StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			AesCrypto.appendHex(result, buf[i]);
		}
		return result.toString();
	}

	private final static String HEX = "0123456789ABCDEF";
	private static void appendHex(final StringBuffer sb, final byte b) {
		// Masking after the shift undoes sign extension: byte -1 (0xFF) shifts to -1, and & 0x0f
		// turns that into 15, so the byte prints as "FF".
		sb.append(AesCrypto.HEX.charAt((b >> 4) & 0x0f)).append(AesCrypto.HEX.charAt(b & 0x0f));
	}

	/**
	 * Reads two hex digits per byte and ignores an odd trailing digit. Values above 127 wrap, so
	 * "0AFF" gives {10, -1}. Non-hex input throws NumberFormatException.
	 */
	public static byte[] fromHex(final String hex) {
		final byte[] binary = new byte[hex.length() / 2];
		for (int i = 0; i < binary.length; i++) {
			binary[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return binary;
	}
}
