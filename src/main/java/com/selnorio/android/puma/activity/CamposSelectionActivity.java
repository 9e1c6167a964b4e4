/*
 * Lets the user pick fields grouped by producer and returns the picks to the caller when back is
 * pressed. onCreate restores the producers from saved state or from the launching intent's extras
 * and collects the fields each producer carries. It sorts those fields by order and, when a saved
 * selection exists, sets each field's flag from it by uuid. It then builds one header and checkbox
 * list per producer. The adapters share the Campo objects with the activity's list, so clicks set
 * the flags that getCamposSeleccionados reads both when saving state and when returning the
 * result.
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
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.Productor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CamposSelectionActivity extends AppCompatActivity {

    private static final String TAG = "puma";

    /**
     * Set by the checkbox handler; during a click on the uuid "0" field it decides whether that
     * producer's fields are all checked or all cleared.
     */
    private boolean todasLasCapasSeleccionadas = false;
    private int cantCapasSeleccionadas = 0;
    private int TOTAL_CAMPOS = 0;

    /**
     * Replaced in onCreate only by a non-null saved list and used there to set flags by uuid;
     * after that only the toggle-all handler changes it.
     */
    private ArrayList<Campo> camposSeleccionadas = new ArrayList<>();

    /**
     * Never read from the bundle; onCreate rebuilds it from the fields each producer carries.
     */
    private ArrayList<Campo> campos = new ArrayList<>();
    private ArrayList<Productor> productores = new ArrayList<>();

    /*
     * Cada CamposSelectionAdapter muestra un ListView con la lista de campos de cada productor
     */
    private void displayListView(){

        // Uses the campaign screen's layout and container, appending one header and list per
        // producer that has fields.
        LinearLayout campaingSelectionLayout = (LinearLayout) findViewById(R.id.campaingSelection);

        //Para cada productor tengo que armar una lista separada con sus campos
        for(Productor productor:productores){

            ArrayList<Campo> camposDelProductor = new ArrayList<>();

            //Recorro los campos y los agrego a la lista del productor
            for(Campo campo:campos){

                // Fields were sorted before this runs, so each producer's list keeps that order; a
                // field is listed only under producers whose id equals its producer id, even
                // though it was collected from one producer's own list.
                if(campo.getId_productor()==productor.getId()){
                    camposDelProductor.add(campo);
                }

            }
            //Por cada productor se muestra un listView y la descripcion del productor

            if(camposDelProductor.size()>0){
                // Producers without fields get no header; the bold label has 20 px left and 10 px
                // top and bottom margins.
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

                //Creo el adaptador de los campos

                CamposSelectionAdapter dataAdapter = new CamposSelectionAdapter(
                        this, R.layout.layer_type,
                        camposDelProductor);

                //Inicializo el listview
                final ListView listView = new ListView(this);
                // One adapter per producer, so the toggle-all entry only reaches the fields of its
                // own list.
                listView.setAdapter(dataAdapter);

                campaingSelectionLayout.addView(listView);
            }

        }

    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.campaign_selection_data);

        setTitle(getString(R.string.lbl_seleccion_de_campos));
        //Inicializo variables
        campos = new ArrayList<>();
        productores = new ArrayList<>();

        //Verifico si hay actionbar
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.icon24);
        }
        // Saved state is preferred to the intent extras; both carry the producers under
        // PRODUCTORES.
        Bundle bundle = savedInstanceState;
        if(bundle == null) {
            bundle=getIntent().getExtras();
        }
        if(bundle !=null){

            productores.addAll((ArrayList<Productor>) bundle.getSerializable("PRODUCTORES"));


            // Producers whose getCampos returns null or an empty list add nothing; fields from
            // every other producer are concatenated in producer order before sorting.
            for(Productor aProductor:productores){
                List<Campo> camposResult = aProductor.getCampos();

                if (camposResult!=null && camposResult.size() > 0) {
                    campos.addAll(camposResult);
                }
            }
        }

        // A RuntimeException from the sort is only logged, and the fields stay in whatever order
        // the sort left them.
        try{
            /*Ordeno los campos por su orden*/
            Collections.sort(campos, new CampoComparator());

        }catch (RuntimeException ex){
            Log.e("Ha ocurrido error", ex.getMessage());
        }

        // Counts every collected field, the uuid "0" one included if present; it is returned to
        // the caller and copied into the counter when all are checked.
        TOTAL_CAMPOS = campos.size();

        /* Seteo TRUE a cada campo seleccionado*/
        if(bundle != null){
            ArrayList<Campo> guardadas = (ArrayList<Campo>) bundle.getSerializable("CAMPOS_SELECCIONADOS");
            // When the saved list is missing, the empty list from the field initializer is kept,
            // so the flag pass below is skipped.
            if (guardadas != null) {
                camposSeleccionadas = guardadas;
            }
        }

        // A field ends selected exactly when its uuid appears in the saved list, since
        // non-matching entries clear the flag and a match sets it and stops; when nothing is
        // saved, fields keep the flags they arrived with and no default is applied.
        if(camposSeleccionadas != null && camposSeleccionadas.size() > 0){

            for(Campo c : campos) {

                for (Campo cs : camposSeleccionadas) {
                    if (cs.getUuid().equals(c.getUuid())) {
                        c.setSelected(true);
                        break;
                    }
                    c.setSelected(false);
                }
            }
        }

        //Creo un ListView por cada productor
        displayListView();

        // Selection is only confirmed through onBackPressed, hence the hint.
        Toast.makeText(
                getBaseContext(),
                "Para confirmar los campos seleccionadas presione el botón volver del dispositivo ",
                Toast.LENGTH_SHORT).show();

    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState){

        super.onSaveInstanceState(savedInstanceState);

        // Saves the producers and every field whose flag is currently set.
        savedInstanceState.putSerializable("PRODUCTORES", productores);
        savedInstanceState.putSerializable("CAMPOS_SELECCIONADOS", getCamposSeleccionados());
        // onCreate recounts the fields instead of reading TOTAL_CAMPOS back.
        savedInstanceState.putInt("TOTAL_CAMPOS",TOTAL_CAMPOS);

    }

    /*
     * Cuando el usuario elija los campos se vuelve
     * a la actividad principal
     */
    @Override
    public void onBackPressed() {

        // The result, with code 1005, carries only the selected fields and the total, not the
        // whole field list; super.onBackPressed is not called, and finish closes the screen.
        Intent myIntent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putSerializable("CAMPOS_SELECCIONADOS", getCamposSeleccionados());
        bundle.putInt("TOTAL_CAMPOS", TOTAL_CAMPOS);

        myIntent.putExtras(bundle);

        setResult(1005, myIntent);

        finish();
    }

    /*
     * Compara los campos por su orden.
     */
    private static class CampoComparator implements Comparator<Campo> {

        @Override
        public int compare(
                Campo arg0,
                Campo arg1) {

            // Ascending by getOrden; e.g. orders 7 and 3 give 4, placing arg1 first.
            return  (arg0.getOrden()) - (arg1.getOrden());
        }
    }

    /**
     * Keeps the flagged fields in sorted order, returning an empty list rather than null when none
     * is set.
     */
    private ArrayList<Campo> getCamposSeleccionados() {

        ArrayList<Campo> camposSeleccionados = new ArrayList<>();

        Campo campo;

        for(int i = 0; i < campos.size(); i++){

            campo = campos.get(i);

            if(campo.isSelected()){
                camposSeleccionados.add(campo);
            }
        }

        return camposSeleccionados;
    }

    // Clase que me sirve para obtener los elementos de la lista
    static class ViewHolder {
        /**
         * Stored as the row's tag so recycled rows skip the lookups; code is always blanked to a
         * single space.
         */
        TextView code;
        CheckBox name;
    }

    private class CamposSelectionAdapter extends ArrayAdapter<Campo> {

        /**
         * A separate list holding the same Campo instances as the activity, so flags set here
         * reach getCamposSeleccionados.
         */
        private final ArrayList<Campo> camposList;

        CamposSelectionAdapter(Context context, int textViewResourceId, ArrayList<Campo> campaniaList) {
            super(context, textViewResourceId, campaniaList);
            this.camposList = new ArrayList<>();
            this.camposList.addAll(campaniaList);
        }

        @Override
        public View getView(int position, View convertView, @NonNull final ViewGroup parent) {


            ViewHolder holder;

            if (convertView == null) {

                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (vi != null) {
                    // Inflated against the parent without attaching, so the row layout's own
                    // parameters apply; the listener is added only to new rows, while recycled
                    // rows reuse the holder from the tag.
                    convertView = vi.inflate(R.layout.layer_type, parent, false);
                }
                holder = new ViewHolder();
                if (convertView != null) {
                    holder.code = (TextView) convertView.findViewById(R.id.code);
                    holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
                    convertView.setTag(holder);

                    // Attached once per inflated row; it reads the field from the checkbox tag,
                    // which each bind resets, so it acts on whatever field the row shows now.
                    holder.name.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            CheckBox cb = (CheckBox) v;

                            Campo campo = (Campo) cb.getTag();

                            // The click is stored on the field's flag before any toggle-all
                            // handling.
                            campo.setSelected(cb.isChecked());

                            View myView;

                            ListView myListView;

                            int myCount;

                            if (cb.isChecked()) {
                                todasLasCapasSeleccionadas = false;

                                cantCapasSeleccionadas++;
                            } else {
                                cantCapasSeleccionadas--;
                            }

                            //El campo con uuid "0" marca o desmarca todos
                            if(campo.getUuid().equals("0")){
                                // The uuid "0" field sets or clears every field in this adapter,
                                // itself included, and leaves the shared list holding only that
                                // field when checked and empty when unchecked.
                                camposSeleccionadas.clear();

                                if (cb.isChecked()) {
                                    todasLasCapasSeleccionadas = true;
                                    camposSeleccionadas.add(campo);
                                    cantCapasSeleccionadas = TOTAL_CAMPOS;
                                } else {
                                    todasLasCapasSeleccionadas = false;
                                    camposSeleccionadas.remove(campo);
                                    cantCapasSeleccionadas = 0;
                                }

                                if (todasLasCapasSeleccionadas) {
                                    for (Campo campoDeLista : camposList) {
                                        campoDeLista.setSelected(true);
                                    }

                                    // parent is this adapter's ListView; getChildAt covers visible
                                    // rows only, so missing children come back null and are
                                    // skipped, while offscreen rows take their flag when getView
                                    // next binds them; index 0 is not visited.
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
                                    for (Campo campoDeLista : camposList) {
                                        campoDeLista.setSelected(false);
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

            // Runs for new and recycled rows alike, so the check state, tag and label all come
            // from the field at this position; setChecked does not trigger the click listener.
            Campo campo = camposList.get(position);
            holder.code.setText(" ");

            holder.name.setChecked(campo.isSelected());
            holder.name.setTag(campo);
            holder.name.setText(campo.getDescripcion());

            return convertView;
        }
    }
}
