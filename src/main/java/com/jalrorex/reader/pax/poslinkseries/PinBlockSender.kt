/*
 * Runs one PIN-block request on the card reader and reports the outcome on a producer channel. It
 * starts the request, waits briefly for a readiness signal, starts PIN input, then suspends until
 * callback code completes the response deferred. It maps that response to a Success or a Fail. The
 * finally block closes the channel on every exit path, so this class sends at most one Success or
 * Fail.
 */
package com.jalrorex.reader.pax.poslinkseries

import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.interfaces.IReader
import com.jalrorex.reader.model.PinRequest
import com.pax.poslink.aidl.BasePOSLinkCallback
import com.pax.poslink.fullIntegration.GetPINBlock
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.ProducerScope

internal class PinBlockSender(
    private val reader: PaxPosLinkSeriesReader,
    private val request: PinRequest,
    private val callback: BasePOSLinkCallback<GetPINBlock.GetPINBlockResponse>,
    private val pinBlockCallback: GetPINBlock.GetPINBlockCallback,
    private val inputCallback: PinInputCallback,
    private val responseDeferred: CompletableDeferred<GetPINBlock.GetPINBlockResponse>,
    private val channel: ProducerScope<IReader.PinBlockResults>,
    private val timeoutDeferred: CompletableDeferred<Unit>
) {
    private fun onStepStart() {}
    private fun onStepEnd() {}

    suspend fun run() {
        try {
            try {
                reader.cardPinBLock.getPinBlock(
                    reader.context,
                    reader.getPinBlockRequest(request),
                    reader.getCommSetting(),
                    callback,
                    pinBlockCallback
                )

                // Wait at most one second for the deferred before starting pin input
                withTimeout(1000) { timeoutDeferred.await() }

                reader.cardPinBLock.handleInputPinStart(
                    inputCallback,
                    reader.getCurrentStepCallback("pinblock", ::onStepStart, ::onStepEnd),
                )
                val pinResponse = responseDeferred.await()

                // Both the KSN and the PIN block must be non-empty; if either is empty, the result
                // is a Fail with NO_PIN.
                if (pinResponse.ksn.isNotEmpty() && pinResponse.pinBlock.isNotEmpty()) {
                    // If the card is null, no result is sent, and the finally block still closes
                    // the channel.
                    request.card?.let {
                        it.pinKey = pinResponse.ksn
                        it.encryptedPinBlock = pinResponse.pinBlock
                        it.setIsAskedForPin(true)
                        // These checks skip the send when the consumer has already closed the
                        // channel, because send on a closed channel throws.
                        if (!channel.isClosedForSend) {
                            channel.send(IReader.PinBlockResults.Success(it))
                        }
                    }
                } else {
                    if (!channel.isClosedForSend) {
                        channel.send(IReader.PinBlockResults.Fail(request.card, PinEntryResult.NO_PIN))
                    }
                }
            } catch (exc: Exception) {
                // Any failure lands here and is reported as NO_PIN. This includes the
                // TimeoutCancellationException from the one-second wait, since it is an Exception;
                // in that case PIN input is never started.
                if (!channel.isClosedForSend) {
                    channel.send(IReader.PinBlockResults.Fail(request.card, PinEntryResult.NO_PIN))
                }
            }
        } finally {
            channel.close()
        }
    }
}
