/*
 * Runs a POSLink manage request on a PosLink from the supplied factory and bundles the outcome.
 * Each processTransaction call cancels the link kept from the previous call, then keeps the new
 * one so cancelTrans can abort it. The result pairs the request with the ProcessTrans result and
 * the link's ManageResponse.
 */
package com.jalrorex.reader.pax.poslinkseries.wrapper

import com.jalrorex.core.log.NABLog
import com.pax.poslink.ManageRequest
import com.pax.poslink.ManageResponse
import com.pax.poslink.PosLink
import com.pax.poslink.ProcessTransResult

class ManageRequestWrapper(
    private val posLinkFactory: () -> PosLink
) {

    private var currentLink: PosLink? = null

    companion object {
        const val TAG = "ManageRequestWrapper"
    }

    fun processTransaction(request: ManageRequest?): ResultWrapper {
        currentLink?.CancelTrans()
        currentLink = posLinkFactory()?.apply {
            ManageRequest = request
        }

        currentLink?.let { link ->
            link.ProcessTrans()?.let { transResult ->
                val code = transResult.Code
                val msg = transResult.Msg
                val resp = transResult.Response
                NABLog.d(
                    TAG,
                    "Code $code Msg $msg Response $resp"
                )
                return ResultWrapper(request, transResult, currentLink?.ManageResponse)
            }
        }
        // Reached only when ProcessTrans returns null, so every field is null and the request is
        // not echoed back.
        return ResultWrapper(null, null, null)
    }

    fun cancelTrans() {
        currentLink?.CancelTrans()
    }

    data class ResultWrapper(
        val manageRequest: ManageRequest?,
        val transResult: ProcessTransResult?,
        val manResponse: ManageResponse?,
    )
}
