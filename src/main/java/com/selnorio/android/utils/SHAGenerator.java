/*
 * Returns the SHA-1 of a string's default-charset bytes as lowercase hex; BigInteger drops leading
 * zeros, so a result may be shorter than 40 characters. Returns null if SHA-1 is unavailable.
 */
package com.selnorio.android.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHAGenerator {
    public static final String generate(final String message) {
    	String SHAhash = null;
    	try {
			MessageDigest digest = java.security.MessageDigest.getInstance("SHA-1");
			digest.update(message.getBytes());
			SHAhash = new BigInteger(1, digest.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {//nunca debe de pasar
		}
    	return SHAhash;
    }
}
