/*
 * Receives the computed ImagePoint list through onOk, or an error Bundle through onError, from
 * ImageProcessPixelsDivsAsyncTask.
 */
package com.selnorio.android.puma.sync.tasks;

import android.os.Bundle;

import com.selnorio.android.puma.model.ImagePoint;

import java.util.ArrayList;

public interface ImagePixelsDivsCallbacks {
    public void onOk(ArrayList<ImagePoint> divs);
    public void onError(Bundle errorBundle);
}
