/*
 * Holds the merchant id, date range and download type for one product flash report download
 * request.
 */
package com.jalrorex.domain.nativereports.usecases

import com.jalrorex.domain.nativereports.DownloadType

class DownloadProductFlashReportsUseCaseParams(
    var merchantId: String = "",
    val startDateAndTime: String,
    val endDateAndTime: String,
    val type: DownloadType,
)
