/*
 * Listener that pages notify when their data or page tree changes.
 */
package com.selnorio.android.utils.wizardpager.wizard.model;

public interface ModelCallbacks {
    void onPageDataChanged(Page page);
    void onPageTreeChanged();
}
