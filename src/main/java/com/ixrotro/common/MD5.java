/*
 * Hashes bytes with MD5 and returns the 16-byte digest as 32 lowercase hex digits, two per byte
 * (10 gives 0a), or null if MD5 is unavailable.
 */
package com.ixrotro.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * 计算数据的MD5，返回小写十六进制字符串
	 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(buffer)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
