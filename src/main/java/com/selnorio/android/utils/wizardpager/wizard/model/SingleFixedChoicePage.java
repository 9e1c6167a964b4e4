package com.selnorio.android.utils.wizardpager.wizard.model;

import java.util.ArrayList;

/**
 * Page offering a fixed list of choices. Subclasses give the fragment and the stored form of the
 * selection (MultipleFixedChoicePage keeps a list under the data key "_").
 */
public abstract class SingleFixedChoicePage extends Page {
    protected ArrayList<String> mChoices = new ArrayList<String>();

    public SingleFixedChoicePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    public String getOptionAt(int position) {
        return mChoices.get(position);
    }

    public int getOptionCount() {
        return mChoices.size();
    }
}
