/*
 * Runs a split-tender checkout in which one cart total is paid in several parts by cash, credit
 * card or gift card. The amount still owed comes from the payments recorded on the receipt, read
 * through SplitTenderTransactionAdapter. It is reloaded whenever a receipt arrives at creation,
 * through a new intent, or back from the cash and credit screens, and the payment field is then
 * prefilled with it. Once nothing is owed, only the continue button remains; it adjusts stock,
 * saves the receipt off the main thread, sends QSR kitchen orders and then prints or opens receipt
 * options. Leaving with only part of the total paid asks to void those payments through
 * ProcessVoidOrRefundTask, which reports back through the task callbacks here.
 */
package com.jalrorex.ui.sale.split

import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivitySplitTenderBinding

import com.jalrorex.api.CartApi
import com.jalrorex.api.CashDiscountingState
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.util.Formatter
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.CoreActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.giftcard.GiftCardMode
import com.jalrorex.kds.model.toKitchenDisplayOrders
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.usecase.transactions.SaveSplitTenderParams
import com.jalrorex.presentation.usecase.transactions.SaveSplitTenderUseCase
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.views.interfaces.ReceiptOptionsNavHelper
import com.jalrorex.presentation.views.terminal.sale.giftcard.GiftCardSwipeBottomSheetFragment
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.tasks.payment.ProcessVoidOrRefundTask
import com.jalrorex.ui.helpers.KitchenDisplayUiHelper
import com.jalrorex.util.list.SplitTenderTransactionAdapter
import com.jalrorex.util.listeners.setupMaxValueMask

import java.util.UUID

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject

/**
 * Acts as the TaskCallBackWithResponse for the void task built in showVoidConfirmDialog, so its
 * start, completion and response arrive on this activity; cancellation is ignored.
 */
class SplitTenderActivity : BaseReaderActivity(), TaskCallBackWithResponse {
    override fun taskCancelled() {}
    private val binding by viewBinding { ActivitySplitTenderBinding.inflate(layoutInflater) }
    private var transactionAdapter: SplitTenderTransactionAdapter? = null
    /**
     * Cart total read once in setUpViews; comparing it with amountDue tells the back handlers
     * whether anything has been paid yet.
     */
    private var totalAmount: Money? = null
    /**
     * Amount still owed. It starts equal to totalAmount and is replaced by the adapter's remaining
     * due on each reload. The price watcher, the back handlers and the navigation click all read
     * it.
     */
    internal var amountDue: Money? = null
    private var paymentContainer: LinearLayout? = null
    private val cashDiscountingState: CashDiscountingState by inject()
    private val saveUseCase: SaveSplitTenderUseCase by inject()
    private val receiptOptionsHelper: ReceiptOptionsNavHelper by inject()

    // Cached customer info
    private var customerRawName: String? = null
    private var last4Digits: String? = null
    private var cardNetwork: String? = null

    /**
     * Views and listeners are set up before extras are read, so loadReceiptPayments can write into
     * bound views and trigger the price watcher. A receipt extra takes precedence; the active
     * ticket extras are read only when it is absent.
     */
    override fun onCreateActions() {
        super.onCreateActions()
        setContentView(binding.root)
        setUpViews()
        setListeners()
        intent.extras?.apply {
            receipt = BundleCompat.getParcelable(this, "receipt", Receipt::class.java)
            if (receipt == null) {
                if (containsKey("activeReceipt")) {
                    activeTicketReceipt =
                        BundleCompat.getParcelable(this, "activeReceipt", Receipt::class.java)
                }
                if (containsKey("isTicketActive")) {
                    mIsTicketActive = getBoolean("isTicketActive", false)
                }
                if (activeTicketReceipt != null) {
                    receipt?.receiptTotal = CartApi.getTotal(false)
                }
            }
            // Payments load only for a receipt with no active ticket. setButtonsEnabled(true) runs
            // after loadReceiptPayments, so it overrides whatever state the watcher set when the
            // field was prefilled.
            if (receipt != null && !mIsTicketActive) {
                loadReceiptPayments()
                setButtonsEnabled(true)
            }
        }
    }

    /**
     * The receipt field is replaced by the new intent's receipt in every case, but payments are
     * reloaded only when the cardDeclined extra is absent or false.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.extras?.apply {
            receipt = BundleCompat.getParcelable(this, "receipt", Receipt::class.java)

            val cardDeclined =
                if (containsKey("cardDeclined")) getBoolean("cardDeclined") else false
            if (!cardDeclined) {
                loadReceiptPayments()
            }
        }
    }

    /**
     * Cash discounting state is refreshed on every resume, and the card reader is stopped each
     * time this screen returns to the front.
     */
    override fun onResume() {
        super.onResume()
        updateCashDiscounting()
        readerHelper.stopReader()
    }

    private fun updateCashDiscounting() {
        cashDiscountingState.updateCashDiscountingState()
    }

    /**
     * Reverses updateCashDiscounting; called only on the exits taken while amountDue still equals
     * totalAmount.
     */
    private fun restoreCashDiscounting() {
        cashDiscountingState.restoreCashDiscountingState()
    }

    private fun setListeners() {
        binding.creditPaymentButton.setOnClickListener { startCreditPayment() }
        binding.cashPaymentButton.setOnClickListener { startCashPayment() }
        binding.giftCardPaymentButton.setOnClickListener { startGiftCardPayment() }
        //Payment field check for max value
        val mPriceWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            // The formatted text replaces the field content before parsing, so tendered is read
            // from the formatted value, not from the raw keystrokes.
            override fun afterTextChanged(editable: Editable) {
                val validInput: String? = Formatter.formatPrice(editable.toString())
                if (validInput != null) {
                    binding.paymentFieldEditText.setText(validInput)
                    val tendered: Money = Money(binding.paymentFieldEditText.text.toString())
                    // Example with 50.00 due: entering 20.00 enables the buttons in black, 60.00
                    // disables them and turns the text red, and 0.00 shows the zero amount error
                    // with the buttons disabled.
                    if (Money(validInput).isGreaterThanZero() && !tendered.isGreaterThan(amountDue)) {
                        this@SplitTenderActivity.setButtonsEnabled(true)
                        binding.paymentFieldEditText.setTextColor(
                            ContextCompat.getColor(context, R.color.black)
                        )
                    } else if (tendered.isGreaterThan(amountDue)) {
                        this@SplitTenderActivity.setButtonsEnabled(false)
                        binding.paymentFieldEditText.setTextColor(
                            ContextCompat.getColor(context, R.color.red)
                        )
                    } else {
                        binding.paymentFieldEditText.error =
                            getString(R.string.zero_amount_error)
                        this@SplitTenderActivity.setButtonsEnabled(false)
                    }
                }
                // This check runs after the formatting branch and also when formatPrice returns
                // null, so an unformattable entry still gets the invalid price error.
                if (!com.jalrorex.api.Validator.validatePrice(binding.paymentFieldEditText.text.toString())) {
                    binding.paymentFieldEditText.error = getString(R.string.invalid_price)
                }
            }
        }
        binding.paymentFieldEditText.addTextChangedListener(mPriceWatcher)
        binding.splitTenderContinueButton.setOnClickListener { finishSplitTender() }
    }

    /**
     * Toggles all three payment buttons together; buttons hidden by settings still receive the
     * state.
     */
    internal fun setButtonsEnabled(enabled: Boolean) {
        binding.cashPaymentButton.setEnabled(enabled)
        binding.creditPaymentButton.setEnabled(enabled)
        binding.giftCardPaymentButton.setEnabled(enabled)
    }

    private fun setUpViews() {
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationIcon(R.drawable.back_darkblue)
        binding.toolbar.setNavigationOnClickListener { onToolbarNavigationClick(binding) }

        // Before any receipt is loaded, amountDue equals this cart total, the buttons are disabled
        // and the counter shows payment 1.
        totalAmount = CartApi.getTotal(false)
        binding.previousPaymentsListView.layoutManager =
            LinearLayoutManager(this).apply { orientation = LinearLayoutManager.VERTICAL }
        paymentContainer = findViewById(R.id.paymentContainer)

        amountDue = totalAmount
        binding.totalAmountDueTextView.text = amountDue.toString()
        setButtonsEnabled(false)
        binding.paymentCountTextView.text = getString(R.string.payment_number, "1")

        // Gift card and cash buttons follow the settings; the credit button is always visible.
        binding.giftCardPaymentButton.isVisible = settingsApi.giftCardEnabled
        binding.cashPaymentButton.isVisible = settingsApi.isCashPaymentEnabled
        binding.paymentFieldEditText.setupMaxValueMask()

        if (generalApi.isTestDrive) {
            binding.testDriveBanner.root.visibility = View.VISIBLE
        }
    }

    private fun loadReceiptPayments() {
        // When the receipt already holds card payments and no customer name is cached, the first
        // card payment's customer, name on card, last four digits and network are cached.
        if (customerRawName == null && receipt?.creditCardTransactions?.isNotEmpty() == true) {
            val cardPayment = receipt!!.creditCardTransactions.first()
            mCustomer = cardPayment.customer
            customerRawName = cardPayment.nameOnCard
            last4Digits = cardPayment.lastFour
            cardNetwork = cardPayment.creditCardNetwork?.name
        }
        // The adapter is rebuilt from the whole receipt on every call. Its item count plus one
        // numbers the next payment, so two recorded payments show payment 3.
        if (receipt != null) {
            transactionAdapter =
                SplitTenderTransactionAdapter(receipt!!,generalApi)
            binding.previousPaymentsListView.adapter = transactionAdapter
            amountDue = transactionAdapter?.getRemainingDue()
            binding.paymentCountTextView.text =
                getString(
                    R.string.payment_number,
                    ((transactionAdapter?.itemCount ?: 0) + 1).toString()
                )
        }

        //Update UI
        if (amountDue == null) {
            // Falls back to the cart total when there is no receipt or the adapter gives no
            // remainder; in that case the field keeps its current text.
            amountDue = totalAmount
        } else {
            // Prefilling the field runs the price watcher, which sets the button state for the new
            // remainder.
            binding.paymentFieldEditText.setText(amountDue.toString())
        }

        // Nothing left to pay: only allow continuing
        if (amountDue != null && amountDue == Money()) {
            binding.paymentContainer.visibility = View.GONE
            binding.splitTenderContinueButton.visibility = View.VISIBLE
            // With the navigation icon removed and the back handlers doing nothing at a zero
            // remainder, the only way forward is the continue button.
            binding.toolbar.navigationIcon = null
        }
        binding.totalAmountDueTextView.text = amountDue.toString()
    }

    /**
     * Three outcomes: nothing paid closes after restoring cash discounting, a positive remainder
     * other than the total asks to void, and a zero remainder does nothing.
     */
    private fun onToolbarNavigationClick(binding: ActivitySplitTenderBinding) {
        // Leave directly only if the user has not paid anything yet
        if (amountDue == totalAmount) {
            restoreCashDiscounting()
            binding.paymentFieldEditText.hideSoftKeyboard()
            finish()
            // Offer to void the payments made so far if partially paid
        } else if (amountDue != null && amountDue!!.isGreaterThanZero() && amountDue != totalAmount
        ) {
            showVoidConfirmDialog()
        }
    }

    /**
     * Both payment screens use request code 1, but neither requestCode nor resultCode is checked;
     * only the returned receipt matters. Payments reload unless cardDeclined is true, and a result
     * without data or extras leaves the screen unchanged.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        data?.apply {
            extras?.apply {
                receipt = BundleCompat.getParcelable(this, "receipt", Receipt::class.java)
                val cardDeclined =
                    if (containsKey("cardDeclined")) !getBoolean("cardDeclined") else true
                if (cardDeclined) {
                    loadReceiptPayments()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sends the entered amount as text, plus the current receipt when there is one, to the cash
     * screen. Empty and zero inputs get different field errors.
     */
    private fun startCashPayment() {
        appendMappedUserAction(UserActions.ACTION_PICK_CASH)
        if (binding.paymentFieldEditText.text.toString().isNotEmpty() && Money(
                binding.paymentFieldEditText.text.toString()
            ).isGreaterThanZero()
        ) {
            val splitTenderCashIntent =
                Intent(this@SplitTenderActivity, SplitTenderCashActivity::class.java)
            splitTenderCashIntent.putExtra(
                "paymentAmount",
                binding.paymentFieldEditText.text.toString()
            )
            if (receipt != null) {
                splitTenderCashIntent.putExtra("receipt", receipt)
            }
            startActivityForResult(splitTenderCashIntent, 1)
        } else if (binding.paymentFieldEditText.text.toString().isEmpty()) {
            binding.paymentFieldEditText.error =
                getString(R.string.enter_payment_amount)
        } else {
            binding.paymentFieldEditText.error =
                getString(R.string.zero_amount_error)
        }
    }

    /**
     * The account check comes first, so an unsupported account gets the setup dialog even when the
     * amount field is empty.
     */
    private fun startCreditPayment() {
        appendMappedUserAction(UserActions.ACTION_PICK_CREDIT)
        if (!generalApi.isSupportedAccount) {
            showAccountSetupErrorDialog(this@SplitTenderActivity)
            return
        }
        // Same amount rules and extras as the cash flow, but the credit screen is started.
        if (binding.paymentFieldEditText.text.toString().isNotEmpty() && Money(
                binding.paymentFieldEditText.text.toString()
            ).isGreaterThanZero()
        ) {
            val splitTenderCreditIntent =
                Intent(this@SplitTenderActivity, SplitTenderCreditActivity::class.java)
            splitTenderCreditIntent.putExtra(
                "paymentAmount",
                binding.paymentFieldEditText.text.toString()
            )
            if (receipt != null) {
                splitTenderCreditIntent.putExtra("receipt", receipt)
            }
            startActivityForResult(splitTenderCreditIntent, 1)
        } else if (binding.paymentFieldEditText.text.toString().isEmpty()) {
            binding.paymentFieldEditText.error =
                getString(R.string.enter_payment_amount)
        } else {
            binding.paymentFieldEditText.error =
                getString(R.string.zero_amount_error)
        }
    }

    /**
     * The same test the cash and credit starters write inline: non-empty text that parses to a
     * Money above zero.
     */
    private fun hasValidPaymentAmount(): Boolean {
        return binding.paymentFieldEditText.text.toString().isNotEmpty() && Money(
            binding.paymentFieldEditText.text.toString(),
        ).isGreaterThanZero()
    }

    /**
     * Opens the gift card swipe sheet for the entered payment amount.
     */
    private fun startGiftCardPayment() {
        // Unlike cash and credit, an empty or zero amount returns silently, without a field error.
        if (hasValidPaymentAmount()) {
            val mode = GiftCardMode.SPLIT_PAYMENT
            val amountToPay = Money(binding.paymentFieldEditText.text.toString())
            // Subtotal and total are read fresh from the cart, while amount is only the entered
            // split portion.
            val subtotal = CartApi.getSubtotal(false)
            val total = CartApi.getTotal(false)

            val sheet =
                GiftCardSwipeBottomSheetFragment.newInstance(
                    mode,
                    amount = amountToPay,
                    subTotalAmount = subtotal,
                    totalAmount = total,
                    receipt = receipt,
                )
            sheet.show(supportFragmentManager, "giftCardSwipeFragment")
        }
    }

    /**
     * The dialog is not cancelable, so the user must answer; No only closes it and leaves the
     * recorded payments in place.
     */
    private fun showVoidConfirmDialog() {
        val alertDialog = android.app.AlertDialog.Builder(this)
        alertDialog.setTitle(R.string.void_transactions)
        alertDialog.setMessage(R.string.transactions_will_be_voided)
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton(
            R.string.yes
        ) {
                _: DialogInterface?,
                _: Int,
            ->
            val voided =
                transactionAdapter?.getTransactions()?.let { ProcessVoidOrRefundTask(it, this, saleService, null) }
            // closeProperly runs here only when no task was created or execute yields null;
            // otherwise closing is left to handleResponse.
            if (voided?.execute() == null) {
                closeProperly()
            }
        }
        alertDialog.setNegativeButton(R.string.no, null)
        val dialog = alertDialog.create()
        dialog.show()
    }

    /**
     * Called by the void task. It replaces the progress dialog with the VOIDED overlay, then after
     * 1000 ms on the main looper dismisses the overlay and closes.
     */
    override fun handleResponse(output: Any?) {
        dialogCreator.dismissCurrentDialog()
        val config = OverlayDialogConfig.Builder(OverlayDialogType.VOIDED).build(resources)
        overlayDialogManager.showOverlayDialog(config)

        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            dismissVoidedOverlayAndClose()
        }, 1000)
    }

    private fun dismissVoidedOverlayAndClose() {
        overlayDialogManager.dismissOverlayDialog()
        closeProperly()
    }

    /**
     * Stock is adjusted for every non-express item before saving. The progress dialog is shown
     * unless the activity is finishing. The save and kitchen work run on the IO dispatcher and are
     * awaited, so the dialog is dismissed and navigation happens only after they finish.
     */
    private fun finishSplitTender() {
        appendMappedUserAction(UserActions.ACTION_CONTINUE_SPLIT)
        receipt?.receiptItems?.let { items ->
            for (item in items) {
                if (!item.expressItem) {
                    adjustStockOnSale(item)
                }
            }
        }
        lifecycleScope.launch(coroutineDispatchers.main) {
            if (!isFinishing) {
                dialogCreator.showProgressDialog(
                    context,
                    getString(R.string.saving_receipt_info)
                )
            }
            async(coroutineDispatchers.io) {
                val rec = receipt
                // A null receipt is logged and skips both saving and kitchen display, but the flow
                // still continues to the receipt step below.
                if (rec == null) {
                    NABLog.e(
                        CoreActivity.TAG,
                        "Split Tender Receipt null, nothing to save"
                    )
                    return@async
                }
                saveUseCase.run(SaveSplitTenderParams(rec, mCustomer))
                // In QSR mode an existing ticketOrderId is reused. A tab receipt without one logs
                // an error and sends nothing. Any other receipt gets a new random order id, and a
                // new id for each line item, before the orders are built and sent.
                if (settingsApi.qsrMode) {
                    var ticketOrderId: String? = rec.ticketOrderId
                    if (rec.ticketOrderId == null) {
                        if (rec.isTabReceipt) {
                            logError(
                                "No Ticket Order Id has been set for Ticket",
                                printToConsole = true
                            )
                        } else {
                            ticketOrderId = UUID.randomUUID().toString()
                            rec.ticketOrderId = ticketOrderId
                            for (item in rec.receiptItems) {
                                item.kitchenDisplayOrderLineItemId =
                                    UUID.randomUUID().toString()
                            }
                        }
                    }
                    if (ticketOrderId != null) {
                        val orders = rec.toKitchenDisplayOrders(ticketOrderId)
                        KitchenDisplayUiHelper.sendOrderToKitchenDisplay(orders) {
                            it.display(context, dialogCreator)
                        }
                    }
                }
            }.await()
            if (!isFinishing) {
                dialogCreator.dismissCurrentDialog()
                // When receipt options are not the default screen, printing or closing is
                // delegated. Otherwise the receipt options activity for the current theme is
                // opened and this one finishes.
                if (!settingsApi.isReceiptOptionsScreenDefault) {
                    printReceiptBySettingOrCloseProperly(false)
                } else {
                    val intent =
                        Intent(
                            this@SplitTenderActivity,
                            receiptOptionsHelper.receiptOptionsActivityByTheme(),
                        )
                    intent.putExtra("receipt", receipt)
                    // Card extras are attached only when a customer is set. They come from the
                    // first card payment cached in loadReceiptPayments, so each may be null.
                    if (mCustomer != null) {
                        intent.putExtra("last4", last4Digits)
                        if (cardNetwork != null) intent.putExtra(
                            "network",
                            cardNetwork
                        )
                        intent.putExtra("rawName", customerRawName)
                    }
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    /**
     * Logs [message] as an [IllegalStateException].
     */
    internal fun logError(
        message: String,
        printToConsole: Boolean = false,
        sendToFirebase: Boolean = false
    ) {
        // Wrapping the message in an IllegalStateException gives the log a stack trace;
        // sendToFirebase is forwarded to NABLog.
        val e = IllegalStateException(message)
        NABLog.e(e, sendToFirebase)
    }

    /**
     * Mirrors onToolbarNavigationClick, except that the nothing-paid case leaves through the
     * default back handling. When nothing is owed, back is consumed and the screen stays.
     */
    override fun onBackPressed() {
        if (amountDue == totalAmount) {
            restoreCashDiscounting()
            super.onBackPressed()
            // Offer to void the payments made so far if partially paid
        } else if (amountDue != null && amountDue!!.isGreaterThanZero() && amountDue != totalAmount
        ) {
            showVoidConfirmDialog()
        }
    }

    /**
     * Dismisses the progress dialog opened in taskStart once the void task ends.
     */
    override fun taskComplete() {
        dialogCreator.dismissCurrentDialog()
    }

    /**
     * Shown while the void task reverses the split payments; handleResponse or taskComplete
     * dismisses it.
     */
    override fun taskStart() {
        dialogCreator.showProgressDialog(context, getString(R.string.reversing_transactions))
    }
}
