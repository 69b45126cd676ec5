/*
 * Top-level JSON payload holding the display entries under the key displays.
 */
package com.jalrorex.data.kitchendisplay

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KdsDataModel(val displays: List<KdsItemDataModel>)
