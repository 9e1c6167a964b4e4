/*
 * Binds a list of POMInfoReq items to list rows, showing each item's title and tinting rows whose
 * estado is "UPDATE_EN_DISPOSITIVO". Each row's title TextView is cached in a ViewHolder kept in
 * the row's tag, so recycled rows are reused without looking it up again. Tapping a row packs the
 * item's uuid, its value chosen by its tipo code, and its three images with their descriptions
 * into a Bundle. That Bundle is handed to the parent activity's Handler as message 1000.
 */
package com.selnorio.android.puma.activity.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnorio.android.R;
import com.selnorio.android.puma.model.POMInfoReq;
import com.selnorio.android.utils.ImageUtilities;

import java.util.ArrayList;

class POMInfoReqEfficientAdapter extends BaseAdapter {

    private final Handler _handlerOfParentActivity;
    private static final int MSG_MODIFICAR_POM_INFO_REQ = 1000;
    private final LayoutInflater mInflater;
    private final ArrayList<POMInfoReq> mItems;

    /**
     * Holds the title TextView of one inflated row so that binding a recycled row skips
     * findViewById.
     */
    static class ViewHolder {
        TextView lblTitle;
    }

    public POMInfoReqEfficientAdapter(Handler handler, Context context, ArrayList<POMInfoReq> items) {
        mInflater = LayoutInflater.from(context);
        this.mItems = items;
        _handlerOfParentActivity = handler;
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are
        // inserted or removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // The row is inflated with a null parent, so layout parameters on the row layout's
            // root element are not applied here.
            convertView = mInflater.inflate(R.layout.pom_info_req_lista, null);
            holder = new ViewHolder();
            holder.lblTitle = (TextView) convertView.findViewById(R.id.txtInforeqtop);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final POMInfoReq p = mItems.get(position);


        if(holder != null)
            holder.lblTitle.setText(p.getTitle());

        // The else branch is needed because a recycled row still carries the colour it was given
        // for the item it showed before.
        if("UPDATE_EN_DISPOSITIVO".equals(p.getEstado())){
            convertView.setBackgroundColor(ImageUtilities.COLOR_ELEMENTO_MODIFICADO_A_SINCRONIZAR);
        }else{
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        // A new listener is set on every bind so that a click refers to the item p now shown, not
        // to the item a recycled row displayed earlier.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //enviamos los datos del elemento al handler de la actividad padre
                Message message = new Message();
                message.what = MSG_MODIFICAR_POM_INFO_REQ;

                Bundle bundle = new Bundle();

                bundle.putString("POM_INFO_REQ_UUID", p.getUuid());

                // Tipo codes T, L, D and P send the text value under VALOR_TEXTO, and N sends the
                // double under VALOR_NUMERICO. Any other code sends no value key, only the uuid
                // and image fields.
                if(p.getTipo().equals("T") || p.getTipo().equals("L")) {
                    bundle.putString("VALOR_TEXTO", p.getValorTexto());
                    bundle.putString("VALOR_DESC_ORIG_1", p.getValorTexto());
                } else
                if (p.getTipo().equals("N")) {
                    bundle.putDouble("VALOR_NUMERICO", p.getValorNumerico());
                    bundle.putString("VALOR_DESC_ORIG_1", String.valueOf(p.getValorNumerico()));
                } else
                if (p.getTipo().equals("D")) {
                    bundle.putString("VALOR_TEXTO", p.getValorTexto());
                    bundle.putString("VALOR_DESC_ORIG_1", p.getValorTexto());
                } else
                if (p.getTipo().equals("P")) {
                    bundle.putString("VALOR_TEXTO", p.getValorTexto());
                    bundle.putString("VALOR_DESC_ORIG_1", p.getValorTexto());
                }

                // The image arrays and their descriptions are added for every tipo, whether or not
                // a value key was added above.
                bundle.putByteArray("VALOR_IMAGE1", p.getImage());
                bundle.putByteArray("VALOR_IMAGE2", p.getImage2());
                bundle.putByteArray("VALOR_IMAGE3", p.getImage3());
                bundle.putString("VALOR_DESC_IMAGE1", p.getImageDescription());
                bundle.putString("VALOR_DESC_IMAGE2", p.getImageDescription2());
                bundle.putString("VALOR_DESC_IMAGE3", p.getImageDescription3());

                bundle.putString("VALOR_DESC_ORIG_1", p.getImageDescription());
                bundle.putString("VALOR_DESC_ORIG_2", p.getImageDescription2());
                bundle.putString("VALOR_DESC_ORIG_3", p.getImageDescription3());

                message.setData(bundle);
                // dispatchMessage runs the handler's message handling at once on the clicking
                // thread instead of queuing the message, so the parent reacts before onClick
                // returns.
                _handlerOfParentActivity.dispatchMessage(message);
            }
        });

        return convertView;
    }
}
