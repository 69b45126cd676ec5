/*
 * Request body listing the displays to upload under the key displays.
 */
package com.jalrorex.data.kitchendisplay

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UploadKitchenRequest(val displays: List<Display>)
