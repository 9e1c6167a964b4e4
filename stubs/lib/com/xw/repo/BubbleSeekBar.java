// Stand-in for the BubbleSeekBar library (com.xw.repo.BubbleSeekBar), whose artifact is not
// served. Only the members the app calls: a seek bar (a framework SeekBar inside) whose maximum is
// set through getConfigBuilder().max(..) and taking effect on build(); getProgress/setProgress; and the
// OnProgressChangedListenerAdapter callbacks. The progress is a float: setProgress keeps
// decimals (progressFloat), getProgress rounds; dragging moves in whole steps.
// onProgressChanged is called on every change (fromUser false for setProgress);
// getProgressOnActionUp and getProgressOnFinally when the user lets go of the bar.
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class BubbleSeekBar extends FrameLayout {
    private final SeekBar mSeekBar;
    private final ConfigBuilder mConfigBuilder = new ConfigBuilder();
    private float mMax = 100;
    private float mProgress = 0;
    private OnProgressChangedListenerAdapter mProgressListener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(Math.round(mMax));
        addView(mSeekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return; // setProgress reports its own change
                }
                mProgress = progress;
                if (mProgressListener != null) {
                    mProgressListener.onProgressChanged(BubbleSeekBar.this, getProgress(), mProgress, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mProgressListener != null) {
                    mProgressListener.getProgressOnActionUp(BubbleSeekBar.this, getProgress(), mProgress);
                    mProgressListener.getProgressOnFinally(BubbleSeekBar.this, getProgress(), mProgress, true);
                }
            }
        });
    }

    public ConfigBuilder getConfigBuilder() {
        return mConfigBuilder;
    }

    public int getProgress() {
        return Math.round(mProgress);
    }

    /**
     * The value is kept within 0 and the maximum.
     */
    public void setProgress(float progress) {
        mProgress = Math.max(0, Math.min(progress, mMax));
        mSeekBar.setProgress(Math.round(mProgress));
        if (mProgressListener != null) {
            mProgressListener.onProgressChanged(this, getProgress(), mProgress, false);
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListenerAdapter listener) {
        mProgressListener = listener;
    }

    public class ConfigBuilder {
        private float mBuilderMax;

        public ConfigBuilder max(float max) {
            mBuilderMax = max;
            return this;
        }

        /**
         * A progress above the new maximum is lowered to it, without a callback.
         */
        public void build() {
            mMax = mBuilderMax;
            mSeekBar.setMax(Math.round(mMax));
            if (mProgress > mMax) {
                mProgress = mMax;
            }
            mSeekBar.setProgress(Math.round(mProgress));
        }
    }

    public static abstract class OnProgressChangedListenerAdapter {
        public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }

        public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }

        public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }
    }
}
