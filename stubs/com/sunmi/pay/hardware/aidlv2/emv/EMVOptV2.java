// Stand-in for the Sunmi PayLib SDK (a device SDK not served by any registry): the EMV kernel; with no device every call fails with NO_DEVICE.
package com.sunmi.pay.hardware.aidlv2.emv;

import android.os.Bundle;

/** The EMV kernel's operations. No kernel is present here, so each call returns {@link #NO_DEVICE}. */
public class EMVOptV2 {
    /** Result of every call: no pay kernel on this device. */
    public static final int NO_DEVICE = -1;

    public int addAid(String aid) {
        return NO_DEVICE;
    }

    public int deleteAid(String aid) {
        return NO_DEVICE;
    }

    public int deleteCapk(String rid, String index) {
        return NO_DEVICE;
    }

    public int setTermParamEx(Bundle params) {
        return NO_DEVICE;
    }

    public int setAccountDataSecParam(Bundle params) {
        return NO_DEVICE;
    }

    public int getAccountSecData(int opCode, String[] tags, Bundle out) {
        return NO_DEVICE;
    }

    /** Writes the requested tags' TLV bytes into {@code out} and returns their length: none here. */
    public int getTlvList(int opCode, String[] tags, byte[] out) {
        return 0;
    }

    public int initEmvProcess() {
        return NO_DEVICE;
    }

    /** Runs an EMV transaction; with no kernel it ends at once with {@link #NO_DEVICE}. */
    public void transactProcessEx(Bundle params, EMVListenerV2 listener) {
        listener.onTransResult(NO_DEVICE, "No pay kernel");
    }

    public void importAppSelect(int index) {
    }

    public void importAppFinalSelectStatus(int status) {
    }

    public void importCardNoStatus(int status) {
    }

    public void importCertStatus(int status) {
    }

    public void importOnlineProcStatus(int status, String[] tags, String[] values, byte[] out) {
    }

    public void importPinInputStatus(int pinType, int status) {
    }

    public void importPreFirstGenACStatus(int status) {
    }

    public void importSignatureStatus(int status) {
    }
}
