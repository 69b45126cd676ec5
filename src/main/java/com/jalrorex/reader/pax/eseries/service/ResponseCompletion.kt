/*
 * Forwards the outcome of a POSLink request for a second screen task to the callback, passing on
 * the response's own code and message.
 */
package com.jalrorex.reader.pax.eseries.service

import com.jalrorex.domain.device.ResponseCode
import com.jalrorex.reader.enums.SecondScreenTask
import com.jalrorex.reader.interfaces.ISecondScreenCallback
import com.jalrorex.reader.pax.core.model.POSLinkResponse

internal class ResponseCompletion(
        private val response: POSLinkResponse?,
        private val callback: ISecondScreenCallback,
        private val task: SecondScreenTask)
{
    fun execute()
    {
        // A missing response is reported as an error with an empty message.
        if (response == null)
        {
            callback.onComplete(task, ResponseCode.ERROR, "")
        }
        else
        {
            callback.onComplete(task, response.responseCode, response.responseMsg)
        }
    }
}
