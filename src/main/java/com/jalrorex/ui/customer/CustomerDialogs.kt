package com.jalrorex.ui.customer

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import ban.card.payanywhere.R

/**
 * Builds two alert dialogs for customer updates. One asks whether to update a customer on conflict
 * and reports the choice through an optional callback. The other only tells the user that the
 * details cannot be updated.
 */
fun promptShouldUpdateCustomer(activity: Activity, callback: ((Boolean) -> Unit)?) {
    val message = activity.getString(R.string.update_customer_on_conflict_dialog_message)
    val okText = activity.getString(R.string.update_customer_on_conflict_dialog_ok)
    val cancelText = activity.getString(R.string.update_customer_on_conflict_dialog_cancel)
    AlertDialog.Builder(activity)
        .setMessage(message)
        .setPositiveButton(
            okText,
        ) { dialog, _ ->
            dialog.dismiss()
            // A null callback still dismisses the dialog. Cancelling by back or an outside tap
            // runs neither button handler, so the callback is not called then.
            callback?.invoke(true)
        }
        .setNegativeButton(
            cancelText,
        ) { dialog, _ ->
            dialog.dismiss()
            callback?.invoke(false)
        }
        .show()
}

fun promptUnableToUpdateCustomerDetails(context: Context) {
    AlertDialog.Builder(context)
        .setTitle(R.string.missing_customer_info_dialog_title)
        .setMessage(R.string.missing_customer_info_dialog_message)
        .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
        .show()
}
