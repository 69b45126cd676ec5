/*
 * Suspending wrapper making the same mReaderFactory.stopReader call as stopReaderCoroutine.
 */
package com.jalrorex.ui.sale

suspend fun stopReaderOnExitCoroutine(activity: CheckoutActivity): Unit = activity.mReaderFactory.stopReader()
