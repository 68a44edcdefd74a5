/*
 * Hashes the bytes with SHA-1 and returns the 20-byte digest as 28 Base64 characters. NO_WRAP
 * leaves out the trailing line break.
 */
package com.zalneno.smw.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {
	/** Base64 of the SHA-1 digest of the bytes. */
	public static String getDigestOfString(byte[] bytes) {
		try {
			return Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(bytes), Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
