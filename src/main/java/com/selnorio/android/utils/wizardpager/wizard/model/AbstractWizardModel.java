package com.selnorio.android.utils.wizardpager.wizard.model;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Wizard model over the root page list built by the subclass. Its pages report to it, and it passes
 * every page-data or page-tree change on to the registered listeners (the wizard activity and its
 * review fragment).
 */
public abstract class AbstractWizardModel implements ModelCallbacks {
    protected Context mContext;

    private List<ModelCallbacks> mListeners = new ArrayList<ModelCallbacks>();
    protected PageList mRootPageList;

    /**
     * onNewRootPageList runs here, before the subclass fields are set, so subclasses return an
     * empty list at this point and build the real one later.
     */
    public AbstractWizardModel(Context context) {
        mContext = context;
        mRootPageList = onNewRootPageList();
    }

    protected abstract PageList onNewRootPageList();

    @Override
    public void onPageDataChanged(Page page) {
        // A copy is walked, because a listener may unregister itself (a fragment detached by the
        // pager) while it is being notified.
        for (ModelCallbacks listener : new ArrayList<ModelCallbacks>(mListeners)) {
            listener.onPageDataChanged(page);
        }
    }

    @Override
    public void onPageTreeChanged() {
        for (ModelCallbacks listener : new ArrayList<ModelCallbacks>(mListeners)) {
            listener.onPageTreeChanged();
        }
    }

    public Page findByKey(String key) {
        return mRootPageList.findByKey(key);
    }

    /**
     * Restores the data of every page from a bundle written by save. Keys with no page in the
     * current tree are skipped.
     */
    public void load(Bundle savedValues) {
        for (String key : savedValues.keySet()) {
            Page page = mRootPageList.findByKey(key);
            if (page != null) {
                page.resetData(savedValues.getBundle(key));
            }
        }
    }

    public void registerListener(ModelCallbacks listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(ModelCallbacks listener) {
        mListeners.remove(listener);
    }

    /**
     * One bundle per page of the current sequence, stored under the page key.
     */
    public Bundle save() {
        Bundle bundle = new Bundle();
        for (Page page : getCurrentPageSequence()) {
            bundle.putBundle(page.getKey(), page.getData());
        }
        return bundle;
    }

    /**
     * The pages of the root list in order, each subtree flattened in place.
     */
    public List<Page> getCurrentPageSequence() {
        ArrayList<Page> flattened = new ArrayList<Page>();
        mRootPageList.flattenCurrentPageSequence(flattened);
        return flattened;
    }
}
