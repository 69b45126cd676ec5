package com.jalrorex.ui.sale

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import com.jalrorex.api.CartApi
import com.jalrorex.api.ConnectionServiceUtil
import com.jalrorex.api.TransactionResponse
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.presentation.datasync.MerchantSettingsSyncManager
import com.jalrorex.ui.sale.split.IDialogCallBack
import com.jalrorex.util.syncBackgroundImage
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getDefaultScope

/**
 * This class represents a dialog containing information that explains what happened
 * by providing an error message or simply some additional information.
 *
 * This dialog type should ideally be instantiated by means of one of its `newInstance()`
 * methods. There is one for each scenario, and the specific
 * method to be used can be selected based on the [DialogId]
 * code that is required to be shown.
 */
@SuppressLint("ValidFragment")
class BaseProcessTaskPromptsFragment : BaseDialogFragment() {

    /**
     * Resolved lazily from the Koin default scope the first time a handler needs it, not at
     * construction.
     */
    private val syncManager: MerchantSettingsSyncManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getDefaultScope().get()
    }

    /**
     * The ID associated with the content that this [BaseProcessTaskPromptsFragment] instance will be
     * diplaying. Read from the arguments set when the [newInstance] static method is invoked.
     *
     * @see newInstance
     */
    private val dialogId: DialogId? by lazy { this.readDialogId() }

    /**
     * The message to be shown in this [BaseProcessTaskPromptsFragment] instance. Read from the
     * arguments set when one of the [newInstance] static methods is invoked, so it takes the
     * content that was assigned to it at construction time.
     */
    private val message: String by lazy { this.readMessage() }

    private val skipScreen: Boolean by lazy { this.readSkipScreen() }

    /**
     * Set only by the callback overload of newInstance. It is not stored in the arguments, so
     * after the fragment is recreated it is null and the callback calls are skipped.
     */
    var mCallBackDialog: IDialogCallBack? = null

    private var finishOnCancel = false

    /**
     * Returns null when there are no arguments or no id; a null id goes to the else case of
     * onCreateDialog.
     */
    private fun readDialogId(): DialogId? {
        return arguments?.let { BundleCompat.getSerializable(it, ARG_DIALOG_ID, DialogId::class.java) }
    }

    private fun readMessage(): String {
        // Missing arguments give an empty message, and each case treats empty as "use the default
        // text".
        return arguments?.getString(ARG_MESSAGE) ?: ""
    }

    private fun readSkipScreen(): Boolean {
        return arguments?.getBoolean(ARG_SKIP_SCREEN) ?: false
    }

    private fun onDismissFinishActivity(di: DialogInterface?, which: Int) {
        finishOnCancel = false
        // A button listener always gets a non-null DialogInterface, so the !! holds there.
        di!!.dismiss()
        activity?.finish()
    }

    private fun onOkFinishActivity(di: DialogInterface?, which: Int) {
        finishOnCancel = false
        di!!.dismiss()
        activity?.finish()
    }

    private fun onNegativeClicked(di: DialogInterface?, which: Int) {
        mCallBackDialog?.onClickNegativeButton()
        di!!.dismiss()
    }

    private fun onSyncNowClicked(di: DialogInterface?, id: Int) {
        // Runs in the fragment's lifecycleScope, so the work is cancelled if the fragment is
        // destroyed before it ends. The steps are sequential: non-transaction data is synced, then
        // the background image, and only then is the cart dropped and the home task restarted.
        lifecycleScope.launch {
            mGeneralApi.syncNonTransactionData()
            syncBackgroundImage(lifecycleScope)
            CartApi.destroyCart()
            startHomeActivityClearTask()
        }
    }

    private fun onCancelCartClicked(dialog: DialogInterface?, id: Int) {
        CartApi.destroyCart()
        startHomeActivityClearTask()
    }

    private fun onSyncAndResetClicked(dialog: DialogInterface?, id: Int) {
        // Settings sync only runs while the fragment is attached. The cart is reset and home is
        // started either way.
        if (context != null)
            syncManager.syncMerchantSettingsAsync()
        // The cart is destroyed and set up again before home is opened, so home starts with an
        // empty cart and not a missing one.
        CartApi.destroyCart()
        CartApi.init()
        startHomeActivityClearTask()
    }

    private fun onPositiveClicked(di: DialogInterface?, which: Int) {
        mCallBackDialog?.onClickPositiveButton()
        di!!.dismiss()
    }

    private fun onTryAgainClicked(di: DialogInterface?, which: Int) {
        mCallBackDialog?.onClickNegativeButton()
        di!!.dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // finishOnCancel is read here, not lazily like the other arguments, because the OK
        // handlers set it back to false once the activity is being finished.
        finishOnCancel = if (arguments != null) arguments!!.getBoolean(ARG_FINISH_ON_CANCEL) else false

        val builder = AlertDialog.Builder(activity)

        // Back-press and outside touches cannot dismiss the dialog, so every exit goes through a
        // button; a button given a null listener only closes the dialog.
        builder.setCancelable(false)

        when (dialogId) {
            DialogId.DECLINED -> {
                builder.setTitle(R.string.declined)
                // message is appended right after the card_declined text with no separator, so
                // callers must supply any spacing.
                builder.setMessage(this.getString(R.string.card_declined) + message)
                builder.setNeutralButton(android.R.string.ok, null)
            }

            DialogId.ENTITY_NOT_FOUND -> {
                builder.setTitle(R.string.error)
                builder.setMessage(R.string.item_deleted_by_merchant)
                builder.setPositiveButton(R.string.sync_now) { di: DialogInterface?, which: Int ->
                    onSyncNowClicked(
                        di,
                        which
                    )
                }
                builder.setNegativeButton(android.R.string.no) { dialog: DialogInterface?, which: Int ->
                    onCancelCartClicked(dialog, which)
                }
            }

            DialogId.SALE_ITEM_CHANGED -> {
                builder.setTitle(R.string.error)
                builder.setMessage(R.string.item_price_changed_by_merchant)
                builder.setNeutralButton(android.R.string.ok) { dialog: DialogInterface?, id: Int ->
                    onSyncAndResetClicked(
                        dialog,
                        id
                    )
                }
            }

            DialogId.INVALID_FIELD -> {
                builder.setTitle(R.string.error)
                builder.setMessage(R.string.invalid_field)
                builder.setNeutralButton(android.R.string.ok, null)
            }

            DialogId.ILLEGAL_OPERATION -> {
                builder.setTitle(R.string.error)
                builder.setMessage(R.string.illegal_operation)
                builder.setNeutralButton(android.R.string.ok, null)
            }

            DialogId.VOID_OR_REFOUND_NOT_SUPPORTED -> {
                builder.setTitle(R.string.error)
                builder.setMessage(R.string.no_refounds_or_voids_from_issuers)
                builder.setNeutralButton(android.R.string.ok, null)
            }

            DialogId.GENERAL_ERROR -> {
                builder.setTitle(R.string.error)
                // With skipScreen set, this error asks for a choice: continue goes to
                // onClickPositiveButton and try again goes to onClickNegativeButton, and the
                // passed message is ignored.
                if (skipScreen) {
                    builder.setMessage(R.string.unable_to_sign)
                    builder.setPositiveButton(R.string.continue_lower_case) { di: DialogInterface?, which: Int ->
                        onPositiveClicked(di, which)
                    }
                    builder.setNegativeButton(R.string.try_again_lower_case) { di: DialogInterface?, which: Int ->
                        onTryAgainClicked(di, which)
                    }
                } else {
                    // Without finishOnCancel, a generic message is shown and any passed message is
                    // dropped; with it, OK also finishes the host activity.
                    if (finishOnCancel) {
                        if (message.isEmpty())
                            builder.setMessage(R.string.general_error)
                        else {
                            // A message the server marks as an internal error is swapped for a
                            // friendly string resource; any other non-empty message is shown
                            // unchanged.
                            val messageToSet : String = if (ConnectionServiceUtil().isErrorInternalServer(message)) {
                                getString(ConnectionServiceUtil().getInternalServerErrorFriendlyMessage())
                            } else {
                                message
                            }
                            builder.setMessage(messageToSet)
                        }

                        builder.setNeutralButton(android.R.string.ok) { di: DialogInterface?, which: Int ->
                            onDismissFinishActivity(
                                di,
                                which
                            )
                        }
                    } else {
                        builder.setMessage(R.string.general_error)
                        builder.setNeutralButton(android.R.string.ok, null)
                    }
                }
            }

            DialogId.UnableToConnect, DialogId.UnableToGoOnline -> {
                builder.setTitle(R.string.error)

                if (message.isNotEmpty()) {
                    builder.setMessage(message)
                } else {
                    // With no message the enum name is shown, for example "UnableToConnect".
                    builder.setMessage(dialogId.toString())
                }

                if (finishOnCancel) {
                    builder.setNeutralButton(android.R.string.ok) { di: DialogInterface?, which: Int ->
                        onOkFinishActivity(
                            di,
                            which
                        )
                    }
                } else {
                    builder.setNeutralButton(android.R.string.ok, null)
                }
            }

            DialogId.VALIDATION -> {
                builder.setTitle(R.string.error)
                builder.setMessage(R.string.validation)
                builder.setNeutralButton(android.R.string.ok, null)
            }

            DialogId.CONNECTION_ERROR -> {
                builder.setTitle(R.string.error)
                builder.setMessage(R.string.connecting_error)
                builder.setIcon(R.drawable.ic_dialog_alert)
                builder.setNeutralButton(android.R.string.ok, null)
            }

            // No message is set, so only the title is shown.
            DialogId.DECODE_ERROR -> {
                builder.setTitle(R.string.error)
                builder.setNeutralButton(android.R.string.ok, null)
            }

            DialogId.SELL_CHECKOUT_DECLINED -> {
                builder.setTitle(R.string.declined)
                builder.setMessage(R.string.card_declined)
                builder.setNeutralButton(android.R.string.ok, null)
            }

            DialogId.DUPLICATE -> {
                builder.setTitle(R.string.duplicate)
                builder.setMessage(R.string.duplicate_request)
                builder.setNeutralButton(android.R.string.ok, null)
            }

            DialogId.DUPLICATE_TRANSACTION_DECLINED -> {
                builder.setTitle(R.string.declined)
                builder.setMessage(R.string.duplicate_transaction_decline)
                builder.setNeutralButton(android.R.string.ok, null)
            }

            DialogId.ACCT_SETUP_ERROR -> {
                builder.setTitle(R.string.error)
                builder.setMessage(R.string.acct_setup_error)
                builder.setNeutralButton(android.R.string.ok, null)
            }

            DialogId.HOST_ERROR -> {
                builder.setTitle(R.string.error)
                builder.setMessage(R.string.hst_error)
                builder.setNeutralButton(android.R.string.ok, null)
            }

            DialogId.PICK_UP_CARD, DialogId.REFERRAL, DialogId.UNHANDLED_ERROR -> {
                builder.setTitle(R.string.declined)
                if (message.isEmpty())
                    builder.setMessage(R.string.general_error)
                else
                    builder.setMessage(message)

                builder.setNeutralButton(android.R.string.ok, null)
            }
            DialogId.TRANSACTION_LIMIT_EXCEEDED -> {
                builder.setTitle(R.string.transaction_limit_exceeded_title)
                builder.setMessage(R.string.transaction_limit_exceeded_msg)
                // This is the only button; it calls onClickNegativeButton, not the positive
                // callback, even though it reads "continue".
                builder.setNegativeButton(R.string.continue_lower_case) { di: DialogInterface?, which: Int ->
                    onNegativeClicked(di, which)
                }
            }
            else -> {
                // Any id without a case here (APPROVED, CANCELLED_ON_TERMINAL, UNKNOWN, the
                // OFFLINE_* ids and a null id) turns off dialog display, so the dialog built
                // below is neither shown nor kept.
                super.setShowsDialog(false)
            }
        }

        val dialog = builder.create()

        dialog.setCanceledOnTouchOutside(false)
        // The dialog is shown here, inside onCreateDialog, as well as by the fragment machinery,
        // so for ids handled above it may be shown twice.
        if (showsDialog)
            dialog.show()
        // Sync now keeps the dialog open, so the sync runs to its end before home is restarted.
        if (dialogId == DialogId.ENTITY_NOT_FOUND)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
                onSyncNowClicked(dialog, DialogInterface.BUTTON_POSITIVE)
            }

        return dialog
    }

    /**
     * <p>Enumeration of dialog codes, which indicate which kind of message are these
     * [BaseProcessTaskPromptsFragment] instances going to show.</p>
     */
    enum class DialogId {
        /**
         * The order of the values does not affect the bundle, because enums are serialized by
         * name.
         */
        APPROVED,
        DECLINED,
        DUPLICATE,
        REFERRAL,
        ENTITY_NOT_FOUND,
        SALE_ITEM_CHANGED,
        INVALID_FIELD,
        ILLEGAL_OPERATION,
        VOID_OR_REFOUND_NOT_SUPPORTED,
        GENERAL_ERROR,
        UnableToGoOnline,
        UnableToConnect,
        CANCELLED_ON_TERMINAL,
        VALIDATION,
        UNHANDLED_ERROR,
        CONNECTION_ERROR,
        DECODE_ERROR,
        SELL_CHECKOUT_DECLINED,
        DUPLICATE_TRANSACTION_DECLINED,
        ACCT_SETUP_ERROR,
        HOST_ERROR,
        PICK_UP_CARD,
        OFFLINE_AMOUNT_EXCEEDED,
        OFFLINE_TRANSACTION_COUNT_EXCEEDED,
        UNKNOWN,
        TRANSACTION_LIMIT_EXCEEDED
    }

    /**
     * Defaults match what the readers return for absent keys: empty message, false flags.
     */
    private data class BaseProcessTaskPromptsArguments(val dialogId: DialogId,
                                                       val message: String = "",
                                                       val skipScreen: Boolean = false,
                                                       val finishOnCancel: Boolean = false)

    companion object {

        private const val ARG_DIALOG_ID = "arg_dialog_id"
        private const val ARG_MESSAGE = "arg_message"
        private const val ARG_SKIP_SCREEN = "arg_skip_screen"
        private const val ARG_FINISH_ON_CANCEL = "arg_finish_on_cancel"

        /**
         * <p>Creates a new [com.jalrorex.ui.sale.BaseProcessTaskPromptsFragment] object
         * to show a particular message to the user.</p>
         *
         * @param id the ID that was set to the content that this fragment is shown
         * @return the new [com.jalrorex.ui.sale.BaseProcessTaskPromptsFragment]
         * to be shown
         */
        @JvmStatic
        fun newInstance(id: DialogId, finishOnCancel: Boolean): BaseProcessTaskPromptsFragment =
            createFragment(BaseProcessTaskPromptsArguments(id, finishOnCancel = finishOnCancel))

        /**
         * <p>Creates a new [com.jalrorex.ui.sale.BaseProcessTaskPromptsFragment] object
         * to show a particular message to the user.</p>
         *
         * @param id  the ID that was set to the content that this fragment is shown
         * @param response the [TransactionResponse] that has been obtained as a result of the action,
         * or continuation of it, that brought the application to this dialog
         * @return the new [com.jalrorex.ui.sale.BaseProcessTaskPromptsFragment]
         * to be shown
         */
        @JvmStatic
        fun newInstance(id: DialogId, response: TransactionResponse?): BaseProcessTaskPromptsFragment {
            // A null response gives an empty message, so the default text is used.
            val errorLabel = buildErrorMessage(response) ?: ""
            return createFragment(BaseProcessTaskPromptsArguments(id, errorLabel))
        }

        /**
         * Returns null only when response is null. Error and status are joined by a newline when
         * both are non-empty; for example "Timeout" and "Retry later" give "Timeout\nRetry later".
         * If only one is non-empty, that one is returned; if both are empty, "" is returned.
         */
        private fun buildErrorMessage(response: TransactionResponse?): String? {
            return response?.let {
                if (it.errorMessage.isNullOrEmpty()) {
                    if (it.statusMessage.isNullOrEmpty()) {
                        ""
                    } else {
                        it.statusMessage
                    }
                } else {
                    StringBuilder(it.errorMessage).apply {
                        if (!it.statusMessage.isNullOrEmpty()) {
                            // errorMessage is known to be non-empty here, so the newline is always
                            // added.
                            if (this.isNotEmpty())
                                this.append("\n")
                            this.append(it.statusMessage)
                        }
                    }.toString()
                }
            }
        }

        /**
         * <p>Creates a new [com.jalrorex.ui.sale.BaseProcessTaskPromptsFragment] object
         * to show a particular message to the user.</p>
         *
         * @param id      the ID that was set to the content that this fragment is shown
         * @param message the message that is required to be shown as additional information to the
         * user
         * @return the new [com.jalrorex.ui.sale.BaseProcessTaskPromptsFragment]
         * to be shown
         */
        @JvmStatic
        fun newInstance(id: DialogId, message: String): BaseProcessTaskPromptsFragment =
            createFragment(BaseProcessTaskPromptsArguments(id, message))

        /**
         * The callback is only honoured by GENERAL_ERROR with skipScreen set and by the buttons
         * that call mCallBackDialog.
         */
        @JvmStatic
        fun newInstance(id: DialogId,
                        skipScreen: Boolean,
                        message: String,
                        callBackDialog: IDialogCallBack): BaseProcessTaskPromptsFragment {
            val fragment = createFragment(BaseProcessTaskPromptsArguments(id, message, skipScreen = skipScreen))
            fragment.mCallBackDialog = callBackDialog
            return fragment
        }

        /**
         * Every newInstance overload goes through here, so all four keys are always written and
         * the readers fall back to defaults only when arguments are missing.
         */
        private fun createFragment(args: BaseProcessTaskPromptsArguments): BaseProcessTaskPromptsFragment {
            val fragment = BaseProcessTaskPromptsFragment()

            fragment.arguments = Bundle().apply {
                putSerializable(ARG_DIALOG_ID, args.dialogId)
                putString(ARG_MESSAGE, args.message)
                putBoolean(ARG_FINISH_ON_CANCEL, args.finishOnCancel)
                putBoolean(ARG_SKIP_SCREEN, args.skipScreen)
            }

            return fragment
        }
    }
}
