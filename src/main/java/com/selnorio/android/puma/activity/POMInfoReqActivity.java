/*
 * Activity that edits one required-information item, found by the UUID passed in its extras or
 * saved state. onCreate loads the item, its parent monitoring point and any selection options
 * through PumaTransactionHelper, then shows a numeric field, a text field, a spinner or three
 * photo slides depending on the item's type code. Clicking a slide opens the camera for an empty
 * slot or a full-screen viewer for a filled one; onActivityResult scales returned photos to 768 px
 * wide, stores them as JPEG bytes in the slot named by lastImageModifiedFlag, and refreshes the
 * current slide. On back or the action_back item, SaveData packs the typed value, images,
 * descriptions and a change flag into the result Intent before finish. Editing state lives in
 * static fields and is also written to the Bundle in onSaveInstanceState, using the keys onCreate
 * reads back.
 */
package com.selnorio.android.puma.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.selnorio.android.R;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.POMInfoReq;
import com.selnorio.android.puma.model.POMInfoReqSelectOption;
import com.selnorio.android.puma.model.PuntoMonitoreo;
import com.selnorio.android.utils.ImageUtilities;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class POMInfoReqActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, BaseSliderView.OnSliderTextChangeListener, ViewPagerEx.OnPageChangeListener {
    /**
     * REQUEST_IMAGE_CAPTURE is the request code for the camera; RESULT_IMAGE_DELETED is matched
     * against the result code whatever the request was, and the viewer uses the literal request
     * code 1005.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 0x01, RESULT_IMAGE_DELETED = 0x03;
    private static final String TAG = "puma";
    /**
     * These fields are static, so they are shared by every instance of this activity in the
     * process and keep their values until overwritten.
     */
    private static String pomInfoReqUuid = "";
    /**
     * lastImageModifiedFlag holds the bundle index (1 to 3) of the slide last clicked and selects
     * which of mImage1..3 onActivityResult writes or clears.
     */
    private static int userId, lastImageModifiedFlag;
    private static byte[] mImage1, mImage2, mImage3;
    private static double mValorNumerico;
    private static String mValorTexto;
    private static POMInfoReq mPomInfoReq;
    private static String[] mSelOptionsValues;

    /**
     * File the camera writes into; it is kept in the saved state so onActivityResult can still
     * find it if the activity is recreated while the camera is open.
     */
    private Uri tmpPhotoFileUri;
    private EditText txtValorNumero, txtValorTexto, txtDescImage1, txtDescImage2, txtDescImage3;
    /**
     * Baseline values read from the Bundle; SaveData compares the current field text with them to
     * decide whether the user changed anything.
     */
    private String originalText1, originalText2, originalText3;
    private SliderLayout mImageSlider;
    /**
     * Once true it stays true: SaveData only recomputes it while it is false, and every photo
     * result or deletion sets it.
     */
    private Boolean activityHasPendingChanges = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pom_info_req_main);
        // Obtener referencias de componentes en layout
        TextView lblHeader = findViewById(R.id.lblHeader2);
        TextView lblTitulo = findViewById(R.id.lblTituloInfoReq);
        txtValorNumero = findViewById(R.id.txtValorNumero);
        txtValorTexto = findViewById(R.id.txtValorTexto);
        txtDescImage1 = findViewById(R.id.editTextImage1);
        txtDescImage2 = findViewById(R.id.editTextImage2);
        txtDescImage3 = findViewById(R.id.editTextImage3);
        Spinner ddlOpciones = findViewById(R.id.ddlSelOptions);

        // Configurar ActionBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.icon24);
        }

        // On first launch there is no saved state, so the caller's extras are read with the same
        // keys; the caller must supply them.
        if (savedInstanceState == null)
            savedInstanceState = getIntent().getExtras();

        // Obtener parametros desde Bundle
        pomInfoReqUuid = savedInstanceState.getString("POM_INFO_REQ_UUID");
        userId = savedInstanceState.getInt("CURRENT_USER_ID");
        lastImageModifiedFlag = savedInstanceState.getInt("LAST_IMAGE_MODIFIED");

        if (savedInstanceState.get("PENDING_CHANGES") != null)
            activityHasPendingChanges = savedInstanceState.getBoolean("PENDING_CHANGES");
        else
            activityHasPendingChanges = false;

        PumaTransactionHelper oT = new PumaTransactionHelper(this);
        // The item must exist for this UUID, since its parent UUID and template id are read
        // straight away for the next two lookups.
        mPomInfoReq = oT.buscarPomInfoReqLightWeight(pomInfoReqUuid);
        // Obtener punto de mPomInfoReq actual
        PuntoMonitoreo currentPom = oT.buscarPom(mPomInfoReq.getUuidPuntoPadre());
        // obtener las opciones si las hay
        ArrayList<POMInfoReqSelectOption> listaOpciones = oT.buscarPomInfoReqSelOptionsByInfoReq(mPomInfoReq.getIdRequiredInfoTemplate());
        // The helper is closed after all three queries, so nothing below reads the database.
        oT.close();

        setTitle(currentPom.getTituloAgrupacion());
        lblHeader.setText(currentPom.getDescripcion());
        lblTitulo.setText(mPomInfoReq.getTitle());

        // Definir si es Numerico o Texto segun tipo.
        txtValorNumero.setVisibility(View.GONE);
        txtValorTexto.setVisibility(View.GONE);

        tmpPhotoFileUri = savedInstanceState.getParcelable("tmpPhotoFileUri");
        mValorTexto = savedInstanceState.getString("VALOR_TEXTO");
        txtValorTexto.setText(mValorTexto);
        txtValorTexto.setVisibility(View.VISIBLE);
        originalText1 = savedInstanceState.getString("VALOR_DESC_ORIG_1");

        // Only "N", "D" and "P" get their own setup here; any other code, such as the "T" and "C"
        // handled in SaveData, keeps the default visible text field.
        if (mPomInfoReq.getTipo().equals("N")) {
            mValorNumerico = savedInstanceState.getDouble("VALOR_NUMERICO");
            // String.valueOf renders 12 as "12.0", and this is the text SaveData later compares
            // with originalText1.
            txtValorNumero.setText(String.valueOf(mValorNumerico));
            txtValorNumero.setVisibility(View.VISIBLE);
            txtValorTexto.setVisibility(View.GONE);
            originalText1 = savedInstanceState.getString("VALOR_DESC_ORIG_1");
        } else if (mPomInfoReq.getTipo().equals("D")) {
            mValorTexto = savedInstanceState.getString("VALOR_TEXTO");
            txtValorTexto.setText(mValorTexto);
            txtValorTexto.setVisibility(View.VISIBLE);
            originalText1 = savedInstanceState.getString("VALOR_DESC_ORIG_1");
        } else if (mPomInfoReq.getTipo().equals("P")) {
            mImage1 = savedInstanceState.getByteArray("VALOR_IMAGE1");
            mImage2 = savedInstanceState.getByteArray("VALOR_IMAGE2");
            mImage3 = savedInstanceState.getByteArray("VALOR_IMAGE3");
            txtDescImage1.setText(savedInstanceState.getString("VALOR_DESC_IMAGE1"));
            txtDescImage2.setText(savedInstanceState.getString("VALOR_DESC_IMAGE2"));
            txtDescImage3.setText(savedInstanceState.getString("VALOR_DESC_IMAGE3"));
            originalText1 = savedInstanceState.getString("VALOR_DESC_ORIG_1");
            originalText2 = savedInstanceState.getString("VALOR_DESC_ORIG_2");
            originalText3 = savedInstanceState.getString("VALOR_DESC_ORIG_3");
        }

        // When the activity is shown as a dialog, a touch outside finishes it directly, without
        // going through SaveData.
        setFinishOnTouchOutside(true);

        // Dibujar opciones solo si se trata de una seleccion
        if (listaOpciones != null && listaOpciones.size() > 0) {
            ddlOpciones.setVisibility(View.VISIBLE);
            txtValorTexto.setVisibility(View.GONE);
            ddlOpciones.setPrompt(mPomInfoReq.getTitle());
            // Array positions match spinner positions, which lets the listener map a selected
            // position back to its value.
            mSelOptionsValues = new String[listaOpciones.size()];

            // Agregar las opciones existentes en este prompt de selección
            for (int i = 0; i < listaOpciones.size(); i++)
                mSelOptionsValues[i] = listaOpciones.get(i).getValor();

            // Setear valores en control
            ArrayAdapter<String> myAdap = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, mSelOptionsValues);
            ddlOpciones.setAdapter(myAdap);

            // Seleccionar opcion en spinner si ha sido previamente seleccionada
            if (StringUtils.isNotEmpty(mValorTexto)) {
                int index = myAdap.getPosition(mValorTexto);
                ddlOpciones.setSelection(index);
            }

            // Agregar listener de evento de seleccion de opción
            ddlOpciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(android.widget.AdapterView<?> parent, View arg1, int position, long arg3) {
                    txtValorTexto.setText(mSelOptionsValues[position]);
                }

                public void onNothingSelected(android.widget.AdapterView<?> arg0) {
                }
            });

        }

        // The three slides are built the same way: a missing image shows the no_image placeholder,
        // and the bundle "index" (1, 2, 3) ties each slide to mImage1..3 and txtDescImage1..3. An
        // exception anywhere here is logged and the remaining setup is skipped.
        try {
            mImageSlider = findViewById(R.id.slider);

            // Image 1
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
            if (mImage1 != null)
                bitmap = BitmapFactory.decodeByteArray(mImage1, 0, mImage1.length);

            //create your slider and add it to SliderLayout
            TextSliderView slider1 = new TextSliderView(this);
            slider1.description(txtDescImage1.getText().toString()).image(bitmap).setScaleType(BaseSliderView.ScaleType.FitCenterCrop).setOnSliderClickListener(this)
                    .setOnSliderTextChangedListener(this);

            //add your extra information
            slider1.bundle(new Bundle());
            slider1.getBundle().putString("descripcion", txtDescImage1.getText().toString());
            // onSliderClick reads this index to choose the image slot and set
            // lastImageModifiedFlag.
            slider1.getBundle().putInt("index", 1);
            mImageSlider.addSlider(slider1);

            // Image 2
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
            if (mImage2 != null)
                bitmap = BitmapFactory.decodeByteArray(mImage2, 0, mImage2.length);

            //create your slider and add it to SliderLayout
            TextSliderView slider2 = new TextSliderView(this);
            slider2.description(txtDescImage2.getText().toString()).image(bitmap).setScaleType(BaseSliderView.ScaleType.FitCenterCrop).setOnSliderClickListener(this)
                    .setOnSliderTextChangedListener(this);

            //add your extra information
            slider2.bundle(new Bundle());
            slider2.getBundle().putString("descripcion", txtDescImage2.getText().toString());
            slider2.getBundle().putInt("index", 2);
            mImageSlider.addSlider(slider2);

            // Image 3
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
            if (mImage3 != null)
                bitmap = BitmapFactory.decodeByteArray(mImage3, 0, mImage3.length);

            //create your slider and add it to SliderLayout
            TextSliderView slider3 = new TextSliderView(this);
            slider3.description(txtDescImage3.getText().toString()).image(bitmap).setScaleType(BaseSliderView.ScaleType.FitCenterCrop).setOnSliderClickListener(this)
                    .setOnSliderTextChangedListener(this);

            //add your extra information
            slider3.bundle(new Bundle());
            slider3.getBundle().putString("descripcion", txtDescImage3.getText().toString());
            slider3.getBundle().putInt("index", 3);
            mImageSlider.addSlider(slider3);

            mImageSlider.setPresetTransformer(SliderLayout.Transformer.Default);
            mImageSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            // Auto-cycling is stopped so the slide the user clicked is still the current slider
            // when onActivityResult updates it.
            mImageSlider.stopAutoCycle();
            mImageSlider.addOnPageChangeListener(this);
        } catch (Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage());
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys written here mirror those onCreate reads, so a recreated activity restores the
        // values, baselines, pending-change flag and camera file.
        super.onSaveInstanceState(outState);

        // Guardar parametros en outState
        outState.putString("POM_INFO_REQ_UUID", pomInfoReqUuid);
        outState.putInt("CURRENT_USER_ID", userId);
        outState.putInt("LAST_IMAGE_MODIFIED", lastImageModifiedFlag);
        outState.putString("VALOR_TEXTO", mValorTexto);
        outState.putDouble("VALOR_NUMERICO", mValorNumerico);
        outState.putByteArray("VALOR_IMAGE1", mImage1);
        outState.putByteArray("VALOR_IMAGE2", mImage2);
        outState.putByteArray("VALOR_IMAGE3", mImage3);
        outState.putString("VALOR_DESC_IMAGE1", txtDescImage1.getText().toString());
        outState.putString("VALOR_DESC_IMAGE2", txtDescImage2.getText().toString());
        outState.putString("VALOR_DESC_IMAGE3", txtDescImage3.getText().toString());
        outState.putString("VALOR_DESC_ORIG_1", originalText1);
        outState.putString("VALOR_DESC_ORIG_2", originalText2);
        outState.putString("VALOR_DESC_ORIG_3", originalText3);
        outState.putBoolean("PENDING_CHANGES", activityHasPendingChanges);
        outState.putParcelable("tmpPhotoFileUri", tmpPhotoFileUri);
        outState.putStringArray("SEl_OPTION_VALUES", mSelOptionsValues);

    }

    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actions_pom_req, menu);
        return true;
    }

    /**
     * Handle action bar item clicks here. The action bar will
     * automatically handle clicks on the Home/Up button, so long
     * as you specify a parent activity in AndroidManifest.xml.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Takes the same save-then-finish path as onBackPressed.
        if (id == R.id.action_back) {
            // Preparar valores de retorno
            SaveData();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Prepara el resultado del Activity con los valores ingresados.
    private void SaveData() {
        // Retornar Data
        Intent data = new Intent();
        Bundle resultData = new Bundle();

        try {
            txtValorNumero.setError(null);
            txtValorTexto.setError(null);
            // Always returned so the caller can tell which item the result belongs to.
            resultData.putString("POM_INFO_REQ_UUID", mPomInfoReq.getUuid());

            // Validar tipo de contenido y setear valor tipado en POMInfoReq
            System.out.println("txtValorTexto");
            // For "T" the result carries only the UUID and the change flag.
            if (mPomInfoReq.getTipo().equals("T")) { // Tipo sin valor que retornar

            } else if (mPomInfoReq.getTipo().equals("N")) { // Valor numérico
                // parseDouble accepts text like "12.5" or "1e3" and throws on an empty field,
                // which sends control to the catch below.
                Double val = Double.parseDouble(txtValorNumero.getText().toString());
                mPomInfoReq.setValorNumerico(val);
                resultData.putDouble("VALOR_NUMERICO", mPomInfoReq.getValorNumerico());

                // Evaluar si en esta acción hubo algún cambio por parte del usuario.
                if (!activityHasPendingChanges)
                    activityHasPendingChanges = !originalText1.equals(txtValorNumero.getText().toString());

            } else if (mPomInfoReq.getTipo().equals("D")) {  // Valor de texto
                mPomInfoReq.setValorTexto(txtValorTexto.getText().toString());
                resultData.putString("VALOR_TEXTO", mPomInfoReq.getValorTexto());

                // Evaluar si en esta acción hubo algún cambio por parte del usuario.
                if (!activityHasPendingChanges)
                    activityHasPendingChanges = !originalText1.equals(txtValorTexto.getText().toString());

            } else if (mPomInfoReq.getTipo().equals("C")) {  // Seleccion
                mPomInfoReq.setValorTexto(txtValorTexto.getText().toString());
                resultData.putString("VALOR_TEXTO", mPomInfoReq.getValorTexto());

                // Evaluar si en esta acción hubo algún cambio por parte del usuario.
                if (!activityHasPendingChanges)
                    activityHasPendingChanges = !originalText1.equals(txtValorTexto.getText().toString());

            } else if (mPomInfoReq.getTipo().equals("P")) { // Imagen
                resultData.putString("VALOR_TEXTO", txtValorTexto.getText().toString());
                resultData.putByteArray("VALOR_IMAGE1", mImage1);
                resultData.putByteArray("VALOR_IMAGE2", mImage2);
                resultData.putByteArray("VALOR_IMAGE3", mImage3);
                resultData.putString("VALOR_DESC_IMAGE1", txtDescImage1.getText().toString());
                resultData.putString("VALOR_DESC_IMAGE2", txtDescImage2.getText().toString());
                resultData.putString("VALOR_DESC_IMAGE3", txtDescImage3.getText().toString());

                if (!activityHasPendingChanges)
                    activityHasPendingChanges = !(originalText1.equals(txtDescImage1.getText().toString()) &&
                            originalText2.equals(txtDescImage2.getText().toString()) &&
                            originalText3.equals(txtDescImage3.getText().toString()) &&
                            originalText1.equals(txtValorTexto.getText().toString()));
            }

            // The flag is returned on every successful save, so the caller can skip writing when
            // nothing changed.
            resultData.putBoolean("POM_INFO_REQ_MODIFICATION_OCCUR_FLAG", activityHasPendingChanges);
            // guardar data en el intent y terminar
            data.putExtras(resultData);
            setResult(Activity.RESULT_OK, data);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.toString());
            setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * Three independent checks: a camera capture, a result from the photo viewer (request 1005),
     * and an image deletion recognised by result code alone.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            try {
                activityHasPendingChanges = true;
                // Obtener imagen escalada a un ancho de 768 px
                Bitmap fullImage = BitmapFactory.decodeFile(tmpPhotoFileUri.getPath());
                int originalWidth = fullImage.getWidth();
                int originalHeight = fullImage.getHeight();
                double k, l;

                // Floating-point division. A photo 3072 px wide gives k = 25, so a height of 4096 becomes
                // 1024 and the result is 768 x 1024.
                k = 76800.0 / originalWidth; // porcentaje de escala para un ancho de 768
                l = originalHeight * (k / 100);

                int newWidth = 768;
                // The height keeps the aspect ratio and is truncated: a 1000 x 333 photo gives k =
                // 76.8 and l = 255.744, so the result is 768 x 255.
                int newHeight = (int) l;

                // Passing false turns off filtering when scaling.
                Bitmap resized = Bitmap.createScaledBitmap(fullImage, newWidth, newHeight, false);
                ByteArrayOutputStream imageInByte = new ByteArrayOutputStream();
                // Quality 70 of 100; these compressed bytes, not the decoded bitmap, are what is
                // stored and returned.
                resized.compress(Bitmap.CompressFormat.JPEG, 70, imageInByte);

                // The current slide is taken to be the one the user clicked, because auto-cycling
                // is stopped; lastImageModifiedFlag picks the matching byte slot.
                TextSliderView slider = (TextSliderView) mImageSlider.getCurrentSlider();

                // Verificar en que imagen esta el foco.
                if (lastImageModifiedFlag == 1) { // Imagen 1
                    mImage1 = imageInByte.toByteArray();
                    // The slide is redrawn from the stored bytes, so it shows the compressed image
                    // that will be saved.
                    slider.image(BitmapFactory.decodeByteArray(mImage1, 0, mImage1.length));
                } else if (lastImageModifiedFlag == 2) { // Imagen 2
                    mImage2 = imageInByte.toByteArray();
                    slider.image(BitmapFactory.decodeByteArray(mImage2, 0, mImage2.length));
                } else if (lastImageModifiedFlag == 3) { // Imagen 3
                    mImage3 = imageInByte.toByteArray();
                    slider.image(BitmapFactory.decodeByteArray(mImage3, 0, mImage3.length));
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.getLocalizedMessage());
            }
        }

        // Recibir imagen cortada del result
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            activityHasPendingChanges = true;

            Bundle extras = data.getExtras();
            String path = extras.getString("tmp_path_foto_creada");

            // Obtener nuevamente la bitmap y escalarla a un ancho de 768 px
            Bitmap fullImage = BitmapFactory.decodeFile(path);
            int originalWidth = fullImage.getWidth();
            int originalHeight = fullImage.getHeight();
            double k, l;

            k = 76800.0 / originalWidth; // porcentaje de escala para un ancho de 768
            l = originalHeight * (k / 100);

            int newWidth = 768;
            int newHeight = (int) l;

            Bitmap resized = Bitmap.createScaledBitmap(fullImage, newWidth, newHeight, false);
            ByteArrayOutputStream imageInByte = new ByteArrayOutputStream();
            resized.compress(Bitmap.CompressFormat.JPEG, 70, imageInByte);

            // Mostrar imagen en slider correspondiente
            TextSliderView slider = (TextSliderView) mImageSlider.getCurrentSlider();

            // Verificar en que imagen esta el foco.
            if (lastImageModifiedFlag == 1) { // Imagen 1
                mImage1 = imageInByte.toByteArray();
                slider.image(BitmapFactory.decodeByteArray(mImage1, 0, mImage1.length));
            } else if (lastImageModifiedFlag == 2) { // Imagen 2
                mImage2 = imageInByte.toByteArray();
                slider.image(BitmapFactory.decodeByteArray(mImage2, 0, mImage2.length));
            } else if (lastImageModifiedFlag == 3) { // Imagen 3
                mImage3 = imageInByte.toByteArray();
                slider.image(BitmapFactory.decodeByteArray(mImage3, 0, mImage3.length));
            }
        }

        // Any child returning this code empties the slot of the last clicked slide and puts the
        // placeholder back on the current slide.
        if (resultCode == RESULT_IMAGE_DELETED) {
            activityHasPendingChanges = true;
            // Verificar en que imagen esta el foco.
            if (lastImageModifiedFlag == 1) { // Imagen 1
                mImage1 = null;
            } else if (lastImageModifiedFlag == 2) { // Imagen 2
                mImage2 = null;
            } else if (lastImageModifiedFlag == 3) { // Imagen 3
                mImage3 = null;
            }
            ((TextSliderView) mImageSlider.getCurrentSlider()).image(BitmapFactory.decodeResource(getResources(), R.drawable.no_image));
        }
    }

    @Override
    public void onBackPressed() {
        // Preparar valores de retorno
        SaveData();
        finish();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Reads the index stored when the slide was built, defaulting to 1, and records it for
        // onActivityResult.
        int currentId = slider.getBundle().getInt("index", 1);
        lastImageModifiedFlag = currentId;
        byte[] auxImage = mImage1;

        switch (currentId) {
            case 2: {
                auxImage = mImage2;
                break;
            }
            case 3: {
                auxImage = mImage3;
                break;
            }
        }

        // si la imagen está vacía abrir camara
        if (auxImage == null) {
            try {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A new output file is chosen on every capture, and its URI is kept in
                // tmpPhotoFileUri for onActivityResult.
                tmpPhotoFileUri = Uri.fromFile(ImageUtilities.getOutputPictureFile());
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tmpPhotoFileUri);

                // Iniciar actividad de Camara con el intent creado
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
                Toast.makeText(this, "No se pudo abrir la cámara", Toast.LENGTH_LONG).show();
            }
        } else { // si la imagen está llena entonces abrir galeria full screen
            Intent i = new Intent(this, POMInfoReqPhotoActivity.class);
            Bundle b = new Bundle();
            // The viewer receives the image bytes under "data", and its result comes back with
            // request code 1005.
            b.putByteArray("data", auxImage);
            i.putExtras(b);
            startActivityForResult(i, 1005);
        }
    }

    @Override
    public void onSliderTextChange(BaseSliderView slider) {
        // Slide positions are 0-based while bundle indexes run from 1, so position 0 updates
        // txtDescImage1 and position 2 updates txtDescImage3.
        int position = mImageSlider.getCurrentPosition();

        switch (position) {
            case 0:
                txtDescImage1.setText(slider.getDescription());
                break;
            case 1:
                txtDescImage2.setText(slider.getDescription());
                break;
            case 2:
                txtDescImage3.setText(slider.getDescription());
                break;
        }
    }

    /**
     * The page listener is registered in onCreate, but none of these callbacks do anything.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
