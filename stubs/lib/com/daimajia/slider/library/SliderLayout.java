// Stand-in for AndroidImageSlider's slider (com.daimajia.slider.library.SliderLayout); the served
// com.daimajia.slider:library lacks members the app calls, so the slider classes the app uses are
// replaced together. Only the members the app calls: slides added with addSlider are paged by
// swiping (a ViewPagerEx), with a dot indicator of the current slide; the current slide and its
// position can be read. This stand-in never cycles on its own, so stopAutoCycle has nothing to stop.
package com.daimajia.slider.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;

public class SliderLayout extends RelativeLayout {
    private final ViewPagerEx mViewPager;
    private final TextView mIndicator;
    private final ArrayList<BaseSliderView> mSliders = new ArrayList<>();
    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mSliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = mSliders.get(position).getView();
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    public enum Transformer {
        /** Slides move side by side, the pager's own animation. */
        Default
    }

    public enum PresetIndicators {
        /** Dots centred at the bottom. */
        Center_Bottom
    }

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPagerEx(context);
        mViewPager.setAdapter(mAdapter);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicator = new TextView(context);
        mIndicator.setVisibility(View.GONE);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    public void addSlider(BaseSliderView slider) {
        mSliders.add(slider);
        mAdapter.notifyDataSetChanged();
        updateIndicator();
    }

    public void setPresetTransformer(Transformer transformer) {
        mViewPager.setPageTransformer(false, null);
    }

    public void setPresetIndicator(PresetIndicators presetIndicator) {
        LayoutParams params = (LayoutParams) mIndicator.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mIndicator.setLayoutParams(params);
        mIndicator.setGravity(Gravity.CENTER);
        mIndicator.setVisibility(View.VISIBLE);
        updateIndicator();
    }

    public void stopAutoCycle() {
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener onPageChangeListener) {
        mViewPager.addOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Null when there are no slides.
     */
    public BaseSliderView getCurrentSlider() {
        if (mSliders.isEmpty()) {
            return null;
        }
        return mSliders.get(mViewPager.getCurrentItem());
    }

    public int getCurrentPosition() {
        return mViewPager.getCurrentItem();
    }

    private void updateIndicator() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < mSliders.size(); i++) {
            dots.append(i == mViewPager.getCurrentItem() ? '\u25CF' : '\u25CB');
        }
        mIndicator.setText(dots);
    }
}
