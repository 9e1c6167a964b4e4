package com.selnorio.android.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Keeps a number to at most digitsBeforeZero digits before the decimal point and
 * digitsAfterZero after it, with an optional leading minus sign. An edit that would break that
 * is rejected as a whole and the text stays as it was.
 */
public class DecimalDigitsInputFilter implements InputFilter {
	private final Pattern mPattern;

	public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
		mPattern = Pattern.compile("-?[0-9]{0," + digitsBeforeZero + "}(\\.[0-9]{0," + digitsAfterZero + "})?");
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString()
				+ source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		if (mPattern.matcher(result).matches()) {
			return null;
		}
		return dest.subSequence(dstart, dend);
	}
}
