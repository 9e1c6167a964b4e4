/*
 * Shows a list of Precipitacion records in a RecyclerView, one row per record with its value, and
 * lets the user delete records that are not yet synced. onBindViewHolder fills each row and shows
 * the edit and delete icons only for unsynced records. The delete icon opens a confirmation dialog
 * whose positive button does three things in order: it deletes the record in a database
 * transaction, drops the row from the list through removeItem, and removes the matching green
 * event from the calendar held by Precipitaciones. A tap on a whole row goes to the
 * RecyclerViewOnItemClickListener given to the constructor, along with the row's current adapter
 * position.
 */
package com.selnorio.android.puma.activity.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.sundeepk.compactcalendarview.domain.Event;
import com.selnorio.android.R;
import com.selnorio.android.puma.PumaApp;
import com.selnorio.android.puma.activity.Precipitaciones;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.Precipitacion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class PrecipitacionesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list passed to the constructor is stored by reference, not copied, so removeItem also
     * removes the entry from the caller's list; getItemCount reads its size.
     */
    private List<Precipitacion> data;
    /**
     * Activity used as the context of the delete confirmation dialog.
     */
    Activity Mcontext;
    private RecyclerViewOnItemClickListener recyclerViewOnItemClickListener;

    public PrecipitacionesAdapter(Activity context, List<Precipitacion> data, RecyclerViewOnItemClickListener listener) {

        this.data = data;
        this.Mcontext = context;
        recyclerViewOnItemClickListener = listener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_precipitacion, parent, false);
            // Every holder gets the same listener, so row taps from all rows arrive at one place.
            ViewHolder viewHolder = new ViewHolder(v, recyclerViewOnItemClickListener);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final Precipitacion item = data.get(position);
            ViewHolder v = (ViewHolder) holder;
            v.itemValue.setText("Precipitación: " + item.getPrecipitacionValor());
            System.out.println("sincronizar "+item.getSincronizar());
            // Icons show only when the flag is a non-null string other than "true": "false" shows
            // them, while "true" and null hide them. Both branches set visibility because a
            // recycled holder keeps whatever visibility it had for its previous record.
            if (item.getSincronizar()!=null && !item.getSincronizar().equals("true")) {
                v.imgEdit.setVisibility(View.VISIBLE);
                v.imgDelete.setVisibility(View.VISIBLE);
            }else{
                v.imgEdit.setVisibility(View.GONE);
                v.imgDelete.setVisibility(View.GONE);
            }

            // The listener is set again on every bind, so a recycled holder deletes the record it
            // now shows; item is captured as final for the dialog callback.
            v.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    new AlertDialog.Builder(Mcontext)
                            .setTitle("Eliminar precipitación")
                            .setMessage("¿Estás seguro de que deseas eliminar esta precipitación?")

                            // Specifying a listener allows you to take an action before dismissing the dialog.
                            // The dialog is automatically dismissed when a dialog button is clicked.
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The delete runs as beginTransaction, the delete, commit and
                                    // then endTransaction, in that order. The list and calendar
                                    // are updated only after these calls return.
                                    PumaTransactionHelper txHelper = new PumaTransactionHelper(PumaApp.getContext());
                                    txHelper.beginTransaction();
                                    txHelper.eliminarPrecipitacion(item);
                                    txHelper.commit();
                                    txHelper.endTransaction();

                                    // the bound position may be stale after earlier removals
                                    int currentPosition = holder.getAdapterPosition();
                                    // getAdapterPosition is NO_POSITION (-1) once the holder no
                                    // longer maps to a row, for example after its row was removed;
                                    // in that case the list is left unchanged.
                                    if (currentPosition != RecyclerView.NO_POSITION) {
                                        removeItem(currentPosition);
                                    }
                                    // Dates are parsed month first, then day, then a four-digit
                                    // year. If parsing fails, the stack trace is printed and the
                                    // calendar keeps its event, although the database row and list
                                    // entry are already gone.
                                    SimpleDateFormat formatter = new SimpleDateFormat ("MM/dd/yyyy");
                                    try {
                                        // The event is built from the same colour, the record's
                                        // parsed time and the data value 1, then passed to
                                        // removeEvent on the calendar view that Precipitaciones
                                        // holds statically.
                                        Event ev1 = new Event(Color.parseColor("#ff43A047"), formatter.parse(item.getFecha()).getTime(), Integer.valueOf(1));
                                        Precipitaciones.compactCalendarView.removeEvent(ev1);
                                        Precipitaciones.compactCalendarView.invalidate();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })

                            // A null listener allows the button to dismiss the dialog and take no further action.
                            .setNegativeButton(android.R.string.no, null)
                            .setIcon(android.R.drawable.ic_delete)
                            .show();

                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * position must be between 0 and size-1, otherwise List.remove throws
     * IndexOutOfBoundsException. notifyItemRemoved makes RecyclerView animate out only that row.
     */
    public void removeItem(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemViewType(final int position) {
        // Every row reports view type 1, so onCreateViewHolder always builds the same ViewHolder
        // and the instanceof check in onBindViewHolder always passes.
        int ret = 1;

        return ret;
    }


    // VIEW HOLDER REAL ITEM
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView itemValue;
        public ImageView imgEdit;
        public ImageView imgDelete;

        private RecyclerViewOnItemClickListener recyclerViewOnItemClickListener;

        /**
         * Looks up the row's views once so that each bind can reuse them, and makes this holder
         * the click listener for the whole row view.
         */
        public ViewHolder(View itemView, RecyclerViewOnItemClickListener listener) {
            super(itemView);
            itemValue = itemView.findViewById(R.id.itemValue);
            imgEdit = itemView.findViewById(R.id.imgEdit);
            imgDelete = itemView.findViewById(R.id.imgDelete);
            recyclerViewOnItemClickListener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the live adapter position, which is NO_POSITION (-1) while the row is being
            // removed; the listener receives that value unchanged.
            recyclerViewOnItemClickListener.onClick(v, getAdapterPosition());
        }
    }
}
