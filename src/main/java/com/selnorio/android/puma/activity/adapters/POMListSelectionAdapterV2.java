/*
 * Lists monitoring records as rows with a title, an optional selection toggle and a register
 * button that opens a dialog of the record's points. In directed mode (dirigido), each row's
 * toggle adds the record to, or removes it from, two parallel selection lists keyed by the id of
 * its first point. Those ids are then pushed to the hosting activity when it is a
 * PomTabListSelectionActivityDirigidosNuevo. The register dialog is backed by the inner
 * AlertListPomsAdapter, which polls the shared PumaGlobalLocationManager every two seconds to
 * write distances into visible point rows; its timer is cancelled when the dialog is dismissed. A
 * point's create button dismisses the dialog and starts POMEditWizardActivityV2 with a bundle
 * built from the adapter's layer fields and either the point or its database record.
 */
package com.selnorio.android.puma.activity.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnorio.android.R;
import com.selnorio.android.puma.activity.POMEditWizardActivityV2;
import com.selnorio.android.puma.activity.POMListSelectionActivity;
import com.selnorio.android.puma.activity.PomTabListSelectionActivityDirigidosNuevo;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.DataMonitoreo;
import com.selnorio.android.puma.model.MonitoreosV2;
import com.selnorio.android.puma.model.PointsMonitoreo;
import com.selnorio.android.ubicacion.PumaGlobalLocationManager;
import com.selnorio.android.utils.PumaAlertDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class POMListSelectionAdapterV2 extends ArrayAdapter<MonitoreosV2>{
	private static final String TAG = "puma";
	/**
	 * Selected records in click order, kept in step with mSelectedTitles, which holds the same
	 * entries' first point ids as strings and is the list used for duplicate checks and handed to
	 * SaveFilters.
	 */
	private final ArrayList<MonitoreosV2> mSelectedRows = new ArrayList<MonitoreosV2>();
	private final ArrayList<String> mSelectedTitles = new ArrayList<String>();
	private Context mContext;
	private final LayoutInflater layoutInflater;
	/**
	 * Dialog opened by the most recent register click; each point row's create button dismisses it
	 * through this field before starting the wizard.
	 */
	private AlertDialog mAlert;

    private TextView txtDistance;
	
	private String layerTipo = "";
	private String layerUuid = "";
    private int layerLoteId = 0;
    private int layerCampoId = 0;
	/**
	 * These layer and user values are copied unchanged into every wizard launch bundle.
	 */
	private final int userId, layerCampaniaId, indiceVerdeSelectedCount, layerImageCampaniaId;
	private Boolean dirigido = false;
	private int layerTipoId = 0;
	private Location mLocation;
	
	public POMListSelectionAdapterV2(Context context, List<MonitoreosV2> 
	objects, String layerTipo, int layerTipoId, int layerCampaniaId, int layerImageCampaniaId,
			int userId, String layerUuid, int indiceVerdeSelectedCount, int layerLoteId, int layerCampoId, boolean dirigido)
	{
		// Resource id 0 is passed because getView inflates points_selection_row itself and never
		// relies on ArrayAdapter's default row creation.
		super(context, 0, objects);
		this.mContext = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.layerTipo = layerTipo;
		this.layerTipoId = layerTipoId;
		this.dirigido = dirigido;
		this.layerCampaniaId = layerCampaniaId;
		this.layerImageCampaniaId = layerImageCampaniaId;
		this.userId = userId;
		this.layerUuid = layerUuid;
		this.indiceVerdeSelectedCount = indiceVerdeSelectedCount;
		this.layerLoteId = layerLoteId;
		this.layerCampoId = layerCampoId;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{	
		Holder holder = null;
		View retval = null;

		// we need to create a new view
		if (convertView == null)
		{	
			// A new row inflates the layout and stores its looked-up views in the tag, so a
			// recycled row reuses them without repeated findViewById calls.
			holder = new Holder();
			retval = layoutInflater.inflate(R.layout.points_selection_row, null);
			
			holder.setTextViewTitle((TextView)retval.findViewById(R.id.textViewTitle));
			holder.setToggleButton((ToggleButton)retval.findViewById(R.id.toggleGroupSelected));
			holder.setRegistrarButton((Button)retval.findViewById(R.id.btnRegistrarPOM));
			
			retval.setTag(holder);
		}
		// or we update a view
		else
		{
			holder = (Holder)convertView.getTag();
			retval = convertView;
		}

		// assign the data to the view
		final MonitoreosV2 monitoreo = getItem(position);
		
		if(dirigido == true){
			// Directed mode requires every record to have at least one data entry with at least
			// one point; get(0) throws otherwise.
			String tituloLevantamiento = monitoreo.getListData().get(0).getListPoints().get(0).getTitulo();
			if(tituloLevantamiento.toString().equals("null")) 
			{
				//Si el titulo del punto es la cadena "null" se usa el titulo del monitoreo
				tituloLevantamiento = monitoreo.getTitulo();
			}
			
			holder.getTextViewTitle().setText(tituloLevantamiento);
			
			// The position is read from the tag at click time rather than captured, so a recycled
			// view reports its current item; the listener is also replaced on every bind.
			holder.getToggleButton().setTag(position);
			holder.getToggleButton().setChecked(monitoreo.getChecked());
			holder.getToggleButton().setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					boolean checked = ((ToggleButton) v).isChecked();
					int currentPos = (Integer)v.getTag();
					
					final MonitoreosV2 item = getItem(currentPos);
					// Writing the state back to the model lets the next bind of this item restore
					// the toggle through setChecked.
					getItem(currentPos).setChecked(checked);
					
					// Adds only when the id is not yet tracked; an unchecked toggle takes the else
					// branch and removes both the record and its id.
					if(checked && !mSelectedTitles.contains(item.getListData().get(0).getListPoints().get(0).getId()+""))
					{
						mSelectedRows.add(item);
						mSelectedTitles.add(item.getListData().get(0).getListPoints().get(0).getId()+"");
					}
					else
					{
						mSelectedRows.remove(item);
						mSelectedTitles.remove(item.getListData().get(0).getListPoints().get(0).getId()+"");  
					}
					
					// The full id list is sent on every change, so the activity receives the
					// current selection rather than a delta.
					if(mContext instanceof PomTabListSelectionActivityDirigidosNuevo){
						((PomTabListSelectionActivityDirigidosNuevo) mContext).SaveFilters(mSelectedTitles);
					}
				}
			});
			
			
		}
		else{
			holder.getTextViewTitle().setText(monitoreo.getTitulo());
			// Outside directed mode nothing can be selected, so the toggle is hidden and
			// getSelectedRows stays empty.
			holder.getToggleButton().setVisibility(View.GONE);
		}
		holder.getRegistrarButton().setTag(position);
		holder.getRegistrarButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				int currentPos = (Integer)v.getTag();
								
				final MonitoreosV2 item = getItem(currentPos);
								
				// Flattens the points of every data entry of the record into one list; a record
				// with no data or no points opens no dialog.
				ArrayList<PointsMonitoreo> list = new ArrayList<>();
				
				if(item.getListData() != null && item.getListData().size() != 0){
					for(DataMonitoreo data : item.getListData()){
						for(PointsMonitoreo point : data.getListPoints()){
							list.add(point);
						}
					}
				}
				
				if(list.size()!=0){
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
					alertDialog.setIcon(R.drawable.marker_red);
					alertDialog.setTitle(R.string.lbl_seleccione_punto);
	
					LayoutInflater inflater = LayoutInflater.from(getContext());
					View selectorView = inflater.inflate(R.layout.layer_selection_data, parent, false);
	
					final ListView listaFiltrada = (ListView) selectorView.findViewById(R.id.listView1);
					// Creating this adapter starts its two-second location timer immediately,
					// before the dialog is shown.
					final AlertListPomsAdapter adapta = new AlertListPomsAdapter(list , getContext());
					
					listaFiltrada.setAdapter(adapta);
	
					alertDialog.setView(selectorView);
					mAlert = alertDialog.create();
					// Cancelling the timer on dismiss stops further location polling; without it
					// the timer thread would keep posting updates for a list that is no longer
					// shown.
					mAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							adapta.timer.cancel();
						}
					});
	
					mAlert.show();
				}
			}
		});
		
		// Records already checked in the model are registered when their row is first bound, so a
		// preselected record appears in getSelectedRows only after its row has been displayed; the
		// contains check stops repeated binds from adding it twice.
		if(dirigido && monitoreo.getChecked() && !mSelectedTitles.contains(monitoreo.getListData().get(0).getListPoints().get(0).getId()+""))
		{
			mSelectedRows.add(monitoreo);
			mSelectedTitles.add(monitoreo.getListData().get(0).getListPoints().get(0).getId()+"");
		}

		return(retval);
	}
	
	static class Holder
	{
		TextView textViewTitle;
		ToggleButton toggleButton;
		
		Button registrarButton;

		TextView getTextViewTitle() {
			return textViewTitle;
		}

		void setTextViewTitle(TextView textViewTitle) {
			this.textViewTitle = textViewTitle;
		}

		ToggleButton getToggleButton() {
			return toggleButton;
		}

		void setToggleButton(ToggleButton toggleButton) {
			this.toggleButton = toggleButton;
		}

		Button getRegistrarButton() {
			return registrarButton;
		}

		void setRegistrarButton(Button registrarButton) {
			this.registrarButton = registrarButton;
		}
		
	}

	/**
	 * Returns the adapter's own list, not a copy, so later toggles change what the caller holds.
	 */
	public ArrayList<MonitoreosV2> getSelectedRows()
	{
		return mSelectedRows;
	}
	
	/**
	 * Backs the point dialog with one row per point showing a description, a distance label and a
	 * create button, with distances refreshed from the location timer.
	 */
	class AlertListPomsAdapter  extends BaseAdapter{
		final ArrayList<PointsMonitoreo> mData;
		final Context mContext;
		final LayoutInflater inflater;
		/**
		 * Bound to the looper of the constructing thread; timer runs are posted through it so that
		 * view updates do not execute on the Timer's background thread.
		 */
		final Handler handler = new Handler();
		final Timer timer;
		final TimerTask timerTask;
		/**
		 * Captured on the first getView call and used by MakeUseOfNewLocation to reach the
		 * ListView's child rows; while it is null, location updates do nothing.
		 */
		ViewGroup parent;
		
		private Location mLocation;
		
		AlertListPomsAdapter(ArrayList<PointsMonitoreo> data, Context context) {
			this.mData = data;
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
			timer = new Timer();
	        // Revisa la ubicacion cada 2 segundos en el hilo principal
	        timerTask = new TimerTask() {
	            @Override
	            public void run() {
	                handler.post(new Runnable() {
	                    public void run() {
	                    	CheckNewLocation();
	                    }
	                });
	            }
	        };
	        // First run after 2000 ms, then every 2000 ms until the dialog's dismiss listener
	        // cancels the timer.
	        timer.schedule(timerTask, 2000, 2000);
		}
		
		/**
		 * Starts the shared location manager when it is stopped and the selection activity is
		 * still active, and otherwise cancels this task so that polling ends. When the manager is
		 * running and its last fix is non-null, that fix is pushed into the visible rows.
		 */
		private void CheckNewLocation()
		{
			try
			{
				if(!PumaGlobalLocationManager.getInstance().IsStarted())
				{
					if(POMListSelectionActivity.active)
					{
						PumaGlobalLocationManager.getInstance().startUpdatingLocation();
					}
					else
					{
						// Cancels only the task; the Timer itself is cancelled by the dialog's
						// dismiss listener.
						timerTask.cancel();
					}
				}

				if(PumaGlobalLocationManager.getInstance().IsStarted()) {
					mLocation = PumaGlobalLocationManager.getInstance().getLastLocation();

					if(mLocation != null)
					{
						MakeUseOfNewLocation(mLocation);
					}
				}
			}
			catch(Exception ex)
			{
				// Any failure, including a NumberFormatException from a point's coordinate
				// strings, is logged and shown to the user instead of escaping the posted
				// Runnable.
				Log.e(TAG, ex.getLocalizedMessage());
				PumaAlertDialog.createSimpleAlertDialog(mContext, "Error GPS: " + ex.getLocalizedMessage());
			}
		}
		
	    /**
	     * Only rows that are currently attached and whose point has coordinates are updated. Child
	     * index loop is paired with mData index first visible position plus loop.
	     */
	    void MakeUseOfNewLocation(Location location) 
	    {
	    	if(parent != null)
	    	{
	    		// Iterates up to the adapter's total count, not the child count; indexes beyond
	    		// the attached children return null from getChildAt and are skipped.
	    		for(int loop = 0; loop < ((ListView)parent).getCount(); loop++)
	    		{
	    			if(location!=null){
	    				mLocation = location;
	    				RelativeLayout vwParentRow = (RelativeLayout)parent.getChildAt(loop);
	    				if(vwParentRow!=null){
	    					PointsMonitoreo pom = mData.get(((ListView)parent).getFirstVisiblePosition() + loop);
	    					if(pom.getLatitud()==null || pom.getLongitud()==null)
	    						continue;
	
	    		            // Locale.US symbols force a dot as the decimal separator; with the
	    		            // pattern #.00 a value below one has no leading zero, so 0.5 prints as
	    		            // .50.
	    		            final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
	    		            final DecimalFormat decforma = new DecimalFormat("#.00", symbols);
	
	    		    		float distance[] = new float[1];
	
	    		    		// Coordinates are stored as strings and parsed here; the distance in
	    		    		// metres lands in distance[0].
	    		    		Location.distanceBetween(location.getLatitude(), location.getLongitude(),
	    		    				Double.valueOf(pom.getLatitud()), Double.valueOf(pom.getLongitud()), distance);
	
	    		    		String mUnidad = " m";
	    		    		float mDistancia = distance[0];
	
	    		    		// Example: 1534.2 m exceeds 1000 and shows as 1.53 km, while 850 m
	    		    		// shows as 850.00 m; exactly 1000 stays in metres.
	    		    		if(mDistancia > 1000)
	    		    		{
	    		    			mUnidad = " km";
	    		    			mDistancia = mDistancia / 1000;
	    		    		}
	
	    		    		//TODO: Revisar si es un listview
	    		    		TextView rowDistance = (TextView)vwParentRow.findViewById(R.id.distancia);
	     	    			rowDistance.setText(decforma.format(mDistancia) + mUnidad);
	    	    		}
	    			}
	    		}
	    	}

	    }
	

		public int getCount() { 
			return mData.size(); 
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Builds a point row, refreshes distances at once if a fix is available, and wires the
		 * create button to launch the wizard.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi=convertView;
			if(convertView==null)
				vi = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pom_item_alert_selection, null);

			if(this.parent==null)
				this.parent = parent;
			
			PointsMonitoreo pom = mData.get(position);

			TextView descripcion = (TextView)vi.findViewById(R.id.descripcion);
			txtDistance = (TextView)vi.findViewById(R.id.distancia);
			Button createnewButton = (Button)vi.findViewById(R.id.createNew);
			Button updateExistanceButton = (Button)vi.findViewById(R.id.updateExistant);
			
			// Example: cultivo Soja with description Norte gives Punto Soja - Norte; with both
			// blank, the text is Punto followed by a space.
			String cultivo  = "Punto ";
			          cultivo += (pom.getNameCultivo() != null && pom.getNameCultivo().trim().length() > 0 ? pom.getNameCultivo() : "");
			String desc     = cultivo 
						   + (pom.getDescription() != null && pom.getDescription().trim().length() > 0 ? " - " + pom.getDescription() : ""); 
			txtDistance.setVisibility(View.GONE);
			updateExistanceButton.setVisibility(View.GONE);
			
			if(PumaGlobalLocationManager.getInstance().IsStarted()) 
	    	{
				mLocation = PumaGlobalLocationManager.getInstance().getLastLocation();
	    	}
			
			// Refreshes distances for the rows already attached instead of waiting up to two
			// seconds for the timer.
			if(PumaGlobalLocationManager.getInstance().IsStarted()) {
				mLocation = PumaGlobalLocationManager.getInstance().getLastLocation();

				if(mLocation != null)
				{
					MakeUseOfNewLocation(mLocation);
				}
			}
	    	
			
			createnewButton.setEnabled(true);
			createnewButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The dialog is dismissed first, which also cancels the location timer through
					// the dismiss listener, before the wizard is launched.
					mAlert.dismiss();
					if(dirigido == true)
					{
						Intent intent;
						// Directed mode reloads the point's data record from the database, so the
						// wizard receives the stored category, estimate, formula and coordinates
						// rather than the list item's values.
						PumaDBHelper pumaDBHelper = new PumaDBHelper(getContext());
						try
						{
							DataMonitoreo dataM = pumaDBHelper.buscarDataMonitoreoV2(pom.getIdData());
							
							// The point id and formula come from the first point of the loaded
							// record, not from the clicked point.
							int vPointID = dataM.getListPoints().get(0).getId();
							int vCategoryID = dataM.getIdCategory();
							String vDataID = dataM.getIdMonitoring_data();
							int vIDMonitoreo = dataM.getIdMonitoreo();
							
							String vEstimacion = dataM.getEstimacion();
							String vFormula = dataM.getListPoints().get(0).getFormula();
							
							// Missing coordinates are sent as 0.0.
							double vLatitude = (dataM.getLatitud() != null ? Double.valueOf(dataM.getLatitud()) : 0);
				           	double vLongitude = (dataM.getLongitud() != null ? Double.valueOf(dataM.getLongitud()) : 0);
				           	
				           
				           	Bundle bundle = new Bundle();
							intent = new Intent(getContext() , POMEditWizardActivityV2.class);
							bundle.putInt("LAYER_IMAGE_CAMPANIA_ID", layerImageCampaniaId);
							bundle.putString("LAYER_TIPO", layerTipo);
							bundle.putString("LAYER_UUID", layerUuid);
							bundle.putInt("LAYER_TIPO_ID", layerTipoId);
							bundle.putInt("CURRENT_USER_ID", userId);
							bundle.putBoolean("FROM_LAYER_MAP", true);
							bundle.putInt("LAYER_PRODUCTOR_ID", pom.getIdProductor());
							bundle.putInt("LAYER_CAMPO_ID", pom.getIdCampo());
							bundle.putInt("LAYER_LOTE_ID", pom.getIdLote());
							bundle.putInt("LAYER_CAMPANIA_ID", pom.getIdCampania());
							bundle.putString("POM_UUID", "");
							bundle.putBoolean("UPDATING", true);
							bundle.putString("LAYER_UUID", "");
							
							bundle.putString("UU_ID", "");
							
							bundle.putInt("POINT_ID", vPointID);
							bundle.putInt("CATEGORY_ID", vCategoryID);
							bundle.putString("DATA_ID", vDataID);
							bundle.putInt("MONITOREO_ID", vIDMonitoreo);

							bundle.putDouble("LATITUDE", vLatitude);
							bundle.putDouble("LONGITUDE", vLongitude);
							bundle.putString("ESTIMACION", vEstimacion);
							bundle.putString("FORMULA", vFormula);
							
							intent.putExtras(bundle);
							getContext().startActivity(intent);
							
							
						}
						finally
						{
							// Closes the helper even when the lookup or the launch throws.
							pumaDBHelper.close();
						}
					
					}
					else{
						
						Bundle bundle = new Bundle();
						Intent intent = new Intent(getContext() , POMEditWizardActivityV2.class);
						bundle.putInt("LAYER_IMAGE_CAMPANIA_ID", layerImageCampaniaId);
						bundle.putString("LAYER_TIPO", layerTipo);
						bundle.putString("LAYER_UUID", layerUuid);
						bundle.putInt("LAYER_TIPO_ID", layerTipoId);
						bundle.putInt("CURRENT_USER_ID", userId);
						
						bundle.putBoolean("FROM_LAYER_MAP", true);
						bundle.putInt("LAYER_PRODUCTOR_ID", pom.getIdProductor());
						bundle.putInt("LAYER_CAMPO_ID", pom.getIdCampo());
						bundle.putInt("LAYER_LOTE_ID", pom.getIdLote());
						bundle.putInt("LAYER_CAMPANIA_ID", pom.getIdCampania());
			
						bundle.putInt("POINT_ID", pom.getId());
						bundle.putInt("CATEGORY_ID", pom.getIdCategory());
						bundle.putString("DATA_ID", pom.getIdData());
						bundle.putString("FORMULA", pom.getFormula());
						bundle.putInt("MONITOREO_ID", pom.getIdMonitoreo());
						
						
						// Outside directed mode an empty estimate is sent and the point's own ids
						// and formula are used; the lote and campo values also go under camelCase
						// keys next to the LAYER_ keys.
						bundle.putString("ESTIMACION", "");
						bundle.putString("UU_ID", "");
						
						bundle.putInt("layerLoteId",layerLoteId);
						bundle.putInt("layerCampoId",layerCampoId);
						intent.putExtras(bundle);
						Log.d("POM" , bundle.toString());
						getContext().startActivity(intent);
						
					}
				}
			});
			descripcion.setText(desc);
			txtDistance.setText(R.string.lbl_s_d);
			
			return vi;
		}
		
	}

}
