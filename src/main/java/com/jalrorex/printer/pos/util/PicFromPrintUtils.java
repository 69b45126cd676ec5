/*
 * Turns Android bitmaps into one-bit dot data for receipt printers. px2Bit decides for each pixel
 * whether it prints, based on a luminance-weighted gray value below 128. The three converters
 * build on it with different byte layouts: a row-major raster with an 8-byte header, column-major
 * 8-dot bands with no header, and column data split into 8- or 24-dot bands, each band with its
 * own 5-byte header. resizeImage and compressPic rescale images to a width of 360 pixels.
 */
package com.jalrorex.printer.pos.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import androidx.annotation.Nullable;

public class PicFromPrintUtils {
    public static final byte SINGLE_PRECISION_8 = 0;//设置8点单密度打印
    public static final byte DOUBLE_PRECISION_8 = 1;//设置8点双密度打印
    public static final byte SINGLE_PRECISION_24 = 32;//设置24点单密度打印
    public static final byte DOUBLE_PRECISION_24 = 33;//设置24点双密度打印

    /**
     * 图片灰度的转化
     */
    private static int RGB2Gray(int r, int g, int b) {
        // The weights add up to 1, so gray stays within 0–255, and the fraction is truncated.
        int gray = (int) (0.29900 * r + 0.58700 * g + 0.11400 * b);  //灰度转化公式
        return gray;
    }

    /**
     * 图片宽度缩放到360
     */
    public static Bitmap resizeImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Only the width changes; for example, a 720×200 bitmap becomes 360×200 because the
        // vertical scale is 1.
        float scaleWidth = ((float) 360) / width;
        int scaleHeight = 1;
        matrix.postScale(scaleWidth, scaleHeight);// 产生缩放后的Bitmap对象
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return resizeBitmap;
    }

    /**
     * 位图压缩
     */
    public static Bitmap compressPic(Bitmap bitmap) {
        Bitmap bitOrg = bitmap;
        // 获取这个图片的宽和高
        int width = bitOrg.getWidth();
        int height = bitOrg.getHeight();
        // 指定调整后的宽度和高度
        int newWidth = 360;
        int newHeight = 360;
        // The whole source is stretched onto a 360×360 white canvas, so the aspect ratio is not
        // kept and transparent areas come out white.
        Bitmap targetBmp = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas targetCanvas = new Canvas(targetBmp);
        targetCanvas.drawColor(0xffffffff);
        targetCanvas.drawBitmap(bitOrg,
                new Rect(0, 0, width, height),
                new Rect(0, 0, newWidth, newHeight), null);
        return targetBmp;
    }

    /**
     * 获取一个点的颜色是不是黑色的
     */
    public static boolean px2Bit(int x, int y, Bitmap bitmap) {
        boolean flag = false;
        // Coordinates past the right or bottom edge read as white, which lets the banded
        // converters pad images out to full bands.
        if (y < bitmap.getHeight() && x < bitmap.getWidth()) {
            int pixel = bitmap.getPixel(x, y);
            int red = (pixel >> 16) & 0xFF;
            int green = (pixel >> 8) & 0xFF;
            int blue = pixel & 0xFF;

            int gray = RGB2Gray(red, green, blue);

            // Example: pure red 0xFFFF0000 gives gray 76, so it prints; alpha is ignored.
            if (gray < 128)
                flag = true;
        }
        return flag;
    }

    /**
     * 位图转位点阵
     */
    public static byte[] RasterPic2PxPoint(Bitmap bitmap) {
        int i, j, k;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rate = 8;//8点密度
        if (width % 8 != 0) {
            // Width is cut down to a multiple of 8, for example 365 to 360, and the rightmost
            // columns are dropped.
            width -= (width % 8);
        }
        k = 0;
        // One bit per pixel, plus the 8 header bytes written below.
        byte[] table = new byte[width * height / rate + 8];
        table[k++] = ((byte) 0x1D);
        table[k++] = ((byte) 0x76);
        table[k++] = 48;//normal mode
        table[k++] = ((byte) 48);
        // After four fixed bytes, the header holds the row width in bytes (low byte, then high
        // byte) and the row count (low byte, then high byte).
        table[k++] = ((byte) (width >> 3));
        table[k++] = ((byte) (width >> 11));
        table[k++] = ((byte) (height));
        table[k++] = ((byte) (height >> rate));
        int temp = 0;

        for (i = 0; i < height; i++) {
            for (j = 0; j < width / 8; j++) {
                temp = 0;
                for (int b = 7; b >= 0; b--) {
                    // The leftmost pixel of each 8-pixel group goes into bit 7.
                    if (px2Bit((j << 3) + 7 - b, i, bitmap))
                        temp |= 1 << b;
                }
                table[k++] = (byte) temp;
            }
        }
        return table;
    }

    /**
     * 位图转位点阵
     */
    public static byte[] bitmap2PxPoint(Bitmap bitmap) {
        int i, j;
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        // Only whole 8-row bands are kept: a 20-row image yields 2 bands, and rows 16–19 are
        // dropped.
        int table_height = height % 8 == 0 ? height / 8 : (height - height % 8) / 8;
        int table_len = table_height * width;
        byte[] table = new byte[table_len];

        int k = 0;

        // Output is column-major: for each column there is one byte per band, with the band's top
        // pixel in bit 7.
        for (i = 0; i < width; i++) {
            int r;
            for (j = 0; j < table_height; j++) {
                r = 0;
                for (int t = 7; t >= 0; t--) {
                    if (px2Bit(i, (j << 3) + 7 - t, bitmap))
                        r |= 1 << t;
                }
                table[k++] = (byte) r;
            }
        }
        return table;
    }

    @Nullable
    public static byte[] pic2PxPoint(Bitmap bitmap, byte mode) {
        int i;
        int j;
        int k;
        int height;
        int m = mode;
        int width = bitmap.getWidth();
        int yL = bitmap.getHeight();
        int yH;
        // Width is split into a low byte and two high bits; for example, 384 gives nL 128 and nH
        // 1.
        int nL = width & 255;
        int nH = width >> 8 & 3;

        byte[] table0 = new byte[]{27, 42, (byte)m, (byte)nL, (byte)nH};
        byte[] table;
        // Modes 0 and 1 use 8-dot bands, modes 32 and 33 use 24-dot bands, and any other mode
        // returns null.
        if (m != 0 && m != 1) {
            if (m != 32 && m != 33) {
                return null;
            }
            height = 24;
            k = yL % 24;
            if (k != 0) {
                // Height is rounded up to whole bands. For example, 50 rows in 24-dot mode become
                // 72 rows, or 3 bands, and the padded rows print blank.
                yL += 24 - k;
            }

            yH = yL / height;
            // Each band takes its 5-byte header plus 3 bytes per column. For a 384×50 image in
            // mode 33 that is 15 + 3456 = 3471 bytes.
            table = new byte[5 * yH + width * yH * 3];
        } else {
            height = 8;
            k = yL % 8;
            if (k != 0) {
                yL += 8 - k;
            }

            yH = yL/ height;
            table = new byte[5 * yH + width * yH * 1];
        }
        k = 0;

        for(i = 0; i < yH; ++i) {
            System.arraycopy(table0, 0, table, k, 5);
            k += 5;

            for(j = 0; j < width; ++j) {
                int color;
                if (height == 8) {
                    color = 0;

                    // m is reused here as the bit index; the mode byte has already been copied
                    // into table0.
                    for(m = 7; m >= 0; --m) {
                        if (px2Bit(j, i * height  + 7 - m, bitmap)) {
                            color |= 1 << m;
                        }
                    }

                    table[k++] = (byte)color;
                } else {
                    // In 24-dot mode each column gets three bytes, the top 8 rows first, each byte
                    // with its top pixel in bit 7.
                    for(int b = 0; b < 3; ++b) {
                        color = 0;

                        for(m = 7; m >= 0; --m) {
                            if (px2Bit(j, i * height + b * 8 + 7 - m, bitmap)) {
                                color |= 1 << m;
                            }
                        }

                        table[k++] = (byte)color;
                    }
                }
            }

        }

        return table;
    }
}
