/*
 * Bluetooth connect settings that add a MAC address to the channel and timeout of ConnectCfg;
 * equality and hashing cover the channel and the address.
 */
package com.pax.poscomm.bluetooth.config;

import androidx.annotation.Keep;

import com.pax.poscomm.config.ConnectCfg;

import j$.util.Objects;

@Keep
public class BLUETOOTHCfg extends ConnectCfg {
    private String macaddr = "";

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BLUETOOTHCfg)) return false;
        // super.equals compares only the channel, so both the channel and the address must match.
        if (!super.equals(o)) return false;
        BLUETOOTHCfg that = (BLUETOOTHCfg) o;
        return macaddr.equals(that.macaddr);
    }

    public String getMacAddr() {
        return macaddr;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), macaddr);
    }

    public boolean setMacAddr(String macAddr) {
        if (macAddr.isEmpty()
                && !macAddr.matches("([0-9a-fA-F]{2}:){3}([0-9a-fA-F]{2})")) {
            return false;
        } else {
            // The address is stored upper-cased, so "aa:bb" and "AA:BB" compare equal.
            this.macaddr = macAddr.toUpperCase();
            return true;
        }
    }
}
