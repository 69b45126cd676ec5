package com.bbpos.bbdevice;

import com.bbpos.bbdevice.Segmentation.SegmentType;

final class AudioEncoder {
    static enum EncoderState {
        IDLE,
        PREAMBLE,
        DATA
    };

    static final byte header[] = { (byte) 0xB7, ((byte) 0x41), ((byte) 0xB0), ((byte) 0x44) };

    private int sampleRate;         // current sample rate (usually 44100 or 16000)
    private int targetRate;         // target sample rate of this encoder
    private double sampleRatio;     // ratio of actual to target sample rate
    private double quarterUnit;               // number of samples in 1/4 unit at target rate
    private double fortyPercentUnit;        // number of samples in 0.4 of a unit at target rate
    private double fortyFivePercentUnit;    // number of samples in 0.45 of a unit at target rate
    private double fiftyFivePercentUnit;    // number of samples in 0.55 of a unit at target rate
    private double sixtyPercentUnit;        // number of samples in 0.6 of a unit at target rate
    private double threeQuarterUnit;       // number of samples in 3/4 of a unit at target rate
    private double oneAndQuarterUnit;       // number of samples in 1 1/4 of a unit at target rate
    private double oneAndThreeQuarterUnit; // number of samples in 1 3/4 of a unit at target rate
    private double twoAndQuarterUnit;       // number of samples in 2 1/4 of a unit at target rate
    private double sixUnit;				// number of samples in 6 units at target rate

    private SegmentType segmentType;
    private byte leadByte;          // first data byte of packet
    private boolean leadByteSet;    // whether we have already set the leadByte
    private AudioEncoder.EncoderState state = AudioEncoder.EncoderState.IDLE;
    private boolean complete = false;
    private byte[] bufferA = new byte[2048];
    private byte[] bufferB = new byte[2048];
    private byte[] activeBuffer = bufferA; // the buffer used for writing
    private byte[] finishedBuffer = null;  // the buffer completed and ready
    private int byteCount = 0;      // total number of data bytes written
    private int finishedLength = 0; // the length of the completed packet
    private int leadCount = 0;
    private int tailCount = 0;
    private byte bitMask = (byte) 0x80; // mask of the next bit to write, starting at the high bit
    private Segment[] segments;

    public AudioEncoder(SegmentType segmentType, int targetRate, int sampleRate, Segment[] segments) {
        this.segments = segments;
        setSegmentType(segmentType);
        this.sampleRate = 44100;
        setTargetRate(targetRate);
        if (sampleRate == 16000) {
            setSampleRate(16000);
        }
        reset();
    }

    private void _computeTimings() {
        this.quarterUnit = this.getSampleRatio() * 0.25;
        this.fortyPercentUnit = this.getSampleRatio() * 0.40;
        this.fortyFivePercentUnit = this.getSampleRatio() * 0.45;
        this.fiftyFivePercentUnit = this.getSampleRatio() * 0.55;
        this.sixtyPercentUnit = this.getSampleRatio() * 0.60;
        this.threeQuarterUnit = this.getSampleRatio() * 0.75;
        this.oneAndQuarterUnit = this.getSampleRatio() * 1.25;
        this.oneAndThreeQuarterUnit = this.getSampleRatio() * 1.75;
        this.twoAndQuarterUnit = this.getSampleRatio() * 2.25;
        this.sixUnit = this.getSampleRatio() * 6.0;
    }

    /**
     * Sets or clears the bit under bitMask in the byte at byteCount, most significant bit first.
     * Any value other than 0 or 1 leaves the buffer bit unchanged but still advances the mask.
     */
    void writeBit(byte bit) {
        if (bit == 0) {
            activeBuffer[this.byteCount] &= (byte) ~this.bitMask;
        } else if (bit == 1) {
            activeBuffer[this.byteCount] |= (byte) this.bitMask;
        }
        // The & 0x7F clears the sign bit that the arithmetic shift copies down from 0x80, so the
        // mask walks 0x80, 0x40 ... 0x01 and then reaches 0.
        this.bitMask = (byte) (((int) this.bitMask >> 1) & 0x7F); // right shift once
        if (this.byteCount < 2) {
            if (this.byteCount == 0) {
                this.leadByte = (byte) 0;
                this.leadByteSet = false;
            } else if (this.byteCount == 1) {
                // While the second byte is being written, the first byte is already whole, so it
                // becomes the lead byte.
                this.leadByte = this.activeBuffer[0];
                this.leadByteSet = true;
            }
        }
        if (this.bitMask == 0) { // last bit of byte was written
            this.bitMask = (byte) 0x80;
            // At the last slot the count stops at 2047, so further bytes overwrite index 2047
            // instead of running past the 2048-byte buffer.
            if (this.byteCount < 2047) { // don't overflow buffer
                this.byteCount += 1;
            }
            if (this.segmentType != SegmentType.SILENCE) {
                // Only LENGTH segments check for a finished packet after each byte. SILENCE
                // packets end when setState moves from DATA to IDLE.
                if (this.segmentType == SegmentType.LENGTH && this.segments != null) {
                    this.tryFinishPacket();
                }
            }
        }
    }

    int getTargetRate() {
        return this.targetRate;
    }

    SegmentType getSegmentType() {
        return this.segmentType;
    }

    /**
     * Call this only while isComplete() is true. Before the first finished packet finishedBuffer
     * is null, and the arraycopy throws.
     */
    byte[] takeEncodedBytes() {
        // returns a copy, not a reference to the contents of an internal buffer
        byte[] result = new byte[this.finishedLength];
        System.arraycopy(this.finishedBuffer, 0, result, 0, this.finishedLength);
        this.complete = false;
        this.leadByteSet = false;
        this.leadByte = (byte) 0;
        return result;
    }

    EncoderState getState() {
        return this.state;
    }

    double getSampleRatio() {
        return this.sampleRatio;
    }

    double getQuarterUnit() {
        return this.quarterUnit;
    }

    double getFortyPercentUnit() {
        return this.fortyPercentUnit;
    }

    double getSixtyPercentUnit() {
        return this.sixtyPercentUnit;
    }

    double getThreeQuarterUnit() {
        return this.threeQuarterUnit;
    }

    double getOneAndQuarterUnit() {
        return this.oneAndQuarterUnit;
    }

    double getOneAndThreeQuarterUnit() {
        return this.oneAndThreeQuarterUnit;
    }

    double getTwoAndQuarterUnit() {
        return this.twoAndQuarterUnit;
    }

    double getSixUnit() {
        return this.sixUnit;
    }

    boolean isComplete() {
        return this.complete;
    }

    /**
     * Allocates fresh buffers rather than clearing the old ones, so arrays already handed out as
     * finishedBuffer are left untouched.
     */
    void reset() {
        this.state = AudioEncoder.EncoderState.IDLE;
        this.bufferA = new byte[2048];
        this.bufferB = new byte[2048];
        this.activeBuffer = this.bufferA;
        this.finishedBuffer = null;
        this.byteCount = 0;
        this.finishedLength = 0;
        this.bitMask = (byte) 0x80;
        this.complete = false;
        this.leadCount = 0;
        this.tailCount = 0;
        this.leadByte = (byte) 0;
        this.leadByteSet = false;
    }

    /**
     * Recomputes the ratio and every timing for the new rate. For example, 44100 against a target
     * of 4410 gives a ratio of 10, so quarterUnit is 2.5 samples and sixUnit is 60.
     */
    void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        this.sampleRatio = (double) this.sampleRate / (double) this.targetRate;
        this._computeTimings();
    }

    /**
     * Does nothing when the state is unchanged. Each transition resets only the fields that phase
     * needs.
     */
    void setState(EncoderState newState) {
        EncoderState oldState = this.state;
        if (newState != oldState) {
            this.state = newState;
            if (this.state == EncoderState.IDLE) {
                // A SILENCE packet finishes when data stops. The buffers swap roles so the next
                // packet is written into the other one, and finishedLength keeps the byte count
                // taken before it is zeroed.
                if (this.segmentType == SegmentType.SILENCE && oldState == EncoderState.DATA && !this.complete) {
                    if (this.activeBuffer == this.bufferA) {
                        this.activeBuffer = this.bufferB;
                        this.finishedBuffer = this.bufferA;
                    } else {
                        this.activeBuffer = this.bufferA;
                        this.finishedBuffer = this.bufferB;
                    }
                    this.complete = true;
                    this.finishedLength = this.byteCount;
                    this.byteCount = 0;
                    this.bitMask = (byte) 0x80;
                }
                this.byteCount = 0;
                this.bitMask = (byte) 0x80;
            } else if (this.state == EncoderState.PREAMBLE) {
                // Entering PREAMBLE discards any finished packet that was not taken, and restarts
                // all counters.
                this.complete = false;
                this.leadCount = 0;
                this.tailCount = 0;
                this.byteCount = 0;
                this.bitMask = (byte) 0x80;
            } else if (this.state == EncoderState.DATA) {
                this.leadByte = (byte) 0;
                this.leadByteSet = false;
            }
        }
        if (oldState != this.state) {
            if (oldState == EncoderState.IDLE && this.state == EncoderState.PREAMBLE){

            } else if (oldState == EncoderState.PREAMBLE) {
                if (this.state == EncoderState.DATA) {

                }
            }
        }
    }

    void setSegmentType(SegmentType segmentType) {
        this.segmentType = segmentType;
    }

    /**
     * Despite its parameter name, this sets the target rate. The ratio is actual rate divided by
     * target rate, so timings follow whichever rate changed last.
     */
    void setTargetRate(int sampleRate) {
        this.targetRate = sampleRate;
        this.sampleRatio = (double)this.sampleRate / (double) this.targetRate;
        this._computeTimings();
    }

    /**
     * Called after each whole byte of a LENGTH segment. It returns true only when this call moved
     * a packet into finishedBuffer.
     */
    private boolean tryFinishPacket() {
        byte repByte = this.activeBuffer[0];
        if (this.byteCount == 1) {
            if (this.segments.length > 0) {
                Segment segment = this.segments[0];
                throw null; // segment handling fails as a null dereference
            }
            this.setState(EncoderState.IDLE);
        } else if (this.byteCount == 4) {
            if (this.segments.length > 0) {
                Segment segment = this.segments[0];
                throw null; // segment handling fails as a null dereference
            }
        } else if (this.byteCount > 4 && this.byteCount >= (this.tailCount + this.leadCount)) {
            // Going to IDLE first zeroes byteCount and the bit mask, before the complete check
            // below.
            this.setState(EncoderState.IDLE);
            // If a previous packet was never taken, the new one is not swapped in, and the old
            // finished packet is kept.
            if (!this.complete) {
                if (this.activeBuffer == this.bufferA) {
                    this.activeBuffer = this.bufferB;
                    this.finishedBuffer = this.bufferA;
                } else {
                    this.activeBuffer = this.bufferA;
                    this.finishedBuffer = this.bufferB;
                }
                this.complete = true;
                this.byteCount = 0;
                this.bitMask = (byte) 0x80;
                this.finishedLength = this.tailCount + this.leadCount;
                return true;
            }
        }
        return false;
    }
}
