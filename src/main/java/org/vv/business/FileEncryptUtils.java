package org.vv.business;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The data files catelog.xml and the poem files are AES-128 (ECB, PKCS#5 padding) encrypted with
 * this key; index.xml and favorite.xml are plain.
 */
public class FileEncryptUtils {
	private static final String KEY = "org.vv.classify!";

	public static Cipher getDecodeAESCipher() throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
		return cipher;
	}
}
