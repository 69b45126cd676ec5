/*
 * Prepares the EMV kernel each time the pay SDK connects. It clears the stored AIDs and CAPKs,
 * loads the reader's own set through addAidsAndCapks, and records the device serial number on
 * SunmiP2Reader. A disconnect is only logged.
 */
package com.jalrorex.reader.sunmi

import com.jalrorex.core.log.NABLog
import sunmi.paylib.SunmiPayKernel

class KernelInitCallback(private val sunmiP2Reader: SunmiP2Reader) : SunmiPayKernel.ConnectCallback {

    override fun onConnectPaySDK() {
        NABLog.d(SunmiP2Reader.TAG, "SDK Connected")
        // Delete AIDs before adding new ones
        sunmiP2Reader.payKernel.mEMVOptV2.deleteAid(null)
        sunmiP2Reader.payKernel.mEMVOptV2.deleteCapk(null, null)

        // Add AIDs
        sunmiP2Reader.addAidsAndCapks(sunmiP2Reader.payKernel.mEMVOptV2)

        // Fetch & store serial number
        val serialNumber = sunmiP2Reader.payKernel.mBasicOptV2.getSysParam("SN")
        // This runs on every connect, so a reconnect refreshes the stored serial number.
        sunmiP2Reader.serialNumber = serialNumber
    }

    override fun onDisconnectPaySDK() {
        NABLog.d(SunmiP2Reader.TAG, "SDK Disconnected")
    }
}
