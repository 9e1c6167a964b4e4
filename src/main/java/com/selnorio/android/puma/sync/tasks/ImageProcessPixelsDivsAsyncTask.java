/*
 * Computes, off the UI thread, the list of ImagePoint entries for a layer within a given maximum
 * width and height, and delivers it to an ImagePixelsDivsCallbacks. All inputs arrive in the first
 * Bundle under fixed keys, and the selected monitoring points are also kept in mPomsSelected. A
 * null result, from a missing layer or any exception, becomes onError with a fixed message under
 * "Error".
 */
package com.selnorio.android.puma.sync.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.selnorio.android.puma.model.Coordenada;
import com.selnorio.android.puma.model.ImagePoint;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.LoginModel;
import com.selnorio.android.puma.model.PuntoMonitoreoExtended;
import com.selnorio.android.utils.ImageUtilities;

import java.util.ArrayList;

//Construye la lista de puntos de imagen para la capa recibida
public class ImageProcessPixelsDivsAsyncTask extends AsyncTask<Bundle, Message, ArrayList<ImagePoint>> {
	private static final String TAG = "puma.imagetask";

	private final ImagePixelsDivsCallbacks mCallbacks; //contendrá el evento de finalizacion de las tareas submitidas
	private LoginModel mLoginResult;

	private final Object lock_attach_callback=new Object();
	private final Context mParent;
	/**
	 * Holds the monitoring points read from the bundle. It is null until doInBackground reads
	 * them.
	 */
	private ArrayList<PuntoMonitoreoExtended> mPomsSelected;

	public ImageProcessPixelsDivsAsyncTask(Context context, ImagePixelsDivsCallbacks callback) {
		mParent=context;
		mCallbacks=callback;
    mPomsSelected = null;
	}

	@Override
    protected ArrayList<ImagePoint> doInBackground(Bundle... params) {
    	ArrayList<ImagePoint> listOfImagePoints;
    	
    	try {

				Layer layer=(Layer)params[0].getSerializable("Layer");				
	
				// Returns before reading the dimensions, so a missing layer produces the same
				// error callback as an exception.
				if (layer == null ) return null;
				// Bundle.getInt yields 0 for an absent key. Missing height, width, layer campaign
				// id or user id therefore reach GetImagePoints as zero instead of failing here.
				int vMaxImageHeight = params[0].getInt("height");
				int vMaxImageWidth = params[0].getInt("width");
				int vLayerCampaniaId = params[0].getInt("layerCampaniaId");
				int vCurrentUser = params[0].getInt("userId");
				Coordenada coordenada = (Coordenada)params[0].getSerializable("Coordenada");
				ArrayList listPuntosInteres = (ArrayList)params[0].getSerializable("PuntoInteresExtended");
        // Unchecked cast: a list holding other element types is only detected once GetImagePoints
        // uses its elements, and that failure is caught below.
        mPomsSelected = (ArrayList <PuntoMonitoreoExtended>)params[0].getSerializable("PuntoMonitoreoExtended");
				listOfImagePoints = ImageUtilities.GetImagePoints(vMaxImageWidth, vMaxImageHeight, layer, vLayerCampaniaId, vCurrentUser, listPuntosInteres, mPomsSelected, coordenada);

				
				return listOfImagePoints;

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,e.toString());
			return null;
		}
    } //doInBackground
	  
	@Override
    protected void onPostExecute(final ArrayList<ImagePoint> result) { 	  

		// Runs on the UI thread after doInBackground. A null result covers both the missing-layer
		// case and caught exceptions, and no callback means nothing is reported.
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
