// Stand-in for the EasyLink SDK (a device SDK not served by any registry): told when the device disconnects.
package com.tortebex.easylink.listener;

/** Told when the connected device goes away. */
public interface IDeviceStateChangeListener {
    void onDisconnect();
}
