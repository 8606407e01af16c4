/*
 * Hashes a string's UTF-8 bytes with MD5; the tests compare stored passwords against its result.
 */
package com.torsavik.homeparnter.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，密码只以摘要发给服务器
 */
public class MD5Code {

	/**
	 * 32 位小写十六进制
	 */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// The mask keeps each byte in 0–255, so -1 prints as ff; 16 bytes give 32 digits.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
