/*
 * Opens the activity's print-decline-receipt dialog, passing false as its only argument.
 */
package com.jalrorex.ui.navigation

class PrintDeclineReceiptCoroutine(private val activity: HomeActivity)
{
    fun run()
    {
        activity.showPrintDeclineReceiptDialog(false)
    }
}
