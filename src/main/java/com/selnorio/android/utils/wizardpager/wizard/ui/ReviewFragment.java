/*
 * Shows the wizard's answers as a list on a review page and lets the user share them as plain
 * text. The host activity must implement Callbacks; onAttach takes the wizard model from it,
 * registers for changes and builds the list at once. Every later page-tree or page-data change
 * rebuilds the same list in place. Tapping a row asks the activity to reopen the page with that
 * row's key. Sharing writes a header from static fields of the wizard activity and database
 * lookups, then one block per listed item.
 */
package com.selnorio.android.utils.wizardpager.wizard.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnorio.android.R;
import com.selnorio.android.puma.activity.POMEditWizardActivity;
import com.selnorio.android.puma.activity.adapters.RecyclerViewOnItemClickListener;
import com.selnorio.android.puma.activity.adapters.ReviewAdapter;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.utils.wizardpager.wizard.model.AbstractWizardModel;
import com.selnorio.android.utils.wizardpager.wizard.model.ModelCallbacks;
import com.selnorio.android.utils.wizardpager.wizard.model.Page;
import com.selnorio.android.utils.wizardpager.wizard.model.ReviewItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A page to show a "review" of the data entered in the wizard.
 */
public class ReviewFragment extends Fragment implements ModelCallbacks {
  private Callbacks mCallbacks;
  private AbstractWizardModel mWizardModel;
  /**
   * Filled in place by onPageDataChanged; the adapter is built over this same list object, so it
   * is cleared and refilled rather than reassigned.
   */
  private List<ReviewItem> mCurrentReviewItems = new ArrayList<>();
  private ReviewAdapter mReviewAdapter;
  RecyclerView listView;
  private LinearLayoutManager layoutManager;
  ImageView share;
  /**
   * Set to true in onCreateView and never reset here, so onPrepareOptionsMenu hides the take-photo
   * action from then on.
   */
  private Boolean hideCameraIcon = false;
  Boolean bandera = false;
  /**
   * Pages whose title contains this text, compared case-insensitively, are left out of the review
   * list.
   */
  String singleWord = "Campo invisible";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mCurrentReviewItems.clear();

    // Maps a tapped position to its item in mCurrentReviewItems and hands that item's page key to
    // the activity; mCallbacks is only set between onAttach and onDetach.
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
    // Set before invalidateOptionsMenu so the rebuilt menu already hides the camera action.
    hideCameraIcon = true;

    getActivity().invalidateOptionsMenu();
    bandera = true;
    return rootView;
  }

  /**
   * The header holds template title, field, lot, producer and the current time on a 12-hour clock
   * with an am/pm marker, then a divider and each listed item's title and value. The text goes out
   * as a plain-text ACTION_SEND through a chooser, so the user picks the receiving app.
   */
  private void compartir(){
    String date = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault()).format(new Date());
    String texto = "";
    texto+="Plantilla de monitoreo:\n";
    texto+=POMEditWizardActivity.tituloMonitoreo;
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

    for (ReviewItem reviewItem : mCurrentReviewItems) {
      // Add the title of this item
      texto+=reviewItem.getTitle();
      texto+=":\n";
      // Removes every literal "null" substring: "null" becomes empty and is shown as "(None)",
      // while "null kg" becomes " kg".
      String displayValue = reviewItem.getDisplayValue().replace("null","");

      if (TextUtils.isEmpty(displayValue)) {
        displayValue = "(None)";
      }

      texto+=displayValue;
      texto+="\n\n";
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
      return dbHelper.buscaProductor(POMEditWizardActivity.layerProductorId).getRazonSocial();
    }finally {
      dbHelper.close();
    }
  }
  private String getCampo(){
    PumaDBHelper dbHelper = new PumaDBHelper(getActivity());
    try{
      return dbHelper.buscarCampo(
          POMEditWizardActivity.layerProductorId,
          POMEditWizardActivity.layerCampoId).getDescripcion();
    }finally {
      dbHelper.close();
    }
  }
  private String getLote(){
    PumaDBHelper dbHelper = new PumaDBHelper(getActivity());
    try{
      return dbHelper.buscarLote(
          POMEditWizardActivity.layerProductorId,
          POMEditWizardActivity.layerCampoId,
          POMEditWizardActivity.layerLoteId).getDescripcion();
    }finally {
      dbHelper.close();
    }
  }

  /**
   * Throws ClassCastException unless the activity implements Callbacks. It runs before onCreate,
   * so the first rebuild here finds mReviewAdapter still null and takes the delayed path in
   * onPageDataChanged.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    if (!(activity instanceof Callbacks)) {
      throw new ClassCastException("Activity must implement fragment's callbacks");
    }

    mCallbacks = (Callbacks) activity;

    mWizardModel = mCallbacks.onGetModel();
    mWizardModel.registerListener(this);
    onPageTreeChanged();
  }

  @Override
  public void onPageTreeChanged() {
    onPageDataChanged(null);
  }

  /**
   * Drops the activity reference and unregisters, so the model stops calling back into a detached
   * fragment.
   */
  @Override
  public void onDetach() {
    super.onDetach();
    mCallbacks = null;
    bandera = false;
    mWizardModel.unregisterListener(this);
  }

  /**
   * Ignores changedPage and rebuilds the whole list. Every page adds its review items to one list,
   * then the nth page is paired with the nth item, so each page must add exactly one item in
   * sequence order. Example: pages "Plagas", "Campo invisible 1", "Riego" yield items 0, 1, 2, and
   * items 0 and 2 are kept.
   */
  @Override
  public void onPageDataChanged(Page changedPage) {
    ArrayList<ReviewItem> reviewItems = new ArrayList<>();
    for (Page page : mWizardModel.getCurrentPageSequence()) {
      page.getReviewItems(reviewItems);
    }

    Integer ctrl = 0;
    mCurrentReviewItems.clear();
    for (Page pa : mWizardModel.getCurrentPageSequence()) {
      int i = pa.getTitle().toLowerCase().indexOf(singleWord.toLowerCase());
      if (i==-1) {
        mCurrentReviewItems.add(reviewItems.get(ctrl));
      }
      ctrl++;
    }


    // Si el adapter ya existe se actualiza; si no, se esperan 0.4 segundos,
    // se define el adapter y se cargan las variables por primera vez
    if(mReviewAdapter != null) {
      // Se notifica siempre, también cuando la lista de Review queda vacía
      mReviewAdapter.notifyDataSetChanged();
    }else {
      // The task runs once on a background thread after 400 ms. It cancels the timer to end that
      // thread, returns if the fragment is detached, and otherwise does the view work on the UI
      // thread.
      final Timer timer = new Timer();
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
              // Rebuilt again because the model may have changed during the delay, with the same
              // pairing and title filter as above.
              ArrayList<ReviewItem> reviewItems = new ArrayList<>();
              for (Page page : mWizardModel.getCurrentPageSequence()) {
                page.getReviewItems(reviewItems);
              }

              Integer ctrl = 0;
              mCurrentReviewItems.clear();
              for (Page pa : mWizardModel.getCurrentPageSequence()) {
                int i = pa.getTitle().toLowerCase().indexOf(singleWord.toLowerCase());
                if (i==-1) {
                  mCurrentReviewItems.add(reviewItems.get(ctrl));
                }
                ctrl++;
              }
              // When nothing passes the filter, no adapter is built and the list view keeps the
              // one set in onCreateView.
              if (mCurrentReviewItems.size() != 0) {
                mReviewAdapter = new ReviewAdapter(mCurrentReviewItems, new RecyclerViewOnItemClickListener() {
                  @Override
                  public void onClick(View view, int position) {
                    mCallbacks.onEditScreenAfterReview(mCurrentReviewItems.get(position).getPageKey());
                  }
                });
                layoutManager = new LinearLayoutManager(getContext());
                listView.setLayoutManager(layoutManager);
                // onCreateView already added a divider, so the count check keeps a second one from
                // being stacked.
                if (listView.getItemDecorationCount() == 0) {
                  DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(listView.getContext(),
                    layoutManager.getOrientation());
                  listView.addItemDecoration(dividerItemDecoration);
                }
                listView.setAdapter(mReviewAdapter);
              }
            }
          });
        }
      }, 400);
    }
  }

  public static void actualizar(){

  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    if (hideCameraIcon) {
      MenuItem menuItem = menu.findItem(R.id.action_take_photo);
      menuItem.setVisible(false);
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
