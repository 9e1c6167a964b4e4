package com.selnorio.android.puma.activity.adapters;

import android.view.View;

/**
 * Interface for receiving onItemClick events
 */

public interface RecyclerViewOnItemClickListener {
    /**
     * position is the adapter position at click time. It may be RecyclerView.NO_POSITION.
     */
    void onClick(View v, int position);
}
