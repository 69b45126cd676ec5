/*
 * Reacts to a finished task on the checkout screen: it warns when the account is unsupported, then
 * starts the card reader in the background.
 */
package com.jalrorex.ui.sale

import androidx.lifecycle.lifecycleScope

import com.jalrorex.tasks.interfaces.TaskCallBack

import kotlinx.coroutines.launch

class CartFragmentTaskCallBack(
    private val activity: CheckoutActivity
) : TaskCallBack {

    override fun taskStart() {
    }

    override fun taskComplete() {
        if (!activity.generalApi.isSupportedAccount) {
            activity.showAccountSetupErrorDialog(activity)
        }
        activity.lifecycleScope.launch(activity.coroutineDispatchers.io) {
            // The listener is attached before startReader, so events raised once the reader starts
            // have a receiver.
            activity.mReaderFactory.setReaderListener(activity.getReaderListener())
            activity.mReaderFactory.startReader()
        }
    }

    override fun taskCancelled() {
        // nothing to undo when the task is cancelled
    }
}
