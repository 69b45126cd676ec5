/*
 * Sends kitchen display orders and handles failures through the UI. A send that reports a
 * communication error shows a dialog through the caller's onShowDialog callback and suspends until
 * the user picks Retry or OK. Retry sends the same orders again, while OK, a success or having no
 * connected displays ends the call. The manager and dispatchers come from Koin on each call.
 */
package com.jalrorex.ui.helpers

import android.content.DialogInterface
import ban.card.payanywhere.R
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.kds.manager.KitchenDisplayManager
import com.jalrorex.kds.manager.KitchenDisplayManager.KitchenDisplayStatus
import com.jalrorex.kds.model.KitchenDisplayOrder
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.model.DialogContent.AlertDialogContent
import com.jalrorex.presentation.string.stringRes
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent.get
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object KitchenDisplayUiHelper {
    private val TAG = KitchenDisplayUiHelper::class.simpleName

    suspend fun sendOrderToKitchenDisplay(
        orders: List<KitchenDisplayOrder>,
        silent: Boolean = false,
        onShowDialog: (DialogContent) -> Unit,
    ) {
        val kitchenDisplayManager: KitchenDisplayManager = get(KitchenDisplayManager::class.java)
        val dispatchers: CoroutineDispatchers = get(CoroutineDispatchers::class.java)

        // Loops until one of three exits: a successful send, no connected displays, or the user
        // declining to retry. Each retry resends the full orders list with the same silent flag.
        do {
            when (kitchenDisplayManager.sendOrderToDisplay(orders, silent)) {
                KitchenDisplayStatus.OK -> return
                KitchenDisplayStatus.COMMUNICATION_ERROR -> {
                    // The dialog is requested on the main dispatcher because it drives UI. The
                    // send itself runs on whatever context called this function.
                    val retry = withContext(dispatchers.main) {
                        communicationErrorDialog(onShowDialog)
                    }

                    if (!retry) {
                        return
                    }
                }
                // Only logged and not shown to the user, and the function returns without
                // retrying.
                KitchenDisplayStatus.NO_KITCHEN_DISPLAYS -> {
                    NABLog.e(TAG, "No kitchen displays are connected, failed to send order kitchen display")
                    return
                }
            }
        } while (true)
    }

    /**
     * Suspends until a dialog button resumes the continuation. The positive button is labelled OK
     * and yields false, which stops the loop. The negative button is labelled Retry and yields
     * true. Either button dismisses the dialog before resuming.
     */
    private suspend fun communicationErrorDialog(
        onShowDialog: (DialogContent) -> Unit,
    ): Boolean = suspendCoroutine { result ->
        onShowDialog(
            AlertDialogContent(
                message = R.string.communication_error_with_kitchen_display.stringRes(),
                negativeButtonText = R.string.retry.stringRes(),
                positiveButtonText = R.string.ok.stringRes(),
                positiveAction = { dialog: DialogInterface ->
                    dialog.dismiss()
                    result.resume(false)
                },
                negativeAction = { dialog: DialogInterface ->
                    dialog.dismiss()
                    result.resume(true)
                },
            ),
        )
    }
}
