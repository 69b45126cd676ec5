/*
 * Reports a second screen task as failed: the callback gets ResponseCode.ERROR and an empty
 * message, with no further detail.
 */
package com.jalrorex.reader.pax.eseries.service

import com.jalrorex.domain.device.ResponseCode
import com.jalrorex.reader.enums.SecondScreenTask
import com.jalrorex.reader.interfaces.ISecondScreenCallback

internal class NotifyErrorCallback(
        private val callback: ISecondScreenCallback,
        private val task: SecondScreenTask)
{
    fun execute()
    {
        callback.onComplete(task, ResponseCode.ERROR, "")
    }
}
