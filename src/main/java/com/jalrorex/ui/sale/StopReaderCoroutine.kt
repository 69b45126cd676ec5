/*
 * Suspending wrapper that stops the reader through the activity's mReaderFactory.
 */
package com.jalrorex.ui.sale

suspend fun stopReaderCoroutine(activity: CheckoutActivity): Unit = activity.mReaderFactory.stopReader()
