/*
 * Shows a month calendar and a list of rainfall records for one producer and field, and lets the
 * user add or edit records through a dialog. All records are read once from the database into
 * mItemsPrecipitacionAll. colocarFechas marks each record on the calendar and lists today's. A day
 * click either narrows the list to that day's records or, for an empty day not after today, opens
 * the entry dialog. popPrecipitacion writes a new or changed record in a database transaction,
 * then patches the in-memory lists, adapter and calendar so no reload is needed.
 */
package com.selnorio.android.puma.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.selnorio.android.R;
import com.selnorio.android.puma.PumaApp;
import com.selnorio.android.puma.activity.adapters.PrecipitacionesAdapter;
import com.selnorio.android.puma.activity.adapters.RecyclerViewOnItemClickListener;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.Precipitacion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class Precipitaciones extends AppCompatActivity {
    private static final String TAG = "puma";

    private RecyclerView listaPrecipitaciones;
    public static CompactCalendarView compactCalendarView;
    private Calendar currentCalender = Calendar.getInstance(Locale.getDefault());
    private SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    /**
     * Produces the MM/dd/yyyy HH:mm:ss strings stored in a record's fecha; only the date part
     * before the space is compared when matching records to days.
     */
    private SimpleDateFormat dateFormatEnviar = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());


    /**
     * Identify the producer and field whose records are loaded and to which new records are bound;
     * LOTE_ID is only read and written back to saved state.
     */
    int PRODUCTOR_ID;
    int CAMPO_ID;
    int LOTE_ID;


    String RAZON_SOCIAL;
    String DESCRIPCION;

    private TextView txTitle;
    private TextView txtDescripcion;
    private TextView txRazonSocial;


    /**
     * Subset of mItemsPrecipitacionAll that the adapter shows; it holds the same objects, so an
     * edit made through it also shows in the full list.
     */
    private ArrayList<Precipitacion> mItemsPrecipitacion;
    /**
     * Every record loaded for the producer and field, plus those added in this session; the source
     * for both filtering and calendar marks.
     */
    ArrayList<Precipitacion> mItemsPrecipitacionAll;

    private PrecipitacionesAdapter precipitacionesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.precipitaciones);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.icon24);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        // On first launch the values come from the intent extras; after recreation they come from
        // the bundle written by onSaveInstanceState, which uses the same keys.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            savedInstanceState = intent.getExtras();
        }

        PRODUCTOR_ID = savedInstanceState.getInt("PRODUCTOR_ID");
        CAMPO_ID = savedInstanceState.getInt("CAMPO_ID");
        LOTE_ID = savedInstanceState.getInt("LOTE_ID");
        RAZON_SOCIAL = savedInstanceState.getString("RAZON_SOCIAL");
        DESCRIPCION = savedInstanceState.getString("DESCRIPCION");


        // init must run after the IDs are read, since it queries the database with them.
        init();
    }

    private void init() {
        compactCalendarView = (CompactCalendarView) findViewById(R.id.compactcalendar_view);

        listaPrecipitaciones = (RecyclerView) findViewById(R.id.listaTareas);
        LinearLayoutManager layoutManager = new LinearLayoutManager(PumaApp.getContext());
        listaPrecipitaciones.setLayoutManager(layoutManager);


        RecyclerView.ItemDecoration decoration = new DividerItemDecoration(listaPrecipitaciones.getContext(), layoutManager.getOrientation());
        listaPrecipitaciones.addItemDecoration(decoration);

        mItemsPrecipitacion = new ArrayList<>();
        mItemsPrecipitacion.clear();

        mItemsPrecipitacionAll = new ArrayList<>();
        mItemsPrecipitacionAll.clear();


        PumaTransactionHelper helper = new PumaTransactionHelper(this);
        mItemsPrecipitacionAll.addAll(helper.buscarPrecipitaciones(PRODUCTOR_ID, CAMPO_ID));
        System.out.println("total " + mItemsPrecipitacionAll.size());


        // The adapter is given mItemsPrecipitacion itself, so every change to that list must be
        // followed by notifyDataSetChanged.
        precipitacionesAdapter = new PrecipitacionesAdapter(this, mItemsPrecipitacion, new RecyclerViewOnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                Precipitacion items = mItemsPrecipitacion.get(position);

                // Only records whose sincronizar value is the string "false" open for editing,
                // which is how new records are created; other clicks do nothing.
                if (items.getSincronizar() != null && items.getSincronizar().equals("false")) {
                    popPrecipitacion("", "", items, position);
                }

            }
        });

        listaPrecipitaciones.setAdapter(precipitacionesAdapter);


        txTitle = (TextView) findViewById(R.id.txTitle);
        txtDescripcion = (TextView) findViewById(R.id.txtDescripcion);
        txRazonSocial = (TextView) findViewById(R.id.txRazonSocial);

        txTitle.setText(dateFormatForMonth.format(compactCalendarView.getFirstDayOfCurrentMonth()));
        txTitle.setAllCaps(true);
        txtDescripcion.setText(DESCRIPCION);
        txRazonSocial.setText(RAZON_SOCIAL);

        compactCalendarView.setUseThreeLetterAbbreviation(false);
        compactCalendarView.setFirstDayOfWeek(Calendar.MONDAY);
        compactCalendarView.setIsRtl(false);
        compactCalendarView.displayOtherMonthDays(false);
        compactCalendarView.shouldDrawIndicatorsBelowSelectedDays(true);

        compactCalendarView.invalidate();

        currentCalender.setTime(new Date());
        currentCalender.set(Calendar.DAY_OF_MONTH, 1);
        currentCalender.set(Calendar.MONTH, Calendar.AUGUST);

        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // Kept in fields because colorDiasSelect reads the clicked day and the allowed
                // flag from them.
                fecha = dateClicked;


                diaPermitido = true;
                Date d = new Date();
                // Both dates are cut to midnight so that only whole days count. A click on
                // tomorrow gives -86,400,000 ms, which toDays turns into -1, so the day is
                // refused. A click on today gives 0 and is allowed.
                long suma = trim(d).getTime() - trim(fecha).getTime();

                long dias = TimeUnit.MILLISECONDS.toDays(suma);
                if (dias < 0) {
                    diaPermitido = false;
                }

                txTitle.setText(dateFormatForMonth.format(dateClicked));
                colorDiasSelect();
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                txTitle.setText(dateFormatForMonth.format(firstDayOfNewMonth));
            }
        });

        colocarFechas();
    }

    Date fecha;
    Boolean diaPermitido = true;
    /**
     * Refreshes the list for the clicked day. The visible list is cleared first, so a day with no
     * events shows an empty list while the entry dialog or the refusal message is up.
     */
    private void colorDiasSelect() {


        // Each loaded or newly saved record adds one event, so an empty result means the day has
        // no record yet.
        List<Event> events = compactCalendarView.getEvents(fecha);

        if (events != null) {
            mItemsPrecipitacion.clear();

            if (events.size() == 0) {
                if (diaPermitido) {
                    popPrecipitacion(dateFormat.format(fecha), dateFormatEnviar.format(fecha), null, 0);
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle("Puma")
                            .setMessage("No puede cargar precipitaciones con fecha posterior al día de hoy")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            })
                            .setIcon(R.drawable.icon)
                            .show();
                }
            } else {

                // The selected day in the stored format, keeping only MM/dd/yyyy so that records
                // from any time of that day match.
                String fechaRes[] = dateFormatEnviar.format(fecha).split(" ");

                for (Precipitacion x : mItemsPrecipitacionAll) {
                    String fechaIn[] = x.getFecha().split(" ");

                    if (fechaIn[0].equals(fechaRes[0])) {
                        mItemsPrecipitacion.add(x);
                    }

                }
            }

            precipitacionesAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Adds one green event per loaded record to the calendar and fills the list with records dated
     * today. A record whose date cannot be parsed ends the loop through the catch, which leaves
     * the later records unmarked and the adapter not notified.
     */
    private void colocarFechas() {


        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

            Date date = new Date();
            String fecha = dateFormat.format(date);

            mItemsPrecipitacion.clear();

            int a = 0;
            for (Precipitacion x : mItemsPrecipitacionAll) {
                // parse reads only the leading MM/dd/yyyy and ignores the time after it, so the
                // event falls at midnight of the record's day.
                Event event = new Event(Color.parseColor("#ff43A047"), dateFormat.parse(x.getFecha()).getTime(), 1);
                compactCalendarView.addEvent(event);


                String fechaRes[] = x.getFecha().split(" ");

                System.out.println("fecha " + fecha);
                System.out.println("fecha " + fechaRes[0]);


                // Matches on the date part only: a record is listed when its text before the space
                // equals today's MM/dd/yyyy string.
                if (fecha.toString().equals(fechaRes[0])) {
                    mItemsPrecipitacion.add(mItemsPrecipitacionAll.get(Integer.parseInt("" + a)));
                }
                a++;
            }

            precipitacionesAdapter.notifyDataSetChanged();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onBackPressed() {
        this.finish();
    }

    /**
     * Writes the keys read in onCreate so that a recreated activity reloads the same producer and
     * field.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("PRODUCTOR_ID", PRODUCTOR_ID);
        outState.putInt("CAMPO_ID", CAMPO_ID);
        outState.putInt("LOTE_ID", LOTE_ID);
        outState.putString("RAZON_SOCIAL", RAZON_SOCIAL);
        outState.putString("DESCRIPCION", DESCRIPCION);
    }


    /**
     * With items null, the dialog creates a record for the day given as fecha (label text) and
     * fechaE (stored text). Otherwise it edits items, which sits at position in
     * mItemsPrecipitacion. Callers pass empty strings when editing and position 0 when creating,
     * because those values go unused in that case.
     */
    private void popPrecipitacion(String fecha, String fechaE, Precipitacion items, int position) {



        final Dialog dialogPop = new Dialog(this);
        dialogPop.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPop.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogPop.setContentView(R.layout.modal_precipitacion);

        final EditText edPrecipitacion = (EditText) dialogPop.findViewById(R.id.edPrecipitacion);

        Button btAceptar = (Button) dialogPop.findViewById(R.id.btAceptar);
        Button btCancelar = (Button) dialogPop.findViewById(R.id.btCancelar);

        TextView txFecha = (TextView) dialogPop.findViewById(R.id.txFecha);

        if (items == null) {
            txFecha.setText("Fecha: " + fecha);
        } else {
            String fechaSp[] = items.getFecha().split(" ");
            String fechaMulti[] = fechaSp[0].split("/");
            // Reorders the stored MM/dd/yyyy into dd-MM-yyyy by swapping the first two fields, the
            // same form that dateFormat gives new records' labels.
            txFecha.setText("Fecha: " + fechaMulti[1] + "-" + fechaMulti[0] + "-" + fechaMulti[2]);
            edPrecipitacion.setText(items.getPrecipitacionValor());
        }

        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A blank or whitespace-only entry is refused and the dialog stays open; any other
                // text is stored as typed, untrimmed.
                if (edPrecipitacion.getText().toString().trim().equals("")) {
                    edPrecipitacion.setError("Ingrese precipitacion");
                    edPrecipitacion.requestFocus();
                } else {
                    try {
                        if (items == null) {

                            Precipitacion precipitacion = new Precipitacion();
                            precipitacion.setIdCampo(CAMPO_ID);
                            precipitacion.setIdProductor(PRODUCTOR_ID);
                            precipitacion.setPrecipitacionValor(edPrecipitacion.getText().toString());
                            precipitacion.setFecha(fechaE);
                            precipitacion.setSincronizar("false");
                            precipitacion.setUuid(UUID.randomUUID().toString());


                            PumaTransactionHelper helper = new PumaTransactionHelper(PumaApp.getContext());
                            helper.beginTransaction();
                            helper.insertarPrecipitacion(precipitacion);
                            helper.commit();
                            helper.endTransaction();


                            // The new record goes into the full list, the calendar and the visible
                            // list, which colorDiasSelect has already narrowed to this day, so the
                            // screen matches the database without a reload.
                            mItemsPrecipitacionAll.add(precipitacion);

                            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                            // The event is built as in colocarFechas, so a later click on this day
                            // finds it and filters the list instead of opening a new dialog.
                            Event event = new Event(Color.parseColor("#ff43A047"), dateFormat.parse(precipitacion.getFecha()).getTime(), 1);

                            compactCalendarView.addEvent(event);
                            compactCalendarView.invalidate();

                            mItemsPrecipitacion.add(precipitacion);
                            precipitacionesAdapter.notifyDataSetChanged();

                        }else{
                            // items is the same object held in both lists, so setting its value
                            // here already changes what the adapter shows.
                            items.setPrecipitacionValor(edPrecipitacion.getText().toString());

                            PumaTransactionHelper helper = new PumaTransactionHelper(PumaApp.getContext());
                            helper.beginTransaction();
                            helper.updatePrecipitacion(items);
                            helper.commit();
                            helper.endTransaction();

                            mItemsPrecipitacion.get(position).setPrecipitacionValor(edPrecipitacion.getText().toString());
                            precipitacionesAdapter.notifyDataSetChanged();
                        }


                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);

                        dialogPop.dismiss();
                    } catch (Exception e) {
                        // Any failure, including from the database or date parsing, is only
                        // logged, and the dialog stays open.
                        Log.e(TAG, "cargarPrecipitaciones " + e.getLocalizedMessage());
                    }
                }

            }
        });

        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);

                dialogPop.dismiss();
            }
        });

        dialogPop.show();

    }

    // Returns the date with its time of day set to midnight.
    public static Date trim(Date date) {
        // Uses the default time zone, so midnight here is local midnight for both dates being
        // compared.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        return calendar.getTime();
    }
}
