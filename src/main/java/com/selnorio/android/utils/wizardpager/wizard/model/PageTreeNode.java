package com.selnorio.android.utils.wizardpager.wizard.model;

import java.util.ArrayList;

/**
 * Common interface for the {@code Page} ({@code PageList}) object in the
 * hierarchy.
 */
public interface PageTreeNode {
    /**
     * Search for the given key and return the corresponding Page object, or
     * null if none matches.
     */
    Page findByKey(String key);

    /**
     * Append to the given list each page of the current sequence.
     */
    void flattenCurrentPageSequence(ArrayList<Page> dest);
}
