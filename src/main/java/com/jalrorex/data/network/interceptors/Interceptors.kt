/*
 * Shared constants, plus one upgrade-info adapter built from a plain Moshi, all used by
 * AccessForbiddenInterceptor.
 */
package com.jalrorex.data.network.interceptors

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

const val HTTP_STATUS_FORBIDDEN = 403

internal const val maxPeekBytes = 4096L
internal const val logTag = "AccessForbiddenInterceptor"
private val moshi = Moshi.Builder().build()
internal val appUpgradeInfoAdapter: JsonAdapter<AppUpgradeInfo> = moshi.adapter(AppUpgradeInfo::class.java)
