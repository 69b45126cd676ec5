@file:JvmName("ISecondScreenServiceKt")

package com.jalrorex.reader.interfaces

import com.jalrorex.reader.enums.SecondScreenInputType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Requests phone number input on the second screen without blocking the caller.
 */
fun ISecondScreenService.getPhoneNumberTextAsync(scope: CoroutineScope) {
    // Runs on the given scope, so cancelling that scope drops the request; the result of getText
    // is discarded here.
    scope.launch {
        // The trailing 100 is passed through unchanged to getText.
        getText(
                "Phone Number",
                SecondScreenInputType.PHONE,
                null,
                100,
        )
    }
}
