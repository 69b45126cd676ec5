@file:JvmName("ReaderExt")

package com.jalrorex.reader.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.device.ResponseCode
import com.jalrorex.domain.ext.isNullOrEmptyValue
import com.jalrorex.reader.interfaces.IReader
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Waits for the card to be removed while the lifecycle is RESUMED, then runs [andThen].
 * If the reader can't wait for removal, runs [showTapCard] instead, or [andThen] when that is null.
 * Coroutines keep the call from finishing outside the lifecycle.
 */
fun LifecycleOwner.waitForCardRemove(
    showTapCard: Runnable?,
    reader: IReader?,
    andThen: Runnable
) {
    // check if life cycle still valid, if valid proceed
    lifecycleScope.launch {
        // The block reruns each time the owner re-enters RESUMED, until the cancel below stops the
        // whole launch, so the chosen callback runs once unless the owner leaves RESUMED while
        // waiting.
        repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // A null reader is treated as one that cannot wait for removal.
            if (reader?.supportsWaitForRemoval == true) {
                NABLog.d("waiting for card removal")
                // andThen runs only after waitForCardRemoval returns; if the lifecycle drops below
                // RESUMED first, the wait is cancelled and restarts on the next resume.
                reader.waitForCardRemoval().also {
                    NABLog.d("card removed.")
                    andThen.run()
                }
            } else if (showTapCard == null) {
                andThen.run()
            } else {
                showTapCard.run()
            }
            // Cancelling the outer launch, not just this block, prevents repeatOnLifecycle from
            // running the callbacks again after a later pause and resume.
            this@launch.cancel()
        }
    }
}

/**
 * Converts a card-transaction result code (SDK-dependent string) and optional message
 * into a [ResponseCode].
 *
 * @param resultCode  Raw result code string (e.g. "000000", "DECLINE")
 * @param resultText  Optional human-readable message, used when [resultCode] is "100003"
 */
fun getResponseCodeFromResultCodeAndText(
    resultCode: String?,
    resultText: String?
): ResponseCode {
    // Branches are checked in order; each code has a word form and a six-digit form, compared
    // ignoring case, for example "ok" and "000000" both give OK.
    return when {
        // Null or empty input gives NOT_SET before any comparison, the same result as an unknown
        // code.
        isNullOrEmptyValue(resultCode) -> {
            ResponseCode.NOT_SET
        }
        resultCode.equals("OK", true) -> {
            ResponseCode.OK
        }
        resultCode.equals("000000", true) -> {
            ResponseCode.OK
        }
        resultCode.equals("DECLINE", true) -> {
            ResponseCode.DECLINE
        }
        resultCode.equals("000100", true) -> {
            ResponseCode.DECLINE
        }
        resultCode.equals("ABORTED", true) -> {
            ResponseCode.CANCEL
        }
        resultCode.equals("100002", true) -> {
            ResponseCode.CANCEL
        }
        resultCode.equals("EMV_APP_BLOCK", true) -> {
            ResponseCode.BLOCKED
        }
        resultCode.equals("TIMEOUT", true) -> {
            ResponseCode.TIMEOUT
        }
        resultCode.equals("100001", true) -> {
            ResponseCode.TIMEOUT
        }
        resultCode.equals("100003", true) -> {
            // For this code the outcome depends on the message text, not the code itself.
            toResponseCodeFromText(resultText)
        }
        resultCode.equals("ERROR", true) -> {
            ResponseCode.ERROR
        }
        resultCode.equals("101107", true) -> {
            ResponseCode.MULTI_CARD
        }
        else -> {
            ResponseCode.NOT_SET
        }
    }
}

/**
 * Maps a human-readable transaction message to a [ResponseCode].
 * Used when the result code is "100003".
 */
private fun toResponseCodeFromText(resultText: String?): ResponseCode {
    // Texts must match in full, ignoring case, including the numeric prefix; a null or unlisted
    // text gives ERROR, not NOT_SET.
    return when {
        resultText.equals("OK", true) -> {
            ResponseCode.OK
        }
        resultText.equals("2-Chip Read Error", true) -> {
            ResponseCode.CHIP_ERROR
        }
        resultText.equals("7-User Abort", true) -> {
            ResponseCode.CANCEL
        }
        resultText.equals("Please Try Insert", true) -> {
            ResponseCode.TRY_INSERT_CARD
        }
        resultText.equals("9-Data Error", true) -> {
            ResponseCode.DATA_ERROR
        }
        resultText.equals("11-Chip Reject", true) -> {
            ResponseCode.DECLINE
        }
        resultText.equals("5-Chip Blocked", true) -> {
            ResponseCode.BLOCKED
        }
        resultText.equals("25-Tap Terminated", true) -> {
            ResponseCode.TAP_FAILED
        }
        resultText.equals("23-Tap Not Accepted", true) -> {
            ResponseCode.TAP_FAILED
        }
        resultText.equals("40-See Phone", true) -> {
            ResponseCode.SEE_PHONE
        }
        resultText.equals("108-Too many cards present", true) -> {
            ResponseCode.MULTI_CARD
        }
        resultText.equals("EXT CARD READER NOT FOUND", true) -> {
            ResponseCode.NO_EXTERNAL_PINPAD
        }
        // The embedded newline is part of the match, so the same words on a single line fall
        // through to ERROR.
        resultText.equals("6-Chip Not Accepted\nTry Insert", true) -> {
            ResponseCode.TRY_INSERT_CARD
        }
        else -> {
            ResponseCode.ERROR
        }
    }
}
