/*
 * Works out each slice's start and sweep angles on every draw. It paints the slices, the hole, the
 * center text and the entry labels inside the content rectangle, and maps a tap back to a slice by
 * its angle.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here):
 * a plain pie or ring chart: one slice an entry, clockwise from the top, sized by its share of the
 * total; the hole with its translucent rim, the center text and the entry labels when asked for.
 * A tap on a slice highlights it. It does not spin.
 */
public class PieChart extends Chart<PieData> {

    private boolean drawEntryLabels = true;
    private boolean drawHole = true;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float minAngleForSlices;
    private CharSequence centerText = "";
    private boolean drawCenterText = true;
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circle = new RectF();
    private float[] startAngles = new float[0];
    private float[] sweepAngles = new float[0];

    public PieChart(Context context) {
        super(context);
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** The hole's radius in percent of the pie's. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
        // Unlike MPAndroidChart, where setHoleRadius leaves the transparent circle's radius alone,
        // this stub moves that circle to five percent past the hole.
        transparentCircleRadiusPercent = Math.min(100f, percent + 5f);
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    /** 0 to 255. */
    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Slices smaller than this angle are drawn this big, the others shrink to make room. */
    public void setMinAngleForSlices(float degrees) {
        minAngleForSlices = Math.max(0f, Math.min(degrees, 180f));
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    /** The plain pie does not spin, so there is no fling for the friction to slow. */
    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    @Override
    protected float[] labelOffsets() {
        return new float[]{0f, 0f, 0f, 0f};
    }

    /** Each slice's share of 360 degrees, with small slices raised to the minimum angle. */
    private void computeAngles(IPieDataSet set) {
        int n = set.getEntryCount();
        float total = 0f;
        for (int i = 0; i < n; i++) {
            total += Math.abs(set.getEntryForIndex(i).getY());
        }
        sweepAngles = new float[n];
        startAngles = new float[n];
        if (total <= 0f) {
            return;
        }
        float min = n * minAngleForSlices <= 360f ? minAngleForSlices : 0f;
        float raised = 0f;
        float rest = 0f;
        for (int i = 0; i < n; i++) {
            float angle = Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
            if (angle < min) {
                raised += min - angle;
            } else {
                rest += angle - min;
            }
            sweepAngles[i] = angle;
        }
        for (int i = 0; i < n; i++) {
            if (sweepAngles[i] < min) {
                sweepAngles[i] = min;
            } else if (rest > 0f) {
                sweepAngles[i] -= (sweepAngles[i] - min) / rest * raised;
            }
        }
        float angle = -90f;
        for (int i = 0; i < n; i++) {
            startAngles[i] = angle;
            angle += sweepAngles[i];
        }
    }

    @Override
    protected void drawChart(Canvas canvas) {
        IPieDataSet set = mData.getDataSet();
        computeAngles(set);
        RectF content = mViewPortHandler.getContentRect();
        float radius = Math.min(content.width(), content.height()) / 2f;
        float cx = content.centerX();
        float cy = content.centerY();
        circle.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float phase = mAnimator.getPhaseY();
        float space = set.getEntryCount() > 1 ? set.getSliceSpace() : 0f;
        for (int i = 0; i < sweepAngles.length; i++) {
            float sweep = Math.max(0f, sweepAngles[i] - space) * phase;
            slicePaint.setColor(set.getColor(i));
            canvas.drawArc(circle, startAngles[i] * phase - 90f * (1f - phase) + space / 2f, sweep, true, slicePaint);
        }
        if (drawHole) {
            slicePaint.setColor(transparentCircleColor);
            slicePaint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadiusPercent / 100f, slicePaint);
            slicePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadiusPercent / 100f, slicePaint);
        }
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        if (drawCenterText && centerText.length() > 0) {
            // The center text is drawn as one line in the shared label paint, unlike
            // MPAndroidChart, which lays it out over several lines with its own size and color.
            canvas.drawText(centerText.toString(), cx, cy + mLabelPaint.getTextSize() / 3f, mLabelPaint);
        }
        // Only entry labels are drawn, in the dark gray label paint. MPAndroidChart also draws
        // each slice's value and paints entry labels white by default.
        if (drawEntryLabels) {
            float labelRadius = drawHole ? radius * (1f + holeRadiusPercent / 100f) / 2f : radius * 0.7f;
            for (int i = 0; i < sweepAngles.length; i++) {
                String label = set.getEntryForIndex(i).getLabel();
                if (label == null || label.isEmpty()) {
                    continue;
                }
                double mid = Math.toRadians(startAngles[i] + sweepAngles[i] / 2f);
                canvas.drawText(label, cx + (float) Math.cos(mid) * labelRadius,
                        cy + (float) Math.sin(mid) * labelRadius, mLabelPaint);
            }
        }
    }

    /** The slice whose angle holds the tap, when the tap is on the ring. */
    @Override
    protected Highlight highlightAt(float x, float y) {
        // The highlighted slice is never drawn pushed outward, unlike MPAndroidChart, whose data
        // set's selection shift moves it out from the center.
        float cx = circle.centerX();
        float cy = circle.centerY();
        float radius = circle.width() / 2f;
        double distance = Math.hypot(x - cx, y - cy);
        if (distance > radius || (drawHole && distance < radius * holeRadiusPercent / 100f)) {
            return null;
        }
        float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
        for (int i = 0; i < sweepAngles.length; i++) {
            float from = startAngles[i];
            float a = angle;
            while (a < from) {
                a += 360f;
            }
            if (a - from < sweepAngles[i]) {
                PieEntry e = mData.getDataSet().getEntryForIndex(i);
                return new Highlight(i, e.getY(), 0);
            }
        }
        return null;
    }

    /** The middle of the slice's outer edge. */
    @Override
    protected float[] markerPosition(Highlight highlight) {
        int i = (int) highlight.getX();
        double mid = Math.toRadians(startAngles[i] + sweepAngles[i] / 2f);
        float radius = circle.width() / 2f;
        return new float[]{circle.centerX() + (float) Math.cos(mid) * radius,
                circle.centerY() + (float) Math.sin(mid) * radius};
    }
}
