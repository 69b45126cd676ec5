package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here):
 * a marker made from a layout. The view is not attached to a window: the chart measures it in
 * refreshContent and draws it onto its own canvas.
 */
public class MarkerView extends RelativeLayout implements IMarker {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        if (canvas == null) {
            return;
        }
        int saved = canvas.save();
        // No marker offset is added here, unlike the library, which shifts the marker by it first.
        canvas.translate(posX, posY);
        draw(canvas);
        canvas.restoreToCount(saved);
    }
}
