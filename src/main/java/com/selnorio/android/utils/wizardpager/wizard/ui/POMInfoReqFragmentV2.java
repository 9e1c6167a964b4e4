/*
 * Shows one monitoring variable on a wizard page as a list of form rows and lets the user add more
 * entries to it. The hosting activity must implement PageFragmentCallbacks, because onAttach
 * stores it before onCreate and onCreateView look up the page by key. onCreateView groups the
 * variable's select options into rows by group number and passes them to a
 * FormularioFaseUnoAdapter, together with this position's item list from the static
 * POMEditWizardActivityV2.valorItemNivelUno. The add button builds a new second-level entry,
 * appends it to that same list and refreshes the adapter, toggling the static activoFocus flag
 * around the work.
 */
package com.selnorio.android.utils.wizardpager.wizard.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnorio.android.R;
import com.selnorio.android.puma.activity.POMEditWizardActivityV2;
import com.selnorio.android.puma.activity.adapters.FormularioFaseUnoAdapter;
import com.selnorio.android.puma.model.POMInfoReqMultipleValueListItem;
import com.selnorio.android.puma.model.SelectMonitoreo;
import com.selnorio.android.puma.model.VariablesMonitoreo;
import com.selnorio.android.puma.model.itemFormuarioN2;
import com.selnorio.android.puma.model.itemFormuarioN3;
import com.selnorio.android.utils.wizardpager.wizard.model.POMInfoReqPageV2;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Fragment for one required-information screen of the POM edit wizard.
 */
public class POMInfoReqFragmentV2 extends Fragment
{

    private static final String ARG_KEY = "key";
    private static final String ARG_POSITION = "position";

    /**
     * Found through mCallbacks by mKey, and used for the title and as the fallback source of
     * mPOMInfoReq.
     */
    private POMInfoReqPageV2 mPage;
    private String mKey;
    // The fragment activity
    private PageFragmentCallbacks mCallbacks;
    // Associated variable to be displayed in the graphical interface for the user to handle it
    private VariablesMonitoreo mPOMInfoReq;
    // Button to add a new POMInfoReqMultipleValueListItem
    private Button btnAgregarInfoRequeridaMultipleValue;
    // List view to show POMInfoReqMultipleValueListItems added by the user
    private RecyclerView lstInfoReqMultiple;
    private static final String TAG = "puma";
    private int year, month, day;
    private Calendar cal;
    /**
     * Index into POMEditWizardActivityV2.valorItemNivelUno, so it must be valid for that list;
     * create sets it directly and onCreate reads it again from the arguments.
     */
    private int position;
    /**
     * Built in onCreateView and refreshed by the add button after it appends a new entry.
     */
    FormularioFaseUnoAdapter formularioFaseUno;
    private void setPOMInfoReq(VariablesMonitoreo AssociatedPOMInfoRequested) {
        this.mPOMInfoReq = AssociatedPOMInfoRequested;
    }


    /**
     * The key and position go into the arguments, and position indexes
     * POMEditWizardActivityV2.valorItemNivelUno. The variable lives in a field; a fragment the system
     * recreates takes it from its page.
     */
    public static POMInfoReqFragmentV2 create(String key, VariablesMonitoreo POMInfoReqToShow, int position) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putInt(ARG_POSITION, position);
        POMInfoReqFragmentV2 fragment = new POMInfoReqFragmentV2();
        fragment.setPOMInfoReq(POMInfoReqToShow);
        fragment.position = position;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A public no-argument constructor lets the system recreate the fragment, which then takes its
     * key and position from the arguments alone.
     */
    public POMInfoReqFragmentV2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retaining the instance across configuration changes keeps mPOMInfoReq, which create
        // sets as a field rather than in the arguments.
        setRetainInstance(true);
        Bundle args = this.getArguments();
        mKey = args.getString(ARG_KEY);
        position = args.getInt(ARG_POSITION);
        // Relies on onAttach having set mCallbacks already; the cast throws ClassCastException if
        // the page for mKey is not a POMInfoReqPageV2.
        mPage = (POMInfoReqPageV2) mCallbacks.onGetPage(mKey);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.pom_edit_wizard_fragment_page_version_dos, container, false);
        // Repeats the lookup so a page that was still null after onCreate gets another chance once
        // the view is built.
        if (mPage == null) {
            Bundle args = this.getArguments();
            mKey = args.getString(ARG_KEY);
            mPage = (POMInfoReqPageV2) mCallbacks.onGetPage(mKey);
        }
        // The variable passed to create takes precedence, and the page's variable is only a
        // fallback; from here on mPOMInfoReq is dereferenced without a null check.
        if (mPOMInfoReq == null && mPage != null) {
            mPOMInfoReq = mPage.getPOMInfoReq();
        }

        btnAgregarInfoRequeridaMultipleValue = (Button) rootView.findViewById(R.id.btnAgregarInfoRequeridaMultipleValue);
        lstInfoReqMultiple = (RecyclerView) rootView.findViewById(R.id.lstInfoReqMultiple);
        //this is the recyclerview

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        lstInfoReqMultiple.setLayoutManager(layoutManager);

        // Only an allow_multiple value of exactly 1 shows the add button; any other value hides it
        // with GONE, so it also takes no layout space.
        if(mPOMInfoReq.getAllow_multiple()==1){
            btnAgregarInfoRequeridaMultipleValue.setVisibility(View.VISIBLE);
        }else{
            btnAgregarInfoRequeridaMultipleValue.setVisibility(View.GONE);
        }


        ArrayList<ArrayList<SelectMonitoreo>> body = new ArrayList<>();
        int totalselect = mPOMInfoReq.getListSelectMonitoreo().size();
        ArrayList<SelectMonitoreo> row = new ArrayList<>();
        int rowCurrent= -1;
        row.clear();
        body.clear();
        // Split the select options into rows by their group number
        for (SelectMonitoreo item : mPOMInfoReq.getListSelectMonitoreo()) {
            // totalselect reaches 0 on the last option, which is when the still-open row is
            // flushed. A new row starts only when the group differs from the previous option's, so
            // options must arrive sorted by group: groups 1,1,2 give rows [a,b] and [c], but 1,2,1
            // give three rows. An empty option list leaves body empty.
            totalselect--;
            if(rowCurrent != item.getGroup()) {
                if(!(row.size()==0)){
                    body.add(row);
                }
                row = new ArrayList<>();
                row.add(item);
                rowCurrent = item.getGroup();
            }else {
                row.add(item);
            }
            if(totalselect==0){
                body.add(row);
            }

        }

        // The title is set only when a page was found; otherwise the title view keeps its layout
        // text.
        if (mPage != null) {
            String title = mPage.getTitle();
            ((TextView) rootView.findViewById(android.R.id.title)).setText(title);
        }
        // Passes this position's item list from the static activity list; the add button later
        // appends to that same list object.
        formularioFaseUno = new FormularioFaseUnoAdapter(
                this.getActivity(),mPOMInfoReq , POMEditWizardActivityV2.valorItemNivelUno.get(position).item , body, position
        );
        lstInfoReqMultiple.setAdapter(formularioFaseUno);
        System.out.println("select " + mPOMInfoReq.getListSelectMonitoreo() );

        /*
        Set a click method for "add" button
         */
        btnAgregarInfoRequeridaMultipleValue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Clears the shared focus flag while the new entry is built; a delayed task below
                // sets it back after one second.
                POMEditWizardActivityV2.activoFocus = false;
                // Hides the soft keyboard using the token of the activity window's decor view,
                // regardless of which view has focus.
                InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                //nivel tres
                ArrayList<itemFormuarioN3> listaItemNivelTres = new ArrayList<>();
                itemFormuarioN3 itemNivelTres;
                // Mirrors the grouping in onCreateView but adds one empty select item per row
                // instead of the options themselves: groups 1,1,2 add two items, one when group 2
                // starts and one at the last option, and an empty option list adds none.
                int totalselect = mPOMInfoReq.getListSelectMonitoreo().size();
                ArrayList<SelectMonitoreo> row = new ArrayList<>();
                int rowCurrent= -1;
                row.clear();
                for (SelectMonitoreo item : mPOMInfoReq.getListSelectMonitoreo()) {
                    totalselect--;
                    if(rowCurrent != item.getGroup()) {
                        if(!(row.size()==0)){
                            itemNivelTres =  new itemFormuarioN3(
                                    0,
                                    "",
                                    mPOMInfoReq.getId(),
                                    "select",
                                    0,
                                    0,
                                    0,
                                    "",
                                    0
                            );
                            listaItemNivelTres.add(itemNivelTres);
                        }
                        row = new ArrayList<>();
                        row.add(item);
                        rowCurrent = item.getGroup();
                    }else {
                        row.add(item);
                    }
                    if(totalselect==0){
                        itemNivelTres =  new itemFormuarioN3(
                                0,
                                "",
                                mPOMInfoReq.getId(),
                                "select",
                                0,
                                0,
                                0,
                                "",
                                0
                        );
                        listaItemNivelTres.add(itemNivelTres);
                    }

                }
                boolean ilimitado;
                // Min and max both 0 mean the variable has no limit.
                if((mPOMInfoReq.getMin()==0) && mPOMInfoReq.getMax()==0){
                    ilimitado=true;
                }else{
                    ilimitado=false;
                }

                boolean isListTypeWithoutValue;
                // Lista, Lista Compuesta2 and Lista N set this flag, and every other type clears
                // it; together with ilimitado it decides whether the value item below is kept.
                if(mPOMInfoReq.getTipo().toString().equals("Lista")){
                    isListTypeWithoutValue = true;
                }else if(mPOMInfoReq.getTipo().toString().equals("Lista Compuesta2")){
                    isListTypeWithoutValue = true;
                }else if(mPOMInfoReq.getTipo().toString().equals("Lista N")){
                    isListTypeWithoutValue = true;
                }
                else{
                    isListTypeWithoutValue =false;
                }
                int addSegundaLista = 0;

                // For Lista Compuesta Doble the first value item carries 1 in its last argument,
                // and a second item carrying 2 with max2 and min2 is appended after it.
                if(mPOMInfoReq.getTipo().toString().equals("Lista Compuesta Doble")){
                    addSegundaLista=1;
                }
                // Value item with the variable's own type and limits. For example, a Lista with
                // min 0 and max 0 has it removed again, leaving only the select items, while a
                // Lista with min 1 keeps it.
                itemNivelTres =  new itemFormuarioN3(
                        0,
                        "",
                        mPOMInfoReq.getId(),
                        mPOMInfoReq.getTipo(),
                        mPOMInfoReq.getMax(),
                        mPOMInfoReq.getMin(),
                        0,
                        "",
                        addSegundaLista
                );
                listaItemNivelTres.add(itemNivelTres);
                if(ilimitado && isListTypeWithoutValue) {
                    listaItemNivelTres.remove(listaItemNivelTres.size() - 1);

                }
                if(mPOMInfoReq.getTipo().toString().equals("Lista Compuesta Doble")){
                    itemNivelTres =  new itemFormuarioN3(
                            0,
                            "",
                            mPOMInfoReq.getId(),
                            mPOMInfoReq.getTipo(),
                            mPOMInfoReq.getMax2(),
                            mPOMInfoReq.getMin2(),
                            0,
                            "",
                            2
                    );
                    listaItemNivelTres.add(itemNivelTres);
                }

                // Wraps all third-level items into one new second-level entry, appended to the
                // list the adapter was given.
                itemFormuarioN2 itemNivelDos=new itemFormuarioN2();
                itemNivelDos.item.addAll(listaItemNivelTres);


                POMEditWizardActivityV2.valorItemNivelUno.get(position).item.add(itemNivelDos);

                // The refresh runs as a later main-thread message, after this click handler has
                // returned.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        formularioFaseUno.notifyDataSetChanged();
                    }
                });

                // new Handler() binds to the current thread's looper, the main one inside a click
                // handler, so the flag is restored on that thread after 1000 ms.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        POMEditWizardActivityV2.activoFocus = true;
                    }
                }, 1000);
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rejecting any other host here lets onCreate and onCreateView use mCallbacks.onGetPage
        // without a type check.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }
        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the activity; page lookups need a
        // new onAttach first.
        mCallbacks = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /*
    Callback for a changed multiple-value item; currently does nothing.
     */
    public void updatePOMInfoReqMultipleValueListItem(int AssociatedAdapterPosition, POMInfoReqMultipleValueListItem AssociatedPOMInfoReqMultipleValueListItem){

    }

    /*
    Inner class that handles variable change and elimination from the graphical interface
     */
    static class POMInfoReqCallback implements POMInfoReqMultipleValuesAdapter.CallbackPOMInfoReqMultipleValuesItemValueChange {
        final POMInfoReqFragmentV2 mFragment;
        /**
         * Both methods pass the adapter position and the new item or adapter unchanged to the
         * fragment's public handlers.
         */
        POMInfoReqCallback(POMInfoReqFragmentV2 fragment) {
            mFragment = fragment;
        }
        public void notifyChanges(int AdapterPosition, POMInfoReqMultipleValueListItem NewItem) {
            mFragment.updatePOMInfoReqMultipleValueListItem(AdapterPosition, NewItem);
        }
        public void deleteItem(int AdapterPosition, POMInfoReqMultipleValuesAdapter POMInfoReqMultipleValuesAdapter) {
            mFragment. deletePOMInfoReqMultipleValueListItem(AdapterPosition, POMInfoReqMultipleValuesAdapter);
        }
    }
    // Callback for a deleted multiple-value item; currently does nothing.
    public void deletePOMInfoReqMultipleValueListItem(int adapterPosition, POMInfoReqMultipleValuesAdapter pomInfoReqMultipleValuesAdapter) {
    }


}
