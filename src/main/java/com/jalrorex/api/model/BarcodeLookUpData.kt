/*
 * Holds the product details returned for a barcode lookup, and every field is optional.
 */
package com.jalrorex.api.model

import com.jalrorex.domain.common.Money

data class BarcodeLookUpData(
    var barcode: String? = null,
    var productName: String? = null,
    var imageUrl: String? = null,
    var price: Money? = null,
)
