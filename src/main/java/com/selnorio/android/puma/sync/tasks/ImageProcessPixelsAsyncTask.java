/*
 * Draws interest points, monitoring points and a current coordinate onto a layer's stored image in
 * the background, then returns the bitmap to an ImagePixelsCallbacks on the UI thread. All inputs
 * come from the first Bundle passed to execute, under fixed keys. A missing layer or any exception
 * turns into a null bitmap, which onPostExecute reports through onError with a fixed message under
 * "Error".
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
import com.selnorio.android.puma.model.LoginModel;
import com.selnorio.android.utils.ImageUtilities;

import java.util.ArrayList;

public class ImageProcessPixelsAsyncTask extends AsyncTask<Bundle, Message, Bitmap> {
	private static final String TAG = "puma.imagetask";
	private final ImagePixelsCallbacks mCallbacks;
	private LoginModel mLoginResult;
	/**
	 * Guards the read of mCallbacks in onPostExecute. No method in this class reassigns
	 * mCallbacks.
	 */
	private final Object lock_attach_callback=new Object();
	private final Context mParent;

	public ImageProcessPixelsAsyncTask(Context context, ImagePixelsCallbacks callback) {
		mParent=context;
		mCallbacks=callback;
	}


	@Override
    protected Bitmap doInBackground(Bundle... params) {
    	
    	try {
			// Only the first Bundle is read. A missing "Layer" key returns null before the other
			// keys are touched.
			Layer layer=(Layer)params[0].getSerializable("Layer");
			if (layer==null)	return null;
			
			Coordenada point=(Coordenada)params[0].getSerializable("Coordenada");
                        ArrayList arrayDataPuntoInteres = (ArrayList)params[0].getSerializable("PuntoInteresExtended");
                        ArrayList arrayDataPuntoMonitoreo = (ArrayList)params[0].getSerializable("PuntoMonitoreoExtended");
			// The layer's byte array is decoded into a Bitmap on each run and passed, with the
			// layer's extent, the two point lists and the coordinate, to
			// ImageUtilities.addPointsToImageXY.
			return ImageUtilities.addPointsToImageXY(BitmapFactory.decodeByteArray(layer.getImage(),0,layer.getImage().length), 
					layer.getExtent() , arrayDataPuntoInteres, arrayDataPuntoMonitoreo, point, true);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,e.toString());
			return null;
		}
    }
	  
	@Override
    protected void onPostExecute(final Bitmap result) { 	  

		synchronized (lock_attach_callback) {
    	  
	    	   if (mCallbacks!=null ) {
	    			if (result!=null) {
	    				mCallbacks.onOk(result);
	    			} else {
	    				Bundle b=new Bundle();
	    				b.putString("Error", "Ha ocurrido un error en la generacion dinámica de imagen de coordenadas.");
	    				mCallbacks.onError(b);
	    			}
	    	   }
		}
	}
 
}
