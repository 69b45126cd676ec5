/*
 * Holds a byte array with a separate length and overwrites it on request. clear runs a zero pass
 * and a 0xFF pass over every byte, hands the array to ArrayWiper.wipe and resets the length.
 * Constructors build it from a size, a hex string, an existing array (shared or copied) or another
 * buffer. Static helpers apply the same wiping to raw arrays and to lists or varargs of buffers,
 * and call reset on lists of BerTlv.
 */
package com.bbpos.bbdevice;

import java.util.List;

/**
 * Wrapper around a byte array whose contents can be overwritten.
 */
final class WipeableBuffer {
	private byte[] data;
	private int length;

	/**
	 * Allocates zeroed capacity but leaves length 0, so asText returns an empty string and the
	 * copy constructor copies nothing from such a buffer.
	 */
	WipeableBuffer(int size) {
		if (size > 0) {
			this.data = new byte[size];
		} else {
			this.data = new byte[0];
		}
		this.length = 0;
	}

	void clear() {
		int i;
		for (i = 0; i < this.data.length; ++i) {
			this.data[i] = (byte) 0;
		}
		for (i = 0; i < this.data.length; ++i) {
			this.data[i] = (byte) 0xFF;
		}
		ArrayWiper.wipe(this.data);
		this.length = 0;
	}

	/**
	 * Returns the internal array itself, so caller writes change this buffer and clear also wipes
	 * what the caller holds.
	 */
	byte[] getData() {
		return this.data;
	}

	int getLength() {
		return this.length;
	}

	String asText() {
		if (this.length == 0) {
			return "";
		} else {
			return TlvHexUtils.bytesToHexLimited(this.data, this.length);
		}
	}

	static void resetAll(List<BerTlv> list) {
		for (BerTlv tlv : list) {
			tlv.reset();
		}
	}

	/**
	 * A null, empty or non-hex string yields an empty buffer; otherwise length equals the decoded
	 * byte count.
	 */
	WipeableBuffer(String source) {
		if (source == null || source.equalsIgnoreCase("")) {
			this.data = new byte[0];
			this.length = 0;
		} else if (!ByteUtil.isHexString(source)) {
			this.data = new byte[0];
			this.length = 0;
			return;
		} else {
			this.data = ByteUtil.hexToBytes(source);
			this.length = this.data.length;
		}
	}

	static void wipe(byte[] buffer) {
		int i;
		for (i = 0; i < buffer.length; ++i) {
			buffer[i] = 0;
		}
		for (i = 0; i < buffer.length; ++i) {
			buffer[i] = (byte) 0xFF;
		}
		ArrayWiper.wipe(buffer);
	}

	/**
	 * Stores the caller's array without copying, so clearing this buffer also wipes the caller's
	 * array.
	 */
	WipeableBuffer(byte[] bytes) {
		if (bytes == null) {
			this.data = new byte[0];
			this.length = 0;
		} else {
			this.data = bytes;
			this.length = bytes.length;
		}
	}

	static void clearAll(WipeableBuffer... buffers) {
		int i;
		for (i = 0; i < buffers.length; ++i) {
			buffers[i].clear();
		}
	}

	static void clearAll(List<WipeableBuffer> list) {
		for (WipeableBuffer buffer : list) {
			buffer.clear();
		}
	}

	/**
	 * With copy true the bytes are duplicated and later clears leave the source untouched; with
	 * copy false it behaves like the single-array constructor.
	 */
	WipeableBuffer(byte[] data, boolean copy) {
		int i;
		if (copy) {
			this.data = new byte[data.length];
			for (i = 0; i < data.length; ++i) {
				this.data[i] = data[i];
			}
			this.length = this.data.length;
		} else {
			if (data == null) {
				this.data = new byte[0];
				this.length = 0;
			} else {
				this.data = data;
				this.length = data.length;
			}
		}
	}

	/**
	 * Copies other's first getLength bytes into a new array of exactly that size.
	 */
	WipeableBuffer(WipeableBuffer other) {
		int i;
		if (other == null) {
			this.data = new byte[0];
			this.length = 0;
		} else {
			this.length = other.getLength();
			this.data = new byte[this.length];
			byte[] source = other.getData();
			for (i = 0; i < this.data.length; ++i) {
				this.data[i] = source[i];
			}
		}
	}
}
