/*
 * Hands the captured signature bitmap straight to the callback when execute is called.
 */
package com.jalrorex.reader.pax.eseries.service

import android.graphics.Bitmap

import com.jalrorex.reader.interfaces.ISecondScreenCallback

internal class SignatureCompleteNotifier(private val callback: ISecondScreenCallback, private val bitmap: Bitmap)
{
    fun execute()
    {
        callback.onSignatureComplete(bitmap)
    }
}
