/*
 * Each draw recomputes the content rectangle from the subclass's label offsets, the extra offsets
 * and the legend's height, then lets the subclass draw before the legend and the marker. A tap
 * toggles one highlight. Unlike MPAndroidChart's Chart, which also drags, zooms or rotates through
 * its touch listener, this stub reacts only to taps.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here):
 * the base of the plain charts. It lays out the content area (the offsets the subclass needs for
 * its labels, the legend and the extra offsets), draws the legend, and on a tap highlights an
 * entry and draws the marker beside it.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T mData;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    protected final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float extraLeft;
    private float extraTop;
    private float extraRight;
    private float extraBottom;
    private boolean highlightPerTap = true;
    private boolean drawMarkers = true;
    private IMarker marker;
    protected Highlight mHighlight;
    private float downX;
    private float downY;

    protected Chart(Context context) {
        super(context);
        mAnimator = new ChartAnimator(animation -> postInvalidate());
        mLabelPaint.setColor(Color.DKGRAY);
        mLabelPaint.setTextSize(sp(10f));
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    protected float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public T getData() {
        return mData;
    }

    /**
     * This stub redraws itself on setData, while in MPAndroidChart new data shows only after a
     * call to invalidate().
     */
    public void setData(T data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /** Extra room around the content, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
        invalidate();
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        mAnimator.animateXY(durationMillisX, durationMillisY);
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        mAnimator.animateY(durationMillis, easing);
    }

    /** Room (left, top, right, bottom, in px) the chart needs around its content for labels. */
    protected abstract float[] labelOffsets();

    protected abstract void drawChart(Canvas canvas);

    /** The entry under a tap at x, y, or null. */
    protected abstract Highlight highlightAt(float x, float y);

    /** Where the marker of a highlight goes. */
    protected abstract float[] markerPosition(Highlight highlight);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            mLabelPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mLabelPaint);
            return;
        }
        float[] labels = labelOffsets();
        float legendHeight = legend.isEnabled() && !legend.isDrawInsideEnabled() ? legendHeight() : 0f;
        boolean legendOnTop = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        mViewPortHandler.restrainViewPort(
                dp(extraLeft) + labels[0],
                dp(extraTop) + labels[1] + (legendOnTop ? legendHeight : 0f),
                dp(extraRight) + labels[2],
                dp(extraBottom) + labels[3] + (legendOnTop ? 0f : legendHeight));
        drawChart(canvas);
        // No description text is drawn here, unlike MPAndroidChart, which draws the description's
        // text in a corner by default.
        if (legend.isEnabled()) {
            drawLegend(canvas);
        }
        if (drawMarkers && marker != null && mHighlight != null) {
            Entry entry = entryFor(mHighlight);
            if (entry != null) {
                float[] pos = markerPosition(mHighlight);
                marker.refreshContent(entry, mHighlight);
                marker.draw(canvas, pos[0], pos[1]);
            }
        }
    }

    /**
     * This stub reads the highlight's x as an entry index. MPAndroidChart instead looks the entry
     * up by its x value, which gives a different entry once the x values are not 0, 1, 2 and so
     * on.
     */
    private Entry entryFor(Highlight highlight) {
        if (highlight.getDataSetIndex() >= mData.getDataSetCount()) {
            return null;
        }
        IDataSet<? extends Entry> set = mData.getDataSets().get(highlight.getDataSetIndex());
        int index = (int) highlight.getX();
        return index >= 0 && index < set.getEntryCount() ? set.getEntryForIndex(index) : null;
    }

    private float legendHeight() {
        int rows = legend.getOrientation() == Legend.LegendOrientation.VERTICAL ? legendEntries().size() : 1;
        return rows * (mLabelPaint.getTextSize() + dp(4f)) + dp(4f);
    }

    /**
     * This stub gives one legend item per data set with a non-empty label. MPAndroidChart's legend
     * gives one item per color, so a pie chart there lists one item per slice.
     */
    private List<IDataSet<? extends Entry>> legendEntries() {
        List<IDataSet<? extends Entry>> sets = new ArrayList<>();
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                sets.add(set);
            }
        }
        return sets;
    }

    /** One color box and label a data set, in a row or a column at the legend's corner. */
    private void drawLegend(Canvas canvas) {
        List<IDataSet<? extends Entry>> sets = legendEntries();
        float box = mLabelPaint.getTextSize();
        float gap = dp(6f);
        float rowHeight = box + dp(4f);
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float width = 0f;
        for (IDataSet<? extends Entry> set : sets) {
            float w = box + gap + mLabelPaint.measureText(set.getLabel()) + gap;
            width = vertical ? Math.max(width, w) : width + w;
        }
        float height = (vertical ? sets.size() : 1) * rowHeight;
        float x;
        switch (legend.getHorizontalAlignment()) {
            case CENTER:
                x = (getWidth() - width) / 2f;
                break;
            case RIGHT:
                x = getWidth() - width - dp(4f);
                break;
            default:
                x = dp(4f);
        }
        float y;
        switch (legend.getVerticalAlignment()) {
            case TOP:
                y = dp(4f);
                break;
            case CENTER:
                y = (getHeight() - height) / 2f;
                break;
            default:
                y = getHeight() - height - dp(4f);
        }
        Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLabelPaint.setTextAlign(Paint.Align.LEFT);
        float startX = x;
        for (IDataSet<? extends Entry> set : sets) {
            boxPaint.setColor(set.getColor());
            canvas.drawRect(x, y, x + box, y + box, boxPaint);
            canvas.drawText(set.getLabel(), x + box + gap, y + box * 0.85f, mLabelPaint);
            if (vertical) {
                y += rowHeight;
                x = startX;
            } else {
                x += box + gap + mLabelPaint.measureText(set.getLabel()) + gap;
            }
        }
    }

    /**
     * A tap (a touch that ends near where it began) highlights the entry under it, or clears the
     * highlight when it hits none or the same entry again.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float slop = dp(8f);
                if (highlightPerTap && mData != null && mData.isHighlightEnabled()
                        && Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                    Highlight h = highlightAt(event.getX(), event.getY());
                    boolean same = h != null && mHighlight != null && h.getX() == mHighlight.getX()
                            && h.getDataSetIndex() == mHighlight.getDataSetIndex();
                    mHighlight = same ? null : h;
                    invalidate();
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
