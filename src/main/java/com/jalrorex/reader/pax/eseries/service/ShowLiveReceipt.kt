/*
 * Builds a live receipt from the given rows and the current cart, sends it to the device through a
 * POSLink manage request, and reports the device's response as the SHOW_MESSAGE_CENTER task. Tax
 * and subtotal come from CartApi in cents, and the labels come from the service context's string
 * resources. The whole receipt travels as JSON in the request's Title field.
 */
package com.jalrorex.reader.pax.eseries.service

import com.jalrorex.api.CartApi
import com.jalrorex.api.ReceiptInfoApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.paymentengine.R
import com.jalrorex.reader.enums.SecondScreenTask
import com.jalrorex.reader.model.ReceiptData
import com.jalrorex.reader.model.ReceiptRow
import com.pax.poslink.ManageRequest
import com.squareup.moshi.JsonAdapter

internal class ShowLiveReceipt(private val api: ReceiptInfoApi,
                               private val list: List<ReceiptRow>,
                               private val service: PaxESeriesSecondScreenService,
                               private val cashPrice: Long?,
                               private val request: ManageRequest,
                               private val adapter: JsonAdapter<ReceiptData>)
{
    suspend fun execute()
    {
        val name = api.receiptMerchantName
        val taxInCents = CartApi.getTax().toLongInCents()
        val taxString = service.context.getString(R.string.star_tax)
        val subTotalInCents = CartApi.getSubtotal().toLongInCents()
        val subTotalString = service.context.getString(R.string.star_subtotal)
        val totalString = service.context.getString(R.string.star_total)
        val cashPriceString = service.context.getString(R.string.cash_price)
        // The receipt JSON overwrites any earlier Title. The empty string and 0 are positional
        // ReceiptData values. cashPrice must be non-null, or this throws before anything is sent.
        request.Title = adapter.toJson(ReceiptData(
                name,
                list,
                taxInCents,
                taxString,
                subTotalInCents,
                subTotalString,
                totalString,
                "",
                0,
                cashPriceString,
                cashPrice!!))
        val response = service.requestResponseService.executeRequest(request)

        // A failed response is only logged, and the callback is still notified below so the caller
        // learns the outcome.
        if (!response.isResponseOk)
        {
            NABLog.e("${"Response from showing live receipt message ${response.responseCode}"} $response")
        }

        service.notifyCallback(response, SecondScreenTask.SHOW_MESSAGE_CENTER)
    }
}
