package com.jalrorex.actions

import android.os.Handler
import android.os.Looper
import com.jalrorex.core.log.NABLog
import com.jalrorex.interfaces.IAction

/**
 * Runs [initialAction], then hands its result (a Boolean) to [secondPartAction] and runs that,
 * unless the first failed and [stopExecutionOnError] is set. The second part runs on the calling
 * thread, or is posted to the main thread when [continueExecutionOnParentThread] is false.
 * Data given to the chain goes to the first action.
 */
class ChainAction @JvmOverloads constructor(
    private val initialAction: IAction?,
    private val secondPartAction: IAction?,
    private val stopExecutionOnError: Boolean,
    private val continueExecutionOnParentThread: Boolean = true,
) : IAction {

    override fun perform(): Boolean {
        // A missing first action counts as success.
        val firstResult = initialAction?.perform() ?: true
        NABLog.d(tag, "initial action done: $firstResult")
        // When stopExecutionOnError is false, a failed first action still runs the second part,
        // which then receives false.
        if (!firstResult && stopExecutionOnError) {
            return false
        }
        // With no second part the chain reports the first action's result.
        val second = secondPartAction ?: return firstResult
        second.setData(firstResult)
        return if (continueExecutionOnParentThread) {
            second.perform()
        } else {
            // This returns Handler.post's result (whether the runnable was queued), not the second
            // action's result.
            Handler(Looper.getMainLooper()).post { second.perform() }
        }
    }

    /**
     * Only the first action takes outside data; the second always gets the first action's Boolean
     * result.
     */
    override fun setData(data: Any?) {
        initialAction?.setData(data)
    }

    companion object {
        private val tag = ChainAction::class.java.simpleName
    }
}
