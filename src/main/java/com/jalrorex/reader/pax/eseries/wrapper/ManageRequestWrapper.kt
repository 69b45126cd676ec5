/*
 * Runs PAX manage requests one at a time on a single, lazily created PosLink, and lets a caller
 * cancel the one in progress. processTransaction first takes processMutex, cancels a cancellable
 * request still running, and waits on cancelMutex until that run releases it. It then holds
 * cancelMutex while q20Worker runs ProcessTrans with the sanitized request. cancelTrans uses the
 * same cancelled flag and cancelMutex, so it returns only once the running transaction lets go of
 * the lock. The ProcessTransResult and ManageResponse are then mapped to a POSLinkResponse and
 * passed through filterNull.
 */
package com.jalrorex.reader.pax.eseries.wrapper

import android.content.Context
import com.jalrorex.api.util.removeQ20IllegalChars
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.device.ResponseCode
import com.jalrorex.domain.util.Try
import com.jalrorex.domain.util.filterNull
import com.jalrorex.reader.pax.core.model.POSLinkResponse
import com.jalrorex.reader.pax.core.utils.POSLinkTransType
import com.jalrorex.reader.pax.eseries.Q20Worker
import com.jalrorex.reader.utils.getResponseCodeFromResultCodeAndText
import com.pax.poslink.AbstractPosLink
import com.pax.poslink.ManageRequest
import com.pax.poslink.ManageResponse
import com.pax.poslink.PosLink
import com.pax.poslink.ProcessTransResult
import com.pax.poslink.connection.PaxIntegrateDeviceConnection
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.java.KoinJavaComponent

class ManageRequestWrapper(
    private val posLinkFactory: () -> PosLink,
    private val q20Worker: Q20Worker
) {
    /**
     * Pairs the PosLink with a cancel flag. The flag is cleared just before each ProcessTrans and
     * set when CancelTrans is issued, so a second cancel for the same run is skipped.
     */
    private data class PosLinkWrapper(
        val posLink: PosLink,
        val cancelled: AtomicBoolean = AtomicBoolean(false),
    )

    /**
     * The factory runs once, on first use, and every call after that shares this one PosLink and
     * flag.
     */
    private val posLinkWrapper by lazy { PosLinkWrapper(posLinkFactory()) }

    /**
     * This is true only while a ManageRequest is set with one of the listed TransType values.
     * Because processTransaction sets ManageRequest back to null after ProcessTrans, this returns
     * false between transactions.
     */
    private fun isCancellableTrans(posLink: PosLink?) : Boolean{
        posLink?.ManageRequest?.apply {
            // Manage trans types that can be cancelled
            return when (TransType) {
                24, 4, 10, 27, 17 -> true
                else -> false
            }
        }
        return false
    }

    suspend fun cancelTrans(){
        val pl = posLinkWrapper.posLink
        NABLog.d(TAG, "cancelTrans() attempt")
        // Returns early when no cancellable request is set or a cancel was already issued for this
        // run.
        if(!isCancellableTrans(pl) || posLinkWrapper.cancelled.get()) {
            NABLog.d(TAG, "cancelTrans nothing to cancel")
            return
        }
        pl.CancelTrans()
        posLinkWrapper.cancelled.set(true)
        // The lock is only free once the running transaction leaves its cancelMutex block, so this
        // suspends until ProcessTrans returns.
        cancelMutex.withLock{
            // Waits here until a running transaction releases the lock
            NABLog.d(TAG, "cancelTrans() success")
        }
    }

    /**
     * When no request is set, the safe call yields null, which does not equal 24, so the result is
     * false.
     */
    fun isInputAccountWithEmv() = posLinkWrapper.posLink.ManageRequest?.TransType == 24

    private data class ResultWrapper(
        val manageRequest: ManageRequest?,
        val transResult: ProcessTransResult?,
        val manResponse: ManageResponse?
    )

    /**
     * Returns null when transResult is null or its Code matches none of the three branches.
     */
    private fun toPosLinkResponse(wrapper: ResultWrapper) : POSLinkResponse?{
        wrapper.transResult?.let{ r ->
            when(r.Code){
                ProcessTransResult.ProcessTransResultCode.ERROR -> {
                    return POSLinkResponse(
                        responseCode = ResponseCode.ERROR,
                        responseMsg = r.Msg,
                        processTransResult = r,
                        manageResponse = wrapper.manResponse)
                }

                ProcessTransResult.ProcessTransResultCode.TimeOut -> {
                    return POSLinkResponse(
                        responseCode = ResponseCode.TIMEOUT,
                        responseMsg = r.Msg,
                        processTransResult = r,
                        manageResponse = wrapper.manResponse
                    )
                }

                ProcessTransResult.ProcessTransResultCode.OK -> {
                    val code = wrapper.manResponse?.ResultCode
                    val message = wrapper.manResponse?.ResultTxt
                    // Example: if rc comes back NOT_SET and ResultCode is "100003", rc becomes OK.
                    // If rc is any other value and the text is "CLSS ERROR", it becomes ERROR. In
                    // every other case rc is kept.
                    var rc = getResponseCodeFromResultCodeAndText(code, message)

                    // Result code 100003 counts as OK unless its text reports a CLSS error
                    if(rc == ResponseCode.NOT_SET
                        && wrapper.manResponse?.ResultCode == "100003"
                    ) rc = ResponseCode.OK
                    else if(wrapper.manResponse?.ResultCode == "100003"
                        && wrapper.manResponse.ResultTxt == "CLSS ERROR") rc = ResponseCode.ERROR

                    return POSLinkResponse(
                        responseCode = rc,
                        responseMsg = wrapper.manResponse?.ResultTxt,
                        processTransResult = r,
                        manageResponse = wrapper.manResponse)
                }
            }
        }
        return null
    }

    /**
     * Changes the request in place and returns the same object, so the caller's request is also
     * changed.
     */
    private fun sanitizeRequest(request: ManageRequest) : ManageRequest {
        with(request){
            Title = Title.removeQ20IllegalChars()
            Text = Text.removeQ20IllegalChars()
            Button1 = Button1.removeQ20IllegalChars()
            Button2 = Button2.removeQ20IllegalChars()
            Button3 = Button3.removeQ20IllegalChars()
            Button4 = Button4.removeQ20IllegalChars()
            ThankYouTitle = ThankYouTitle.removeQ20IllegalChars()
            ThankYouMessage1 = ThankYouMessage1.removeQ20IllegalChars()
            ThankYouMessage2 = ThankYouMessage2.removeQ20IllegalChars()
            return this
        }
    }

    /**
     * cancelMutex is held for the whole ProcessTrans call. Other paths lock it with an empty body
     * only to wait for that call to end.
     */
    private val cancelMutex : Mutex = Mutex()
    private val processMutex : Mutex = Mutex()

    suspend fun processTransaction(request: ManageRequest) : Try<POSLinkResponse> {
        NABLog.d(TAG, "poslink ref ${POSLinkTransType.parseTransType(request.TransType)}[${request.TransType}]")
        processMutex.withLock {
            try {
                // A new transaction cancels a cancellable run that is still going, instead of
                // waiting for it to end by itself.
                if (isCancellableTrans(posLinkWrapper.posLink) && !posLinkWrapper.cancelled.get()) {
                    NABLog.d(TAG, "cancelling ${posLinkWrapper.hashCode()}[running=${AbstractPosLink.isProcessing()}]")
                    posLinkWrapper.posLink.CancelTrans()
                    posLinkWrapper.cancelled.set(true)
                    NABLog.d(TAG, "cancelled ${posLinkWrapper.posLink.hashCode()}")
                } else {
                    NABLog.d(TAG, "yielding for ${posLinkWrapper.posLink.hashCode()} processing locked=${cancelMutex.isLocked}")
                }
                // The empty body makes this a barrier: it passes only after the previous
                // ProcessTrans has returned and released the lock.
                cancelMutex.withLock {
                    NABLog.d(TAG, "posLink proceeding -> ${posLinkWrapper.posLink.hashCode()} processing=${AbstractPosLink.isProcessing()}")
                }
            } catch (e: InterruptedException) {
                // Interrupted while cancelling or waiting; reported as a failure
                NABLog.e(TAG, e, true)
                return Try.Fail(e)
            }
        }

        return Try {
            val ref = POSLinkTransType.parseTransType(request.TransType)

            cancelMutex.withLock {
                val result = q20Worker.doWork(null) {
                    // The request is set inside the worker and cleared in finally, so
                    // isCancellableTrans sees a request only while ProcessTrans runs, even if it
                    // throws.
                    posLinkWrapper.posLink.ManageRequest = sanitizeRequest(request)
                    try {
                        // The flag is reset before each run, so a cancel sent during this run is
                        // not skipped.
                        posLinkWrapper.cancelled.set(false)
                        posLinkWrapper.posLink.ProcessTrans()
                    } finally {
                        posLinkWrapper.posLink.ManageRequest = null
                    }
                }
                // On an ERROR result, the Context comes from Koin, the
                // PaxIntegrateDeviceConnection instance is looked up, and it is reset when it is
                // not null.
                if(result.Code == ProcessTransResult.ProcessTransResultCode.ERROR){
                    // Reset the integrated device connection after an error result
                    KoinJavaComponent.get<Context>(Context::class.java)
                        .let { PaxIntegrateDeviceConnection.getInstance(it) }
                        .let{
                            NABLog.d(TAG, "resetting PaxIntegratedConnection=$it")
                            it?.reset()
                            NABLog.d(TAG, "reset PaxIntegratedConnection complete")
                        }
                }
                NABLog.d(TAG,
                    "process transaction result " +
                        "$ref" +
                        "->" +
                        "[${result.Code}::" +
                        "${result.Response}//" +
                        "${result.Msg}]")

                // ManageResponse is read while cancelMutex is still held, before another
                // transaction can overwrite it.
                result to posLinkWrapper.posLink.ManageResponse
            }
        }.map { (result, response) ->
            ResultWrapper(request, result, response)
        }.map {
            toPosLinkResponse(it)
        }.filterNull()
    }


    companion object {
        const val TAG = "ManageRequestWrapper"
    }
}
