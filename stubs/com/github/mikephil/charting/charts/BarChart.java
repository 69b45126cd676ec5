package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.Transformer;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here):
 * a plain bar chart: grid lines and labels of the value axis, category labels, the bars drawn by
 * its renderer, and the values over the bars when the data asks for them. When fewer categories
 * are visible than there are, a drag scrolls along them. It does not zoom.
 */
public class BarChart extends Chart<BarData> implements BarDataProvider {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Transformer transformer;
    private DataRenderer renderer;
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean dragEnabled = true;
    private float visibleXRangeMaximum = Float.NaN;
    /** How far the visible window is scrolled from the start, in x units. */
    private float scrollX;
    private float lastTouchX;
    // the ranges of the last draw
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public BarChart(Context context) {
        super(context);
        transformer = new Transformer(mViewPortHandler, isHorizontal());
        renderer = createRenderer();
        gridPaint.setStyle(Paint.Style.STROKE);
    }

    protected boolean isHorizontal() {
        return false;
    }

    protected DataRenderer createRenderer() {
        return new BarChartRenderer(this, mAnimator, mViewPortHandler);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public DataRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(DataRenderer renderer) {
        this.renderer = renderer;
        invalidate();
    }

    /** This plain chart never zooms, so there is nothing to switch. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** Whether a drag scrolls along the categories when not all of them fit. */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /** At most this many x units are visible at once; the rest is reached by dragging. */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
        invalidate();
    }

    /** Places the bars of all data sets side by side, see BarData.groupBars. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        if (mData == null) {
            throw new IllegalStateException("groupBars needs the data set first");
        }
        mData.groupBars(fromX, groupSpace, barSpace);
        invalidate();
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        // Both axes share this one transformer, so a data set on the right axis maps like one on
        // the left; MPAndroidChart keeps one a side.
        return transformer;
    }

    @Override
    public BarData getBarData() {
        return mData;
    }

    @Override
    public boolean isInverted(YAxis.AxisDependency axis) {
        // Always false here, whatever the axis says; MPAndroidChart returns the axis's own
        // inverted flag.
        return false;
    }

    @Override
    public boolean isDrawBarShadowEnabled() {
        return false;
    }

    private YAxis valueAxis() {
        return axisRight.isDrawLabelsEnabled() && !axisLeft.isDrawLabelsEnabled() ? axisRight : axisLeft;
    }

    /** The x range from the axis limits when set, else from the bars and the axis spaces. */
    private void computeRanges() {
        float half = mData.getBarWidth() / 2f;
        xMin = Float.isNaN(xAxis.getAxisMinimum()) ? mData.getXMin() - half - xAxis.getSpaceMin() : xAxis.getAxisMinimum();
        xMax = Float.isNaN(xAxis.getAxisMaximum()) ? mData.getXMax() + half + xAxis.getSpaceMax() : xAxis.getAxisMaximum();
        YAxis axis = valueAxis();
        yMin = Float.isNaN(axis.getAxisMinimum()) ? Math.min(0f, mData.getYMin()) : axis.getAxisMinimum();
        float top = Float.isNaN(axis.getAxisMaximum()) ? Math.max(0f, mData.getYMax()) : axis.getAxisMaximum();
        yMax = top <= yMin ? yMin + 1f : yMin + (top - yMin) * 1.1f;
    }

    private float visibleRange() {
        float range = xMax - xMin;
        return Float.isNaN(visibleXRangeMaximum) || visibleXRangeMaximum >= range ? range : visibleXRangeMaximum;
    }

    /** A value step giving about five grid lines: 1, 2 or 5 times a power of ten. */
    private static float valueStep(float range) {
        double raw = range / 5.0;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double residual = raw / magnitude;
        double step = residual > 5 ? 10 : residual > 2 ? 5 : residual > 1 ? 2 : 1;
        return (float) (step * magnitude);
    }

    private String categoryLabel(float value) {
        return xAxis.getValueFormatter().getAxisLabel(value, xAxis);
    }

    private String valueLabel(AxisBase axis, float value) {
        return axis.getValueFormatter().getAxisLabel(value, axis);
    }

    @Override
    protected float[] labelOffsets() {
        computeRanges();
        float pad = dp(6f);
        float text = mLabelPaint.getTextSize();
        float widestCategory = 0f;
        if (xAxis.isDrawLabelsEnabled()) {
            for (int i = (int) Math.ceil(xMin); i <= xMax; i++) {
                widestCategory = Math.max(widestCategory, mLabelPaint.measureText(categoryLabel(i)));
            }
        }
        float widestValue = mLabelPaint.measureText(valueLabel(valueAxis(), yMax));
        float[] offsets = new float[]{pad, pad, pad, pad};
        if (isHorizontal()) {
            offsets[0] += xAxis.isDrawLabelsEnabled() ? widestCategory + pad : 0f;
            offsets[3] += axisLeft.isDrawLabelsEnabled() || axisRight.isDrawLabelsEnabled() ? text + pad : 0f;
        } else {
            boolean categoryLabels = xAxis.isDrawLabelsEnabled();
            if (categoryLabels && xAxis.getPosition() != XAxis.XAxisPosition.TOP) {
                offsets[3] += text + pad;
            }
            if (categoryLabels && xAxis.getPosition() != XAxis.XAxisPosition.BOTTOM) {
                offsets[1] += text + pad;
            }
            offsets[0] += axisLeft.isDrawLabelsEnabled() ? widestValue + pad : 0f;
            offsets[2] += axisRight.isDrawLabelsEnabled() ? widestValue + pad : 0f;
        }
        return offsets;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float visible = visibleRange();
        scrollX = Math.max(0f, Math.min(scrollX, (xMax - xMin) - visible));
        float windowMin = xMin + scrollX;
        transformer.prepare(windowMin, visible, yMin, yMax - yMin);
        drawValueAxis(canvas);
        canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        renderer.drawData(canvas);
        if (mData.isDrawValuesEnabled()) {
            drawValues(canvas);
        }
        canvas.restore();
        drawCategoryAxis(canvas, windowMin, windowMin + visible);
    }

    /** Grid lines at each value step, the axis lines and the value labels. */
    private void drawValueAxis(Canvas canvas) {
        float step = valueStep(yMax - yMin);
        float left = mViewPortHandler.contentLeft();
        float right = mViewPortHandler.contentRight();
        float top = mViewPortHandler.contentTop();
        float bottom = mViewPortHandler.contentBottom();
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            gridPaint.setColor(axis.getGridColor());
            gridPaint.setStrokeWidth(dp(axis.getGridLineWidth()));
            for (float v = (float) Math.ceil(yMin / step) * step; v <= yMax; v += step) {
                float p = transformer.valueToPixel(v);
                if (isHorizontal()) {
                    canvas.drawLine(p, top, p, bottom, gridPaint);
                } else {
                    canvas.drawLine(left, p, right, p, gridPaint);
                }
                if (axis.isDrawLabelsEnabled()) {
                    String label = valueLabel(axis, v);
                    // In a horizontal chart both value axes are labelled below here;
                    // MPAndroidChart puts the left axis's labels on top.
                    if (isHorizontal()) {
                        mLabelPaint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(label, p, bottom + dp(6f) + mLabelPaint.getTextSize(), mLabelPaint);
                    } else if (axis == axisLeft) {
                        mLabelPaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(label, left - dp(6f), p + mLabelPaint.getTextSize() / 3f, mLabelPaint);
                    } else {
                        mLabelPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(label, right + dp(6f), p + mLabelPaint.getTextSize() / 3f, mLabelPaint);
                    }
                }
            }
            if (axis.isDrawAxisLineEnabled()) {
                gridPaint.setColor(mLabelPaint.getColor());
                float x = axis == axisLeft ? left : right;
                if (isHorizontal()) {
                    float y = axis == axisLeft ? top : bottom;
                    canvas.drawLine(left, y, right, y, gridPaint);
                } else {
                    canvas.drawLine(x, top, x, bottom, gridPaint);
                }
            }
        }
    }

    /**
     * One label a granularity step (fewer when they exceed the label count), each given its step
     * value; centered labels sit half a step further on.
     */
    private void drawCategoryAxis(Canvas canvas, float from, float to) {
        float left = mViewPortHandler.contentLeft();
        float top = mViewPortHandler.contentTop();
        float bottom = mViewPortHandler.contentBottom();
        if (xAxis.isDrawAxisLineEnabled()) {
            gridPaint.setColor(mLabelPaint.getColor());
            gridPaint.setStrokeWidth(dp(1f));
            if (isHorizontal()) {
                canvas.drawLine(left, top, left, bottom, gridPaint);
            } else {
                canvas.drawLine(left, bottom, mViewPortHandler.contentRight(), bottom, gridPaint);
            }
        }
        if (!xAxis.isDrawLabelsEnabled()) {
            return;
        }
        float step = xAxis.isGranularityEnabled() ? Math.max(xAxis.getGranularity(), 1e-3f) : 1f;
        float first = (float) Math.ceil(xMin / step) * step;
        int total = (int) ((xMax - first) / step) + 1;
        if (total > xAxis.getLabelCount() && xAxis.getLabelCount() > 0) {
            step *= (float) Math.ceil(total / (float) xAxis.getLabelCount());
        }
        float shift = xAxis.isCenterAxisLabelsEnabled() ? step / 2f : 0f;
        float text = mLabelPaint.getTextSize();
        for (float v = first; v <= xMax; v += step) {
            float at = v + shift;
            if (at < from || at > to) {
                continue;
            }
            float p = transformer.categoryToPixel(at);
            String label = categoryLabel(v);
            if (isHorizontal()) {
                mLabelPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(label, left - dp(6f), p + text / 3f, mLabelPaint);
            } else {
                mLabelPaint.setTextAlign(Paint.Align.CENTER);
                if (xAxis.getPosition() != XAxis.XAxisPosition.TOP) {
                    canvas.drawText(label, p, bottom + dp(6f) + text, mLabelPaint);
                }
                if (xAxis.getPosition() != XAxis.XAxisPosition.BOTTOM) {
                    canvas.drawText(label, p, top - dp(6f), mLabelPaint);
                }
            }
        }
    }

    /** Each bar's value, in the data's text size and typeface, just past the bar's end. */
    private void drawValues(Canvas canvas) {
        Paint paint = new Paint(mLabelPaint);
        paint.setTypeface(mData.getValueTypeface());
        paint.setTextSize(sp(mData.getValueTextSize()));
        paint.setTextAlign(isHorizontal() ? Paint.Align.LEFT : Paint.Align.CENTER);
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float value = e.getY() * mAnimator.getPhaseY();
                // Always one decimal: the data set's own value formatter is ignored here, unlike
                // MPAndroidChart, which formats with it.
                String text = new DefaultValueFormatter(1).getFormattedValue(e.getY());
                float c = transformer.categoryToPixel(e.getX());
                float v = transformer.valueToPixel(value);
                if (isHorizontal()) {
                    canvas.drawText(text, v + dp(4f), c + paint.getTextSize() / 3f, paint);
                } else {
                    canvas.drawText(text, c, v - dp(4f), paint);
                }
            }
        }
    }

    @Override
    protected Highlight highlightAt(float x, float y) {
        // No bar is ever found, so a tap never highlights and no marker shows here; MPAndroidChart
        // highlights the bar under the tap.
        return null;
    }

    @Override
    protected float[] markerPosition(Highlight highlight) {
        return new float[]{0f, 0f};
    }

    /** A horizontal drag scrolls the window along the categories; a tap goes to the base. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData != null && dragEnabled && visibleRange() < xMax - xMin) {
            float along = isHorizontal() ? event.getY() : event.getX();
            float size = isHorizontal() ? mViewPortHandler.getContentRect().height() : mViewPortHandler.getContentRect().width();
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                lastTouchX = along;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && size > 0f) {
                scrollX -= (along - lastTouchX) / size * visibleRange();
                lastTouchX = along;
                invalidate();
            }
        }
        return super.onTouchEvent(event);
    }
}
