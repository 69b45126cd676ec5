package com.jalrorex.printer.star

import android.graphics.Bitmap
import android.graphics.Color

/**
 * A receipt image as one-bit Star printer data: the bitmap is scaled down to the printer's width
 * in dots when wider, turned to black and white (by threshold, or with Floyd-Steinberg dithering),
 * and packed eight dots to a byte, most significant bit first, a set bit printing a dot.
 */
class StarBitmap(source: Bitmap, dithering: Boolean, maxWidth: Int) {

    constructor(source: Bitmap, maxWidth: Int) : this(source, false, maxWidth)

    private val width: Int
    private val height: Int
    private val bytesPerRow: Int
    private val rows: Array<ByteArray>

    init {
        val bitmap = if (maxWidth > 0 && source.width > maxWidth) {
            // Height keeps the ratio with integer division, e.g. 1000x600 at maxWidth 576 becomes
            // 576x345. A maxWidth of 0 or less never scales.
            Bitmap.createScaledBitmap(source, maxWidth, source.height * maxWidth / source.width, true)
        } else {
            source
        }
        width = bitmap.width
        height = bitmap.height
        // Rounds up so the last byte holds the leftover dots: 576 dots take 72 bytes, 577 take 73.
        // The unused low bits stay 0, so they print nothing.
        bytesPerRow = (width + 7) / 8
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val gray = FloatArray(pixels.size) { luminance(pixels[it]) }
        rows = Array(height) { ByteArray(bytesPerRow) }
        for (y in 0 until height) {
            for (x in 0 until width) {
                val i = y * width + x
                // A value below 128 prints a dot. After dithering, a value can lie outside 0..255.
                val dot = gray[i] < THRESHOLD
                if (dot) {
                    // The leftmost dot is the high bit, e.g. x = 9 sets 0x40 in byte 1.
                    rows[y][x / 8] = (rows[y][x / 8].toInt() or (0x80 ushr (x % 8))).toByte()
                }
                if (dithering) {
                    // The error is measured against what was printed (black 0, white 255). It goes
                    // only to pixels not yet visited, the right one and the next row, in
                    // sixteenths 7, 3, 5 and 1.
                    val error = gray[i] - if (dot) 0f else WHITE
                    spread(gray, x + 1, y, error * 7 / 16)
                    spread(gray, x - 1, y + 1, error * 3 / 16)
                    spread(gray, x, y + 1, error * 5 / 16)
                    spread(gray, x + 1, y + 1, error * 1 / 16)
                }
            }
        }
    }

    /** Raster mode data: one `b n1 n2 data` line per dot row. */
    val imageRasterDataForPrinting: ByteArray
        get() {
            val out = java.io.ByteArrayOutputStream()
            for (row in rows) {
                out.write('b'.code)
                // Byte count per row, low byte first (n1), then high byte (n2).
                out.write(bytesPerRow and 0xff)
                out.write(bytesPerRow shr 8)
                out.write(row)
            }
            return out.toByteArray()
        }

    /**
     * Graphic mode data (ESC GS S 1 xL xH yL yH 0, then the rows), for printers without raster
     * mode such as the mPOP. With compression the blank rows at the bottom are left out.
     */
    fun getImageRasterDataForPrinting_graphic(compressionEnable: Boolean): ByteArray {
        var rowCount = height
        if (compressionEnable) {
            // Stops at 0, so an all-blank image sends a header with zero rows.
            while (rowCount > 0 && rows[rowCount - 1].all { it.toInt() == 0 }) rowCount--
        }
        val out = java.io.ByteArrayOutputStream()
        out.write(byteArrayOf(0x1b, 0x1d, 'S'.code.toByte(), 1))
        out.write(bytesPerRow and 0xff)
        out.write(bytesPerRow shr 8)
        out.write(rowCount and 0xff)
        out.write(rowCount shr 8)
        out.write(0)
        for (y in 0 until rowCount) out.write(rows[y])
        return out.toByteArray()
    }

    /**
     * Error aimed past an edge is dropped.
     */
    private fun spread(gray: FloatArray, x: Int, y: Int, error: Float) {
        if (x in 0 until width && y in 0 until height) gray[y * width + x] += error
    }

    private companion object {
        const val WHITE = 255f
        const val THRESHOLD = 128f

        /** A transparent pixel counts as white paper. */
        fun luminance(color: Int): Float {
            if (Color.alpha(color) == 0) return WHITE
            return 0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color)
        }
    }
}
