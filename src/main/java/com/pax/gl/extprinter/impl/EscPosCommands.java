/*
 * Builds ESC/POS printer command byte sequences, either as fixed byte arrays or by appending
 * parameter bytes to a command prefix through getBytes. Bitmaps are reduced to one byte per pixel
 * (1 for dark, 0 for light) by convertArgbToMono and evaluate. printBitmap and getPrintData then
 * pack those pixels into a row-aligned bit raster with setBit, while getImageData packs straight
 * from the pixels. getPrinterStatus is the only method that does I/O: it writes a status request
 * and blocks for a one-byte reply.
 */
package com.pax.gl.extprinter.impl;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Stateless holder of static constants and helpers; every method returns a byte sequence that the
 * caller writes to the printer connection.
 */
class EscPosCommands {

    /**
     * Single control bytes and two- or three-byte prefixes; the two-byte ones expect parameter
     * bytes appended by the helper methods below.
     */
    public static final byte[] LINE_FEED = {0x0A};
    public static final byte[] HORIZONTAL_TAB = {0x09};
    public static final byte[] PRINT_MODE_COMMAND = {0x1B, 0x21};
    public static final byte[] RIGHT_CHAR_SPACING_COMMAND = {0x1B, 0x20};
    public static final byte[] SELF_TEST_COMMAND = {0x1B, 0x1B};
    public static final byte[] USER_DEFINED_CHARSET_COMMAND = {0x1B, 0x25};

    public static final byte[] DEFINE_USER_CHARACTERS_COMMAND = {0x1B, 0x26};
    public static final byte[] BITIMAGE_MODE_COMMAND = {0x1B, 0x2A};
    public static final byte[] INITIALIZE_PRINTER_COMMAND = {0x1B, 0x40};
    public static final byte[] ABSOLUTE_POSITION_COMMAND = {0x1B, 0x24};
    public static final byte[] UNDERLINE_COMMAND = {0x1B, 0x2D};
    /**
     * Three-byte variants already carry their parameter byte and can be sent as they are.
     */
    public static final byte[] UNDERLINE_ON_COMMAND = {0x1B, 0x2D, 1};
    public static final byte[] UNDERLINE_OFF_COMMAND = {0x1B, 0x2D, 0};
    public static final byte[] DEFAULT_LINE_SPACING_COMMAND = {0x1B, 0x32};
    public static final byte[] LINE_SPACING_COMMAND = {0x1B, 0x33};
    public static final byte[] CANCEL_USER_DEFINED_COMMAND = {0x1B, 0x3F};

    public static final byte[] HORIZONTAL_TAB_POSITION_COMMAND = {0x1B, 0x44};
    public static final byte[] EMPHASIZED_COMMAND = {0x1B, 0x45};
    public static final byte[] EMPHASIZED_OFF_COMMAND = {0x1B, 0x45, 0};
    public static final byte[] EMPHASIZED_ON_COMMAND = {0x1B, 0x45, 1};
    public static final byte[] DOUBLE_STRIKE_COMMAND = {0x1B, 0x47};
    public static final byte[] PRINT_AND_FEED_DOTS_COMMAND = {0x1B, 0x4A};
    public static final byte[] CHARACTER_FONT_COMMAND = {0x1B, 0x4D};
    public static final byte[] CHARACTER_FONT_A_COMMAND = {0x1B, 0x4D, 0};
    public static final byte[] CHARACTER_FONT_B_COMMAND = {0x1B, 0x4D, 1};
    public static final byte[] CHARACTER_FONT_C_COMMAND = {0x1B, 0x4D, 16};
    public static final byte[] CHARACTER_FONT_D_COMMAND = {0x1B, 0x4D, 17};

    public static final byte[] ROTATION_MODE_COMMAND = {0x1B, 0x56};
    public static final byte[] RELATIVE_POSITION_COMMAND = {0x1B, 0x5C};
    public static final byte[] JUSTIFICATION_COMMAND = {0x1B, 0x61};
    public static final byte[] JUSTIFY_LEFT_COMMAND = {0x1B, 0x61, 0};
    public static final byte[] JUSTIFY_CENTER_COMMAND = {0x1B, 0x61, 1};
    public static final byte[] JUSTIFY_RIGHT_COMMAND = {0x1B, 0x61, 2};
    public static final byte[] PRINT_AND_FEED_LINES_COMMAND = {0x1B, 0x64};
    public static final byte[] PRINTER_STATUS_COMMAND = {0x1B, 0x76};
    public static final byte[] UPSIDE_DOWN_COMMAND = {0x1B, 0x7B};
    public static final byte[] UPSIDE_DOWN_ON_COMMAND = {0x1B, 0x7B, 1};
    public static final byte[] UPSIDE_DOWN_OFF_COMMAND = {0x1B, 0x7B, 0};

    public static final byte[] TEXT_SIZE_COMMAND = {0x1D, 0x21};
    public static final byte[] TEXT_SIZE_NORMAL_COMMAND = {0x1D, 0x21, 0};
    public static final byte[] WHITE_BLACK_REVERSE_COMMAND = {0x1D, 0x42};
    public static final byte[] WHITE_BLACK_REVERSE_ON_COMMAND = {0x1D, 0x42, 1};
    public static final byte[] WHITE_BLACK_REVERSE_OFF_COMMAND = {0x1D, 0x42, 0};
    public static final byte[] HRI_POSITION_COMMAND = {0x1D, 0x48};
    public static final byte[] LEFT_MARGIN_COMMAND = {0x1D, 0x4C};
    public static final byte[] MOTION_UNITS_COMMAND = {0x1D, 0x50};
    public static final byte[] CUT_MODE_COMMAND = {0x1D, 0x56};
    public static final byte[] PRINT_AREA_WIDTH_COMMAND = {0x1D, 0x57};
    public static final byte[] SMOOTH_MODE_COMMAND = {0x1D, 0x62};
    public static final byte[] HRI_FONT_COMMAND = {0x1D, 0x66};
    public static final byte[] BARCODE_HEIGHT_COMMAND = {0x1D, 0x68};
    public static final byte[] BARCODE_COMMAND = {0x1D, 0x6B};
    /**
     * Raster image header; the printer expects m, xL, xH, yL, yH and then the packed image rows to
     * follow.
     */
    public static final byte[] BITMAP_DATA_COMMAND = {0x1D, 0x76, 0x30};
    public static final byte[] BARCODE_WIDTH_COMMAND = {0x1D, 0x77};


    /**
     * Methods that return a constant hand back the shared public array itself, so callers must not
     * modify the result.
     */
    public static byte[] horizontalTab() {
        return HORIZONTAL_TAB;
    }

    public static byte[] initializePrinter() {
        return INITIALIZE_PRINTER_COMMAND;
    }

    public static byte[] printAndFeedLine() {
        return LINE_FEED;
    }

    /**
     * The count is cast to one byte by getBytes, so only its low 8 bits are sent (300 becomes 44).
     */
    public static byte[] printAndFeedLines(int linesNum) {
        return getBytes(PRINT_AND_FEED_LINES_COMMAND, linesNum);
    }

    public static byte[] printAndFeedPaperDots(int dotsNum) {
        return getBytes(PRINT_AND_FEED_DOTS_COMMAND, dotsNum);
    }

    /**
     * Pass-through variant of printBitmap: the caller supplies an already packed raster and the
     * header bytes already split into low and high bytes.
     */
    public static byte[] printBitmapData(byte[] img, int m, int xL, int xH, int yL, int yH) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.reset();
        try {
            baos.write(BITMAP_DATA_COMMAND);
            baos.write(m);
            baos.write(xL);
            baos.write(xH);
            baos.write(yL);
            baos.write(yH);
            baos.write(img);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * Encodes a whole bitmap as one raster command: header with width in bytes and height in rows,
     * then one packed bit per pixel, most significant bit first.
     */
    public static byte[] printBitmap(byte m, Bitmap printBitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.reset();
        int xl = 0;
        int xh = 0;
        int yl;
        int yh;

        // Width is counted in whole bytes and rounded up, so a 10-pixel-wide bitmap gives 2 bytes
        // per row.
        xl = printBitmap.getWidth() / 8;

        if (printBitmap.getWidth() % 8 > 0) {
            xl += 1;
        }
        yl = printBitmap.getHeight();

        byte[] data = convertArgbToMono(printBitmap);

        int width = xl;
        int height = yl;
        // Shift binds tighter than the mask, so a height of 300 splits into yl 44 and yh 1, in the
        // low-then-high order the header uses.
        yl = height & 0xff;
        yh = height >> 8 & 0xff;

        xl = width & 0xff;
        xh = width >> 8 & 0xff;


        // setBit takes 1-based bit positions, so the first row starts at 1, not 0.
        int index = 1;
        // A fresh array is all zero, so the padding bits at the end of each row stay light; for 10
        // pixels, bits 11 to 16 of each row are never written.
        byte[] pred = new byte[width * height];

        for (int h = 0; h < printBitmap.getHeight(); h++) {
            for (int w = 0; w < printBitmap.getWidth(); w++) {
                setBit(pred, index + w, data[printBitmap.getWidth() * h + w]);
            }
            // Each row advances a full 8 * width bits, so every row begins on a byte boundary
            // whatever the pixel width.
            int len = 8 * width;
            index += len;
        }

        //points picture header 0x1d 0x76, 0x30
        try {
            baos.write(BITMAP_DATA_COMMAND);

            baos.write(m);
            baos.write(xl);
            baos.write(xh);
            baos.write(yl);
            baos.write(yh);

            baos.write(pred);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }


    // index is a 1-based bit position, most significant bit first within each byte
    public static boolean setBit(byte[] img, int index, byte color) {
        if ((img == null) || (index <= 0)) {
            return false;
        }
        index -= 1;
        // Any positive value sets the bit; zero and negative byte values clear it.
        color = (byte) ((color >= 1) ? 1 : 0);
        int x = index / 8;
        int y = index % 8;
        if (x >= img.length) {
            return false;
        }
        byte b = 0;
        // Maps the bit offset within the byte to a mask, counting from the most significant bit
        // down.
        switch (y) {
            case 0:
                b = (byte) (1 << 7);
                break;
            case 1:
                b = (byte) (1 << 6);
                break;
            case 2:
                b = (byte) (1 << 5);
                break;
            case 3:
                b = (byte) (1 << 4);
                break;
            case 4:
                b = (byte) (1 << 3);
                break;
            case 5:
                b = (byte) (1 << 2);
                break;
            case 6:
                b = (byte) (1 << 1);
                break;
            case 7:
                b = (byte) (1 << 0);
                break;
            default:
                break;
        }

        if (color == 0) {
            img[x] = (byte) (img[x] & (~b));
        } else {
            img[x] = (byte) (img[x] | b);
        }
        return true;
    }

    /**
     * Same packing as printBitmap but returns only the raster. width is the row length in bytes
     * and the buffer holds mode * width bytes, so only the first mode rows fit; setBit drops bits
     * that fall past the end.
     */
    public static byte[] getPrintData(Bitmap imageMap, int width, int mode) {

        byte[] data = convertArgbToMono(imageMap);

        int index = 1;
        byte[] pred = new byte[mode * width];

        for (int h = 0; h < imageMap.getHeight(); h++) {
            for (int w = 0; w < imageMap.getWidth(); w++) {
                setBit(pred, index + w, data[imageMap.getWidth() * h + w]);
            }
            int len = 8 * width;
            index += len;
        }
        return pred;
    }

    /**
     * Weighted luminance with the standard BT.601 coefficients; below 128 counts as dark. Pure red
     * (255,0,0) gives 76, which is dark and returns 1, while white gives 255 and returns 0.
     */
    public static int evaluate(int red, int gree, int blue) {
        boolean temp = (int) (red * 0.299 + gree * 0.587 + blue * 0.114) < 128;
        return temp ? 1 : 0;
    }

    /**
     * Returns one byte per pixel in row-major order, so pixel (w, h) sits at index width * h + w.
     * Returns null for an empty bitmap or when reading pixels fails.
     */
    public static byte[] convertArgbToMono(Bitmap imageMap) {
        int width = imageMap.getWidth();
        int height = imageMap.getHeight();
        int p;
        int k = 0;
        int[] tem = new int[width];
        byte[] data = null;
        if (width == 0 || height == 0)
            return null;

        data = new byte[height * width];
        try {
            for (int h = 0; h < height; h++) {
                Arrays.fill(tem, 0);
                // Reads a single row into tem, using the bitmap width as the stride.
                imageMap.getPixels(tem, 0, width, 0, h, width, 1);
                for (int n = 0; n < width; n++) {
                    p = tem[n];
                    data[k++] = (byte) (evaluate(Color.red(p), Color.green(p), Color.blue(p)));
                }
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Packs the bitmap directly into a raster of mode bytes per row, most significant bit first,
     * with dark pixels set. Returns an empty array for an empty bitmap or on failure.
     */
    public static byte[] getImageData(Bitmap imageMap, int mode) {

        int m = 0, k = 1;
        // Despite their names, width holds the row stride in bits, height the bitmap pixel width
        // and depth its pixel height.
        int width = mode * 8;
        int height = imageMap.getWidth();
        int depth = imageMap.getHeight();
        byte[] data = new byte[mode * depth];
        int[] tem = new int[height];
        int p = 0;

        if (height == 0 || depth == 0)
            return new byte[]{};

        try {
            for (int h = 0; h < depth; h++) {
                imageMap.getPixels(tem, 0, height, 0, h, height, 1);
                for (int w = 0; w < height; w++) {
                    p = tem[w];
                    int gray = (int) (Color.red(p) * 0.299 + Color.green(p) * 0.587 + Color.blue(p) * 0.114);
                    if (gray < 128) {
                        // k is the 1-based bit position where the current row starts, so m is the
                        // 0-based bit index of pixel w.
                        m = k + w - 1;
                        // Sets the bit at offset m % 8 from the top of byte m / 8; for example, m
                        // = 9 sets mask 0x40 in byte 1.
                        data[m / 8] |= 1 << (7 - m % 8);
                    }
                }
                // Moves to the next row start, mode * 8 bits further on.
                k += width;
            }

            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[]{};
        }
    }

    /**
     * Builds a bit-image command: mode byte m, then the column count as low and high bytes, then
     * the caller's column data unchanged. A width of 300 gives xL 44 and xH 1.
     */
    public static byte[] selectBitimageMode(int m, int width, byte[] data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.reset();
        int xL = width & 0xff;
        int xH = width >> 8 & 0xff;
        try {
            baos.write(BITIMAGE_MODE_COMMAND);
            baos.write(m);
            baos.write(xL);
            baos.write(xH);
            // The catch below exists because write(byte[]) declares IOException; writing into a
            // ByteArrayOutputStream does not fail with it.
            baos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    public static byte[] selectCharacterFont(int font) {
        return getBytes(CHARACTER_FONT_COMMAND, font);
    }

    public static byte[] selectCutMode(int mode) {
        return getBytes(CUT_MODE_COMMAND, mode);
    }

    /**
     * Appends both mode and feedLen as single bytes after the cut prefix.
     */
    public static byte[] selectCutMode(int mode, int feedLen) {
        return getBytes(CUT_MODE_COMMAND, mode, feedLen);
    }

    public static byte[] selectDefaultLineSpacing() {
        return DEFAULT_LINE_SPACING_COMMAND;
    }

    public static byte[] selectFontForHri(int font) {
        return getBytes(HRI_FONT_COMMAND, font);
    }

    public static byte[] selectJustification(int letter) {
        return getBytes(JUSTIFICATION_COMMAND, letter);
    }

    public static byte[] selectPositionForHriPrint(int position) {
        return getBytes(HRI_POSITION_COMMAND, position);
    }

    public static byte[] selectPrintMode(int mode) {
        return getBytes(PRINT_MODE_COMMAND, mode);
    }

    public static byte[] selectRotationMode(int mode) {
        return getBytes(ROTATION_MODE_COMMAND, mode);
    }

    public static byte[] selfTest(int mode) {
        return getBytes(SELF_TEST_COMMAND, mode);
    }

    /**
     * The position is sent as a 16-bit little-endian value, so anything above 65535 loses its
     * higher bits.
     */
    public static byte[] setAbsolutePrintPosition(int position) {
        int nL = position & 0xff;
        int nH = position >> 8 & 0xff;
        return getBytes(ABSOLUTE_POSITION_COMMAND, nL, nH);
    }

    public static byte[] setBarcodeHeight(int height) {
        // Only the low byte of the height is sent.
        int nL = height & 0xff;
        return getBytes(BARCODE_HEIGHT_COMMAND, nL);
    }

    public static byte[] setBarcodeWidth(int width) {
        return getBytes(BARCODE_WIDTH_COMMAND, width);
    }

    public static byte[] setDoubleStrikeMode(int mode) {
        return getBytes(DOUBLE_STRIKE_COMMAND, mode);
    }

    public static byte[] setEmphasizedMode(int mode) {
        return getBytes(EMPHASIZED_COMMAND, mode);
    }

    /**
     * Tab positions are copied as given, followed by a 0 byte that ends the list.
     */
    public static byte[] setHorizontalTabPosition(byte[] pos) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.reset();
        try {
            baos.write(HORIZONTAL_TAB_POSITION_COMMAND);
            baos.write(pos);
            baos.write(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    public static byte[] setLeftMargin(int index) {
        int nL = index & 0xff;
        int nH = index >> 8 & 0xff;
        return getBytes(LEFT_MARGIN_COMMAND, nL, nH);
    }

    public static byte[] setLineSpacing(int index) {
        return getBytes(LINE_SPACING_COMMAND, index);
    }

    public static byte[] setPrintAreaWidth(int width) {
        int l = width & 0xff;
        int h = width >> 8 & 0xff;
        return getBytes(PRINT_AREA_WIDTH_COMMAND, l, h);
    }

    public static byte[] setRelativePrintPosition(int position) {
        int nL = position & 0xff;
        int nH = position >> 8 & 0xff;
        return getBytes(RELATIVE_POSITION_COMMAND, nL, nH);
    }

    public static byte[] setRightSideCharacterSpacing(int index) {
        return getBytes(RIGHT_CHAR_SPACING_COMMAND, index);

    }

    public static byte[] setSmoothMode(int mode) {
        return getBytes(SMOOTH_MODE_COMMAND, mode);
    }

    public static byte[] setTextSize(int size) {
        return getBytes(TEXT_SIZE_COMMAND, size);
    }

    public static byte[] setUnderlineMode(int mode) {
        return getBytes(UNDERLINE_COMMAND, mode);
    }

    public static byte[] setUpsideDownPrintMode(int mode) {
        return getBytes(UPSIDE_DOWN_COMMAND, mode);
    }

    public static byte[] setWhiteAndBlackReverse(int borwColor) {
        return getBytes(WHITE_BLACK_REVERSE_COMMAND, borwColor);
    }

    public static byte[] cancelUserDefinedCharacters(int m) {
        return getBytes(CANCEL_USER_DEFINED_COMMAND, m);
    }

    /**
     * Concatenates the prefix with one byte per int argument into a new array. With no arguments
     * it returns a copy of the prefix.
     */
    public static byte[] getBytes(byte[] b1, int... b2) {
        byte[] bytes = new byte[b1.length + b2.length];

        System.arraycopy(b1, 0, bytes, 0, b1.length);

        int j = 0;
        for (int x : b2) {
            // The cast keeps only the low 8 bits, so values above 255 or below 0 wrap rather than
            // fail.
            bytes[b1.length + j] = (byte) x;
            j++;
        }

        return bytes;
    }

    /**
     * Flushes before reading so the request actually reaches the printer, then blocks until one
     * status byte arrives; the byte is returned raw.
     */
    public static byte getPrinterStatus(InputStream inputStream, OutputStream outputStream) throws IOException
    {
        outputStream.write(PRINTER_STATUS_COMMAND);
        outputStream.flush();

        byte[] tmp = new byte[1];
        int rn = inputStream.read(tmp);
        // A negative count means the stream ended before any reply, which is reported as an
        // IOException rather than returning a stale zero byte.
        if(rn < 0){
            throw new IOException("input stream read error: " + rn);
        }

        return tmp[0];
    }
}
