package com.jalrorex.reader.pax.eseries.service

import com.jalrorex.reader.interfaces.ISecondScreenCallback

/**
 * Reports the entered input to the second screen callback.
 */
internal class InputCompleteNotifier(private val callback: ISecondScreenCallback, private val input: String)
{
    /**
     * Forwards the input as entered, with no parsing.
     */
    fun execute()
    {
        callback.onInputComplete(input)
    }
}
