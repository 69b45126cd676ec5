package com.jalrorex.api.notice.interfaces

import com.jalrorex.api.notice.model.NoticeList
import com.jalrorex.api.notice.model.NoticeRequest
import org.json.JSONObject

/**
 * Notice retrieval and local storage; the overload with isLocked defaults it to false, so callers
 * that omit it get notices treated as not for a locked account.
 */
interface NoticeApi {
    /**
     * Get notices
     * @return NoticeList
     */
    fun getNotices(): NoticeList
    /**
     * Get notices for the given request
     * @param request
     * @param isLocked
     * @return NoticeList
     */
    fun getNotices(request: NoticeRequest, isLocked: Boolean = false): NoticeList
    /**
     * Whether any notice exists
     * @return Boolean
     */
    fun isNoticeExist(): Boolean

    /**
     * Whether the notices are for a locked account
     * @return Boolean
     */
    fun isLockedAccountNotice(): Boolean

    /**
     * Clear Notice
     * @return Unit
     */
    fun clearNotices()

    /**
     * Device Info JSON for Notice
     * @return JSONObject
     */
    fun getDeviceInfoJSONForNotice(): JSONObject

    /**
     * Save Notices
     * @param notices
     */
    fun saveNotices(notices: NoticeList)

    /**
     * Whether a collection notice is available
     * @return Boolean
     */
    fun isCollectionNoticeAvailable(): Boolean
    /**
     * Whether a generic notice is available
     * @return Boolean
     */
    fun isGenericNoticeAvailable(): Boolean
}
