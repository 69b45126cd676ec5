/*
 * Shows one of ten fixed alert dialogs for the transaction details screen, picked by the DialogId
 * enum stored in the fragment arguments. newInstance writes the id into a Bundle, and
 * onCreateDialog reads it back lazily through dialogId. It then maps the id to a title, a message
 * and a single OK button. The error and sent prompts pass the click to mOnClickListener, which
 * must be assigned before the dialog is built. The SMS error and test-drive prompts dismiss
 * themselves instead, and the test-drive ones also call finish().
 */
package com.jalrorex.ui.transaction.details

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.os.BundleCompat
import ban.card.payanywhere.R
import com.jalrorex.core.BaseDialogFragment
import kotlin.jvm.JvmStatic

class TransactionDetailsPromptsFragment : BaseDialogFragment() {
    /**
     * The id is carried as a Serializable in the arguments Bundle, so it is still there when the
     * fragment is re-created, and each constant maps to exactly one branch in onCreateDialog.
     */
    enum class DialogId {
        EMAIL_ERROR, RECEIPT_ERROR, NO_EMAIL_ERROR, NO_CONTACT_ERROR, EMAIL_SENT,
        SMS_SENT, SMS_ERROR, SMS_TESTDRIVE, EMAIL_TESTDRIVE, RECEIPT_TESTDRIVE
    }

    /**
     * Only the six error and sent prompts other than SMS_ERROR read this listener, and they read
     * it only when onCreateDialog runs. Assigning it after the dialog is built does not change the
     * button that already exists, and a null value leaves the button with no callback.
     */
    var mOnClickListener: DialogInterface.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(
            requireContext(),
            R.style.ThemeOverlay_AppCompat_Dialog_Alert
        )
        when (dialogId) {
            DialogId.EMAIL_ERROR -> {
                builder.setTitle(R.string.error)
                builder.setMessage(R.string.email_error)
                builder.setNeutralButton(android.R.string.ok, mOnClickListener)
            }
            DialogId.NO_CONTACT_ERROR -> {
                builder.setTitle(R.string.error)
                builder.setMessage(R.string.contact_error)
                builder.setNeutralButton(android.R.string.ok, mOnClickListener)
            }
            DialogId.RECEIPT_ERROR -> {
                builder.setTitle(R.string.error)
                builder.setMessage(R.string.receipt_error)
                builder.setNeutralButton(android.R.string.ok, mOnClickListener)
            }
            DialogId.NO_EMAIL_ERROR -> {
                builder.setTitle(R.string.error)
                builder.setMessage(R.string.no_emails_given)
                builder.setNeutralButton(android.R.string.ok, mOnClickListener)
            }
            DialogId.EMAIL_SENT -> {
                builder.setTitle(R.string.success)
                builder.setMessage(R.string.receipt_sent)
                builder.setNeutralButton(android.R.string.ok, mOnClickListener)
                // Sent confirmations cannot be cancelled with back, so the user has to press OK,
                // and that click goes through mOnClickListener.
                isCancelable = false
            }
            DialogId.SMS_SENT -> {
                builder.setTitle(R.string.success)
                builder.setMessage(R.string.sms_sent)
                builder.setNeutralButton(android.R.string.ok, mOnClickListener)
                isCancelable = false
            }
            DialogId.SMS_ERROR -> {
                builder.setTitle(R.string.error)
                builder.setMessage(R.string.sms_error_unsubscribed)
                // This prompt ignores mOnClickListener and only dismisses itself.
                builder.setNeutralButton(android.R.string.ok) { _, _ ->
                    dismiss()
                }
                isCancelable = false
            }
            DialogId.SMS_TESTDRIVE -> {
                builder.setTitle(R.string.receipt_testdrive_title)
                builder.setMessage(R.string.sms_testdrive_message)
                builder.setNeutralButton(android.R.string.ok) { _, _ ->
                    dismiss()
                    // Test-drive prompts also call the inherited finish() after dismissing.
                    finish()
                }
                isCancelable = false
            }
            DialogId.EMAIL_TESTDRIVE -> {
                builder.setTitle(R.string.receipt_testdrive_title)
                builder.setMessage(R.string.email_testdrive_message)
                builder.setNeutralButton(android.R.string.ok) { di, i ->
                    dismiss()
                    finish()
                }
                isCancelable = false
            }
            DialogId.RECEIPT_TESTDRIVE -> {
                builder.setTitle(R.string.receipt_testdrive_title)
                builder.setMessage(R.string.receipts_testdrive_message)
                builder.setNeutralButton(android.R.string.ok) { _, _ ->
                    dismiss()
                    finish()
                }
                isCancelable = false
            }
        }
        val dialog = builder.create()
        // This applies to every branch, so no prompt closes on a tap outside it.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * This is resolved on first use in onCreateDialog. Missing arguments, or a missing or
     * mismatched id, throw IllegalStateException.
     */
    private val dialogId by lazy {
        arguments?.let { BundleCompat.getSerializable(it, ARG_DIALOG_ID, DialogId::class.java) }
            ?: throw IllegalStateException("Argument dialog id is required")
    }

    companion object {
        private const val ARG_DIALOG_ID = "arg_dialog_id"

        @JvmStatic
        fun newInstance(id: DialogId): TransactionDetailsPromptsFragment {
            val fragment = TransactionDetailsPromptsFragment()
            val args = Bundle()
            // The id is stored under ARG_DIALOG_ID, the same key that dialogId reads back.
            args.putSerializable(ARG_DIALOG_ID, id)
            fragment.arguments = args
            return fragment
        }
    }
}
