/*
 * Draws a track of points and a current position onto a layer's stored image in the background,
 * then returns the bitmap to an ImagePixelsCallbacks on the UI thread. Inputs come from the first
 * Bundle under "Layer", "TrackPoints" and "Coordenada". A missing layer or any exception gives
 * null, which onPostExecute turns into onError with a message under "Error".
 */
package com.selnorio.android.puma.sync.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.selnorio.android.puma.model.Coordenada;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.LayerExtent;
import com.selnorio.android.puma.model.LoginModel;
import com.selnorio.android.utils.ImageUtilities;

import java.util.ArrayList;

public class ImageTrackingProcessPixelsAsyncTask extends AsyncTask<Bundle, Message, Bitmap> {

  private static final String TAG = "puma.tracking.imagetask";
  private final ImagePixelsCallbacks mCallbacks;
  private LoginModel mLoginResult;

  private final Object lock_attach_callback = new Object();
  private final Context mParent;

  public ImageTrackingProcessPixelsAsyncTask(Context context, ImagePixelsCallbacks callback) {
    mParent = context;
    mCallbacks = callback;
  }


  @Override
  protected Bitmap doInBackground(Bundle... params) {

    try {
      Layer layer = (Layer) params[0].getSerializable("Layer");
      // Returns before decoding, so a bundle without a layer goes straight to the error callback.
      if (layer == null) {
        return null;
      }

      Bitmap newBmpImage = null;


      LayerExtent layerExtent = layer.getExtent();
      ArrayList trackingPoints = (ArrayList) params[0].getSerializable("TrackPoints");
      Coordenada pos = (Coordenada) params[0].getSerializable("Coordenada");
      // The layer's bytes are decoded into the background bitmap on each run and passed together
      // with the layer's extent.
      byte[] buffer = layer.getImage();
      Bitmap backgroundImage = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);

      // The two float arguments are fixed here and are not read from the bundle.
      newBmpImage = ImageUtilities.addTrackingPointsToImageXY(backgroundImage,
          layerExtent, trackingPoints, pos, 5f, 4f);

      return newBmpImage;
    }
    catch (Exception e) {
      // Only the exception text is logged, without a stack trace, before null is returned.
      Log.e(TAG, e.toString());
      return null;
    }
  }


  @Override
  protected void onPostExecute(final Bitmap result) {

    synchronized (lock_attach_callback) {
      if (mCallbacks != null) {
        if (result != null) {
          mCallbacks.onOk(result);
        }
        else {
          Bundle b = new Bundle();
          b.putString("Error", "ha ocurrido un error en la generacion dinamica de imagen de coordenadas.");
          mCallbacks.onError(b);
        }
      }
    }
  }

}
