/*
 * Fetches account notices by posting device details to the storefront, and keeps one NoticeList in
 * memory. getNotices returns the saved list when it is non-empty and no refresh is forced.
 * Otherwise it posts the request's device info and parses the reply. That result is not stored:
 * callers must pass it to saveNotices before the availability checks see it. The collection and
 * generic checks look only at the first saved notice. Request and parse failures yield an empty
 * NoticeList instead of an exception.
 */
package com.jalrorex.api.notice

import androidx.annotation.VisibleForTesting
import com.jalrorex.api.Request
import com.jalrorex.api.Response
import com.jalrorex.api.Vault
import com.jalrorex.api.connection.interfaces.IConnectionService
import com.jalrorex.api.notice.interfaces.NoticeApi
import com.jalrorex.api.notice.model.Notice
import com.jalrorex.api.notice.model.NoticeList
import com.jalrorex.api.notice.model.NoticeRequest
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.interfaces.ConnectedReaderCapabilities
import com.jalrorex.data.interfaces.DeviceCapabilitiesProvider
import com.jalrorex.domain.common.Verb
import com.squareup.moshi.Moshi
import org.json.JSONObject

class PANoticeApi(
    private val connectionService: IConnectionService,
    private val deviceCapabilitiesProvider: DeviceCapabilitiesProvider,
    private val connectedReaderCapabilities: ConnectedReaderCapabilities,
    private val moshi: Moshi
): NoticeApi {
    /**
     * Starts empty and is replaced as a whole by saveNotices and clearNotices, so isNoticeExist is
     * false until something is saved.
     */
    private var noticeList = NoticeList()

    companion object {
        private val TAG: String = PANoticeApi::class.java.simpleName
    }

    /**
     * Returns the server response, or null when the request throws, in which case
     * getNotices falls back to an empty list.
     */
    private fun sendDeviceInfoForNotice(deviceInfo: JSONObject, id: Long): Response? {
        NABLog.d(TAG, "sendDeviceInformation")
        try {
            // Each "{id}" in the path is replaced with the given id, e.g. id 42 puts "42" in its
            // place.
            val URL = Vault.getStoreFrontUri() + Vault.getSFMacAddressUrl().replace("{id}", id.toString())
            val request = Request(URL, deviceInfo.toString(), Verb.Post)
            return connectionService.sendRequest(request)
        } catch (ex: Exception) {
            NABLog.e(TAG, "sendDeviceInformation $ex")
        }
        return null
    }

    override fun clearNotices() {
        noticeList = NoticeList()
    }

    override fun getNotices():NoticeList  {
        // Uses a default request without forcing a refresh, so a saved non-empty list is returned
        // with no network call.
        return getNotices(NoticeRequest(),false)
    }

    override fun getDeviceInfoJSONForNotice(): JSONObject {
        val deviceInfo = JSONObject()
        deviceInfo.put("mac_address", deviceCapabilitiesProvider.deviceMACAddressOrDummyMAC)
        deviceInfo.put("os_version", deviceCapabilitiesProvider.getOSVersion())
        deviceInfo.put("firmware_version", connectedReaderCapabilities.firmwareVersion)
        return deviceInfo
    }

    override fun getNotices(noticeRequest: NoticeRequest, forceRefresh: Boolean): NoticeList {
        //return the saved notices first
        if(!forceRefresh && isNoticeExist()){
            return noticeList
        }

        val response = sendDeviceInfoForNotice(noticeRequest.deviceInfo,noticeRequest.loginMerchantPK)
        // A null or invalid response gives an empty list, and a fetched list is returned without
        // being saved here.
        return if(response != null && response.isValidResponse){
            val jsonResponse = response.responseTextAsJSON
            parseNotices(jsonResponse)
        } else {
            NoticeList()
        }
    }

    override fun isCollectionNoticeAvailable(): Boolean {
        // The isNoticeExist check guards first(), which would throw on an empty list.
        return isNoticeExist() && noticeList.notices.first().isCollectionNotice()
    }

    override fun isGenericNoticeAvailable(): Boolean {
        return isNoticeExist() && noticeList.notices.first().isGenericNotice()
    }

    override fun isLockedAccountNotice(): Boolean {
        // Read from the saved list whether or not it holds any notices.
        return noticeList.isLocked
    }

    override fun isNoticeExist(): Boolean {
        return noticeList.notices.isNotEmpty()
    }

    @VisibleForTesting
    fun parseNotices(noticesJSON: JSONObject): NoticeList {
        try {
            // A missing or null "notices" key yields an empty, unlocked list, and is_locked is
            // then ignored even if present.
            if (!noticesJSON.isNull("notices") ) {
                val noticesJSONArray = noticesJSON.getJSONArray("notices")
                val notices =  ArrayList<Notice>()

                for(i in 0 until noticesJSONArray.length()){
                    val singleNoticeJSONObject = noticesJSONArray.getJSONObject(i)
                    // Each element is parsed on its own, and any that parse to null are skipped
                    // rather than failing the list.
                    val noticeAdapter = moshi.adapter(Notice::class.java)
                    noticeAdapter.fromJson(singleNoticeJSONObject.toString())
                        ?.let { notices.add(it) }
                }

                // A missing or null is_locked defaults to false.
                val isAccountLocked = if (!noticesJSON.isNull("is_locked"))
                    noticesJSON.getBoolean("is_locked")
                else false
                return NoticeList(notices = notices,
                    isLocked = isAccountLocked)

             }  else {
                return NoticeList()
            }
        } catch (e: Exception) {
            // A parse error drops any notices read so far and falls through to an empty list.
            NABLog.e(TAG, e)
        }
        return NoticeList()
    }

    override fun saveNotices(noticeList: NoticeList){
        this.noticeList = noticeList
    }

}
