/*
 * Stand-in for the launcher library's encryption helpers (outside code, not served): AES-GCM with
 * a key derived from the pass by PBKDF2; the result is Base64 of salt, IV and cipher text.
 */
package de.yatta.eclipse.launcher.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Commons {

	private static final int SALT_LENGTH = 16;
	private static final int IV_LENGTH = 12;
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String encrypt(String text, String pass) {
		byte[] salt = new byte[SALT_LENGTH];
		byte[] iv = new byte[IV_LENGTH];
		RANDOM.nextBytes(salt);
		RANDOM.nextBytes(iv);
		try {
			byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, pass, salt, iv)
					.doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(
					ByteBuffer.allocate(salt.length + iv.length + cipherText.length).put(salt).put(iv).put(cipherText)
							.array());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Unable to encrypt", e);
		}
	}

	public static String decryptString(String text, String pass) {
		ByteBuffer buffer = ByteBuffer.wrap(Base64.getDecoder().decode(text));
		byte[] salt = new byte[SALT_LENGTH];
		byte[] iv = new byte[IV_LENGTH];
		buffer.get(salt).get(iv);
		byte[] cipherText = new byte[buffer.remaining()];
		buffer.get(cipherText);
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, pass, salt, iv).doFinal(cipherText), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Unable to decrypt", e);
		}
	}

	private static Cipher cipher(int mode, String pass, byte[] salt, byte[] iv) throws GeneralSecurityException {
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec(pass.toCharArray(), salt, 65536, 256)).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}
