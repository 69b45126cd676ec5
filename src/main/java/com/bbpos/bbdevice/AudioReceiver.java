/*
 * Records audio from the device, decodes it into byte packets, checks each packet's length and
 * checksum, and passes valid frames to EmvSwipeController.handleResponse. startRecording opens a
 * 16-bit mono recorder at 44.1 kHz and starts a thread that reads chunks, joins byte pairs into
 * samples and feeds them to EncodedPacket; when a packet is complete it is parsed as either a
 * short status frame or a length-prefixed frame. Three failed parses in a row outside simulated
 * mode report COMM_ERROR. startCapture and drainSamples can also copy the raw audio, and
 * stopRecording waits for the thread before releasing the recorder.
 */
package com.bbpos.bbdevice;

import android.media.AudioRecord;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

final class AudioReceiver {
    static final byte[] MARKER_BYTES = {86, 105, -75, -121};
    private AudioRecord audioRecord;
    private EncodedPacket toneDecoder;
    private boolean recording;
    private Thread recordThread;
    /**
     * 50 times the minimum buffer for 44100 Hz, where 16 is AudioFormat.CHANNEL_IN_MONO and 2 is
     * ENCODING_PCM_16BIT.
     */
    private static final int bufferSize = AudioRecord.getMinBufferSize(44100, 16, 2) * 50;
    /**
     * After construction, this class only ever sets it to true, when a failed packet's hex starts
     * with either of two prefixes.
     */
    boolean sawFault;
    /**
     * Failed parses since the last good frame. The error is raised only when the count reaches
     * exactly 3, so later failures do not repeat it until a success resets the count.
     */
    int consecutiveErrors;
    private boolean capturing;
    private ByteArrayOutputStream captureBuffer;
    /**
     * Static, so starting and stopping are serialized across every instance.
     */
    private static final Object recordLock = new Object();
    private int skipSamples;
    private EmvSwipeController device;
    
    AudioReceiver(final EmvSwipeController device) {
        this.recording = false;
        this.sawFault = false;
        this.consecutiveErrors = 0;
        this.capturing = false;
        this.captureBuffer = new ByteArrayOutputStream();
        this.device = device;
        this.initDecoder();
    }
    
    boolean isRecording() {
        return this.recording;
    }
    
    /**
     * Returns at once if already recording, so a second call does not open a second recorder or
     * thread.
     */
    void startRecording() {
        synchronized (AudioReceiver.recordLock) {
            if (this.recording) {
                return;
            }
            this.recording = true;
            try {
                if (this.audioRecord != null) {
                    this.audioRecord.stop();
                }
            }
            catch (Exception ex) {}
            this.audioRecord = new AudioRecord(DeviceConfig.audioSource, 44100, 16, 2, AudioReceiver.bufferSize);
            // State 0 is AudioRecord.STATE_UNINITIALIZED. The code waits 200 ms, then another 1000
            // ms if needed, and starts recording whatever the state.
            if (this.audioRecord.getState() == 0) {
                try {
                    Thread.sleep(200L);
                }
                catch (InterruptedException ex2) {
                    ex2.printStackTrace();
                }
                if (this.audioRecord.getState() == 0) {
                    try {
                        Thread.sleep(1000L);
                    }
                    catch (InterruptedException ex3) {
                        ex3.printStackTrace();
                    }
                }
            }
            this.audioRecord.startRecording();
        }
        (this.recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] array = new byte[4096];
                // Bytes read right after starting are discarded
                AudioReceiver.this.skipSamples = 26460;
                while (AudioReceiver.this.recording) {
                    // read blocks until audio arrives and returns the number of bytes read.
                    final int read = AudioReceiver.this.audioRecord.read(array, 0, array.length);
                    if (AudioReceiver.this.skipSamples > 0) {
                        // Counts down bytes, not samples: 26460 bytes is 13230 16-bit samples,
                        // about 0.3 s at 44.1 kHz.
                        AudioReceiver.this.skipSamples -= read;
                    }
                    else if (read > 0) {
                        if (AudioReceiver.this.capturing) {
                            AudioReceiver.this.captureBuffer.write(array, 0, read);
                        }
                        // Samples are little-endian. i stops before read - 1, so an odd trailing
                        // byte is dropped.
                        for (int i = 0; i < read - 1; i += 2) {
                            final short n = (short)((array[i] & 0xFF) | (array[i + 1] & 0xFF) << 8);
                            byte[] takePacket = null;
                            // feedSample returns true once a packet is complete, and takePacket
                            // then returns its bytes.
                            if (AudioReceiver.this.toneDecoder.feedSample(n)) {
                                takePacket = AudioReceiver.this.toneDecoder.takePacket();
                            }
                            if (takePacket != null) {
                                final ParseResult fail;
                                if (takePacket.length >= 4) {
                                    final byte type = takePacket[0];
                                    if (type == -15) {
                                        // Status frame: three bytes followed by a checksum byte
                                        final byte[] checked = new byte[3];
                                        System.arraycopy(takePacket, 0, checked, 0, 3);
                                        // The checksum covers the first 3 bytes and is compared
                                        // with the fourth. On success, any extra trailing bytes
                                        // are cut off.
                                        if (CrcUtils.computeCrc(checked) != takePacket[3]) {
                                            fail = ParseResult.CRC_ERROR;
                                        }
                                        else {
                                            final byte[] frame = new byte[4];
                                            System.arraycopy(takePacket, 0, frame, 0, 4);
                                            fail = ParseResult.SUCCESS;
                                            takePacket = frame;
                                        }
                                    }
                                    else if (takePacket.length < 5) {
                                        fail = ParseResult.LENGTH_INCORRECT;
                                    }
                                    else {
                                        // Four header bytes with a big-endian payload length, the payload, then a checksum byte
                                        final int payloadLength = (takePacket[2] & 0xFF) << 8 | takePacket[3] & 0xFF;
                                        final int frameLength = payloadLength + 5;
                                        if (takePacket.length >= frameLength) {
                                            final int checkedLength = payloadLength + 4;
                                            final byte[] checked = new byte[checkedLength];
                                            System.arraycopy(takePacket, 0, checked, 0, checkedLength);
                                            if (CrcUtils.computeCrc(checked) != takePacket[checkedLength]) {
                                                fail = ParseResult.CRC_ERROR;
                                            }
                                            else {
                                                final byte[] frame = new byte[frameLength];
                                                System.arraycopy(takePacket, 0, frame, 0, frameLength);
                                                fail = ParseResult.SUCCESS;
                                                takePacket = frame;
                                            }
                                        }
                                        else if (type != 81 || (takePacket[1] & ~0x7f) == 0) {
                                            fail = ParseResult.LENGTH_INCORRECT;
                                        }
                                        else {
                                            // 0x51 frames with bit 7 of the second byte set may be one byte shorter
                                            final int shortLength = payloadLength + 4;
                                            if (takePacket.length < shortLength) {
                                                fail = ParseResult.LENGTH_INCORRECT;
                                            }
                                            else {
                                                final int checkedLength = payloadLength + 3;
                                                final byte[] checked = new byte[checkedLength];
                                                System.arraycopy(takePacket, 0, checked, 0, checkedLength);
                                                if (CrcUtils.computeCrc(checked) != takePacket[checkedLength]) {
                                                    // A checksum mismatch in this shorter form counts as
                                                    // LENGTH_INCORRECT, not CRC_ERROR.
                                                    fail = ParseResult.LENGTH_INCORRECT;
                                                }
                                                else {
                                                    final byte[] frame = new byte[shortLength];
                                                    System.arraycopy(takePacket, 0, frame, 0, shortLength);
                                                    fail = ParseResult.SUCCESS;
                                                    takePacket = frame;
                                                }
                                            }
                                        }
                                    }
                                }
                                else {
                                    fail = ParseResult.LENGTH_INCORRECT;
                                }
                                // On success the log shows the trimmed frame; on failure it shows
                                // the whole packet as decoded.
                                final String string = "in: " + TlvHexUtils.bytesToHex(takePacket);
                                if (fail == ParseResult.SUCCESS) {
                                    final StringBuilder sb = new StringBuilder();
                                    sb.append(string);
                                    sb.append(" (CRC Success)");
                                    final String logLine = sb.toString();
                                    DebugLog.trace(logLine);
                                    AudioReceiver.this.device.logDebug(logLine);
                                    AudioReceiver.this.consecutiveErrors = 0;
                                    // Status frames become a CommandResponse built from bytes 1
                                    // and 2.
                                    if (takePacket[0] == -15) {
                                        AudioReceiver.this.device.handleResponse(new CommandResponse(takePacket[1], takePacket[2]));
                                    }
                                    else {
                                        try {
                                            // The payload length is read again from bytes 2 and 3,
                                            // and the payload is copied from offset 4, so the
                                            // checksum byte is left out. Exceptions are swallowed.
                                            final byte[] data = new byte[(takePacket[2] & 0xFF) << 8 | takePacket[3] & 0xFF];
                                            System.arraycopy(takePacket, 4, data, 0, data.length);
                                            AudioReceiver.this.device.handleResponse(new DeviceCommand(takePacket[0], takePacket[1], data));
                                        }
                                        catch (Exception ex) {}
                                    }
                                }
                                else {
                                    StringBuilder sb2 = new StringBuilder();
                                    sb2.append(string);
                                    final StringBuilder sb3 = sb2;
                                    final Locale l = Locale.ENGLISH;
                                    final String hex = TlvHexUtils.bytesToHex(takePacket).toLowerCase(l);
                                    // Lower-casing with a fixed locale keeps the prefix comparison
                                    // independent of the device language.
                                    if (hex.startsWith("4b0000fe") || hex.startsWith("0212")) {
                                        AudioReceiver.this.sawFault = true;
                                    }
                                    if (fail == ParseResult.CRC_ERROR) {
                                        sb2 = new StringBuilder();
                                        sb2.append(string);
                                        sb2.append(" (CRC Error)");
                                    }
                                    else if (fail == ParseResult.LENGTH_INCORRECT) {
                                        sb2 = new StringBuilder();
                                        sb2.append(string);
                                        sb2.append(" (Length Incorrect)");
                                    }
                                    final String logLine = sb2.toString();
                                    DebugLog.trace(logLine);
                                    AudioReceiver.this.device.logDebug(logLine);
                                    // In simulated mode the && stops the counter from being
                                    // increased, so failures there never raise the error.
                                    if (!DeviceConfig.simulatedMode && ++AudioReceiver.this.consecutiveErrors == 3) {
                                        AudioReceiver.this.device.onError(EmvSwipeController2.DeviceErrorCode.COMM_ERROR, "");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })).start();
    }
    
    /**
     * The flag is cleared first so the read loop can exit. join then waits for that thread to
     * finish its current read before the recorder is stopped and released. Both steps run under
     * recordLock.
     */
    void stopRecording() {
        synchronized (AudioReceiver.recordLock) {
            this.recording = false;
            if (this.recordThread != null) {
                try {
                    this.recordThread.join();
                }
                catch (InterruptedException ex) {}
            }
            if (this.audioRecord != null) {
                try {
                    this.audioRecord.stop();
                }
                catch (Exception ex2) {}
                this.audioRecord.release();
                this.audioRecord = null;
            }
        }
    }
    
    /**
     * Replaces the decoder with a new one built from the current DeviceConfig values, starting in
     * a SILENCE segment, so any partly decoded packet is lost.
     */
    void initDecoder() {
        this.toneDecoder = new EncodedPacket(EncodedPacket.SegmentType.SILENCE, DeviceConfig.freqZero, 44100, DeviceConfig.samplesPerBit, null, DeviceConfig.threshold);
    }
    
    /**
     * Resetting first means a capture holds only audio read after this call.
     */
    void startCapture() {
        this.captureBuffer.reset();
        this.capturing = true;
    }
    
    /**
     * Stops capturing, empties the buffer and turns its little-endian byte pairs into samples; for
     * example, bytes 0x34 and 0x12 become 0x1234.
     */
    short[] drainSamples() {
        this.capturing = false;
        final byte[] byteArray = this.captureBuffer.toByteArray();
        this.captureBuffer.reset();
        final short[] array = new short[byteArray.length / 2];
        for (int i = 0; i < byteArray.length; i += 2) {
            array[i / 2] = (short)((byteArray[i] & 0xFF) | (byteArray[i + 1] & 0xFF) << 8);
        }
        return array;
    }
    
    private enum ParseResult
    {
        SUCCESS, 
        CRC_ERROR, 
        LENGTH_INCORRECT;
    }
}
