/*
 * Holds one POMInfoReq as wizard page state. The constructor copies its value text, numeric value,
 * second text, occurrence percentage and up to three images and descriptions into the page's data
 * bundle under the DATA_KEY_ constants, choosing how by the record's type code and its template
 * flags. createFragment hands the same POMInfoReq object to the fragment. The two review methods
 * read the bundle back: getReviewItems builds a readable summary with percentages, capture lists
 * and an image count, while getReviewItemsValidacion rebuilds a "|*|"-separated string. Multiple
 * captures are separated by "|**|" and their parts by "|*|".
 */
package com.selnorio.android.utils.wizardpager.wizard.model;

import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.selnorio.android.puma.model.POMInfoReq;
import com.selnorio.android.utils.wizardpager.wizard.ui.POMInfoReqFragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class POMInfoReqPage extends Page {
	/**
	 * Keys into the page data bundle, public so other classes can read and write the same entries.
	 */
	public static final String DATA_KEY_POM_INFO_REQ_UUID = "POM_INFO_REQ_UUID";
	public static final String DATA_KEY_VALOR_TEXTO = "VALOR_TEXTO";
	public static final String DATA_KEY_VALOR_TEXTO_DOS = "VALOR_TEXTO_DOS";
	public static final String DATA_KEY_VALOR_NUMERICO = "VALOR_NUMERICO";
	public static final String DATA_KEY_VALOR_IMAGE1 = "VALOR_IMAGE1";
	public static final String DATA_KEY_VALOR_IMAGE2 = "VALOR_IMAGE2";
	public static final String DATA_KEY_VALOR_IMAGE3 = "VALOR_IMAGE3";
	public static final String DATA_KEY_VALOR_DESC_IMAGE1 = "VALOR_DESC_IMAGE1";
	public static final String DATA_KEY_VALOR_DESC_IMAGE2 = "VALOR_DESC_IMAGE2";
	public static final String DATA_KEY_VALOR_DESC_IMAGE3 = "VALOR_DESC_IMAGE3";
	public static final String DATA_KEY_TMP_PHOTO_FILE_URI = "TMP_PHOTO_FILE_URI";
	public static final String DATA_KEY_PENDING_CHANGES = "PENDING_CHANGES";
	public static final String DATA_KEY_LAST_IMAGE_MODIFIED = "LAST_IMAGE_MODIFIED";
	public static final String DATA_KEY_MULTIPLE_VALUES_CANTIDAD = "MULTIPLE_VALUES_CANTIDAD";
	public static final String DATA_KEY_VALOR_PORCENTAJE_OCURRENCIA = "VALOR_PORCENTAJE_OCURRENCIA";
	public static final String DATA_KEY_VALOR_DESC_ORIG_1 = "VALOR_DESC_ORIG_1";
	public static final String DATA_KEY_VALOR_DESC_ORIG_2 = "VALOR_DESC_ORIG_2";
	public static final String DATA_KEY_VALOR_DESC_ORIG_3 = "VALOR_DESC_ORIG_3";
	
	
    /**
     * The record this page wraps; the constructor rewrites its value text in place, so the
     * fragment made later receives the rewritten text.
     */
    private POMInfoReq mPOMInfoReq;
    public POMInfoReq getPOMInfoReq() {
		return mPOMInfoReq;
	}



	public POMInfoReqPage(ModelCallbacks callbacks, String title, POMInfoReq requiredInfoPOIValue) {
        super(callbacks, title);
        mPOMInfoReq = requiredInfoPOIValue;

        // The record's uuid is kept in the bundle next to the values it identifies.
        getData().putString(DATA_KEY_POM_INFO_REQ_UUID, mPOMInfoReq.getUuid());

        // A null second text becomes "", so the review methods see it as empty and append nothing.
        if(mPOMInfoReq.getValorTexto2() == null){
        	getData().putString(DATA_KEY_VALOR_TEXTO_DOS, "");
        }else{
        	getData().putString(DATA_KEY_VALOR_TEXTO_DOS, mPOMInfoReq.getValorTexto2());
        }
        
        // Stored even when null; both review methods treat a null percentage as zero.
        getData().putString(DATA_KEY_VALOR_PORCENTAJE_OCURRENCIA, mPOMInfoReq.getPorcentajeOcurrencia());
        
        //reemplaza los "null" del texto por "0"
        mPOMInfoReq.setValorTexto(mPOMInfoReq.getValorTexto() != null ? mPOMInfoReq.getValorTexto().replace("null", "0") : "");

        System.out.println("tipolista " + mPOMInfoReq.getValorTexto());
        Log.d("tipolista", "======");


        // Dispatch on the type code: T and L are text or list values, N is numeric, D and P copy
        // the text as is, C splits quantity and serial; any other code stores no value under
        // VALOR_TEXTO or VALOR_NUMERICO.
        if(mPOMInfoReq.getTipo().equals("T")
                || mPOMInfoReq.getTipo().equals("L"))  {

            //si el valor tiene marca de porcentaje de ocurrencia, se separan las partes
            String[] valores = mPOMInfoReq.getValorTexto().split("\\|\\*\\|");

            // More than one part means the text carries the "|*|" marker; for example "Alto|*|25"
            // splits into ["Alto", "25"].
            if (valores.length > 1) {
                // Both branches that allow multiple captures keep the whole raw text, so the
                // combined captures survive for the review methods; only single-capture templates
                // are cut down.
                if(mPOMInfoReq.getRequiredInfoPOITemplate().isPorcentualValue() && mPOMInfoReq.getRequiredInfoPOITemplate().isAllowMultipleCaptures()) {
                    getData().putString(DATA_KEY_VALOR_TEXTO, mPOMInfoReq.getValorTexto());
                }else{
                    if(mPOMInfoReq.getRequiredInfoPOITemplate().isAllowMultipleCaptures()){
                        getData().putString(DATA_KEY_VALOR_TEXTO, mPOMInfoReq.getValorTexto());
                    }else{
                        // Single capture keeps just the first part, so "Alto|*|25" stores "Alto".
                        getData().putString(DATA_KEY_VALOR_TEXTO, valores[0]);
                    }
                }
            } else {
                // Without the marker the whole text is stored unchanged.
                getData().putString(DATA_KEY_VALOR_TEXTO, mPOMInfoReq.getValorTexto());
            }

            getData().putString(DATA_KEY_VALOR_DESC_ORIG_1, mPOMInfoReq.getValorTexto());

        } else if(mPOMInfoReq.getTipo().equals("N")) {
            // Numeric pages keep the value as a double; getReviewItems and isCompleted read it
            // from here instead of from VALOR_TEXTO.
            getData().putDouble(DATA_KEY_VALOR_NUMERICO, mPOMInfoReq.getValorNumerico());
            getData().putString(DATA_KEY_VALOR_DESC_ORIG_1, String.valueOf(mPOMInfoReq.getValorNumerico()));
        }else if(mPOMInfoReq.getTipo().equals("D")){
        	getData().putString(DATA_KEY_VALOR_TEXTO, mPOMInfoReq.getValorTexto());
        	getData().putString(DATA_KEY_VALOR_DESC_ORIG_1, mPOMInfoReq.getValorTexto());
        }else if(mPOMInfoReq.getTipo().equals("P")) {
            getData().putString(DATA_KEY_VALOR_TEXTO, mPOMInfoReq.getValorTexto());
            getData().putString(DATA_KEY_VALOR_DESC_ORIG_1, mPOMInfoReq.getValorTexto());
        }else if(mPOMInfoReq.getTipo().equals("C")) {
            // For example "5|*|x|*|ABC123" stores "5" as the text and "ABC123" as the second text,
            // and "5|*|x" stores "5" with an empty second text.
            if(!mPOMInfoReq.getRequiredInfoPOITemplate().isAllowMultipleCaptures()){
                //el valor viene como CANTIDAD|*|...|*|VALOR SERIAL: el primero es la cantidad
                //y el tercero (si existe) va en la posicion valor texto dos
                String[] cantidadSerialValores = mPOMInfoReq.getValorTexto().split("\\|\\*\\|");
                // Without a marker the whole text is the value and the second text keeps what was
                // set above.
                if(cantidadSerialValores.length > 1){
                    getData().putString(DATA_KEY_VALOR_TEXTO, cantidadSerialValores[0]);
                    if(cantidadSerialValores.length == 3) {
                        if(cantidadSerialValores[2].toString().equals("null")) {
                            getData().putString(DATA_KEY_VALOR_TEXTO_DOS, "");
                        } else {
                            getData().putString(DATA_KEY_VALOR_TEXTO_DOS, cantidadSerialValores[2]);
                        }
                    } else {
                        getData().putString(DATA_KEY_VALOR_TEXTO_DOS, "");
                    }
                } else {
                    getData().putString(DATA_KEY_VALOR_TEXTO, mPOMInfoReq.getValorTexto());
                }
            } else{
                // Multiple-capture C values keep the raw text for the review methods to split.
                getData().putString(DATA_KEY_VALOR_TEXTO, mPOMInfoReq.getValorTexto());
            }
        }

        // Image arrays may be null; getReviewItems counts only the non-null ones.
        getData().putByteArray(DATA_KEY_VALOR_IMAGE1, mPOMInfoReq.getImage());
        getData().putByteArray(DATA_KEY_VALOR_IMAGE2, mPOMInfoReq.getImage2());
        getData().putByteArray(DATA_KEY_VALOR_IMAGE3, mPOMInfoReq.getImage3());
        getData().putString(DATA_KEY_VALOR_DESC_IMAGE1, mPOMInfoReq.getImageDescription());
        getData().putString(DATA_KEY_VALOR_DESC_IMAGE2, mPOMInfoReq.getImageDescription2());
        getData().putString(DATA_KEY_VALOR_DESC_IMAGE3, mPOMInfoReq.getImageDescription3());
        // These run after the type branches, so DESC_ORIG_1 ends up holding the first image
        // description, replacing the value text written there above.
        getData().putString(DATA_KEY_VALOR_DESC_ORIG_1, mPOMInfoReq.getImageDescription());
        getData().putString(DATA_KEY_VALOR_DESC_ORIG_2, mPOMInfoReq.getImageDescription2());
        getData().putString(DATA_KEY_VALOR_DESC_ORIG_3, mPOMInfoReq.getImageDescription3());

    }

    @Override
    public Fragment createFragment() {
    	System.out.println("valorKey " + mPOMInfoReq.getTitle());
        // The fragment is built from the page key and the shared record, and setFragment keeps a
        // reference to it on the page.
        POMInfoReqFragment pomInfoReqFragment = POMInfoReqFragment.create(getKey(), mPOMInfoReq);
        this.setFragment(pomInfoReqFragment);
        return pomInfoReqFragment;
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // Readable summary; the text value is the default and numeric pages override it below.
        String value = mData.getString(DATA_KEY_VALOR_TEXTO);

        //si tengo que mostrar el numerico
        if(mPOMInfoReq.getTipo().equals("N")){
			// US symbols keep the decimal point as "." on any device locale; 3.5 shows as
			// "3.500000".
			DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
			DecimalFormat formato = new DecimalFormat("#0.000000", symbols);
			value = formato.format(mData.getDouble(DATA_KEY_VALOR_NUMERICO));
		}
        //si tengo que mostrar el texto
		if(mPOMInfoReq.getTipo().equals("D")){
			value = mData.getString(DATA_KEY_VALOR_TEXTO);
		}

        // An empty value or the unselected placeholder "Seleccionar" is shown as "SIN DATOS".
        if(StringUtils.isEmpty(value) || value.equals("Seleccionar")) {
            value = "SIN DATOS";
        }

        //si es porcentual sin capturas multiples, se agrega el porcentaje de ocurrencia
        if (mPOMInfoReq != null && mPOMInfoReq.getRequiredInfoPOITemplate() != null &&
                mPOMInfoReq.getRequiredInfoPOITemplate().isPorcentualValue() && !mPOMInfoReq.getRequiredInfoPOITemplate().isAllowMultipleCaptures()) {
            // With unit "Porcentaje" a stored "25" appends " (25%)", any other unit appends "
            // (25)", and a null percentage appends " (0%)".
            if(mData.getString(DATA_KEY_VALOR_PORCENTAJE_OCURRENCIA) != null){
                if(mPOMInfoReq.getRequiredInfoPOITemplate().getUnit().contains("Porcentaje")) {
                    value += " (" + mData.getString(DATA_KEY_VALOR_PORCENTAJE_OCURRENCIA) + "%)";
                } else {
                    value += " (" + mData.getString(DATA_KEY_VALOR_PORCENTAJE_OCURRENCIA) + ")";
                }
            } else {
                value += " (0%)";
            }
        }

        //si hay algo en el segundo campo, se muestra ademas del texto
        if(StringUtils.isNotEmpty(mData.getString(DATA_KEY_VALOR_TEXTO_DOS))) {
            value += " " + mData.getString(DATA_KEY_VALOR_TEXTO_DOS);
        }

        // This pass replaces the text built so far with one line per capture.
        if (mPOMInfoReq != null && mPOMInfoReq.getRequiredInfoPOITemplate() != null &&
                mPOMInfoReq.getRequiredInfoPOITemplate().isAllowMultipleCaptures()) {

            //con capturas multiples, cada captura viene separada por "|**|" y sus partes por "|*|";
            //se arma la composicion de todas
            try{

                if (StringUtils.isNotEmpty(value)) {
                    // For example "Alto|*|25|*|3|**|Bajo|*|10" with a percentage unit gives "Alto
                    // (25.0%) 3\nBajo (10.0%) \n"; the float printing adds the ".0".
                    String[] valoresSeparadosComoVenian = value.split(Pattern.quote("|**|"));
                    String valoresUnificados = "";

                    for (String valorActual : valoresSeparadosComoVenian) {
                        String[] valorSeparado = valorActual.split(Pattern.quote("|*|"));
                        String valorMostrarDos = valorSeparado[0];
                        // A capture with no "|*|" part, such as "SIN DATOS", throws here; the
                        // outer catch logs it and the value keeps the text built before this pass.
                        String porcentaje = valorSeparado[1];
                        String cantidad;
                        if(valorSeparado.length > 2){
                            cantidad = valorSeparado[2];
                        } else {
                            cantidad = "";
                        }
                        float valorMostrar = 0;
                        if(StringUtils.isNotEmpty(porcentaje)){
                            try {
                                // An unparseable percentage is logged and shown as 0.0.
                                valorMostrar = Float.parseFloat(porcentaje);
                            }catch (Exception e){
                                Log.e("puma 4", e.getLocalizedMessage());
                            }
                        }
                        // Captures still at "Seleccionar" are left out of the list.
                        if (!valorMostrarDos.equals("Seleccionar")) {
                            if(mPOMInfoReq.getRequiredInfoPOITemplate().getUnit().contains("Porcentaje")) {
                                valoresUnificados += valorMostrarDos + " (" + valorMostrar + "%) " + cantidad + "\n";
                            } else {
                                valoresUnificados += valorMostrarDos + " (" + valorMostrar + ") " + cantidad + "\n";
                            }
                        }
                    }

                    value = valoresUnificados;
                }
            }catch (Exception e){
                Log.e("puma 5", e.getLocalizedMessage());
            }
        }

        byte[] image1 = getData().getByteArray(DATA_KEY_VALOR_IMAGE1);
        byte[] image2 = getData().getByteArray(DATA_KEY_VALOR_IMAGE2);
        byte[] image3 = getData().getByteArray(DATA_KEY_VALOR_IMAGE3);

        //se indica si tiene imagenes y, en ese caso, cuantas
        if (image1 != null || image2 != null || image3 != null) {
            // Counts the non-null images to pick the label: one gives "\n(1 CAPTURA)", two or
            // three give "\n(2 CAPTURAS)" and so on.
            int cantImages = 0;
            if(image1 != null){
                cantImages += 1;
            }
            if(image2 != null){
                cantImages += 1;
            }
            if(image3 != null){
                cantImages += 1;
            }

            if(cantImages > 1){
                value = value + "\n(" + cantImages + " CAPTURAS)";
            }else{
                value = value + "\n(" + cantImages + " CAPTURA)";
            }
        }

        dest.add(new ReviewItem(getTitle(), value, getKey()));
    }

    @Override
    public void getReviewItemsValidacion(ArrayList<ReviewItem> dest){

        // Same value selection as getReviewItems, but the parts are joined with "|*|" instead of
        // readable brackets and no image count is added.
        String value = mData.getString(DATA_KEY_VALOR_TEXTO);


        //si tengo que mostrar el numerico
        if(mPOMInfoReq.getTipo().equals("N")){
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            DecimalFormat formato = new DecimalFormat("#0.000000", symbols);
            value = formato.format(mData.getDouble(DATA_KEY_VALOR_NUMERICO));
        }
        //si tengo que mostrar el texto
        if(mPOMInfoReq.getTipo().equals("D")){
            value = mData.getString(DATA_KEY_VALOR_TEXTO);
        }

        if(StringUtils.isEmpty(value) || value.equals("Seleccionar")) {
            value = "SIN DATOS";
        }

        //si es porcentual sin capturas multiples, se agrega el porcentaje de ocurrencia
        if (mPOMInfoReq != null && mPOMInfoReq.getRequiredInfoPOITemplate() != null &&
                mPOMInfoReq.getRequiredInfoPOITemplate().isPorcentualValue() && !mPOMInfoReq.getRequiredInfoPOITemplate().isAllowMultipleCaptures()) {
            // Both unit branches append the same thing, so "Alto" with percentage "25" becomes
            // "Alto|*|25"; a null percentage gives "Alto|*|0".
            if(mData.getString(DATA_KEY_VALOR_PORCENTAJE_OCURRENCIA) != null){
                if(mPOMInfoReq.getRequiredInfoPOITemplate().getUnit().contains("Porcentaje")) {
                    value += "|*|" + mData.getString(DATA_KEY_VALOR_PORCENTAJE_OCURRENCIA);
                } else {
                    value += "|*|" + mData.getString(DATA_KEY_VALOR_PORCENTAJE_OCURRENCIA);
                }
            } else {
                value += "|*|0";
            }
        }

        //si hay algo en el segundo campo, se agrega al texto
        if(StringUtils.isNotEmpty(mData.getString(DATA_KEY_VALOR_TEXTO_DOS))) {
            // A second text "ABC" then gives "Alto|*|25|*|ABC".
            value += "|*|" + mData.getString(DATA_KEY_VALOR_TEXTO_DOS);
        }

        if (mPOMInfoReq != null && mPOMInfoReq.getRequiredInfoPOITemplate() != null &&
                mPOMInfoReq.getRequiredInfoPOITemplate().isAllowMultipleCaptures()) {
            try{

                // No emptiness guard is needed here because an empty value was already replaced by
                // "SIN DATOS"; a capture without a second part makes the indexing below throw, and
                // the catch keeps the value built so far.
                String[] valoresSeparadosComoVenian = value.split(Pattern.quote("|**|"));
                String valoresUnificados = "";

                // Counts every capture, including skipped "Seleccionar" ones, so only the very
                // first capture is written without a leading separator in the non-percentage
                // branch.
                int cantidad_iteracion = 0;


                for (String valorActual : valoresSeparadosComoVenian) {
                    String[] valorSeparado = valorActual.split(Pattern.quote("|*|"));
                    String valorMostrarDos = valorSeparado[0];
                    String porcentaje = valorSeparado[1];
                    String cantidad;
                    if(valorSeparado.length > 2){
                        cantidad = valorSeparado[2];
                    } else {
                        cantidad = "";
                    }
                    float valorMostrar = 0;
                    if(StringUtils.isNotEmpty(porcentaje)){
                        try {
                            valorMostrar = Float.parseFloat(porcentaje);
                        }catch (Exception e){
                            Log.e("puma 6", e.getLocalizedMessage());
                        }
                    }
                    if (!valorMostrarDos.equals("Seleccionar")) {
                        String valorCaptura;
                        // Percentage templates write each capture as name, percentage and
                        // quantity, each followed by "|*|"; "Alto|*|25|*|3|**|Bajo|*|10" becomes
                        // "Alto|*|25.0|*|3|*|Bajo|*|10.0|*|".
                        if(mPOMInfoReq.getRequiredInfoPOITemplate().isPorcentualValue()) {
                            if(!valorMostrarDos.toString().equals("")) {
                                valorCaptura = valorMostrarDos + "|*|";
                            } else {
                                valorCaptura = "";
                            }
                            if(!(valorMostrar+"").toString().equals("")) {
                                valorCaptura += valorMostrar + "|*|";
                            }

                            // L types never carry the quantity part, and an empty quantity is
                            // omitted.
                            if(!mPOMInfoReq.getTipo().equals("L") && !cantidad.toString().equals("")) {
                                valorCaptura += cantidad + "|*|";
                            }
                        } else {

                            System.out.println("value 4 entrooo");

                            // Non-percentage templates drop the percentage and join names with
                            // "|*|"; "A|*|x|**|B|*|y" becomes "A|*|B".
                            if(!valorMostrarDos.toString().equals("")) {
                                if(cantidad_iteracion == 0) {
                                    valorCaptura = "" + valorMostrarDos;
                                } else {
                                    valorCaptura = "|*|" + valorMostrarDos;
                                }
                            } else {
                                valorCaptura = "";
                            }
                            if(!mPOMInfoReq.getTipo().equals("L") && !cantidad.toString().equals("")) {
                                valorCaptura += "|*|" + cantidad;
                            }
                        }
                        // Captures are appended directly because each one already carries its own
                        // separators.
                        if(valoresUnificados.toString().equals("")) {
                            valoresUnificados = valorCaptura;
                        } else {
                            valoresUnificados = valoresUnificados + valorCaptura;
                        }
                    }

                    cantidad_iteracion ++;
                }

                // If every capture was "Seleccionar" the value becomes an empty string.
                value = valoresUnificados;

            }catch (Exception e){
                Log.e("puma 7", e.getLocalizedMessage());
            }

        }

        dest.add(new ReviewItem(getTitle(), value, getKey()));

    }


    @Override
    public boolean isCompleted() {
    	String valorKey = mData.getString(DATA_KEY_VALOR_TEXTO);
		// On numeric pages only a positive number replaces the text value, formatted with one
		// decimal, so 3.14 gives "3.1"; zero or less keeps whatever VALOR_TEXTO holds.
		if(mPOMInfoReq.getTipo().equals("N")){
			DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
			DecimalFormat formato = new DecimalFormat("#0.0", symbols);
			if(mData.getDouble(DATA_KEY_VALOR_NUMERICO) > 0){
				valorKey = formato.format(mData.getDouble(DATA_KEY_VALOR_NUMERICO));
			}
		}
		if(mPOMInfoReq.getTipo().equals("D")){
			valorKey = mData.getString(DATA_KEY_VALOR_TEXTO);
		}

		// An empty value is replaced with the "SIN DATOS" placeholder before the emptiness check.
		if(StringUtils.isEmpty(valorKey)) {
			valorKey = "SIN DATOS";
		}

		return !TextUtils.isEmpty(valorKey);
    }
}
