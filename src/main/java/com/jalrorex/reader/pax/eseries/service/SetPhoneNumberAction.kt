/*
 * Hands the entered text, unchecked and unchanged, to the callback as completed input.
 */
package com.jalrorex.reader.pax.eseries.service

import com.jalrorex.reader.interfaces.ISecondScreenCallback

internal class SetPhoneNumberAction(private val callback: ISecondScreenCallback, private val input: String)
{
    fun execute()
    {
        callback.onInputComplete(input)
    }
}
