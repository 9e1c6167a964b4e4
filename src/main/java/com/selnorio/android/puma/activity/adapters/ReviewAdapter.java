/*
 * Shows a list of ReviewItem entries as two-text rows in a RecyclerView. Row count and contents
 * are read from the given list at each count and bind, so rows follow whatever the list holds when
 * RecyclerView asks. The listener is handed to every ViewHolder at creation, so all rows report
 * taps through the same object.
 */
package com.selnorio.android.puma.activity.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnorio.android.R;
import com.selnorio.android.utils.wizardpager.wizard.model.ReviewItem;

import java.util.List;

/**
 * Rows of the wizard review step: the title of each page and its value. A tap on a row is passed to
 * the listener with the row position.
 */
public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ViewHolder> {

    /**
     * Held by reference: the review fragments refill this same list and call notifyDataSetChanged.
     */
    private List<ReviewItem> data;
    private RecyclerViewOnItemClickListener recyclerViewOnItemClickListener;

    public ReviewAdapter(List<ReviewItem> data, RecyclerViewOnItemClickListener listener) {
        this.data = data;
        recyclerViewOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView add the row itself, while passing
        // parent still applies the row layout's params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_review_item, parent, false);
        return new ViewHolder(v, recyclerViewOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // RecyclerView passes a position in 0..getItemCount()-1, so the list must not shrink
        // before a notify call and the next bind.
        ReviewItem item = data.get(position);
        holder.txtReviewTitulo.setText(item.getTitle());
        holder.txtReviewValor.setText(item.getDisplayValue());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txtReviewTitulo;
        public TextView txtReviewValor;

        private RecyclerViewOnItemClickListener recyclerViewOnItemClickListener;

        public ViewHolder(View itemView, RecyclerViewOnItemClickListener listener) {
            super(itemView);
            txtReviewTitulo = itemView.findViewById(R.id.txtReviewTitulo);
            txtReviewValor = itemView.findViewById(R.id.txtReviewValor);
            recyclerViewOnItemClickListener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or the data changed before layout, and the listener receives that value as
            // is.
            recyclerViewOnItemClickListener.onClick(v, getAdapterPosition());
        }
    }
}
