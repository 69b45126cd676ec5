package com.jalrorex.presentation.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.jalrorex.panywhere.presentation.R

class TransactionLimitExceededDialogFragment(
    var clickAction: () -> Unit = {},
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back and touches outside do not close the dialog, so OK is the only way out, and it
        // always runs clickAction. The fragment's own flag is what the dialog gets once created.
        isCancelable = false
        val dialog = AlertDialog.Builder(requireContext()).setTitle(R.string.transaction_limit_exceeded_title)
            .setMessage(R.string.transaction_limit_exceeded_msg).setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ -> clickAction() }.create()

        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    companion object {
        /**
         * showTransactionLimitFragment looks up this tag so that at most one instance is added.
         */
        const val TAG = "TransactionExceededDialogFragment"
    }
}

fun FragmentActivity.showTransactionLimitFragment(clickAction: () -> Unit) {
    // Nothing is shown on a finishing or destroyed activity.
    if (isFinishing || isDestroyed) return

    supportFragmentManager.findFragmentByTag(TransactionLimitExceededDialogFragment.TAG).let {
        if (it == null) {
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state.
            supportFragmentManager.beginTransaction().add(
                TransactionLimitExceededDialogFragment(clickAction),
                TransactionLimitExceededDialogFragment.TAG
            ).commitAllowingStateLoss()
            // Running the transaction now makes the tag lookup above find this fragment on a quick
            // second call, so no duplicate dialog is added.
            supportFragmentManager.executePendingTransactions() // apply the transaction right away
        }
    }
}

/**
 * Gives a limit dialog that the fragment manager re-created after its activity was re-created the
 * caller's action again, since the re-created dialog has only the empty default one.
 */
fun FragmentActivity.restoreTransactionLimitAction(clickAction: () -> Unit) {
    (supportFragmentManager.findFragmentByTag(TransactionLimitExceededDialogFragment.TAG)
        as? TransactionLimitExceededDialogFragment)?.clickAction = clickAction
}
