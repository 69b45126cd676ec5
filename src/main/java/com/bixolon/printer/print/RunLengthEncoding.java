/*
 * Compresses a packed one-bit-per-pixel bitmap into the printer's block format. encode splits the
 * rows into blocks and writes a header for each, giving the width in dots and the row count. It
 * then passes the block's bytes to encodeRun, which uses countRun to turn runs of 0x00 or 0xFF
 * into a marker byte and a count. The output is trimmed to the bytes actually written.
 */
package com.bixolon.printer.print;

import com.bixolon.printer.BixolonPrinter;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class RunLengthEncoding {

    private final static String TAG = "RunLengthEncoding";

	private static byte[] blockHeader = new byte[] { 0x08, 0x43, 0x52, 0x00, 0x00, 0x00, 0x00, 0x00 };
	private static byte[] blockTrailer = new byte[] { 0x08, 0x43, 0x52, (byte) 0xFF, 0x00 };

	private static int blockRows = 600;

    private static int bufferSize = 1024*168;

    /**
     * Returns the number of bytes consumed. Runs stop at bitmapLen, so the result always equals
     * nBits, and the caller adds it to offset.
     */
    private static int encodeRun(byte[] bits, ByteBuffer output, int nBits, int offset, int bitmapLen) {
		int i;
		for (i=0; i<nBits; i++) {
			if (bits[i+offset]==0) {
				int count = countRun(bits, (byte) 0, i+offset, bitmapLen);
				output.put((byte) 0);
				output.put((byte) count);
				i += count-1;
			} else if ((bits[i+offset]&0xFF)==0xFF) {
				int count = countRun(bits, (byte) 0xFF, i+offset, bitmapLen);
				output.put((byte) 0xFF);
				output.put((byte) count);
				i += count-1;
			} else {
				output.put(bits[i+offset]);
			}
		}
		return i;
	}

	/**
	 * Stops at 255 so the count fits in one byte, and before bitmapLen so a run never spills past
	 * the block.
	 */
	private static int countRun(byte[] bits, byte k, int startIndex, int bitmapLen) {
		int count = 0;
		for (int i=startIndex; i<bitmapLen; i++) {
			if (k==bits[i]) {
				count++;
				if (count==255) {
					break;
				}
			} else {
				break;
			}
		}
		return count;
	}

	public static byte[] encode(byte[] bitmap, int printWidth, int printHeight) {
		// In the worst case each input byte becomes two output bytes, for example a lone 0x00
		// becomes 0x00 0x01. Framing is added for every block.
		int maxLen = 2 * ((printWidth + 7) / 8) * printHeight
				+ (printHeight / 300 + 2) * (blockHeader.length + 4 + blockTrailer.length);
		ByteBuffer output = ByteBuffer.allocate(Math.max(bufferSize, maxLen));

		int bitmapWidth = printWidth;
		int bitmapHeight = printHeight;

		int rpw = bitmapWidth / 8 + (bitmapWidth % 8 != 0 ? 1 : 0);

		// The first block takes up to 600 rows and later blocks take 300. For 1000 rows this gives
		// blocks of 600, 300 and 100.
		int blockLen = bitmapHeight > blockRows ? blockRows : bitmapHeight;
		int offset = 0;
		boolean first = true;
		int bitmapLen = 0;

		while (bitmapHeight > 0) {
			if (bitmapHeight > blockLen) {
				output.put(blockHeader);
				// Width in dots, low byte first. For rpw 48 these are 0x80 and 0x01, that is 384.
				output.put((byte) (8 * rpw % 256));
				output.put((byte) (8 * rpw / 256));
				output.put((byte) (blockLen % 256));
				output.put((byte) (blockLen / 256));
				int nBits = rpw * blockLen;
				bitmapLen += nBits;
				if (BixolonPrinter.D) {
					output.position();
				}
				offset += encodeRun(bitmap, output, nBits, offset, bitmapLen);
				output.put(blockTrailer);
				bitmapHeight -= blockLen;
				if (first) {
					first = false;
					blockLen = 300;
				}
			} else {
                output.put(blockHeader);

				output.put((byte) (8 * rpw % 256));
				output.put((byte) (8 * rpw / 256));
				output.put((byte) (bitmapHeight % 256));
				output.put((byte) (bitmapHeight / 256));

				int nBits = rpw * bitmapHeight;
				bitmapLen += nBits;

				offset += encodeRun(bitmap, output, nBits, offset, bitmapLen);

				output.put(blockTrailer);

				bitmapHeight = 0;
			}
		}

        byte[] dst = Arrays.copyOfRange(output.array(), 0, output.position());

        if(BixolonPrinter.D) {
            int encLen = dst.length;
        }

		return dst;
	}
}
