package com.selnorio.android.utils;

/**
 * A big and a small (thumbnail) encoding of the same image.
 */
public class TwoImagesBigAndSmall {
	private byte[] imageBig;
	private byte[] imageSmall;

	public void setImageBig(byte[] imageBig) {
		this.imageBig = imageBig;
	}

	public void setImageSmall(byte[] imageSmall) {
		this.imageSmall = imageSmall;
	}
}
