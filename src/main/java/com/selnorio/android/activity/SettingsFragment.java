/*
 * Builds the preference screen from R.xml.preferences and adds a campaign list preference for each
 * productor of the last user to the "preferenciasUsoAplicacion" category. Each list reads that
 * productor's campaigns from the local database, once when the screen is created and again on each
 * click, so campaigns added since then show up. Every entry value packs uuid, productor id and
 * campaign id separated by '|'. The default value is chosen by a year-then-name rule.
 */
package com.selnorio.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.Campania;
import com.selnorio.android.puma.model.Productor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * Mostrar todas las preferencias de usuario
 */
public class SettingsFragment extends PreferenceFragment {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		int lastUserId = PumaPreferences.getInstance().getLastUserId(getActivity());
		ArrayList<Productor> productores = null;
		PumaDBHelper dbHelper = new PumaDBHelper(getActivity()); 
		// The helper is closed in finally, even when building the preferences throws.
		try {
			productores = dbHelper.buscaSoloProductoresyCamposxUserId(lastUserId);
       	    
		   	PreferenceCategory prefCategory = (PreferenceCategory) findPreference("preferenciasUsoAplicacion");
		   	//bucle que recorre el array de productores y crea una opcion para cada uno de ellos
		   	if (productores != null) {       	   
		   		Iterator<Productor> it = productores.iterator();
		   		while (it.hasNext()) {
		   			final Productor productorActual = it.next();
		   			final ListPreference listCampaniaDefaultPorProductor = new ListPreference(getActivity());
		   			// The key includes the productor id, so each productor's choice is saved
		   			// separately.
		   			listCampaniaDefaultPorProductor
							.setKey("listCampaniaDefaultProductor_" + productorActual.getId());
		   			//aqui se va el nombre del productor
		   			listCampaniaDefaultPorProductor.setTitle(
		   					this.getString(R.string.lbl_camp_activa) + " " + productorActual.getRazonSocial());

		   			SettingsFragment.setListPreferenceCampaniasPorProductorData(listCampaniaDefaultPorProductor, getActivity(), productorActual.getId());
		   			
		   			listCampaniaDefaultPorProductor.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				    	@Override
				    	public boolean onPreferenceClick(final Preference preference) {
				    		SettingsFragment.setListPreferenceCampaniasPorProductorData(listCampaniaDefaultPorProductor, SettingsFragment.this.getActivity(), productorActual.getId());
				    		// Returning false lets the preference go on with its normal click
				    		// handling, so the list dialog still opens with the refreshed data.
				    		return false;
				    	}
				    });		        
		   			prefCategory.addPreference(listCampaniaDefaultPorProductor);
		   		}
		   	}
			
		} finally {
			dbHelper.close();
		}
	}


	/**
	 * Opens and closes its own database helper, then fills the entries and values in the same
	 * order, so index i of each array describes the same campaign. Null campaigns give empty
	 * arrays and no default.
	 */
	protected static void setListPreferenceCampaniasPorProductorData(final ListPreference preference,
			final Activity activity, final int productorId) {
		PumaDBHelper dbHelper = new PumaDBHelper(activity);

		ArrayList<Campania> campanias;
		try {
			campanias = dbHelper.obtenerCampaniasPorProductor(productorId);
		} finally {
			dbHelper.close();
		}
		List<CharSequence> entries = new ArrayList<CharSequence>();
		List<CharSequence> entryValues = new ArrayList<CharSequence>();
		Campania maxCampania = null;
		if (campanias != null) {
			for (Campania campania : campanias) {
				entries.add(campania.getNombre());
				entryValues.add(campania.getUuid() + "|" + campania.getId_productor() + "|" + campania.getId());
				// A campaign replaces the current pick only if its year is not lower and its name
				// sorts higher. For (2020,"A"), (2021,"B"), (2019,"C"): B replaces A, and C fails
				// on year, so B is the default.
				if (maxCampania == null 
				        || (campania.getAnio() >= maxCampania.getAnio() && campania.getNombre().compareTo(maxCampania.getNombre()) > 0)) {
				    maxCampania = campania;
				}
			}
		}

		CharSequence[] array = entries.toArray(new CharSequence[entries.size()]);
		CharSequence[] value = entryValues.toArray(new CharSequence[entryValues.size()]);

		preference.setEntries(array);
		if (maxCampania != null) {
            // The default uses the same uuid|productor|id format as the entry values, so it
            // matches one of them.
            preference.setDefaultValue(maxCampania.getUuid() + "|" + maxCampania.getId_productor() + "|" + maxCampania.getId());
        }
		preference.setEntryValues(value);
	}


}
