// Stand-in for the Epson ePOS2 SDK (a device SDK not served by any registry): a found device.
package com.epson.epos2.discovery;

/** A device found by {@link Discovery}. */
public class DeviceInfo {
    private final String deviceName;
    private final String target;
    private final String ipAddress;
    private final String macAddress;

    public DeviceInfo(String deviceName, String target, String ipAddress, String macAddress) {
        this.deviceName = deviceName;
        this.target = target;
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getTarget() {
        return target;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
