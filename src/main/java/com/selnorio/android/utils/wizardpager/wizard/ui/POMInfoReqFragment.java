/*
 * Drives one wizard page that captures a required-info answer: a number, a date, free text, one or
 * two picked options, a list of option and percentage rows, an occurrence value on a seek bar or
 * text box, and up to three photos with descriptions. Edits are written into the page's data
 * Bundle under keys such as VALOR_TEXTO, VALOR_TEXTO_DOS, VALOR_NUMERICO,
 * VALOR_PORCENTAJE_OCURRENCIA and VALOR_IMAGE1..3, and each write is followed by
 * notifyDataChanged. onCreateView reads the same keys back, so that Bundle is the state that
 * outlives the views. onAttach must run before onCreate and onCreateView, because both look the
 * page up through the host's callbacks. Picks on the second option list and occurrence changes are
 * pushed to child pages' fragments, which are found by template id. Multiple-capture rows are
 * encoded into one string, and the row adapter edits that string through a callback.
 */
package com.selnorio.android.utils.wizardpager.wizard.ui;

import android.Manifest.permission;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnorio.android.R;
import com.selnorio.android.puma.activity.POMEditWizardModel;
import com.selnorio.android.puma.activity.POMInfoReqPhotoActivity;
import com.selnorio.android.puma.model.POMInfoReq;
import com.selnorio.android.puma.model.POMInfoReqMultipleValueListItem;
import com.selnorio.android.puma.model.POMInfoReqSelectOption;
import com.selnorio.android.utils.DecimalDigitsInputFilter;
import com.selnorio.android.utils.ImageUtilities;
import com.selnorio.android.utils.wizardpager.wizard.model.POMInfoReqPage;
import com.selnorio.android.utils.wizardpager.wizard.model.Page;
import com.xw.repo.BubbleSeekBar;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * A fragment representing a single required-info step in a wizard.
 */
public class POMInfoReqFragment extends Fragment {
    /**
     * Separates whole rows in the encoded multiple-capture string. Two rows read
     * "A|*|50.0|**|B|*|20.0|*|X": row A has a percentage only, and row B also carries a second
     * value X.
     */
    public static final String separador_multiple_values = "|**|";
    /**
     * Separates the fields inside one row, in the order: select value, percentage, then an
     * optional second value.
     */
    public static final String separador_multiple_values_porcentual = "|*|";
    private static final String TAG = "puma";
    private static final String ARG_KEY = "key";
    /**
     * Request code passed to requestPermissions in onCreate and matched in
     * onRequestPermissionsResult.
     */
    private static final int POM_FRGM_REQUEST = 4300;
    /**
     * Static, so every instance of this class shares it. It holds the 1-based image slot last
     * touched, loaded from LAST_IMAGE_MODIFIED and overwritten by edit and delete results.
     */
    static int lastImageModifiedFlag;

    /**
     * Result code that onActivityResult compares without checking the request code, so any
     * launched activity that returns it triggers the deletion branch.
     */
    private static final int RESULT_IMAGE_DELETED = 3;
    /**
     * Refilled from a fresh Calendar each time the date picker opens, so the picker always starts
     * on today.
     */
    private int day, month, year;
    private Calendar cal;


    /**
     * Shows the occurrence value with a "%" suffix for "Porcentaje" units, "Cant" for "Cantidad"
     * units, or the raw unit text for any other unit.
     */
    private TextView txtPorcentualValueSelected;
    private TextView lbl_ingrese_grado_de_ocurrencia;
    /**
     * Description box for each image slot, backed by VALOR_DESC_IMAGE1, VALOR_DESC_IMAGE2 and
     * VALOR_DESC_IMAGE3 in the page data.
     */
    private EditText txtDescImage1;
    private EditText txtDescImage2;
    private EditText txtDescImage3;

    /**
     * Loaded from VALOR_DESC_ORIG_1..3 of the page data in onCreateView.
     */
    private String originalText1;
    private String originalText2;
    private String originalText3;

    /**
     * Set in onAttach and cleared in onDetach. Both onCreate and onCreateView dereference it to
     * resolve the page, so neither may run while the fragment is detached.
     */
    private PageFragmentCallbacks mCallbacks;
    private String mKey;
    /**
     * The page this fragment edits, resolved from the key held in the arguments. Its data Bundle
     * is where every captured value is written.
     */
    private POMInfoReqPage mPage;
    /**
     * Set by create. The rest of the class reads the request through mPage.getPOMInfoReq()
     * instead.
     */
    private POMInfoReq mPOMInfoReq;

    /**
     * Request code for the camera intent started in dispatchTakePictureIntent.
     */
    public final static int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Holds one thumbnail ImageView per stored photo.
     */
    private LinearLayout imageContainer;


    /**
     * Shown only for multiple-capture pages that have options. Each tap appends one blank row to
     * the encoded string.
     */
    private Button btnAgregarInfoRequeridaMultipleValue;

    /**
     * Holds either the plain text or date value, or, in multiple-capture mode, the whole encoded
     * row string that refreshListaSelOptionsValues decodes.
     */
    private String mValorTexto;
    /**
     * Value chosen on the second option list, mirrored under VALOR_TEXTO_DOS.
     */
    private String mValorTexto2;
    private double mValorNumerico;

    /**
     * Date as shown in the text box, in day/month/year form as written by the picker listener.
     */
    private String mValorFecha;
    /**
     * File the camera app writes into. It is also stored under TMP_PHOTO_FILE_URI, so onCreateView
     * can restore it if the view is rebuilt while the camera is open.
     */
    private Uri tmpPhotoFileUri;
    /**
     * JPEG bytes of the image most recently compressed or displayed.
     */
    private byte[] mCurrentImage;

    /**
     * Restored from PENDING_CHANGES, and set to true by a capture, an edit or a deletion in
     * onActivityResult.
     */
    private Boolean activityHasPendingChanges = false;
    /**
     * Row models for multiple-capture mode. refreshListaSelOptionsValues rebuilds this list each
     * time it runs and hands it to the row adapter; the update and delete methods change rows by
     * position.
     */
    private ArrayList<POMInfoReqMultipleValueListItem> mItemsMultipleSelectValuesOptions;

    /**
     * Compressed photos in slot order. Index i pairs with VALOR_IMAGE(i+1), VALOR_DESC_IMAGE(i+1)
     * and images.get(i).
     */
    private ArrayList<byte[]> mImages = new ArrayList<>();




    /**
     * Removes one row and re-encodes the rest into VALOR_TEXTO. Rows (A, 50.0, empty) and (B,
     * 20.0, X) become "A|*|50.0|**|" plus "B|*|20.0|*|X|**|", and the trailing four-character
     * separator is then cut off.
     */
    public void deletePOMInfoReqMultipleValueListItem(int posMultipleValueListItem, POMInfoReqMultipleValuesAdapter adapter) {
        try {

            // On a null or empty list the call does nothing. A position out of range throws inside
            // the try and is only logged, so the stored value stays unchanged.
            if (mItemsMultipleSelectValuesOptions != null && !mItemsMultipleSelectValuesOptions.isEmpty()) {
                //1. ELIMINAR POR POSICION
                mItemsMultipleSelectValuesOptions.remove(posMultipleValueListItem);
                //.COMPONENTE STRIGN PARA ALMACENAR LOS VALORES
                String comp= "";
                // Every row contributes its select value and percentage. The third field is
                // appended only when the second value is non-empty, so a row without one encodes
                // as two fields.
                for (POMInfoReqMultipleValueListItem itemPresent : mItemsMultipleSelectValuesOptions) {
                    //3.1 OBTENER VALORES SI EXISTEN
                    if (StringUtils.isNotEmpty(itemPresent.getSelectValueDos())) {
                        comp += itemPresent.getSelectValue() + separador_multiple_values_porcentual + itemPresent.getPorcentualValue() + separador_multiple_values_porcentual + itemPresent.getSelectValueDos() + separador_multiple_values;
                    } else //3.2 SINO
                    {
                        comp += itemPresent.getSelectValue() + separador_multiple_values_porcentual + itemPresent.getPorcentualValue() + separador_multiple_values;
                    }

                }

                // Cuts off the separator left after the last row. When the removal leaves no rows,
                // comp stays empty and VALOR_TEXTO is stored as an empty string.
                if (StringUtils.isNotEmpty(comp)) {
                    comp = comp.substring(0, comp.length() - separador_multiple_values.length());
                }

                // The re-encoded value goes to the field, the text box and the page data, so a
                // later onCreateView or refresh decodes the shortened list.
                mValorTexto = comp;
                if (txtValorTexto != null)
                    txtValorTexto.setText(comp);
                mPage.getData().putString("VALOR_TEXTO", comp);
                mPage.notifyDataChanged();
                // Tells the row adapter passed in by the callback to redraw after the removal.
                adapter.notifyDataSetChanged();


            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }

    }

    /**
     * Copies the changed row's select value, percentage and second value into the stored row at
     * that position, then re-encodes all rows into VALOR_TEXTO the same way the delete path does.
     */
    public void updatePOMInfoReqMultipleValueListItem(int posMultipleValueListItem, POMInfoReqMultipleValueListItem item) {
        try {
            if (mItemsMultipleSelectValuesOptions != null && !mItemsMultipleSelectValuesOptions.isEmpty()) {
                //1.SETEAR VALORES DE ITEM
                mItemsMultipleSelectValuesOptions.get(posMultipleValueListItem).setPorcentualValue(item.getPorcentualValue());
                mItemsMultipleSelectValuesOptions.get(posMultipleValueListItem).setSelectValue(item.getSelectValue());

                // Rows of type "L" never keep a second value, so they encode with only two fields.
                // Any other type keeps the value sent by the adapter.
                if (item.getTipo().equals("L")) {
                    mItemsMultipleSelectValuesOptions.get(posMultipleValueListItem).setSelectValueDos("");
                } else {
                    mItemsMultipleSelectValuesOptions.get(posMultipleValueListItem).setSelectValueDos(item.getSelectValueDos());
                }

                System.out.println("valueaqui 3 "+item.getSelectValueDos());
                //COMPONENTE STRING PARA ALMACENAR LOS VALORES
                String comp= "";
                //2. OBTENER VALORES
                for (POMInfoReqMultipleValueListItem itemPresent : mItemsMultipleSelectValuesOptions) {
                    //3.1 OBTENER VALORES SI EXISTEN
                    comp += StringUtils.isNotEmpty(itemPresent.getSelectValueDos()) ? itemPresent.getSelectValue() + separador_multiple_values_porcentual + itemPresent.getPorcentualValue() + separador_multiple_values_porcentual + itemPresent.getSelectValueDos() + separador_multiple_values : itemPresent.getSelectValue() + separador_multiple_values_porcentual + itemPresent.getPorcentualValue() + separador_multiple_values;
                }

                //3.1 VALORES RESULTADO PUESTOS EN VALOR TEXTO GLOBAL
                if (StringUtils.isNotEmpty(comp)) {
                    // Removes the trailing row separator; an empty list leaves comp as "".
                    comp = comp.substring(0, comp.length() - separador_multiple_values.length());
                }

                mValorTexto = comp;
                // The second value field takes the changed row's own second value, not the encoded
                // string.
                mValorTexto2 = item.getSelectValueDos();
                if (txtValorTexto != null)
                    txtValorTexto.setText(comp);
                // Only the page data is updated here. The adapter is not told to redraw, since the
                // change came from the adapter's own row.
                mPage.getData().putString("VALOR_TEXTO", comp);
                mPage.notifyDataChanged();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }


    }

    private LinearLayout layout_porcentual_value_info_req;
    private BubbleSeekBar seekBarPorcentualValue;
    private String progressSeekBarPorcentualValue = "0";

    private RelativeLayout ddlSelOptions;
    private TextView seleccionaOptions;


    private RelativeLayout ddlSelOptionsdos;
    private TextView seleccionaOptions2;

    private EditText txtValorNumero;
    private EditText txtValorTexto;
    private EditText editTextValue;

    private RecyclerView lstInfoReqMultiple;
    private int[] mSelOptionsValuesId;
    private int[] mSelOptionsValuesId2;
    private ArrayList<String> mSelOptionsValuesdos = new ArrayList<>();


    private ArrayList<String> mSelOptionsValues = new ArrayList<>();
    private SpinnerDialog spinnerDialog;
    private SpinnerDialog spinnerDialogDos;
    private ArrayList<ImageView> images = new ArrayList<>();
    private Boolean hideCameraIcon = false;


    /**
     * Current occurrence value as text, for example "35.0".
     */
    public String getProgressSeekBarPorcentualValue() {
        return progressSeekBarPorcentualValue;
    }

    /**
     * Called by a parent page's fragment to push its occurrence value here. Only the field
     * changes; no view is redrawn and no page data is written.
     */
    public void setProgressSeekBarPorcentualValue(String porcentualValue) {
        this.progressSeekBarPorcentualValue = porcentualValue;
    }

    public void setmValorTexto(String valorTexto) {
        this.mValorTexto = valorTexto;
    }


    /**
     * A parent fragment calls this before calling refreshListaSelOptionsValues, so the refresh
     * shows this value on the second picker's label.
     */
    public void setmValorTexto2(String valorTexto2) {
        this.mValorTexto2 = valorTexto2;
    }



    private void setPOMInfoReq(POMInfoReq POMInfoReq) {
        this.mPOMInfoReq = POMInfoReq;
    }

    /**
     * Returns a new instance of this fragment for the given page key.
     */
    public static POMInfoReqFragment create(String key, POMInfoReq pomInfoReq) {
        // The key goes into the arguments so that onCreate can resolve the page again after
        // recreation. The POMInfoReq is only kept in a field and is not part of the arguments.
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        POMInfoReqFragment fragment = new POMInfoReqFragment();
        fragment.mPOMInfoReq = pomInfoReq;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; create
     * is the entry point that sets the key.
     */
    public POMInfoReqFragment() {
    }

    /**
     * Permissions are requested here, and the page is then resolved through mCallbacks. That
     * lookup fails if onAttach has not set the callbacks first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as mImages and
        // progressSeekBarPorcentualValue survive while the views are rebuilt.
        setRetainInstance(true);

        // Permissions are requested only when no rationale is due. Missing permissions are
        // requested together under one request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> pendingPermissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(getActivity(), permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission.CAMERA)) {
                    pendingPermissions.add(permission.CAMERA);
                }

            }


            if (ContextCompat.checkSelfPermission(getActivity(), permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission.WRITE_EXTERNAL_STORAGE)) {
                    pendingPermissions.add(permission.WRITE_EXTERNAL_STORAGE);
                }

            }

            if (!pendingPermissions.isEmpty()) {
                ActivityCompat.requestPermissions(getActivity(),
                        pendingPermissions.toArray(new String[0]),
                        POM_FRGM_REQUEST);
            }

        }

        // Reads the page key that create stored in the arguments.
        Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        mPage = (POMInfoReqPage) mCallbacks.onGetPage(mKey);



        // Runs only when both views already exist. On a first creation they are still null, and
        // onCreateView sets the same label itself.
        if (seekBarPorcentualValue != null && txtPorcentualValueSelected != null) {
            // Label rule: a "Porcentaje" unit shows the value with "%", for example "0%". A
            // "Cantidad" unit shows "Cant", and any other unit shows its own text.
            if (!mPage.getPOMInfoReq().getRequiredInfoPOITemplate().getUnit().contains("Porcentaje")) {

                if (mPage.getPOMInfoReq().getRequiredInfoPOITemplate().getUnit().contains("Cantidad")) {
                    txtPorcentualValueSelected.setText("Cant");
                } else {
                    txtPorcentualValueSelected.setText(mPage.getPOMInfoReq().getRequiredInfoPOITemplate().getUnit());
                }
            } else

                txtPorcentualValueSelected.setText(progressSeekBarPorcentualValue + "%");
        }



        // Needed so onPrepareOptionsMenu is called, where the camera item is hidden.
        setHasOptionsMenu(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case POM_FRGM_REQUEST:
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
                break;
        }
    }

    /**
     * Rebuilds both option lists from the page's visible options and rebinds the two picker
     * dialogs. In multiple-capture mode it also decodes mValorTexto into rows and attaches a new
     * row adapter. It is called from onCreateView, from the add-row button and from a parent
     * fragment after it narrows this page's options, and it needs the views bound by onCreateView.
     */
    public void refreshListaSelOptionsValues() {


        // Single-selection layout by default: the picker is shown and the free-text box hidden.
        // The multiple-capture branch below hides the picker again.
        ddlSelOptions.setVisibility(View.VISIBLE);
        txtValorTexto.setVisibility(View.GONE);

        Log.d("IDLT_WIZ", "refreshListaSelOptionsValues for " + mPage.getPOMInfoReq().getTitle());
        // The seek bar's maximum is taken from the template only when the page captures a
        // percentage and does not allow multiple captures.
        boolean updatePorcentualSeekbar = mPage != null && mPage.getPOMInfoReq() != null && mPage.getPOMInfoReq().getRequiredInfoPOITemplate() != null && mPage.getPOMInfoReq().getRequiredInfoPOITemplate().isPorcentualValue() && !mPage.getPOMInfoReq().getRequiredInfoPOITemplate().isAllowMultipleCaptures();
        if (updatePorcentualSeekbar && seekBarPorcentualValue != null) {
            seekBarPorcentualValue.getConfigBuilder()
                    .max(mPage.getPOMInfoReq().getRequiredInfoPOITemplate().getMaxValue());

        }
        updatePorcentualSeekbar = updatePorcentualSeekbar && layout_porcentual_value_info_req != null;
        if (updatePorcentualSeekbar) {
            layout_porcentual_value_info_req.setVisibility(View.VISIBLE);
            // A unit without "Porcentaje" hides the seek bar and its label, and uses the numeric
            // text box for the value instead.
            if (!mPage.getPOMInfoReq().getRequiredInfoPOITemplate().getUnit().contains("Porcentaje")) {


                seekBarPorcentualValue.setVisibility(View.GONE);
                lbl_ingrese_grado_de_ocurrencia.setVisibility(View.GONE);

                editTextValue.setVisibility(View.VISIBLE);
            }

        } else {
            layout_porcentual_value_info_req.setVisibility(View.GONE);
        }


        // Options the page can currently show. A parent's choice may have narrowed them through
        // updateVisibilityValuesByParent2.
        ArrayList<POMInfoReqSelectOption> availableSelOptions = mPage.getPOMInfoReq().getVisibleSelOptions();

        Log.d("IDLT_WIZ", "refreshListaSelOptionsValues availableSelOptions size() " + availableSelOptions.size());

        try {

            // Sorts the options by ascending idValor, so the display order and the id arrays below
            // follow the option ids.
            if(availableSelOptions.size()>1) {
                Collections.sort(availableSelOptions, new OptionsValuesComparator());
            }

        } catch (RuntimeException r) {

            Log.e("Ha ocurrido error", r.getMessage());
        }

        // The first pass sizes the id arrays exactly. Options with a null tabla are skipped in
        // both passes, and any tabla other than "1" counts for the second list. Tablas "1", "2",
        // null and "1" give 2 and 1.
        int countTabla1=0;
        int countTabla2=0;
        for (int i = 0; i < availableSelOptions.size(); i++) {
            if(availableSelOptions.get(i).getTabla() != null){

                if(availableSelOptions.get(i).getTabla().equals("1")) {

                    countTabla1++;
                }else{

                    countTabla2++;
                }

            }
        }


        mSelOptionsValuesId = new int[countTabla1];
        mSelOptionsValuesId2 = new int[countTabla2];

        // Position 0 of each display list is the "- Seleccionar -" placeholder. The option at
        // display position k therefore has its id at index k-1 of the matching id array.
        mSelOptionsValues.clear();
        mSelOptionsValuesdos.clear();
        mSelOptionsValues.add("- Seleccionar -");
        mSelOptionsValuesdos.add("- Seleccionar -");

        // Separate cursors fill the two id arrays in the same order the values are appended to the
        // display lists.
        int cont=0;
        int cont2=0;
        for (int i = 0; i < availableSelOptions.size(); i++) {

            if(availableSelOptions.get(i).getTabla() != null){

                if(availableSelOptions.get(i).getTabla().equals("1")) {
                    mSelOptionsValues.add(availableSelOptions.get(i).getValor());

                    mSelOptionsValuesId[cont]=availableSelOptions.get(i).getIdValor();
                    Log.d("IDLT_WIZ", "refreshListaSelOptionsValues selOption12: " + availableSelOptions.get(i).getTabla() );
                    cont++;
                }else{
                    mSelOptionsValuesdos.add(availableSelOptions.get(i).getValor());

                    mSelOptionsValuesId2[cont2]=availableSelOptions.get(i).getIdValor();
                    Log.d("IDLT_WIZ", "refreshListaSelOptionsValues selOption125: " + availableSelOptions.get(i).getTabla() );
                    cont2++;
                }
            }
        }

        // A new dialog is built on each refresh, so it always lists the current values. The title
        // is the request title and "Cerrar" labels the close button.
        spinnerDialog = new SpinnerDialog(getActivity(), mSelOptionsValues, mPage.getPOMInfoReq().getTitle(),
                R.style.DialogAnimations_SmileWindow, "Cerrar");



        spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                // Picking the placeholder at position 0 clears the value. Setting the text box
                // also fires its watcher, which stores the same value under VALOR_TEXTO.
                String selectedValue = mSelOptionsValues.get(position);
                if (position == 0) {
                    selectedValue = "";
                }

                txtValorTexto.setText(selectedValue);
                seleccionaOptions.setText(selectedValue);

                mPage.getData().putString("VALOR_TEXTO", selectedValue);
                mPage.notifyDataChanged();
            }
        });


        spinnerDialogDos = new SpinnerDialog(getActivity(), mSelOptionsValuesdos, mPage.getPOMInfoReq().getTitle(),
                R.style.DialogAnimations_SmileWindow, "Cerrar");

        spinnerDialogDos.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {

                // Choice on the second list. It is stored under VALOR_TEXTO_DOS only after the
                // child pages have been updated.
                String selectedValue = mSelOptionsValuesdos.get(position);
                if (position == 0) {
                    selectedValue = "";
                }

                seleccionaOptions2.setText(selectedValue);


                try {

                     // For each child template id, the matching page in the wizard is found.
                     // Position 0 makes all of the child's second-list options visible again. Any
                     // other position narrows them by this page's template id and the chosen
                     // option's id; position 3 uses mSelOptionsValuesId2[2].
                     for (Integer id : mPage.getPOMInfoReq().getChildrenInfoReq()) {

                                    for (Page childPageTmp : ((POMEditWizardModel) mPage.getModelCallbacks()).getPageList()) {
                                        if (((POMInfoReqPage) childPageTmp).getPOMInfoReq().getIdRequiredInfoTemplate() == id) {

                                            if(position == 0){
                                                ((POMInfoReqPage) childPageTmp).getPOMInfoReq().makeAllSelOptionsVisible2();

                                            }else {
                                                ((POMInfoReqPage) childPageTmp).getPOMInfoReq().updateVisibilityValuesByParent2(mPage.getPOMInfoReq().getIdRequiredInfoTemplate(), mSelOptionsValuesId2[position - 1],id);
                                            }


                                            // Only children with a live fragment are redrawn. The
                                            // child's second value is preset to its first
                                            // remaining visible option, or to empty, and then its
                                            // lists are rebuilt.
                                            if (childPageTmp.getFragment() != null) {
                                                ArrayList<POMInfoReqSelectOption> availableSelOptions2 = ((POMInfoReqPage) childPageTmp).getPOMInfoReq().getVisibleSelOptionsdos();


                                                if (availableSelOptions2 != null && availableSelOptions2.size() > 0) {

                                                    ((POMInfoReqFragment) childPageTmp.getFragment()).setmValorTexto2(availableSelOptions2.get(0).getValor());
                                                } else {
                                                    ((POMInfoReqFragment) childPageTmp.getFragment()).setmValorTexto2("");
                                                }
                                                ((POMInfoReqFragment) childPageTmp.getFragment()).refreshListaSelOptionsValues();

                                            }
                                        }
                                    }
                                }

                } catch (Exception ex) {
                    // A failure while updating children is only logged, and this page's own choice
                    // is still stored below.
                    Log.e("puma 8", ex.getLocalizedMessage());
                }



                mPage.getData().putString("VALOR_TEXTO_DOS", selectedValue);
                mPage.notifyDataChanged();
            }
        });



        // Tapping the picker area opens the dialog bound above.
        ddlSelOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDialog.showSpinerDialog();
            }
        });

        ddlSelOptionsdos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDialogDos.showSpinerDialog();
            }
        });


        // In single-capture mode, saved values are written back to the picker labels. Empty values
        // leave the labels as they are.
        if (mPage.getPOMInfoReq().getRequiredInfoPOITemplate() == null || !mPage.getPOMInfoReq().getRequiredInfoPOITemplate().isAllowMultipleCaptures()) {

            if (StringUtils.isNotEmpty(mValorTexto)) {
                seleccionaOptions.setText(mValorTexto);
            }

            if (StringUtils.isNotEmpty(mValorTexto2)) {
                System.out.println("mValorTexto2 "+mValorTexto2);
                seleccionaOptions2.setText(mValorTexto2);
            }



        }

        AdapterView.OnItemSelectedListener listenerMultiple = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };


        AdapterView.OnItemSelectedListener listenerSingle = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };


        // Multiple-capture layout: both pickers and the text box are hidden and the row list is
        // shown in their place.
        if (lstInfoReqMultiple != null && mPage != null && mPage.getPOMInfoReq() != null && mPage.getPOMInfoReq().getRequiredInfoPOITemplate() != null && mPage.getPOMInfoReq().getRequiredInfoPOITemplate().isAllowMultipleCaptures()) {


            ddlSelOptions.setVisibility(View.GONE);
            txtValorTexto.setVisibility(View.GONE);
            lstInfoReqMultiple.setVisibility(View.VISIBLE);

            ddlSelOptionsdos.setVisibility(View.GONE);


            // The rows are rebuilt from mValorTexto on every refresh, so the encoded string is the
            // only lasting copy of them.
            mItemsMultipleSelectValuesOptions = new ArrayList<POMInfoReqMultipleValueListItem>();
            //LISTA MULTIPLE


            if (StringUtils.isNotEmpty(mValorTexto)) {
                try {

                    //[ITEM]
                    String[] valoresItemsValueIdealMatches = mValorTexto.split(Pattern.quote(separador_multiple_values));

                    for (String itemsValue : valoresItemsValueIdealMatches) {

                        //[SUBITEM-PORCENTUAL]
                        String[] valoresItemsSubValueIdealMatches = itemsValue.split(Pattern.quote(separador_multiple_values_porcentual));

                        // Missing fields default to empty. "|*|0" gives select value "",
                        // percentage "0" and no second value.
                        String selectValue = valoresItemsSubValueIdealMatches.length > 0 ? valoresItemsSubValueIdealMatches[0] : "";
                        String porcentualValue = valoresItemsSubValueIdealMatches.length > 1 ? valoresItemsSubValueIdealMatches[1] : "";
                        String selectValueDos = valoresItemsSubValueIdealMatches.length > 2 ? valoresItemsSubValueIdealMatches[2] : "";


                        POMInfoReqMultipleValueListItem itemValue = new POMInfoReqMultipleValueListItem();
                        itemValue.setSelectValue(selectValue);
                        itemValue.setSelectValueDos(selectValueDos);

                        itemValue.setIsValorPorcentual(mPage.getPOMInfoReq().getRequiredInfoPOITemplate().isPorcentualValue());
                        itemValue.setMaxPorcentualValue(mPage.getPOMInfoReq().getRequiredInfoPOITemplate().getMaxValue());
                        itemValue.setUnit(mPage.getPOMInfoReq().getRequiredInfoPOITemplate().getUnit());
                        itemValue.setTipo(mPage.getPOMInfoReq().getTipo());
                        // For percentage templates, an empty or non-numeric percentage throws
                        // here. The loop then ends in the catch below, which appends one blank row
                        // after any rows already built.
                        if (mPage.getPOMInfoReq().getRequiredInfoPOITemplate().isPorcentualValue()) {
                            itemValue.setPorcentualValue(Float.parseFloat(porcentualValue));
                        } else {
                            itemValue.setPorcentualValue(Float.parseFloat("0.0"));
                        }
                        // A second parse inside its own try. A bad value is only logged and the
                        // value set above stays.
                        if (StringUtils.isNotEmpty(porcentualValue)) {
                            try {
                                itemValue.setPorcentualValue(Float.parseFloat(porcentualValue));
                            } catch (Exception ex) {

                                Log.e(TAG, ex.getLocalizedMessage());
                            }
                        }

                        mItemsMultipleSelectValuesOptions.add(itemValue);
                    }


                } catch (Exception ex) {
                    Log.e("error convert", ex.getLocalizedMessage());

                    // After a parse failure, a blank row carrying the template's maximum, unit and
                    // type is added.
                    POMInfoReqMultipleValueListItem itemValue = new POMInfoReqMultipleValueListItem();
                    itemValue.setMaxPorcentualValue(mPage.getPOMInfoReq().getRequiredInfoPOITemplate().getMaxValue());
                    itemValue.setUnit(mPage.getPOMInfoReq().getRequiredInfoPOITemplate().getUnit());
                    itemValue.setTipo(mPage.getPOMInfoReq().getTipo());
                    mItemsMultipleSelectValuesOptions.add(itemValue);
                }


            } else {

                // An empty stored value still yields one blank row, so the list never opens empty.
                POMInfoReqMultipleValueListItem itemValue = new POMInfoReqMultipleValueListItem();
                itemValue.setMaxPorcentualValue(mPage.getPOMInfoReq().getRequiredInfoPOITemplate().getMaxValue());
                itemValue.setUnit(mPage.getPOMInfoReq().getRequiredInfoPOITemplate().getUnit());
                itemValue.setTipo(mPage.getPOMInfoReq().getTipo());
                mItemsMultipleSelectValuesOptions.add(itemValue);
            }

            System.out.println("seguimiento44 "+ mPage.getPOMInfoReq().getTitle());
            System.out.println("seguimiento44 "+ mItemsMultipleSelectValuesOptions.size());
            System.out.println("seguimiento44 ==========");


            // The adapter receives the rows, both display lists, both id arrays and a callback
            // wrapping this fragment. Row edits return through
            // updatePOMInfoReqMultipleValueListItem and deletions through
            // deletePOMInfoReqMultipleValueListItem.
            lstInfoReqMultiple.setAdapter(new POMInfoReqMultipleValuesAdapter(getActivity(), mItemsMultipleSelectValuesOptions, mSelOptionsValues, mSelOptionsValuesdos, mSelOptionsValuesId,mSelOptionsValuesId2, new POMInfoReqCallback(this)));


        }


        Log.d("seguimiento ramiro 2", mSelOptionsValues.toString());

    }

    /**
     * Binds the views, restores every value from the page data, wires the seek bar and the
     * occurrence box, applies the layout for the request's type and rebuilds the thumbnails.
     * Option lists are refreshed only when the request has options.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pom_edit_wizard_fragment_page_new, container, false);
        btnAgregarInfoRequeridaMultipleValue = (Button) rootView.findViewById(R.id.btnAgregarInfoRequeridaMultipleValue);

        // Resolves the page again when onCreate left it unset.
        if (mPage == null) {
            Bundle args = getArguments();
            mKey = args.getString(ARG_KEY);
            mPage = (POMInfoReqPage) mCallbacks.onGetPage(mKey);
        }
        if (mPage != null) {
            // If the page is defined, print its title on the label
            ((TextView) rootView.findViewById(android.R.id.title)).setText(mPage
                    .getTitle());
        }
        // The add-row button appears only for multiple-capture templates that have select options.
        if (mPage != null && mPage.getPOMInfoReq() != null && mPage.getPOMInfoReq().getRequiredInfoPOITemplate() != null && mPage.getPOMInfoReq().getRequiredInfoPOITemplate().isAllowMultipleCaptures() && mPage.getPOMInfoReq().getSelectOptionValues() != null && mPage.getPOMInfoReq().getSelectOptionValues().size() > 0) {

            btnAgregarInfoRequeridaMultipleValue.setVisibility(View.VISIBLE);

            btnAgregarInfoRequeridaMultipleValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View removedPendingIds) {

                    //AGREGAR NUEVOS
                    mValorTexto += "|**||*|" + "0";
                    //1. ACTUALIZAR
                    if (txtValorTexto != null) {
                        txtValorTexto.setText(mValorTexto);
                    }

                    if (mPage != null) {
                        mPage.getData().putString("VALOR_TEXTO", mValorTexto);
                        mPage.notifyDataChanged();

                        // Re-decodes the extended string so the new row shows at once.
                        refreshListaSelOptionsValues();
                    }

                }
            });

        } else {
            btnAgregarInfoRequeridaMultipleValue.setVisibility(View.GONE);
        }


        Log.e(TAG, "seguimiento ramiro 2");

        txtValorNumero = ((EditText) rootView.findViewById(R.id.txtValorNumero));
        txtValorTexto = ((EditText) rootView.findViewById(R.id.txtValorTexto));

        txtDescImage1 = ((EditText) rootView.findViewById(R.id.editTextImage1));
        txtDescImage2 = ((EditText) rootView.findViewById(R.id.editTextImage2));
        txtDescImage3 = ((EditText) rootView.findViewById(R.id.editTextImage3));

        ddlSelOptions = ((RelativeLayout) rootView.findViewById(R.id.ddlSelOptions));



        ddlSelOptionsdos = ((RelativeLayout) rootView.findViewById(R.id.ddlSelOptions2));

        seleccionaOptions2 = ((TextView) rootView.findViewById(R.id.seleccionaOptions2));
        seleccionaOptions = ((TextView) rootView.findViewById(R.id.seleccionaOptions));

        Log.e(TAG, "seguimiento ramiro 3");
        layout_porcentual_value_info_req = ((LinearLayout) rootView.findViewById(R.id.layout_porcentual_value_info_req));
        seekBarPorcentualValue = (BubbleSeekBar) rootView.findViewById(R.id.seekBarPorcentualValue);


        editTextValue = ((EditText) rootView.findViewById(R.id.editTextValue));
        // Both numeric boxes get the same DecimalDigitsInputFilter settings.
        editTextValue.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9, 2)});
        txtValorNumero.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9, 2)});

        lbl_ingrese_grado_de_ocurrencia = (TextView) rootView.findViewById(R.id.lbl_ingrese_grado_de_ocurrencia);
        txtPorcentualValueSelected = (TextView) rootView.findViewById(R.id.txtPorcentualValueSelected);
        imageContainer = (LinearLayout) rootView.findViewById(R.id.imageContainer);
        lstInfoReqMultiple = (RecyclerView) rootView.findViewById(R.id.lstInfoReqMultiple);
        // Hidden until refreshListaSelOptionsValues switches to multiple-capture mode.
        lstInfoReqMultiple.setVisibility(View.GONE);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        lstInfoReqMultiple.setLayoutManager(layoutManager);

        //SEEKBAR
        seekBarPorcentualValue.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {

            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

                // While dragging, only the label changes; a progress of 35 shows "35.0%". Nothing
                // is stored until the finger lifts.
                progressSeekBarPorcentualValue = String.valueOf(progressFloat);


                Log.d("puma", "Cambio");

                if (txtPorcentualValueSelected != null) {
                    txtPorcentualValueSelected.setText(progressSeekBarPorcentualValue + "%");
                }


            }

            // On release, the value from the last drag change is pushed to child fragments. For
            // "Porcentaje" units it is written into the occurrence box, whose watcher then stores
            // it. Other units store it directly.
            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {


                if (txtPorcentualValueSelected != null) {
                    txtPorcentualValueSelected.setText(progressSeekBarPorcentualValue + "%");
                }

                Integer id = null;
                // Every child template id is matched against all wizard pages. Only children with
                // a live fragment get the value, and only into their field.
                for (Iterator ite = mPage.getPOMInfoReq().getChildrenInfoReq().iterator(); ite.hasNext(); ) {
                    id = (Integer) ite.next();

                    try {
                        for (Page childPageTmp : ((POMEditWizardModel) mPage.getModelCallbacks()).getPageList()) {
                            if (((POMInfoReqPage) childPageTmp).getPOMInfoReq().getIdRequiredInfoTemplate() == id) {

                                if (childPageTmp.getFragment() != null) {
                                    ((POMInfoReqFragment) childPageTmp.getFragment()).setProgressSeekBarPorcentualValue(progressSeekBarPorcentualValue);


                                }

                            }
                        }
                    } catch (Exception ex) {
                        Log.e("puma 10", ex.getLocalizedMessage());
                    }

                }


                if (mPage.getPOMInfoReq().getRequiredInfoPOITemplate().getUnit().contains("Porcentaje")) {

                    editTextValue.setText(progressSeekBarPorcentualValue);
                } else {
                    mPage.getData().putString("VALOR_PORCENTAJE_OCURRENCIA", progressSeekBarPorcentualValue);
                    mPage.notifyDataChanged();
                }

            }

            // Same push to children as on release, but using the final progress. For "Porcentaje"
            // units nothing is stored here, since the release path fills the occurrence box.
            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                progressSeekBarPorcentualValue = String.valueOf(progressFloat);
                if (txtPorcentualValueSelected != null) {
                    txtPorcentualValueSelected.setText(progressSeekBarPorcentualValue + "%");
                }

                Integer id = null;
                for (Iterator ite = mPage.getPOMInfoReq().getChildrenInfoReq().iterator(); ite.hasNext(); ) {
                    id = (Integer) ite.next();

                    try {
                        for (Page childPageTmp : ((POMEditWizardModel) mPage.getModelCallbacks()).getPageList()) {
                            if (((POMInfoReqPage) childPageTmp).getPOMInfoReq().getIdRequiredInfoTemplate() == id) {

                                if (childPageTmp.getFragment() != null) {
                                    ((POMInfoReqFragment) childPageTmp.getFragment()).setProgressSeekBarPorcentualValue(progressSeekBarPorcentualValue);


                                }

                            }
                        }
                    } catch (Exception ex) {
                        Log.e("puma 10", ex.getLocalizedMessage());
                    }

                }


                if (!mPage.getPOMInfoReq().getRequiredInfoPOITemplate().getUnit().contains("Porcentaje")) {

                    mPage.getData().putString("VALOR_PORCENTAJE_OCURRENCIA", progressSeekBarPorcentualValue);
                    mPage.notifyDataChanged();
                }
            }
        });


        // The page's data Bundle is the source for every value restored below.
        Bundle mData = mPage.getData();
        System.out.println("unidad " + mPage.getPOMInfoReq().getRequiredInfoPOITemplate().getUnit());
        // getInt returns 0 when no image edit has been recorded yet.
        lastImageModifiedFlag = mData.getInt("LAST_IMAGE_MODIFIED");
        // PENDING_CHANGES is read only when the key exists; otherwise the flag starts false.
        if (mData.get("PENDING_CHANGES") != null)
            activityHasPendingChanges = mData.getBoolean("PENDING_CHANGES");
        else
            activityHasPendingChanges = false;


        // Both boxes start hidden, and the type-specific block below shows the right one.
        txtValorNumero.setVisibility(View.GONE);
        txtValorTexto.setVisibility(View.GONE);


        //1. FOTO 1
        tmpPhotoFileUri = mData.getParcelable("TMP_PHOTO_FILE_URI");
        //2. VALOR TEXTO
        mValorTexto = mData.getString("VALOR_TEXTO");
        mValorTexto2 = mData.getString("VALOR_TEXTO_DOS");

        Log.d("PUMA_IDLT", "*/*///*/*/*/*/*/ MVALOR TEXTO - ON CREATE VIEW 1 */*/*/*/*/*/*/*/ : " + mValorTexto);

        // A missing VALOR_TEXTO becomes "", so later checks and setText calls never see null.
        if (mValorTexto == null) {
            mValorTexto = "";
        }


        Log.d("PUMA_IDLT", "*/*///*/*/*/*/*/ MVALOR TEXTO - ON CREATE VIEW */*/*/*/*/*/*/*/ : " + mValorTexto);

        if (mPage != null && mPage.getPOMInfoReq() != null && mPage.getPOMInfoReq().getRequiredInfoPOITemplate() != null && mPage.getPOMInfoReq().getRequiredInfoPOITemplate().isAllowMultipleCaptures() && mPage.getPOMInfoReq().getSelectOptionValues() != null && mPage.getPOMInfoReq().getSelectOptionValues().size() > 0) {

            // A multiple-capture page with no saved rows starts as "|*|0": one row with an empty
            // value and percentage 0.
            if (StringUtils.isEmpty(mValorTexto)) mValorTexto = "|*|0";
        }
        System.out.println("mValorTexto "+mValorTexto);

        Log.d("PUMA_IDLT", "*/*///*/*/*/*/*/ MVALOR TEXTO - ON CREATE VIEW 2*/*/*/*/*/*/*/*/ : " + mValorTexto);

        //3. VALOR PORCENTUAL
        progressSeekBarPorcentualValue = mData.getString("VALOR_PORCENTAJE_OCURRENCIA");


        if (!mPage.getPOMInfoReq().getRequiredInfoPOITemplate().getUnit().contains("Porcentaje")) {
            if (mPage.getPOMInfoReq().getRequiredInfoPOITemplate().getUnit().contains("Cantidad")) {
                txtPorcentualValueSelected.setText("Cant");
            } else {
                txtPorcentualValueSelected.setText(mPage.getPOMInfoReq().getRequiredInfoPOITemplate().getUnit());
            }

        } else {
            // Only the "Porcentaje" branch replaces null with "0"; other units keep null here.
            if (progressSeekBarPorcentualValue == null) {
                progressSeekBarPorcentualValue = "0";
            }
            txtPorcentualValueSelected.setText(progressSeekBarPorcentualValue + "%");

        }


        // The occurrence box is filled before its watcher is attached below, so restoring the
        // value does not write it back or push it to children. For "Porcentaje" units the stored
        // text is also parsed onto the seek bar.
        if (mPage.getPOMInfoReq().getPorcentajeOcurrencia() == null) {
            editTextValue.setText("");

        } else {

            editTextValue.setText(progressSeekBarPorcentualValue);
            if (mPage.getPOMInfoReq().getRequiredInfoPOITemplate().getUnit().contains("Porcentaje")) {

                seekBarPorcentualValue.setProgress(Float.parseFloat(progressSeekBarPorcentualValue));
                txtPorcentualValueSelected.setText((progressSeekBarPorcentualValue) + "%");
            }
        }


        editTextValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An empty box counts as "0". Typing "12.5" sets the seek bar to 12.5, stores
                // "12.5" under VALOR_PORCENTAJE_OCURRENCIA and pushes it to child fragments.
                String curentValue = "0";
                if (s.length() != 0) {
                    curentValue = s.toString();
                }
                Log.d("BRUNO5555", curentValue);
                String curentUnit = mPage.getPOMInfoReq().getRequiredInfoPOITemplate().getUnit();
                //SETEAR EL VALOR EN EL SEEK BAR Y LA UNIDAD
                try {
                    // Text that does not parse leaves the seek bar where it was, but the text is
                    // still stored below.
                    seekBarPorcentualValue.setProgress(Float.parseFloat(curentValue));
                } catch (NumberFormatException ex) {
                    Log.e(TAG, ex.getLocalizedMessage());
                }
                progressSeekBarPorcentualValue = String.valueOf(curentValue);

                if (!curentUnit.contains("Porcentaje")) {
                    txtPorcentualValueSelected.setText(curentUnit);
                }

                Integer id = null;
                for (Iterator ite = mPage.getPOMInfoReq().getChildrenInfoReq().iterator(); ite.hasNext(); ) {
                    id = (Integer) ite.next();

                    try {
                        for (Page childPageTmp : ((POMEditWizardModel) mPage.getModelCallbacks()).getPageList()) {
                            if (((POMInfoReqPage) childPageTmp).getPOMInfoReq().getIdRequiredInfoTemplate() == id) {

                                if (childPageTmp.getFragment() != null) {
                                    ((POMInfoReqFragment) childPageTmp.getFragment()).setProgressSeekBarPorcentualValue(progressSeekBarPorcentualValue);


                                }

                            }
                        }
                    } catch (Exception ex) {
                        Log.e("puma 3", ex.getLocalizedMessage());
                    }

                }
                mPage.getData().putString("VALOR_PORCENTAJE_OCURRENCIA", progressSeekBarPorcentualValue);

                mPage.notifyDataChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // This setText runs before onViewCreated attaches the text watcher, so it does not rewrite
        // VALOR_TEXTO.
        txtValorTexto.setText(mValorTexto);
        txtValorTexto.setVisibility(View.VISIBLE);


        originalText1 = mData.getString("VALOR_DESC_ORIG_1");

        ddlSelOptionsdos.setVisibility(View.GONE);

        Log.d("demobug", mValorTexto);

        if (mPage != null && mPage.getPOMInfoReq() != null) {
            ddlSelOptionsdos.setVisibility(View.GONE);

            // Type "N" shows the numeric box. A missing VALOR_NUMERICO reads as 0 and shows "0"; a
            // stored 12.5 shows "12.5".
            if (mPage.getPOMInfoReq().getTipo().equals("N")) {
                ddlSelOptionsdos.setVisibility(View.GONE);

                mValorNumerico = mData.getDouble("VALOR_NUMERICO");
                if (mValorNumerico == 0) txtValorNumero.setText("0");
                else txtValorNumero.setText(String.valueOf(mValorNumerico));

                // Puts the cursor after the restored number.
                txtValorNumero.setSelection(txtValorNumero.getText().length());
                txtValorNumero.setVisibility(View.VISIBLE);
                originalText1 = mData.getString("VALOR_DESC_ORIG_1");

                txtValorNumero.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Leaving the box empty puts "0" back, so the number watcher stores 0.0
                        // and not an empty value.
                        if (!hasFocus) {
                            if (txtValorNumero.getText().toString().equals("")) {
                                txtValorNumero.setText("0");
                            }
                        } else {
                            if (txtValorNumero.getText().toString().equals("0")) {
                                txtValorNumero.setText("0");
                            }
                        }
                    }
                });


                txtValorTexto.setVisibility(View.GONE);

            } else if (mPage.getPOMInfoReq().getTipo().equals("D")) {
                ddlSelOptionsdos.setVisibility(View.GONE);

                mValorFecha = mData.getString("VALOR_TEXTO");
                txtValorTexto.setVisibility(View.VISIBLE);
                txtValorTexto.setText(mValorFecha);
                txtValorTexto.setFocusable(false);
                originalText1 = mData.getString("VALOR_DESC_ORIG_1");

                txtValorNumero.setVisibility(View.GONE);

                txtValorTexto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The box is cleared while the picker is open, and cancelling restores the
                        // saved text. The month is 0-based, so month index 2 with day 5 is written
                        // as "5/3/" followed by the year.
                        final String textoOriginal = txtValorTexto.getText().toString();
                        txtValorTexto.setText("");
                        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                            //View es el objeto de vista
                            //year es el año elegido
                            //month es el mes elegido devuelve entero es decir enero=0
                            //dayOfMonth es el día elegido devuelve entero.
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                txtValorTexto.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
                            }
                        };
                        cal = Calendar.getInstance();
                        day = cal.get(Calendar.DAY_OF_MONTH);
                        month = cal.get(Calendar.MONTH);
                        year = cal.get(Calendar.YEAR);
                        DatePickerDialog dpd = new DatePickerDialog(getContext(), listener, year, month, day);
                        dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                                txtValorTexto.setText(textoOriginal);
                            }
                        });

                        dpd.show();
                    }
                });

            } else if (mPage.getPOMInfoReq().getTipo().equals("C")) {

                ddlSelOptionsdos.setVisibility(View.VISIBLE);

            }
        }
        System.out.println("tipo =====");

        //IMAGENES //1. IMAGEN 1

        mImages.clear();
        images.clear();
        int cont =0;
        if (mData.getByteArray("VALOR_IMAGE1")!=null) {
            mImages.add(0, mData.getByteArray("VALOR_IMAGE1"));
             cont = 1;
        }

        //2. IMAGEN 2
        if (mData.getByteArray("VALOR_IMAGE2")!=null) {
            mImages.add(cont, mData.getByteArray("VALOR_IMAGE2"));
            cont++;
        }

        //3. IMAGEN 3
        if (mData.getByteArray("VALOR_IMAGE3")!=null) {
            mImages.add(cont, mData.getByteArray("VALOR_IMAGE3"));
        }

        //4. DESCIPCION 1
        txtDescImage1.setText(mData.getString("VALOR_DESC_IMAGE1"));
        //5. DESCIPCION 2
        txtDescImage2.setText(mData.getString("VALOR_DESC_IMAGE2"));
        //6. DESCIPCION 3
        txtDescImage3.setText(mData.getString("VALOR_DESC_IMAGE3"));


        originalText1 = mData.getString("VALOR_DESC_ORIG_1");
        originalText2 = mData.getString("VALOR_DESC_ORIG_2");
        originalText3 = mData.getString("VALOR_DESC_ORIG_3");


        // Repeats the seek-bar setup from refreshListaSelOptionsValues, because that method runs
        // only for requests that have options.
        boolean updatePorcentualSeekbar = mPage != null && mPage.getPOMInfoReq() != null && mPage.getPOMInfoReq().getRequiredInfoPOITemplate() != null && mPage.getPOMInfoReq().getRequiredInfoPOITemplate().isPorcentualValue() && !mPage.getPOMInfoReq().getRequiredInfoPOITemplate().isAllowMultipleCaptures();
        if (updatePorcentualSeekbar && seekBarPorcentualValue != null) {
            seekBarPorcentualValue.getConfigBuilder()
                    .max(mPage.getPOMInfoReq().getRequiredInfoPOITemplate().getMaxValue());

        }
        updatePorcentualSeekbar = updatePorcentualSeekbar && layout_porcentual_value_info_req != null;
        if (updatePorcentualSeekbar) {
            layout_porcentual_value_info_req.setVisibility(View.VISIBLE);
            if (!mPage.getPOMInfoReq().getRequiredInfoPOITemplate().getUnit().contains("Porcentaje")) {


                seekBarPorcentualValue.setVisibility(View.GONE);
                lbl_ingrese_grado_de_ocurrencia.setVisibility(View.GONE);

                editTextValue.setVisibility(View.VISIBLE);
            }

        } else {
            layout_porcentual_value_info_req.setVisibility(View.GONE);
        }


        //7.1 SELECT OPTIONS
        if (mPage != null && mPage.getPOMInfoReq() != null && mPage.getPOMInfoReq().getSelectOptionValues() != null && mPage.getPOMInfoReq().getSelectOptionValues().size() > 0) {
            refreshListaSelOptionsValues();
        }

        Log.d("PUMA_IDLT", "seguimiento ramiro ultimo");
        // Each thumbnail is inserted at position 0 of the container, while the view ids and the
        // images list follow mImages order. Here view id k maps to mImages.get(k-1).
        if (mImages != null && mImages.size() > 0) {
            imageContainer.setVisibility(imageContainer.VISIBLE);
            int count =1;
            for (byte[] arrayImg : mImages) {
                ImageView imageView = new ImageView(this.getContext());

                // A width of 0 with weight 1 makes the thumbnails share the row width equally.
                LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
                params.gravity = Gravity.LEFT;

                Bitmap imgUser = BitmapFactory.decodeByteArray(arrayImg, 0, arrayImg.length);
                imageView.setImageBitmap(imgUser);
                imageView.setMaxHeight(400);
                // The id is how a click finds its slot; recalculateIds renumbers it after a
                // deletion.
                imageView.setId(count);
                count++;
                mCurrentImage = arrayImg;
                imageView.setVisibility(imageView.VISIBLE);
                imageContainer.addView(imageView,0, params);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), POMInfoReqPhotoActivity.class);
                        Bundle bundle = new Bundle();
                        // View id 1, 2 or 3 picks the bytes and description of that slot and sends
                        // the slot number as modifiedIndex. The editor's result returns under
                        // request code 1005.
                        int type = v.getId();

                        switch(type) {
                            case 3:
                                bundle.putByteArray("data", mImages.get(2));
                                bundle.putString("descripcion", txtDescImage3.getText().toString());
                                bundle.putInt("modifiedIndex", 3);

                                break;
                            case 2:
                                bundle.putByteArray("data", mImages.get(1));
                                bundle.putString("descripcion", txtDescImage2.getText().toString());
                                bundle.putInt("modifiedIndex", 2);
                                break;
                            case 1:
                                bundle.putByteArray("data", mImages.get(0));
                                bundle.putString("descripcion", txtDescImage1.getText().toString());
                                bundle.putInt("modifiedIndex", 1);
                                break;
                        }
                        intent.putExtras(bundle);
                        POMInfoReqFragment.this.startActivityForResult(intent, 1005);
                    }
                });

                imageView.invalidate();

                imageContainer.invalidate();

                images.add(imageView);

            }

            // With three photos the camera menu item is hidden, and invalidateOptionsMenu re-runs
            // onPrepareOptionsMenu.
            if(mImages.size() >= 3) {
                hideCameraIcon = true;
                getActivity().invalidateOptionsMenu();

            } else{
                hideCameraIcon = false;
            }

        }

        Log.d("PUMA_IDLT", "seguimiento ramiro ultimo * 2");


        // Lets a touch outside the window finish the host activity when it is shown as a dialog.
        getActivity().setFinishOnTouchOutside(true);



        Log.d("PUMA_IDLT", "seguimiento ramiro fin");
        return rootView;
    }


    /**
     * Starts the camera with an output file. The file Uri is saved in the page data before launch,
     * so onActivityResult can find the file even if the view was rebuilt. A missing camera app or
     * any failure shows a toast.
     */
    public void dispatchTakePictureIntent() {
        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            tmpPhotoFileUri = Uri.fromFile(ImageUtilities.getOutputPictureFile());
            mPage.getData().putParcelable("TMP_PHOTO_FILE_URI", tmpPhotoFileUri);

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    tmpPhotoFileUri);

            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);

            } else {
                Toast.makeText(getActivity(), "No se pudo abrir la cámara", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {

            Log.e("puma 4", ex.getLocalizedMessage());
            Toast.makeText(getActivity(), "No se pudo abrir la cámara", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Handles three independent cases in turn: a new capture appends a photo, an editor result
     * (request 1005) replaces a photo and its description, and a RESULT_IMAGE_DELETED result, from
     * any request, removes a slot.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
                activityHasPendingChanges = true;
                // Reads the full-size photo from the file the camera wrote.
                Bitmap imageBitmap = BitmapFactory.decodeFile(tmpPhotoFileUri.getPath());

                int width = imageBitmap.getWidth();
                int height = imageBitmap.getHeight();

                // Output width is always 768. The height comes from 76800 / width, computed in
                // floating point, and is then divided by 100. A 3072x2304 photo gives 76800 /
                // 3072 = 25, so the height is 2304 * 0.25 = 576 and the result is 768x576. A
                // 4000x3000 photo gives 19.2, so 3000 * 0.192 = 576.
                int maxImageSize = 76800;
                double desiredScaleInPercentage = (double) maxImageSize / width;
                int newHeight = (int) (height * (desiredScaleInPercentage / 100));

                Bitmap scaleBitmap = Bitmap.createScaledBitmap(imageBitmap, 768, newHeight, false);


                ByteArrayOutputStream imagenBA = new ByteArrayOutputStream();
                scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 70,
                        imagenBA);


                mCurrentImage = imagenBA.toByteArray();
                Bitmap imgUser = BitmapFactory.decodeByteArray(mCurrentImage, 0, mCurrentImage.length);
                // The new photo takes the next slot: the list size after the add is its 1-based
                // slot number.
                mImages.add(mCurrentImage);

                ImageView image = new ImageView(this.getContext());
                LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
                params.gravity = Gravity.LEFT;

                image.setImageBitmap(imgUser);
                image.setVisibility(View.VISIBLE);
                // The view id matches the slot, for example 3 for the third photo, so the click
                // handler below picks mImages.get(2).
                image.setId(mImages.size());
                image.setMaxHeight(400);
                // Inserted at index size-1, which is after the thumbnails already in the
                // container.
                imageContainer.addView(image, mImages.size()-1, params);
                image.invalidate();
                imageContainer.invalidate();
                images.add(image);

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), POMInfoReqPhotoActivity.class);
                        Bundle bundle = new Bundle();
                        int type = v.getId();

                        switch(type) {
                            case 3:
                                bundle.putByteArray("data", mImages.get(2));
                                bundle.putString("descripcion", txtDescImage3.getText().toString());
                                bundle.putInt("modifiedIndex", 3);

                                break;
                            case 2:
                                bundle.putByteArray("data", mImages.get(1));
                                bundle.putString("descripcion", txtDescImage2.getText().toString());
                                bundle.putInt("modifiedIndex", 2);
                                break;
                            case 1:
                                bundle.putByteArray("data", mImages.get(0));
                                bundle.putString("descripcion", txtDescImage1.getText().toString());
                                bundle.putInt("modifiedIndex", 1);
                                break;
                        }
                        intent.putExtras(bundle);
                        POMInfoReqFragment.this.startActivityForResult(intent, 1005);
                    }
                });


                // Stored under the key for its slot. A fourth photo would produce "VALOR_IMAGE4",
                // which matches none of the three checks, so it is not saved.
                String key = "VALOR_IMAGE" + mImages.size();
                if (key.equals("VALOR_IMAGE1")) {
                    mPage.getData().putByteArray("VALOR_IMAGE1",
                            mCurrentImage);
                }

                if (key.equals("VALOR_IMAGE2")) {
                    mPage.getData().putByteArray("VALOR_IMAGE2",
                            mCurrentImage);
                }
                if (key.equals("VALOR_IMAGE3")) {
                    mPage.getData().putByteArray("VALOR_IMAGE3",
                            mCurrentImage);
                }
                mPage.notifyDataChanged();

                if(mImages.size() >= 3) {
                    hideCameraIcon = true;
                    getActivity().invalidateOptionsMenu();

                } else{
                    hideCameraIcon = false;
                }
            }
        } catch (Exception ex) {

            Log.e("puma 5", ex.getLocalizedMessage());
        }





        //EDITAR IMAGEN
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            activityHasPendingChanges = true;
            Bundle bundle = data.getExtras();
            String tmpFilePath = bundle.getString("tmp_path_foto_creada");
            String description = bundle.getString("descripcion");
            lastImageModifiedFlag = bundle.getInt("modifiedIndex");
            ByteArrayOutputStream imgBA = new ByteArrayOutputStream();
            boolean photoChanged = false;

            // Without a new file only the description changes, and the stored bytes stay.
            if (StringUtils.isNotEmpty(tmpFilePath)) {
                Bitmap imageBitmap = BitmapFactory.decodeFile(tmpFilePath);

                int width = imageBitmap.getWidth();
                int height = imageBitmap.getHeight();

                // Same scaling as a fresh capture: width fixed at 768, height = height * (76800 /
                // width) / 100. For example, 3072x2304 becomes 768x576 and is then
                // written as JPEG at quality 70.
                int maxImageSize = 76800;
                double desiredScaleInPercentage = (double) maxImageSize / width;

                int newHeight = (int) (height * (desiredScaleInPercentage / 100));

                Bitmap scaleBitmap = Bitmap.createScaledBitmap(imageBitmap, 768, newHeight, false);


                scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 70,
                        imgBA);

                photoChanged = true;
            }

            // For slot 1, the bytes, the thumbnail and VALOR_IMAGE1 are replaced when the photo
            // changed. The description is always replaced.
            if (lastImageModifiedFlag == 1) {
                if (photoChanged) {
                    mCurrentImage = imgBA.toByteArray();
                    Bitmap imgUser = BitmapFactory.decodeByteArray(mCurrentImage, 0, mCurrentImage.length);
                    mImages.set(0, mCurrentImage);
                    ImageView imageView = images.get(0);
                    imageView.setImageBitmap(imgUser);
                    imageView.invalidate();

                    mPage.getData().putByteArray("VALOR_IMAGE1", mCurrentImage);
                }


                txtDescImage1.setText(description);
                mPage.getData().putString("VALOR_DESC_IMAGE1", description);
                mPage.notifyDataChanged();

            } else if (lastImageModifiedFlag == 2) {
                if (photoChanged) {
                    mCurrentImage = imgBA.toByteArray();
                    Bitmap imgUser = BitmapFactory.decodeByteArray(mCurrentImage, 0, mCurrentImage.length);
                    mImages.set(1, mCurrentImage);
                    ImageView imageView = images.get(1);
                    imageView.setImageBitmap(imgUser);
                    imageView.invalidate();

                    mPage.getData().putByteArray("VALOR_IMAGE2", mCurrentImage);
                }

                txtDescImage2.setText(description);
                mPage.getData().putString("VALOR_DESC_IMAGE2", description);
                mPage.notifyDataChanged();

            } else if (lastImageModifiedFlag == 3) {
                if (photoChanged) {
                    mCurrentImage = imgBA.toByteArray();
                    Bitmap imgUser = BitmapFactory.decodeByteArray(mCurrentImage, 0, mCurrentImage.length);
                    mImages.set(2, mCurrentImage);
                    ImageView imageView = images.get(2);
                    imageView.setImageBitmap(imgUser);
                    imageView.invalidate();
                    mPage.getData().putByteArray("VALOR_IMAGE3", mCurrentImage);
                }

                txtDescImage3.setText(description);
                mPage.getData().putString("VALOR_DESC_IMAGE3", description);
                mPage.notifyDataChanged();
            }
        }



        if (resultCode == RESULT_IMAGE_DELETED) {

            activityHasPendingChanges = true;
            // The deleting activity must return extras with modifiedIndex; a null intent here
            // throws.
            Bundle bundle = data.getExtras();

            int modifiedIndex =  bundle.getInt("modifiedIndex");
            POMInfoReqFragment.lastImageModifiedFlag = modifiedIndex;

            // modifiedIndex is 1-based, and the lists are 0-based. After the slot is cleared, the
            // slots above it move down one, so the page data stays packed like mImages: the next
            // capture (stored under VALOR_IMAGE<size>) takes a free slot and each description stays
            // with its photo.
            if(modifiedIndex == 1){
                Log.d("POM-DEL", "Removing image 1");
                imageContainer.removeView(images.get(0));
                imageContainer.invalidate();
                mImages.remove(0);
                images.remove(0);

                mPage.getData().putByteArray("VALOR_IMAGE1", null);
                mPage.getData().putString("VALOR_DESC_IMAGE1","");
                mPage.notifyDataChanged();
            }else if (modifiedIndex == 2){
                Log.d("POM-DEL", "Removing image 2");
                imageContainer.removeView(images.get(1));
                imageContainer.invalidate();
                mImages.remove(1);
                images.remove(1);

                mPage.getData().putByteArray("VALOR_IMAGE2", null);
                mPage.getData().putString("VALOR_DESC_IMAGE2","");
                mPage.notifyDataChanged();

            }else if (modifiedIndex == 3){

                Log.d("POM-DEL", "Removing image 3");
                imageContainer.removeView(images.get(2));
                imageContainer.invalidate();
                mImages.remove(2);
                images.remove(2);

                mPage.getData().putByteArray("VALOR_IMAGE3", null);
                mPage.getData().putString("VALOR_DESC_IMAGE3","");
                mPage.notifyDataChanged();            }
            // Shifts every key from the deleted slot upward. With three photos and slot 1 deleted,
            // IMAGE1 and IMAGE2 take the old second and third photos and IMAGE3 becomes null.
            // DESC1 and DESC2 take the old DESC2 and DESC3, and DESC3 becomes "". Ascending k
            // reads each next description before it is overwritten.
            for (int k = modifiedIndex; k <= 3; k++) {
                mPage.getData().putByteArray("VALOR_IMAGE" + k, k <= mImages.size() ? mImages.get(k - 1) : null);
                mPage.getData().putString("VALOR_DESC_IMAGE" + k, k < 3 ? mPage.getData().getString("VALOR_DESC_IMAGE" + (k + 1), "") : "");
            }
            // Reloads the three description boxes from the shifted data.
            txtDescImage1.setText(mPage.getData().getString("VALOR_DESC_IMAGE1"));
            txtDescImage2.setText(mPage.getData().getString("VALOR_DESC_IMAGE2"));
            txtDescImage3.setText(mPage.getData().getString("VALOR_DESC_IMAGE3"));
            mPage.notifyDataChanged();
            // Renumbers thumbnail ids 1..n so that clicks map to the shifted slots.
            recalculateIds(images);

            // The menu is invalidated in both cases, so after a deletion the camera item can show
            // again.
            if(mImages.size() >= 3) {
                hideCameraIcon = true;
                getActivity().invalidateOptionsMenu();

            } else{
                hideCameraIcon = false;
                getActivity().invalidateOptionsMenu();
            }
        }

    }

    /**
     * Assigns ids 1, 2, 3 in list order; after removing the first of three views, the remaining
     * two get ids 1 and 2.
     */
    public static void recalculateIds(ArrayList<ImageView> imageViewArrayList){
        int cont = 1;
        for(ImageView imageView : imageViewArrayList){
            Log.d("POM-DEL", "changing old id "+ imageView.getId()+ " to this one "+cont );
            imageView.setId(cont);
            cont++;
        }

    }




    /**
     * The host activity must implement PageFragmentCallbacks; otherwise attaching fails with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException(
                    "Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference means any later lookup through mCallbacks fails until the
        // fragment is attached again.
        mCallbacks = null;
    }

    /**
     * The watchers are attached only after onCreateView has finished filling the boxes, so
     * restoring values does not write them back into the page data.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtValorNumero.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable value) {

                try {

                    // Text that does not parse as a double, including an empty box, is stored as
                    // 0.0.
                    mPage.getData().putDouble("VALOR_NUMERICO", (value != null ? Double.parseDouble(value.toString()) : 0.0));
                } catch (Exception ex) {

                    mPage.getData().putDouble("VALOR_NUMERICO", (0.0));
                }
                mPage.notifyDataChanged();
            }
        });


        txtValorTexto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable value) {
                try {
                    // Stores the text exactly as typed or as set by a picker, including an empty
                    // string.
                    mPage.getData().putString("VALOR_TEXTO", (value != null ? value.toString() : null));
                } catch (Exception ex) {

                    Log.e("puma 6", ex.getLocalizedMessage());
                }

                mPage.notifyDataChanged();
            }
        });
    }


    private static class OptionsValuesComparator implements Comparator<POMInfoReqSelectOption> {

        @Override
        public int compare(POMInfoReqSelectOption pomInfoReqSelectOption, POMInfoReqSelectOption t1) {


            // Orders by ascending idValor by subtracting the ids: 3 against 7 gives -4, so 3 sorts
            // first.
            return pomInfoReqSelectOption.getIdValor() - t1.getIdValor();


        }
    }

@Override
public void onPrepareOptionsMenu(Menu menu)
{
    super.onPrepareOptionsMenu(menu);
    // The item is only ever hidden here. invalidateOptionsMenu rebuilds the menu, which shows it
    // again until this runs with hideCameraIcon set.
    if(hideCameraIcon) {
        menu.findItem(R.id.action_take_photo).setVisible(false);
    }



}
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

    }


    /**
     * Static holder that forwards the row adapter's change and delete events to the fragment it
     * wraps.
     */
    static class POMInfoReqCallback implements POMInfoReqMultipleValuesAdapter.CallbackPOMInfoReqMultipleValuesItemValueChange {

        final POMInfoReqFragment mFragment;

        POMInfoReqCallback(POMInfoReqFragment f) {
            mFragment = f;
        }

        /**
         * Routes a row edit to the re-encoding in updatePOMInfoReqMultipleValueListItem.
         */
        public void notifyChanges(int posItem, POMInfoReqMultipleValueListItem itemChanged) {
            mFragment.updatePOMInfoReqMultipleValueListItem(posItem, itemChanged);
        }

        /**
         * Routes a row removal, together with the adapter that must redraw, to
         * deletePOMInfoReqMultipleValueListItem.
         */
        public void deleteItem(int posItem, POMInfoReqMultipleValuesAdapter adapter) {
            mFragment.deletePOMInfoReqMultipleValueListItem(posItem, adapter);
        }


    }
}
