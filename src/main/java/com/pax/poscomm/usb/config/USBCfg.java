/*
 * Adds a one-byte port channel to ConnectCfg and folds it into equals and hashCode. The channel
 * has only a private setter, so none of the shown methods let outside code change it. setTimeOut
 * is overridden to log an error and store nothing.
 */
package com.pax.poscomm.usb.config;

import androidx.annotation.Keep;

import com.pax.poscomm.config.ConnectCfg;
import com.pax.poscomm.utils.CommLog;

import j$.util.Objects;

/**
 * USB connection configure class
 */
@Keep
public class USBCfg extends ConnectCfg {
    private byte portChannle;

    public byte getPortChannle() {
        return portChannle;
    }

    private void setPortChannle(byte portChannle) {
        this.portChannle = portChannle;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), portChannle);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof USBCfg)) return false;
        if (!super.equals(o)) return false;
        USBCfg usbCom = (USBCfg) o;
        return portChannle == usbCom.portChannle;
    }

    @Override
    public void setTimeOut(String timeout) {
        CommLog.e("Connect timeout is not supported in USB mode");
    }
}
