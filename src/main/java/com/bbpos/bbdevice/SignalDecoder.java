/*
 * Assembles demodulated bits into byte frames, most significant bit first, and derives timing
 * thresholds as fixed multiples of the samples-per-bit period. Callers drive it through setState
 * and shiftBit. A frame completes on the DATA-to-IDLE transition under the SILENCE end condition,
 * or from checkFrameEnd after each byte under LENGTH. Two 2048-byte buffers alternate: a completed
 * frame is parked in completedBuffer and flagged by frameReady while new bits go to the other
 * buffer, and takeFrame copies it out. No further frame is parked until takeFrame, entering
 * PREAMBLE or reset clears frameReady.
 */
package com.bbpos.bbdevice;

final class SignalDecoder {
	static final byte[] MAGIC_BYTES = {-73, 65, -80, 68};
	enum DecodeState {
		IDLE,
		PREAMBLE,
		DATA,
	}
	private DecodeState state = DecodeState.IDLE;
	
	/**
	 * True while completedBuffer holds a frame that has not been taken; it blocks the next buffer
	 * swap.
	 */
	boolean frameReady = false;
	
	private byte[] bufferA = new byte[2048];
	private byte[] bufferB = new byte[2048];
	/**
	 * Buffer that receives bits; after each swap completedBuffer refers to the other of the two
	 * buffers.
	 */
	private byte[] activeBuffer = bufferA;
	private byte[] completedBuffer = null;
	/**
	 * Byte position within activeBuffer, capped at 2047 by shiftBit, so overlong frames keep
	 * overwriting the last byte.
	 */
	private int bitIndex = 0;
	private int frameLength = 0;
	private int leadInCount = 0;
	private int leadInLength = 0;
	private byte bitMask = (byte)0x80;
	
	boolean hasLastSample;
	private byte lastSample;
	
	private double bitPeriod;
	private double thresholdX25;
	private double thresholdX40;
	private double thresholdX45;
	private double thresholdX55;
	private double thresholdX60;
	double thresholdX600;
	private double thresholdX75;
	private double thresholdX125;
	private double thresholdX175;
	private double thresholdX225;

	private int baudRate;
	private int sampleRate;
	
	private Protocol.EndCondition endCondition;
	
	private FrameHandler[] listeners;

	/**
	 * Only 16000 is accepted as sampleRate; any other value leaves the 44100 default. A baud rate
	 * of 2000 gives a bitPeriod of 44100/2000 = 22.05 samples, or 8.0 at 16000.
	 */
	public SignalDecoder(Protocol.EndCondition endCondition, int baudRate, int sampleRate, FrameHandler[] listeners) {
		this.listeners = listeners;
		this.setEndCondition(endCondition);
		this.sampleRate = 44100;
		this.setBaudRate(baudRate);
		if (sampleRate == 16000) {
			this.setSampleRate(sampleRate);
		}
		this.reset();
	}
	
	/**
	 * Each threshold is bitPeriod times its factor; at bitPeriod 8.0, thresholdX25 is 2.0 and
	 * thresholdX225 is 18.0. This must rerun whenever bitPeriod changes, which both setters do.
	 */
	private void updateThresholds() {
		// Calculate thresholds
		this.thresholdX25 = this.getBitPeriod() * 0.25;
		this.thresholdX40 = this.getBitPeriod() * 0.4;
		this.thresholdX45 = this.getBitPeriod() * 0.45;
		this.thresholdX55 = this.getBitPeriod() * 0.55;
		this.thresholdX60 = this.getBitPeriod() * 0.6;
		this.thresholdX75 = this.getBitPeriod() * 0.75;
		this.thresholdX125 = this.getBitPeriod() * 1.25;
		this.thresholdX175 = this.getBitPeriod() * 1.75;
		this.thresholdX225 = this.getBitPeriod() * 2.25;
		this.thresholdX600 = this.getBitPeriod() * 6.0;
	}
	
	void shiftBit(byte val) {
		if (val == 0) {
			// Values other than 0 and 1 write nothing but still use up a bit position.
			this.activeBuffer[this.bitIndex] = (byte)(this.activeBuffer[this.bitIndex] & (byte)(~this.bitMask));
		} else if (val == 1) {
			this.activeBuffer[this.bitIndex] = (byte)(this.activeBuffer[this.bitIndex] | this.bitMask);
		}
		// Masking with 0x7F clears the sign bit that the arithmetic shift of the negative byte
		// 0x80 copies in: 0x80 >> 1 gives 0xC0, which is masked to 0x40, and after eight shifts
		// the mask is 0.
		this.bitMask = (byte)((byte)(this.bitMask >> 1) & (byte)0x7F);
		// The check runs before bitIndex advances, so lastSample stays cleared while the first
		// byte is written and holds the finished first byte while the second is written.
		if (this.bitIndex < 2) {
			if (this.bitIndex == 0) {
				this.lastSample = 0;
				this.hasLastSample = false;
			} else if (this.bitIndex == 1) {
				this.lastSample = this.activeBuffer[0];
				this.hasLastSample = true;
			}
		}
		if (this.bitMask == 0) {
			this.bitMask = (byte)0x80;
			if (this.bitIndex < 2047) {
				this.bitIndex++;
			}
			if (endCondition == Protocol.EndCondition.SILENCE) {
				// Silence-terminated frames are completed in setState
			} else if (endCondition == Protocol.EndCondition.LENGTH) {
				// Under LENGTH, frames end only through checkFrameEnd, and that runs only when a
				// listener array was supplied.
				if (this.listeners != null) {
					this.checkFrameEnd();
				}
			}
		}
	}
	
	Protocol.EndCondition getEndCondition() {
		return this.endCondition;
	}
	
	/**
	 * Precondition: frameReady is true. Before any frame completes, completedBuffer is null and
	 * System.arraycopy throws NullPointerException. The result is a fresh copy, so a later swap
	 * may reuse the parked buffer.
	 */
	byte[] takeFrame() {
		byte[] result = new byte[frameLength];
		System.arraycopy(completedBuffer, 0, result, 0, frameLength);
		this.frameReady = false;
		this.hasLastSample = false;
		this.lastSample = 0;
		return result;
	}
	
	DecodeState getState() {
		return this.state;
	}

	double getBitPeriod() {
		return this.bitPeriod;
	}
	
	double getThresholdX25() {
		return this.thresholdX25;
	}
	
	double getThresholdX40() {
		return this.thresholdX40;
	}

	double getThresholdX60() {
		return this.thresholdX60;
	}
	
	double getThresholdX75() {
		return this.thresholdX75;
	}

	double getThresholdX125() {
		return this.thresholdX125;
	}

	double getThresholdX175() {
		return this.thresholdX175;
	}

	double getThresholdX225() {
		return this.thresholdX225;
	}

	/**
	 * Allocates fresh buffers, so no bytes of earlier frames are kept, and drops any pending
	 * frame.
	 */
	void reset() {
		this.state = DecodeState.IDLE;
		this.bufferA = new byte[2048];
		this.bufferB = new byte[2048];
		this.activeBuffer = this.bufferA;
		this.completedBuffer = null;
		this.bitIndex = 0;
		this.frameLength = 0;
		this.bitMask = (byte)0x80;
		this.frameReady = false;
		this.leadInCount = 0;
		this.leadInLength = 0;
		this.lastSample = 0;
		this.hasLastSample = false;
	}

	void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
		this.bitPeriod = (double) sampleRate / baudRate;
		this.updateThresholds();
	}

	@SuppressWarnings("incomplete-switch")
	void setState(DecodeState newState) {
		DecodeState oldState = this.state;
		// Setting the current state again does nothing, and no counters are reset.
		if (newState != oldState) {
			this.state = newState;
			if (this.state == DecodeState.IDLE) {
				if (endCondition == Protocol.EndCondition.SILENCE) {
					// frameLength counts only whole bytes: 12 bytes plus 3 stray bits give
					// frameLength 12, and the partial byte stays behind in the parked buffer.
					if (oldState == DecodeState.DATA && !this.frameReady) {
						if (this.activeBuffer == this.bufferA) {
							this.activeBuffer = this.bufferB;
							this.completedBuffer = this.bufferA;
						} else {
							this.activeBuffer = this.bufferA;
							this.completedBuffer = this.bufferB;
						}
						this.frameReady = true;
						this.frameLength = this.bitIndex;
						this.bitIndex = 0;
						this.bitMask = (byte)0x80;
					}
				}
				this.bitIndex = 0;
				this.bitMask = (byte)0x80;
			} else if (this.state == DecodeState.PREAMBLE) {
				// Entering PREAMBLE discards an untaken frame flag and restarts writing at byte 0
				// of the current buffer.
				this.frameReady = false;
				this.leadInCount = 0;
				this.leadInLength = 0;
				this.bitIndex = 0;
				this.bitMask = (byte)0x80;
			} else if (this.state == DecodeState.DATA) {
				this.lastSample = 0;
				this.hasLastSample = false;
			}
		}
		if (oldState != this.state) {
			if (oldState == DecodeState.IDLE && this.state == DecodeState.PREAMBLE) {
			} else {
				switch(oldState) {
				case PREAMBLE:
					if (newState != DecodeState.DATA) {
						
					}
				}
			}
		}
	}

	void setEndCondition(Protocol.EndCondition newEndCondition) {
		this.endCondition = newEndCondition;
	}
	
	void setBaudRate(int newBaudRate) {
		this.baudRate = newBaudRate;
		// This is double division, so a baud rate of 0 yields an infinite bitPeriod and infinite
		// thresholds rather than an exception.
		this.bitPeriod = (double) this.sampleRate / newBaudRate;
		this.updateThresholds();
	}

	private boolean checkFrameEnd() {
		byte foundEvent = this.activeBuffer[0];
		if (this.bitIndex == 1) {
			if (listeners.length > 0) {
				// Any registered handler makes this path fail with a NullPointerException
				throw null;
			}
			this.setState(DecodeState.IDLE);
		} else if (this.bitIndex == 4) {
			if (listeners.length > 0) {
				throw null;
			}
		} else if (this.bitIndex > 4) {
			// leadInLength and leadInCount are zeroed by reset and by entering PREAMBLE. With both
			// at 0, the fifth completed byte ends the frame.
			if (this.bitIndex >= this.leadInLength + this.leadInCount) {
				// This may already zero bitIndex, which is why frameLength below is taken from the
				// lead-in fields and not from bitIndex.
				this.setState(DecodeState.IDLE);
				
				if (!this.frameReady) {
					if (this.activeBuffer == this.bufferA) {
						this.activeBuffer = this.bufferB;
						this.completedBuffer = this.bufferA;
					} else {
						this.activeBuffer = this.bufferA;
						this.completedBuffer = this.bufferB;
					}
					this.frameReady = true;
					this.bitIndex = 0;
					this.bitMask = (byte)0x80;
					this.frameLength = this.leadInLength + this.leadInCount;
					return true;
				}
			}
		}
		return false;
	}
	
}
