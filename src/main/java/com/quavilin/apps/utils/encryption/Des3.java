package com.quavilin.apps.utils.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Triple-DES (CBC, PKCS5) over UTF-8 text, Base64 without line breaks. Codes the "data" field of
 * the requests, the t_init reply and the saved password; the server uses the same key and IV.
 */
public class Des3 {
	private final static String secretKey = "Hoscco4TeacherAppSecret!";
	private final static String iv = "20170101";

	public static String encode(String plainText) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	public static String decode(String encryptText) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encryptText.trim(), Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("desede").generateSecret(new DESedeKeySpec(secretKey.getBytes(StandardCharsets.UTF_8))),
				new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
		return cipher;
	}
}
