/*
 * Receives a rendered bitmap through onOk, or an error Bundle through onError.
 */
package com.selnorio.android.puma.sync.tasks;

import android.graphics.Bitmap;
import android.os.Bundle;

public interface ImagePixelsCallbacks {
    public void onOk(Bitmap img);
    public void onError(Bundle errorBundle);
}
