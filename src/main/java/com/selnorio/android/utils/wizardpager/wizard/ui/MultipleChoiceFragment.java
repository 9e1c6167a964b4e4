/*
 * Lists a wizard page's choices with checkboxes and writes the checked set back into that page.
 * The fragment holds only the page key in its arguments, so after recreation it finds the page
 * again. onAttach takes the host activity as PageFragmentCallbacks, onCreate asks it for the page
 * by that key and copies the options, and onViewCreated re-checks the saved ones. Each click then
 * rebuilds the stored list. onCreate relies on onAttach having set mCallbacks first, which is the
 * order the fragment lifecycle runs them in.
 */
package com.selnorio.android.utils.wizardpager.wizard.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.selnorio.android.utils.wizardpager.wizard.model.SingleFixedChoicePage;

import java.util.ArrayList;

/**
 * Shows the choices of a fixed-choice page as a multiple-choice list. The checked choices are kept
 * in the page data under "_" (as MultipleFixedChoicePage reads them) and the page reports every
 * change.
 */
public class MultipleChoiceFragment extends ListFragment {
    private static final String ARG_KEY = "key";

    private PageFragmentCallbacks mCallbacks;
    private String mKey;
    private SingleFixedChoicePage mPage;
    private ArrayList<String> mChoices = new ArrayList<String>();

    /**
     * The key goes into the arguments bundle rather than a field, so it is still there when the
     * system recreates the fragment.
     */
    public static MultipleChoiceFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        MultipleChoiceFragment fragment = new MultipleChoiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public MultipleChoiceFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must hand out pages by key, so any other host fails here at attach time.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mKey = getArguments().getString(ARG_KEY);
        // The cast assumes the key names a SingleFixedChoicePage; a page of another type throws
        // ClassCastException here.
        mPage = (SingleFixedChoicePage) mCallbacks.onGetPage(mKey);

        for (int i = 0; i < mPage.getOptionCount(); i++) {
            mChoices.add(mPage.getOptionAt(i));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = getListView();
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setListAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_multiple_choice,
                android.R.id.text1,
                mChoices));

        // Choices stored earlier are checked again.
        ArrayList<String> selections = mPage.getData().getStringArrayList("_");
        if (selections != null) {
            for (int i = 0; i < mChoices.size(); i++) {
                listView.setItemChecked(i, selections.contains(mChoices.get(i)));
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The ListView has already toggled the clicked row when this runs, so the checked
        // positions include this click. The array can keep entries that are now false, which is
        // why valueAt is tested. Keys come out in ascending position order, so checking row 2 and
        // then row 0 stores [choice 0, choice 2].
        SparseBooleanArray checkedPositions = getListView().getCheckedItemPositions();
        ArrayList<String> selections = new ArrayList<String>();
        for (int i = 0; i < checkedPositions.size(); i++) {
            if (checkedPositions.valueAt(i)) {
                selections.add(mChoices.get(checkedPositions.keyAt(i)));
            }
        }

        // The whole list is replaced on every click, so unchecking everything stores an empty list
        // rather than removing the key.
        mPage.getData().putStringArrayList("_", selections);
        mPage.notifyDataChanged();
    }
}
