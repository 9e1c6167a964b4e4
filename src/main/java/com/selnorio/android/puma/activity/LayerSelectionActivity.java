/*
 * Lets the user pick which map layers to show and hands the chosen ids back to the calling screen.
 * onCreate builds one list of LayerType entries: an "all layers" row, the types read from the
 * database and two raster layers added in code, sorted by their order value. It then restores
 * check marks from id lists taken from the saved state or the intent. The adapter shows the same
 * LayerType objects, so ticking a checkbox changes the selected flags directly. Pressing back
 * gathers the selected ids, split into shape and raster lists, into the result and closes the
 * screen.
 */
package com.selnorio.android.puma.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selnorio.android.R;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.LayerType;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LayerSelectionActivity extends AppCompatActivity{

    private static final String TAG = "puma";
    /**
     * Number of entries not counting the "all layers" row, set once the list is built; for example
     * 4 database types give 1 + 4 + 2 = 7 entries, so 6.
     */
    private int TOTAL_CAPAS = 0;
    /**
     * Layer ids kept as decimal strings and seeded from the intent or saved state to restore check
     * marks; the ids returned to the caller are rebuilt from the selected flags, not read from
     * this list.
     */
    private ArrayList<String> idsCapasShape = new ArrayList<>();
    private ArrayList<String> idsCapasRaster = new ArrayList<>();
    /**
     * Set when the "all layers" row is ticked; cleared when it is unticked or when any other row
     * is ticked.
     */
    private boolean todasLasCapasSeleccionadas = false;
    private int cantCapasSeleccionadas = 0;
    /**
     * Master list of rows; the adapter holds references to these same objects, so flags changed
     * through the checkboxes are what the getCapas methods read.
     */
    private ArrayList<LayerType> layerTypeList = new ArrayList<>();

    /**
     * Called only after the selections are restored, so the first bind already shows the right
     * check marks.
     */
    private void displayListView() {

        LayerSelectionAdapter dataAdapter = new LayerSelectionAdapter(this, R.layout.layer_type, layerTypeList);
        ListView listView = findViewById(R.id.listView1);
        listView.setAdapter(dataAdapter);
        listView.setOnItemClickListener(new MyOnItemClickListener());

    }

    private static class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            LayerType lt = (LayerType) parent.getItemAtPosition(position);
        }

    }

    /**
     * Sorts ascending by order value; Collections.sort is stable, so entries with equal order keep
     * the order in which they were added.
     */
    private static class LayerTypeComparator implements Comparator<LayerType> {
        @Override
        public int compare(LayerType o1, LayerType o2) {
            return o1.getOrden() - o2.getOrden();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_selection_data);
        setTitle(getString(R.string.lbl_seleccion_de_capas));

        // The list is rebuilt on every onCreate, starting with the "all layers" row, which has id
        // 0 and order 0.
        layerTypeList = new ArrayList<>();

        LayerType estandar = new LayerType();
        estandar.setDescripcion(getString(R.string.lbl_todas_las_capas));
        estandar.setId(0);
        estandar.setSelected(false);
        estandar.setOrden(0);
        layerTypeList.add(estandar);

        // The helper is closed in finally even if the query throws; the database types are
        // appended after the "all layers" row.
        PumaTransactionHelper dbTransaction = new PumaTransactionHelper(getApplicationContext());
        try {
            ArrayList<LayerType> layerTypes_db = dbTransaction.buscarTipoCapas();
            layerTypeList.addAll(layerTypes_db);
        } finally {
            dbTransaction.close();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.icon24);
        }

        // Two raster layers are added in code with fixed ids and order values; the sort below
        // places them among the database rows by that order.
        LayerType capaIndiceVerde = new LayerType();
        capaIndiceVerde.setDescripcion("Raster - Indice verde");
        capaIndiceVerde.setId(1);
        capaIndiceVerde.setSelected(false);
        capaIndiceVerde.setIsRasterLayer(true);
        capaIndiceVerde.setOrden(4);
        layerTypeList.add(capaIndiceVerde);

        LayerType capaClorofila = new LayerType();
        capaClorofila.setDescripcion("Raster - Clorofila");
        capaClorofila.setId(8);
        capaClorofila.setSelected(false);
        capaClorofila.setIsStaticLayer(false);
        capaClorofila.setIsRasterLayer(true);
        capaClorofila.setOrden(8);
        layerTypeList.add(capaClorofila);

        // If a comparison throws, the error is logged and the screen goes on with the list in
        // whatever order it then has.
        try {
            Collections.sort(layerTypeList, new LayerSelectionActivity.LayerTypeComparator());
        }catch(RuntimeException e){
            Log.e("Ha ocurrido error",e.getMessage());
        }

        // Subtracting 1 leaves out the "all layers" row.
        TOTAL_CAPAS = layerTypeList.size()-1;

        // On first launch the intent extras are read; after recreation it is the bundle that
        // onSaveInstanceState filled from the current flags, so check marks survive a rotation.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            savedInstanceState = extras;
        }

        if (savedInstanceState != null) {
            idsCapasShape = savedInstanceState.getStringArrayList("IDS_CAPAS_SHAPE");
            idsCapasRaster = savedInstanceState.getStringArrayList("IDS_CAPAS_RASTER");
        }
        // A missing key yields null, so empty lists are put in its place, because the checkbox
        // listener later calls clear and add on these lists.
        if (idsCapasShape == null) idsCapasShape = new ArrayList<>();
        if (idsCapasRaster == null) idsCapasRaster = new ArrayList<>();


        // Applies only to non-raster rows and only when ids were supplied; for example ["3"] ticks
        // the layer with id 3 and unticks every other non-raster row. An empty list leaves the
        // flags as they were built.
        if(idsCapasShape != null && idsCapasShape.size() > 0){
            for (LayerType lt: layerTypeList){
                if(!lt.isRasterLayer()){
                    if (idsCapasShape.contains(Integer.toString(lt.getId()))) {
                        lt.setSelected(true);
                    }else{
                        lt.setSelected(false);
                    }
                }
            }
        }

        // Raster ids come in their own list, so a raster layer and a shape layer with the same
        // numeric id are matched separately.
        if(idsCapasRaster != null && idsCapasRaster.size() > 0){
            for (LayerType lt: layerTypeList){
                if(lt.isRasterLayer()){
                    if (idsCapasRaster.contains(Integer.toString(lt.getId()))) {
                        lt.setSelected(true);
                    }else{
                        lt.setSelected(false);
                    }
                }
            }
        }


        displayListView();

        // Selections are confirmed only by the back button, which is what returns the result.
        Toasty.info(getBaseContext(), "Para confirmar las capas presione el botón volver del dispositivo ", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // The keys match those that onCreate reads, so the restore loops above reapply these
        // selections.
        outState.putStringArrayList("IDS_CAPAS_SHAPE", getCapasShapeSeleccionadas());

        outState.putStringArrayList("IDS_CAPAS_RASTER", getCapasRasterSeleccionadas());

        outState.putInt("TOTAL_CAPAS", TOTAL_CAPAS);
    }

    /**
     * Back is the confirm action: the selected ids are rebuilt from the flags at that moment and
     * sent back with result code 1005.
     */
    @Override
    public void onBackPressed(){


        Intent returnIntent = new Intent();

        Bundle bundle = new Bundle();


        bundle.putStringArrayList("IDS_CAPAS_SHAPE", getCapasShapeSeleccionadas());

        bundle.putStringArrayList("IDS_CAPAS_RASTER", getCapasRasterSeleccionadas());

        bundle.putInt("TOTAL_CAPAS", TOTAL_CAPAS);

        returnIntent.putExtras(bundle);


        setResult(1005,returnIntent);
        finish();

    }

    /**
     * Copies only the references into its own list, which hides the activity's field of the same
     * name, so setSelected here changes the same objects the activity reads.
     */
    private class LayerSelectionAdapter extends ArrayAdapter<LayerType> {

        private ArrayList<LayerType> layerTypeList;

        LayerSelectionAdapter(Context context, int textViewResourceId, ArrayList<LayerType> layerTypeList) {

            super(context, textViewResourceId, layerTypeList);
            this.layerTypeList = new ArrayList<>();
            this.layerTypeList.addAll(layerTypeList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            Log.v("ConvertView", String.valueOf(position));

            // A new row is inflated only when there is no recycled view, so the click listener is
            // attached once per row view, not on every bind.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.layer_type, null);

                holder = new ViewHolder();
                holder.code = convertView.findViewById(R.id.code);
                holder.name = convertView.findViewById(R.id.checkBox1);

                convertView.setTag(holder);


                holder.name.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        // The row item is read from the checkbox tag, which getView resets on
                        // every bind, so a recycled row always acts on the item it currently
                        // shows.
                        LayerType lt = (LayerType) cb.getTag();

                        lt.setSelected(cb.isChecked());

                        if (cb.isChecked()){
                            todasLasCapasSeleccionadas = false;
                            cantCapasSeleccionadas--;
                        }else{
                            cantCapasSeleccionadas++;
                        }

                        // Id 0 is the "all layers" entry
                        if (lt.getId() == 0){
                            // Both id lists are cleared; when the box is ticked, "0" is then added
                            // to each one.
                            idsCapasShape.clear();
                            idsCapasRaster.clear();
                            if(cb.isChecked()){
                                todasLasCapasSeleccionadas = true;
                                idsCapasShape.add("0");
                                idsCapasRaster.add("0");
                                cantCapasSeleccionadas = TOTAL_CAPAS;
                            }else{
                                todasLasCapasSeleccionadas = false;
                                idsCapasShape.remove("0");
                                idsCapasRaster.remove("0");
                                cantCapasSeleccionadas = 0;
                            }

                            // Every flag is set to match the "all layers" box, and then the
                            // checkboxes of the rows currently attached are updated. Rows that are
                            // not attached take the value from their flag when getView binds them.
                            // getChildAt returns null for indexes past the attached rows, which is
                            // why each child is checked for null.
                            if(todasLasCapasSeleccionadas){

                                for (LayerType l: layerTypeList) {
                                    l.setSelected(todasLasCapasSeleccionadas);
                                }

                                ListView listView = findViewById(R.id.listView1);

                                for(int i=1; i < listView.getCount();i++) {
                                    View childAtPosition = listView.getChildAt(i);
                                    if (childAtPosition != null) {
                                        CheckBox chkBoxSeleccionar = childAtPosition.findViewById(R.id.checkBox1);
                                        if (chkBoxSeleccionar != null) {
                                            chkBoxSeleccionar.setChecked(true);
                                        }
                                    }
                                }
                            }else{
                                for (LayerType l: layerTypeList) {
                                    l.setSelected(todasLasCapasSeleccionadas);
                                }

                                ListView listView = (ListView) findViewById(R.id.listView1);

                                for(int i=1; i < listView.getCount();i++) {
                                    View childAtPosition = listView.getChildAt(i);
                                    if (childAtPosition != null) {
                                        CheckBox chkBoxSeleccionar = childAtPosition.findViewById(R.id.checkBox1);
                                        if (chkBoxSeleccionar != null) {
                                            chkBoxSeleccionar.setChecked(false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The checkbox is bound from the item's flag; setChecked does not fire the
            // OnClickListener, so binding a recycled row never changes any selection.
            LayerType layerType = layerTypeList.get(position);

            holder.code.setText(" ");
            holder.name.setText(layerType.getDescripcion());
            holder.name.setChecked(layerType.isSelected());
            holder.name.setTag(layerType);

            return convertView;

        }

    }

    /**
     * Collects the ids of the selected non-raster rows in list order; for example, with rows 0 and
     * 3 ticked the result is ["0", "3"]. It is empty when nothing is ticked.
     */
    private ArrayList<String> getCapasShapeSeleccionadas(){

        ArrayList<String> capasSeleccionadas = new ArrayList<>();

        for (LayerType l: layerTypeList) {
            if(!l.isRasterLayer() && l.isSelected()) {
                capasSeleccionadas.add(Integer.toString(l.getId()));
            }
        }

        return capasSeleccionadas;

    }

    /**
     * Same as the shape version, but for the selected raster rows.
     */
    private ArrayList<String> getCapasRasterSeleccionadas(){

        ArrayList<String> capasSeleccionadas = new ArrayList<>();

        for (LayerType l: layerTypeList) {
            if(l.isRasterLayer() && l.isSelected()) {
                capasSeleccionadas.add(Integer.toString(l.getId()));
            }
        }

        return capasSeleccionadas;

    }

    /**
     * Holds the row's looked-up views and is stored as the view's tag, so recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        TextView code;
        CheckBox name;
    }

}
