// Stand-in for the EasyLink SDK (a device SDK not served by any registry): told of devices found by a search.
package com.tortebex.easylink.listener;

import com.tortebex.easylink.device.DeviceInfo;

/** Told of each device a search finds and of the end of the search. */
public interface SearchDeviceListener {
    void discoverOneDevice(DeviceInfo deviceInfo);

    void discoverComplete();
}
