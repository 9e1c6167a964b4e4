// Stand-in for AndroidImageSlider's pager (com.daimajia.slider.library.Tricks.ViewPagerEx); the
// served com.daimajia.slider:library lacks members the app calls, so the slider classes the app
// uses are replaced together. Here it is androidx's ViewPager, with the listener type the app
// implements.
package com.daimajia.slider.library.Tricks;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerEx extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public ViewPagerEx(Context context) {
        super(context);
    }
}
