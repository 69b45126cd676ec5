/*
 * Decides whether terminal-style screens are needed: true on Pax A-series, E600 or E600M devices,
 * or in terminal mode, with both services looked up from Koin on every read.
 */
package com.jalrorex.factory

import com.jalrorex.api.GeneralApi
import com.jalrorex.util.DeviceUtil
import org.koin.java.KoinJavaComponent

abstract class BaseActivitySwitchFactory {

    companion object {

        @JvmStatic
        val terminalModelUIRequired: Boolean
            get() {
                val generalApi: GeneralApi = KoinJavaComponent.get(GeneralApi::class.java)
                val deviceUtil: DeviceUtil = KoinJavaComponent.get(DeviceUtil::class.java)
                return deviceUtil.isPaxASeriesTerminal() || deviceUtil.isPaxE600Terminal() || generalApi.isTerminalMode || deviceUtil.isPaxE600MTerminal()
            }
    }
}
