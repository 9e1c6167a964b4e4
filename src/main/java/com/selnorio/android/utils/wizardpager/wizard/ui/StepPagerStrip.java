/*
 * Draws the wizard's progress as equal rectangles across the view's padded width and turns a touch
 * into a step index. The host sets the page count and the current page, and each setter
 * invalidates the view so onDraw repaints. getTabWidth serves both drawing and hit-testing, so
 * taps line up with what is drawn. The height is fixed at the tab height plus the vertical
 * padding, and the width is left to the parent.
 */
package com.selnorio.android.utils.wizardpager.wizard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row of segments, one per wizard step. Steps already passed, the current step and the steps still
 * ahead are drawn in three colours; a tap on a segment is reported to the listener with its index.
 */
public class StepPagerStrip extends View {
    private static final int COLOR_PASADO = 0xff8bc34a;
    private static final int COLOR_ACTUAL = 0xff43a047;
    private static final int COLOR_PENDIENTE = 0xffd9d9d9;

    private int mPageCount;
    private int mCurrentPage;

    private float mTabHeight;
    private float mTabSpacing;

    private Paint mPaintPasado;
    private Paint mPaintActual;
    private Paint mPaintPendiente;

    private OnPageSelectedListener mOnPageSelectedListener;

    public StepPagerStrip(Context context) {
        this(context, null, 0);
    }

    public StepPagerStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepPagerStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Sizes are dp scaled to pixels: at density 2 a segment is 8 px tall with 4 px gaps.
        float density = context.getResources().getDisplayMetrics().density;
        mTabHeight = 4 * density;
        mTabSpacing = 2 * density;

        mPaintPasado = new Paint();
        mPaintPasado.setColor(COLOR_PASADO);
        mPaintActual = new Paint();
        mPaintActual.setColor(COLOR_ACTUAL);
        mPaintPendiente = new Paint();
        mPaintPendiente.setColor(COLOR_PENDIENTE);
    }

    public void setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
        mOnPageSelectedListener = onPageSelectedListener;
    }

    public void setPageCount(int count) {
        mPageCount = count;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
        invalidate();
    }

    /**
     * Width of one segment: the inner width minus the gaps between segments, shared evenly.
     */
    private float getTabWidth() {
        float ancho = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: an inner width of 100 with 3 pages and a spacing of 2 gives (100 - 4) / 3 = 32
        // per segment. A page count of zero would divide by zero here, and onDraw and onTouchEvent
        // both return before calling this in that case.
        return (ancho - (mPageCount - 1) * mTabSpacing) / mPageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageCount <= 0) {
            return;
        }

        float tabWidth = getTabWidth();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float left = getPaddingLeft();
        for (int i = 0; i < mPageCount; i++) {
            // A current page out of range, such as one equal to mPageCount, paints every segment
            // as passed.
            Paint paint = i < mCurrentPage ? mPaintPasado
                    : (i == mCurrentPage ? mPaintActual : mPaintPendiente);
            canvas.drawRect(left, top, left + tabWidth, bottom, paint);
            // The next segment starts after this one plus one gap.
            left += tabWidth + mTabSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The tab height is rounded up so a fractional pixel size is not cut short; for example, 4
        // × 1.33 = 5.32 becomes 6.
        int alto = (int) Math.ceil(mTabHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(
                View.resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                View.resolveSize(alto, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnPageSelectedListener != null && mPageCount > 0) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // A tap in a gap or past the ends counts for the nearest segment.
                int position = (int) ((event.getX() - getPaddingLeft()) / (getTabWidth() + mTabSpacing));
                position = Math.max(0, Math.min(mPageCount - 1, position));
                mOnPageSelectedListener.onPageStripSelected(position);
            }
            // The ACTION_DOWN is consumed so the rest of the gesture keeps coming to this view;
            // only the down reports a selection.
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnPageSelectedListener {
        void onPageStripSelected(int position);
    }
}
