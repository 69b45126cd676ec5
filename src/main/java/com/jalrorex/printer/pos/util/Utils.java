/*
 * Encodes a bitmap row by row into framed byte lines. POSPrinterHandler also uses their total
 * length as the expected USB response for a slice.
 */
package com.jalrorex.printer.pos.util;

import android.graphics.Bitmap;

public class Utils extends com.android.print.sdk.util.Utils {
    public static byte[] bitmap2PrinterBytes(Bitmap bitmap, int n) {
        int i, j, k;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int widthBit = width / 8;
        // Each row takes 4 + width/8 + n bytes: a leading byte, a length byte, n zero bytes, the
        // row data and two closing bytes. For example, 384×100 with n = 0 gives 52 × 100 = 5200
        // bytes.
        byte[] imageByte = new byte[(4 + widthBit + n) * height];
        byte grayByte[] = new byte[widthBit];
        int index = 0;
        int value;
        System.out.println("+++++++++++++++ Total Bytes: " + (4 + widthBit) * height);
        for (i = 0; i < height; i++) {
            for (int tt = 0; tt < widthBit; tt++) {
                value = 0;
                for (int b = 0; b < 8; b++) {
                    // The leftmost pixel of each group lands in bit 7, and columns beyond the last
                    // multiple of 8 are dropped.
                    if (PicFromPrintUtils.px2Bit((tt * 8) + 7 - b, i, bitmap)) {
                        value |= 1 << b;
                    }
                }
                grayByte[tt] = (byte) value;
            }

            // Only the first row writes at index 0. Later rows pre-increment from the last written
            // byte, so the rows stay contiguous.
            if (i != 0) {
                imageByte[++index] = 0x16;
            } else {
                imageByte[index] = 0x16;
            }
            imageByte[++index] = (byte) (widthBit + n);
            for (k = 0; k < n; k++) {
                imageByte[++index] = 0x00;
            }

            for (j = 0; j < widthBit; j++) {
                imageByte[++index] = grayByte[j];
            }
            imageByte[++index] = 0x15;
            imageByte[++index] = 0x01;
        }
        return imageByte;
    }

}
