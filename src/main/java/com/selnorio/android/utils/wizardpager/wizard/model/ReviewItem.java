package com.selnorio.android.utils.wizardpager.wizard.model;

/**
 * One row of the review step: a title, the value to show and the key of the page it comes from.
 */
public class ReviewItem {
    private String mTitle;
    private String mDisplayValue;
    private String mPageKey;

    public ReviewItem(String title, String displayValue, String pageKey) {
        mTitle = title;
        mDisplayValue = displayValue;
        mPageKey = pageKey;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDisplayValue() {
        return mDisplayValue;
    }

    public String getPageKey() {
        return mPageKey;
    }
}
