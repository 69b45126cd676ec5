// Stand-in for the EasyLink SDK (a device SDK not served by any registry): a command APDU for a chip card.
package com.tortebex.easylink.model.icc;

/** A command APDU for a chip card. */
public class ApduReq {
    private byte[] cmd;
    private int lc;
    private byte[] data;
    private int le;

    public byte[] getCmd() {
        return cmd;
    }

    public void setCmd(byte[] cmd) {
        this.cmd = cmd;
    }

    public int getLc() {
        return lc;
    }

    public void setLc(int lc) {
        this.lc = lc;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getLe() {
        return le;
    }

    public void setLe(int le) {
        this.le = le;
    }
}
