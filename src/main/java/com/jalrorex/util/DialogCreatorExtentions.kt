package com.jalrorex.util

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.SwitchAccountLayoutBinding
import com.jalrorex.api.model.MerchantAccount
import com.jalrorex.appaction.model.AppAction
import com.jalrorex.core.log.NABLog
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.interfaces.IUICoreActivity
import com.jalrorex.ui.interfaces.OnMerchantSelectedListener
import com.jalrorex.util.list.MultiMerchantAccountAdapter
import org.koin.java.KoinJavaComponent.get

/**
 * The app's own dialogs, shown through [DialogCreator] so that it holds one dialog at a time and
 * dismisses it with its owner: app update, logout confirmation, user errors and the choice of a
 * merchant account.
 */

private const val UPDATE_APP_DIALOG_ID = "update_app_dialog"
/**
 * These ids tell which dialog currentDialog holds, so isAppUpdateDialogVisible can check for the
 * update dialog.
 */
private const val MERCHANT_SELECTION_DIALOG_ID = "merchant_selection_dialog"

/** True while the app update dialog is the dialog shown. */
val DialogCreator.isAppUpdateDialogVisible: Boolean
    get() = currentDialogId == UPDATE_APP_DIALOG_ID && currentDialog?.isShowing == true

/**
 * Offers the app update described by [appUpdate]; "update" opens the store through the Koin
 * [AppUpdater]. A forced update can't be postponed. Otherwise "later" closes the dialog and runs
 * [onLater], which tells whether it took over from there (its result is only logged).
 */
fun DialogCreator.showUpdateAppDialog(
    activity: Activity,
    appUpdate: AppAction.AppUpdateAction,
    onLater: (() -> Boolean)?
) {
    // A finishing or destroyed activity can't host a window, so nothing is shown and nothing is
    // recorded.
    if (activity.isFinishing || activity.isDestroyed) return
    // A null or blank custom message falls back to the required or available text, which carries
    // the version name.
    val message = appUpdate.customUpdateMessage?.takeIf { it.isNotBlank() }
        ?: if (appUpdate.isForceUpdate) {
            activity.getString(R.string.app_update_required, appUpdate.versionName)
        } else {
            activity.getString(R.string.app_update_available, appUpdate.versionName)
        }
    // Not cancelable: back and outside taps don't close it, so only a button can.
    val builder = AlertDialog.Builder(activity)
        .setTitle(R.string.update)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(R.string.update) { _, _ -> performAppUpdate(activity) }
    // A forced update gets no "later" button, so the only way out is to update.
    if (!appUpdate.isForceUpdate) {
        builder.setNegativeButton(R.string.later) { dialog, _ ->
            dialog.dismiss()
            // With no onLater, the log shows handled=null.
            val handled = onLater?.invoke()
            NABLog.d("DialogCreator", "update to ${appUpdate.versionName} postponed, handled=$handled")
        }
    }
    // Both fields are set together, so the id always describes the dialog that is shown.
    currentDialog = builder.show()
    currentDialogId = UPDATE_APP_DIALOG_ID
}

private fun DialogCreator.performAppUpdate(activity: Activity) {
    try {
        // The cast throws ClassCastException for an activity that isn't an IUICoreActivity. Only
        // ActivityNotFoundException is caught.
        get<AppUpdater>(AppUpdater::class.java).performAppUpdate(activity as IUICoreActivity)
    } catch (e: ActivityNotFoundException) {
        NABLog.e(e)
        // The fallback text is used when the exception carries no message.
        showUserExceptionDialog(activity, e.message ?: activity.getString(R.string.update_info_not_available))
    }
}

/**
 * Asks the user to confirm the logout; on "logout" the session ends. A test-drive logout is a
 * forced one, so that its data go too.
 */
@JvmOverloads
fun DialogCreator.showConfirmLogoutDialog(activity: Activity, isTestDrive: Boolean = false) {
    showBasicDialog(
        activity,
        activity.getString(R.string.logout),
        activity.getString(R.string.confirm_logout),
        activity.getString(R.string.logout),
        activity.getString(R.string.cancel),
        true,
        { _, _ -> Extensions.logout(activity, isTestDrive) },
        null
    )
}

/** Shows the message of an error the user has to know about; OK only closes it. */
fun DialogCreator.showUserExceptionDialog(context: Context, message: String) {
    showBasicDialog(context, message, false, null)
}

/**
 * Lets the user pick one of [merchantAccounts] (the first one starts selected); OK hands the
 * chosen account to [listener]. The dialog can't be cancelled: a merchant account must be chosen.
 */
fun DialogCreator.showMerchantSelectionDialog(
    activity: Activity,
    merchantAccounts: List<MerchantAccount>,
    listener: OnMerchantSelectedListener
): Dialog {
    val binding = SwitchAccountLayoutBinding.inflate(LayoutInflater.from(activity))
    val adapter = MultiMerchantAccountAdapter(merchantAccounts)
    binding.multiTransactionList.layoutManager = LinearLayoutManager(activity)
    binding.multiTransactionList.adapter = adapter
    val dialog = AlertDialog.Builder(activity)
        .setView(binding.root)
        .setCancelable(false)
        .create()
    binding.btnOk.setOnClickListener {
        // OK with no valid checked position, such as an empty list, does nothing and leaves the
        // dialog open.
        merchantAccounts.getOrNull(adapter.checkedMerchantPosition)?.let { account ->
            dialog.dismiss()
            listener.onMerchantSelected(account)
        }
    }
    // The dialog is returned even when it isn't shown. In that case currentDialog keeps its
    // previous value.
    if (!activity.isFinishing && !activity.isDestroyed) {
        dialog.show()
        currentDialog = dialog
        currentDialogId = MERCHANT_SELECTION_DIALOG_ID
    }
    return dialog
}
