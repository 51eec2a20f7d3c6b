/*
 * Returns the MD5 digest as two lowercase hex digits per byte, or null if the digest cannot be
 * computed.
 */
package com.garlanix.taozhubao.util;

import java.security.MessageDigest;

/**
 * MD5摘要，结果为小写十六进制字符串
 */
public class MD5 {
	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder sb = new StringBuilder();
			for (byte b : md) {
				// b & 0xff stops negative bytes from sign-extending, e.g. byte -1 becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
