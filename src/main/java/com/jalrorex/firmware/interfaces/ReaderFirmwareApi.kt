package com.jalrorex.firmware.interfaces

import com.jalrorex.api.model.ReaderFirmwareUpgradeInfo
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.firmware.model.ReaderFirmwareUpgradeRequest
import java.io.IOException

/**
 * Over-the-air firmware updates for the card readers: which update each reader brand has, fetched
 * from the backend and kept until cleared.
 */
interface ReaderFirmwareApi {

    /** Forgets the updates fetched so far (at logout). */
    fun clearStoredFirmwareVersions()

    /**
     * The update for each reader brand; fetched again when [forceRefresh] is set or nothing is
     * stored yet, null when the answer cannot be read.
     */
    @Throws(IOException::class)
    fun getFirmwareUpgradeInfoForAllReaders(
        request: ReaderFirmwareUpgradeRequest,
        forceRefresh: Boolean = false,
    ): Map<ReaderBrand, ReaderFirmwareUpgradeInfo>?

    /** The stored update for [readerBrand], if one was fetched. */
    fun getSavedFirmwareUpgradeInfoForReader(readerBrand: ReaderBrand): ReaderFirmwareUpgradeInfo?
}
