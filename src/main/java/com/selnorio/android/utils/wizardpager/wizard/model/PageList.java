/*
 * Holds an ordered list of pages that is itself a tree node, passing key lookups and sequence
 * flattening to each page in list order.
 */
package com.selnorio.android.utils.wizardpager.wizard.model;

import java.util.ArrayList;

/**
 * Collection of page objects, implemented as an {@code ArrayList}.
 */
public class PageList extends ArrayList<Page> implements PageTreeNode {
    private static final long serialVersionUID = -7672489189172213174L;

    public PageList() {
    }

    public PageList(Page... pages) {
        for (Page page : pages) {
            add(page);
        }
    }

    @Override
    public Page findByKey(String key) {
        // Returns the first match in list order, so earlier pages win on duplicate keys; returns
        // null when empty or unmatched.
        for (Page page : this) {
            Page found = page.findByKey(key);
            if (found != null) return found;
        }
        return null;
    }

    @Override
    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        for (Page page : this) {

            page.flattenCurrentPageSequence(dest);
        }
    }
}
