/*
 * Shows and saves one attribute value of a producer's field, lot and campaign. The attribute is
 * looked up either as a sheet row, when idSheets is not 0, or by uuid. onCreate loads the row and
 * shows one input for its type code; Grabar validates and saves it in a transaction and
 * recalculates the type 5 attributes whose formulas use it. Eliminar clears it, together with
 * dependent rows. calcularDatos and verificarExistencia use filtrarFormulas to pick a formula from
 * a JSON list. The option id saved under "IdAtributo IdTipoAmbiente" in PumaPreferences decides
 * which formula is chosen.
 */
package com.selnorio.android.puma.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.Atributo;
import com.selnorio.android.puma.model.AtributoTemplateSheets;
import com.selnorio.android.puma.model.Atributos_values;
import com.selnorio.android.puma.model.Campania;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.utils.MiscUtilities;
import com.selnorio.android.utils.TypeAtributo;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AtributoActivity extends AppCompatActivity {
    private static final String TAG = "AtributoActivity";
    /**
     * These static fields are shared by every instance of this activity. onCreate overwrites each
     * of them from the bundle, and onSaveInstanceState writes them back under the same keys.
     */
    private static String atributoUuid = "";
    private static int userId;
    private static int IdProductor;
    private static int IdCampania;
    private static int IdCampo;
    private static int IdLote;
    private static int IdCultivo;
    private static int IdCapaAmbiente;
    private static int IdAtributo;
    private static String IdTipoAmbiente = "";
    private static int idSheets;
    private EditText txtValorTexto, txtValorFecha, txtValorNumero;
    /**
     * Stays null outside sheet mode (idSheets == 0). In sheet mode it supplies the type, name and
     * option list when the stored row lacks them.
     */
    private static AtributoTemplateSheets mAtributoTemplateSheets;
    private static Campania mCampania;
    /**
     * The row being edited. onCreate loads or builds it, Grabar and the date picker change its
     * fields in memory, and the helper methods read its value and ids.
     */
    private static Atributo mAtributo;
    private RelativeLayout ddlSelOptions, rlSelectCheck;
    private TextView seleccionaOptions;
    private CheckBox checkBox;
    /**
     * Current option choice for type 4. It is set by the preselection in onCreate or by the
     * spinner callback, and is read when Grabar is pressed; an empty string means nothing is
     * chosen.
     */
    private String valorSelect = "";
    private int id_Atributo_value = 0;
    private SpinnerDialog spinnerDialog;
    /**
     * resetearHijo is set only in the type 4 branch of Grabar. It is true when the chosen text
     * differs from the stored one, which makes the child rows and every formula be recomputed.
     */
    private Boolean nuevoAtributo = false, resetearHijo = false;
    /**
     * Index 0 always holds the placeholder entry, so spinner position 0 means "no choice".
     */
    private ArrayList<String> mSelOptionsValues = new ArrayList<>();
    /**
     * Collects the rows that calcularDatos rewrites in sheet mode. Grabar passes it to
     * obtenerAtributoAmbientes.
     */
    private ArrayList<Atributo> ListAtributoFormula = new ArrayList<>();
    /**
     * Output of filtrarFormulas. It keeps its value between calls, so an empty or unreadable
     * formula list returns the previous choice.
     */
    String formula = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atributo_layout_main);

        ListAtributoFormula.clear();

        TextView lblHeader1 = findViewById(R.id.lblHeader1);
        TextView lblHeader2 = findViewById(R.id.lblHeader2);
        TextView lblNombreAtributo = findViewById(R.id.lblNombreAtributo);
        txtValorNumero = findViewById(R.id.txtValorNumero);
        txtValorFecha = findViewById(R.id.txtValorFecha);
        txtValorTexto = findViewById(R.id.txtValorTexto);
        ddlSelOptions = findViewById(R.id.ddlSelOptions);
        rlSelectCheck = findViewById(R.id.rlSelectCheck);
        checkBox = findViewById(R.id.checkBox);
        seleccionaOptions = findViewById(R.id.seleccionaOptions);

        Button btnGrabar = findViewById(R.id.btnGrabar);
        Button btnCancelar = findViewById(R.id.btnCancelar);
        Button btnEliminar = findViewById(R.id.btnEliminar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.icon24);
        }

        // A restored state holds the same keys as the launching intent, written in
        // onSaveInstanceState.
        Bundle bundleToUse = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();

        // Bundle.getInt yields 0 for a missing key, so a launch without "idSheets" takes the uuid
        // lookup path below.
        atributoUuid = bundleToUse.getString("ATRIBUTO_UUID");
        userId = bundleToUse.getInt("CURRENT_USER_ID");
        IdProductor = bundleToUse.getInt("IdProductor");
        IdCampania = bundleToUse.getInt("IdCampania");
        IdCampo = bundleToUse.getInt("IdCampo");
        IdAtributo = bundleToUse.getInt("IdAtributo");
        IdTipoAmbiente = bundleToUse.getString("IdTipoAmbiente");
        idSheets = bundleToUse.getInt("idSheets");
        IdLote = bundleToUse.getInt("IdLote");
        IdCultivo = bundleToUse.getInt("IdCultivo");
        IdCapaAmbiente = bundleToUse.getInt("IdCapaAmbiente");

        // Used only for the lookups in onCreate and closed after the last one. Save and delete
        // open their own helpers.
        PumaTransactionHelper transactionHelper = new PumaTransactionHelper(AtributoActivity.this);

        //Cuando el atributo pertenece a sheets
        if (idSheets != 0) {
            mAtributo = transactionHelper.buscarAtributoSheet(IdProductor, IdCampania, IdCampo, IdAtributo, IdTipoAmbiente, idSheets, IdLote);
            mAtributoTemplateSheets = transactionHelper.buscarAtributoTemplateSheet(IdProductor, IdCampania, IdCampo, idSheets, IdLote, IdAtributo, IdTipoAmbiente);

            // No stored sheet row exists yet for this template entry, so an unsaved Atributo is
            // built from the template. This requires mAtributoTemplateSheets to be non-null here.
            if (mAtributo == null) {
                //cuando existen en el template y se muestran vacios
                nuevoAtributo = true;
                setearAtributo();
            } else {
                // Eliminar is made visible only when a stored sheet row was found.
                btnEliminar.setVisibility(View.VISIBLE);
            }
        } else {
            mAtributoTemplateSheets = null;
            mAtributo = transactionHelper.buscarAtributo(atributoUuid);
        }

        // A type code of 0 means the row has no type of its own. Without a template the activity
        // closes with no result set, which Android reports as RESULT_CANCELED; otherwise the
        // template's type and name fill the gap.
        if (mAtributo.getIdTipoAtributo() == 0) {
            if (mAtributoTemplateSheets == null) {
                finish();
                return;
            } else {
                mAtributo.setIdTipoAtributo(TypeAtributo.convertTipoAtributo(mAtributoTemplateSheets.getType()));
                mAtributo.setLeyenda(mAtributoTemplateSheets.getName());
            }
        }
        // Primes the formula field from this attribute's own formula list. The returned value is
        // not used here.
        filtrarFormulas(mAtributo.getFormula());

        Productor p = transactionHelper.buscarProductor(mAtributo.getId_productor());
        Campo c = transactionHelper.buscarCampo(mAtributo.getId_productor(), mAtributo.getId_campo());
        Lote l = transactionHelper.buscarLote(mAtributo.getId_productor(), mAtributo.getId_campo(), mAtributo.getId_lote());
        // The campaign is taken from the lot's campaign list by the attribute's campaign id, and
        // it supplies the name shown in the header.
        mCampania = MiscUtilities.resolveCampaniaFromList(l.getCampanias(), mAtributo.getId_campania());
        // Cerrar el helper para evitar leaks
        transactionHelper.close();

        // Header format is "field / lot (campaign)"; the second header shows the producer.
        lblHeader1.setText(c.getDescripcion() + " / " + l.getLeyenda() + " (" + mCampania.getNombre() + ")");
        lblHeader2.setText(p.getRazonSocial());
        lblNombreAtributo.setText(mAtributo.getLeyenda().toUpperCase());

        // Every input starts hidden, and the switch below reveals the single input that matches
        // the type code.
        txtValorNumero.setVisibility(View.GONE);
        txtValorTexto.setVisibility(View.GONE);
        txtValorFecha.setVisibility(View.GONE);
        ddlSelOptions.setVisibility(View.GONE);
        rlSelectCheck.setVisibility(View.GONE);


        // spinnerDialog is assigned a few lines below, before any click can reach this listener.
        ddlSelOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerDialog.showSpinerDialog();
            }
        });

        mSelOptionsValues.clear();
        mSelOptionsValues.add("- Seleccionar -");

        // The dialog is given the option list while it still holds only the placeholder. The type
        // 4 case adds the template values to the same list object.
        spinnerDialog = new SpinnerDialog(AtributoActivity.this, mSelOptionsValues, "Seleccionar", R.style.DialogAnimations_SmileWindow, "Cerrar");// With 	Animation
        spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                seleccionaOptions.setText(mSelOptionsValues.get(position));
                // Choosing the placeholder clears both the text and the option id, so a save
                // attempt then fails the "Selecione una opción" check.
                if (position == 0) {
                    valorSelect = "";
                    id_Atributo_value = 0;
                } else {
                    valorSelect = mSelOptionsValues.get(position);
                    // Repeated option texts appear once in the list, so the id is taken from the
                    // first template value with the chosen text.
                    for (Atributos_values atributoValue : mAtributoTemplateSheets.getAtributosValues()) {
                        if (valorSelect.equals(atributoValue.getValue())) {
                            id_Atributo_value = atributoValue.getId_Atributo_value();
                            break;
                        }
                    }
                }
            }
        });

        // Type codes shown: 1 number, 2 text, 3 date, 4 option list, 6 checkbox. Codes 5, 7, 8, 9
        // and any others get no input.
        switch (mAtributo.getIdTipoAtributo()) {
            case 1:
                // The stored double is shown through String.valueOf; for example 3.5 shows as
                // "3.5" and an unset value shows as "0.0".
                txtValorNumero.setText(String.valueOf(mAtributo.getValorNumero()));
                txtValorNumero.setVisibility(View.VISIBLE);

                break;
            case 2:
                txtValorTexto.setText(mAtributo.getValorTexto());
                txtValorTexto.setVisibility(View.VISIBLE);
                break;
            case 3:
                txtValorFecha.setText(mAtributo.getValorFecha());
                txtValorFecha.setVisibility(View.VISIBLE);
                // The hint matches the yyyy-MM-dd pattern that Grabar parses strictly.
                txtValorFecha.setHint("AAAA-MM-DD");
                break;
            case 4:
                ddlSelOptions.setVisibility(View.VISIBLE);

                if (mAtributoTemplateSheets != null && mAtributoTemplateSheets.getAtributosValues() != null) {
                    for (Atributos_values atributoValue : mAtributoTemplateSheets.getAtributosValues()) {
                        // Preselects the stored choice when its option id matches a template
                        // value. The stored text, not the template text, becomes valorSelect.
                        if (mAtributo.getId_Attributes_value() == atributoValue.getId_Atributo_value()) {
                            valorSelect = mAtributo.getValorTexto();
                            id_Atributo_value = mAtributo.getId_Attributes_value();
                        }
                        mSelOptionsValues.add(atributoValue.getValue());
                    }
                    // A LinkedHashSet drops repeated texts and keeps first-seen order, so the
                    // placeholder stays at index 0. For example, "- Seleccionar -", "Alto",
                    // "Bajo", "Alto" becomes "- Seleccionar -", "Alto", "Bajo".
                    Set<String> hashSet = new LinkedHashSet<>(mSelOptionsValues);
                    mSelOptionsValues.clear();
                    mSelOptionsValues.addAll(hashSet);
                }
                // Shows an empty label when no template value matched the stored id.
                seleccionaOptions.setText(valorSelect);

                break;
            case 6:
                // The box starts checked only for the exact text "si"; any other text or null
                // leaves it unchecked.
                if (mAtributo.getValorTexto() != null) {
                    if (mAtributo.getValorTexto().toString().equals("si")) {
                        checkBox.setChecked(true);
                    }
                }
                rlSelectCheck.setVisibility(View.VISIBLE);

                break;
            case 7:
            // These types show no input. On save, codes 5 and 7 pass the switch untouched, and 8
            // and 9 match no case, so the value is saved as it was.
            case 8:
            case 9:
            default:
        }

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // A touch outside the window closes it without a result, which Android reports as
        // RESULT_CANCELED.
        this.setFinishOnTouchOutside(true);

        btnEliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every change made by delete runs in one transaction on this helper and is
                // committed together at the end.
                PumaTransactionHelper transactionHelper = new PumaTransactionHelper(AtributoActivity.this.getBaseContext());

                transactionHelper.beginTransaction();

                // For a numeric attribute in sheet mode, every type 5 attribute in the same
                // ambient type whose formula uses this attribute's id is cleared as well. Outside
                // sheet mode no formula is touched.
                if (mAtributo.getIdTipoAtributo() == 1) {
                    String idTipoAmbiente = mAtributo.getId_tipo_ambiente();
                    String nombreAtributo = "";
                    List<Atributo> lstAtributos = new ArrayList<>();
                    lstAtributos.clear();
                    lstAtributos.addAll(TypeAtributo.atributosList);

                    for (Atributo atributo : lstAtributos) {

                        if (idSheets != 0) {
                            // && binds tighter than ||, so this reads as (type 5 and same ambient
                            // type) or (type 5 and ambient type "null").
                            if (atributo.getIdTipoAtributo() == 5 && atributo.getId_tipo_ambiente().equals(idTipoAmbiente) || atributo.getIdTipoAtributo() == 5 && atributo.getId_tipo_ambiente().equals("null")) {
                                nombreAtributo = String.valueOf(mAtributo.getId_atributo());
                                verificarExistencia(" " + nombreAtributo + " ", atributo, idTipoAmbiente, lstAtributos, transactionHelper);
                            }
                        }

                    }
                } else if (mAtributo.getIdTipoAtributo() == 4 && idSheets != 0) {

                    // Deleting an option attribute in sheet mode also removes each child attribute
                    // that the template lists for it.
                    ArrayList<AtributoTemplateSheets> lsAtributoHijos = transactionHelper.buscarAtributoHijoTemplateSheet(IdProductor, IdCampania, IdCampo, idSheets, IdLote, IdAtributo, IdTipoAmbiente);

                    System.out.println("variables hijo " + lsAtributoHijos.size());

                    if (lsAtributoHijos.size() > 0) {
                        for (AtributoTemplateSheets atributoHijo : lsAtributoHijos) {
                            transactionHelper.removerAtributoHijoV2(mAtributo, atributoHijo.getId_atributo());
                        }
                    }
                }

                // The edited row itself is cleared and marked for resync last, after its
                // dependents.
                transactionHelper.limpiarAtributoV2(mAtributo);
                transactionHelper.marcarAtributoAReSincronizarV2(mAtributo);
                transactionHelper.commit();
                transactionHelper.close();
                setResult(RESULT_OK);
                AtributoActivity.this.finish();
            }
        });

        btnGrabar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PumaTransactionHelper transactionHelper = null;
                SimpleDateFormat gmtDateFormat;
                // A validation failure returns from inside this try. The finally block then runs
                // with transactionHelper still null, and the finish() at the end is skipped, so
                // the activity stays open showing the error.
                try {

                    // Clears the errors left by an earlier failed attempt before validating again.
                    txtValorFecha.setError(null);
                    txtValorNumero.setError(null);
                    txtValorTexto.setError(null);
                    switch (mAtributo.getIdTipoAtributo()) {
                        case 1:

                            try {
                                // parseDouble throws on empty or malformed text, and the catch
                                // below turns that into the "invalid" error.
                                Double valorActual = Double.parseDouble(txtValorNumero.getText().toString());
                                DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
                                // Rounds to at most five decimals. US symbols keep a dot
                                // separator, so the formatted text parses back. For example,
                                // 2.1234567 formats as "2.12346" and is stored as 2.12346.
                                DecimalFormat df = new DecimalFormat("#.#####", symbols);
                                Double valorNuevo = Double.parseDouble(df.format(valorActual));
                                System.out.println("valorNuevo " + valorNuevo);

                                // The upper limit applies after rounding; any value of one million
                                // or more is rejected, and negative values are accepted.
                                if(valorNuevo >= 1000000) {
                                    txtValorNumero.setError("El número excede el máximo permitido");
                                    return;
                                }

                                mAtributo.setValorNumero(valorNuevo);
                            } catch (Exception ee) {
                                txtValorNumero.setError("El número ingresado es inválido");
                                return;
                            }

                            break;
                        case 2:
                            // Only an exactly empty string is rejected; text made only of spaces
                            // is saved.
                            if (txtValorTexto.getText().toString().equals("")) {
                                txtValorTexto.setError("Ingrese Valor");
                                return;
                            }

                            mAtributo.setValorTexto(txtValorTexto.getText().toString());
                            break;
                        case 3:
                            try {
                                // Non-lenient parsing rejects impossible days such as a 30th of
                                // February. The ParsePosition check rejects trailing text, because
                                // parsing stops before the end of the string.
                                gmtDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                gmtDateFormat.setLenient(false);
                                String fecha = txtValorFecha.getText().toString();
                                ParsePosition posicion = new ParsePosition(0);
                                if (gmtDateFormat.parse(fecha, posicion) == null || posicion.getIndex() != fecha.length()) {
                                    throw new IllegalArgumentException(fecha);
                                }

                                mAtributo.setValorFecha(fecha);
                            } catch (Exception e1) {
                                txtValorFecha.setError("Fecha inválida");
                                return;
                            }

                            break;
                        case 4:
                            // valorSelect is empty when nothing was chosen or the placeholder was
                            // picked.
                            if (valorSelect.toString().equals("")) {
                                seleccionaOptions.setError("Selecione una opción");
                                return;
                            }

                            // A changed choice, or a first choice when no text was stored, sets
                            // resetearHijo. This triggers the child update and the full formula
                            // recalculation further down.
                            if (mAtributo.getValorTexto() != null) {
                                if (mAtributo.getValorTexto().toString().equals(valorSelect)) {
                                    resetearHijo = false;
                                } else {
                                    resetearHijo = true;
                                }
                            } else {
                                resetearHijo = true;
                            }

                            // The option id is stored under "IdAtributo IdTipoAmbiente", the same
                            // key shape that filtrarFormulas reads for variable_dependiente. This
                            // is written at once, outside the database transaction.
                            PumaPreferences.getInstance().setStringAtributo(AtributoActivity.this, IdAtributo + " " + IdTipoAmbiente, id_Atributo_value + "");


                            Log.d("Atributo", "IdAtributo " + IdAtributo);
                            Log.d("Atributo", "id_Atributo_value " + id_Atributo_value);
                            Log.d("Atributo", "IdTipoAmbiente " + IdTipoAmbiente);

                            // Both the display text and the option id are kept on the row.
                            mAtributo.setValorTexto(valorSelect);
                            mAtributo.setId_Attributes_value(id_Atributo_value);

                            break;
                        case 5:
                        case 7:
                            break;
                        case 6:
                            // The checkbox state is stored as the text "si" or "no", the same text
                            // onCreate checks.
                            if (checkBox.isChecked()) {
                                mAtributo.setValorTexto("si");
                            } else {
                                mAtributo.setValorTexto("no");
                            }

                            break;
                    }


                    String idTipoAmbiente = mAtributo.getId_tipo_ambiente();
                    String nombreAtributo = "";
                    // A numeric edit recalculates only the type 5 formulas that reference this
                    // attribute (override false). Sheet mode draws candidates from
                    // TypeAtributo.atributosList; otherwise it uses the campaign's attributes.
                    if (mAtributo.getIdTipoAtributo() == 1) {
                        List<Atributo> lstAtributos = new ArrayList<>();
                        if (idSheets != 0) {
                            lstAtributos.clear();
                            lstAtributos.addAll(TypeAtributo.atributosList);
                        } else {
                            lstAtributos.clear();
                            lstAtributos.addAll(mCampania.getAtributos());
                        }

                        // The transaction begins before any formula row is written, so the
                        // recalculations and the final save commit or roll back together.
                        transactionHelper = new PumaTransactionHelper(AtributoActivity.this.getBaseContext());

                        transactionHelper.beginTransaction();

                        for (Atributo atributo : lstAtributos) {

                            if (idSheets != 0) {
                                if (atributo.getIdTipoAtributo() == 5 && atributo.getId_tipo_ambiente().equals(idTipoAmbiente) || atributo.getIdTipoAtributo() == 5 && atributo.getId_tipo_ambiente().equals("null")) {
                                    nombreAtributo = String.valueOf(mAtributo.getId_atributo());
                                    // In sheet mode the placeholder is the attribute id wrapped in
                                    // spaces, for example " 12 "; outside sheet mode it is the
                                    // attribute name wrapped in spaces. This matches the padding
                                    // calcularDatos adds inside brackets.
                                    calcularDatos(" " + nombreAtributo + " ", atributo, idTipoAmbiente, lstAtributos, transactionHelper, false);
                                }
                            } else {
                                if (atributo.getIdTipoAtributo() == 5 && atributo.getId_tipo_ambiente().equals(idTipoAmbiente)) {
                                    nombreAtributo = mAtributo.getNombreAtributo();
                                    calcularDatos(" " + nombreAtributo + " ", atributo, idTipoAmbiente, lstAtributos, transactionHelper, false);
                                }
                            }

                        }
                    } else if (mAtributo.getIdTipoAtributo() == 4 && resetearHijo && idSheets != 0) {
                        // Reached only when a sheet option attribute changed its choice. Each
                        // child attribute from the template is updated first, and then the
                        // formulas are recomputed.
                        transactionHelper = new PumaTransactionHelper(AtributoActivity.this.getBaseContext());
                        transactionHelper.beginTransaction();
                        ArrayList<AtributoTemplateSheets> lsAtributoHijos = transactionHelper.buscarAtributoHijoTemplateSheet(IdProductor, IdCampania, IdCampo, idSheets, IdLote, IdAtributo, IdTipoAmbiente);

                        if (lsAtributoHijos.size() > 0) {
                            for (AtributoTemplateSheets atributoHijo : lsAtributoHijos) {
                                transactionHelper.actualizarAtributoHijo(mAtributo, atributoHijo.getId_atributo());
                            }
                        }

                        List<Atributo> lstAtributos = new ArrayList<>();
                        if (idSheets != 0) {
                            lstAtributos.clear();
                            lstAtributos.addAll(TypeAtributo.atributosList);
                        } else {
                            lstAtributos.clear();
                            lstAtributos.addAll(mCampania.getAtributos());
                        }

                        for (Atributo atributo : lstAtributos) {

                            if (idSheets != 0) {
                                if (atributo.getIdTipoAtributo() == 5 && atributo.getId_tipo_ambiente().equals(idTipoAmbiente) || atributo.getIdTipoAtributo() == 5 && atributo.getId_tipo_ambiente().equals("null")) {
                                    nombreAtributo = String.valueOf(mAtributo.getId_atributo());
                                    // override is true here, so each matching type 5 formula is
                                    // re-evaluated even when it does not mention this attribute.
                                    // The new option choice can change which formula
                                    // filtrarFormulas picks.
                                    calcularDatos(" " + nombreAtributo + " ", atributo, idTipoAmbiente, lstAtributos, transactionHelper, true);
                                }
                            } else {
                                if (atributo.getIdTipoAtributo() == 5 && atributo.getId_tipo_ambiente().equals(idTipoAmbiente)) {
                                    nombreAtributo = mAtributo.getNombreAtributo();
                                    calcularDatos(" " + nombreAtributo + " ", atributo, idTipoAmbiente, lstAtributos, transactionHelper, true);
                                }
                            }

                        }
                    } else {
                        // Other types, and unchanged option choices, open a transaction only for
                        // the final save of this row.
                        transactionHelper = new PumaTransactionHelper(AtributoActivity.this.getBaseContext());
                        transactionHelper.beginTransaction();
                    }

                    // The row is marked as changed on the device by the current user before it is
                    // written.
                    mAtributo.setEstado("UPDATE_EN_DISPOSITIVO");
                    mAtributo.setUpdatedBy(userId);

                    if (idSheets != 0) {

                        // Sheet rows are written and marked through the V2 calls.
                        // obtenerAtributoAmbientes then returns further rows, built with the
                        // formula rows gathered in ListAtributoFormula, and each of them is
                        // written and marked too.
                        transactionHelper.actualizarAtributoV2(mAtributo);
                        transactionHelper.marcarAtributoAReSincronizarV2(mAtributo);

                        System.out.println("aqui " + mAtributo.toJSONV2());

                        ArrayList<Atributo> lstAtributo = transactionHelper.obtenerAtributoAmbientes(IdProductor, IdCampania, IdCampo, IdLote, idSheets, mAtributo, mAtributoTemplateSheets, ListAtributoFormula);
                        System.out.println("total atributos .. " + lstAtributo.size() + " ..");

                        if (lstAtributo.size() > 0) {
                            for (Atributo atributo : lstAtributo) {
                                System.out.println("aqui " + atributo.toJSONV2());
                                transactionHelper.actualizarAtributoV2(atributo);
                                transactionHelper.marcarAtributoAReSincronizarV2(atributo);
                            }
                        }
                    } else {

                        // Outside sheet mode the row is saved and marked for resync by its uuid.
                        transactionHelper.actualizarAtributo(mAtributo);
                        transactionHelper.marcarAtributoAReSincronizar(mAtributo.getUuid());
                    }

                    transactionHelper.commit();

                    // RESULT_OK is set only after a successful commit.
                    setResult(RESULT_OK);


                } catch (Exception ex) {
                    // Any failure after a helper exists rolls back every write of this save,
                    // including the formula recalculations. The caller then gets RESULT_CANCELED.
                    if (transactionHelper != null) {
                        transactionHelper.rollback();
                    }
                    ex.printStackTrace();
                    Log.e(TAG, ex.toString());
                    AtributoActivity.this.setResult(RESULT_CANCELED);
                } finally {
                    if (transactionHelper != null) {
                        transactionHelper.close();
                    }
                }
                // Runs after both a successful save and a caught failure, but not after a
                // validation return.
                finish();
            }
        });


        txtValorFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date, not on the date already in the field.
                final Calendar cal = Calendar.getInstance();
                final int ano = cal.get(Calendar.YEAR);
                final int mes = cal.get(Calendar.MONTH);
                final int dia = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog iniciodlg = new DatePickerDialog(AtributoActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                        Calendar cal = Calendar.getInstance();

                        // Calendar.MONTH is zero-based like monthOfYear, so the picker's values
                        // pass through without adjustment.
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, monthOfYear);
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        txtValorFecha.setText(sdf1.format(cal.getTime()));

                        // The chosen date is copied to the row at once. Grabar still re-parses the
                        // field text before saving.
                        mAtributo.setValorFecha(txtValorFecha.getText().toString());

                    }

                }, ano, mes, dia);

                iniciodlg.setTitle(getString(R.string.lbl_ingrese_fecha));
                iniciodlg.show();
            }
        });
    }

    /**
     * Builds an unsaved Atributo from the sheet template and the launch ids, with creation and
     * update times set to the current local time. Requires mAtributoTemplateSheets to be non-null.
     */
    private void setearAtributo() {
        CharSequence actualDateTime = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date());
        String actualDateTimeAsString = actualDateTime.toString();
        mAtributo = new Atributo("");
        mAtributo.setIdTipoAtributo(TypeAtributo.convertTipoAtributo(mAtributoTemplateSheets.getType()));
        mAtributo.setId_productor(IdProductor);
        mAtributo.setId_campo(IdCampo);
        mAtributo.setId_lote(IdLote);
        mAtributo.setId_campania(IdCampania);
        mAtributo.setLeyenda(mAtributoTemplateSheets.getName());
        mAtributo.setNombreAtributo(mAtributoTemplateSheets.getName());
        mAtributo.setId_atributo(mAtributoTemplateSheets.getId_atributo());
        mAtributo.setIdSheets(idSheets);
        mAtributo.setId_tipo_ambiente(IdTipoAmbiente);
        mAtributo.setId_cultivo(IdCultivo);
        mAtributo.setId_capa_ambiente(IdCapaAmbiente);
        mAtributo.setCreatedDateTime(actualDateTimeAsString);
        mAtributo.setUpdatedDateTime(actualDateTimeAsString);

    }

    /**
     * Picks one formula from a JSON array of objects that carry "formula" and, optionally,
     * "variable_dependiente" and "valor". The result is stored in the formula field and returned.
     * For example, with entries {variable_dependiente "12", valor "40", formula F1} and {formula
     * F2}, F1 is chosen when the saved option id under "12 <ambient type>" is "40", and F2
     * otherwise.
     */
    public String filtrarFormulas(String formulas) {
        Log.d("filtrarFormulas", "entro");
        // Null or empty input leaves the formula field unchanged, so the previous choice is
        // returned.
        if (formulas != null && !formulas.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(formulas);
                Log.d("filtrarFormulas", "jsonArray " + jsonArray.length());

                // A single entry is used as is, whatever condition it carries.
                if(jsonArray.length() == 1) {
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    formula = jsonObject.getString("formula");
                }else {
                    String formula_general = "";
                    boolean found = false;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Log.d("filtrarFormulas", "jsonObject " + jsonObject.toString());

                        String variable_dependiente_id = "";
                        // isNull is true for a missing key or a JSON null, and such entries count
                        // as the general formula.
                        if (!jsonObject.isNull("variable_dependiente")) {
                            // Entries whose dependent id is empty or the text "null" are ignored
                            // entirely: they are neither general nor conditional.
                            if(jsonObject.getString("variable_dependiente").isEmpty() || jsonObject.getString("variable_dependiente").equalsIgnoreCase("null")) {
                                continue;
                            }
                            variable_dependiente_id = jsonObject.getString("variable_dependiente");
                            String valor = jsonObject.getString("valor");

                            // Reads the option id that Grabar's type 4 branch saved for the
                            // dependent attribute in the same ambient type.
                            String guardado = PumaPreferences.getInstance().getStringAtributo(AtributoActivity.this, variable_dependiente_id + " " + IdTipoAmbiente);
                            Log.d("filtrarFormulas", "variable_dependiente " + variable_dependiente_id);
                            Log.d("filtrarFormulas", "valor " + valor);
                            Log.d("filtrarFormulas", "valorGuardado " + guardado);

                            // Case-insensitive text match. The loop does not stop at a match, so
                            // when several entries match, the last one wins.
                            if (valor.equalsIgnoreCase(guardado)) {
                                formula = jsonObject.getString("formula");
                                found = true;
                            }
                        } else {
                            // When several entries have no dependent id, the last one becomes the
                            // fallback.
                            formula_general = jsonObject.getString("formula");
                        }
                    }

                    // With no conditional match the general formula is used, which is an empty
                    // string when the list has none.
                    if(!found) {
                        formula = formula_general;
                    }
                }
            } catch (Exception e) {
                // A malformed array or entry is only logged, and the formula field keeps whatever
                // was assigned before the error.
                e.printStackTrace();
                Log.e("filtrarFormulas", "Error JSON formula");
            }
        }

        Log.d("filtrarFormulas", "formula al final " + formula);

        return formula;
    }

    /**
     * Recomputes the formula attribute variable2 after mAtributo changed. variable1 is the padded
     * placeholder of the edited attribute. Without a match, and with override false, nothing is
     * written.
     */
    private void calcularDatos(String variable1, Atributo variable2, String idTipoAmbiente, List<Atributo> lstAtributos, PumaTransactionHelper transactionHelper, boolean override) {
        String valorNueva1 = "";
        String nuevaFormula = "";
        // Parenthesised so a negative value stays the base of ^ once the brackets are stripped.
        valorNueva1 = "(" + String.valueOf(mAtributo.getValorNumero()) + ")";

        nuevaFormula = filtrarFormulas(variable2.getFormula());
        // Pads the bracket contents with spaces, so "[12]" becomes "[ 12 ]". Because the padding
        // is matched too, the text " 12 " cannot hit inside " 112 ".
        nuevaFormula = nuevaFormula.replaceAll("\\[", "[ ").replaceAll("\\]", " ]");

        boolean noEncontado = false;
        Pattern pattern = Pattern.compile("\\[(.*?)\\]");
        Matcher matcher = pattern.matcher(nuevaFormula);

        // The matcher keeps scanning the formula as it was before any replacement, so every
        // bracket is still visited after nuevaFormula is reassigned.
        while (matcher.find()) {
            if (matcher.group(1).equals(variable1)) {
                // The captured text is replaced literally at every occurrence, spaces
                // included. With a value of 3.5, "[ 12 ]*2" becomes "[(3.5)]*2".
                nuevaFormula = nuevaFormula.replace(matcher.group(1), valorNueva1);
                Log.d("IDLT_FORMULA ", "nueva formula: " + nuevaFormula);
                noEncontado = true;
            }
        }
        // Second pass: every other placeholder is filled from the candidate list and the whole
        // expression is evaluated.
        if (noEncontado || override) {
            Matcher matcher2 = pattern.matcher(nuevaFormula);
            while (matcher2.find()) {
                String nombreAtributo = matcher2.group(1);
                Log.d("IDLT_FORMULA ", "nueva formula: " + nombreAtributo);
                // Skips the edited placeholder and the bracket that now holds its value.
                // Continuing the example, "[(3.5)]" captures "(3.5)", which equals valorNueva1.
                if (!nombreAtributo.equals(variable1) && !nombreAtributo.equals(valorNueva1)) {
                    // Each placeholder is compared with every candidate's padded id (sheet mode)
                    // or padded name. A candidate is used only when its ambient type equals
                    // idTipoAmbiente exactly.
                    for (Atributo variable : lstAtributos) {
                        if (idSheets != 0) {
                            nombreAtributo = String.valueOf(variable.getId_atributo());
                        } else {
                            nombreAtributo = variable.getNombreAtributo();
                        }
                        if ((" " + nombreAtributo + " ").equals(matcher2.group(1))) {
                            if (variable.getId_tipo_ambiente().equals(idTipoAmbiente)) {

                                Atributo atributoVariable2 = null;
                                AtributoTemplateSheets atributoTemplateSheets = new AtributoTemplateSheets();

                                if (idSheets != 0) {
                                    // Sheet mode loads the row and its template by id; otherwise
                                    // the row is loaded by uuid.
                                    atributoVariable2 = transactionHelper.buscarAtributoSheet(IdProductor, IdCampania, IdCampo, variable.getId_atributo(), IdTipoAmbiente, idSheets, IdLote);
                                    atributoTemplateSheets = transactionHelper.buscarAtributoTemplateSheet(IdProductor, IdCampania, IdCampo, idSheets, IdLote, variable.getId_atributo(), IdTipoAmbiente);
                                } else {
                                    atributoVariable2 = transactionHelper.buscarAtributo(variable.getUuid());
                                }

                                // A referenced attribute with no stored row counts as 0. For
                                // example, "[(3.5)]*[ 15 ]" becomes "[(3.5)]*[0]".
                                if (atributoVariable2 == null) {
                                    String resultFormula = "";
                                    resultFormula = String.valueOf(0);
                                    nuevaFormula = nuevaFormula.replace(matcher2.group(1), resultFormula);
                                } else {
                                    if (atributoVariable2.getIdTipoAtributo() == 0) {
                                        atributoVariable2.setIdTipoAtributo(TypeAtributo.convertTipoAtributo(atributoTemplateSheets.getType()));
                                    }
                                    atributoVariable2.setEstado("UPDATE_EN_DISPOSITIVO");
                                    atributoVariable2.setUpdatedBy(userId);

                                    if (idSheets != 0) {
                                        // Each referenced row found is also written and marked for
                                        // resync, and in sheet mode added to ListAtributoFormula
                                        // for Grabar.
                                        ListAtributoFormula.add(atributoVariable2);
                                        transactionHelper.actualizarAtributoV2(atributoVariable2);
                                        transactionHelper.marcarAtributoAReSincronizarV2(atributoVariable2);
                                    } else {
                                        transactionHelper.actualizarAtributo(atributoVariable2);
                                        transactionHelper.marcarAtributoAReSincronizar(atributoVariable2.getUuid());
                                    }

                                    String resultFormula = "";
                                    // The number comes from the list entry, not from the row just
                                    // loaded, and is wrapped in parentheses like the edited value.
                                    resultFormula = "(" + String.valueOf(variable.getValorNumero()) + ")";
                                    nuevaFormula = nuevaFormula.replace(matcher2.group(1), resultFormula);
                                    Log.d("IDLT_FORMULA ", "nueva formula: " + nuevaFormula);
                                }

                            }
                        }
                    }
                }
            }

            // Strips the remaining brackets so MiscUtilities.eval gets plain text. For example,
            // "[(3.5)]*[(4.0)]" becomes "(3.5)*(4.0)".
            nuevaFormula = nuevaFormula.replaceAll("\\[", "");
            nuevaFormula = nuevaFormula.replaceAll("\\]", "");
            Log.d("IDLT_FORMULA ", "formula a evaluar: " + nuevaFormula);
            // Evaluates the expression once the brackets are removed.
            double answer = MiscUtilities.eval(nuevaFormula);
            Log.d("IDLT_FORMULA ", "RESULTADO: " + answer);

            variable2.setEstado("UPDATE_EN_DISPOSITIVO");
            variable2.setUpdatedBy(userId);
            // A formula row that was never stored gets creation and update times here, both set to
            // the current local time.
            if (variable2.getCreatedDateTime() == null) {
                String actualDateTimeAsString = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
                variable2.setCreatedDateTime(actualDateTimeAsString);
                variable2.setUpdatedDateTime(actualDateTimeAsString);
            }

            // NaN and Infinity results are stored as 0.0.
            if (!Double.isNaN(answer) && !Double.isInfinite(answer)) {
                Log.d("IDLT_FORMULA ", "ENTRO");
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
                DecimalFormat df = new DecimalFormat("#.#####", symbols);
                // Same five-decimal rounding as the numeric input in Grabar.
                double html = Double.parseDouble(df.format(answer));
                variable2.setValorNumero(html);
            } else {
                variable2.setValorNumero(0.0);
            }


            // The formula row is written within the caller's transaction. In sheet mode it is also
            // collected for obtenerAtributoAmbientes.
            if (idSheets != 0) {
                transactionHelper.actualizarAtributoV2(variable2);
                transactionHelper.marcarAtributoAReSincronizarV2(variable2);

                ListAtributoFormula.add(variable2);

            } else {
                transactionHelper.actualizarAtributo(variable2);
                transactionHelper.marcarAtributoAReSincronizar(variable2.getUuid());
            }

        }
    }

    /**
     * Uses the same placeholder matching as calcularDatos, on the formula chosen by
     * filtrarFormulas. A hit clears the formula attribute instead of evaluating it.
     */
    private void verificarExistencia(String variable1, Atributo variable2, String idTipoAmbiente, List<Atributo> lstAtributos, PumaTransactionHelper transactionHelper) {
        String valorNueva1 = "";
        String nuevaFormula = "";
        valorNueva1 = String.valueOf(mAtributo.getValorNumero());

        nuevaFormula = filtrarFormulas(variable2.getFormula());
        // Uses the same space padding as calcularDatos, so the padded id passed by Eliminar can
        // match a whole placeholder.
        nuevaFormula = nuevaFormula.replaceAll("\\[", "[ ").replaceAll("\\]", " ]");

        boolean noEncontado = false;
        Pattern pattern = Pattern.compile("\\[(.*?)\\]");
        Matcher matcher = pattern.matcher(nuevaFormula);

        // Only the found flag matters here; the replaced text is not evaluated or stored.
        while (matcher.find()) {
            if (matcher.group(1).equals(variable1)) {
                nuevaFormula = nuevaFormula.replaceAll(matcher.group(1), valorNueva1);
                Log.d("IDLT_FORMULA ", "nueva formula: " + nuevaFormula);
                noEncontado = true;
            }
        }

        // Only the formula attribute is cleared and marked for resync; its referenced attributes
        // are left as they are.
        if (noEncontado) {
            transactionHelper.limpiarAtributoV2(variable2);
            transactionHelper.marcarAtributoAReSincronizarV2(variable2);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same keys that onCreate reads, so a recreated activity loads the same
        // attribute.
        super.onSaveInstanceState(outState);
        outState.putString("ATRIBUTO_UUID", atributoUuid);
        outState.putInt("CURRENT_USER_ID", userId);
        outState.putInt("IdProductor", IdProductor);
        outState.putInt("IdCampania", IdCampania);
        outState.putInt("IdCampo", IdCampo);
        outState.putInt("IdAtributo", IdAtributo);
        outState.putString("IdTipoAmbiente", IdTipoAmbiente);
        outState.putInt("idSheets", idSheets);
        outState.putInt("IdLote", IdLote);
        outState.putInt("IdCultivo", IdCultivo);
        outState.putInt("IdCapaAmbiente", IdCapaAmbiente);
    }
}
