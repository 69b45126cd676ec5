package com.jalrorex.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Options which control how transactions are handled.
 */
@JsonClass(generateAdapter = true)
data class TransactionSettings(
        /**
         * If this value is set to True, the signature will be collected along with the tip.
         */
        @Json(name = "combine_tips_signature_enabled")
        val isCombineTipsSignatureEnabled: Boolean = false,

        /**
         * If set to True, a customer signature is required.
         */
        @Json(name = "is_signature_required")
        val isSignatureRequired: Boolean = true,

        /**
         * If set to True, tips are enabled.
         */
        @Json(name = "is_tip_enabled")
        val isTipsEnabled: Boolean = false,

        /**
         * If this value is set to True, the signature is collected on paper.
         */
        @Json(name = "paper_signature_enabled")
        val isPaperSignatureEnabled: Boolean = false,

        /**
         * If set to True, the receipt is always printed.
         */
        @Json(name = "receipt_always_print")
        val isReceiptAlwaysPrint: Boolean = false,

        /**
         * If set to True, receipt options are enabled.
         */
        @Json(name = "receipt_options_enabled")
        val isReceiptOptionsEnabled: Boolean = true
)
