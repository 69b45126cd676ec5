@file:JvmName("CustomerFacingDisplayKt")

package com.jalrorex.util

import android.graphics.BitmapFactory
import com.jalrorex.api.ReceiptInfoApi
import com.jalrorex.domain.util.ApplicationScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.get

/**
 * Applies the stored second screen custom logo (if present) as the background, without uploading it.
 *
 * @param coroutineScope The scope the update runs in.
 */
@JvmOverloads
fun syncBackgroundImage(coroutineScope: CoroutineScope = ApplicationScope) {
    // Without this check, setBackgroundImage would throw on devices that have no second screen.
    if (CustomerFacingDisplay.available()) {
        val receiptInfoApi = get<ReceiptInfoApi>(ReceiptInfoApi::class.java)
        receiptInfoApi.secondScreenCustomLogo?.let {
            // Decoding happens on the calling thread. Only the screen update runs in the
            // coroutine.
            val bitmap = BitmapFactory.decodeFile(it) ?: return@let
            coroutineScope.launch {
                // If the stored path cannot be decoded, the update is skipped before this
                // coroutine is launched.
                CustomerFacingDisplay.setBackgroundImage(bitmap, uploadToServer = false)
            }
        }
    }
}
