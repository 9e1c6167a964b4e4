/*
 * Shows one review row per wizard page, built from nested answer lists held in static fields of
 * the wizard activity, and lets the user share a plain-text summary. The wizard model, the row
 * list and the adapter are static, so every instance and the static actualizar entry point work on
 * the same ones. onAttach stores the model and registers for changes; each change runs
 * rellenarCampos to rebuild the rows, then refreshes or creates the adapter. Tapping a row asks
 * the activity to reopen the page with that row's key.
 */
package com.selnorio.android.utils.wizardpager.wizard.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnorio.android.R;
import com.selnorio.android.puma.activity.POMEditWizardActivityV2;
import com.selnorio.android.puma.activity.adapters.RecyclerViewOnItemClickListener;
import com.selnorio.android.puma.activity.adapters.ReviewAdapter;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.Dinamico;
import com.selnorio.android.puma.model.itemFormuarioN2;
import com.selnorio.android.puma.model.itemFormuarioN3;
import com.selnorio.android.utils.wizardpager.wizard.model.AbstractWizardModel;
import com.selnorio.android.utils.wizardpager.wizard.model.ModelCallbacks;
import com.selnorio.android.utils.wizardpager.wizard.model.Page;
import com.selnorio.android.utils.wizardpager.wizard.model.ReviewItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ReviewFragmentV2 extends Fragment implements ModelCallbacks {
  Callbacks mCallbacks;
  /**
   * Replaced by each onAttach; rellenarCampos and compartir read it, so actualizar needs some
   * instance to have attached first.
   */
  static AbstractWizardModel mWizardModel;
  /**
   * Cleared and refilled in place by rellenarCampos, so the adapter built over it keeps pointing
   * at the current rows.
   */
  static List<ReviewItem> mCurrentReviewItems = new ArrayList<>();
  /**
   * Set in onCreate and in the delayed path of onPageDataChanged; cleared in onDestroy.
   */
  static ReviewAdapter mReviewAdapter;
  RecyclerView listView;
  LinearLayoutManager layoutManager;
  ImageView share;
  Boolean bandera = false;
  String singleWord = "Campo invisible";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mCurrentReviewItems.clear();
    // The listener reads mCallbacks of the instance that built this adapter, which is set only
    // between that instance's onAttach and onDetach.
    mReviewAdapter = new ReviewAdapter(mCurrentReviewItems, new RecyclerViewOnItemClickListener() {
      @Override
      public void onClick(View view, int position) {
        mCallbacks.onEditScreenAfterReview(mCurrentReviewItems.get(position).getPageKey());
      }
    });
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.wizard_fragment_page, container, false);
    share = rootView.findViewById(R.id.share);
    share.setColorFilter(getResources().getColor(R.color.review_green));
    share.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        compartir();
      }
    });
    TextView title = rootView.findViewById(R.id.title);
    title.setText(R.string.review);
    title.setTextColor(getResources().getColor(R.color.review_green));

    listView = rootView.findViewById(R.id.list);
    layoutManager = new LinearLayoutManager(getContext());
    listView.setLayoutManager(layoutManager);
    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(listView.getContext(),
      layoutManager.getOrientation());
    listView.addItemDecoration(dividerItemDecoration);
    listView.setAdapter(mReviewAdapter);
    
    getActivity().invalidateOptionsMenu();
    bandera = true;
    return rootView;
  }

  /**
   * Unlike the rows, the shared text keeps empty answers: "null" substrings are removed, an empty
   * result becomes "(None)", the page title in its original case heads the first value, and
   * dynamic values follow their answer even when it was empty. A page with no itemFormuarioN3
   * entries adds only a blank line.
   */
  private void compartir(){
    String date = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault()).format(new Date());
    String texto = "";
    texto+="Plantilla de monitoreo:\n";
    texto+= POMEditWizardActivityV2.tituloMonitoreo;
    texto+="\n\n";
    texto+="Campo:\n";
    texto+=getCampo();
    texto+="\n\n";
    texto+="Lote:\n";
    texto+=getLote();
    texto+="\n\n";
    texto+="Productor:\n";
    texto+=getProductor();
    texto+="\n\n";
    texto+="Fecha:\n";
    texto+=date;
    texto+="\n\n";
    texto+="--------------------------------------------------------";
    texto+="\n\n";

    String valor = "";
    Integer ctrl = 0;
    for (Page pagina : mWizardModel.getCurrentPageSequence() ){
      // valorItemNivelUno is indexed by page position, so it must hold one entry per page of the
      // current sequence, in the same order.
      Iterator<itemFormuarioN2> iterator = POMEditWizardActivityV2.valorItemNivelUno.get(ctrl).item.iterator();
      valor = "";
      while (iterator.hasNext()) {
        for (itemFormuarioN3 itemFormuarioN3 : iterator.next().item) {
          String s = itemFormuarioN3.getValor().replace("null", "");
          if (TextUtils.isEmpty(s)) {
            s = "(None)";
          }

          if (valor.toString().equals("")) {
            valor = pagina.getTitle() + ":\n" + s;
          } else {
            valor = valor + "\n" + s;
          }

          if ( itemFormuarioN3.getListVariablesDinamicasMonitoreo().size() != 0 ){
            for ( Dinamico din : itemFormuarioN3.getListVariablesDinamicasMonitoreo() ) {
              if ( !din.getValor().toString().equals("") ){
                valor+="\n" + din.getValor();
              }
            }
          }
        }
      }
      texto+=valor;
      texto+="\n\n";
      ctrl++;
    }

    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Puma");
    sendIntent.putExtra(Intent.EXTRA_TEXT, texto);
    startActivity(Intent.createChooser(sendIntent, "Compartir"));
  }
  /**
   * Each lookup opens its own helper and closes it in finally, even when the lookup or the getter
   * call throws.
   */
  private String getProductor(){
    PumaDBHelper dbHelper = new PumaDBHelper(getActivity());
    try{
      return dbHelper.buscaProductor(POMEditWizardActivityV2.layerProductorId).getRazonSocial();
    }finally {
      dbHelper.close();
    }
  }
  private String getCampo(){
    PumaDBHelper dbHelper = new PumaDBHelper(getActivity());
    try{
      // A field id of 0 falls back to layerCampoIdMonitoreo: with layerCampoId 0 and
      // layerCampoIdMonitoreo 7, field 7 is looked up.
      return dbHelper.buscarCampo(
              POMEditWizardActivityV2.layerProductorId,
          POMEditWizardActivityV2.layerCampoId == 0 ?
                  POMEditWizardActivityV2.layerCampoIdMonitoreo :
                  POMEditWizardActivityV2.layerCampoId).getDescripcion();
    }finally {
      dbHelper.close();
    }
  }
  private String getLote(){
    PumaDBHelper dbHelper = new PumaDBHelper(getActivity());
    try{
      // The same zero fallback applies to the field and, separately, to the lot id, which then
      // comes from layerLoteIdMonitoreo.
      return dbHelper.buscarLote(
              POMEditWizardActivityV2.layerProductorId,
              POMEditWizardActivityV2.layerCampoId == 0 ?
                      POMEditWizardActivityV2.layerCampoIdMonitoreo :
                      POMEditWizardActivityV2.layerCampoId,
              POMEditWizardActivityV2.layerLoteId == 0 ?
                      POMEditWizardActivityV2.layerLoteIdMonitoreo :
                      POMEditWizardActivityV2.layerLoteId
              ).getDescripcion();
    }finally {
      dbHelper.close();
    }
  }
  /**
   * Throws ClassCastException unless the activity implements Callbacks; the model it supplies
   * replaces the static one for every instance.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (!(activity instanceof Callbacks)) {
      throw new ClassCastException("Activity must implement fragment's callbacks");
    }
    mCallbacks = (Callbacks) activity;

    // This fragment needs the activity's wizard model to know what to display.
    mWizardModel = mCallbacks.onGetModel();
    mWizardModel.registerListener(this);
    onPageTreeChanged();
  }

  @Override
  public void onPageTreeChanged() {
    onPageDataChanged(null);
  }

  /**
   * Only the activity reference and the listener are released; the static model and rows stay set,
   * and the adapter stays until onDestroy.
   */
  @Override
  public void onDetach() {
    super.onDetach();
    mCallbacks = null;
    bandera = false;
    mWizardModel.unregisterListener(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mReviewAdapter = null;
  }

  @Override
  public void onPageDataChanged(Page changedPage) {
    rellenarCampos();

    // Si el adapter ya existe se actualiza; si no, se esperan 0.4 segundos,
    // se define el adapter y se cargan las variables por primera vez
    if(mReviewAdapter != null) {
      // This notifies even when the list is empty.
      mReviewAdapter.notifyDataSetChanged();
    }else {
      // The adapter is static and cleared in onDestroy, so this path runs whenever no live instance
      // has created one yet, for example on an instance's first onAttach, which precedes onCreate.
      final Timer timer = new Timer();
      // The task runs once after 400 ms on a Timer thread. It cancels the timer so that thread
      // ends, returns if the fragment has been detached, and moves the view work to the UI thread.
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          timer.cancel();
          Activity activity = getActivity();
          if (activity == null) {
            return;
          }
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // Rebuilt again because the answers may have changed during the delay; unlike
              // ReviewFragment, an adapter is created even when there are no rows.
              rellenarCampos();
              mReviewAdapter = new ReviewAdapter(mCurrentReviewItems, new RecyclerViewOnItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                  mCallbacks.onEditScreenAfterReview(mCurrentReviewItems.get(position).getPageKey());
                }
              });
              layoutManager = new LinearLayoutManager(getContext());
              listView.setLayoutManager(layoutManager);
              DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(listView.getContext(),
                layoutManager.getOrientation());
              // onCreateView already added a divider, so this check keeps a second one off the
              // list.
              if (listView.getItemDecorationCount() == 0) {
                listView.addItemDecoration(dividerItemDecoration);
              }
              listView.setAdapter(mReviewAdapter);
            }
          });
        }
      }, 400);
    }
  }

  /**
   * Builds one row per page in sequence order. The nth page reads entry n of valorItemNivelUno,
   * walks each itemFormuarioN2's itemFormuarioN3 entries, and joins every non-empty value with
   * newlines, each followed by its non-empty dynamic values. Example: values "5" with dynamic
   * "alta", then "", then "3" give "5\nalta\n3"; the empty one is skipped along with its dynamics.
   * A page with no values still gets a row with an empty value. Rows carry the lowercased title
   * and the page key.
   */
  private static void rellenarCampos(){
    String valor;
    ArrayList<ReviewItem> reviewItems = new ArrayList<>();
    mCurrentReviewItems.clear();
    Integer ctrl = 0;
    for (Page pagina : mWizardModel.getCurrentPageSequence() ){
      Iterator<itemFormuarioN2> iterator = POMEditWizardActivityV2.valorItemNivelUno.get(ctrl).item.iterator();
      valor = "";
      while (iterator.hasNext()) {
        for (itemFormuarioN3 itemFormuarioN3 : iterator.next().item) {
          if (!itemFormuarioN3.getValor().toString().equals("")) {
            if (valor.toString().equals("")) {
              valor = itemFormuarioN3.getValor();
            } else {
              valor = valor + "\n" + itemFormuarioN3.getValor();
            }
            if ( itemFormuarioN3.getListVariablesDinamicasMonitoreo().size() != 0 ){
              for ( Dinamico din : itemFormuarioN3.getListVariablesDinamicasMonitoreo() ) {
                if ( !din.getValor().toString().equals("") ){
                  valor+="\n" + din.getValor();
                }
              }
            }
          }
        }
      }
      ctrl++;
      reviewItems.add(new ReviewItem(pagina.getTitle().toLowerCase(), valor, pagina.getKey()));
    }
    mCurrentReviewItems.addAll(reviewItems);
  }


  /**
   * Static hook for code outside the fragment to rebuild the rows after answers change; the
   * adapter is only notified when one exists.
   */
  public static void actualizar(){
      rellenarCampos();
      if(mReviewAdapter != null) {
        mReviewAdapter.notifyDataSetChanged();
      }
  }

  /**
   * Implemented by the host activity: onGetModel supplies the wizard model, and
   * onEditScreenAfterReview receives the key of the page behind a tapped row.
   */
  public interface Callbacks {
    AbstractWizardModel onGetModel();

    void onEditScreenAfterReview(String pageKey);
  }
}
