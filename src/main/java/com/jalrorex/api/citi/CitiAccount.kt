/*
 * Holds one account's identity, billing address, dates and amounts as nullable strings that can be
 * passed between Android components inside a Parcel.
 */
package com.jalrorex.api.citi

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CitiAccount(
    @JvmField var bric: String? = null,
    @JvmField var accountNumber: String? = null,
    @JvmField var expirationDate: String? = null,
    @JvmField var name: String? = null,
    @JvmField var address: String? = null,
    @JvmField var city: String? = null,
    @JvmField var state: String? = null,
    @JvmField var zip: String? = null,
    @JvmField var paymentDueDate: String? = null,
    @JvmField var lastPaymentDate: String? = null,
    @JvmField var openToBuyAmount: String? = null,
    @JvmField var creditLimit: String? = null,
    @JvmField var accountBalance: String? = null,
    @JvmField var minDueAmount: String? = null,
    @JvmField var lastPaymentAmount: String? = null
) : Parcelable
