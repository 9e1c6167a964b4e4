/*
 * Converts a Serializable object to a string of letters and back: serialize writes Java
 * serialization bytes and encodes them, and deserialize decodes them and reads the object. A null
 * object becomes an empty string, and a null or empty string becomes null.
 */
package com.selnorio.android.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer {

	public static String serialize(Serializable obj) throws IOException {
		if (obj == null) {
			return "";
		}
		ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
		ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
		objStream.writeObject(obj);
		objStream.close();

		return encodeBytes(serialObj.toByteArray());
	}

	public static Object deserialize(String str) throws IOException,
			ClassNotFoundException {
		if (str == null || str.length() == 0) {
			return null;
		}

		ByteArrayInputStream serialObj = new ByteArrayInputStream(
				decodeBytes(str));
		ObjectInputStream objStream = new ObjectInputStream(serialObj);
		return objStream.readObject();
	}

	public static String encodeBytes(byte[] bytes) {
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Each byte becomes two letters from 'a' to 'p', high nibble first, so 0x3C gives 'd'
			// (3) then 'm' (12); the & 0xF strips the sign bits of negative bytes.
			strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a')));
			strBuf.append((char) (((bytes[i]) & 0xF) + ((int) 'a')));
		}

		return strBuf.toString();
	}

	public static byte[] decodeBytes(String str) {
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < str.length(); i+=2) {
			char c = str.charAt(i);
			// Reverses encodeBytes, so "dm" gives (3<<4)+12 = 60; an odd-length string throws on
			// charAt(i+1).
			bytes[i/2] = (byte) ((c -'a') << 4);
			c = str.charAt(i+1);
			bytes[i/2] += (c - 'a');
		}
		
		return bytes;
	}
}
