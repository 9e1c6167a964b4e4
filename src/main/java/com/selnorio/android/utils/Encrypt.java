package com.selnorio.android.utils;

/**
 * Encryption helper held by PumaDBAdapter. The adapter only builds it; no member is called yet.
 */
public class Encrypt {

	public Encrypt() {
	}
}
