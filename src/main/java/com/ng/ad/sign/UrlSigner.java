/*
 * Builds request tokens by joining the fields with "&" in a fixed order per method, with the
 * secret placed among them, and hashing that text with MD5 into 32 hex digits. The order of the
 * concatenation, not the order of the parameters, decides the token, so any reordering changes
 * every token.
 */
package com.ng.ad.sign;

import java.security.MessageDigest;

/**
 * 请求的token：参数与密钥拼接后的MD5。
 */
public class UrlSigner {

	/**
	 * Each byte is masked with 0xff before formatting so negative bytes do not sign-extend, giving
	 * two hex digits per byte in the case chosen by upper. Any exception gives an empty string
	 * instead of propagating.
	 */
	private static String md5(String text, boolean upper) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format(upper ? "%02X" : "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String signBannerRequest(int adCount, int width, int height, String model, String imei,
			String prodId, String secret) {
		// Example: 1, 320 and 50 give a text starting "1&320&50&", followed by model, imei, prodId
		// and secret.
		return md5(adCount + "&" + width + "&" + height + "&" + model + "&" + imei + "&" + prodId + "&" + secret, false);
	}

	public static String signShowRequest(String imei, String prodId, String secret, String model) {
		// Model is placed after prodId here, although it is the last parameter.
		return md5(imei + "&" + prodId + "&" + model + "&" + secret, false);
	}

	public static String signQueryE(String imei, String prodId, String secret) {
		// The text is the same as in signQueryLower; only the hex case differs.
		return md5(imei + "&" + prodId + "&" + secret, true);
	}

	public static String signQueryLower(String imei, String prodId, String secret) {
		return md5(imei + "&" + prodId + "&" + secret, false);
	}
}
