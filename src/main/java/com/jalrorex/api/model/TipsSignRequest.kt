/*
 * Pairs a TipsRequest with a SignRequest as one immutable value.
 */
package com.jalrorex.api.model

data class TipsSignRequest (

    val tipsRequest: TipsRequest,

    val signRequest: SignRequest

)
