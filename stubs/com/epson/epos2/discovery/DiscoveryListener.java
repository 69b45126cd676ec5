// Stand-in for the Epson ePOS2 SDK (a device SDK not served by any registry): told of each found device.
package com.epson.epos2.discovery;

/** Told of each device a discovery finds. */
public interface DiscoveryListener {
    void onDiscovery(DeviceInfo deviceInfo);
}
