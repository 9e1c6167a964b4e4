package com.selnorio.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selnorio.android.puma.activity.adapters.LoteImageRow;
import com.selnorio.android.puma.model.Atributo;
import com.selnorio.android.puma.model.Campania;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.puma.model.PuntoMonitoreo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Small static helpers shared by the screens and the model: texts shown to the user, date
 * handling and the evaluation of attribute and yield formulas.
 */
public class MiscUtilities {

	/**
	 * Date and time format used across the app and the local database, e.g. "2015-01-01 00:00:00".
	 */
	private static final String FORMATO_FECHA_HORA = "yyyy-MM-dd HH:mm:ss";

	public static List<String> createStringListFromJson(JSONArray jsonArray) throws JSONException {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(jsonArray.getString(i));
		}
		return list;
	}

	/**
	 * Turns a server date such as "2019-05-03T10:20:30.123" into the app's format, "2019-05-03
	 * 10:20:30". Text that is not a date in that shape is returned as it came.
	 */
	public static String formatoFecha(String fecha) {
		SimpleDateFormat formato = new SimpleDateFormat(FORMATO_FECHA_HORA);
		try {
			return formato.format(formato.parse(fecha.replace('T', ' ')));
		} catch (ParseException e) {
			return fecha;
		}
	}

	/**
	 * True when the first "yyyy-MM-dd HH:mm:ss" date is earlier than the second. A text that does
	 * not parse gives false.
	 */
	public static boolean isStringDateTimeBefore(String fecha, String fechaReferencia) {
		SimpleDateFormat formato = new SimpleDateFormat(FORMATO_FECHA_HORA);
		try {
			return formato.parse(fecha).before(formato.parse(fechaReferencia));
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * Time elapsed since the last synchronization, for the action bar subtitle, e.g. "Última
	 * sincronización hace 3 horas".
	 */
	public static String getDateTimeDifference(Date desde, Date hasta) {
		long minutos = (hasta.getTime() - desde.getTime()) / 60000;
		long horas = minutos / 60;
		long dias = horas / 24;

		String hace;
		if (dias > 0) {
			hace = dias + (dias == 1 ? " día" : " días");
		} else if (horas > 0) {
			hace = horas + (horas == 1 ? " hora" : " horas");
		} else if (minutos > 0) {
			hace = minutos + (minutos == 1 ? " minuto" : " minutos");
		} else {
			hace = "instantes";
		}
		return "Última sincronización hace " + hace;
	}

	public static boolean isNullOrWhitespace(String texto) {
		return texto == null || texto.trim().length() == 0;
	}

	/**
	 * The campaign of the list with this id, or null when none has it.
	 */
	public static Campania resolveCampaniaFromList(List<Campania> campanias, int idCampania) {
		if (campanias != null) {
			for (Campania campania : campanias) {
				if (campania.getId() == idCampania) {
					return campania;
				}
			}
		}
		return null;
	}

	/**
	 * Title of a lote screen: "Productor / Campo / Lote (Campaña) - Capa". The campaign and the
	 * layer parts are left out when they are null.
	 */
	public static String resolveTitleForActivity(Productor productor, Campania campania, Campo campo, Lote lote, Layer layer) {
		String titulo = productor.getRazonSocial() + " / " + campo.getDescripcion() + " / " + lote.getDescripcion();
		if (campania != null) {
			titulo += " (" + campania.getNombre() + ")";
		}
		if (layer != null) {
			titulo += " - " + layer.getDescripcion();
		}
		return titulo;
	}

	public static String resolveLayerName(Context context, Layer layer) {
		return resolveLayerName(layer.getTipo(), layer.is_capa_raster());
	}

	public static String resolveLayerName(Context context, LoteImageRow row) {
		return resolveLayerName(row.getTipoImagen(), row.is_capa_raster());
	}

	/**
	 * Name of a layer type from its code: "SHAPE_CURVA_DE_NIVEL" gives "Curva de nivel". Raster
	 * codes give the index in lower case, "RASTER_NDVI" gives "ndvi", which is what the lists
	 * look for to order the green index layers.
	 */
	private static String resolveLayerName(String tipo, boolean esRaster) {
		if (tipo == null) {
			return "";
		}
		String nombre = tipo;
		if (nombre.startsWith("SHAPE_") || nombre.startsWith("RASTER_")) {
			nombre = nombre.substring(nombre.indexOf('_') + 1);
		}
		nombre = nombre.replace('_', ' ').toLowerCase(Locale.ROOT);
		if (esRaster || nombre.length() == 0) {
			return nombre;
		}
		return nombre.substring(0, 1).toUpperCase(Locale.ROOT) + nombre.substring(1);
	}

	/**
	 * Text of an ambiente code (ALTO, MEDIO, BAJO, UNICO, NC). Any other text, such as a
	 * monitoring group title, is returned as it is.
	 */
	public static String resolveStringAmbiente(String ambiente) {
		if (ambiente == null) {
			return "";
		}
		switch (ambiente) {
			case "ALTO":
				return "Ambiente alto";
			case "MEDIO":
				return "Ambiente medio";
			case "BAJO":
				return "Ambiente bajo";
			case "UNICO":
				return "Ambiente único";
			case "NC":
				return "No clasificado";
			default:
				return ambiente;
		}
	}

	/**
	 * Colour that marks an ambiente code in the data lists: green for ALTO, yellow for MEDIO, red
	 * for BAJO, blue for UNICO and grey for anything else.
	 */
	public static int resolveColor(String ambiente) {
		if ("ALTO".equals(ambiente)) {
			return Color.rgb(56, 142, 60);
		} else if ("MEDIO".equals(ambiente)) {
			return Color.rgb(251, 192, 45);
		} else if ("BAJO".equals(ambiente)) {
			return Color.rgb(211, 47, 47);
		} else if ("UNICO".equals(ambiente)) {
			return Color.rgb(25, 118, 210);
		}
		return Color.rgb(158, 158, 158);
	}

	public static String resolveStringCultivo(int idCultivo) {
		return "Cultivo " + idCultivo;
	}

	/**
	 * The attribute's legend, or its name when it has no legend.
	 */
	public static String resolveStringLeyendaAtributo(Atributo atributo) {
		if (!isNullOrWhitespace(atributo.getLeyenda())) {
			return atributo.getLeyenda();
		}
		return atributo.getNombreAtributo() != null ? atributo.getNombreAtributo() : "";
	}

	/**
	 * The attribute's value as shown in the lists, by its type (see TypeAtributo): the date for
	 * Fecha, the text for Texto, Lista and Check, and the number with at most five decimals for
	 * Numero and Calculado. An attribute of unknown type shows its text when it has one.
	 */
	public static String resolveStringValorAtributo(Atributo atributo) {
		switch (atributo.getIdTipoAtributo()) {
			case 3:
				return atributo.getValorFecha() != null ? atributo.getValorFecha() : "";
			case 2:
			case 4:
			case 6:
				return atributo.getValorTexto() != null ? atributo.getValorTexto() : "";
			case 0:
				if (!isNullOrWhitespace(atributo.getValorTexto())) {
					return atributo.getValorTexto();
				}
				// falls through to the number
			default:
				DecimalFormat df = new DecimalFormat("#.#####", new DecimalFormatSymbols(Locale.US));
				return df.format(atributo.getValorNumero());
		}
	}

	/**
	 * Title of a monitoring point saved from the device: its own title, or its group title when it
	 * has none.
	 */
	public static String resolveStringMonitoreoTitulo(PuntoMonitoreo puntoMonitoreo) {
		if (!isNullOrWhitespace(puntoMonitoreo.getTitulo())) {
			return puntoMonitoreo.getTitulo();
		}
		return puntoMonitoreo.getTituloAgrupacion() != null ? puntoMonitoreo.getTituloAgrupacion() : "";
	}

	/**
	 * Summary of the local changes waiting to be sent to the server.
	 */
	public static String resolveStringDataToSync(int cantAtributos, int cantTracks, int cantPois, int cantPoms) {
		return "Pendiente de sincronizar: " + cantAtributos + " atributos, " + cantTracks + " seguimientos, "
				+ cantPois + " puntos de interés y " + cantPoms + " monitoreos";
	}

	/**
	 * Makes a list inside a scrolling screen as tall as all its rows, so it does not scroll on its
	 * own. A list without adapter is left as it is.
	 */
	public static void setDynamicHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int alto = 0;
		int anchoSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < adapter.getCount(); i++) {
			View fila = adapter.getView(i, null, listView);
			fila.measure(anchoSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			alto += fila.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = alto + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * Evaluates an arithmetic formula once its variables have been replaced by numbers, e.g.
	 * " 3.5 *(2+ 1.0E-4 )/-4". It knows + - * / and ^ (power, right associative), parentheses,
	 * unary signs and decimal numbers, also in exponent form as Double.toString writes them.
	 * Spaces are ignored. Division by zero gives Infinity or NaN. Anything else, such as a leftover
	 * "[x]", throws RuntimeException.
	 */
	public static double eval(final String formula) {
		return new Object() {
			int pos = 0;

			char actual() {
				while (pos < formula.length() && formula.charAt(pos) == ' ') {
					pos++;
				}
				return pos < formula.length() ? formula.charAt(pos) : 0;
			}

			boolean consumir(char c) {
				if (actual() == c) {
					pos++;
					return true;
				}
				return false;
			}

			RuntimeException error() {
				return new RuntimeException("Fórmula inválida en la posición " + pos + ": " + formula);
			}

			double evaluar() {
				double valor = suma();
				if (actual() != 0) {
					throw error();
				}
				return valor;
			}

			// suma := producto (('+' | '-') producto)*
			double suma() {
				double valor = producto();
				while (true) {
					if (consumir('+')) {
						valor += producto();
					} else if (consumir('-')) {
						valor -= producto();
					} else {
						return valor;
					}
				}
			}

			// producto := signo (('*' | '/') signo)*
			double producto() {
				double valor = signo();
				while (true) {
					if (consumir('*')) {
						valor *= signo();
					} else if (consumir('/')) {
						valor /= signo();
					} else {
						return valor;
					}
				}
			}

			// signo := ('+' | '-') signo | potencia
			double signo() {
				if (consumir('+')) {
					return signo();
				}
				if (consumir('-')) {
					return -signo();
				}
				return potencia();
			}

			// potencia := primario ('^' signo)?
			double potencia() {
				double base = primario();
				if (consumir('^')) {
					return Math.pow(base, signo());
				}
				return base;
			}

			// primario := '(' suma ')' | numero
			double primario() {
				if (consumir('(')) {
					double valor = suma();
					if (!consumir(')')) {
						throw error();
					}
					return valor;
				}
				return numero();
			}

			double numero() {
				actual();
				int inicio = pos;
				while (pos < formula.length() && (Character.isDigit(formula.charAt(pos)) || formula.charAt(pos) == '.')) {
					pos++;
				}
				if (pos < formula.length() && pos > inicio && (formula.charAt(pos) == 'E' || formula.charAt(pos) == 'e')) {
					pos++;
					if (pos < formula.length() && (formula.charAt(pos) == '+' || formula.charAt(pos) == '-')) {
						pos++;
					}
					while (pos < formula.length() && Character.isDigit(formula.charAt(pos))) {
						pos++;
					}
				}
				try {
					return Double.parseDouble(formula.substring(inicio, pos));
				} catch (NumberFormatException e) {
					pos = inicio;
					throw error();
				}
			}
		}.evaluar();
	}
}
