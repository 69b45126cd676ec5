/*
 * Implements IDeviceApi with no members of its own beside a class-name log tag.
 */
package com.jalrorex.api.devices

import com.jalrorex.api.devices.interfaces.IDeviceApi

class PADeviceApi : IDeviceApi {

    companion object {
        val TAG = PADeviceApi::class.java.simpleName
    }

}
