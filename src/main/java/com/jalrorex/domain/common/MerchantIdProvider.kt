package com.jalrorex.domain.common

import com.jalrorex.domain.exceptions.InvalidMerchantMidException
import com.jalrorex.domain.exceptions.InvalidMerchantNabPkException

/**
 * The ids of the merchant account that is signed in; the require forms throw when there is none.
 */
interface MerchantIdProvider {
    /**
     * Null while no account is signed in. The require forms re-read on every access and throw at
     * that moment.
     */
    val merchantMid: String?
    val merchantNabPk: Long?

    val requireMerchantMid: String
        get() = merchantMid ?: throw InvalidMerchantMidException()

    val requireMerchantNabPk: Long
        get() = merchantNabPk ?: throw InvalidMerchantNabPkException()
}
