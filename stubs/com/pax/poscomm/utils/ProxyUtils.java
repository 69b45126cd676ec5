// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): picks the link configuration for a link type.
package com.pax.poscomm.utils;

import com.pax.poscomm.aidl.config.AIDLCfg;
import com.pax.poscomm.bluetooth.config.BLUETOOTHCfg;
import com.pax.poscomm.config.ConnectCfg;
import com.pax.poscomm.net.config.NETCfg;
import com.pax.poscomm.uart.config.UARTCfg;
import com.pax.poscomm.usb.config.USBCfg;

/** Picks the comm layer's link configuration for a link type. */
public final class ProxyUtils {
    private ProxyUtils() {
    }

    /** A new configuration for {@code commType} ("UART", "TCP", "SSL", "HTTP", "HTTPS", "USB", "AIDL", "BLUETOOTH"), or null for another type. */
    @SuppressWarnings("unchecked")
    public static <T extends ConnectCfg> T getConnectCfg(String commType) {
        if (commType == null) {
            return null;
        }
        switch (commType) {
            case "UART":
                return (T) new UARTCfg();
            case "SSL":
            case "TCP":
            case "HTTP":
            case "HTTPS":
                return (T) new NETCfg();
            case "USB":
                return (T) new USBCfg();
            case "AIDL":
                return (T) new AIDLCfg();
            case "BLUETOOTH":
                return (T) new BLUETOOTHCfg();
            default:
                return null;
        }
    }
}
