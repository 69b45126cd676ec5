// Stand-in for the Sunmi PayLib SDK (a device SDK not served by any registry): system parameters; with no device there are none.
package com.sunmi.pay.hardware.aidlv2.system;

/** System parameters of the pay kernel. No device is present here, so none is known. */
public class BasicOptV2 {
    public String getSysParam(String key) {
        return "";
    }
}
