/*
 * Holds the Bluetooth connection settings, a MAC address and a timeout defaulting to 60000, which
 * BaseAndroidTerminalImpl reads in its BLUETOOTH case to fill the Bluetooth connection config and
 * its own timeout.
 */
package com.pax.poscore.commsetting;

import androidx.annotation.Keep;

import com.pax.poscore.internal.annotation.CommSettingType;

import j$.util.Objects;

@Keep
@CommSettingType("BLUETOOTH")
public final class BluetoothSetting extends CommSetting {
    private String macAddr;
    private int timeout = 60000;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || BluetoothSetting.class != o.getClass()) {
            return false;
        }
        BluetoothSetting that = (BluetoothSetting) o;
        // Equality and the hash use only the MAC address, so two settings that differ only in
        // timeout compare equal.
        return Objects.equals(this.macAddr, that.macAddr);
    }

    public String getMacAddr() {
        return this.macAddr;
    }

    public int getTimeout() {
        return this.timeout;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.macAddr);
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
