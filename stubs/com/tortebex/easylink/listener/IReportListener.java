// Stand-in for the EasyLink SDK (a device SDK not served by any registry): takes the device's raw reports.
package com.tortebex.easylink.listener;

/** Takes the device's raw reports and returns the bytes to answer with. */
public interface IReportListener {
    byte[] onReport(byte[] data);
}
