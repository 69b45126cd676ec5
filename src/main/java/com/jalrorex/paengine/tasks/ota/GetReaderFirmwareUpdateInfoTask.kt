/*
 * Fetches firmware upgrade info for every reader brand on a background task and hands the
 * resulting map to an optional callback when the task finishes. doInNabAppBackground builds the
 * request from the device id and the current firmware and config versions, and onPostExecute
 * forwards that result.
 */
package com.jalrorex.paengine.tasks.ota

import com.jalrorex.api.model.ReaderFirmwareUpgradeInfo
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.firmware.interfaces.ReaderFirmwareApi
import com.jalrorex.firmware.model.ReaderFirmwareUpgradeRequest
import com.jalrorex.tasks.NabAsyncTask
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class GetReaderFirmwareUpdateInfoTask @JvmOverloads constructor(
    private val deviceId: Long,
    private val mCurrentFirmwareVersion: String = "",
    private val mCurrentConfigVersion: String = "",
    private val callback: TaskCallBackWithResponse? = null
) : NabAsyncTask<Void?, Void?, Map<ReaderBrand, ReaderFirmwareUpgradeInfo>?>(), KoinComponent {

    /**
     * Resolved lazily from Koin on first access, so a ReaderFirmwareApi binding must be registered
     * before the background work runs.
     */
    private val firmwareApi: ReaderFirmwareApi by inject()

    override fun doInNabAppBackground(): Map<ReaderBrand, ReaderFirmwareUpgradeInfo>? {
        return firmwareApi.getFirmwareUpgradeInfoForAllReaders(
            ReaderFirmwareUpgradeRequest(
                deviceId,
                mCurrentFirmwareVersion,
                mCurrentConfigVersion
            ),
            true
        )
    }

    override fun onPostExecute(result: Map<ReaderBrand, ReaderFirmwareUpgradeInfo>?) {
        super.onPostExecute(result)
        // A null result is passed on unchanged, and without a callback the result is discarded.
        callback?.handleResponse(result)
    }
}
