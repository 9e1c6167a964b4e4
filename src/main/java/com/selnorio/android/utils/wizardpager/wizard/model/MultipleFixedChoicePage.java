/*
 * Multiple-choice page that shows a MultipleChoiceFragment, stores the chosen strings as a list
 * under the "_" key of its data, and treats that list as both its review text and its completion
 * test.
 */
package com.selnorio.android.utils.wizardpager.wizard.model;

import androidx.fragment.app.Fragment;

import com.selnorio.android.utils.wizardpager.wizard.ui.MultipleChoiceFragment;

import java.util.ArrayList;

public class MultipleFixedChoicePage extends SingleFixedChoicePage {
    public MultipleFixedChoicePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return MultipleChoiceFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        StringBuilder sb = new StringBuilder();
        // Joins the selections with ", ", so [Red, Blue] gives "Red, Blue"; a null or empty list
        // still adds a review item, with an empty value.
        ArrayList<String> selections = mData.getStringArrayList("_");
        if (selections != null && selections.size() > 0) {
            for (String selection : selections) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(selection);
            }
        }

        dest.add(new ReviewItem(getTitle(), sb.toString(), getKey()));
    }

    @Override
    public boolean isCompleted() {
        // Complete only when at least one selection is stored.
        ArrayList<String> selections = mData.getStringArrayList("_");
        return selections != null && selections.size() > 0;
    }
}
