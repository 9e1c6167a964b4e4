/*
 * Lets the user pick campaigns grouped by producer and returns the picks to the caller when the
 * back button is pressed. onCreate loads campaigns and producers from the saved state or, failing
 * that, from the launching intent's extras. It sorts the campaigns by their order and sets each
 * campaign's selected flag, either from a saved selection or from each producer's stored default.
 * It then builds one header and checkbox list per producer. The adapters hold the same Campania
 * objects as the activity's list, so checkbox clicks change the flags that
 * getCampaniasSeleccionadas later reads for both onSaveInstanceState and onBackPressed.
 */
package com.selnorio.android.puma.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.model.Campania;
import com.selnorio.android.puma.model.Productor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

public class CampaignsSelectionActivity extends AppCompatActivity {

    private static final String TAG = "puma";

    /**
     * Set by the checkbox handler; during a click on the uuid "0" entry it decides whether every
     * entry of that producer's list is checked or cleared.
     */
    private boolean todasLasCapasSeleccionadas = false;
    private int cantCapasSeleccionadas = 0;
    private int TOTAL_CAMPANIAS = 0;

    /**
     * Seeded in onCreate from the bundle's CAMPANIAS_SELECCIONADAS and compared by uuid there to
     * set the flags; what leaves the activity is rebuilt from the flags instead.
     */
    private ArrayList<Campania> campaniasSeleccionadas = new ArrayList<>();

    private ArrayList<Campania> campanias = new ArrayList<>();
    private ArrayList<Productor> productores = new ArrayList<>();

    /*
     * Cada CampaingSelectionAdapter muestra un ListView con la lista de campañas de cada productor
     */
    private void displayListView(){

        // Every producer header and list is appended to this one layout, in the order of the
        // producers list.
        LinearLayout campaingSelectionLayout = (LinearLayout) findViewById(R.id.campaingSelection);

        //Para cada productor tengo que armar una lista separada con sus campañas
        for(Productor productor:productores){

            ArrayList<Campania> campaingList = new ArrayList<>();

            //Recorro las campañas y las agrego a la lista del productor
            for(Campania campania:campanias){

                // Campaigns were sorted by order in onCreate before this runs, so each producer's
                // list keeps that order; a campaign whose producer id matches none of the
                // producers appears in no list.
                if(campania.getId_productor()==productor.getId()){
                    campaingList.add(campania);
                }

            }
            //Por cada productor se muestra un listView y la descripcion del productor

            if(campaingList.size()>0){
                // Producers with no campaigns get neither a header nor a list; this bold label,
                // with 20 px left and 10 px top and bottom margins, names the producer above its
                // list.
                TextView tv = new TextView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                params.setMargins(20, 10, 0, 10);
                tv.setLayoutParams(params);
                tv.setText(productor.getRazonSocial());
                tv.setTypeface(null, Typeface.BOLD);
                campaingSelectionLayout.addView(tv);

                //Creo el adaptador de las capas

                CampaignsSelectionAdapter dataAdapter = new CampaignsSelectionAdapter(
                        this, R.layout.layer_type,
                        campaingList);

                //Inicializo el listview
                final ListView listView = new ListView(this);
                // Each producer gets its own adapter and ListView, so the toggle-all entry in one
                // list only affects the campaigns of that list.
                listView.setAdapter(dataAdapter);


                campaingSelectionLayout.addView(listView);
            }

        }

    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.campaign_selection_data);

        setTitle(getString(R.string.lbl_seleccion_de_campanias));
        //Inicializo variables
        campanias = new ArrayList<>();
        productores = new ArrayList<>();

        //Verifico si hay actionbar
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.icon24);
        }
        // Saved state wins over the intent extras, so after a recreation the flags restored from
        // CAMPANIAS_SELECCIONADAS replace whatever the caller sent; both sources use the same
        // keys.
        Bundle bundle = savedInstanceState;
        if(bundle == null) {
            bundle=getIntent().getExtras();
        }
        if(bundle !=null){
            // Both lists are read from the same keys onSaveInstanceState writes, so a restore and
            // a first launch go through identical code below.
            campanias.addAll((ArrayList<Campania>) bundle.getSerializable("CAMPANIAS"));
            productores.addAll((ArrayList<Productor>) bundle.getSerializable("PRODUCTORES"));
        }

        // A RuntimeException from sorting is only logged with its message, and the activity goes
        // on with the list in whatever order the sort left it.
        try{
            /*Ordeno las campañas por su orden*/
            Collections.sort(campanias, new CampaniaComparator());

        }catch (RuntimeException ex){
            Log.e("Ha ocurrido error", ex.getMessage());
        }

        // Counted after loading, so it includes every campaign, the uuid "0" entry too if present;
        // the handler copies it into the counter when all are checked, and it is returned to the
        // caller.
        TOTAL_CAMPANIAS = campanias.size();

        /* Seteo TRUE a cada campaña seleccionada*/
        if(bundle != null){
            campaniasSeleccionadas = (ArrayList<Campania>) bundle.getSerializable("CAMPANIAS_SELECCIONADAS");
        }
        if(campaniasSeleccionadas == null){
            campaniasSeleccionadas = new ArrayList<>();
        }

        // For each campaign the inner loop clears the flag on every non-matching saved entry and
        // sets it on a uuid match, so a campaign ends selected exactly when its uuid is in the
        // saved list; e.g. saved uuids {a, c} over campaigns a, b, c leave a and c selected and b
        // cleared.
        if(campaniasSeleccionadas != null && campaniasSeleccionadas.size() > 0){

            for(Campania c : campanias) {

                for (Campania cs : campaniasSeleccionadas) {
                    if (cs.getUuid().equals(c.getUuid())) {
                        c.setSelected(true);
                        break;
                    }
                    c.setSelected(false);
                }
            }
        }
        else{
            //Si no hay campañas seleccionadas se marca la campaña default de cada productor
            for (Productor produ : productores) {
                // Only reached when nothing was saved: each producer's stored default is a string
                // whose text before the first | is a campaign uuid; for "x|y" the uuid x is
                // selected, while an empty default or one starting with | selects nothing.
                int productorId = produ.getId();

                String campaniaDefaultProductor = PumaPreferences.getInstance().getCampaniaDefaultPorProductor(
                        getApplicationContext(),productorId );

                String[] vectorCamp = campaniaDefaultProductor.split("\\|");

                campaniaDefaultProductor = vectorCamp[0];

                if(StringUtils.isNotEmpty(campaniaDefaultProductor)) {
                    // The search covers all campaigns, not only this producer's, and stops at the
                    // first uuid match.
                    for (Campania camp : campanias) {
                        String campUuid = camp.getUuid();
                        if (campUuid.equals(campaniaDefaultProductor)) {
                            camp.setSelected(true);
                            break;
                        }
                    }
                }
            }
        }

        //Creo un ListView por cada productor
        displayListView();

        // Confirmation happens only through onBackPressed, which is why the user is told to press
        // back.
        Toast.makeText(
                getBaseContext(),
                "Para confirmar las campañas seleccionadas presione el botón volver del dispositivo ",
                Toast.LENGTH_SHORT).show();

    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState){

        super.onSaveInstanceState(savedInstanceState);

        // This saves a list rebuilt from the selection flags, not the field as it is; the
        // toggle-all handler is the only code that changes the field after onCreate.
        savedInstanceState.putSerializable("CAMPANIAS_SELECCIONADAS", getCampaniasSeleccionadas());
        savedInstanceState.putSerializable("CAMPANIAS", campanias);
        savedInstanceState.putSerializable("PRODUCTORES", productores);
        // onCreate does not read TOTAL_CAMPANIAS back; it recounts the restored campaign list.
        savedInstanceState.putInt("TOTAL_CAMPANIAS",TOTAL_CAMPANIAS);

    }

    /*
     * Cuando el usuario elija las campañas se vuelve
     * a la actividad principal
     */
    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called; the result is set and finish closes the activity, so
        // the caller gets result code 1005 with the full campaign list, the selected subset and
        // the total.
        Intent myIntent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putSerializable("CAMPANIAS", campanias);
        bundle.putSerializable("CAMPANIAS_SELECCIONADAS", getCampaniasSeleccionadas());
        bundle.putInt("TOTAL_CAMPANIAS", TOTAL_CAMPANIAS);

        myIntent.putExtras(bundle);

        setResult(1005, myIntent);


        finish();
    }


    /*
     * Compara las campañas por su orden.
     */
    private static class CampaniaComparator implements Comparator<Campania> {

        @Override
        public int compare(
                Campania arg0,
                Campania arg1) {

            // Orders ascending by getOrden, returning a negative value when arg0 comes first; e.g.
            // orders 2 and 5 give -3.
            return  (arg0.getOrden()) - (arg1.getOrden());
        }
    }

    /**
     * Walks the campaigns in their sorted order and keeps those whose flag is set, so the result
     * follows the order of the campaign list; it returns an empty list, never null.
     */
    private ArrayList<Campania> getCampaniasSeleccionadas() {

        ArrayList<Campania> campaniasSeleccionadas = new ArrayList<Campania>();

        Campania campania;

        for(int i = 0; i < campanias.size(); i++){

            campania = campanias.get(i);

            if(campania.isSelected()){
                campaniasSeleccionadas.add(campania);
            }
        }

        return campaniasSeleccionadas;
    }

    // Clase que me sirve para obtener los elementos de la lista
    static class ViewHolder {
        /**
         * Cached on the row view through setTag so recycled rows skip the findViewById lookups;
         * code is always set to a single space and name is the checkbox that shows the campaign.
         */
        TextView code;
        CheckBox name;
    }

    private class CampaignsSelectionAdapter extends ArrayAdapter<Campania> {

        /**
         * Its own list object, but holding the same Campania instances as the activity, so flag
         * changes made here are seen by getCampaniasSeleccionadas.
         */
        private final ArrayList<Campania> campaniaList;

        CampaignsSelectionAdapter(Context context, int textViewResourceId, ArrayList<Campania> campaniaList) {
            super(context, textViewResourceId, campaniaList);
            this.campaniaList = new ArrayList<Campania>();
            this.campaniaList.addAll(campaniaList);
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {


            ViewHolder holder;

            // A new row is inflated and given its listener only when the ListView offers no view
            // to reuse; recycled rows take their holder from the tag set below.
            if (convertView == null) {

                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (vi != null) {
                    convertView = vi.inflate(R.layout.layer_type, null);
                }
                holder = new ViewHolder();
                if (convertView != null) {
                    holder.code = (TextView) convertView.findViewById(R.id.code);
                    holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
                    convertView.setTag(holder);

                    // The listener is attached once per inflated row but reads its campaign from
                    // the checkbox tag, which getView resets on every bind, so it always acts on
                    // the campaign the row currently shows.
                    holder.name.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            CheckBox cb = (CheckBox) v;

                            Campania campania = (Campania) cb.getTag();

                            // The click is stored on the campaign's flag first, so ordinary
                            // entries need nothing more.
                            campania.setSelected(cb.isChecked());

                            View myView;

                            ListView myListView;

                            int myCount;

                            if (cb.isChecked()) {
                                todasLasCapasSeleccionadas = false;

                                cantCapasSeleccionadas--;
                            } else {
                                cantCapasSeleccionadas++;
                            }

                            //La campaña con uuid "0" marca o desmarca todas
                            if("0".equals(campania.getUuid())){
                                // Clicking the uuid "0" entry selects or clears every campaign
                                // held by this adapter, itself included, and the shared list is
                                // reset to hold just that entry when checked, or nothing when
                                // unchecked.
                                campaniasSeleccionadas.clear();

                                if (cb.isChecked()) {
                                    todasLasCapasSeleccionadas = true;
                                    campaniasSeleccionadas.add(campania);
                                    cantCapasSeleccionadas = TOTAL_CAMPANIAS;
                                } else {
                                    todasLasCapasSeleccionadas = false;
                                    campaniasSeleccionadas.remove(campania);
                                    cantCapasSeleccionadas = 0;
                                }

                                if (todasLasCapasSeleccionadas) {
                                    for (Campania campaniaDeLista : campaniaList) {
                                        campaniaDeLista.setSelected(true);
                                    }

                                    // The parent passed to getView is the ListView built in
                                    // displayListView; getChildAt only returns rows on screen, so
                                    // getCount can exceed them and the null check skips missing
                                    // children, while offscreen rows pick up their flag when
                                    // getView binds them; index 0 is not visited.
                                    myListView = (ListView) parent;

                                    myCount = myListView.getCount();


                                    for( int i = 1; i < myCount;i++ ){

                                        myView = myListView.getChildAt(i);

                                        if(myView != null){
                                            CheckBox checkbox = myView.findViewById(R.id
                                                    .checkBox1);

                                            if(checkbox != null){
                                                checkbox.setChecked(true);
                                            }
                                        }

                                    }

                                } else {
                                    for (Campania campaniaDeLista : campaniaList) {
                                        campaniaDeLista.setSelected(false);
                                    }

                                    myListView = (ListView) parent;

                                    myCount = myListView.getCount();

                                    for( int i = 1; i < myCount;i++ ){
                                        myView = myListView.getChildAt(i);


                                        if(myView != null){

                                            CheckBox checkbox = myView.findViewById(R.id
                                                    .checkBox1);


                                            if(checkbox != null){
                                                checkbox.setChecked(false);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Binding runs for new and recycled rows alike, so the checkbox state, tag and text
            // come from the campaign at this position; setChecked here does not fire the click
            // listener.
            Campania campania = campaniaList.get(position);
            holder.code.setText(" ");

            holder.name.setChecked(campania.isSelected());
            holder.name.setTag(campania);
            holder.name.setText(campania.getNombre());


            return convertView;
        }
    }
}
