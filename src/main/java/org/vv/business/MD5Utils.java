/*
 * Hashes a string with MD5 and writes the 16 digest bytes as 32 lowercase hex characters.
 */
package org.vv.business;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
	/**
	 * Lowercase hex MD5 of the UTF-8 bytes, e.g. "" gives "d41d8cd98f00b204e9800998ecf8427e".
	 */
	public static String toMd5(String s) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// The mask turns each signed byte into an int from 0 to 255, so byte -1 becomes
				// 255 and prints "ff". The %02x format pads to two digits, so 10 prints "0a".
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch should not be reached. It is
			// rethrown unchecked so that callers need no catch.
			throw new IllegalStateException(e);
		}
	}
}
