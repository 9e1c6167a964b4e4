// Stand-in for AndroidImageSlider's slide (com.daimajia.slider.library.SliderTypes.BaseSliderView),
// in the form of the modified fork the app was written for: an image given as a Bitmap
// (image(Bitmap)) and an editable description reported through OnSliderTextChangeListener.
// Only the members the app calls. The served com.daimajia.slider:library lacks these.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public abstract class BaseSliderView {
    protected final Context mContext;
    private Bitmap mBitmap;
    private ImageView mTargetImageView;
    private String mDescription;
    private ScaleType mScaleType = ScaleType.FitCenterCrop;
    private Bundle mBundle;
    protected OnSliderClickListener mOnSliderClickListener;
    protected OnSliderTextChangeListener mOnSliderTextChangeListener;

    public enum ScaleType {
        /** The whole image, centred and scaled to fit. */
        FitCenterCrop(ImageView.ScaleType.FIT_CENTER);

        private final ImageView.ScaleType imageViewScaleType;

        ScaleType(ImageView.ScaleType imageViewScaleType) {
            this.imageViewScaleType = imageViewScaleType;
        }
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    public interface OnSliderTextChangeListener {
        void onSliderTextChange(BaseSliderView slider);
    }

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView description(String description) {
        mDescription = description;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Also replaces the image of a slide already on screen.
     */
    public BaseSliderView image(Bitmap bitmap) {
        mBitmap = bitmap;
        if (mTargetImageView != null) {
            mTargetImageView.setImageBitmap(bitmap);
        }
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        mScaleType = type;
        if (mTargetImageView != null) {
            mTargetImageView.setScaleType(type.imageViewScaleType);
        }
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener l) {
        mOnSliderClickListener = l;
        return this;
    }

    public BaseSliderView setOnSliderTextChangedListener(OnSliderTextChangeListener l) {
        mOnSliderTextChangeListener = l;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        mBundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /**
     * The slide's view, built by the subclass.
     */
    public abstract View getView();

    /**
     * Shows the image in the given view, which a tap turns into onSliderClick.
     */
    protected void bindImage(ImageView target) {
        mTargetImageView = target;
        target.setScaleType(mScaleType.imageViewScaleType);
        target.setImageBitmap(mBitmap);
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
    }

    /**
     * Called by the subclass when the user edits the description.
     */
    protected void onDescriptionEdited(String description) {
        mDescription = description;
        if (mOnSliderTextChangeListener != null) {
            mOnSliderTextChangeListener.onSliderTextChange(this);
        }
    }
}
