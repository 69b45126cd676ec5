/*
 * Chooses the hardware API implementation: a smart-terminal one built with the device utility, or
 * a non-terminal one for every other device.
 */
package com.jalrorex.features.core

import com.jalrorex.api.interfaces.IHardwareApi
import com.jalrorex.features.NonTerminalHardwareApi
import com.jalrorex.features.SmartTerminalHardwareApi
import com.jalrorex.util.DeviceUtil

object HardwareApiFactory {

    fun getHardwareApi(deviceUtil: DeviceUtil): IHardwareApi {
        return when {
            deviceUtil.isSmartTerminal -> SmartTerminalHardwareApi(deviceUtil)
            else -> NonTerminalHardwareApi()
        }
    }

}
