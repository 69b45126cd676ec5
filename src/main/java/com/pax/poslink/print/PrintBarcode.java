/*
 * Turns a comma-separated barcode command into a bitmap for printing. createBarcode splits the
 * command into a type code, a size parameter, a declared data length and the data. It looks up a
 * BarcodeSpec for the type in the static BarCodeType.specs table, checks the size and length
 * against it, derives pixel width and height from the spec's scale mode, and asks the spec's
 * renderer for the image. The renderer encodes the data with ZXing, trims the blank columns at
 * each end of the first row and scales the result to the requested size. Every failure surfaces as
 * a PrintDataException.
 */
package com.pax.poslink.print;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.ArrayMap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.pax.poslink.internal.util.StringUtil;
import com.pax.poslink.log.FileLogger;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class PrintBarcode {
    /**
     * The field at index 0 is never read, and a comma inside the data cuts it short at index 4.
     * Example: "X,2,1,5,ABCDE" gives type CODE128, size 1 and length 5, which passes the 1–26
     * range for size 1. The declared length, not realData.length(), is what gets validated and
     * drives scaling.
     */
    static BarcodeResult createBarcode(String barcode, int lineWidth) throws PrintDataException {
        if (StringUtil.isEmpty(barcode)) {
            throw new PrintDataException("Barcode Data Invalid");
        }
        // These start empty so the format-error message can print whichever fields were read
        // before parsing failed.
        String code = "", size = "", dataLength = "";
        String realData;
        int typeCode;
        int length;
        BarcodeSpec codeInfo;
        try {
            String[] barcodeArray = barcode.split(",");
            code = barcodeArray[1];
            size = barcodeArray[2];
            dataLength = barcodeArray[3];
            realData = barcodeArray[4];
            typeCode = Integer.parseInt(code);
            int paraSize = Integer.parseInt(size);
            length = Integer.parseInt(dataLength);
            codeInfo = BarCodeType.specs.get(typeCode);
            if( codeInfo == null ){
                throw new PrintDataException("Barcode Type Not Supported:" + code);
            }
            if (!codeInfo.isValid(realData, paraSize, length)) {
                throw new PrintDataException("Barcode Format Invalid:" + String.format("code=%s, size=%s, dataLength=%s", code, size, dataLength));
            }
        } catch (NumberFormatException nfe) {
            throw new PrintDataException("Barcode Format Invalid:" + String.format("code=%s, size=%s, dataLength=%s", code, size, dataLength));
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            FileLogger.exception(e);
            throw new PrintDataException("Barcode Format Invalid");
        }
        try {
            int width, height;

            // For SCALE_BOTH (QR) the width is lineWidth and the height equals it, giving a
            // square. For SCALE_GAP the width is lineWidth divided by the bar scale, and the
            // height is lineWidth divided by the gap scale.
            if (codeInfo.getScaleMode() == BarcodeSpec.SCALE_BOTH) {
                width = lineWidth;
            } else {
                width = (int) (lineWidth / codeInfo.getBarScale(length));
            }
            if(codeInfo.getScaleMode() == BarcodeSpec.SCALE_GAP) {
                height = (int) (lineWidth / codeInfo.getGapScale(length));
            } else {
                height = width;
            }
            Bitmap barcodeBitmap = codeInfo.getRenderer().render(realData, width, height);
            return new BarcodeResult(barcodeBitmap, typeCode, realData);
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.exception(e);
            throw new PrintDataException("Generate Barcode Fail:" + e.getMessage());
        }
    }

    /**
     * Inclusive bounds, compared with >= and <=.
     */
    private static class LengthRange {
        private int min;
        private int max;

        public LengthRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }

    /**
     * Each pair in ranges maps an allowed size parameter to an allowed length range. Because it is
     * a list, one size may appear with several ranges.
     */
    private static class BarcodeSpec {
        private int type;
        private int scaleMode;
        private List<AbstractMap.SimpleEntry<Integer, LengthRange>> ranges;
        private static final int SCALE_GAP = 1;
        private static final int SCALE_BOTH = 2;
        private BarcodeRenderer renderer;

        public BarcodeSpec(int type, int scaleMode, List<AbstractMap.SimpleEntry<Integer, LengthRange>> ranges, BarcodeRenderer renderer) {
            this.type = type;
            this.scaleMode = scaleMode;
            this.ranges = ranges;
            this.renderer = renderer;
        }

        public int getScaleMode() {
            return scaleMode;
        }

        public BarcodeRenderer getRenderer() {
            return renderer;
        }

        /**
         * Returns true as soon as any pair has a key equal to paraSize and a range containing
         * dataLength. The data text itself is not examined here.
         */
        public boolean isValid(String barcode, int paraSize, int dataLength) {
            for (AbstractMap.SimpleEntry<Integer, LengthRange> r : ranges) {
                if (r.getKey() == paraSize && dataLength >= r.getValue().getMin() && dataLength <= r.getValue().getMax()) {
                    return true;
                }
            }
            return false;
        }

        public float getBarScale(int dataLength) {
            // PDF417 uses a fixed 1.2, so lineWidth 384 gives width 320.
            if(BarCodeType.PDF417 == type) {
                return 1.2f;
            }
            //min: 0.7,  max: 1.3f
            return 1.3f - 0.6f * (dataLength / 30.0f);
        }

        public float getGapScale(int dataLength) {
            // Example for CODE128 with dataLength 15: delta 1.5 and factor 8 give 6.5, so
            // lineWidth 384 gives height 59 after the int cast. For PDF417 with dataLength 30:
            // delta 2 and factor 6 give 4, so the height is 96.
            float delta = type == BarCodeType.PDF417 ? dataLength / 30f * 2 : dataLength / 30f * 3;
            //min: 8 - 3, max: 8 - 0
            float factor = type == BarCodeType.PDF417 ? 6: 8;
            return factor - delta;
        }
    }

    /**
     * android.util.ArrayMap needs API 19, hence the KITKAT target.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static class BarCodeType {

        public static final int CODE39 = 1;
        public static final int CODE128 = 2;
        public static final int EAN13 = 3;
        public static final int EAN128 = 4;
        public static final int PDF417 = 5;
        public static final int GRIDMATRIX = 6;
        public static final int QRCODE = 7;
        /**
         * Filled once when the class loads. GRIDMATRIX has no entry, so type 6 is rejected as not
         * supported.
         */
        static final Map<Integer, BarcodeSpec> specs = new ArrayMap<>();

        static {
            // Allows size 1 with lengths 1–12 only.
            specs.put(CODE39, new BarcodeSpec(CODE39, BarcodeSpec.SCALE_GAP, Collections.singletonList(new AbstractMap.SimpleEntry<>(1, new LengthRange(1, 12))), new BarcodeBitmapEncoder(BarcodeFormat.CODE_39)));
            // Size 1 allows lengths 1–26. Size 2 allows 1–8 or exactly 10, so size 2 with length 9
            // fails.
            specs.put(CODE128, new BarcodeSpec(CODE128, BarcodeSpec.SCALE_GAP, Arrays.asList(
                    new AbstractMap.SimpleEntry<>(1, new LengthRange(1, 26)),
                    new AbstractMap.SimpleEntry<>(2, new LengthRange(1, 8)),
                    new AbstractMap.SimpleEntry<>(2, new LengthRange(10, 10))),
                    new BarcodeBitmapEncoder(BarcodeFormat.CODE_128)));
            specs.put(EAN13, new BarcodeSpec(EAN13, BarcodeSpec.SCALE_GAP, Arrays.asList(
                    new AbstractMap.SimpleEntry<>(1, new LengthRange(12, 12))),
                    new BarcodeBitmapEncoder(BarcodeFormat.EAN_13)));

            {
                // EAN128 is drawn as CODE_128 with the GS1 hint; render then strips the brackets
                // from the data.
                BarcodeBitmapEncoder encoder = new BarcodeBitmapEncoder(BarcodeFormat.CODE_128);
                encoder.putHint(EncodeHintType.GS1_FORMAT, Boolean.TRUE);
                specs.put(EAN128, new Gs1CodeSpec(EAN128, BarcodeSpec.SCALE_GAP, Arrays.asList(
                        new AbstractMap.SimpleEntry<>(1, new LengthRange(5, 28))),
                        encoder));
            }
            {
                BarcodeBitmapEncoder encoder = new BarcodeBitmapEncoder(BarcodeFormat.PDF_417);
                // Replaces the UTF-8 character set that the encoder constructor put in.
                encoder.putHint(EncodeHintType.CHARACTER_SET, "ISO8859-1");
                specs.put(PDF417, new BarcodeSpec(PDF417, BarcodeSpec.SCALE_GAP, Arrays.asList(
                        new AbstractMap.SimpleEntry<>(2, new LengthRange(1, 74))),
                        encoder));
            }
            // QR allows only size 8 with lengths 1–126.
            specs.put(QRCODE, new BarcodeSpec(QRCODE, BarcodeSpec.SCALE_BOTH, Arrays.asList(
                    new AbstractMap.SimpleEntry<>(8, new LengthRange(1, 126))),
                    new BarcodeBitmapEncoder(BarcodeFormat.QR_CODE)));
        }
    }

    /**
     * Validates by GS1 application-identifier prefix rather than by size. The ranges passed to the
     * constructor play no part in its isValid.
     */
    private static class Gs1CodeSpec extends BarcodeSpec {

        public Gs1CodeSpec(int type, int scaleMode, List<AbstractMap.SimpleEntry<Integer, LengthRange>> ranges, BarcodeRenderer renderer) {
            super(type, scaleMode, ranges, renderer);
        }

        private static boolean isInRange(int min, int max, int pos) {
            return pos >= min && pos <= max;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public boolean isValid(String barcode, int paraSize, int dataLength) {
            // The list is rebuilt on every call. The first key that the data starts with decides
            // the result, so the order only matters if prefixes overlap.
            List<AbstractMap.SimpleEntry<String, LengthRange>> rules = Arrays.asList(
                    new AbstractMap.SimpleEntry<>("[01]", new LengthRange(18, 18)),
                    new AbstractMap.SimpleEntry<>("[02]", new LengthRange(18, 18)),
                    new AbstractMap.SimpleEntry<>("[10]", new LengthRange(5, 28)),
                    new AbstractMap.SimpleEntry<>("[21]", new LengthRange(5, 26)),
                    new AbstractMap.SimpleEntry<>("[11]", new LengthRange(10, 10)),
                    new AbstractMap.SimpleEntry<>("[13]", new LengthRange(10, 10)),
                    new AbstractMap.SimpleEntry<>("[15]", new LengthRange(10, 10)),
                    new AbstractMap.SimpleEntry<>("[17]", new LengthRange(10, 10)),
                    new AbstractMap.SimpleEntry<>("[30]", new LengthRange(5, 26)),
                    new AbstractMap.SimpleEntry<>("[37]", new LengthRange(5, 26)),
                    new AbstractMap.SimpleEntry<>("[400]", new LengthRange(6, 26)),
                    new AbstractMap.SimpleEntry<>("[401]", new LengthRange(6, 26)),
                    new AbstractMap.SimpleEntry<>("[410]", new LengthRange(18, 18))
            );

            List<AbstractMap.SimpleEntry<String, LengthRange>> ruleList = new ArrayList<>(rules.size() + 10);
            ruleList.addAll(rules);
            // Adds "[3100]" through "[3109]", each requiring a length of exactly 12.
            for (int i = 0; i < 10; ++i) {
                ruleList.add(new AbstractMap.SimpleEntry<>("[310" + i + "]", new LengthRange(12, 12)));
            }

            for (AbstractMap.SimpleEntry<String, LengthRange> range: ruleList) {
                if(barcode.startsWith(range.getKey())) {
                    // Example: data starting "[11]" passes only with dataLength 10. Data with no
                    // listed prefix falls through and returns false.
                    return isInRange(range.getValue().getMin(), range.getValue().getMax(), dataLength);
                }
            }

            return false;
        }
    }

    static class BarcodeResult {
        private Bitmap bitmap;
        private int type;
        private String data;

        public BarcodeResult(Bitmap bitmap, int type, String text) {
            this.bitmap = bitmap;
            this.type = type;
            this.data = text;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getData() {
            return data;
        }

        /**
         * True only for the four one-dimensional types; PDF417 and QR codes report false.
         */
        public boolean isLinear() {
            return type == BarCodeType.CODE39 || type == BarCodeType.CODE128 || type == BarCodeType.EAN13 || type == BarCodeType.EAN128;
        }
    }

    private static class BarcodeBitmapEncoder implements BarcodeRenderer {
        private BarcodeFormat format;
        private EnumMap<EncodeHintType, Object> hints;

        public BarcodeBitmapEncoder(BarcodeFormat format) {
            // Defaults are the UTF-8 character set and a margin of 2. putHint replaces either one,
            // because EnumMap keeps one value per key.
            this.hints = new EnumMap<>(EncodeHintType.class);
            this.format = format;
            this.hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            this.hints.put(EncodeHintType.MARGIN, 2);
        }

        public void putHint(EncodeHintType key, Object val){
            hints.put(key, val);
        }

        static Bitmap encodeToBitmap(String content, int width, int height, BarcodeFormat format, Map<EncodeHintType, Object> hints) throws WriterException {
            final int BLACK = Color.BLACK;
            final int WHITE = Color.WHITE;
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix result;
            // The matrix size may differ from the requested width and height, so its real
            // dimensions are read back below.
            result = writer.encode(content, format, width, height, hints);
            int width1 = result.getWidth();
            int height1 = result.getHeight();
            int[] pixels = new int[width1 * height1];
            int head=0;
            // head becomes the first column with a dark module in row 0, used as the left crop
            // edge.
            for (head = 0; head < width1; head++) {
                if(result.get(head, 0)){
                    break;
                }
            }
            // no dark module found in the first row: keep the left edge
            if (head >= width1) {
                head = 0;
            }
            int tail=width1;
            // This scans from the right for the last dark column in row 0, used as the right crop
            // edge.
            for (tail = width1; tail > 0; tail--) {
                if(result.get(tail, 0)){
                    break;
                }
            }
            // no dark module found in the first row: keep the right edge
            if (tail <= 0) {
                tail = width1;
            }
            // Each matrix cell becomes one black or white pixel, stored row-major at y × width1 +
            // x.
            for (int y = 0; y < height1; y++) {
                int offset = y * width1;
                for (int x = 0; x < width1; x++) {
                    pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width1, height1, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, width1, 0, 0, width1, height1);
            // Crops only when the trim actually changes the width. Rows are never trimmed.
            if (head != 0 || (tail - head) != bitmap.getWidth() || bitmap.getHeight() != height1) {
                bitmap = Bitmap.createBitmap(bitmap, head, 0, tail - head, height1);
            }
            // The trimmed image is stretched back to the exact width and height derived in
            // createBarcode.
            bitmap = zoomImg(bitmap,width, height);
            return bitmap;
        }

        private static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight){
            // get width
            int width = bm.getWidth();
            // height
            int height = bm.getHeight();
            if(width == newWidth && height == newHeight){
                return bm;
            }
            // Filtering is off, so module edges stay hard instead of being blended into grey.
            return Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);
        }

        @Override
        public Bitmap render(String barcode, int width, int height) throws WriterException {
            // Only the GS1 encoder sets this hint, so plain CODE128 data keeps any brackets.
            // Example: "[01]123" becomes "01123".
            if(format == BarcodeFormat.CODE_128 && Boolean.TRUE == hints.get(EncodeHintType.GS1_FORMAT)) {
                barcode = barcode.replaceAll("\\[", "");
                barcode = barcode.replaceAll("\\]", "");
            }

            return encodeToBitmap(barcode, width, height, format, hints);
        }
    }

    /**
     * BarcodeBitmapEncoder is the only implementation; each BarcodeSpec holds one as its renderer.
     */
    private interface BarcodeRenderer {
        Bitmap render(String barcode, int width, int height) throws WriterException;
    }
}
