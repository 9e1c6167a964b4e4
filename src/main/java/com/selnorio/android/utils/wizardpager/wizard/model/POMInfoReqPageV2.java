/*
 * Page that passes a VariablesMonitoreo record and a position into a POMInfoReqFragmentV2. It
 * writes nothing into the page data, and its review methods add no items to the list they receive.
 */
package com.selnorio.android.utils.wizardpager.wizard.model;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.selnorio.android.puma.model.VariablesMonitoreo;
import com.selnorio.android.utils.wizardpager.wizard.ui.POMInfoReqFragmentV2;

import java.util.ArrayList;

public class POMInfoReqPageV2 extends Page {

	
	private VariablesMonitoreo mPOMInfoReq;
	/**
	 * Passed unchanged to the fragment when it is created.
	 */
	private int position;

    public VariablesMonitoreo getPOMInfoReq() {
		return mPOMInfoReq;
	}

	public POMInfoReqPageV2(ModelCallbacks callbacks, String title, VariablesMonitoreo requiredInfoPOIValue,
			int position) {
		super(callbacks, title);
		mPOMInfoReq = requiredInfoPOIValue;
		this.position = position;
	}

	@Override
	public Fragment createFragment() {
		// The fragment receives the page key, the record and the position, and setFragment keeps a
		// reference to it on the page.
		POMInfoReqFragmentV2 pomInfoReqFragment = POMInfoReqFragmentV2.create(getKey(), mPOMInfoReq, position);
		this.setFragment(pomInfoReqFragment);
		return pomInfoReqFragment;
	}

	@Override
	public void getReviewItems(ArrayList<ReviewItem> dest) {

	}

	@Override
	public void getReviewItemsValidacion(ArrayList<ReviewItem> dest) {

	}

	@Override
	public boolean isCompleted() {
		String valorKey = "";

		return !TextUtils.isEmpty(valorKey);
	}
}
