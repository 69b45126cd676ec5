/*
 * State for the reports More view: flash and product-sales item lists, an error flag, formatted
 * date text and the download outcome. Nullable fields default to null and the date text to empty.
 */
package com.jalrorex.presentation.viewmodels.nativereports

import com.jalrorex.domain.reports.FlashReportsBaseItem
import com.jalrorex.domain.reports.ProductSalesReportsBaseItem

data class MoreState(
    val flashReportsItems: List<FlashReportsBaseItem>? = null,
    val productSalesReportsItems: List<ProductSalesReportsBaseItem>? = null,
    val showMoreStateError: Boolean? = null,
    val formattedFromToDate: String = "",
    val fileDownloadStatus: FileDownloadStatus? = null,
)
