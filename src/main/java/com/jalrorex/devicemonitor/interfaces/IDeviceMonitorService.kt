package com.jalrorex.devicemonitor.interfaces

import com.jalrorex.devicemonitor.model.DeviceStatus

/**
 * Sends the device status to the backend as a heartbeat, once per sign-in unless told to send
 * it again.
 */
interface IDeviceMonitorService {

    /**
     * The status of this device and its reader now, or null when it cannot be read.
     */
    fun getDeviceStatus(): DeviceStatus?

    /**
     * Called once the search for printers and readers is over; sends the heartbeat if it is due.
     */
    fun onHardwareSearchCompleted()

    /**
     * Reads the status and posts it; true when the backend took it.
     */
    fun retrieveDeviceStatusAndSend(): Boolean

    /**
     * false makes the next due moment send the heartbeat again.
     */
    fun setHeartBeatSent(sent: Boolean)
}
