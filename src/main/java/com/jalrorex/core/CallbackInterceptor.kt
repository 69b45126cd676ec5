/*
 * Wraps another task callback so its events are forwarded only while the given coroutine scope is
 * still active; after that each event is just logged. A response or cancellation also resumes the
 * waiting continuation, which lets a suspended caller carry on. Completion and cancellation clear
 * the activity's payment-processing flag whether or not the scope is active. In QSR mode the
 * response can also be sent on to the kitchen display.
 */
package com.jalrorex.core

import androidx.lifecycle.lifecycleScope
import com.jalrorex.api.TransactionResponse
import com.jalrorex.core.log.NABLog
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import java.util.Vector
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class CallbackInterceptor(
    private val scope: CoroutineScope,
    private val response: TaskCallBackWithResponse,
    private val activity: BaseReaderActivity,
    private val continuation: Continuation<Unit>,
    private val skipKitchenDisplay: Boolean) : TaskCallBackWithResponse {
    override fun handleResponse(o: Any?) {
        if (scope.isActive) {
            // The wrapped callback and the kitchen-display step run later on the activity's
            // lifecycle scope, so the continuation below is resumed right after this launch and
            // may resume before they finish.
            activity.lifecycleScope.launch {
                response.handleResponse(o)
                if (!skipKitchenDisplay) {
                    if (activity.settingsApi.qsrMode) {
                        // Only a non-empty Vector response is sent on, using element 0. If element
                        // 0 is not a TransactionResponse, null is passed instead.
                        val vector = o as? Vector<*>
                        if (!vector.isNullOrEmpty()) {
                            val transactionResponse = vector[0] as? TransactionResponse
                            activity.possiblySendOrderToKitchenDisplay(transactionResponse)
                        }
                    }

                }
            }
            continuation.resume(Unit)
        } else {
            NABLog.d(
                BaseReaderActivityExt.TAG,
                "Activity Destroyed. handleResponse($o) call blocked"
            )
        }
    }

    override fun taskCancelled() {
        // Cleared before the scope check, so the flag resets even after the scope is cancelled.
        activity.isPaymentProcessing = false
        if (scope.isActive) {
            response.taskCancelled()
            continuation.resume(Unit)
        } else {
            NABLog.d(BaseReaderActivityExt.TAG, "Activity Destroyed. taskCancelled() call blocked")
        }
    }

    /**
     * Unlike taskCancelled, completion does not resume the continuation.
     */
    override fun taskComplete() {
        activity.isPaymentProcessing = false
        if (scope.isActive) {
            response.taskComplete()
        } else {
            NABLog.d(BaseReaderActivityExt.TAG, "Activity Destroyed. taskComplete() call blocked")
        }
    }

    override fun taskStart() {
        if (scope.isActive) {
            response.taskStart()
        } else {
            NABLog.d(BaseReaderActivityExt.TAG, "Activity Destroyed. taskStart() call blocked")
        }
    }

}
