/*
 * Builds wizard pages from VariablesMonitoreo items, one optional POMInfoReqPageV2 per item,
 * titled with the item's name and given its 0-based position. setInfoRequeridas copies the items
 * into a list the model owns and rebuilds the inherited mRootPageList, which getPageList returns.
 */
package com.selnorio.android.puma.activity;

import android.content.Context;
import android.util.Log;

import com.selnorio.android.puma.model.VariablesMonitoreo;
import com.selnorio.android.utils.wizardpager.wizard.model.AbstractWizardModel;
import com.selnorio.android.utils.wizardpager.wizard.model.POMInfoReqPageV2;
import com.selnorio.android.utils.wizardpager.wizard.model.PageList;

import java.util.ArrayList;

public class POMEditWizardModelV2 extends AbstractWizardModel {
    private ArrayList<VariablesMonitoreo> mInfoRequerida = new ArrayList<>();

    public POMEditWizardModelV2(Context context) {
        super(context);
    }

    /**
     * Copies the entries, so later changes to regData do not reach this model; regData must be
     * non-null because addAll dereferences it.
     */
    public void setInfoRequeridas(ArrayList<VariablesMonitoreo> regData) {
        mInfoRequerida.clear();
        mInfoRequerida.addAll(regData);
        mRootPageList = onNewRootPageList();
    }

    public PageList getPageList() {
        return mRootPageList;
    }

    public ArrayList<VariablesMonitoreo> getInfoRequeridas() {
        return mInfoRequerida;
    }

    @Override
    protected PageList onNewRootPageList() {
        PageList pageList1 = new PageList();
        // Field initializers run after super(context), so if this method runs during the
        // superclass constructor the list is still null and an empty PageList comes back.
        if (mInfoRequerida != null) {
            int index = 0;
            for (VariablesMonitoreo variablesMonitoreo : mInfoRequerida) {
                String aux = variablesMonitoreo.getName();
                // The index counts from 0 in iteration order, so the third item gets 2.
                POMInfoReqPageV2 page = new POMInfoReqPageV2(this, aux, variablesMonitoreo, index);
                Log.d("onNewRootPageList", page.getTitle());
                page.setRequired(false);
                pageList1.add(page);
                ++index;
            }
        }

        return pageList1;
    }
}
