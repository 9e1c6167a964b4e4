/*
 * Edits a monitoring point, or captures a new one from it, as a paged wizard that ends in a review
 * step. onCreate loads the point, its required-info items and any yield-estimation template
 * through PumaTransactionHelper. It hands the items to POMEditWizardModel and builds a ViewPager
 * over the model's pages, leaving out those titled "Campo invisible". Because of that filter,
 * pager positions are mapped back to model and item positions with indexOf. Page edits come back
 * through onPageDataChanged, which updates the matching POMInfoReq and recalculates the estimation
 * formulas. A one-second timer started in onStart polls the location while the activity is
 * started; Finish validates every item, and SavePom writes the point in one transaction before
 * finishing.
 */
package com.selnorio.android.puma.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.Campania;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.Coordenada;
import com.selnorio.android.puma.model.EstimacionRindeTemplate;
import com.selnorio.android.puma.model.GrupoInformacionRequerida;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.POMInfoReq;
import com.selnorio.android.puma.model.POMInfoReqSelectOption;
import com.selnorio.android.puma.model.POMInfoReqVinculatedSelectOption;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.puma.model.PuntoMonitoreo;
import com.selnorio.android.puma.model.RequiredInfoPOITemplate;
import com.selnorio.android.puma.model.YieldEstimationCalculatedData;
import com.selnorio.android.ubicacion.PumaGlobalLocationManager;
import com.selnorio.android.utils.MiscUtilities;
import com.selnorio.android.utils.wizardpager.wizard.model.AbstractWizardModel;
import com.selnorio.android.utils.wizardpager.wizard.model.ModelCallbacks;
import com.selnorio.android.utils.wizardpager.wizard.model.POMInfoReqPage;
import com.selnorio.android.utils.wizardpager.wizard.model.Page;
import com.selnorio.android.utils.wizardpager.wizard.model.ReviewItem;
import com.selnorio.android.utils.wizardpager.wizard.ui.POMInfoReqFragment;
import com.selnorio.android.utils.wizardpager.wizard.ui.PageFragmentCallbacks;
import com.selnorio.android.utils.wizardpager.wizard.ui.ReviewFragment;
import com.selnorio.android.utils.wizardpager.wizard.ui.StepPagerStrip;

import es.dmoral.toasty.Toasty;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * Serves three callback roles at once: the page fragments reach the model through
 * PageFragmentCallbacks, the review screen sends edit requests through ReviewFragment.Callbacks,
 * and the model reports tree and data changes through ModelCallbacks.
 */
public class POMEditWizardActivity extends FragmentActivity implements
		PageFragmentCallbacks, ReviewFragment.Callbacks, ModelCallbacks {
	/**
	 * Message code that MessageHandler answers by opening POMInfoReqActivity for one item.
	 */
	private static final int MSG_MODIFICAR_POM_INFO_REQ = 1000;
	private static final String TAG = "puma";
	/**
	 * Static, so the values last read in onCreate or onRestoreInstanceState are shared by every
	 * instance and readable through the class.
	 */
	public static int layerCampoId;
	public static int layerLoteId;
	public static int layerProductorId;
	private TextView mLatitudActual, mLongitudActual, mDistance;
	/**
	 * Set when the review screen sends the user back to a page. The Next button then shows the
	 * review label and jumps straight to the last exposed page.
	 */
	private boolean mEditingAfterReview;
	private LinearLayout lblFormulasCalculadasContainer;
	private TextView lblFormulasCalculadas;

	/**
	 * The model receives its items through setInfoRequeridas in onCreate, and that must happen
	 * before the pager and the filtered page sequence are built.
	 */
	private final AbstractWizardModel mWizardModel = new POMEditWizardModel(this);

	/**
	 * Set by onEditScreenAfterReview so that the onPageSelected event caused by its own jump does
	 * not clear mEditingAfterReview.
	 */
	private boolean mConsumePageSelectedEvent;

	private Button mNextButton;
	private Button mPrevButton;

	/**
	 * The model's pages minus those titled "Campo invisible". Pager positions 0 to size-1 index
	 * into this list, and position size is the review step.
	 */
	private List<Page> mCurrentPageSequence;
	private StepPagerStrip mStepPagerStrip;
	private ViewPager mPager;
	private MyPagerAdapter mPagerAdapter;

	private static Handler mHandler;
	/**
	 * Reset to empty in every onCreate, then set to the point's grouping title once the point is
	 * loaded.
	 */
	public static String tituloMonitoreo = "";
	DialogFragment dg;

	private TimerTask timerTask;

	// we are going to use a handler to be able to run in our TimerTask
	private final Handler handler = new Handler();

	/**
	 * Static so that MessageHandler, a static nested class, can add it to the bundle it forwards.
	 */
	private static int userId;
	private String layerTipo;
	private String pomUUID;
	private String layerUuid;
	private int layerTipoId;
	private int layerCampaniaId;
	private int layerImageCampaniaId;
	/**
	 * Drives onBackPressed: when true, the user is asked to save or leave. onPageDataChanged only
	 * ever switches it from false to true.
	 */
	private Boolean activityHasPendingChanges = false;
	private Boolean mFromLayerActivity = false;
	/**
	 * When true, TryToSavePom refuses to save and shows a warning toast instead.
	 */
	private Boolean templateNeedUpdateWarning = false;

	private PuntoMonitoreo mPuntoMonitoreo;
	/**
	 * A second object loaded by its own buscarPom call for the same POM_UUID. Estimation values
	 * and the modification position are mirrored onto it, and SavePom writes it only when a new
	 * point is created.
	 */
	private PuntoMonitoreo mPuntoPadre;
	/**
	 * Starts at (0,0), which TryToSavePom treats as no GPS fix. It is replaced by each location
	 * shown in makeUseOfNewLocation.
	 */
	private Coordenada mCoordenadaActual = new Coordenada(0, 0);
	private Productor mProductor;
	private Campo mCampo;
	private Lote mLote;
	/**
	 * Handed to the model in the order set by orderByVinculatedSelOptions. The validation loop and
	 * updateBottomBar index this list by model page position, hidden pages included.
	 */
	private ArrayList<POMInfoReq> mInfoRequeridas;
	private GrupoInformacionRequerida mGrupoInformacionRequerida;
	private Timer timer;
	private boolean isUpdating;
	static final int REQUEST_IMAGE_CAPTURE = 1;
	DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
	/**
	 * "#.00" with US symbols always prints two decimals and drops a lone leading zero, e.g. 12.5
	 * becomes "12.50" and 0.5 becomes ".50".
	 */
	private final DecimalFormat decimalFormatDatosCalculados = new DecimalFormat("#.00", symbols);

	/**
	 * Returns the filtered sequence, so hidden "Campo invisible" pages are absent from it.
	 */
	public List<Page> getPages() {
		return mCurrentPageSequence;
	}

	/**
	 * Runs every second on the main thread, posted by the timer from onStart. It starts the shared
	 * location manager when needed and, once started, shows its last location. If anything throws,
	 * updates are stopped, and a later tick starts them again.
	 */
	private void CheckNewLocation() {
		// obtener ubicacion
		try {

			if (!PumaGlobalLocationManager.getInstance().IsStarted()) {
				Log.d("IDLT_GPS", "PomEditWizardActivity (CheckNewLocation) start updating location");
				PumaGlobalLocationManager.getInstance().startUpdatingLocation();
			}
			// Checked again after the start attempt, so the last location is only read from a
			// started manager. A null location makes makeUseOfNewLocation throw, which the catch
			// handles by stopping updates.
			if (PumaGlobalLocationManager.getInstance().IsStarted())
				makeUseOfNewLocation(PumaGlobalLocationManager.getInstance().getLastLocation());
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
			try {
				PumaGlobalLocationManager.getInstance().stopUpdatingLocation();
			} catch (Exception ex) {
				Log.e(TAG, ex.getLocalizedMessage());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pom_edit_wizard_main);
		TextView txtTitulo = (TextView) findViewById(R.id.txtTitulo);
		mLatitudActual = (TextView) findViewById(R.id.txtLatitudActual);
		mLongitudActual = (TextView) findViewById(R.id.txtLongitudActual);
		mDistance = (TextView) findViewById(R.id.distancia);
		TextView txtTemplateNeedUpdateWarning = (TextView) findViewById(R.id.templateNeedUpdateWarning);
		lblFormulasCalculadasContainer = (LinearLayout) findViewById(R.id.lblFormulasCalculadasContainer);

		lblFormulasCalculadasContainer.setVisibility(View.GONE);
		lblFormulasCalculadas = (TextView) findViewById(R.id.lblFormulasCalculadas);
		lblFormulasCalculadas.setVisibility(View.GONE);

		TextView lblConsideraciones = (TextView) findViewById(R.id.lblFormulasConsideraciones);
		lblConsideraciones.setVisibility(View.GONE);

		Bundle b;
		// The saved bundle carries the same keys as the launch extras (see onSaveInstanceState),
		// so both paths are read in the same way.
		if (savedInstanceState != null) {
			b = savedInstanceState;
		} else {
			b = getIntent().getExtras();
		}

		layerProductorId = b.getInt("LAYER_PRODUCTOR_ID");
		layerCampoId = b.getInt("LAYER_CAMPO_ID");
		layerLoteId = b.getInt("LAYER_LOTE_ID");
		layerTipo = b.getString("LAYER_TIPO");
		layerUuid = b.getString("LAYER_UUID");
		layerTipoId = b.getInt("LAYER_TIPO_ID");
		layerCampaniaId = b.getInt("LAYER_CAMPANIA_ID");
		layerImageCampaniaId = b.getInt("LAYER_IMAGE_CAMPANIA_ID");
		pomUUID = b.getString("POM_UUID");
		userId = b.getInt("CURRENT_USER_ID");
		mFromLayerActivity = b.getBoolean("FROM_LAYER_MAP");
		isUpdating = b.getBoolean("UPDATING");
		tituloMonitoreo = "";
		
		// Checks for the key first, so a missing key means no pending changes.
		activityHasPendingChanges = (b.get("PENDING_CHANGES") != null && b.getBoolean("PENDING_CHANGES"));

		PumaTransactionHelper ph = new PumaTransactionHelper(this);
		System.out.println("POM_UUID " + pomUUID);
		if (pomUUID != null && !pomUUID.isEmpty() && pomUUID.length() > 0) {
			this.mPuntoMonitoreo = ph.buscarPom(pomUUID);
            this.mPuntoPadre = ph.buscarPom(pomUUID);
			// Loads the items whose parent uuid is this point's uuid.
			this.mInfoRequeridas = ph.buscarPomInfoReqByUuidParent(pomUUID);
				System.out.println("POM_UUID " + mInfoRequeridas.size());

			/* COMPLETAR TEMPLATE DE INFORMACION REQUERIDA con estimaciones y otras opciones */
			if (mPuntoMonitoreo.getIdGrupoTemplate() > 0) {
				// The template group is loaded only for a positive group id. If it has a yield
				// template, the point is marked as a yield estimation and the template's
				// considerations text is shown.
				mGrupoInformacionRequerida = ph.buscarGrupoInformacionRequerida(mPuntoMonitoreo.getIdGrupoTemplate());
				if (mGrupoInformacionRequerida != null && mGrupoInformacionRequerida.getIdEstimationYield() != null) {
					EstimacionRindeTemplate estimacionRindeTemplate = ph.buscarEstimacionRindeTemplate(mGrupoInformacionRequerida.getIdEstimationYield());
					if (estimacionRindeTemplate != null) {
						mGrupoInformacionRequerida.setEstimacionRindeTemplate(estimacionRindeTemplate);
						mPuntoMonitoreo.setIsEstimacionDeRendimiento(true);
						if (StringUtils.isNotEmpty(estimacionRindeTemplate.getConsideraciones())) {
							lblConsideraciones.setVisibility(View.VISIBLE);
							lblConsideraciones.setText(estimacionRindeTemplate.getConsideraciones());
						}

						//complete expresiones de datos
						if (StringUtils.isNotEmpty(mGrupoInformacionRequerida.getEstimacionRindeTemplate().getExpresionesDatoJson())) {
							try {
								// Parses the JSON array into the formula list that
								// calculateYieldEstimation evaluates. A parse failure is only
								// logged, and the list is left as it was.
								JSONArray ja = new JSONArray(mGrupoInformacionRequerida.getEstimacionRindeTemplate().getExpresionesDatoJson());
								mGrupoInformacionRequerida.getEstimacionRindeTemplate().setExpresionesDato(YieldEstimationCalculatedData.createListFromJson(ja));
							} catch (Exception ex) {
								Log.e(TAG, ex.getLocalizedMessage());
							}
						}
					}
				}
			}

			// Evaluated on the stored values. For a non-update the label is hidden again just
			// below, but the estimation values already set on both points remain.
			if (mInfoRequeridas != null)
				for (POMInfoReq i : mInfoRequeridas) {
					calculateYieldEstimation(i);
				}

			//Limpio todos los valores si no es una actualizacion
			if (!isUpdating) {

				// A non-update starts a fresh capture from the same template. Every item's images,
				// descriptions, numeric value and text value are blanked, and the items and the
				// point get the estado MOBILE.
				lblFormulasCalculadas.setText("");
				lblFormulasCalculadas.setVisibility(View.GONE);
				lblFormulasCalculadasContainer.setVisibility(View.GONE);

				if (mInfoRequeridas != null)
					for (POMInfoReq i : mInfoRequeridas) {
						i.setBase64image(null);
						i.setBase64image2(null);
						i.setBase64image3(null);
						i.setEstado("MOBILE");
						i.setImage(null);
						i.setImage2(null);
						i.setImage3(null);
						i.setImageDescription("");
						i.setImageDescription2("");
						i.setImageDescription3("");
						i.setValorNumerico(0);
						i.setValorTexto("");
					}
				mPuntoMonitoreo.setEstado("MOBILE");
			} else { //Si el POM es una actualizacion
				// For an update the group is loaded again. This branch also compares the
				// template's last update with the point's creation date and flags the point when
				// the template changed after it was created.
				if (mPuntoMonitoreo.getIdGrupoTemplate() > 0) {
					mGrupoInformacionRequerida = ph
							.buscarGrupoInformacionRequerida(mPuntoMonitoreo.getIdGrupoTemplate());
					if (mGrupoInformacionRequerida.getIdEstimationYield() != null) {
						EstimacionRindeTemplate estimacionRindeTemplate = ph
								.buscarEstimacionRindeTemplate(mGrupoInformacionRequerida.getIdEstimationYield());
						if (estimacionRindeTemplate != null) {
							mGrupoInformacionRequerida.setEstimacionRindeTemplate(estimacionRindeTemplate);
							mPuntoMonitoreo.setIsEstimacionDeRendimiento(true);
						}

						//complete expresiones de datos
						if (mGrupoInformacionRequerida.getEstimacionRindeTemplate() != null && StringUtils.isNotEmpty(mGrupoInformacionRequerida.getEstimacionRindeTemplate().getExpresionesDatoJson())) {
							try {
								JSONArray ja = new JSONArray(mGrupoInformacionRequerida.getEstimacionRindeTemplate().getExpresionesDatoJson());
								mGrupoInformacionRequerida.getEstimacionRindeTemplate().setExpresionesDato(YieldEstimationCalculatedData.createListFromJson(ja));
							} catch (Exception ex) {
								Log.e(TAG, ex.getLocalizedMessage());
							}

						}

					}

					if (mGrupoInformacionRequerida.getUltActualizacion() != null && mPuntoMonitoreo.getFecAlta() != null) {
						// When fecAlta is before ultActualizacion, the warning becomes visible and
						// TryToSavePom refuses to save.
						this.templateNeedUpdateWarning = MiscUtilities.isStringDateTimeBefore(mPuntoMonitoreo.getFecAlta(), mGrupoInformacionRequerida.getUltActualizacion());
						if (this.templateNeedUpdateWarning) {
							txtTemplateNeedUpdateWarning.setVisibility(View.VISIBLE);
						}							
					}
				}

				// A point deleted on the platform also shows the warning and blocks saving.
				if (mPuntoMonitoreo.getEstado().equals("ELIMINADO_PLATAFORMA")) {
					this.templateNeedUpdateWarning = true;
					txtTemplateNeedUpdateWarning.setVisibility(View.VISIBLE);
				}
			}

			// Producer, field and lot are looked up by the point's own ids, not by the layer ids
			// from the extras.
			mProductor = ph.buscarProductor(mPuntoMonitoreo.getProductorId());
			mCampo = ph.buscarCampo(mPuntoMonitoreo.getProductorId(),mPuntoMonitoreo.getCampoId());
			mLote = ph.buscarLote(mPuntoMonitoreo.getProductorId(), mPuntoMonitoreo.getCampoId(), mPuntoMonitoreo.getLoteId());
			// When the layer passed in is a raster layer, the point is tied to it through the
			// layer's uuid.
			Layer layer = ph.buscarLayer(layerUuid);
			if (layer != null) {
				if (layer.is_capa_raster()) {
					//Es capa raster
					mPuntoMonitoreo.setRasterUuid(layer.getUuid());
				}
			}

			setTitle(mPuntoMonitoreo.getTituloAgrupacion());

			// Only platform-directed points show their own title above the wizard.
			if (mPuntoMonitoreo.getOrigenPunto().equals("DIRIGIDO_PLATAFORMA")) {
				txtTitulo.setVisibility(View.VISIBLE);
				txtTitulo.setText("Punto " + mPuntoMonitoreo.getTitulo());
			} else
				txtTitulo.setVisibility(View.GONE);

			tituloMonitoreo = mPuntoMonitoreo.getTituloAgrupacion();
			DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(
					Locale.US);
			// Six fixed decimals with a dot separator, e.g. -34.5 becomes "-34.500000".
			DecimalFormat df1 = new DecimalFormat("#.000000", otherSymbols);

			mLatitudActual.setText(df1.format(mPuntoMonitoreo.getCoordenada().getLatitud()));
			mLongitudActual.setText(df1.format(mPuntoMonitoreo.getCoordenada().getLongitud()));
			
			// All linked select options come from one query and are attached in full to every
			// item. Select options and the template are looked up per item by its template id. A
			// failed template lookup is only logged, and the item is left without that template
			// set.
			ArrayList<POMInfoReqVinculatedSelectOption> al = ph.buscarAllPomInfoReqVinculatedSelOptions();
            for (POMInfoReq i : mInfoRequeridas) {
                ArrayList<POMInfoReqSelectOption> selectOptions = ph.buscarPomInfoReqSelOptionsByInfoReq(i.getIdRequiredInfoTemplate());
                try {
                    RequiredInfoPOITemplate requiredInfoPOITemplate = ph.buscarRequiredInfoPOITemplate(i.getIdRequiredInfoTemplate());
                    if (requiredInfoPOITemplate != null) {
                        i.setRequiredInfoPOITemplate(requiredInfoPOITemplate);
                    }
                }catch(Exception ex){
                    Log.e("POMEditWiz.GetInfoReq", ex.getLocalizedMessage());
                }
                i.setSelectOptionValues(selectOptions);
                i.setVinculatedSelectOptions(al);
				
            }

			// Reorders the items. The model, the validation index and updateBottomBar all rely on
			// the order produced here.
			mInfoRequeridas = POMInfoReq.orderByVinculatedSelOptions(mInfoRequeridas);
			// This helper is closed here; SavePom later opens its own.
			ph.close();
			String campañas[] = new String[this.mLote.getCampanias().size()]; 
			int j = 0;
			for (Campania i : this.mLote.getCampanias()){
				campañas[j] = i.getNombre();
				i.getId();
				j++;				
			}
			System.out.println("POM_UUID " + mInfoRequeridas.size());

			((POMEditWizardModel) mWizardModel)
					.setInfoRequeridas(mInfoRequeridas);

			// Restores the page data that onSaveInstanceState stored under "model". This runs
			// after the items have been set on the model.
			if (savedInstanceState != null) {
				mWizardModel.load(savedInstanceState.getBundle("model"));
			}

			// From here on, the model reports changes through onPageTreeChanged and
			// onPageDataChanged.
			mWizardModel.registerListener(this);

			mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
			mPager = (ViewPager) findViewById(R.id.pager);
			mPager.setAdapter(mPagerAdapter);
			mStepPagerStrip = (StepPagerStrip) findViewById(R.id.strip);
			mStepPagerStrip
					.setOnPageSelectedListener(new StepPagerStrip.OnPageSelectedListener() {
						@Override
						public void onPageStripSelected(int position) {
							// Clamps a strip tap to the last page the adapter exposes, e.g. with a
							// count of 3, a tap on position 5 goes to position 2.
							position = Math.min(mPagerAdapter.getCount() - 1,
									position);
							if (mPager.getCurrentItem() != position) {
								mPager.setCurrentItem(position);
							}
						}
					});
			mNextButton = (Button) findViewById(R.id.next_button);
			mPrevButton = (Button) findViewById(R.id.prev_button);

			mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					mStepPagerStrip.setCurrentPage(position);

					// Swallows once the jump started by onEditScreenAfterReview, which updates the
					// bottom bar itself, so mEditingAfterReview stays true for that jump.
					if (mConsumePageSelectedEvent) {
						mConsumePageSelectedEvent = false;
						return;
					}

					mEditingAfterReview = false;
					updateBottomBar();

					// The position equal to the filtered size is the review step, and its content
					// is refreshed each time it is reached.
					if (position == mCurrentPageSequence.size()) {
						ReviewFragment.actualizar();
					}
				}
			});

			mNextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Counts the items checked so far and serves as the index into the model's
					// items and pages. After a break it still points at the failing item.
					int contador = 0;
					if (mPager.getCurrentItem() == mCurrentPageSequence.size()) {

						ArrayList<ReviewItem> reviewItemsValidacion = new ArrayList<ReviewItem>();
						ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();

						// Review items come from the model's full page sequence, hidden pages
						// included, so their indexes line up with the item list.
						for (Page page : mWizardModel.getCurrentPageSequence()) {
							page.getReviewItemsValidacion(reviewItemsValidacion);
							page.getReviewItems(reviewItems);
						}

						String msj = "";
						Boolean campoVacios = true;
						List<ReviewItem> reviewItemsValidacionList;
						reviewItemsValidacionList = new ArrayList<ReviewItem>();
						reviewItemsValidacionList.clear();
						reviewItemsValidacionList.addAll(reviewItemsValidacion);
						String tipoFormulario = "";
						String value = "";
						validacion:
						for (ReviewItem ri : reviewItemsValidacionList) {
							// Takes the item at the same index as the review item, so the pairing
							// holds while each page adds one validation item.
							POMInfoReq infoReq = (POMInfoReq) ((POMEditWizardModel) mWizardModel).getInfoRequeridas().get(contador);
							tipoFormulario = infoReq.getTipo().toString();
							System.out.println("tipoFormulario " + tipoFormulario);
							// Type C: literal "null" text is removed and the value is split on
							// "|*|". The value counts as empty when it is "SIN DATOS", "SIN DATOS
							// 0", "SIN DATOS 0.0", "0", "0.0" or "". cantidadSplits is the number
							// of parts mod 2, or mod 3 for percentage templates; e.g. two parts
							// give 0, or 2 for a percentage template.
							if (tipoFormulario.toString().equals("C")) {
								value = ri.getDisplayValue().replace("null", "");
								String[] value2 = value.split("\\|\\*\\|");
								Integer cantidadSplits = value2.length % 2;
								if (infoReq.getRequiredInfoPOITemplate().isPorcentualValue()) {
									cantidadSplits = value2.length % 3;
								}
								System.out.println("value c " + value);
								System.out.println("value c " + ri.getDisplayValue());
								System.out.println("value c " + value2.length);
								System.out.println("value c " + cantidadSplits);
								System.out.println("value c ========");
								if (!value.toString().equals("SIN DATOS") && !value.toString().equals("SIN DATOS 0") && !value.toString().equals("0") && !value.toString().equals("SIN DATOS 0.0") && !value.toString().equals("0.0") && !value.toString().equals("")) {
									if (value2.length > 1) {
										String parte1 = value2[0];
										String parte2 = value2[1];

										// A bare "0" in the second part is treated like "0.0", so
										// both spellings compare the same.
										if (parte2.toString().equals("0")) {
											parte2 = "0.0";
										}

										// Traces: "SIN DATOS|*|3.5" fails here, because the first
										// part is empty but the second is not zero. "Trigo|*|0"
										// goes on to the next test and passes with two parts,
										// unless the template is a percentage template, where 2
										// mod 3 leaves a remainder and it fails.
										if ((parte1.toString().equals("SIN DATOS") || parte1.toString().equals("SIN DATOS 0") || parte1.toString().equals("0") || parte1.toString().equals("SIN DATOS 0.0") || parte1.toString().equals("0.0") || parte1.toString().equals("")) && !parte2.toString().equals("0.0")) {
											campoVacios = false;
											msj = ri.getTitle();
											break;
										} else if ((!parte1.toString().equals("SIN DATOS") && !parte1.toString().equals("SIN DATOS 0") && !parte1.toString().equals("0") && !parte1.toString().equals("SIN DATOS 0.0") && !parte1.toString().equals("0.0") && !parte1.toString().equals("")) || !parte2.toString().equals("0.0")) {
											if (cantidadSplits != 0) {
												campoVacios = false;
												msj = ri.getTitle();
												break;
											}
										}
									} else if (value2.length == 1) {
										// A single part remains when there is no separator or when
										// every later part is empty, since split drops trailing
										// empty strings. E.g. "0.0|*|" passes and "Trigo" fails.
										String parte1 = value2[0];
										if (!parte1.toString().equals("0.0")) {
											campoVacios = false;
											msj = ri.getTitle();
											break;
										}
									} else if (cantidadSplits != 0) {
										campoVacios = false;
										msj = ri.getTitle();
										break;
									}

								}
							} else if (tipoFormulario.toString().equals("L")) {
								// Type L uses the same split, and resetarValor turns the empty
								// spellings into "".
								value = ri.getDisplayValue().replace("null", "");
								String[] value2 = value.split("\\|\\*\\|");
								Integer cantidadSplits = value2.length % 2;
								if (!resetarValor(value).toString().equals("")) {
									if (value2.length > 1) {
										String parte1 = value2[0];
										String parte2 = value2[1];

										if (parte2.toString().equals("0")) {
											parte2 = "0.0";
										}

										if(infoReq.getRequiredInfoPOITemplate().isPorcentualValue() == false) {

											// Non-percentage list: each line of the matching
											// review item's display text is split on " (0.0)".
											// When this gives more than one part and the first is
											// empty, the whole loop ends through the validacion
											// label with this item as the failure.
											String[] arrOfStr = reviewItems.get(contador).getDisplayValue().split("\\n");
											for (String a : arrOfStr) {
													String[] arrOfStr2 = a.split(" \\(0.0\\)"); //Porque si no vale 0 va a tirar message
													if(arrOfStr2.length > 1) {
														if (arrOfStr2[0].toString().equals("")) {
															campoVacios = false;
															msj = ri.getTitle();
															break validacion;
														}
												}

											}
										}else {
											// Percentage list: a chosen option with a zero
											// percentage fails, and so does a percentage with no
											// option; otherwise an odd part count fails. E.g.
											// "Soja|*|0" and "SIN DATOS|*|20" fail, and
											// "Soja|*|20" passes.
											value = resetarValor(parte1);
											if (value.toString().equals("") && !parte2.toString().equals("0.0")) {
												campoVacios = false;
												msj = ri.getTitle();
												break;
											} else if (!value.toString().equals("") && parte2.toString().equals("0.0")) {
												campoVacios = false;
												msj = ri.getTitle();
												break;
											}else {
												if (cantidadSplits != 0) {
													campoVacios = false;
													msj = ri.getTitle();
													break;
												}
											}
										}

									}else if (value2.length == 1) {
										String parte1 = value2[0];
										// Only a raw value that still contains the separator is
										// checked here. E.g. "Soja|*|" fails, while plain "Soja"
										// passes.
										if(value.contains("|*|")){
											if(!parte1.toString().equals("0.0")){
												campoVacios = false;
												msj = ri.getTitle();
												break;
											}
										}
									}

								}
							}

							contador++;
						}

						// Only a clean pass asks for confirmation. The save then goes through
						// TryToSavePom, which applies its own checks.
						if (campoVacios) {
							new AlertDialog.Builder(POMEditWizardActivity.this)
									.setMessage(
											getString(R.string.submit_confirm_message))
									.setPositiveButton(
											R.string.submit_confirm_button,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													TryToSavePom();
												}
											}).setNegativeButton(
											android.R.string.no, null).show();
						} else {
                            // The pager leaves "Campo invisible" pages out, so it moves to the
                            // failing item's place among the shown pages.
                            final int finalContador = mCurrentPageSequence.indexOf(mWizardModel.getCurrentPageSequence().get(contador));

                            new AlertDialog.Builder(POMEditWizardActivity.this)
									.setTitle("Puma")
									.setMessage("Debes ingresar todos los campos del formulario " + msj)
									.setPositiveButton(android.R.string.yes,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

                                                    // The index is the failing item's place among the
                                                    // shown pages, so the user lands on that page.
                                                    mPager.setCurrentItem(finalContador);

												}
											}).setIcon(R.drawable.logoimago).show();
						}
					} else {
						// After an edit from review, Next returns to the last exposed page instead
						// of the next one.
						if (mEditingAfterReview) {
							mPager.setCurrentItem(mPagerAdapter.getCount() - 1);
						} else {
							mPager.setCurrentItem(mPager.getCurrentItem() + 1);
						}
					}
				}
			});

			mPrevButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mPager.setCurrentItem(mPager.getCurrentItem() - 1);
				}
			});

			// Builds the filtered sequence and the cut-off page once the adapter and buttons
			// exist, since updateBottomBar uses both.
			onPageTreeChanged();
			updateBottomBar();
		}
	}


	/**
	 * Maps the five placeholder spellings to "" and returns any other value unchanged, e.g. "SIN
	 * DATOS 0" gives "" and "3" stays "3". A null argument throws, because a String switch calls
	 * hashCode on it.
	 */
	public String resetarValor(String value){
		switch(value) {
			case "SIN DATOS":
			case "SIN DATOS 0":
			case "SIN DATOS 0.0":
			case "0":
			case "0.0":
				value = "";
				break;
			default:
				break;
		}

		return value;
	}

	/**
	 * Feeds one item's value into every formula of the yield template under the item's title, then
	 * evaluates each formula. Type N uses the numeric value. L and T parse the text with a comma
	 * accepted as the decimal point, so "3,5" gives 3.5, and text that cannot be parsed leaves 0.
	 * Other types contribute 0. Each result is written to both points, so afterwards they hold the
	 * last formula's value and expression.
	 */
	private void calculateYieldEstimation(POMInfoReq i) {
		if (mGrupoInformacionRequerida != null &&
				mGrupoInformacionRequerida.getEstimacionRindeTemplate() != null &&
				mGrupoInformacionRequerida.getEstimacionRindeTemplate().getExpresionesDato() != null) {
			double valor = 0;
			if (i.getTipo().equals("N")) {
				valor = i.getValorNumerico();
			} else if (i.getTipo().equals("L") || i.getTipo().equals("T")) {
				try {
					valor = Double.parseDouble(i.getValorTexto().replace(",", "."));
				} catch (Exception ex) {
					Log.d(TAG, "Estimacion de rendimiento - cannot parse double from string");
				}
			}

			DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(
					Locale.US);
			// "#.##" keeps at most two decimals in the stored value, e.g. 12.5 stays "12.5", while
			// the label uses the fixed two-decimal format and shows "12.50".
			DecimalFormat df1 = new DecimalFormat("#.##", otherSymbols);

			String formulasCalculadasStr = "";
			for (YieldEstimationCalculatedData f : mGrupoInformacionRequerida.getEstimacionRindeTemplate().getExpresionesDato()) {
				f.AddVariableValue(i.getTitle(), valor);
				try {
					Double result = f.calcular();
					// Null, NaN and infinite results are shown as "--" and clear the stored
					// estimation on both points.
					if (result != null && !Double.isNaN(result) && !Double.isInfinite(result)) {
						formulasCalculadasStr += f.getName() + ": " + decimalFormatDatosCalculados.format(result) + "\n";
						mPuntoMonitoreo.setEstimacionValor(df1.format(result).replace(",", "."));
						mPuntoPadre.setEstimacionValor(df1.format(result).replace(",", "."));
					} else {
						formulasCalculadasStr += f.getName() + ": --" + "\n";
						mPuntoMonitoreo.setEstimacionValor(null);
						mPuntoPadre.setEstimacionValor(null);
					}

					mPuntoMonitoreo.setEstimacionFormula(f.getExpression());
					mPuntoPadre.setEstimacionFormula(f.getExpression());
				} catch (Exception ex) {
					Log.d(TAG, ex.getLocalizedMessage());
				}
			}

			// Each call rebuilds the whole label, so the call made last decides what is shown.
			if (StringUtils.isNotEmpty(formulasCalculadasStr)) {
				lblFormulasCalculadasContainer.setVisibility(View.VISIBLE);
				lblFormulasCalculadas.setVisibility(View.VISIBLE);
				lblFormulasCalculadas.setText(formulasCalculadasStr.trim());
			} else {
				lblFormulasCalculadas.setText("");
				lblFormulasCalculadas.setVisibility(View.GONE);
				lblFormulasCalculadasContainer.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Passes every item through calculateYieldEstimation so the formulas see all current values.
	 * It runs after each value change and after state restore. A failure stops the rest of the
	 * pass and is only logged.
	 */
	private void refreshCalculoFormulas() {
		try {
			for (POMInfoReq i : mInfoRequeridas) {
				calculateYieldEstimation(i);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getLocalizedMessage());
		}
	}

	// *******************
	// MENU CONFIG
	// *******************
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actions_new_pom, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Save goes through the same checks as the wizard's Finish button. Take photo asks the
		// current page's fragment to start the camera.
		int id = item.getItemId();

		if (id == R.id.action_save) { // usuario intenta guardar el monitoreo
			TryToSavePom();
			return true;
		} else if (id == R.id.action_take_photo) { // usuario intenta sacar una foto
			try {
				POMInfoReqFragment ff = (POMInfoReqFragment) mCurrentPageSequence
						.get(mPager.getCurrentItem()).getFragment();
				// When the page holds no fragment reference, falls back to the fragment manager's
				// list at the pager position. A cast or index failure is logged.
				if (ff == null) {
					ff = (POMInfoReqFragment) this.getSupportFragmentManager()
							.getFragments().get(mPager.getCurrentItem());
				}
				ff.dispatchTakePictureIntent();
			} catch (Exception ex) {
				Log.e("puma 6", ex.getLocalizedMessage());
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Does nothing on click. It is used as the cancel button of the no-GPS dialog, which then
	 * simply closes.
	 */
	private static class MyOnClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	
	/**
	 * Shows the device position with six decimals and, when the point has non-zero coordinates,
	 * the straight-line distance to it. Over 1000 m the unit switches to km, so 1534 m becomes
	 * "1.5 km". Below 1 the raw float is printed, e.g. "0.42 m"; otherwise "#.0" is used, so 87.36
	 * gives "87.4 m".
	 */
	private void makeUseOfNewLocation(Location location) {
		mCoordenadaActual = new Coordenada(location.getLatitude(),
				location.getLongitude());
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		DecimalFormat df1 = new DecimalFormat("#.000000", otherSymbols);

		mLatitudActual.setText(df1.format(mCoordenadaActual.getLatitud()));
		mLongitudActual.setText(df1.format(mCoordenadaActual.getLongitud()));
		
		
		// A zero latitude or longitude is treated as unset, and no distance is shown.
		if (mPuntoMonitoreo != null && mPuntoMonitoreo.getCoordenada() != null && mPuntoMonitoreo.getCoordenada().getLongitud() != 0
				&& mPuntoMonitoreo.getCoordenada().getLatitud() != 0 ) {
			float distance[] = new float[1];
			Location.distanceBetween(location.getLatitude(),
					location.getLongitude(),
					mPuntoMonitoreo.getCoordenada().getLatitud(),
					mPuntoMonitoreo.getCoordenada().getLongitud(), distance);

				float metros = distance[0];
				String un = " m";
				if (metros > 1000) {
					metros = metros / 1000;
					un = " km";
				}
				
				
				DecimalFormat decimalFormat1 = new DecimalFormat("#.0", otherSymbols);
				if (metros <1){
					mDistance.setText(metros + un);
				}else{
					String dist = decimalFormat1.format(metros);
					mDistance.setText(dist+ un);
				}

		    }
			
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			mWizardModel.load(savedInstanceState.getBundle("model"));
			Bundle b = savedInstanceState;
			layerProductorId = b.getInt("LAYER_PRODUCTOR_ID");
			layerCampoId = b.getInt("LAYER_CAMPO_ID");
			layerLoteId = b.getInt("LAYER_LOTE_ID");
			layerTipo = b.getString("LAYER_TIPO");
			layerUuid = b.getString("LAYER_UUID");
			layerTipoId = b.getInt("LAYER_TIPO_ID");
			layerCampaniaId = b.getInt("LAYER_CAMPANIA_ID");
			layerImageCampaniaId = b.getInt("LAYER_IMAGE_CAMPANIA_ID");
			pomUUID = b.getString("POM_UUID");
			userId = b.getInt("CURRENT_USER_ID");
			activityHasPendingChanges = b.getBoolean("PENDING_CHANGES");
			mFromLayerActivity = b.getBoolean("FROM_LAYER_MAP");
			isUpdating = b.getBoolean("UPDATING");
		} catch (Exception ex) {
			Log.e(TAG, ex.getLocalizedMessage());
		}
		refreshCalculoFormulas();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle b = outState;
		b.putInt("LAYER_PRODUCTOR_ID", layerProductorId);
		b.putInt("LAYER_CAMPO_ID", layerCampoId);
		b.putInt("LAYER_LOTE_ID", layerLoteId);
		b.putString("LAYER_TIPO", layerTipo);
		b.putString("LAYER_UUID", layerUuid);
		b.putInt("LAYER_TIPO_ID", layerTipoId);
		b.putInt("LAYER_CAMPANIA_ID", layerCampaniaId);
		b.putInt("LAYER_IMAGE_CAMPANIA_ID", layerImageCampaniaId);
		b.putString("POM_UUID", pomUUID);
		b.putInt("CURRENT_USER_ID", userId);
		b.putBoolean("PENDING_CHANGES", activityHasPendingChanges);
		b.putBoolean("FROM_LAYER_MAP", mFromLayerActivity);

		outState.putBundle("model", mWizardModel.save());
		outState.putBoolean("UPDATING", isUpdating);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// set a new Timer
		timer = new Timer();

		// initialize the TimerTask's job
		timerTask = new TimerTask() {
			@Override
			public void run() {

				// use a handler to check the location on the main thread
				handler.post(new Runnable() {
					@Override
					public void run() {
						CheckNewLocation();
					}
				});
			}
		};

		// schedule the timer, after the first 1000ms the TimerTask will run
		// every 1000ms
		timer.schedule(timerTask, 1000, 1000);
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (timer != null) {
			timer.cancel();
		}
		
		timer = null;
		
		if (timerTask != null) {
			timerTask.cancel();
		}
		
		timerTask = null;

		if (PumaGlobalLocationManager.getInstance().IsStarted()){
			Log.d("IDLT_GPS", "PomEditWizardActivity (onStop) stop updating location");
			PumaGlobalLocationManager.getInstance().stopUpdatingLocation();
		}
	}


	/**
	 * With pending changes, the user chooses between saving through TryToSavePom and leaving
	 * without saving; otherwise the activity simply finishes.
	 */
	public void onBackPressed() {
		if (activityHasPendingChanges) {

			new AlertDialog.Builder(this)

			.setIcon(android.R.drawable.ic_dialog_alert)

			.setTitle(getString(R.string.submit_confirm_button))

			.setMessage(getString(R.string.lbl_guardar_monitoreo_rapido_msg))

			.setPositiveButton(getString(R.string.btn_grabar),

			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					TryToSavePom();
				}

			}).setNegativeButton(getString(R.string.lbl_salir) ,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							finish();
						}

					}).setCancelable(true).show();

		}else {
			finish();
		}
	}

	/**
	 * Refuses to save when the template warning is set or the point was deleted on the platform.
	 * With a non-zero GPS fix, the fix is recorded as the modification position and the point is
	 * saved at once. With no fix, the user is asked whether to save anyway, and that path keeps
	 * whatever modification position the point already had.
	 */
	public void TryToSavePom() {

		// se verifica que se pueda guardar el monitoreo
		if ((!templateNeedUpdateWarning) && (!mPuntoMonitoreo.getEstado().equals("ELIMINADO_PLATAFORMA"))) {

			if (mCoordenadaActual != null
					&& mCoordenadaActual.getLongitud() != 0
					&& mCoordenadaActual.getLatitud() != 0) {
					mPuntoMonitoreo.setLatModificacion(String.valueOf(mCoordenadaActual.getLatitud()));
					mPuntoMonitoreo.setLongModificacion(String.valueOf(mCoordenadaActual.getLongitud()));

					SavePom();
			}else{

				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)

				.setTitle(getString(R.string.submit_confirm_button))

				.setMessage(getString(R.string.lbl_no_hay_posicion_gps)+ "\n " + getString(R.string.lbl_puede_aguardar)+"  \n "+getString(R.string.lbl_desea_conituar)).setPositiveButton(getString(R.string.btn_grabar),

				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						SavePom();
					}

				}).setNegativeButton(getString(R.string.btn_cancel) ,
						new MyOnClickListener()).show();



			}
					

		}
		else {

			Toasty.warning(getApplicationContext(),getString(R.string.lbl_no_es_posible_guardar_monitoreo), Toasty.LENGTH_SHORT).show();
		}

	}

	/**
	 * Trims multi-capture values, gives a point that is not yet NUEVO_DISPOSITIVO new uuids,
	 * stamps its ids and state, encodes the images, applies the producer's default campaign, then
	 * writes everything and finishes.
	 */
	private void SavePom() {
		// Si el valor tiene |*| y no admite capturas multiples, solo dejo el primer valor


		for (POMInfoReq i : mInfoRequeridas) {
			// Only values that contain "|*|" are trimmed. For T and L, the first part is kept when
			// the template forbids multiple captures. For C without multiple captures, the first
			// part becomes the text and a third part, unless it is the literal "null", becomes the
			// second text. E.g. "A|*|5|*|obs" gives "A" and "obs", and "A|*|5" gives "A" and "".
			if(i.getValorTexto().contains("|*|")) {
				if (i.getTipo().equals("T") || i.getTipo().equals("L")) {
					String[] value2 = i.getValorTexto().split("\\|\\*\\|");
					if (value2.length > 1) {
						if(!i.getRequiredInfoPOITemplate().isPorcentualValue() || !i.getRequiredInfoPOITemplate().isAllowMultipleCaptures()){
							if(!i.getRequiredInfoPOITemplate().isAllowMultipleCaptures()) {
								String parte1 = value2[0];
								i.setValorTexto(parte1);
							}
						}
					}
				} else if (i.getTipo().equals("C")) {
					if (!i.getRequiredInfoPOITemplate().isAllowMultipleCaptures()) {
						String[] value2 = i.getValorTexto().split("\\|\\*\\|");
						if (value2.length > 1) {
							i.setValorTexto(value2[0]);
							if (value2.length == 3) {
								if(value2[2].toString().equals("null")){
									i.setValorTexto2("");
								}else {
									i.setValorTexto2(value2[2]);
								}
							}else{
								i.setValorTexto2("");
							}
						}
					}
				}
			}
				System.out.println("info " + i.getValorTexto());
				System.out.println("info " + i.getValorNumerico());
				System.out.println("info " + i.getPorcentajeOcurrencia());
				System.out.println("info " + i.getValorTexto2());
				System.out.println("getEstimacionValor " + mPuntoMonitoreo.getEstimacionValor());
				System.out.println("info =========");
		}

		// Any point not already in the NUEVO_DISPOSITIVO state, such as a platform point or one
		// reset to MOBILE in onCreate, is saved as a new point with a new uuid.
		boolean bDuplicado = !mPuntoMonitoreo.getEstado().equals("NUEVO_DISPOSITIVO");

		System.out.println(bDuplicado);

		if (bDuplicado) {
			// significa que es un nuevo monitoreo
			// necesito generar nuevos identificadores para el monitoreo y los
			// puntos
			mPuntoMonitoreo.setUuid(UUID.randomUUID().toString());
			// The new point's position is its modification position, which TryToSavePom set from
			// the GPS fix when there was one. The parent keeps its own position and gets the same
			// modification position.
			mPuntoMonitoreo.setLatitud(mPuntoMonitoreo
					.getLatModificacion());
			mPuntoMonitoreo.setLongitud(mPuntoMonitoreo
					.getLongModificacion());
			mPuntoPadre.setLatModificacion(mPuntoMonitoreo.getLatModificacion());
            mPuntoPadre.setLongModificacion(mPuntoMonitoreo.getLongModificacion());
			// Creation time is formatted with the device's default time zone and locale.
			SimpleDateFormat fHoraActual = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			mPuntoMonitoreo.setFecAlta(fHoraActual
					.format(new Date()));

		}

		// These ids and states are set on every save, for new and edited points alike, so the
		// point always ends as a MOBILE-origin NUEVO_DISPOSITIVO point.
		mPuntoMonitoreo.setProductorId(mProductor.getId());
		mPuntoMonitoreo.setCampoId(mCampo.getId());
		mPuntoMonitoreo.setLoteId(mLote.getId());
		mPuntoMonitoreo.setUserId(userId);
		mPuntoMonitoreo
				.setTitulo(MiscUtilities.resolveStringMonitoreoTitulo(mPuntoMonitoreo));
		mPuntoMonitoreo.setOrigenPunto("MOBILE");
		mPuntoMonitoreo
				.setEstado("NUEVO_DISPOSITIVO");

		for (POMInfoReq i : mInfoRequeridas) {
			if (bDuplicado) {
				// Items of a new point get new uuids that point at the new point's uuid.
				i.setUuid(UUID.randomUUID().toString());
				i.setUuidPuntoPadre(this.mPuntoMonitoreo.getUuid());

				if(i.getTipo().equals("L")){
					// For L items of a new point, options separated by "|**|" that start with
					// "Seleccionar" are dropped and the rest are joined again in order. E.g.
					// "Seleccionar...|**|Soja|**|Trigo" becomes "Soja|**|Trigo", and a value made
					// only of such options becomes "". Pattern.quote is needed because | and * are
					// regex symbols.
					String[] strings = i.getValorTexto().split(Pattern.quote("|**|"));

					String opcionArmada = "";
					for (String string : strings) {
						if(!string.startsWith("Seleccionar")) {
							if(opcionArmada.isEmpty()) {
								opcionArmada = opcionArmada + string;
							} else {
								opcionArmada = opcionArmada + "|**|" + string;
							}
						}
					}
					i.setValorTexto(opcionArmada);
				}
			}
			i.setEstado("NUEVO_DISPOSITIVO");
			// The raw bytes stay on the item, and a Base64 copy is made with the DEFAULT flag,
			// which inserts line breaks.
			if (i.getImage() != null) {
				i.setBase64image(Base64.encodeToString(i.getImage(),
						Base64.DEFAULT));
			}
			if (i.getImage2() != null) {
				i.setBase64image2(Base64.encodeToString(i.getImage2(),
						Base64.DEFAULT));
			}
			if (i.getImage3() != null) {
				i.setBase64image3(Base64.encodeToString(i.getImage3(),
						Base64.DEFAULT));
			}

		}

		// se setea la campania por defecto del productor
		String productoresDefaultPrefs = PumaPreferences.getInstance()
				.getCampaniaDefaultPorProductor(getApplicationContext(), mPuntoMonitoreo.getProductorId());
		// The preference is a "|"-separated string whose third field is the campaign id, so
		// "x|y|42" sets campaign 42. A missing field or a non-numeric value is ignored, and the
		// point keeps its campaign.
		if (productoresDefaultPrefs != null && !productoresDefaultPrefs.isEmpty()) {
			try {
				int idCampania = Integer.parseInt(productoresDefaultPrefs
						.split(Pattern.quote("|"))[2]);
				mPuntoMonitoreo.setCampaniaId(idCampania);
			} catch (Exception e) {
			}
		}

		mPuntoMonitoreo.setInformacion_Requerida(mInfoRequeridas);
		PumaTransactionHelper ph = new PumaTransactionHelper(this);
		// Both points must update inside one transaction. The second update runs only if the first
		// succeeded, and any failure rolls back both. The activity finishes either way, with
		// RESULT_OK only on commit. When editing a device point, the "padre" is that same row read
		// before the edit, so it is written only for a new point.
		try {
			ph.beginTransaction();
			boolean result = false;
			result = ph.actualizarPom(mPuntoMonitoreo);
			boolean hijoActualizado = result && (!bDuplicado || ph.actualizarPom(mPuntoPadre));
			if (result && hijoActualizado) {
				ph.commit();
				this.setResult(RESULT_OK);
			} else {
				ph.rollback();
				Toasty.error(POMEditWizardActivity.this, "Ha ocurrido un error inesperado guardando el seguimiento. Contactese con el administrador del sistema", Toasty.LENGTH_LONG).show();
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
			ex.printStackTrace();
			ph.rollback();
			Toasty.error(POMEditWizardActivity.this, "Ha ocurrido un error inesperado guardando el seguimiento. Contactese con el administrador del sistema", Toasty.LENGTH_LONG).show();
		}

		ph.close();
		finish();
	}

	@Override
	public void onPageTreeChanged() {
		mCurrentPageSequence = new ArrayList<Page>();
		List<Page> x = new ArrayList<Page>();
		x.clear();
		x.addAll(mWizardModel.getCurrentPageSequence());
		Integer contador = 0;
		for (Page i : x) {

			if (i.getTitle().toLowerCase().indexOf("Campo invisible".toLowerCase()) == -1) {
				mCurrentPageSequence.add(i);
			}
			contador = contador + 1;
		}

		recalculateCutOffPage();
		mStepPagerStrip.setPageCount(mCurrentPageSequence.size() + 1); // + 1
																		// =
																		// review
																		// step
		mPagerAdapter.notifyDataSetChanged();
		updateBottomBar();
	}

	/**
	 * Restyles Next for the current position. On the review step it becomes Finish and hides the
	 * keyboard. Elsewhere it shows next or review, is disabled on the cut-off page and moves focus
	 * to the input that matches the item type.
	 */
	private void updateBottomBar() {
		int position = mPager.getCurrentItem();
		if (position == mCurrentPageSequence.size()) {
			mNextButton.setText(R.string.finish);
			mNextButton
					.setBackgroundResource(R.drawable.wizard_finish_background);
			mNextButton.setTextAppearance(this, R.style.TextAppearanceFinish);

			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(mPager.getWindowToken(), 0);

		} else {
			mNextButton.setText(mEditingAfterReview ? R.string.review
					: R.string.next);
			mNextButton.setBackgroundResource(R.drawable.selectable_item_background);
			TypedValue v = new TypedValue();
			getTheme().resolveAttribute(android.R.attr.textAppearanceMedium, v,
					true);
			mNextButton.setTextAppearance(this, v.resourceId);
			// The cut-off page is the first required page that is still incomplete, so the user
			// cannot go past it with Next.
			mNextButton.setEnabled(position != mPagerAdapter.getCutOffPage());


			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// foca el control en el campo de texto
			
			EditText txtValorNumero = (EditText) mPager.findViewById(R.id.txtValorNumero);
			EditText txtValorTexto = (EditText) mPager.findViewById(R.id.txtValorTexto);


			// Maps the pager position back to the model position so that the item list, which
			// includes hidden pages, is indexed correctly. E.g. with model page 1 hidden, pager
			// position 1 is model position 2.
			int infoPos = mWizardModel.getCurrentPageSequence().indexOf(mCurrentPageSequence.get(position));
			// L and D items clear focus from both inputs, N focuses the number field and T the
			// text field. The fields are looked up across the whole pager, so the first matching
			// view in its hierarchy is used.
			if (mInfoRequeridas.get(infoPos).getTipo().equals("L") || 
					mInfoRequeridas.get(infoPos).getTipo().equals("D") ){
				
				if (txtValorNumero != null){
					txtValorNumero.clearFocus();
					txtValorNumero.setSelected(false);
				}

				if (txtValorTexto != null){
					txtValorTexto.clearFocus();
					txtValorTexto.setSelected(false);
				}

			}else if (mInfoRequeridas.get(infoPos).getTipo().equals("N")){
				if (txtValorNumero != null){
					txtValorNumero.requestFocus();
				}
			}else if (mInfoRequeridas.get(infoPos).getTipo().equals("T")){

				if (txtValorTexto != null) {
					txtValorTexto.requestFocus();
				}
			}



		}

		// Previous is hidden on the first page but keeps its space in the layout.
		mPrevButton.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mWizardModel.unregisterListener(this);
	}

	@Override
	public AbstractWizardModel onGetModel() {
		return mWizardModel;
	}

	@Override
	public void onEditScreenAfterReview(String key) {
		for (int i = mCurrentPageSequence.size() - 1; i >= 0; i--) {
			if (mCurrentPageSequence.get(i).getKey().equals(key)) {
				mConsumePageSelectedEvent = true;
				mEditingAfterReview = true;
				mPager.setCurrentItem(i);
				updateBottomBar();
				break;
			}
		}
	}

	@Override
	public void onPageDataChanged(Page page) {
		if (!page.isRequired()) {
			Bundle d = ((POMInfoReqPage) page).getData();
			String uuid = d.getString("POM_INFO_REQ_UUID");
			System.out.println("cambio data principal "+uuid);
			if (!this.activityHasPendingChanges) {
				// Once the flag is true it stays true, even if a later bundle reports no
				// modification.
				this.activityHasPendingChanges = d.getBoolean("POM_INFO_REQ_MODIFICATION_OCCUR_FLAG");
			}

			
			for (POMInfoReq i : mInfoRequeridas) {
				System.out.println("cambio data "+i.getUuid());
				if (i.getUuid().equals(uuid)) {
					i.setImage(d.getByteArray("VALOR_IMAGE1"));
					i.setImage2(d.getByteArray("VALOR_IMAGE2"));
					i.setImage3(d.getByteArray("VALOR_IMAGE3"));
					i.setImageDescription(d.getString("VALOR_DESC_IMAGE1"));
					i.setImageDescription2(d.getString("VALOR_DESC_IMAGE2"));
					i.setImageDescription3(d.getString("VALOR_DESC_IMAGE3"));
					i.setPorcentajeOcurrencia(d.getString("VALOR_PORCENTAJE_OCURRENCIA"));
					// An empty or missing second text is stored as "" rather than null.
					if(StringUtils.isNotEmpty(d.getString("VALOR_TEXTO_DOS"))) {
						i.setValorTexto2(d.getString("VALOR_TEXTO_DOS"));
					}else{
						i.setValorTexto2("");
					}

					if (i.getTipo().equals("T") || i.getTipo().equals("L")) {
						String s = d.getString("VALOR_TEXTO");
						i.setValorTexto(s);
						this.refreshCalculoFormulas();
						return;
					} else if (i.getTipo().equals("D")) {
						String s = d.getString("VALOR_TEXTO");
						i.setValorTexto(s);
						this.refreshCalculoFormulas();
						return;
					}
					else if (i.getTipo().equals("C")) {
						String s = d.getString("VALOR_TEXTO");
						i.setValorTexto(s);
						this.refreshCalculoFormulas();
						return;
					}else if (i.getTipo().equals("N")) {
						double n = d.getDouble("VALOR_NUMERICO");
						i.setValorNumerico(n);
						this.refreshCalculoFormulas();
						return;
					}else if (i.getTipo().equals("P")) {
						String s = d.getString("VALOR_TEXTO");
						i.setValorTexto(s);
						return;
					}

				}

			}

		} else {
			// The adapter and the bottom bar are refreshed only when the cut-off actually moved.
			if (recalculateCutOffPage()) {
				mPagerAdapter.notifyDataSetChanged();
				updateBottomBar();
			}
		}

	}

	@Override
	public Page onGetPage(String key) {
		return mWizardModel.findByKey(key);
	}

	/**
	 * The cut-off is the index of the first required page that is not completed, or size+1 when
	 * there is none; the method returns whether it changed. E.g. four pages with page 2 required
	 * and incomplete give a cut-off of 2, and the adapter then exposes pages 0 to 2.
	 */
	private boolean recalculateCutOffPage() {
		// Cut off the pager adapter at first required page that isn't completed
		int cutOffPage = mCurrentPageSequence.size() + 1;
		for (int i = 0; i < mCurrentPageSequence.size(); i++) {
			Page page = mCurrentPageSequence.get(i);
			if (page.isRequired() && !page.isCompleted()) {
				cutOffPage = i;
				break;
			}
		}

		if (mPagerAdapter.getCutOffPage() != cutOffPage) {
			mPagerAdapter.setCutOffPage(cutOffPage);
			return true;
		}

		return false;
	}

	/**
	 * Exposes the shown pages plus the review step, cut short after the cut-off page. Fragment
	 * state is kept per position by FragmentStatePagerAdapter.
	 */
	class MyPagerAdapter extends FragmentStatePagerAdapter {
		private int mCutOffPage;
		private Fragment mPrimaryItem;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Any position at or past the filtered size is the review step.
			if (i >= mCurrentPageSequence.size()) {
				return new ReviewFragment();
			}

			return mCurrentPageSequence.get(i).createFragment();
		}

		@Override
		public int getItemPosition(Object object) {
			// Every fragment except the current one is reported as gone, so notifyDataSetChanged
			// rebuilds all the others from the new sequence.
			if (object == mPrimaryItem) {
				// Re-use the current fragment (its position never changes)
				return POSITION_UNCHANGED;
			}

			return POSITION_NONE;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
			mPrimaryItem = (Fragment) object;
		}

		@Override
		public int getCount() {
			// The sequence is null until onPageTreeChanged first runs.
			if (mCurrentPageSequence == null) {
				return 0;
			}
			// With no cut-off (size+1) this gives every page plus review, e.g. four pages give a
			// count of 5.
			return Math.min(mCutOffPage + 1, mCurrentPageSequence.size() + 1);
		}

		public void setCutOffPage(int cutOffPage) {
			if (cutOffPage < 0) {
				cutOffPage = Integer.MAX_VALUE;
			}
			mCutOffPage = cutOffPage;
		}

		public int getCutOffPage() {
			return mCutOffPage;
		}
	}

	/**
	 * Holds the activity through a weak reference, so a message that arrives after the activity is
	 * collected is dropped. For MSG_MODIFICAR_POM_INFO_REQ it forwards the message bundle, plus
	 * the static userId, to POMInfoReqActivity with request code 1005. A failure is logged and
	 * shown in an error toast.
	 */
	private static class MessageHandler extends Handler {
		private final WeakReference<POMEditWizardActivity> myClassWeakReference;

		public MessageHandler(POMEditWizardActivity myClassInstance) {
			myClassWeakReference = new WeakReference<POMEditWizardActivity>(
					myClassInstance);
		}

		@Override
		public void handleMessage(Message msg) {
			final POMEditWizardActivity activity = myClassWeakReference.get();
			if (activity != null) {
				super.handleMessage(msg);
				if (msg.getData() != null) {
					if (msg.what == MSG_MODIFICAR_POM_INFO_REQ) {
						try {

							msg.getData().getString("POM_INFO_REQ_UUID");

							Intent nuevoInfoReqIntent = new Intent(activity,POMInfoReqActivity.class);

							Bundle b = msg.getData();
							b.putInt("CURRENT_USER_ID", userId);
							nuevoInfoReqIntent.putExtras(b);
							activity.startActivityForResult(nuevoInfoReqIntent,
									1005);

						} catch (Exception ex) {
							Log.e(TAG, ex.toString());
							Toasty.error(
									activity,
									activity.getString(
											R.string.puma_msg_deleting_poi_error)
											+ ex, Toasty.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

}
