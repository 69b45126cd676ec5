package com.jalrorex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The pad the customer signs on with a finger. It can also show a signature drawn elsewhere (on
 * the second screen) as a bitmap, and gives the signature back as a bitmap on a white background.
 */
public class SignatureView extends View {

    private static final float STROKE_WIDTH_DP = 3f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap bitmap;
    private boolean centerDraw;
    private boolean signed;
    private float lastX;
    private float lastY;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // dp are converted to pixels: at density 2, 3dp is 6px.
        paint.setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    /** True once something was drawn on the pad or a signature bitmap was set. */
    public boolean isSigned() {
        return signed;
    }

    /** Wipes the signature. */
    public void clear() {
        path.reset();
        bitmap = null;
        signed = false;
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Shows a signature captured elsewhere; a non-null bitmap counts as signed. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // signed never goes back to false here, even with a null bitmap. Only clear() resets it.
        signed = signed || bitmap != null;
        invalidate();
    }

    /** Whether the set bitmap is scaled to fit and centred, instead of drawn at the top left. */
    public void setIsCenterDraw(boolean centerDraw) {
        this.centerDraw = centerDraw;
    }

    /**
     * The signature as a bitmap of the view's size on a white background, or null when nothing is
     * signed.
     *
     * @throws SignatureException when the view has no size yet
     */
    public Bitmap loadBitmapFromView() {
        if (!signed) {
            return null;
        }
        int width = getWidth();
        int height = getHeight();
        // Before layout the size is 0, and createBitmap rejects a zero size.
        if (width <= 0 || height <= 0) {
            throw new SignatureException(width, height);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        drawSignature(canvas);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSignature(canvas);
    }

    private void drawSignature(Canvas canvas) {
        if (bitmap != null) {
            if (centerDraw) {
                // Fit and centre: a 600x100 bitmap in a 300x100 view scales by 0.5 to 300x50, with
                // top = 25.
                float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
                float w = bitmap.getWidth() * scale;
                float h = bitmap.getHeight() * scale;
                float left = (getWidth() - w) / 2f;
                float top = (getHeight() - h) / 2f;
                canvas.drawBitmap(bitmap, null, new RectF(left, top, left + w, top + h), null);
            } else {
                canvas.drawBitmap(bitmap, 0f, 0f, null);
            }
        }
        // The strokes drawn on the pad are painted over any set bitmap.
        canvas.drawPath(path, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parents such as scroll views from taking over the stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // The previous point is the control point and the midpoint is the end, which
                // smooths the line.
                path.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f);
                signed = true;
                break;
            case MotionEvent.ACTION_UP:
                // A tap without a move still ends here and counts as signed.
                path.lineTo(x, y);
                signed = true;
                break;
            default:
                // Other actions, such as cancel, aren't consumed and don't update the last point.
                return false;
        }
        // Kept for the next move's curve.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
