/*
 * Shows a photo received as JPEG bytes alongside an editable description, lets the user retake the
 * photo with the camera or delete it, and reports the outcome to the calling activity. onCreate
 * reads the bytes, description, two file URIs and an index from the launching intent or from saved
 * state. Tapping the image starts a capture through dispatchTakePictureIntent, and
 * onActivityResult scales the new photo, re-encodes it and shows it. mImage, descripcion and
 * modifiedIndex are static, so every instance shares them, and onSaveInstanceState writes them
 * back with the URIs under the same keys onCreate reads.
 */
package com.selnorio.android.puma.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selnorio.android.R;
import com.selnorio.android.utils.ImageUtilities;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class POMInfoReqPhotoActivity extends AppCompatActivity {

    /**
     * Request code for the camera intent; onActivityResult runs its photo branches only for this
     * code.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 2;
    private ImageView imageInfoRequerida;
    /**
     * Current photo as JPEG bytes, replaced after each successful capture and stored in
     * onSaveInstanceState under "data".
     */
    private static byte[] mImage;
    private static String descripcion;
    private EditText txtDescripcion;
    /**
     * Position of the edited item as received, passed back unchanged in both the modify and delete
     * results.
     */
    private static int modifiedIndex;
    /**
     * File the camera writes the newest photo to; previousPhotoFileUri keeps the one before it so
     * a failed or cancelled capture can be rolled back.
     */
    private Uri tmpPhotoFileUri;
    private Uri previousPhotoFileUri;
    private static final int POM_INFOREQ_REQUEST = 4300;
    /**
     * Custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
     * recognise a deletion.
     */
    private static final int RESULT_IMAGE_DELETED = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pom_info_req_photo_main);

        // Inicializa el teclado
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // para android marshmallow
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks only when the permission is missing and no rationale is due. The single request
            // uses POM_INFOREQ_REQUEST, and onRequestPermissionsResult does not act on the outcome.
            List<String> missingPermissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CAMERA)) {
                missingPermissions.add(Manifest.permission.CAMERA);
            }

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (!missingPermissions.isEmpty()) {
                ActivityCompat.requestPermissions(this,
                        missingPermissions.toArray(new String[0]),
                        POM_INFOREQ_REQUEST);
            }
        }

        imageInfoRequerida = findViewById(R.id.imageInfoRequerida);
        Button btnModify = findViewById(R.id.btnModificar);
        Button btnDelete = findViewById(R.id.btnEliminar);
        txtDescripcion = findViewById(R.id.descripcion);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.icon24);
        }

        Bundle extras = null;

        // A recreated activity reads the bundle filled by onSaveInstanceState, which uses the same
        // keys as the launching intent, so the reads below serve both cases.
        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
        } else {
            extras = savedInstanceState;
        }

        mImage = extras.getByteArray("data");

        // Listeners are attached only when image bytes arrived; without them the buttons and image
        // do nothing and only the error toast shows.
        if (mImage != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(mImage, 0, mImage.length);
            imageInfoRequerida.setImageBitmap(bitmap);
            // On a first launch without these keys, the URIs come back null and modifiedIndex
            // comes back 0.
            tmpPhotoFileUri = extras.getParcelable("tmpPhotoFileUri");
            previousPhotoFileUri = extras.getParcelable("previousPhotoFileUri");
            descripcion = extras.getString("descripcion");
            modifiedIndex = extras.getInt("modifiedIndex");

            txtDescripcion.setText(descripcion);

            // A result is set only when a new photo path or a non-empty description exists; if
            // neither holds, this handler sets no result before finishing.
            btnModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //en el resultado enviar id de registro que se modifico o creo y el status
                    Intent intentData = new Intent();

                    if (tmpPhotoFileUri != null) {
                        intentData.putExtra("tmp_path_foto_creada", tmpPhotoFileUri.getPath());
                        setResult(RESULT_OK, intentData);
                    }

                    // isNotEmpty rejects only null and zero length, so a description of just
                    // spaces is still returned.
                    if (StringUtils.isNotEmpty(txtDescripcion.getText().toString())) {
                        intentData.putExtra("descripcion", txtDescripcion.getText().toString());
                        setResult(RESULT_OK, intentData);
                    }

                    intentData.putExtra("modifiedIndex", modifiedIndex);
                    finish();
                }
            });

            imageInfoRequerida.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap starts a new capture that replaces the current photo.
                    dispatchTakePictureIntent();
                }
            });

            // Returns the deletion code with the index so the caller knows which entry to remove.
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentData = new Intent();
                    intentData.putExtra("modifiedIndex", modifiedIndex);
                    setResult(RESULT_IMAGE_DELETED, intentData);
                    finish();
                }
            });


        } else {
            Toasty.error(getBaseContext(), "Hubo un error obteniendo la imagen seleccionada",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {

        switch (requestCode) {
            case POM_INFOREQ_REQUEST:
                // The length check keeps index 0 from failing on an empty array; the value read is
                // not used afterwards.
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
                break;
            default:
                break;
        }
    }

    private void dispatchTakePictureIntent() {
        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Saves the current file before swapping so a failure can restore it; only one earlier
            // file is kept, so repeated taps move the pair forward one step each time.
            previousPhotoFileUri = tmpPhotoFileUri;
            // The camera app writes the full-size photo to this file rather than returning it in
            // the result intent.
            tmpPhotoFileUri = Uri.fromFile(ImageUtilities.getOutputPictureFile());
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tmpPhotoFileUri);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        } catch (Exception ex) {
            Log.e("puma 1", ex.getLocalizedMessage());
            // Rolling back on any exception keeps the modify button returning the last photo that
            // was actually captured.
            tmpPhotoFileUri = previousPhotoFileUri;
            Toasty.error(getBaseContext(), "No se pudo abrir la cámara",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On cancel or failure the URI returns to the last good photo, while mImage and the view
        // stay unchanged.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode != RESULT_OK) {
            tmpPhotoFileUri = previousPhotoFileUri;
        }

        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            try {
                //Creating new bitmap from captured photo and changing its size.
                Bitmap originalBitmap; // Bitmap original sacado de la uri

                //Obteniendo la uri procesa el bitmap
                originalBitmap = BitmapFactory.decodeFile(tmpPhotoFileUri.getPath());
                // Any failure from decoding through compressing is caught below and only logged,
                // leaving the previous bytes and view in place.
                int width = originalBitmap.getWidth();
                int height = originalBitmap.getHeight();

                // The target width is 768 px and the height keeps the ratio through a
                // floating-point percentage. For example, width 1536 gives 50, factor 0.5 and
                // height 2048 becomes 1024. Width 1000 gives 76.8 and factor 0.768, so height 750
                // becomes 576.
                int pixels = 76800;// Ancho destino (768) por 100
                double percente = (double) pixels / width;
                double factor = percente / 100.0;

                // The cast truncates toward zero; for example, height 1001 with factor 0.768 gives
                // 768.768, stored as 768.
                int scaledHeight = (int) (height * factor);

                // Images wider than 768 px shrink and narrower ones are enlarged; passing false
                // skips filtering, which is faster but gives blockier edges.
                Bitmap newBitmap = Bitmap.createScaledBitmap(originalBitmap,
                        768, scaledHeight, false);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 70 on a 0–100 scale; these bytes become mImage and are what
                // onSaveInstanceState stores.
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                mImage = stream.toByteArray(); // Obtiene la imagen comprimida en formato JPEG
                imageInfoRequerida.setImageBitmap(newBitmap);
                // Decoding the compressed bytes replaces the bitmap set just above, so the preview
                // matches the stored JPEG rather than the uncompressed scaled bitmap.
                Bitmap bitmap = BitmapFactory.decodeByteArray(mImage, 0, mImage.length);
                imageInfoRequerida.setImageBitmap(bitmap);
                imageInfoRequerida.invalidate();
            } catch (Exception ex) {
                Log.e("puma 2", ex.getLocalizedMessage());
            }
        }

        // Checked for any request code: a child that reports a deletion closes this activity too,
        // with RESULT_OK and only the index.
        if (resultCode == RESULT_IMAGE_DELETED) {
            Intent intentData = new Intent();
            intentData.putExtra("modifiedIndex", modifiedIndex);
            setResult(RESULT_OK, intentData);
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putByteArray("data", mImage);
        // Stores the description read at creation; text typed into the field is not copied into
        // this static field.
        savedInstanceState.putString("descripcion", descripcion);
        savedInstanceState.putParcelable("tmpPhotoFileUri", tmpPhotoFileUri);
        savedInstanceState.putParcelable("previousPhotoFileUri", previousPhotoFileUri);
        savedInstanceState.putInt("modifiedIndex", modifiedIndex);
    }
}
