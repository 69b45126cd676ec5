/*
 * Fetches over-the-air firmware update info for card readers from the storefront and caches it in
 * memory by reader brand. getFirmwareUpgradeInfoForAllReaders fills the cache with one network
 * request, and getSavedFirmwareUpgradeInfoForReader reads from that cache afterwards, so a brand's
 * info is available only after a fetch has stored it. clearStoredFirmwareVersions empties the
 * cache, so the next fetch goes to the network.
 */
package com.jalrorex.firmware

import androidx.collection.ArrayMap
import com.jalrorex.api.Request
import com.jalrorex.api.Vault
import com.jalrorex.api.connection.interfaces.IConnectionService
import com.jalrorex.api.model.ReaderFirmwareUpgradeInfo
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Verb
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.domain.device.toReaderBrand
import com.jalrorex.firmware.interfaces.ReaderFirmwareApi
import com.jalrorex.firmware.model.ReaderFirmwareUpgradeRequest
import com.jalrorex.util.DeviceUtil
import com.squareup.moshi.Moshi
import org.json.JSONException
import java.io.IOException

class PAReaderFirmwareApi(
    private val connectionService: IConnectionService,
    private val deviceUtil: DeviceUtil,
    private val moshi: Moshi
) : ReaderFirmwareApi {

    companion object {
        private val TAG = PAReaderFirmwareApi::class.java.simpleName
    }

    /**
     * Keyed by brand, so a later update entry for the same brand replaces an earlier one; entries
     * are added but only ever removed by clearStoredFirmwareVersions.
     */
    private val firmwareUpgradeInfoByBrand = ArrayMap<ReaderBrand, ReaderFirmwareUpgradeInfo>()

    override fun clearStoredFirmwareVersions() {
        firmwareUpgradeInfoByBrand.clear()
    }

    @Throws(IOException::class)
    override fun getFirmwareUpgradeInfoForAllReaders(
        request: ReaderFirmwareUpgradeRequest,
        forceRefresh: Boolean
    ): Map<ReaderBrand, ReaderFirmwareUpgradeInfo>? {
        NABLog.d(TAG, "getReaderFirmwareUpdateInformation")
        // An empty cache triggers a request even without forceRefresh, and a forced refresh does
        // not clear old entries before adding new ones.
        if (!forceRefresh && firmwareUpgradeInfoByBrand.isNotEmpty()) {
            NABLog.d(TAG, "returning already stored firmware update list")
            return firmwareUpgradeInfoByBrand
        }
        try {
            val storeFrontUri =  Vault.getStoreFrontUri()
            // The merchant PK fills its placeholder; the app-source placeholder is filled only
            // when the app source is non-empty, otherwise it stays in the URL as written.
            val updateInfoUri = Vault.getOTAUrl().let { otaUrl ->
                otaUrl.replace("{mea_pk}", request.currentMerchantPK.toString()).let { urlWithMerchant ->
                    if (deviceUtil.getAppSource().isNotEmpty()){
                        urlWithMerchant.replace("{app-source}", deviceUtil.getAppSource())
                    }
                    else
                        urlWithMerchant
                }
            }
            val path =
                "$storeFrontUri${updateInfoUri}"
            val urlRequest = Request(path, null, Verb.Get)
            val response = connectionService.sendRequest(urlRequest)
            if (response != null && response.isValidResponse){
                val responseJSON = response.responseTextAsJSON
                if (!responseJSON.isNull("updates")) {
                    val updates = responseJSON.getJSONArray("updates")
                    for (i in 0 until updates.length()) {
                        val j = updates.getJSONObject(i)
                        val info = moshi.adapter(ReaderFirmwareUpgradeInfo::class.java).fromJson(j.toString())
                        if (info != null) {
                            // Entries without a manufacturer name are stored under NOT_SET, so
                            // several such entries overwrite each other and only the last one is
                            // kept.
                            var readerBrand = ReaderBrand.NOT_SET
                            if (!j.isNull("ota_hardware_manufacturer")) {
                                val k = j.getJSONObject("ota_hardware_manufacturer")
                                if (!k.isNull("name")) {
                                    readerBrand = k.getString("name").toReaderBrand()
                                }
                            }
                            firmwareUpgradeInfoByBrand.put(readerBrand, info)
                        }
                    }
                }
            }
            // Also reached when the response is null or invalid, in which case it returns whatever
            // the cache already held, possibly an empty map.
            return firmwareUpgradeInfoByBrand
        } catch (e: JSONException) {
            NABLog.e(TAG, e)
            // Entries parsed before the failure stay in the cache, so a later non-forced call
            // returns them instead of null.
            return null
        }
    }

    override fun getSavedFirmwareUpgradeInfoForReader(readerBrand: ReaderBrand): ReaderFirmwareUpgradeInfo? {
        return if (firmwareUpgradeInfoByBrand.containsKey(readerBrand)) {
            firmwareUpgradeInfoByBrand[readerBrand]
        } else {
            null
        }
    }
}
