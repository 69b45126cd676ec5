/*
 * Collects the cash part of a split-tender sale and submits it as a cash payment request. The
 * amount due and the receipt come from the launching intent, and the clerk types a tendered amount
 * or fills it with a quick-amount button. The accept button leads through attemptCashPayment to
 * startCashProcessing, which runs the payment task with this activity as its callback. The task
 * reports back through taskStart, handleResponse and taskComplete, and handleResponse sorts the
 * outcome by response code. On approval the updated receipt is returned with RESULT_OK once the
 * approved overlay has been shown, and back presses are ignored while that overlay is up.
 */
package com.jalrorex.ui.sale.split

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.addCallback
import androidx.core.content.IntentCompat
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivitySplitTenderCashBinding
import com.jalrorex.api.CartApi
import com.jalrorex.api.NabException
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.Validator
import com.jalrorex.api.model.PaymentRequest
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.util.Formatter
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.paengine.core.PACoreActivity
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.dialog.promptProceedWithDuplicateTransaction
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.ui.sale.BaseProcessTaskPromptsFragment.DialogId
import com.jalrorex.util.listeners.setupMaxValueMask
import java.math.BigDecimal
import java.util.Vector
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Acts both as the screen and as the TaskCallBackWithResponse for its own payment task, so the
 * task's callbacks drive the buttons and dialogs below.
 */
class SplitTenderCashActivity: BaseReaderActivity(), TaskCallBackWithResponse {
    /**
     * Cancellation needs no handling here, so nothing is re-enabled or dismissed when a task is
     * cancelled.
     */
    override fun taskCancelled() {}

    private val viewBinding by viewBinding { ActivitySplitTenderCashBinding.inflate(layoutInflater) }

    /**
     * The included retail cash layout that holds the tender field and every button used below. It
     * is resolved lazily from viewBinding on first use.
     */
    private val cashLayoutBinding by lazy { viewBinding.cashLayoutRetail }

    /**
     * Recomputed on every read from the text in the tender field. For example, with 12.50 due and
     * 10.00 typed it is -2.50, and attemptCashPayment then refuses the payment.
     */
    private val changeDue: Money get() = Money.subtract(getTenderedAmount(cashLayoutBinding.editTextTenderAmount, true), paymentAmount)

    companion object {
        // Matched against a server error message to tell a deleted item apart from a changed
        // price.
        private const val NOT_ACTIVE_TEXT = "not active"
    }

    override fun onCreateActions() {
        super.onCreateActions()

        setContentView(viewBinding.root)
        // The same "receipt" key is used when this screen hands the updated receipt back in
        // showApprovedViewCash.
        receipt = IntentCompat.getParcelableExtra(intent, "receipt", Receipt::class.java)

        setUpViews()
        setListeners()

        // Stores this activity in the inherited mCallBack field, after the views and listeners are
        // ready.
        mCallBack = this

        onBackPressedDispatcher.addCallback {
            // While the approved overlay is shown, back is swallowed so the screen cannot close
            // before the result has been set.
            if (overlayDialogManager.isOverlayDialogType(OverlayDialogType.APPROVED)) {
                return@addCallback
            } else {
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes any result from the add-note screen opened by addNoteButton to the inherited note
        // handling.
        checkAddNoteResultIntent(requestCode, resultCode, data)
    }

    private fun attemptCashPayment(isDuplicate: Boolean) {
        // A negative change means too little cash was tendered. The quick-amount buttons are
        // re-enabled so the clerk can pick a larger amount, and no request is sent.
        if (changeDue.isLessThanZero) {
            showSnackBarMessageLong(R.string.insufficient_cash_tendered)
            setExactNearestButtonEnable(true)
            return
        }

        // The request is sent only when online. Otherwise the no-connectivity alert is shown and
        // nothing is queued.
        if (connectivityVerifier.isConnectedToInternet) {
            startCashProcessing(
                paymentAmount,
                getTenderedAmount(cashLayoutBinding.editTextTenderAmount, true),
                true,
                isDuplicate
            )
        } else {
            showNoConnectivityAlert(null)
        }
    }

    /**
     * Sends the cash part of a split payment: [chargeAmount] of the sale, paid with
     * [tenderedAmount]. The result comes back to [handleResponse].
     */
    private fun startCashProcessing(chargeAmount: Money?, tenderedAmount: Money, splitTender: Boolean, ignoreDuplicate: Boolean) {
        // Records the mode and the tendered amount in inherited fields before the request is
        // built.
        mCurrentPaymentMode = PayMode.CASH
        tenderAmount = tenderedAmount
        executePaymentTask(
            PaymentRequest.Builder()
                .receipt(receipt)
                .payMode(PayMode.CASH)
                .chargeAmount(chargeAmount)
                .tenderAmount(tenderedAmount)
                .splitTender(splitTender)
                .note(PACoreActivity.transactionNote)
                .ignoreDuplicateTransactions(ignoreDuplicate)
                .build(),
            this
        )
    }

    /**
     * Shows the approved overlay, then hands the receipt back to the split-tender screen, which
     * reloads the payments made so far.
     */
    private fun showApprovedViewCash() {
        overlayDialogManager.showOverlayDialog(OverlayDialogConfig.Builder(OverlayDialogType.APPROVED).build(resources))
        lifecycleScope.launch {
            // The wait runs in lifecycleScope, so if the activity is destroyed during the delay
            // the coroutine is cancelled and neither setResult nor finish runs.
            delay(PACoreActivity.APPROVED_VIEW_DISPLAY_TIME.toLong())
            overlayDialogManager.dismissOverlayDialog()
            // cardDeclined is false because this path is reached only from the Approved branch of
            // handleResponse.
            setResult(RESULT_OK, Intent().putExtra("receipt", receipt).putExtra("cardDeclined", false))
            finish()
        }
    }

    /**
     * Used both for a TransactionLimitExceeded response code and for a TRANSACTION_LIMIT_EXCEEDED
     * exception reason when no response arrived. It re-enables all buttons before showing the
     * prompt.
     */
    private fun showTransactionLimitExceeded() {
        cashLayoutBinding.acceptCashPaymentButton.isEnabled = true
        setExactNearestButtonEnable(true)
        showProcessResultPrompt(DialogId.TRANSACTION_LIMIT_EXCEEDED, null)
    }

    private fun setListeners() {
        cashLayoutBinding.apply {
            editTextTenderAmount.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // Marks the field with an error but leaves the accept button's state to
                    // onTextChanged.
                    if (!Validator.validatePrice(editTextTenderAmount.text.toString())) {
                        editTextTenderAmount.error = getString(R.string.invalid_price)
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    //nada
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val price = Formatter.formatPrice(s.toString())

                    if (price != null) {
                        // setText inside onTextChanged fires this watcher again, so the loop ends
                        // only when formatPrice returns null for the text it just produced.
                        editTextTenderAmount.setText(price)
                        val tenderAmount = Money(price)
                        // The accept button is enabled for any amount at least equal to what is
                        // due. For example, with 12.50 due, 12.50 enables it and 12.49 disables
                        // it.
                        acceptCashPaymentButton.isEnabled = !tenderAmount.isLessThan(paymentAmount)
                    }
                }
            })

            acceptCashPaymentButton.setOnClickListener {
                editTextTenderAmount.hideSoftKeyboard()
                attemptCashPayment(isDuplicate = false)
                // Both buttons are turned back on whatever path attemptCashPayment took.
                // handleResponse later turns them off again on approval.
                acceptCashPaymentButton.isEnabled = true
                setExactNearestButtonEnable(true)
            }

            addNoteButton.setOnClickListener {
                // The result returns through onActivityResult. The note that is sent comes from
                // PACoreActivity.transactionNote in startCashProcessing.
                openAddNotesActivity(null, null, transactionNote)
            }

            exactAmountButton.setOnClickListener {
                // All three quick-amount buttons share one handler, which receives the pressed
                // button and the field to fill.
                handleExactNearestButtonClick(exactAmountButton, editTextTenderAmount, null)
            }

            nearestDollarButton.setOnClickListener {
                handleExactNearestButtonClick(nearestDollarButton, editTextTenderAmount, null)
            }

            nearestTwentyDollarButton.setOnClickListener {
                handleExactNearestButtonClick(nearestTwentyDollarButton, editTextTenderAmount, null)
            }
        }
    }

    /**
     * Groups the three quick-amount buttons. The accept button is not included and is always
     * toggled separately.
     */
    private fun setExactNearestButtonEnable(enable: Boolean) {
        cashLayoutBinding.apply {
            exactAmountButton.isEnabled = enable
            nearestDollarButton.isEnabled = enable
            nearestTwentyDollarButton.isEnabled = enable
        }
    }

    private fun setUpViews() {
        // The amount due arrives as a string extra and is wrapped in Money. It is also what the
        // toolbar title, the change calculation and the quick-amount buttons compare against.
        paymentAmount = Money(intent.extras?.getString("paymentAmount"))

        viewBinding.toolbar.apply {
            setNavigationIcon(R.drawable.back_darkblue)
            setNavigationOnClickListener { finish() }
            title = getString(R.string.due_s, paymentAmount.toString())
        }

        cashLayoutBinding.apply {
            addNoteButton.visibility = View.VISIBLE
            editTextTenderAmount.setupMaxValueMask()
            // The field is prefilled with the full amount due only when that amount is above zero.
            // Otherwise it starts with whatever text it already has.
            if(paymentAmount?.isGreaterThanZero == true) editTextTenderAmount.setText(paymentAmount?.toDollarString())
            val paymentMoney = editTextTenderAmount.text?.toString() ?: ""
            // Accept starts enabled only if the field holds text whose value is above zero. An
            // empty field or 0.00 leaves it disabled until onTextChanged decides otherwise.
            acceptCashPaymentButton.isEnabled = paymentMoney.isNotEmpty() && Money(paymentMoney).isGreaterThanZero
        }

        updateQuickAmountButtons()
    }

    private fun updateQuickAmountButtons() {
        cashLayoutBinding.apply {
            exactAmountButton.text = getExactChangeAmountFormatted()

            // Nearest dollar button
            val nearestDollar = nearestDollar
            // A nearest-dollar button that would equal the amount due adds nothing beyond the
            // exact button, so it is hidden. This method never sets it visible again.
            if (nearestDollar == paymentAmount) {
                nearestDollarButton.visibility = View.GONE
            }

            // apply returns its receiver, so minDollar is the same Money instance as
            // nearestDollar. When that value is not above zero, add(BigDecimal.ONE) is called on
            // it first.
            val minDollar = nearestDollar.apply { if (!isGreaterThanZero) add(BigDecimal.ONE) }

            nearestDollarButton.text = minDollar.noCents()

            // Nearest twenty dollar button
            val nearestTwentyDollar = nearestMultipleOfTwenty
            // When the twenty-dollar amount matches the dollar amount, for example both 20, only
            // one button is kept. Otherwise the twenty button is shown with its own label.
            if (minDollar == nearestTwentyDollar) {
                nearestTwentyDollarButton.visibility = View.GONE
            } else {
                nearestTwentyDollarButton.visibility = View.VISIBLE
                nearestTwentyDollarButton.text = nearestTwentyDollar.noCents()
            }
        }
    }

    override fun handleResponse(response: Any?) {
        // Cleared first so that a duplicate-retry prompt shown later in this call may start a new
        // payment.
        isPaymentProcessing = false
        var exceptionErrorReason: NabException.ExceptionReason? = null

        if(response is Vector<*>){
            // Index 0 is read directly, so the vector must be non-empty. If response is not a
            // Vector at all, mTransactionResponse keeps whatever value it already had.
            mTransactionResponse = response[0] as? TransactionResponse ?: TransactionResponse()
            // Index 3 is optional, and getOrNull yields null when the vector is shorter than that.
            exceptionErrorReason = response.getOrNull(3) as? NabException.ExceptionReason
        }

        // The trailing run block executes when mTransactionResponse is null, and also when its
        // responseCode is null, because the inner ?.let then yields null.
        mTransactionResponse?.let {response ->
            response.responseCode?.let{
                mResponseCode = it

                // On approval the receipt is refreshed so the split-tender screen gets the payment
                // that was just made.
                if(mResponseCode == TransactionResponse.ResponseCode.Approved) {
                    transactionId = response.transactionId

                    transactionUniqueId = response.transactionUniqueId
                    // In test-drive mode the receipt is rebuilt from the response's receipt.
                    // Otherwise it is taken from the transaction if there is one, and the current
                    // receipt is kept if not.
                    if(generalApi.isTestDrive) {
                        receipt = Receipt(response.receipt)
                    }else if(response.transaction!=null) {
                        receipt = response.transaction?.receipt
                    }

                    // Attaches the transaction found by transactionId to whichever receipt is now
                    // held. This is skipped when receipt is null.
                    receipt?.apply {
                        transaction = getTransactionById(transactionId)
                    }

                    // All buttons stay disabled from here so a second cash payment cannot be sent
                    // while the approved overlay runs.
                    cashLayoutBinding.acceptCashPaymentButton.isEnabled = false
                    setExactNearestButtonEnable(false)

                    killDialog()
                    showApprovedViewCash()
                }else if(mResponseCode == TransactionResponse.ResponseCode.Declined
                    || mResponseCode == TransactionResponse.ResponseCode.Referral){

                    // Declined and Referral only show the decline dialog, so the buttons keep the
                    // state they had.
                    showAlertDialogDeclineSecondScreen(mResponseCode.toString(), response.statusOrErrorMessage)

                } else if (mResponseCode == TransactionResponse.ResponseCode.Duplicate) {
                    // this is for duplicate transactions error!
                    if (isActivityValid()) {
                        // If the clerk confirms, the same payment is resent with ignoreDuplicate
                        // set to true, unless another payment is already processing. Refusing
                        // shows a declined alert instead.
                        promptProceedWithDuplicateTransaction(this, dialogCreator) {
                            if(it) {
                                if(!isPaymentProcessing) attemptCashPayment(true)
                            } else {
                                showAlertDialog(R.string.declined)
                            }
                        }
                    }
                } else if (mResponseCode == TransactionResponse.ResponseCode.EntityNotFound) {
                    // For the error codes below, the buttons are re-enabled before the prompt so
                    // the clerk can try again.
                    cashLayoutBinding.acceptCashPaymentButton.isEnabled = true
                    setExactNearestButtonEnable(true)

                    showProcessResultPrompt(DialogId.ENTITY_NOT_FOUND, null)
                } else if (mResponseCode == TransactionResponse.ResponseCode.OutOfStock || mResponseCode == TransactionResponse.ResponseCode.SaleItemChanged) {
                    // this is for Merchants who have deleted items from inventory or changed the price of an item!
                    cashLayoutBinding.acceptCashPaymentButton.isEnabled = true
                    setExactNearestButtonEnable(true)

                    val alertDialog = AlertDialog.Builder(this)
                    alertDialog.setTitle(R.string.error)

                    // The message text decides the wording: an error containing "not active" is
                    // reported as an item deleted by the merchant, and any other is reported as a
                    // changed price.
                    if (response.errorMessage.contains(NOT_ACTIVE_TEXT)) {
                        alertDialog.setMessage(R.string.item_deleted_by_merchant)
                    } else {
                        alertDialog.setMessage(R.string.item_price_changed_by_merchant)
                    }

                    // The dialog cannot be dismissed. Its only button syncs merchant settings,
                    // empties the cart and restarts at home with the task cleared, so this sale is
                    // abandoned.
                    alertDialog.setCancelable(false)
                    alertDialog.setPositiveButton(R.string.sync_now) { _, _ ->
                        merchantSettingsSyncManager.syncMerchantSettingsAsync()
                        CartApi.destroyCart()

                        startHomeActivityClearTask()
                    }

                    val dialog: Dialog = alertDialog.create()

                    if (isActivityValid()) {
                        dialog.show()
                    }
                } else if (mResponseCode == TransactionResponse.ResponseCode.HostError) {
                    // this is for HostError!
                    cashLayoutBinding.acceptCashPaymentButton.isEnabled = true
                    setExactNearestButtonEnable(true)

                    showProcessResultPrompt(DialogId.HOST_ERROR, null)
                } else if (mResponseCode == TransactionResponse.ResponseCode.NotFoundHttp
                    || mResponseCode == TransactionResponse.ResponseCode.TestDriveMode
                    || mResponseCode == TransactionResponse.ResponseCode.Discount
                    || mResponseCode == TransactionResponse.ResponseCode.UsernameNotFound
                    || mResponseCode == TransactionResponse.ResponseCode.ChecksumFailed
                    || mResponseCode == TransactionResponse.ResponseCode.SignatureMismatch
                    || mResponseCode == TransactionResponse.ResponseCode.NonceInUse
                    || mResponseCode == TransactionResponse.ResponseCode.Validation
                    || mResponseCode == TransactionResponse.ResponseCode.InvalidOperation
                    || mResponseCode == TransactionResponse.ResponseCode.IllegalOperation) {
                    // this is for illegal operations!
                    cashLayoutBinding.acceptCashPaymentButton.isEnabled = true
                    setExactNearestButtonEnable(true)

                    showProcessResultPrompt(DialogId.ILLEGAL_OPERATION, null)
                } else if (mResponseCode == TransactionResponse.ResponseCode.UnableToConnect
                    || mResponseCode == TransactionResponse.ResponseCode.UnableToGoOnline) {
                    cashLayoutBinding.acceptCashPaymentButton.isEnabled = true
                    // Connection failures re-enable only the accept button. The quick-amount
                    // buttons keep their current state.
                    showAlertDialogDeclineSecondScreen(mResponseCode.toString(), response.statusOrErrorMessage)

                } else if (mResponseCode == TransactionResponse.ResponseCode.GeneralError) {
                    cashLayoutBinding.acceptCashPaymentButton.isEnabled = true
                    setExactNearestButtonEnable(true)

                    showProcessResultPrompt(DialogId.GENERAL_ERROR, null)
                }else if (mResponseCode == TransactionResponse.ResponseCode.TransactionLimitExceeded) {

                    // Unlike the other error branches, the button handling for this case lives
                    // inside showTransactionLimitExceeded.
                    showTransactionLimitExceeded()

                } else{
                    cashLayoutBinding.acceptCashPaymentButton.isEnabled = true
                    setExactNearestButtonEnable(true)

                    showProcessResultPrompt(DialogId.GENERAL_ERROR, null)
                }
            }
        } ?: run {
            // When no usable response arrived, a TRANSACTION_LIMIT_EXCEEDED reason from element 3
            // of the vector gets the dedicated prompt. Any other case gets a generic error dialog.
            if(exceptionErrorReason == NabException.ExceptionReason.TRANSACTION_LIMIT_EXCEEDED){

                showTransactionLimitExceeded()

            }else{
                if(isActivityValid()){
                    // The dialog is built only while the activity is valid, because a Builder's
                    // show needs a live window.
                    AlertDialog.Builder(this)
                        .setPositiveButton(
                            getString(R.string.try_again)
                        ) { _: DialogInterface?, _: Int ->
                            mTransTryCount++
                            if (mTransTryCount > 3) {
                                // Try again counts presses in mTransTryCount. On the fourth press,
                                // when the count reaches 4 and exceeds 3, the counter resets to 0
                                // and a blocking network-error dialog sends the user home.
                                mTransTryCount = 0
                                dialogCreator.showBasicDialog(
                                    this,
                                    getString(R.string.network_error),
                                    false,
                                ) { _: DialogInterface?, _: Int ->
                                    startHomeActivity(null)
                                    finish()
                                }
                            }
                        }
                        .setNegativeButton(
                            R.string.cancel
                        ) { _, _ ->
                            cashLayoutBinding.acceptCashPaymentButton.isEnabled = true
                            // Cancel simply hands control back to the clerk with all buttons
                            // enabled.
                            setExactNearestButtonEnable(true)
                        }
                        .setTitle(R.string.error)
                        .setIcon(R.drawable.ic_dialog_alert)
                        .setMessage(getString(R.string.webserver_trans_error))
                        .show()
                }
            }
        }
    }

    /**
     * Disables accept while the task runs and shows a progress dialog. The matching dismissal
     * happens in taskComplete.
     */
    override fun taskStart() {
        cashLayoutBinding.acceptCashPaymentButton.isEnabled = false
        dialogCreator.showProgressDialog(context, getString(R.string.processing))
    }

    /**
     * Removes the current dialog, which is the progress dialog opened in taskStart.
     */
    override fun taskComplete() {
        dialogCreator.dismissCurrentDialog()
    }
}
