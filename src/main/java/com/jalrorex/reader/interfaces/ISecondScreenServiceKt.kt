@file:JvmName("ISecondScreenServiceKt")

package com.jalrorex.reader.interfaces

import com.jalrorex.domain.util.Try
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

/**
 * Offers the customer two choices on the second screen, plus a third that cancels when
 * [cancellable] is given; the result is the number of the button pressed (1, 2 or 3).
 */
suspend fun ISecondScreenService.showSecondScreenChoice(
    title: String?,
    firstChoice: String?,
    secondChoice: String?,
    cancellable: String? = null,
    timeoutSeconds: Int,
): Try<Int> = showInputOption(title, null, firstChoice, secondChoice, cancellable, timeoutSeconds)
