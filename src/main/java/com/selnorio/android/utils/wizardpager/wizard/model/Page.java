package com.selnorio.android.utils.wizardpager.wizard.model;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * One step of a wizard. The page keeps the values the user entered in its data bundle and tells
 * its ModelCallbacks (the wizard model) whenever they change.
 */
public abstract class Page implements PageTreeNode {
    protected ModelCallbacks mCallbacks;

    /**
     * Current values of the page, saved and restored by AbstractWizardModel under the page key.
     */
    protected Bundle mData = new Bundle();
    protected String mTitle;
    protected boolean mRequired = false;
    private Fragment mFragment;

    protected Page(ModelCallbacks callbacks, String title) {
        mCallbacks = callbacks;
        mTitle = title;
    }

    public Bundle getData() {
        return mData;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public void setRequired(boolean required) {
        mRequired = required;
    }

    public ModelCallbacks getModelCallbacks() {
        return mCallbacks;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * The key is the title. Titles may repeat inside a model (V2 uses the raw variable names), so
     * the n-th page (n > 1) with the same title in its model's sequence gets "title#n". For example,
     * two pages "Plagas" have the keys "Plagas" and "Plagas#2". The key depends only on the order of
     * the pages, so a rebuilt model gives the same keys and save/load still match.
     */
    public String getKey() {
        if (mCallbacks instanceof AbstractWizardModel) {
            int n = 0;
            for (Page page : ((AbstractWizardModel) mCallbacks).getCurrentPageSequence()) {
                if (page.mTitle.equals(mTitle)) {
                    n++;
                }
                if (page == this) {
                    return n > 1 ? mTitle + "#" + n : mTitle;
                }
            }
        }
        return mTitle;
    }

    public abstract Fragment createFragment();

    public abstract void getReviewItems(ArrayList<ReviewItem> dest);

    /**
     * Items used to validate the page before saving. By default the same as the review items, so a
     * page adds one item to each list.
     */
    public void getReviewItemsValidacion(ArrayList<ReviewItem> dest) {
        getReviewItems(dest);
    }

    public abstract boolean isCompleted();

    @Override
    public Page findByKey(String key) {
        return getKey().equals(key) ? this : null;
    }

    @Override
    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        dest.add(this);
    }

    public void notifyDataChanged() {
        mCallbacks.onPageDataChanged(this);
    }

    /**
     * Replaces the page data (AbstractWizardModel.load) and reports the change.
     */
    public void resetData(Bundle data) {
        mData = data;
        notifyDataChanged();
    }
}
