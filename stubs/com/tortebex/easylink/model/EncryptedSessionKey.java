// Stand-in for the EasyLink SDK (a device SDK not served by any registry): a session key as the device returns it.
package com.tortebex.easylink.model;

/** A session key as the device returns it. */
public class EncryptedSessionKey {
    private byte[] sessionKey;
    private byte[] kcv;
    private byte[] ksn;

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public byte[] getKcv() {
        return kcv;
    }

    public void setKcv(byte[] kcv) {
        this.kcv = kcv;
    }

    public byte[] getKsn() {
        return ksn;
    }

    public void setKsn(byte[] ksn) {
        this.ksn = ksn;
    }
}
