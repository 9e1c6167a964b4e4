/*
 * Binds one RecyclerView row per level-two form entry of a single monitoring variable, showing one
 * input or, for the "Lista Compuesta Doble" type, two inputs. Their values are read from and
 * written back to the nested value tree held statically by POMEditWizardActivityV2. Each bind
 * finds its entry by posicionMain and the row position, then uses the number of select lists as
 * the slot of the first value and that number plus one as the slot of the second. Edits reach the
 * tree through text watchers, the date picker or the work-order checkbox, and each write can start
 * the activity's formula recalculation. Each row also gets a nested adapter for the select lists
 * and, for category 1, a list of lots loaded through PumaDBHelper.
 */
package com.selnorio.android.puma.activity.adapters;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnorio.android.R;
import com.selnorio.android.common.Relacion;
import com.selnorio.android.puma.activity.POMEditWizardActivityV2;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.SelectMonitoreo;
import com.selnorio.android.puma.model.VariablesMonitoreo;
import com.selnorio.android.puma.model.itemFormuarioN1;
import com.selnorio.android.puma.model.itemFormuarioN2;
import com.selnorio.android.puma.model.itemFormuarioN3;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Every row describes the same VariablesMonitoreo; only the row position changes which level-two
 * entry of the shared tree is read and written.
 */
public class FormularioFaseUnoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so it is created once by the first constructor call and then shared by every
     * instance of this adapter.
     */
    public static HashMap<Integer, Relacion> relacionHashMap;
    /**
     * Its size is the slot of the first value inside each level-three list (size plus one for the
     * second value), and it is handed whole to each row's nested adapter.
     */
    public ArrayList<ArrayList<SelectMonitoreo>> listaSelect = new ArrayList<>();
    /**
     * Only its size is used here, as the row count; the values themselves are read from
     * POMEditWizardActivityV2.valorItemNivelUno.
     */
    ArrayList<itemFormuarioN2> itemsNivelDos = new ArrayList<>();
    /**
     * Static and created lazily in the same way as relacionHashMap, so all instances share one
     * map.
     */
    public static HashMap<Integer, Relacion> subVariables;

    /**
     * The variable whose type, ranges, units and category decide what every row shows.
     */
    private VariablesMonitoreo data;
    /**
     * Index into POMEditWizardActivityV2.valorItemNivelUno that picks the level-one entry this
     * adapter edits.
     */
    private int posicionMain;
    Activity Mcontext;
    /**
     * Filled with the current date each time a date picker opens, so the picker starts on today
     * and not on the stored value.
     */
    private Calendar cal;
    private int day;
    private int month;
    private int year;

    /**
     * Keeps references to the caller's lists rather than copies, so later changes to those lists
     * by the caller show up here.
     */
    public FormularioFaseUnoAdapter(Activity context, VariablesMonitoreo data, ArrayList<itemFormuarioN2> itemsNivelDos, ArrayList<ArrayList<SelectMonitoreo>> listaSelect, int posicionMain) {

        this.data = data;
        this.itemsNivelDos = itemsNivelDos;
        this.Mcontext = context;
        this.listaSelect = listaSelect;
        this.posicionMain = posicionMain;

        // The null checks keep any entries already in the static maps when another adapter
        // instance is built.
        if(relacionHashMap == null) {
            relacionHashMap = new HashMap<>();
        }

        if(subVariables == null) {
            subVariables = new HashMap<>();
        }
    }


    /**
     * A single row type, so every row is inflated from the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * The row count comes from this list, while reads and deletions go through the static tree, so
     * the two need to stay in step.
     */
    @Override
    public int getItemCount() {
        return itemsNivelDos.size();
    }


    /**
     * Inflates item_select without attaching it to the parent; RecyclerView attaches the view
     * itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Every branch below sets visibility both ways because holders are recycled and would
     * otherwise keep state from an earlier row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {

        if (holder1 instanceof FormularioFaseUnoAdapter.ViewHolder) {
            final ViewHolder holder = (ViewHolder) holder1;

            // isSinRango is true when both bounds are 0; isRangoList is true for the four list
            // types. Together they decide whether the main input is hidden.
            Boolean isSinRango = false;
            Boolean isRangoList = false;

            if (data.getMin() == 0 && data.getMax() == 0) {
                isSinRango = true;
            }
            // Second input and its range start hidden; only the "Lista Compuesta Doble" branch
            // shows them again.
            holder.rlInputDos.setVisibility(View.GONE);
            holder.txRangoDos.setVisibility(View.GONE);

            // Tipo selects the input mode: numeric with sign and decimals, plain text, or
            // non-focusable for dates so that a tap opens the picker instead of the keyboard.
            if (data.getTipo().toString().equals("Numero")) {
                holder.txtValorNumero.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                holder.txtValorNumero.setFocusable(true);
            } else if (data.getTipo().toString().equals("Texto")) {
                holder.txtValorNumero.setInputType(InputType.TYPE_CLASS_TEXT);
                holder.txtValorNumero.setFocusable(true);
            } else if (data.getTipo().toString().equals("Fecha")) {
                holder.txtValorNumero.setFocusable(false);
            } else if (data.getTipo().toString().equals("Lista")) {
                isRangoList = true;
            } else if (data.getTipo().toString().equals("Lista Compuesta")) {
                isRangoList = true;
            } else if (data.getTipo().toString().equals("Lista N")) {
                isRangoList = true;
            } else if (data.getTipo().toString().equals("Lista Compuesta Doble")) {
                // The double list type is the only one with a second value, stored one slot after
                // the first value.
                isRangoList = true;
                holder.rlInputDos.setVisibility(View.VISIBLE);
                holder.txRangoDos.setVisibility(View.VISIBLE);
                Log.d("FormularioFaseUnoAdap","posicionMain "+posicionMain);
                Log.d("FormularioFaseUnoAdap","position "+position);
                itemFormuarioN1 val = POMEditWizardActivityV2.valorItemNivelUno.get(posicionMain);
                Log.d("FormularioFaseUnoAdap","val.item.size() "+val.item.size());
                itemFormuarioN2 val2 = val.item.get(position);
                Log.d("FormularioFaseUnoAdap","val2.item.size() "+val2.item.size());
                Log.d("FormularioFaseUnoAdap","listaSelect.size() "+listaSelect.size());

                // With no select lists the second input is shown but not filled from the tree.
                if(listaSelect.size() > 0){
                    // Example: with 2 select lists the first value sits at slot 2 and this second
                    // value at slot 3 of the level-three list.
                    itemFormuarioN3 val3 = val2.item.get(listaSelect.size() + 1);

                    holder.txtValorNumeroDos.setText(val3.getValor());
                    holder.txtTitulo2.setVisibility(View.GONE);

                    Log.d("FormularioFaseUnoAdap","data.getUnitStr2().toString() "+data.getUnitStr2().toString());

                    // An empty string or the literal text "null" counts as no unit.
                    if(data.getUnitStr2().toString().equals("")){
                        holder.txUnidadDos.setVisibility(View.GONE);
                    } else if(data.getUnitStr2().toString().equals("null")){
                        holder.txUnidadDos.setVisibility(View.GONE);
                    } else if (data.getUnitStr2().contains("|")) {
                        holder.txtTitulo2.setVisibility(View.VISIBLE);
                        holder.txUnidadDos.setVisibility(View.VISIBLE);
                        holder.txUnidadDos.setText(data.getUnitStr2().split("\\|")[0]);
                        holder.txtTitulo2.setText(data.getUnitStr2().split("\\|")[1]);
                    }else{
                        holder.txUnidadDos.setVisibility(View.VISIBLE);
                        holder.txUnidadDos.setText(data.getUnitStr2());
                    }
                }

            }

            // A range of 0 to 0 means no range; otherwise a hint such as "Ingresa valores desde
            // 1.0 hasta 10.0" is shown.
            if (data.getMin() == 0 && data.getMax() == 0) {
                holder.txRangoUno.setText("");
                holder.txRangoUno.setVisibility(View.GONE);
            } else {
                holder.txRangoUno.setText("Ingresa valores desde " + data.getMin() + " hasta " + data.getMax());
                holder.txRangoUno.setVisibility(View.VISIBLE);
            }

            // The second range can hide the second hint again even after the double-list branch
            // made it visible.
            if (data.getMin2() == 0 && data.getMax2() == 0) {
                holder.txRangoDos.setText("");
                holder.txRangoDos.setVisibility(View.GONE);
            } else {
                holder.txRangoDos.setText("Ingresa valores desde " + data.getMin2() + " hasta " + data.getMax2());
                holder.txRangoDos.setVisibility(View.VISIBLE);
            }

            // A list type with no range has no free input: only the nested select list stays
            // visible for this row.
            if(isSinRango && isRangoList){
                holder.txRangoUno.setVisibility(View.GONE);
                holder.rlInput.setVisibility(View.GONE);
                holder.txtTitulo.setVisibility(View.GONE);
            } else {
                holder.txtTitulo.setVisibility(View.VISIBLE);
                holder.txtValorNumero.setVisibility(View.VISIBLE);
                holder.txRangoUno.setVisibility(View.VISIBLE);

                // Reads the stored first value for this row so that a recycled holder does not
                // keep the text of another row.
                itemFormuarioN1 val = POMEditWizardActivityV2.valorItemNivelUno.get(posicionMain);
                itemFormuarioN2 val2 = val.item.get(position);
                itemFormuarioN3 val3 = val2.item.get(listaSelect.size());

                // setText also runs the tag-1 text watcher, which writes the same text back and
                // can start a formula recalculation.
                holder.txtValorNumero.setText(val3.getValor());

                // Same unit rules as the second input, except that a plain unit hides the title.
                if(data.getUnitStr().toString().equals("")){
                    holder.txUnidad.setVisibility(View.GONE);
                } else if(data.getUnitStr().toString().equals("null")){
                    holder.txUnidad.setVisibility(View.GONE);
                } else if (data.getUnitStr().contains("|")) {
                    holder.txtTitulo.setVisibility(View.VISIBLE);
                    holder.txUnidad.setVisibility(View.VISIBLE);

                    holder.txUnidad.setText(data.getUnitStr().split("\\|")[0]);
                    holder.txtTitulo.setText(data.getUnitStr().split("\\|")[1]);
                }else{
                    holder.txtTitulo.setVisibility(View.GONE);
                    holder.txUnidad.setVisibility(View.VISIBLE);
                    holder.txUnidad.setText(data.getUnitStr());
                }
            }

            // Row 0 has no delete button, so at least the first entry always stays.
            if(position == 0){
                holder.btnEliminarItemInfoReqMultiple.setVisibility(View.GONE);
            }else {
                holder.btnEliminarItemInfoReqMultiple.setVisibility(View.VISIBLE);
            }

            // Clears the activity's activoFocus flag, hides the keyboard, removes this entry from
            // the shared tree and redraws every row, then sets the flag back after 1000 ms.
            holder.btnEliminarItemInfoReqMultiple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    POMEditWizardActivityV2.activoFocus = false;
                    InputMethodManager imm = (InputMethodManager) Mcontext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(Mcontext.getWindow().getDecorView().getWindowToken(), 0);

                    // Removes by the position captured at bind time, which is why the full refresh
                    // below is used to rebind every row with new positions.
                    POMEditWizardActivityV2.valorItemNivelUno.get(posicionMain).item.remove(position);

                    notifyDataSetChanged();

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            POMEditWizardActivityV2.activoFocus = true;
                        }
                    }, 1000);
                }
            });
            // The tags tell the shared text watcher class which slot to write: 1 for the first
            // value, 2 for the second.
            holder.txtValorNumero.setTag(1);
            holder.txtValorNumeroDos.setTag(2);

            // Taps do something only for "Fecha" fields, which are made non-focusable above, so a
            // tap opens the picker.
            holder.txtValorNumero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.getTipo().toString().equals("Fecha")) {
                        // The old text is kept so that cancelling the dialog can put it back.
                        final String infoDatePrevious = holder.txtValorNumero.getText().toString();
                        // Clearing the field runs the tag-1 watcher, so the stored value is empty
                        // until a date is set or the dialog is cancelled.
                        holder.txtValorNumero.setText("");

                        DatePickerDialog.OnDateSetListener dpd = new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                                // DatePicker months start at 0, so 1 is added. Only the month is
                                // zero-padded: month index 2 with day 5 gives "<year>-03-5".
                                int selectedmonth = month + 1;
                                String fecha;
                                if (selectedmonth < 10) {
                                    fecha = year + "-0" + selectedmonth + "-" + dayOfMonth;
                                    holder.txtValorNumero.setText(fecha);
                                } else {
                                    fecha = year + "-" + selectedmonth + "-" + dayOfMonth;
                                    holder.txtValorNumero.setText(fecha);
                                }

                                try {
                                    itemFormuarioN1 val = POMEditWizardActivityV2.valorItemNivelUno.get(posicionMain);
                                    itemFormuarioN2 val2 = val.item.get(position);
                                    // Writes the chosen date to the first-value slot; setText
                                    // above has already stored it through the watcher, and this
                                    // call recalculates with the last argument false.
                                    itemFormuarioN3 val3 = val2.item.get(listaSelect.size());

                                    val3.setValor(fecha);

                                    // The recalculation runs only when a formula exists and its
                                    // text is not the literal "null"; the variable id is wrapped
                                    // in spaces, so id 12 is passed as " 12 ".
                                    if (POMEditWizardActivityV2.formula != null && !POMEditWizardActivityV2.formula.toString().equals("null")) {
                                        POMEditWizardActivityV2.refreshCalculoFormulas(" " + val3.getIdVariable() + " ",fecha,false);
                                    }

                                } catch (Exception e) {
                                    // Any failure while storing the date is printed and ignored,
                                    // so the field can show a date that was not stored.
                                    System.out.println(e);
                                }
                            }
                        };
                        cal = Calendar.getInstance();
                        day = cal.get(Calendar.DAY_OF_MONTH);
                        month = cal.get(Calendar.MONTH);
                        year = cal.get(Calendar.YEAR);
                        DatePickerDialog datePickerDialog = new DatePickerDialog(Mcontext, dpd, year, month, day);
                        // Cancel restores the previous text, which through the watcher also
                        // restores the stored value.
                        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                holder.txtValorNumero.setText(infoDatePrevious);
                            }
                        });
                        datePickerDialog.show();
                    }
                }
            });

            // A new nested adapter is built on every bind, for this row's position in the select
            // lists.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Mcontext);
            holder.lstInfoSelect.setLayoutManager(linearLayoutManager);
            FormularioFaseDosAdapter adapter = new FormularioFaseDosAdapter(Mcontext, data, listaSelect, posicionMain, position);
            holder.lstInfoSelect.setAdapter(adapter);

            // The work-order section is hidden while the wizard is updating; otherwise it is shown
            // only for category 1 when the lot has an area.
            if( POMEditWizardActivityV2.isUpdating ) {
                holder.rlOrdenTrabajo.setVisibility(View.GONE);
            } else {
                if( data.getCategoria_id() == 1 ) {
                    if ( POMEditWizardActivityV2.mLote.getSuperficie() != null ) {
                        holder.rlOrdenTrabajo.setVisibility(View.VISIBLE);
                        holder.txHaMostrar.setText("(Ha del lote: " + POMEditWizardActivityV2.mLote.getSuperficie() + ")");
                        // txHa keeps the bare area value, which the checkbox copies into the
                        // input; txHaMostrar keeps the display label.
                        holder.txHa.setText("" + POMEditWizardActivityV2.mLote.getSuperficie());

                        PumaDBHelper bd = new PumaDBHelper(Mcontext);
                        try {
                            // Lots are loaded only while the shared list is empty, so later binds
                            // and other rows reuse the same list and its selection flags.
                            if (POMEditWizardActivityV2.lotes.size() == 0) {
                                POMEditWizardActivityV2.lotes = bd.obtenerLotes(POMEditWizardActivityV2.mLote.getId_productor(), POMEditWizardActivityV2.mLote.getId_campo(), POMEditWizardActivityV2.mLote.getId());
                            }
                            LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(Mcontext);
                            holder.lsLotes.setLayoutManager(linearLayoutManager2);
                            // The divider takes its orientation from the first layout manager;
                            // both managers use LinearLayoutManager's default orientation.
                            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(holder.lsLotes.getContext(), linearLayoutManager.getOrientation());
                            // The holder is reused across binds, so a divider is added only once
                            // to keep them from stacking.
                            if (holder.lsLotes.getItemDecorationCount() == 0) {
                                holder.lsLotes.addItemDecoration(dividerItemDecoration);
                            }
                            LotesFormulario adapter2 = new LotesFormulario(Mcontext, POMEditWizardActivityV2.lotes);
                            holder.lsLotes.setAdapter(adapter2);

                            // The checkbox state comes from an activity-wide flag, so every row of
                            // category 1 shows the same state; when checked, the input is locked
                            // to the area value.
                            if (POMEditWizardActivityV2.isCheckOrdenTrabajo) {
                                holder.checkBoxAplicar.setChecked(true);
                                holder.txtValorNumero.setEnabled(false);
                                holder.cardLotes.setVisibility(View.VISIBLE);
                            } else {
                                holder.checkBoxAplicar.setChecked(false);
                                holder.txtValorNumero.setEnabled(true);
                                holder.cardLotes.setVisibility(View.GONE);
                            }

                            // Updates the shared flag, then fills the input with the area and
                            // locks it, or clears and unlocks it and deselects every lot in the
                            // shared list.
                            holder.checkBoxAplicar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CheckBox checkBox = (CheckBox) view;
                                    POMEditWizardActivityV2.isCheckOrdenTrabajo = checkBox.isChecked();
                                    String valor = "";
                                    if (checkBox.isChecked()) {
                                        holder.txtValorNumero.setText("" + holder.txHa.getText().toString());
                                        holder.txtValorNumero.setEnabled(false);
                                        valor = holder.txHa.getText().toString();
                                        holder.cardLotes.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.txtValorNumero.setText("");
                                        holder.txtValorNumero.setEnabled(true);
                                        holder.cardLotes.setVisibility(View.GONE);

                                        if (POMEditWizardActivityV2.lotes.size() != 0) {
                                            for (int i = 0; i < POMEditWizardActivityV2.lotes.size(); i++) {
                                                POMEditWizardActivityV2.lotes.get(i).setSelectedForm(false);
                                            }
                                        }
                                    }
                                    // The stored value is written only when the input's tag equals
                                    // this row's position; the tag is set to 1 above.
                                    try {
                                        int tag = (int) holder.txtValorNumero.getTag();
                                        if (tag == position) {

                                            itemFormuarioN1 val = POMEditWizardActivityV2.valorItemNivelUno.get(posicionMain);
                                            itemFormuarioN2 val2 = val.item.get(position);
                                            itemFormuarioN3 val3 = val2.item.get(listaSelect.size());
                                            val3.setValor(valor);

                                            if (POMEditWizardActivityV2.formula != null && !POMEditWizardActivityV2.formula.toString().equals("null")) {
                                                POMEditWizardActivityV2.refreshCalculoFormulas(" " + val3.getIdVariable() + " ", valor, false);
                                            }
                                        }
                                    } catch (Exception e) {
                                        System.out.println(e);
                                    }
                                }
                            });
                        } finally {
                            // The helper is closed when binding ends, even if loading lots throws;
                            // the checkbox listener does not use it.
                            bd.close();
                        }
                    }
                }else{
                    // Categories other than 1 never show the work-order section.
                    holder.rlOrdenTrabajo.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Holds the row's views; each input gets its own watcher here, once per holder, while the tags
     * that steer those watchers are set on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txRangoUno, txRangoDos, txtTitulo,txtTitulo2,txUnidad,txUnidadDos,txHa,txHaMostrar;
        private RecyclerViewOnItemClickListener recyclerViewOnItemClickListener;
        public Button btnEliminarItemInfoReqMultiple;
        public EditText txtValorNumero,txtValorNumeroDos;

        public RecyclerView lstInfoSelect,lsLotes;
        public LinearLayout rlInput,rlInputDos, rlOrdenTrabajo;
        public CheckBox checkBoxAplicar;
        public CardView cardLotes;

        public ViewHolder(View view) {
            super(view);
            txRangoUno = view.findViewById(R.id.txRangoUno);
            txRangoDos = view.findViewById(R.id.txRangoDos);
            txtValorNumero = view.findViewById(R.id.txtValorNumero);
            txtValorNumeroDos = view.findViewById(R.id.txtValorNumeroDos);
            txtTitulo = view.findViewById(R.id.txtTitulo);
            txtTitulo2 = view.findViewById(R.id.txtTitulo2);
            txUnidad = view.findViewById(R.id.txUnidad);
            txUnidadDos = view.findViewById(R.id.txUnidadDos);
            rlInput = view.findViewById(R.id.rlInput);
            rlInputDos = view.findViewById(R.id.rlInputDos);
            lstInfoSelect = view.findViewById(R.id.lstInfoSelect);
            rlOrdenTrabajo = view.findViewById(R.id.rlOrdenTrabajo);
            checkBoxAplicar = view.findViewById(R.id.checkBoxAplicar);
            lsLotes = view.findViewById(R.id.lsLotes);
            txHa = view.findViewById(R.id.txHa);
            txHaMostrar = view.findViewById(R.id.txHaMostrar);
            cardLotes= view.findViewById(R.id.cardLotes);

            btnEliminarItemInfoReqMultiple = view.findViewById(R.id.btnEliminarItemInfoReqMultiple);

            txtValorNumero.addTextChangedListener(new ViewHolder.getTextWatcher(txtValorNumero));
            txtValorNumeroDos.addTextChangedListener(new ViewHolder.getTextWatcher(txtValorNumeroDos));

            recyclerViewOnItemClickListener = recyclerViewOnItemClickListener;
        }

        /**
         * One instance per EditText; only afterTextChanged acts, and it uses the field's tag to
         * choose the slot it writes.
         */
        public class getTextWatcher implements TextWatcher {
            EditText editText;

            public getTextWatcher(EditText editText) {
                this.editText = editText;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // A field with no tag has not been bound yet, so its text changes write nothing.
                if(editText.getTag() != null) {
                    // The tag is turned into a string and parsed, so it must be an Integer or text
                    // that holds a whole number.
                    int tag = Integer.parseInt(editText.getTag() + "");
                    System.out.println("aqui "+tag);

                    if(tag == 1){

                        try {
                            itemFormuarioN1 val = POMEditWizardActivityV2.valorItemNivelUno.get(posicionMain);
                            // Uses the holder's current adapter position, not a position captured
                            // at bind time, so the write goes to the row the holder shows now.
                            itemFormuarioN2 val2 = val.item.get(getAdapterPosition());
                            itemFormuarioN3 val3 = val2.item.get(listaSelect.size());

                            //Guardar cambios en val
                            val3.setValor(editText.getText().toString()+"");

                            // Order 1 marks the first value of a double list; 0 is used for every
                            // other type.
                            if(data.getTipo().toString().equals("Lista Compuesta Doble")){
                                val3.setVal_numeric_order(1);
                            } else {
                                val3.setVal_numeric_order(0);
                            }

                            if (POMEditWizardActivityV2.formula != null && !POMEditWizardActivityV2.formula.toString().equals("null")) {
                                // Unlike the date and checkbox paths, typed changes pass true as
                                // the last argument of the recalculation.
                                POMEditWizardActivityV2.refreshCalculoFormulas(" " + val3.getIdVariable() + " ", editText.getText().toString()+"", true);
                            }

                        } catch (Exception e) {
                            // Index or parse failures are printed and ignored, so the typed text
                            // stays on screen but is not stored.
                            System.out.println(e);
                        }
                    } else if (tag == 2){
                        try {
                            itemFormuarioN1 val = POMEditWizardActivityV2.valorItemNivelUno.get(posicionMain);
                            itemFormuarioN2 val2 = val.item.get(getAdapterPosition());
                            // The second value sits one slot after the first one.
                            itemFormuarioN3 val3 = val2.item.get( listaSelect.size() + 1 );

                            val3.setValor(editText.getText().toString()+"");

                            // Order 2 marks the second value of a double list; for other types
                            // this field still writes 0.
                            if(data.getTipo().toString().equals("Lista Compuesta Doble")){
                                val3.setVal_numeric_order(2);
                            } else {
                                val3.setVal_numeric_order(0);
                            }

                            if (POMEditWizardActivityV2.formula != null && !POMEditWizardActivityV2.formula.toString().equals("null")) {
                                POMEditWizardActivityV2.refreshCalculoFormulas(" " + val3.getIdVariable() + " ", editText.getText().toString()+"", true);
                            }

                        } catch (Exception e) {
                            System.out.println(e);
                        }
                    }

                }
            }
        }

    }

}
