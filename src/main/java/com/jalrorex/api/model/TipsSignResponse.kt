/*
 * Holds a TipsResponse and a SignResponse together, visible only within this module.
 */
package com.jalrorex.api.model

internal data class TipsSignResponse (

    val tipsResponse: TipsResponse,

    val signResponse: SignResponse

)
