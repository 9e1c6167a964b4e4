/*
 * Lists lots in a RecyclerView as rows of a description and a checkbox, letting the user mark
 * which lots a form applies to. Each row shows a lot from listaLotes, while the checkbox reads and
 * writes the selectedForm flag on POMEditWizardActivityV2.lotes at the same position, so both
 * lists must line up by index.
 */
package com.selnorio.android.puma.activity.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnorio.android.R;
import com.selnorio.android.puma.activity.POMEditWizardActivityV2;
import com.selnorio.android.puma.model.Lote;

import java.util.ArrayList;

public class LotesFormulario extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    ArrayList<Lote> listaLotes = new ArrayList<Lote>();
    Activity Mcontext ;

    public LotesFormulario(Activity mcontext, ArrayList<Lote> listaLotes) {
        Mcontext = mcontext;
        this.listaLotes = listaLotes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {



                // Every row uses the same item_lotes layout, matching the single view type
                // returned by getItemViewType.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lotes, parent, false);
                return new ViewHolder(view);
            }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {
           ViewHolder Vholder = ((ViewHolder) holder);


            Lote lote = listaLotes.get(position);
            Vholder.itemValue.setText(lote.getDescripcion());
            // The click uses the position bound at this moment: it stores the box's new checked
            // state on that lot and redraws all rows.
            Vholder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    android.widget.CheckBox cb = (( CheckBox ) view );
                    POMEditWizardActivityV2.lotes.get(position).setSelectedForm(cb.isChecked());
                    notifyDataSetChanged();
                    }
                });
            // Set on every bind because a recycled row still shows the previous lot's checkbox
            // state.
            Vholder.checkBox.setChecked(POMEditWizardActivityV2.lotes.get(position).isSelectedForm());
            }
        }


    @Override
    public int getItemCount() {
        return listaLotes.size();
    }
    @Override
    public int getItemViewType(int position) {
        return 1;
    }
    /**
     * Finds the row's views once, when the holder is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
                                           public TextView itemValue;
                                           public RelativeLayout contLotes ;
                                           public CheckBox checkBox;
        public ViewHolder(View v) {
            super(v);
            itemValue  = (TextView) v.findViewById(R.id.itemValue);
            contLotes = (RelativeLayout) v.findViewById(R.id.contLotes);
            checkBox = (CheckBox) v.findViewById(R.id.checkBox);

        }
    }


}
