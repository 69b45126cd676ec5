/*
 * Turns a signature point string, given directly or read from a file, into a black-on-white
 * bitmap, and maps second-screen input types to one-character type codes. getBitmap reads the
 * whole file into one string and passes it to generateBitmap. generateBitmap first finds the
 * smallest and largest coordinates to size the bitmap, then draws a line between each pair of
 * neighbouring points. getSecondScreenInputType does not depend on the bitmap code and keeps no
 * state.
 */
package com.jalrorex.reader.pax.core.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.jalrorex.core.log.NABLog;
import com.jalrorex.reader.enums.SecondScreenInputType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Helper class for utils
 */
public class PosLinkUtils {

    private static final String logTag = "PosLinkUtils";


    /**
     * @param strBuilder signature points as "x,y" pairs separated by '^'
     * @return bitmap
     */
    public static Bitmap generateBitmap(String strBuilder) {

        // Each piece is read as x,y; the caret is escaped because split takes a regex, where it is
        // an anchor.
        String[] cood = strBuilder.split("\\^");

        ArrayList<Integer> x = new ArrayList<Integer>(cood.length);
        ArrayList<Integer> y = new ArrayList<Integer>(cood.length);
        System.out.println("size =" + cood.length);
        // This first pass only collects coordinates for the bounds; a malformed piece is logged
        // and skipped here instead of stopping the method.
        for (int i = 0; i < cood.length - 1; i++) {
            try {
                String coods1 = cood[i];
                int firstIndex = coods1.indexOf(",");
                String xs = coods1.substring(0, firstIndex);
                String ys = coods1.substring(firstIndex + 1);
                // A point whose y is 65535 is left out of the bounds, and the drawing loop below
                // never joins a line to or from it, so the lines on either side of it stay
                // unconnected.
                if (Integer.parseInt(ys) != 65535) {
                    x.add(Integer.parseInt(xs));
                    y.add(Integer.parseInt(ys));
                }
            } catch (Exception e) {
                NABLog.e(logTag, e);
            }
        }
        // Sorting puts the minimum at index 0 and the maximum at the end. x and y are sorted
        // separately, so the pairs are not kept, but only the extremes are read afterwards.
        Collections.sort(y);
        Collections.sort(x);
        // With no usable point and at least two pieces, the added zeros make the minimum and
        // maximum 0, giving a plain white 21 by 21 bitmap.
        if (x.isEmpty()) {
            for (int i = 0; i < cood.length - 1; i++) {
                y.add(0);
                x.add(0);
            }
        }
        int minx = Integer.parseInt(x.get(0).toString());
        int miny = Integer.parseInt(y.get(0).toString());
        System.out.println("minx=" + minx);
        System.out.println("miny=" + miny);

        // Size is the coordinate span plus a 10-pixel margin on each side plus one, so both
        // extremes fit; x from 5 to 105 gives 105 - 5 + 20 + 1 = 121.
        int widht1 = (Integer.parseInt(x.get(x.size() - 1).toString()) - minx) + (2 * 10) + 1;
        int height1 = (Integer.parseInt(y.get(y.size() - 1).toString()) - miny) + (2 * 10) + 1;
        System.out.println("widht1 = " + widht1);
        System.out.println("height1 = " + height1);

        Bitmap bitmap1 = Bitmap.createBitmap(widht1, height1, Bitmap.Config.RGB_565);
        bitmap1.eraseColor(Color.WHITE);
        Point p1 = new Point();
        Point p2 = new Point();
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStrokeWidth(2.0f);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap1);

        // This second pass draws from piece i-1 to piece i. Unlike the first pass it has no try,
        // so a malformed piece throws out of the method.
        for (int i = 1; i < cood.length - 1; i++) {
            String cood2 = cood[i - 1];
            int findex = cood2.indexOf(",");
            String ys = cood2.substring(findex + 1);
            String xs = cood2.substring(0, findex);

            if (Integer.parseInt(ys) != 65535) {
                // Shifting by the minimum and adding the margin puts the smallest coordinate at
                // pixel 10; x 5 with minx 5 gives 10.
                p1.x = Integer.parseInt(xs) + 10 - minx;
                p1.y = Integer.parseInt(ys) + 10 - miny;
                cood2 = cood[i];
                findex = cood2.indexOf(",");
                ys = cood2.substring(findex + 1);
                xs = cood2.substring(0, findex);

                if (Integer.parseInt(ys) != 65535) {
                    p2.x = Integer.parseInt(xs) + 10 - minx;
                    p2.y = Integer.parseInt(ys) + 10 - miny;
                    canvas.drawLine(p1.x, p1.y, p2.x, p2.y, p);
                }
            }
        }
        canvas.save();
        canvas.restore();
        return bitmap1;
    }

    /**
     * @param filePath to find the file
     * @return bitmap
     */
    public static Bitmap getBitmap(String filePath) {
        // Stays null if the file cannot be opened or read, or if generateBitmap throws, because
        // every exception is caught and logged below.
        Bitmap bitmap1 = null;
        File f = new File(filePath);
        BufferedReader inputReader = null;
        try {
            inputReader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));

            String inputString;
            StringBuilder inputBuffer = new StringBuilder();

            while ((inputString = inputReader.readLine()) != null) {
                // Lines are joined with no separator, so points are only kept apart by the '^'
                // characters in the text itself.
                inputBuffer.append(inputString);
            }
            bitmap1 = generateBitmap(inputBuffer.toString());
        } catch (Exception e) {
            NABLog.e(e);
        } finally {
            try {
                if (inputReader != null)
                    inputReader.close();

            } catch (IOException e) {
                NABLog.e(e);
            }
        }
        return bitmap1;
    }

    public static final String INPUT_TYPE_ALPHA_NUMERIC = "0";
    public static final String INPUT_TYPE_NUMERIC = "1";
    public static final String INPUT_TYPE_DATE = "2";
    public static final String INPUT_TYPE_TIME = "3";
    public static final String INPUT_TYPE_CURRENCY = "4";
    public static final String INPUT_TYPE_PASSWORD = "5";
    public static final String INPUT_TYPE_PHONE = "6";
    public static final String INPUT_TYPE_EMAIL = "8";

    /**
     * A null inputType throws NullPointerException from the switch.
     */
    public static String getSecondScreenInputType(SecondScreenInputType inputType) {

        return switch (inputType) {
            // BARCODE uses the same numeric code.
            case NUMERIC, BARCODE -> INPUT_TYPE_NUMERIC;
            case DATE -> INPUT_TYPE_DATE;
            case TIME -> INPUT_TYPE_TIME;
            case CURRENCY -> INPUT_TYPE_CURRENCY;
            case PASSWORD -> INPUT_TYPE_PASSWORD;
            case PHONE -> INPUT_TYPE_PHONE;
            case EMAIL -> INPUT_TYPE_EMAIL;
            // Any type not listed falls back to the alphanumeric code "0".
            default -> INPUT_TYPE_ALPHA_NUMERIC;
        };

    }
}
