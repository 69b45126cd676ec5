// Stand-in for the Epson ePOS2 SDK (a device SDK not served by any registry): what a discovery looks for.
package com.epson.epos2.discovery;

/** What a discovery looks for. */
public class FilterOption {
    private int deviceType;
    private int epsonFilter;
    private int portType;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setEpsonFilter(int epsonFilter) {
        this.epsonFilter = epsonFilter;
    }

    public void setPortType(int portType) {
        this.portType = portType;
    }
}
