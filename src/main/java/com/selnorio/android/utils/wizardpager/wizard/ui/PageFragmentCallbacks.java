package com.selnorio.android.utils.wizardpager.wizard.ui;

import com.selnorio.android.utils.wizardpager.wizard.model.Page;

/**
 * Looks up a wizard page by its key.
 */
public interface PageFragmentCallbacks {
    Page onGetPage(String key);

}
