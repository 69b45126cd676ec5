/*
 * Runs a cash sale screen. The cashier builds a tendered amount with the number pad or the helper
 * buttons. The accept button turns on only once that amount reaches the cart total, and tapping it
 * passes the amount to the inherited validateCashAmountAndProcessTxn. The activity registers
 * itself as the task callback, so taskStart, taskComplete and handleResponse follow each
 * processing run, and handleResponse routes by response code to receipt printing, alerts, error
 * prompts or a duplicate prompt. When a second screen is present, each amount change shows either
 * a cash-received summary or a cart summary; cash discounting state is refreshed on every resume
 * and restored when the screen is closed.
 */
package com.jalrorex.ui.terminal.sale

import android.content.Intent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.IntentCompat
import androidx.core.os.BundleCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityTerminalCashSaleBinding
import com.jalrorex.api.CartApi
import com.jalrorex.api.CashDiscountingState
import com.jalrorex.api.Consts
import com.jalrorex.api.NabException
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.Receipt
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.printReceiptWithAssociatedCategoryPrinter
import com.jalrorex.core.CoreActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.paengine.core.PACoreActivity
import com.jalrorex.presentation.dialog.promptProceedWithDuplicateTransaction
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.ui.sale.BaseProcessTaskPromptsFragment
import com.jalrorex.util.listeners.DollarPercentTextWatcher
import com.jalrorex.util.listeners.setupMaxValueMask
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import java.util.Vector

class TerminalCashSaleActivity : BaseReaderActivity(), MenuProvider, TaskCallBackWithResponse {
    override fun taskCancelled() {}

    val binding: ActivityTerminalCashSaleBinding by viewBinding {
        ActivityTerminalCashSaleBinding.inflate(layoutInflater)
    }
    private val cashDiscountingState: CashDiscountingState by inject()
    /**
     * Taken from the launching intent; exitWithResult uses it to decide whether a result is handed
     * back to the caller before finishing.
     */
    private var fromTerminalHome = false

    override fun onCreateActions() {
        super.onCreateActions()
        setContentView(binding.root)

        // The saleMode extra is read only when present, so otherwise mTransactionMode keeps its
        // inherited value; BundleCompat gives the typed serializable lookup across Android
        // versions.
        if (intent.hasExtra("saleMode")) {
            intent.extras?.let {
                mTransactionMode = BundleCompat.getSerializable(it, "saleMode", TransactionMode::class.java)
            }
        }
        mIsTabActive = intent.getBooleanExtra("isTabActive", false)
        mIsTicketActive = intent.getBooleanExtra("isTicketActive", false)
        intent.extras?.apply {
            if (containsKey("activeReceipt")) {
                activeTicketReceipt = IntentCompat.getParcelableExtra(intent, "activeReceipt", Receipt::class.java)
                activeTicketReceipt = activeTicketReceipt
            }
        }

        fromTerminalHome = intent.getBooleanExtra("fromTerminalHomeActivity", false)
        setUpViews()
        setUpListeners()
        // Registers this activity, which implements TaskCallBackWithResponse, as mCallBack, after
        // the views that the callbacks touch have been set up.
        mCallBack = this
    }

    /**
     * The exitFromCashRelatedPaymentType result is set only when the screen was opened from
     * terminal home; otherwise it finishes without setting a result.
     */
    private fun exitWithResult() {
        if (fromTerminalHome) {
            val intent = Intent()
            intent.putExtra("exitFromCashRelatedPaymentType", true)
            setResult(Consts.RESULT_TERMINAL_CASH_SALE_ACTIVITY, intent)
        }
        finish()
    }

    fun setUpViews() {
        binding.apply {
            toolbar.addMenuProvider(this@TerminalCashSaleActivity)
            toolbar.setNavigationIcon(R.drawable.close_darkblue)
            // Closing restores the cash discounting state first, then resets the reader if needed
            // and exits through exitWithResult.
            toolbar.setNavigationOnClickListener {
                restoreCashDiscounting()
                resetReaderAndExit()
                finish()
            }
            toolbar.title = getString(R.string.empty_string)
            // The due amount shown here is the same getTotal(false) value that the number pad
            // compares against when enabling the accept button.
            dueAmount.text = CartApi.getTotal(false).toString()
            // With no key listener and the field disabled, the amount cannot be typed directly;
            // only numberClicked and the helper buttons change it.
            cashTerminalLayout.cashAmountET.keyListener = null
            cashTerminalLayout.cashAmountET.isEnabled = false
            cashTerminalLayout.cashAmountET.setupMaxValueMask()
            setUpCashHelperButtons()
        }
    }

    fun setUpListeners() {
        binding.cashTerminalLayout.apply {
            cashAmountET.addTextChangedListener(DollarPercentTextWatcher(cashAmountET, DollarPercentTextWatcher.EditMode.MODE_DOLLAR))

            // All three helper buttons go through the overridden handleExactNearestButtonClick,
            // which runs the base behaviour and then refreshes the second screen.
            exactAmountButton.setOnClickListener {
                handleExactNearestButtonClick(exactAmountButton, cashAmountET, acceptCashButton)
            }

            nearestDollarButton.setOnClickListener {
                handleExactNearestButtonClick(nearestDollarButton, cashAmountET, acceptCashButton)
            }

            nearestTwentyDollarButton.setOnClickListener {
                handleExactNearestButtonClick(nearestTwentyDollarButton, cashAmountET, acceptCashButton)
            }

            // The same call with the last flag set to true is made from handleDuplicateChoice once
            // the user agrees to resend.
            acceptCashButton.setOnClickListener {
                validateCashAmountAndProcessTxn(
                    null,
                    getTenderedAmount(cashAmountET, false),
                    false,
                    false
                )
            }
        }
    }

    /**
     * Handles number-pad key views: double zero appends "00", delete drops the last character, and
     * any other TextView appends its own text. After each change, the accept button is enabled
     * only when the field's Money value is at least the cart total. For example, with a total of
     * 12.50, a field reading 12.50 or 20.00 enables it and 9.00 disables it.
     */
    fun numberClicked(view: View) {
        binding.cashTerminalLayout.apply {
            val amount = cashAmountET.text.toString()
            val textView = view as? TextView

            if (view.id == R.id.numberPadDoubleZero || view.id == R.id.numberPadDelete) {
                if (view.id == R.id.numberPadDoubleZero) {
                    cashAmountET.append("00")
                    val tenderedAmount = cashAmountET.text.toString()

                    // Greater-than and equality are checked separately here, giving the same
                    // at-or-above-total rule as the delete branch.
                    if (Money(tenderedAmount).isGreaterThan(CartApi.getTotal(false)) || Money(tenderedAmount) == CartApi.getTotal(false)) {
                        acceptCashButton.isEnabled = true
                        refreshSecondScreenAmount()
                    } else {
                        acceptCashButton.isEnabled = false
                        refreshSecondScreenSummary()
                    }
                } else if (view.id == R.id.numberPadDelete) {

                    // Delete on an empty field does nothing, which also avoids calling substring
                    // with a negative end; "1250" becomes "125".
                    if (amount.isNotEmpty()) {
                        val finalAmount = amount.substring(0, amount.length - 1)
                        cashAmountET.setText(finalAmount)
                        val tenderedAmount = cashAmountET.text.toString()
                        val money = Money(tenderedAmount)
                        acceptCashButton.isEnabled = money.isGreaterThanEqual(CartApi.getTotal(false))
                        if (acceptCashButton.isEnabled) {
                            refreshSecondScreenAmount()
                        } else {
                            refreshSecondScreenSummary()
                        }
                    }
                }
            } else if (textView != null) {
                val number = textView.text.toString()
                cashAmountET.append(number)
                val tenderedAmount = cashAmountET.text.toString()

                if (Money(tenderedAmount).isGreaterThan(CartApi.getTotal(false)) || Money(tenderedAmount) == CartApi.getTotal(false)) {
                    acceptCashButton.isEnabled = true
                    refreshSecondScreenAmount()
                } else {
                    // Unlike the double-zero and delete branches, the below-total case here leaves
                    // the second screen unchanged.
                    acceptCashButton.isEnabled = false
                }
            }
        }
    }

    /**
     * Shows the cash-received summary with change due, and only when a second screen exists.
     */
    private fun refreshSecondScreenAmount() {
        if (readerHelper.isSecondScreenAvailable()) {
            showSecondScreenCashSummary()
        }
    }

    /**
     * Shows the plain cart summary instead, again only when a second screen exists.
     */
    private fun refreshSecondScreenSummary() {
        if (readerHelper.isSecondScreenAvailable()) {
            showDelayedTxnSummary()
        }
    }


    override fun handleExactNearestButtonClick(exactNearestButton: Button, cashAmountET: EditText, acceptCashButton: Button?) {
        super.handleExactNearestButtonClick(exactNearestButton, cashAmountET, acceptCashButton)
        refreshSecondScreenAmount()
    }

    /**
     * Disables the accept and helper buttons so a second submit cannot start while processing. The
     * progress dialog and second-screen message are launched in lifecycleScope.
     */
    override fun taskStart() {
        binding.cashTerminalLayout.acceptCashButton.isEnabled = false
        setHelperButtonsEnabled(false)
        lifecycleScope.launch {
            dialogCreator.showProgressDialog(context, getString(R.string.processing))
            showSecondScreenProcessing(
                R.string.processing,
                R.string.empty_string
            )
        }
    }

    /**
     * While isPaymentProcessing is still true, the dialog and reader are left alone.
     * handleResponse clears that flag and kills the dialog itself.
     */
    override fun taskComplete() {
        if (!isPaymentProcessing) {
            dialogCreator.dismissCurrentDialog()
            mReaderFactory.resetReader()
        }
    }

    /**
     * Expects a Vector with a TransactionResponse at index 0 and, when it has exactly four
     * elements, an ExceptionReason at index 3. A null result or empty vector re-enables the helper
     * buttons and shows the general error prompt.
     */
    override fun handleResponse(result: Any?) {
        isPaymentProcessing = false
        killDialog()

        if (result == null) {
            NABLog.e(CoreActivity.TAG, "Response is null")
            setHelperButtonsEnabled(true)
            showProcessResultPrompt(BaseProcessTaskPromptsFragment.DialogId.GENERAL_ERROR, null)
            return
        }

        // Any non-null result that is not a Vector makes this cast throw ClassCastException.
        val vector = result as Vector<*>
        if (vector.isEmpty() || vector[0] == null) {
            NABLog.e(CoreActivity.TAG, "Vector is empty or first element is null")
            setHelperButtonsEnabled(true)
            showProcessResultPrompt(BaseProcessTaskPromptsFragment.DialogId.GENERAL_ERROR, null)
            return
        }

        mTransactionResponse = vector[0] as TransactionResponse
        val exceptionReason = if (vector.size == 4) vector[3] as NabException.ExceptionReason else null

        // Without a response code, only a transaction-limit reason produces a dialog; other cases
        // return with the buttons as taskStart left them.
        if (mTransactionResponse == null || mTransactionResponse.responseCode == null) {
            if (exceptionReason == NabException.ExceptionReason.TRANSACTION_LIMIT_EXCEEDED) {
                showAmountEnteredExceedsTransactionLimitDialog(true)
            }
            return
        }

        mResponseCode = mTransactionResponse.responseCode

        when (mResponseCode) {
            TransactionResponse.ResponseCode.Approved -> {
                // handleCashResponseCode receives the whole result vector and the accept button.
                // The helper buttons come back only if the accept button is still enabled
                // afterwards.
                handleCashResponseCode(result, binding.cashTerminalLayout.acceptCashButton)
                printReceiptWithAssociatedCategoryPrinter(receipt)
                if (binding.cashTerminalLayout.acceptCashButton.isEnabled) {
                    setHelperButtonsEnabled(true)
                }
            }

            // These three codes share one path: the helper buttons return and a second-screen
            // alert shows the code name with the status message.
            TransactionResponse.ResponseCode.Declined,
            TransactionResponse.ResponseCode.UnableToConnect,
            TransactionResponse.ResponseCode.UnableToGoOnline -> {
                setHelperButtonsEnabled(true)
                showAlertDialogDeclineSecondScreen(mResponseCode.toString(), mTransactionResponse.statusOrErrorMessage)
            }

            // GeneralError re-enables the helper buttons and shows the general error prompt.
            TransactionResponse.ResponseCode.GeneralError -> {
                setHelperButtonsEnabled(true)
                showProcessResultPrompt(BaseProcessTaskPromptsFragment.DialogId.GENERAL_ERROR, null)
            }

            // The duplicate prompt is skipped when the activity is finishing, and the helper
            // buttons stay disabled until the user answers.
            TransactionResponse.ResponseCode.Duplicate -> {
                if (!isFinishing) {
                    promptProceedWithDuplicateTransaction(
                        this,
                        dialogCreator
                    ) { userChoseToProceed ->
                        handleDuplicateChoice(this, userChoseToProceed)
                    }
                }
            }

            else -> {
                setHelperButtonsEnabled(true)
                showProcessResultPrompt(BaseProcessTaskPromptsFragment.DialogId.GENERAL_ERROR, null)
            }
        }
    }

    /**
     * Runs only when both subtotal and cart discount are non-null. Retail mode waits 2000 ms
     * before showing subtotal, discount and total, and other modes wait 0 ms. Because the wait
     * runs in lifecycleScope, it is cancelled if the activity is destroyed first.
     */
    private fun showDelayedTxnSummary() {
        if (CartApi.getSubtotal() != null && CartApi.getCartLevelDiscountTotal() != null) {
            val delayTime: Long = if (generalApi.isRetailMode) 2000 else 0
            lifecycleScope.launch {
                delay(delayTime)
                showSecondScreenTxnSummary(
                    "", CartApi.getSubtotal()
                        .toDollarString(),
                    CartApi.getCartLevelDiscountTotal().toDollarString(),
                    CartApi.getTotal(false).toDollarString(),
                    0
                )
            }
        }
    }

    /**
     * Retail mode waits 1000 ms and terminal mode shows the summary at once; in any other mode
     * nothing is shown.
     */
    private fun showSecondScreenCashSummary() {
        if (generalApi.isRetailMode) {
            lifecycleScope.launch {
                delay(1000)
                showCashReceivedSummary()
            }
        } else if (generalApi.isTerminalMode) {
            showCashReceivedSummary()
        }
    }

    /**
     * Change due is the tendered amount minus the total without service fee: tendering 20.00
     * against 12.50 shows 7.50. The accept button instead compares against getTotal(false).
     */
    private fun showCashReceivedSummary() {
        val tenderAmount = binding.cashTerminalLayout.cashAmountET.text.toString()
        val difference = Money.subtract(Money(tenderAmount), CartApi.getTotalWOServiceFee())

        showSecondScreenTxnSummary(
            "",
            CartApi.getSubtotal().toDollarString(),
            CartApi.getCartLevelDiscountTotal().toDollarString(),
            CartApi.getTotalWOServiceFee().toDollarString(),
            getString(R.string.cash_received),
            tenderAmount,
            getString(R.string.change_due),
            difference.toDollarString(),
            0
        )
    }

    private fun refreshCashDiscounting() {
        cashDiscountingState.updateCashDiscountingState()
    }

    private fun restoreCashDiscounting() {
        cashDiscountingState.restoreCashDiscountingState()
    }

    /**
     * The reader is reset only when a second screen is available; exitWithResult always runs.
     */
    private fun resetReaderAndExit() {
        if (readerHelper.isSecondScreenAvailable()) {
            mReaderFactory.resetReader()
        }
        exitWithResult()
    }

    /**
     * Covers only the three helper buttons; the accept button is enabled separately by
     * numberClicked, taskStart and the cash response handling.
     */
    private fun setHelperButtonsEnabled(isEnabled: Boolean) {
        binding.cashTerminalLayout.apply {
            exactAmountButton.isEnabled = isEnabled
            nearestDollarButton.isEnabled = isEnabled
            nearestTwentyDollarButton.isEnabled = isEnabled
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_note_options, menu)
    }

    /**
     * Records the notes action and opens the notes screen with the current transaction note; its
     * result returns through onActivityResult.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.action_add_note) {
            appendMappedUserAction(UserActions.ACTION_NOTES)
            openAddNotesActivity(null, null, PACoreActivity.transactionNote)
            return true
        }
        return false
    }

    /**
     * Runs on every return to the foreground. When the cart holds free items and totals zero, the
     * sale is submitted at once without number-pad input, and the cash discounting state is
     * refreshed each time.
     */
    override fun onResume() {
        super.onResume()
        if (readerHelper.isSecondScreenAvailable()) {
            showDelayedTxnSummary()
        }
        if (CartApi.isCartContainFreeItemAndTotalIsZero()) {
            validateCashAmountAndProcessTxn(
                null,
                getTenderedAmount(binding.cashTerminalLayout.cashAmountET, false),
                false,
                false
            )
        }

        refreshCashDiscounting()
    }

    /**
     * Labels come from the inherited nearestDollar and nearestMultipleOfTwenty values, shown
     * without cents.
     */
    fun setUpCashHelperButtons() {
        binding.cashTerminalLayout.apply {
            nearestDollarButton.text = nearestDollar.noCents()
            nearestTwentyDollarButton.text = nearestMultipleOfTwenty.noCents()
        }
    }

    /**
     * Proceeding resends the tendered amount with the last flag true, unless a payment is already
     * processing. Declining re-enables the helper buttons and shows the declined alert.
     */
    private fun handleDuplicateChoice(activity: TerminalCashSaleActivity, userChoseToProceed: Boolean) {
        if (userChoseToProceed) {
            if (!activity.isPaymentProcessing) {
                activity.validateCashAmountAndProcessTxn(
                    null,
                    activity.getTenderedAmount(activity.binding.cashTerminalLayout.cashAmountET, false),
                    false,
                    true
                )
            }
        } else {
            activity.setHelperButtonsEnabled(true)
            activity.showAlertDialog(R.string.declined)
        }
    }


    /**
     * After the base handling, checkAddNoteResultIntent picks up the result of the notes screen
     * opened from the menu.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, intent)
        checkAddNoteResultIntent(requestCode, resultCode, intent)
    }

}
