// Stand-in for the EasyLink SDK (a device SDK not served by any registry): one magnetic stripe track read.
package com.tortebex.easylink.model.mag;

/** One magnetic stripe track read. */
public class TrackData {
    private byte status;
    private byte[] trackData;

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public byte[] getTrackData() {
        return trackData;
    }

    public void setTrackData(byte[] trackData) {
        this.trackData = trackData;
    }
}
