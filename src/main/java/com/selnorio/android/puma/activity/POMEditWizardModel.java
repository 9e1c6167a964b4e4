/*
 * Turns a list of POMInfoReq items into wizard pages, one optional POMInfoReqPage per item, in
 * list order. setInfoRequeridas stores the list and rebuilds the inherited mRootPageList, which
 * getPageList then returns.
 */
package com.selnorio.android.puma.activity;

import android.content.Context;

import com.selnorio.android.puma.model.POMInfoReq;
import com.selnorio.android.utils.wizardpager.wizard.model.AbstractWizardModel;
import com.selnorio.android.utils.wizardpager.wizard.model.POMInfoReqPage;
import com.selnorio.android.utils.wizardpager.wizard.model.PageList;

import java.util.ArrayList;

public class POMEditWizardModel extends AbstractWizardModel {
    private ArrayList<POMInfoReq> mInfoRequerida;

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to regData show through
     * getInfoRequeridas but not in pages already built.
     */
    public void setInfoRequeridas(ArrayList<POMInfoReq> regData){
        mInfoRequerida = regData;
        mRootPageList = onNewRootPageList();
    }

    public POMEditWizardModel(Context context) {
        super(context);
    }

    public PageList getPageList() {
        return mRootPageList;
    }

    public ArrayList<POMInfoReq> getInfoRequeridas(){
        return mInfoRequerida;
    }

    @Override
    protected PageList onNewRootPageList() {
        PageList page_list = new PageList();
        ArrayList<POMInfoReqPage> temp = new ArrayList<>();
        // Until setInfoRequeridas has run, the list is null and this returns an empty PageList.
        if(mInfoRequerida != null){
            // Sufijo creciente para que cada titulo de pagina sea unico
            String auxIndex = "";
            for (POMInfoReq pom : mInfoRequerida) {
                // The suffix grows by "-_" per item, so two items both titled "A" become "A-_" and
                // "A-_-_".
                auxIndex = auxIndex + "-_";
                POMInfoReqPage page = new POMInfoReqPage(this, pom.getTitle() + auxIndex, pom);
                page.setRequired(false);
                page_list.add(page);
            }
        }

        return page_list;
    }
}
