// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): renders print data as a bitmap; this stand-in draws the plain text lines.
package com.pax.poslink.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Renders print data as a bitmap for the printer. The stand-in draws the text line by line. */
public final class PrintDataConverter {
    private static final int TEXT_SIZE = 24;

    private PrintDataConverter() {
    }

    /** The print data's lines. */
    public static List<String> parse(String data) throws PrintDataException, BarcodeParser.BarcodeFormatException {
        if (data == null) {
            throw new PrintDataException("No print data");
        }
        return new ArrayList<>(Arrays.asList(data.split("\\r?\\n", -1)));
    }

    /** Draws {@code lines} black on white, {@code width} pixels wide. */
    public static Bitmap convertPrintDataToBitmap(Context context, List<String> lines, int width, Typeface typeface) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TEXT_SIZE);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        int lineHeight = (int) Math.ceil(paint.getFontSpacing());
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, lineHeight * lines.size()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < lines.size(); i++) {
            canvas.drawText(lines.get(i), 0, lineHeight * (i + 1) - paint.descent(), paint);
        }
        return bitmap;
    }

    /** Barcode markup in print data. */
    public static final class BarcodeParser {
        private BarcodeParser() {
        }

        /** Barcode markup that cannot be read. */
        public static class BarcodeFormatException extends Exception {
            public BarcodeFormatException(String message) {
                super(message);
            }
        }
    }
}
