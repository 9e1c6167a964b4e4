/*
 * Renders one dropdown row per option list passed in. Each row is tied to an item at fixed main
 * and child indices in POMEditWizardActivityV2.valorItemNivelUno, which the adapter reads on bind
 * and writes on every choice. Picking an option stores its text and id in that item and records
 * the id in PumaPreferences. It also rebuilds the option's sub-fields under the row and asks the
 * wizard to recalculate formulas. When FormularioFaseUnoAdapter.relacionHashMap has an entry for
 * this variable, the offered options are narrowed by the parent's stored choice. Each sub-field is
 * an input or a nested dropdown whose view tag encodes its id and three indices, which its
 * listeners parse to write values back into the item's Dinamico list.
 */
package com.selnorio.android.puma.activity.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnorio.android.R;
import com.selnorio.android.common.Grupo;
import com.selnorio.android.common.Relacion;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.POMEditWizardActivityV2;
import com.selnorio.android.puma.model.Dinamico;
import com.selnorio.android.puma.model.SelectMonitoreo;
import com.selnorio.android.puma.model.VariablesDinamicasMonitoreo;
import com.selnorio.android.puma.model.VariablesMonitoreo;
import com.selnorio.android.puma.model.itemFormuarioN1;
import com.selnorio.android.puma.model.itemFormuarioN2;
import com.selnorio.android.puma.model.itemFormuarioN3;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each instance is tied to one VariablesMonitoreo and one pair of indices. Every row uses the same
 * data.getId(), so relation lookups and stored preferences are keyed by the adapter's variable,
 * not by the row.
 */
public class FormularioFaseDosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Entry n holds the options offered by row n. Both this list and the wizard's third-level item
     * list are indexed by the same position, so their lengths must line up or lookups throw
     * IndexOutOfBoundsException.
     */
    ArrayList<ArrayList<SelectMonitoreo>> listaSelect = new ArrayList<ArrayList<SelectMonitoreo>>();
    ArrayList<Dinamico> listaDinamico = new ArrayList<>();
    Activity Mcontext;
    private VariablesMonitoreo data;
    public static int LAST_ID = 0;
    public static int CUR_ID;
    /**
     * Static, so the first instance allocates it and every later adapter shares the same map; the
     * constructor only creates it while it is still null.
     */
    public static HashMap<Integer, TextView> textViewHashMap;
    /**
     * Indices into valorItemNivelUno and its first nested item list; the row position supplies the
     * third index when reaching a row's item.
     */
    int posicionMain, posicionChild;

    /**
     * The option lists are kept by reference, not copied, so later changes the caller makes to
     * them show up in getItemCount and in binding.
     */
    public FormularioFaseDosAdapter(final Activity context, final VariablesMonitoreo data, ArrayList<ArrayList<SelectMonitoreo>> lista, int posicionMain, int posicionChild) {
        this.data = data;
        Mcontext = context;
        listaSelect = lista;
        this.posicionMain = posicionMain;
        this.posicionChild = posicionChild;
        if (textViewHashMap == null){
            textViewHashMap = new HashMap<>();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Every row uses item_opcion; the ViewHolder finds the label, the dropdown container and
        // the sub-field container inside it by id.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_opcion, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Row state is read from the wizard's shared item rather than from the holder, so a recycled
     * holder shows the row it is now bound to.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder){
            final ArrayList<SelectMonitoreo> itemLista = listaSelect.get(position);
            final ViewHolder vholder = (ViewHolder) holder;
            Log.d("ID", "data.getId() " + data.getId());
            Log.d("ID", "data.getName() " +
                    POMEditWizardActivityV2.valorItemNivelUno
                            .get(posicionMain)
                            .item
                            .get(posicionChild)
                            .item
                            .get(position)
                            .getListVariablesDinamicasMonitoreo()
                            .toString());
            vholder.seleccionaOptions.setText(
                    POMEditWizardActivityV2.valorItemNivelUno
                            .get(posicionMain)
                            .item
                            .get(posicionChild)
                            .item
                            .get(position).getValor());
            // A recycled holder still carries the sub-fields of the row it showed before; without
            // clearing, fields from several rows would pile up here.
            vholder.contOpcionesVariable.removeAllViews();

            System.out.println("aqui " + POMEditWizardActivityV2
                    .valorItemNivelUno
                    .get(posicionMain)
                    .item
                    .get(posicionChild)
                    .item
                    .get(position).getListVariablesDinamicasMonitoreo());

            int idPosicion = POMEditWizardActivityV2
                    .valorItemNivelUno
                    .get(posicionMain)
                    .item
                    .get(posicionChild)
                    .item
                    .get(position).getVariable_value_id();
            // A variable_value_id of 0 means nothing is chosen, so no sub-fields are rebuilt. The
            // loop below does not stop at the first match, so options sharing an id each add their
            // sub-fields, and each field restores its stored value through agregarCampoDinamico.
            if (idPosicion != 0){
                for(SelectMonitoreo opcion : itemLista){
                    if (opcion.getId() == idPosicion){
                        List<VariablesDinamicasMonitoreo> itemss = opcion.getListVariablesDinamicasMonitoreo();
                        if (itemss != null) {
                            for (final VariablesDinamicasMonitoreo dinamicasMonitoreo : itemss) {
                                agregarCampoDinamico(vholder.contOpcionesVariable, dinamicasMonitoreo, vholder, position);
                            }
                        }
                    }
                }

            }

            // The option list is rebuilt on each click rather than at bind time, so it follows the
            // parent's stored choice as it is at that moment.
            vholder.ddlSelOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean relacion = false;
                    ArrayList<Integer> integerArrayList = new ArrayList<>();
                    // Options shown in the dialog, in the same order (after the placeholder entry)
                    final ArrayList<SelectMonitoreo> opcionesVisibles = new ArrayList<>();

                    // For example, a relation for this variable with idPadre 5, a stored parent
                    // choice of 40, and groups (40, 101), (40, 103) and (41, 102) gives [101,
                    // 103]. Only options 101 and 103 are then offered; if no group matches, only
                    // the placeholder is shown.
                    if (FormularioFaseUnoAdapter.relacionHashMap.containsKey(data.getId())){
                        Log.d("FormularioFaseDosAdap", "es hijo de relaciones");
                        Relacion relacionData = FormularioFaseUnoAdapter.relacionHashMap.get(data.getId());
                        int IDActual = PumaPreferences.getInstance().getId(Mcontext, relacionData.getIdPadre());
                        Log.d("FormularioFaseDosAdap", "relacion.getIdPadre() -> " + relacionData.getIdPadre());
                        Log.d("FormularioFaseDosAdap", "valor -> " + IDActual);
                        relacion = true;
                        for (Grupo grupo : relacionData.getGrupoArrayList()){
                            if (grupo.getIdGroup() == IDActual) {
                                integerArrayList.add(grupo.getIdOpcion());
                            }
                        }
                    }
                    // The list is reused across clicks, so it is cleared first. The placeholder
                    // always sits at index 0, so dialog index i maps to opcionesVisibles at i - 1.
                    vholder.mSelOptionsValues.clear();
                    vholder.mSelOptionsValues.add("- Seleccionar -");
                    for(SelectMonitoreo opcion : itemLista){
                        if (!relacion){
                            vholder.mSelOptionsValues.add(opcion.getValor());
                            opcionesVisibles.add(opcion);
                        }
                        else {
                            if (integerArrayList.contains(opcion.getId())){
                                vholder.mSelOptionsValues.add(opcion.getValor());
                                opcionesVisibles.add(opcion);
                            }
                        }
                    }
                    // A new dialog is made for each click and kept on the holder, and its listener
                    // closes over this click's opcionesVisibles.
                    vholder.spinnerDialog = new SpinnerDialog(Mcontext,
                            vholder.mSelOptionsValues,"Seleccionar",R.style.DialogAnimations_SmileWindow,"Cerrar");// With 	Animation
                    vholder.spinnerDialog.showSpinerDialog();

                    vholder.spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
                        @Override
                        public void onClick(String s, int i) {
                            // With values ["- Seleccionar -", "A", "B"] and opcionesVisibles [A,
                            // B], i = 2 takes B's id from index 1. i = 0 clears both the text and
                            // the id.
                            String temp = vholder.mSelOptionsValues.get(i);
                            int idItem = 0;
                            if (i == 0) {
                                temp = "";
                                idItem = 0;
                            }
                            else {
                                idItem = opcionesVisibles.get(i - 1).getId();
                            }

                            // The previous option's sub-fields are dropped on screen and in the
                            // item, which gets a fresh empty Dinamico list. agregarCampoDinamico
                            // then appends one empty entry per sub-variable of the new option.
                            vholder.contOpcionesVariable.removeAllViews();
                            ArrayList <Dinamico> varDinamicas = new ArrayList<>();
                            POMEditWizardActivityV2.valorItemNivelUno
                                    .get(posicionMain)
                                    .item
                                    .get(posicionChild)
                                    .item
                                    .get(position)
                                    .setListVariablesDinamicasMonitoreo(varDinamicas);
                            if (!(i == 0)){
                                final List<VariablesDinamicasMonitoreo> items = opcionesVisibles.get(i - 1).getListVariablesDinamicasMonitoreo();

                                if (items != null) {
                                    for (final VariablesDinamicasMonitoreo dinamicasMonitoreo : items) {
                                        agregarCampoDinamico(vholder.contOpcionesVariable, dinamicasMonitoreo, vholder, position);
                                    }
                                }
                            }

                            // Read before the preferences are written below, so it still holds
                            // this variable's previous choice when compared with idItem.
                            int tempValorID = PumaPreferences.getInstance().getId(Mcontext, data.getId());
                            Log.d("FormularioFaseDosAdap", "oldValorId " + tempValorID);
                            Log.d("FormularioFaseDosAdap", "valorId " + idItem);
                            if (idItem != tempValorID){
                                POMEditWizardActivityV2.CAMBIO = false;
                                for ( Map.Entry<Integer, Relacion> entry : FormularioFaseUnoAdapter.relacionHashMap.entrySet()) {
                                    if (entry.getValue().getIdPadre() == data.getId()){
                                        int counter = 0;
                                        for (itemFormuarioN1 item: POMEditWizardActivityV2.valorItemNivelUno) {
                                            if (!(counter == posicionMain)){
                                                for (itemFormuarioN2 formuarioN2 : item.item){
                                                    for (itemFormuarioN3 formuarioN3 : formuarioN2.item){
                                                        formuarioN3.getTipo().equalsIgnoreCase("numero");
                                                    }
                                                }
                                            }
                                            counter++;
                                        }
                                    }
                                }
                            }
                            else {
                                POMEditWizardActivityV2.CAMBIO = false;
                            }
                            // The choice is kept for the variables that depend on this one: the
                            // options offered by a related variable (ID_<id>) and the sub-variables
                            // shown by verifyRelation (SR_<id>).
                            PumaPreferences.getInstance().setLastId(Mcontext, data.getId());
                            PumaPreferences.getInstance().setId(Mcontext, idItem);
                            // Picking the placeholder writes 0 under this key as well as through
                            // setId.
                            PumaPreferences.getInstance().setInt(Mcontext, "SR_" + data.getId(), idItem);

                            // Any exception from the nested lookups or setters is only printed, so
                            // the label update and formula refresh below still run.
                            // val_numeric_order is reset to 0 on every pick.
                            try {
                                POMEditWizardActivityV2.valorItemNivelUno
                                        .get(posicionMain)
                                        .item
                                        .get(posicionChild)
                                        .item
                                        .get(position)
                                        .setValor(temp);
                                POMEditWizardActivityV2.valorItemNivelUno
                                        .get(posicionMain)
                                        .item
                                        .get(posicionChild)
                                        .item
                                        .get(position)
                                        .setVariable_value_id(idItem);
                                POMEditWizardActivityV2.valorItemNivelUno
                                        .get(posicionMain)
                                        .item
                                        .get(posicionChild)
                                        .item
                                        .get(position)
                                        .setVal_numeric_order(0);
                            } catch (Exception e){
                                System.out.println(e);
                            }

                            vholder.seleccionaOptions.setText(temp);

                            // Recalculation only runs when the wizard holds a formula whose string
                            // form is not "null". The call receives the row's variable id with one
                            // space on each side, the chosen text and false.
                            if (!(POMEditWizardActivityV2.formula == null) && !(POMEditWizardActivityV2.formula.toString().equals("null"))){
                                POMEditWizardActivityV2.refreshCalculoFormulas(
                                        " " + POMEditWizardActivityV2
                                                .valorItemNivelUno
                                                .get(posicionMain)
                                                .item
                                                .get(posicionChild)
                                                .item
                                                .get(position)
                                                .getIdVariable() + " ",
                                        temp,
                                        false);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Adds a label plus an input or a dropdown for one sub-variable, and makes sure the row's item
     * holds a Dinamico entry for it. Any stored value is shown, so rebinding keeps what was
     * entered, and the view tag lets the listeners find the entry later.
     */
    private void agregarCampoDinamico(LinearLayout linearLayout, final VariablesDinamicasMonitoreo itemDinamico, final ViewHolder holder, int position) {
        List<Dinamico> varDinamicas = POMEditWizardActivityV2
                .valorItemNivelUno.get(posicionMain)
                .item.get(posicionChild)
                .item.get(position)
                .getListVariablesDinamicasMonitoreo();

        // A new list is written back below only when an entry is appended, which always happens in
        // this case because the new list is empty.
        if (varDinamicas == null) {
            varDinamicas = new ArrayList<>();
        }

        String valor = "";
        Boolean isDone = false;
        // Looks up an entry by sub-variable id. On a match its value is restored and nothing is
        // added, so rebinding does not duplicate entries.
        for (int index = 0; index < varDinamicas.size(); index++){
            System.out.println("itemDinamico " + varDinamicas.get(index).toString());
            if (itemDinamico.getId() == varDinamicas.get(index).getIdItem()) {
                valor = varDinamicas.get(index).getValor();
                isDone = true;
                break;
            }
        }
        // For example, sub-variable 7 with no entry appends Dinamico(7, "", 0), so the watcher and
        // dropdown listener have an entry to update.
        if (!isDone) {
            varDinamicas.add(new Dinamico(itemDinamico.getId(), "", 0));
            POMEditWizardActivityV2.valorItemNivelUno.get(posicionMain)
                    .item.get(posicionChild)
                    .item.get(position)
                    .setListVariablesDinamicasMonitoreo(varDinamicas);
        }
        final TextView textoEtiqueta = new TextView(Mcontext);
        LinearLayout.LayoutParams nParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins, padding and the dropdown height are raw pixels; only the arrow size and margin
        // are converted from dp.
        nParam.setMargins(0,50,0,0);
        textoEtiqueta.setLayoutParams(nParam);
        textoEtiqueta.setText(itemDinamico.getTitulo());

        linearLayout.addView(textoEtiqueta);

        // Types other than input and select get only the label.
        if (itemDinamico.getTipo().toString().equals("input")){
            final EditText inputR = new EditText(Mcontext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0,15,0,0);
            inputR.setLayoutParams(params);
            inputR.setSingleLine();
            inputR.setId(View.generateViewId());
            inputR.setPadding(16, 25, 16, 25);
            inputR.setScrollContainer(true);
            inputR.setTextSize(16);
            // Other valorPermitido values keep the EditText's default input type.
            if (itemDinamico.getValorPermitido().toString().equals("texto")){
                inputR.setInputType(InputType.TYPE_CLASS_TEXT);
            } else if (itemDinamico.getValorPermitido().toString().equals("numero")){
                inputR.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            inputR.setHint(itemDinamico.getUnidad());
            // The tag reads <sub-id>...<main>...<child>...<row>. For example, sub-variable 7 at
            // main 0, child 2, row 3 gives "7...0...2...3", which the watcher splits back into
            // those four ints.
            inputR.setTag(itemDinamico.getId() + "..." +posicionMain + "..." +posicionChild + "..." +position);
            // The text is set before the watcher is attached, so restoring a stored value does not
            // trigger a write-back.
            inputR.setText(valor);
            inputR.addTextChangedListener(new ViewHolder.getTextWatcher(inputR));
            linearLayout.addView(inputR);
        }

        else if (itemDinamico.getTipo().toString().equals("select")){
            final RelativeLayout cticonos = new RelativeLayout(Mcontext);
            LinearLayout.LayoutParams paramsCTI = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsCTI.height = 120;
            paramsCTI.setMargins(0,15,0,0);
            cticonos.setBackground(Mcontext.getResources().getDrawable(R.drawable.rounded_etext));
            cticonos.setLayoutParams(paramsCTI);
            linearLayout.addView(cticonos);

            final TextView texto = new TextView(Mcontext);
            texto.setHint("Seleccionar...");
            texto.setText(valor);
            texto.setTextSize(14);
            texto.setPadding(16, 16, 16, 16);
            texto.setGravity(Gravity.CENTER_VERTICAL);
            texto.setTextColor(Color.parseColor("#000000"));
            LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            texto.setLayoutParams(tparams);
            cticonos.addView(texto);

            ImageView cticonosI = new ImageView(Mcontext);
            cticonosI.setImageResource(R.drawable.flecha_bottom);
            // 13 dp and 16 dp are converted to pixels for the current screen density, giving the
            // arrow's width and its right margin.
            int ddlSelWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, Mcontext.getResources().getDisplayMetrics());
            int ddlSelMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, Mcontext.getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams paramI = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramI.width = ddlSelWidth;
            paramI.rightMargin = ddlSelMargin;
            paramI.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            cticonosI.setLayoutParams(paramI);
            // Same tag format as the input, read back by the dialog listener below.
            cticonos.setTag(itemDinamico.getId() + "..." +posicionMain + "..." +posicionChild + "..." +position);
            cticonos.addView(cticonosI);
            cticonos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Options come from the sub-variable's JSON array, one entry per object's
                    // valor field, after the placeholder at index 0. On a JSONException the list
                    // keeps whatever was added before the failure.
                    ArrayList<String> opciones = new ArrayList<String>();
                    opciones.add("- Seleccionar -");
                    try {
                        JSONArray jsonArray = new JSONArray(itemDinamico.getOpciones());
                        for (int i = 0; i < jsonArray.length(); i++){
                            opciones.add(jsonArray.getJSONObject(i).getString("valor"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    holder.spinnerDialog = new SpinnerDialog(Mcontext,
                            opciones,"Seleccionar",R.style.DialogAnimations_SmileWindow,"Cerrar");// With 	Animation
                    holder.spinnerDialog.showSpinerDialog();

                    holder.spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
                        @Override
                        public void onClick(String item, int position) {
                            String valores = cticonos.getTag() + "";
                            // The dots are escaped because split takes a regex, where a bare dot
                            // would match any character.
                            String[] valorPredeterminado = valores.split("\\.\\.\\.");
                            int posid = Integer.parseInt(valorPredeterminado[0] + "");
                            int posMain = Integer.parseInt(valorPredeterminado[1] + "");
                            int posChild = Integer.parseInt(valorPredeterminado[2] + "");
                            int posData = Integer.parseInt(valorPredeterminado[3] + "");
                            List<Dinamico> varDinamicas = POMEditWizardActivityV2
                                    .valorItemNivelUno.get(posMain)
                                    .item.get(posChild)
                                    .item.get(posData)
                                    .getListVariablesDinamicasMonitoreo();

                            // Writes the picked text into the entry with this sub-variable id. If
                            // no entry matches, only the on-screen text changes.
                            for (int index = 0; index < varDinamicas.size(); index++){
                                if (posid == varDinamicas.get(index).getIdItem()) {
                                    varDinamicas.get(index).setValor(item);
                                    POMEditWizardActivityV2.valorItemNivelUno
                                            .get(posMain)
                                            .item.get(posChild)
                                            .item.get(posData)
                                            .setListVariablesDinamicasMonitoreo(varDinamicas);
                                    break;
                                }
                            }
                            texto.setText(item);
                        }
                    });
                }
            });
        }
    }

    /**
     * onCreateViewHolder always returns a ViewHolder, so with this single view type the instanceof
     * check in onBindViewHolder always passes.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getItemCount() {
        // One row per option list.
        return listaSelect.size();
    }


    /**
     * Holds the row's views, plus the option texts and dialog of the last click. The sub-field
     * dropdowns also replace spinnerDialog with their own dialog.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout_info_req_wizard_pa;
        public TextView seleccionaOptions;
        public LinearLayout contOpcionesVariable;
        public RelativeLayout ddlSelOptions;
        private SpinnerDialog spinnerDialog;
        private ArrayList<String> mSelOptionsValues = new ArrayList<String>();

        public ViewHolder(View view) {
            super(view);
            seleccionaOptions = (TextView) view.findViewById(R.id.seleccionaOptions);
            ddlSelOptions = (RelativeLayout) view.findViewById(R.id.ddlSelOptions);

            layout_info_req_wizard_pa = (LinearLayout) view.findViewById(R.id.layout_info_req_wizard_page_container);
            contOpcionesVariable = (LinearLayout) view.findViewById(R.id.contOpcionesVariable);
        }

        /**
         * Copies an input's text into its matching Dinamico after every change, using the
         * EditText's tag to locate the entry; only afterTextChanged does any work.
         */
        public static class getTextWatcher implements TextWatcher{

            EditText editText;

            public getTextWatcher (EditText editText) {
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
                // Inputs without a tag are skipped. The tag must hold four integers separated by
                // "...", or parseInt throws NumberFormatException.
                if (editText.getTag() != null){
                    String valores = editText.getTag() + "";
                    String[] valorPredeterminado = valores.split("\\.\\.\\.");
                    int posid = Integer.parseInt(valorPredeterminado[0] + "");
                    int posMain = Integer.parseInt(valorPredeterminado[1] + "");
                    int posChild = Integer.parseInt(valorPredeterminado[2] + "");
                    int posData = Integer.parseInt(valorPredeterminado[3] + "");
                    String item = editText.getText() + "";
                    // The list is fetched from the wizard's item on each change rather than
                    // captured once, so it follows a list that a new option pick replaced. Each
                    // keystroke rewrites the whole value of the matching entry.
                    List<Dinamico> varDinamicas = POMEditWizardActivityV2
                            .valorItemNivelUno.get(posMain)
                            .item.get(posChild)
                            .item.get(posData)
                            .getListVariablesDinamicasMonitoreo();
                    for (int index = 0; index < varDinamicas.size(); index++){
                        if (posid == varDinamicas.get(index).getIdItem()) {
                            varDinamicas.get(index).setValor(item);
                            POMEditWizardActivityV2.valorItemNivelUno
                                    .get(posMain)
                                    .item.get(posChild)
                                    .item.get(posData)
                                    .setListVariablesDinamicasMonitoreo(varDinamicas);
                            break;
                        }
                    }
                }
            }
        }
    }

}
