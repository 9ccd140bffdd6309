/*
 * Encodes a string by XOR-ing each character with a random key and emitting the key character
 * followed by a table lookup. Each call can give a different output, twice the padded length.
 */
package com.ng.ad.utils;

public class TextEncoder {
	public static String encodeString(String paramString) {
		String str = "";
		new String("");
		new String();
		new String();
		// Null or empty input returns "" without encoding.
		if ((paramString != null) && (paramString.length() != 0)) {
			// Inputs shorter than 8 characters are padded with char 1, so "abc" gains five of them
			// and yields 16 output characters.
			for (int i = paramString.length(); i < 8;) {
				paramString = new StringBuilder(String.valueOf(paramString))
				.append((char) 0x1).toString();

				i = paramString.length();
			}

			for (int j = 0; j <= paramString.length() - 1; ++j) {
				int k;
				int m;
				char c;
				do {
					// Starting from a random key in 0–100, k is decremented until the XOR lands in
					// 0..90 or k reaches 0.
					for (k = (int) Math.rint(Math.random() * 100.0D); (k > 0) && (((paramString.charAt(j)
							^ ((char) k)) < 0) || ((paramString.charAt(j)
									^ ((char) k)) > 90));)
						--k;

					m = paramString.charAt(j) ^ (char) k;

					c = (m <= 93) ? "zxcvbnm,./asdfghjkl;'qwertyuiop[]\\1234567890-=` ZXCVBNM<>?:LKJHGFDSAQWERTYUIOP{}|+_)(*&^%$#@!~"
							.charAt(m) : 0;
				}
				// Retries until the key is in 36..121 and is not 124, 39 or 44, and the mapped
				// character is not '|', '\'' or ','.
				while (((k <= 35) || (k >= 122) || (k == 124) || (k == 39)
						|| (k == 44) || (c == '|') || (c == '\'') || (c == ',')));

				char c1 = "zxcvbnm,./asdfghjkl;'qwertyuiop[]\\1234567890-=` ZXCVBNM<>?:LKJHGFDSAQWERTYUIOP{}|+_)(*&^%$#@!~"
						.charAt(paramString.charAt(j) ^ ((char) k));

				str = new StringBuilder(String.valueOf(str))
				.append((char) k).append(c1).toString();
			}

			return str;
		}
		return str;
	}
}
