package com.jalrorex.reader.pax.eseries.service

import android.content.Context
import android.graphics.Bitmap
import com.jalrorex.api.CartApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.Try
import com.jalrorex.domain.util.asTry
import com.jalrorex.domain.util.filterNull
import com.jalrorex.paymentengine.R
import com.jalrorex.reader.enums.SecondScreenTask
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.reader.pax.core.model.POSLinkResponse
import com.jalrorex.reader.pax.core.utils.POSLinkEDCType
import com.jalrorex.util.DeviceUtil
import com.pax.poslink.ManageRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class PaxESeriesSecondScreenService(
    private val scope: CoroutineScope,
    private val requestResponseService: PaxESeriesRequestResponseService,
    private val settingsApi: SettingsApi,
    private val context: Context,
    private val deviceUtil: DeviceUtil,
    private val dispatchers: CoroutineDispatchers
) : ISecondScreenService {

    private lateinit var action: SecondScreenAction
    private val mutex: Mutex = Mutex()

    /**
     * Sends the signature request to the terminal, collects the signature bitmap,
     * reports the outcome to the callback and releases the lock.
     */
    override suspend fun getSignature(timeout: Int): Try<Bitmap> {
        NABLog.d("PaxESeriesSecondScr", "getSignature")

        // Set before taking the lock, so a call waiting on the mutex can overwrite the action of
        // the call that holds it.
        action = SecondScreenAction.Signature

        val task: SecondScreenTask = SecondScreenTask.GET_SIGNATURE
        // Holding the mutex keeps a second signature request from reaching the terminal while one
        // is still running.
        mutex.withLock {

            // send signature request
            var responseResult: Try<POSLinkResponse> = Try {
                val request: ManageRequest = ManageRequest()

                // The E600M is driven through a text box with a signature area, while other models
                // use the dedicated signature transaction.
                if (deviceUtil.isPaxE600MTerminal()) {
                    request.TransType = request.ParseTransType("SHOWTEXTBOX")
                    request.SignatureBox = "1"
                    request.EnableHardKey = "0" // disable hard keys
                    // The amount shown to the signer is the cart total plus the tip, so it matches
                    // what is being authorised.
                    request.Text = context.getString(R.string.sig_total,
                        Money.add(CartApi.getTotal(true), CartApi.getTip()).toDollarString())
                    request.Title = context.getString(R.string.sig_sign_below)
                }
                else {
                    request.TransType = request.ParseTransType("DOSIGNATURE")
                    request.EDCType = request.ParseEDCType(POSLinkEDCType.CREDIT.toString())
                    // Converts the timeout from seconds to the terminal's tenths of a second, e.g.
                    // 30 seconds becomes "300" (30 * 1000 / 100).
                    request.TimeOut = (timeout * 1000 / 100).toString()
                }
                requestResponseService.executeRequest(request)
            }

            responseResult = try {
                if (responseResult is Try.Success) {
                    val response: POSLinkResponse = responseResult.data

                    // report the terminal's error code and message to the callback
                    if (!response.isResponseOk()) {
                        withContext(dispatchers.main) {
                            secondScreenCallback?.onComplete(task, response.responseCode, response.responseMsg)
                        }
                    }
                }
                responseResult
            } catch (e: Throwable) {
                e.asTry()
            }

            var result: Try<Bitmap> = when(responseResult) {
                is Try.Fail -> Try.Fail(responseResult.throwable)

                is Try.Success -> try {
                    val bitmapResult: Try<Bitmap?> = Try {
                        getSignatureFileBitmap()
                    }

                    // A null bitmap becomes a Fail here, so the success branch below only ever
                    // sees a real bitmap.
                    val signatureResult: Try<Bitmap> = bitmapResult.filterNull()

                    if (signatureResult is Try.Fail) {

                        secondScreenCallback?.let { cb ->
                            withContext(dispatchers.main) {
                                notifyFailure(cb, task)
                            }
                        }
                    }
                    signatureResult
                } catch (e: Throwable) {
                    e.asTry()
                }
            }

            // log failures
            result = try {
                if (result is Try.Fail) {
                    NABLog.e("PaxESeriesSecondScr", result.throwable)
                }
                result
            } catch (e: Throwable) {
                e.asTry()
            }

            // send success to callback
            result = try {
                if (result is Try.Success) {
                    val data = result.data
                    secondScreenCallback?.let { cb ->
                        withContext(dispatchers.main) {
                            notifyBitmap(cb, data)
                        }
                    }
                }
                result
            } catch (e: Throwable) {
                e.asTry()
            }

            // Returning inside withLock releases the mutex on every path.
            return result
        }
    }

    companion object {
        private const val MaxAttempts = 10
    }
}
