package com.selnorio.android.puma.activity.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnorio.android.R;
import com.selnorio.android.puma.model.TemplateCatDeMonitoreo;

import java.util.ArrayList;

/**
 * Lists the monitoring categories by name; a tap on a row goes to the listener with its position.
 */
public class CategoriasMonitoresAdapter extends RecyclerView.Adapter<CategoriasMonitoresAdapter.ViewHolder> {

    private ArrayList<TemplateCatDeMonitoreo> data;
    private RecyclerViewOnItemClickListener recyclerViewOnItemClickListener;

    public CategoriasMonitoresAdapter(Context context, ArrayList<TemplateCatDeMonitoreo> data, RecyclerViewOnItemClickListener listener) {
        this.data = data;
        recyclerViewOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_categoria, parent, false);
        return new ViewHolder(v, recyclerViewOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.txtNombreCategoria.setText(data.get(position).getNameCategory());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txtNombreCategoria;
        private RecyclerViewOnItemClickListener recyclerViewOnItemClickListener;

        public ViewHolder(View itemView, RecyclerViewOnItemClickListener listener) {
            super(itemView);
            txtNombreCategoria = itemView.findViewById(R.id.txtNombreCategoria);
            recyclerViewOnItemClickListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            recyclerViewOnItemClickListener.onClick(v, getAdapterPosition());
        }
    }
}
