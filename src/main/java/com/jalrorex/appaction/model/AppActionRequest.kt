/*
 * Parses a heartbeat JSON object into typed fields once, in the constructor, without throwing: a
 * missing key, or a value that can't be read as the needed type, becomes a fallback value.
 */
package com.jalrorex.appaction.model

import org.json.JSONObject

sealed class AppActionRequest {

    class HeartbeatRequest(jsonData: JSONObject): AppActionRequest() {
        companion object {
            const val JSON_VERSION = "version"
            const val JSON_VERSION_CODE = "versionCode"
            const val JSON_IS_FORCE_UPDATE = "isForced"
        }

        val versionName: String
        val versionCode: Int
        val isForceUpdate: Boolean

        /**
         * The fallbacks are "" for the version name, -1 for the version code and false for the
         * force flag. Each field has its own try, so one bad field does not reset the others.
         */
        init {
            versionName = try {
                if (jsonData.has(JSON_VERSION)) jsonData.getString(JSON_VERSION) else ""
            } catch (e: Exception) {
                ""
            }

            versionCode = try {
                if (jsonData.has(JSON_VERSION_CODE)) jsonData.getInt(JSON_VERSION_CODE) else -1
            } catch (e: Exception) {
                -1
            }

            isForceUpdate = try {
                jsonData.has(JSON_IS_FORCE_UPDATE) && jsonData.getBoolean(JSON_IS_FORCE_UPDATE)
            } catch (e: Exception) {
                false
            }
        }
    }
}
