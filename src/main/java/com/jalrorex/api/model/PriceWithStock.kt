package com.jalrorex.api.model

import android.os.Parcelable

import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money

import kotlin.jvm.JvmField

import kotlinx.parcelize.Parcelize

/**
 * Price information including stock information
 */
@Parcelize
data class PriceWithStock constructor(
    @JvmField var name: String? = null,
    @JvmField var barcode: String? = null,
    var value: Money? = null,
    @JvmField var stock: ItemQuantity = ItemQuantity.ZERO,
    @JvmField var stockEnabled: Boolean = false,
    @JvmField var lowStock: ItemQuantity = ItemQuantity.ZERO
) : Parcelable
