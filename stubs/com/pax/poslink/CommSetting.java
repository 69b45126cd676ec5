// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): how to reach the terminal.
package com.pax.poslink;

/** How to reach the terminal: link type ("USB", "TCP", "AIDL", ...), timeout in ms and proxy use. */
public class CommSetting {
    private String type = "";
    private String timeOut = "";
    private boolean enableProxy;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }

    public boolean isEnableProxy() {
        return enableProxy;
    }

    public void setEnableProxy(boolean enableProxy) {
        this.enableProxy = enableProxy;
    }
}
