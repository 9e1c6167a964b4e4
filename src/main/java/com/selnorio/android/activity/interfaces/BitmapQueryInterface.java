/*
 * Callback that reports whether an image was obtained, with its file name and bitmap.
 */
package com.selnorio.android.activity.interfaces;

import android.graphics.Bitmap;

public interface BitmapQueryInterface {
    public void onObtenerImagenResult(Boolean result, String filename, Bitmap bitmap);
}
