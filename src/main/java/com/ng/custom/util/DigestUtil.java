/*
 * Each of the 16 digest bytes becomes two digits, high nibble first. Character.forDigit with radix
 * 16 gives lowercase letters.
 */
package com.ng.custom.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 of some bytes as 32 lower-case hex digits: cache file names, cache keys and password hashes. */
public class DigestUtil {

	public static String digest(byte[] data) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// The 0xf mask after the shift drops the sign bits, so the byte -1 gives "ff".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java and Android runtime has MD5.
			throw new IllegalStateException(e);
		}
	}
}
