/*
 * Runs the screen where a customer picks a tip, signs, or does both, and then charges, completes
 * or saves the payment that follows. A subclass sets one of onlyTips, onlySign or tipsWithSign.
 * onCreateActions loads receipt, transaction, card and amounts from the intent extras, and
 * setUpCommonViews and setUpCommonListeners prepare the views. onClick then sends tip taps through
 * setTip and updateHeader, and sends Continue to proceedWithTipsSignature. That method picks a
 * card charge, a pre-auth completion, a gift card tip, or a save of tips and signature through
 * mTransactionServicePost. Reader events arrive on tipsReaderListener, and results come back
 * through onCompleted into saveAndProceed and the next screen. All of these paths read and change
 * the shared selectedTipAmount, transaction, receipt and mCard.
 */
package com.jalrorex.ui.tipssignature

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.BundleCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import com.jalrorex.api.CartApi
import com.jalrorex.api.OfflineSaleServiceFactory
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.Util
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.PaymentRequest
import com.jalrorex.api.model.PreAuthCompleteRequest
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.api.ticketstabs.TicketTab
import com.jalrorex.api.transaction.util.TransactionUtil
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.bitmap.toBase64String
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.common.toErrorDataModel
import com.jalrorex.data.giftcard.toTransactionResponseCode
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.giftcard.AddTipParams
import com.jalrorex.domain.giftcard.GiftCardRepository
import com.squareup.moshi.Moshi
import com.jalrorex.domain.payments.AddTipResult
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.settings.TipPresetType
import com.jalrorex.domain.util.SingleEvent
import com.jalrorex.domain.util.Try
import com.jalrorex.domain.util.asTry
import com.jalrorex.factory.OtherTipActivityFactory
import com.jalrorex.paengine.interfaces.ICreditCardProcessingActivity
import com.jalrorex.paengine.interfaces.ISignatureActivity
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.util.DebouncedClickListener
import com.jalrorex.presentation.viewmodels.ViewEffect
import com.jalrorex.presentation.viewmodels.sale.SaleEvent
import com.jalrorex.presentation.viewmodels.sale.SaleViewEffect
import com.jalrorex.presentation.viewmodels.sale.SaleViewModel
import com.jalrorex.presentation.views.interfaces.IProcessingActivity
import com.jalrorex.presentation.views.interfaces.ReceiptOptionsNavHelper
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.enums.SecondScreenInputType
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.tasks.interfaces.TaskCallBack
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.tasks.payment.ProcessCompletePreauthTask
import com.jalrorex.transactionstate.TransactionState
import com.jalrorex.ui.factory.ActionFactory
import com.jalrorex.ui.sale.BaseProcessTaskPromptsFragment
import com.jalrorex.ui.sale.SignatureActivity
import com.jalrorex.ui.sale.TipActivity
import com.jalrorex.ui.sale.TipsWithSignatureActivity
import com.jalrorex.ui.terminal.sale.TerminalTipsSignActivity
import com.jalrorex.ui.transaction.factory.TransactionServicePostFactory
import com.jalrorex.view.SignatureView
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import java.util.Vector
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import retrofit2.HttpException

/**
 * Base screen for the tips-only, tips-with-signature and signature-only flows.
 */
abstract class BaseTipsSignActivity : BaseReaderActivity(), ICreditCardProcessingActivity,
    ISignatureActivity, View.OnClickListener {

    /**
     * Extra keys and preset indices. COMPLETE_PREAUTH_AMOUNT carries a string that onCreateActions
     * parses into Money. The two OTHER_TIP keys are read from the result of the other-tip screen.
     * EXTRA_AFTER_PREAUTH_COMPLETE is both read at start and passed on when a completed pre-auth
     * moves to the next screen.
     */
    companion object {
        const val COMPLETE_PREAUTH_AMOUNT = "completePreauthAmount"
        const val EXTRA_AFTER_PREAUTH_COMPLETE = "afterPreauthComplete"
        const val OTHER_TIP_AMOUNT_RESPONSE = "tipResponse"
        const val OTHER_TIP_IS_PERCENT = "mIsPercent"
        /**
         * Presets 1 to 3 map to settingsApi.tipPreset1..3 and their types. Any other index gives
         * an empty total string in getTotalWithTipPreset and false in isPresetPercent.
         */
        private const val TIP_PRESET_1_INDEX = 1
        private const val TIP_PRESET_2_INDEX = 2
        private const val TIP_PRESET_3_INDEX = 3
        /**
         * Both timeouts are passed unchanged to the second screen service calls in the
         * promptFor... methods; this class does no timing of its own with them.
         */
        const val SECOND_SCREEN_TIPS_TIMEOUT = 80
        const val SECOND_SCREEN_SIGNATURE_TIMEOUT = 80
        private val LOG_TAG = BaseTipsSignActivity::class.java.simpleName
    }

    // Flags and values used for both Tips and Signature
    private var totalAmount: Money? = null

    /**
     * Set to true by the None and preset buttons, which are explicit choices, and to false by
     * selectNoTip, which runs when a tip is cleared or removed.
     */
    protected var isTipsSelected = false
    /**
     * Read from the "isDebit" extra. When true, processTipsOnly hands the tip back to the caller
     * instead of charging, onPause leaves the reader running, and back press finishes the screen.
     */
    protected var isDebit = false
    protected var isGiftCard = false
    /**
     * When true, the tip is collected before any charge, so processTipsOnly returns it through
     * setResult, and proceedWithTipsSignature skips its connectivity check.
     */
    private var tipBeforeTransaction = false
    /**
     * Asked of the current reader once in onCreateActions; false when no reader is present.
     */
    internal var performTwoStageContactlessRead = false

    // Follow up operations after tips or signature, or both as needed
    var isPercent = false
    /**
     * Mode flags. updateHeader and proceedWithTipsSignature test onlyTips first, and if more than
     * one flag were true the first match would win.
     */
    protected var onlyTips = false
    protected var onlySign = false
    protected var tipsWithSign = false

    /**
     * Not nullable, unlike the tip views, so every layout used by a subclass must contain
     * continueButton or the first access fails.
     */
    protected val continueButton: Button by lazy { findViewById<Button>(R.id.continueButton) }

    // Following section is for the tips screen
    private val tipOtherButton: Button? by lazy { findViewById<Button>(R.id.tipOther) }
    protected val tipNone: Button? by lazy { findViewById<Button>(R.id.tipNone) }
    private val tipClearView: TextView? by lazy { findViewById<TextView>(R.id.tipClear) }

    protected val tipsContainer: ViewGroup? by lazy { findViewById<ViewGroup>(R.id.tipsContainer) }
    protected val totalAmountTV: TextView by lazy { findViewById<TextView>(R.id.totalAmountDue) }

    private val tipOneText: TextView? by lazy { findViewById<TextView>(R.id.tipOne) }

    private val tipOneLayout: ViewGroup? by lazy { findViewById<ViewGroup>(R.id.tipOneLayout) }

    private val tipTwoText: TextView? by lazy { findViewById<TextView>(R.id.tipTwo) }

    private val tipTwoLayout: ViewGroup? by lazy { findViewById<ViewGroup>(R.id.tipTwoLayout) }

    private val tipThreeText: TextView? by lazy { findViewById<TextView>(R.id.tipThree) }

    private val tipThreeLayout: ViewGroup? by lazy { findViewById<ViewGroup>(R.id.tipThreeLayout) }
    private val totalWithTipOne: TextView? by lazy { findViewById<TextView>(R.id.totalWithTipOne) }
    private val totalWithTipTwo: TextView? by lazy { findViewById<TextView>(R.id.totalWithTipTwo) }
    private val totalWithTipThree: TextView? by lazy { findViewById<TextView>(R.id.totalWithTipThree) }

    // This is the remove tip text that appears after clicking any tip option
    private val removeTipView: TextView? by lazy { findViewById<TextView>(R.id.removeTipTV) }

    // Section for Signature
    protected val signatureView: SignatureView? by lazy { findViewById<SignatureView>(R.id.signaturePaint) }
    private val signatureClear: TextView? by lazy { findViewById<TextView>(R.id.signatureClear) }
    private val signHereImage: ImageView? by lazy { findViewById<ImageView>(R.id.signHereImage) }

    protected val signatureContainer: ViewGroup by lazy { findViewById<ViewGroup>(R.id.signatureContainer) }
    /**
     * Amount before the tip, set by updateTotalAmountDue. It is shown as the first part of the
     * amount breakdown and passed to the decline handlers in showError, with Money() when unset.
     */
    private var baseAmount: Money? = null
    /**
     * Resolved lazily through Koin on first use.
     */
    private val receiptOptionsNavHelper: ReceiptOptionsNavHelper by inject()

    /**
     * Read from the "proceedAsPartial" extra and passed through to proceedToNextScreen, where it
     * decides whether a partially authorized split tender ends here or starts another split.
     */
    protected var proceedAsPartial = false

    /**
     * When present, replaces the receipt total as the base amount. A positive value sends
     * processTipsOnly to startCompletePreauthProcessing. It also lets setTip write the tip to
     * saleService even when no transaction is loaded.
     */
    protected var completePreauthAmount: Money? = null

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity starts. A result with no data or a blank tip becomes a zero
     * tip with isPercent false. For example, "15" with the percent flag set goes to setTip as 15
     * percent of transactionAmount.
     */
    private val otherTipLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            isPercent = result.data?.getBooleanExtra(OTHER_TIP_IS_PERCENT, false) == true
            val tipResponse = result.data?.getStringExtra(OTHER_TIP_AMOUNT_RESPONSE)
            onCustomTipsSelected(BigDecimal(if (tipResponse.isNullOrBlank()) "0" else tipResponse))
        }

    /**
     * View model scoped to this activity through Koin; its view effects are observed at the end of
     * onCreateActions.
     */
    val saleViewModel: SaleViewModel by viewModel()

    /**
     * peek is checked before consume, so effects that are not SaleViewEffect stay unconsumed for
     * any other observer of the same event.
     */
    private val saleViewEffectHandler = Observer<SingleEvent<ViewEffect>> { value ->
        if (value.peek() is SaleViewEffect) {
            when (val effect = value.consume() as SaleViewEffect) {
                is SaleViewEffect.CustomerDiscountVerificationFailed -> {
                    val alertDialogContent = effect.alertDialogContent

                    DialogContent.AlertDialogContent(
                        message = alertDialogContent.message,
                        title = alertDialogContent.title,
                        positiveButtonText = alertDialogContent.positiveButtonText,
                        positiveAction = { _ ->
                            overlayDialogManager.showOverlayDialog(
                                OverlayDialogConfig.Builder(OverlayDialogType.PROCESSING).build(resources)
                            )
                            handleCreditCardPayment(effect.card)
                        }
                    ).display(this, dialogCreator)
                }

                is SaleViewEffect.PromptApplyCustomerDiscount -> {
                    val onPositive =
                        DialogInterface.OnClickListener { dialog, _ ->
                            saleViewModel.dispatchEvent(SaleEvent.ApplyCustomerDiscount())
                            dialog.dismiss()
                        }
                    val onNegative =
                        DialogInterface.OnClickListener { dialog, _ ->
                            saleViewModel.dispatchEvent(SaleEvent.SaveCustomerDiscountForLater)
                            dialog.dismiss()
                        }
                    showAlertDialog(
                        getString(R.string.reward_available),
                        getString(
                            R.string.apply_reward_to_purchase,
                            effect.discountDescription
                        ),
                        getString(R.string.apply_reward),
                        getString(R.string.loyalty_discount_reward_option_save_for_later),
                        false,
                        onPositive,
                        onNegative
                    )
                }

                is SaleViewEffect.ProcessTransactionWithCard -> {
                    handleCreditCardPayment(effect.card)
                }

                is SaleViewEffect.PromptCustomerDiscountComplimentarySale -> {
                    val onPositive =
                        DialogInterface.OnClickListener { dialog, _ ->
                            saleViewModel.dispatchEvent(SaleEvent.ApplyCustomerDiscount(true))
                            dialog.dismiss()
                        }
                    val onNegative =
                        DialogInterface.OnClickListener { dialog, _ ->
                            saleViewModel.dispatchEvent(SaleEvent.SaveCustomerDiscountForLater)
                            dialog.dismiss()
                        }
                    showAlertDialog(
                        null,
                        getString(R.string.complimentary_sale),
                        getString(R.string.yes),
                        getString(R.string.no),
                        false,
                        onPositive,
                        onNegative
                    )
                }

                is SaleViewEffect.UpdateCustomerOnTransactionLegacy -> {
                    // The customer used later by executePayment and saveTransaction when none is
                    // passed in.
                    mCustomer = effect.customer
                }

                else -> {}
            }
        }
    }

    /**
     * Reader callbacks for this screen, returned from getReaderListener. UI work is mostly
     * launched on lifecycleScope so it runs on the main thread after the activity is created.
     */
    private val tipsReaderListener: IReaderListener = object : IReaderListener {
        override fun getTransactionAmountForReader(): String {
            return getTransactionAmountForReaderCallback()
        }

        // mDeclinedCard is cleared first so that only a failure in this read can feed the
        // TERMINATED handling in showError. Dialogs are also dismissed before any branch runs.
        override fun onCardRead(resultCode: CardReadResult, card: CreditCard?) {
            reportCardReadResult(LOG_TAG, resultCode)

            mDeclinedCard = null

            removeAllTransparentView()
            dialogCreator.dismissCurrentDialog()
            // APPROVED with a null card means the reader approved the card already held in mCard.
            // Only chip and contactless input types act on it, finishing the approval offline or
            // online; other input types fall through with nothing done.
            if (resultCode == CardReadResult.SWIPE_SUCCESS || resultCode == CardReadResult.APPROVED) {
                if (resultCode == CardReadResult.APPROVED && card == null) {
                    if (mCard?.inputType == InputType.EMV ||
                        mCard?.inputType == InputType.CONTACTLESS ||
                        mCard?.inputType == InputType.CONTACTLESS_EMV
                    ) {
                        if (isOfflineTransaction) {
                            handleOfflineTxnApprovalReader(mTransactionResponse, receipt)
                        } else {
                            handleApprovalFromReader(this@BaseTipsSignActivity, isSplitTender, true)
                        }
                    }
                } else {
                    // Online chip reads are first validated with the host. The answer becomes
                    // mResponseCode, which onReversalData later uses. The card then gets a result
                    // code before the charge in handleCreditCardPaymentTip.
                    if (isForcedPinDebitOrIsNotDebitCardOnForcePin(card)) {
                        showAlertDialog(R.string.unable_to_process, R.string.pin_debit_only_alert_msg,
                            DialogInterface.OnClickListener { dialog, _ ->
                                dialog.dismiss()
                                removeAllTransparentView()
                                mReaderFactory.startReader()
                            })

                    } else if (connectivityVerifier.isConnectedToInternet && isEmv) {
                        lifecycleScope.launch {
                            setTransactionResponseCode(
                                saleService.validateCard(
                                    this@BaseTipsSignActivity,
                                    card,
                                    false
                                )
                            )
                            // The result code comes from the "transactionResponse" entry of the
                            // card's first100TOR map when present, otherwise from the fixed string
                            // "001".
                            if (card?.first100TOR?.containsKey("transactionResponse") == true) {
                                card.txnResultCode =
                                    card.first100TOR!!.get("transactionResponse").toString()
                            } else {
                                card?.txnResultCode = "001"
                            }
                            handleCreditCardPaymentTip(card)
                        }
                    } else {
                        // Swipes, and chip reads without connectivity, go straight to a charge
                        // when online, or to handleOfflineScenario when there is no internet
                        // connection.
                        lifecycleScope.launch {
                            if (!connectivityVerifier.isConnectedToInternet) {
                                handleOfflineScenario(resultCode, card)
                            } else {
                                handleCreditCardPaymentTip(card)
                            }
                        }
                    }
                }
            } else {
                // Any other result keeps the card in mDeclinedCard so that a TERMINATED result can
                // still use its iccData, then hands the result to showError.
                lifecycleScope.launch {
                    mDeclinedCard = card
                    showError(resultCode)
                }
            }
        }

        // Shows the masked digits in the pinMessage view inside credit_card_view when that view
        // exists in the layout.
        override fun onPinKeyEntered(pinAsterisk: String) {
            lifecycleScope.launch {
                showProcessingView(mReaderFactory.readerStatus)
                findViewById<View>(R.id.credit_card_view)?.findViewById<TextView>(R.id.pinMessage)?.text = pinAsterisk
            }
        }

        override fun onReaderInfoReturned(model: String?, version: String?, data: Map<String, String>?) {
            onReaderReady()
        }

        override fun onNoDeviceDetected() {
        }

        // Logged for every status, but only a chip card being present leads to any action.
        override fun onReaderStatusChanged(status: ReaderStatus?) {
            reportReaderStatusChanged(LOG_TAG, status)
            removeAllTransparentView()
            lifecycleScope.launch {
                when (status) {
                    ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT -> {
                        showPinEntryOnReaderStatus()
                    }

                    else -> {
                        // no-op
                    }
                }
            }
        }

        // Cards keyed on this app's own screen never ask for a PIN.
        override fun onRequestPinEntry() {
            lifecycleScope.launch {
                if (!isPayAnywhereInputType) {
                    handlePinEntryRequest()
                }
            }
        }

        override fun onRequestSelectApplication(emvApplications: List<String>?) {
            showOrSelectEMVApplication(this@BaseTipsSignActivity, emvApplications)
        }

        // Any result other than ENTERED closes the screen, so a cancelled or failed PIN ends the
        // payment attempt, except for keyed cards.
        override fun onReturnPinEntryResult(pinResult: PinEntryResult?, catPinData: Map<String, String>?) {
            lifecycleScope.launch {
                if (pinResult != PinEntryResult.ENTERED && !isPayAnywhereInputType) {
                    finish()
                }
            }
        }

        override fun onReversalData() {
            NABLog.d(LOG_TAG, "onReversalData")
            // Passes the code that setTransactionResponseCode stored during the online card check.
            this@BaseTipsSignActivity.onReversalData(mResponseCode)
        }
    }

    override fun getReaderListener(): IReaderListener = tipsReaderListener

    /**
     * Base amount for tips, checked in precedence order. Example: in a split tender with
     * paymentAmount 20.00 and a receipt total of 50.00, it returns 20.00. Only TipActivity and
     * TerminalTipsSignActivity reach the last two branches, and they leave the service fee out for
     * debit or split tender.
     */
    private val transactionAmount: Money?
        get() {
            if (isSplitTender) {
                return paymentAmount
            }
            if (isPartialAuth) {
                return authorizedAmount
            }
            val receipt = receipt
            if (receipt != null) {
                return completePreauthAmount ?: receipt.receiptTotal
            }
            if (this !is TipActivity && this !is TerminalTipsSignActivity) {
                return CartApi.getTotal()
            }
            if (isDebitOrSplitTender()) {
                return CartApi.getTotal(false)
            }
            return CartApi.getTotal(settingsApi.serviceFeeEnabledPerCheckout)
        }

    /**
     * Tips-only header. Continue is always enabled. With no tip it reads No Tip and shows the
     * plain total. With a tip it shows the breakdown: base 10.00 and tip 2.00 gives
     * amountBreakdown(10.00, 2.00) and a Pay button for 12.00.
     */
    private fun updateTipsWithoutSignHeader() {
        updateTotalAmountDue()
        NABLog.d(LOG_TAG, "updateTipsWOSignHeader, post signature, enable continue button")
        continueButton.isEnabled = true
        if (isTipAmountZero()) {
            // If no tip selected, only allow proceeding by selecting No Tip
            tipClearView?.visibility = View.GONE
            totalAmountTV.text = getString(R.string.total_s, totalAmount.toString())
            continueButton.setText(R.string.no_tip)
            continueButton.setBackgroundResource(R.drawable.selectable_secondary_round_button)
        } else {
            tipClearView?.visibility = View.VISIBLE
            totalAmountTV.text = getString(
                R.string.amountBreakdown,
                baseAmount,
                selectedTipAmount
            )
            continueButton.text = getString(R.string.pay_s, totalAmount.toString())
            continueButton.setBackgroundResource(R.drawable.primary_color_round_button)
        }
    }

    /**
     * Combined header. The enabled state is left alone and only the button style changes. A zero
     * tip looks active only after a signature, while any tip makes the button look active.
     */
    private fun updateTipsWithSignHeader() {
        updateTotalAmountDue()
        if (isTipAmountZero()) {
            totalAmountTV.text = getString(R.string.total_s, totalAmount.toString())
            if (signatureView?.isSigned == true) {
                continueButton.setBackgroundResource(R.drawable.primary_color_round_button)
            } else {
                continueButton.setBackgroundResource(R.drawable.selectable_secondary_round_button)
            }
        } else {
            totalAmountTV.text = getString(
                R.string.amountBreakdown,
                baseAmount,
                selectedTipAmount
            )
            continueButton.setBackgroundResource(R.drawable.primary_color_round_button)
        }
    }

    /**
     * Header for sign-only mode. Split tender, pre-auth and partial-auth receipts start from the
     * transaction's authorized amount and add the tip stored on the transaction, except under
     * partial authorization, where the authorized amount stands alone. Transactions of any other
     * type leave the total at Money(). Other receipts add the tip to the receipt total.
     */
    private fun updateTotalAmount() {
        var total = Money()
        val transaction = transaction
        if (isSplitTender || isPreAuthReceipt(receipt) || isPartialAuth) {
            when (transaction) {
                is ReceiptPreAuthTransaction -> {
                    val authorizedAmount = transaction.authorizedAmount
                    total = if (isPartialAuthorization(transaction)) {
                        authorizedAmount!!
                    } else if (!isTipAmountZero()) {
                        Money.add(authorizedAmount, saleService.getTipAmount(transaction) ?: Money())
                    } else {
                        authorizedAmount!!
                    }
                }

                is ReceiptCreditCardTransaction -> {
                    val authorizedAmount = transaction.authorizedAmount
                    total = if (isPartialAuthorization(transaction)) {
                        authorizedAmount!!
                    } else if (!isTipAmountZero()) {
                        Money.add(authorizedAmount, saleService.getTipAmount(transaction) ?: Money())
                    } else {
                        authorizedAmount!!
                    }
                }
            }
        } else {
            receipt?.receiptTotal?.let {
                total = if (!isTipAmountZero()) {
                    Money.add(it, saleService.getTipAmount(transaction) ?: Money())
                } else {
                    it
                }
            }
        }

        if (deviceUtil.isTablet()) {
            totalAmountTV.text = getString(R.string.total_s, total.toString())
        } else {
            totalAmountTV.text = total.toString()
        }
    }

    /**
     * Text shown under a preset button. Example: a percent preset of 18 with transactionAmount
     * 25.00 gives 0.18 × 25.00 = 4.50, so the sum is 29.50. A money preset of 5 is added as 5.
     */
    internal fun getTotalWithTipPreset(index: Int): String {
        val isPercentPreset = isPresetPercent(index)
        return when (index) {
            TIP_PRESET_1_INDEX -> formatTipPresetTotal(settingsApi.tipPreset1, isPercentPreset)
            TIP_PRESET_2_INDEX -> formatTipPresetTotal(settingsApi.tipPreset2, isPercentPreset)
            TIP_PRESET_3_INDEX -> formatTipPresetTotal(settingsApi.tipPreset3, isPercentPreset)
            else -> ""
        }
    }

    /**
     * The approved overlay stays up for 500 ms before anything else runs. The screen saves
     * directly only when receipt options are not the default, tip and signature are not combined,
     * and no on-screen signature is needed; otherwise it starts nextActivity with the receipt,
     * card details and approval flags and finishes. Stock is then adjusted for every item that is
     * not an express item.
     */
    private fun handleCompletePreauthApproved(response: TransactionResponse, nextActivity: Class<*>) {
        val config = OverlayDialogConfig.Builder(OverlayDialogType.APPROVED)
            .titleRes(R.string.transaction_complete).build(resources)
        overlayDialogManager.showOverlayDialog(config)
        lifecycleScope.launch {
            delay(500L)
            if (!settingsApi.isReceiptOptionsScreenDefault &&
                !settingsApi.combineTipSignEnabled &&
                !isSignatureOnScreenRequired()
            ) {
                saveTransaction(this@BaseTipsSignActivity)
            } else {
                mIsAfterPreauthCompleteApproved = true
                if (this@BaseTipsSignActivity is TerminalTipsSignActivity && !settingsApi.combineTipSignEnabled) {
                    markTipsApproved()
                }
                val intent = Intent(this@BaseTipsSignActivity, nextActivity)
                intent.putExtra("receipt", receipt)
                intent.putExtra("transactionId", response.transactionId)
                val creditCardTransaction = transaction as? ReceiptCreditCardTransaction
                if (creditCardTransaction != null) {
                    intent.putExtra("last4", creditCardTransaction.lastFour)
                    creditCardTransaction.creditCardNetwork?.let { network ->
                        intent.putExtra("network", network.name)
                    }
                }
                if (this@BaseTipsSignActivity is SignatureActivity || this@BaseTipsSignActivity is TerminalTipsSignActivity) {
                    intent.putExtra("paymentTipsTogetherApproved", mIsPaymentTipsTogetherApproved)
                }
                intent.putExtra(EXTRA_AFTER_PREAUTH_COMPLETE, mIsAfterPreauthCompleteApproved)
                intent.putExtra("rawName", "")
                intent.putExtra("isSplitTenderTransaction", false)
                startActivity(intent)
                finish()
            }
            receipt?.receiptItems?.forEach { item ->
                if (!item.expressItem) {
                    adjustStockOnSale(item)
                }
            }
        }
    }

    /**
     * Turns the gift card add-tip result into UI. A failed result, or any exception while showing
     * it, comes back as Try.Fail for the caller to report. On success the progress dialog goes,
     * then a lost connection shows the web server error while anything else shows the dialog for
     * the returned response code.
     */
    private fun handleAddTipResult(result: Try<AddTipResult>): Try<Unit> {
        return try {
            val addTipResult = result.getOrThrow()
            killDialog()
            if (!isFinishing && !connectivityVerifier.isConnectedToInternet) {
                showAlertDialog(getString(R.string.webserver_trans_error))
            } else {
                showTransactionResponseDialog(
                    addTipResult.responseCode.toTransactionResponseCode(),
                    addTipResult.statusMessage
                )
            }
            Try.Success(Unit)
        } catch (e: Throwable) {
            Try.Fail(e)
        }
    }

    /**
     * Sign-only Continue. A required signature, or a nonzero tip when tips are enabled, re-prompts
     * with SignaturePromptsFragment until the pad is signed. With tips enabled and no signature
     * required, only a signed pad is saved.
     */
    private fun proceedWithSignature() {
        appendMappedUserAction(UserActions.ACTION_PROCEED_WITH_SIGN)
        if (isSignatureRequired() && signatureView?.isSigned != true) {
            SignaturePromptsFragment().show(supportFragmentManager, "signRequired")
            return
        }
        if (!isSignatureRequired() && settingsApi.tipEnabled) {
            if (!isTipAmountZero() && signatureView?.isSigned != true) {
                SignaturePromptsFragment().show(supportFragmentManager, "signRequired")
                return
            }
            if (signatureView?.isSigned == true) {
                saveSignature(transaction)
            }
            return
        }
        saveSignature(transaction)
    }

    /**
     * Used when the charge happens on the calling screen (debit or tip before transaction). The
     * tip goes back as a plain decimal string under "tipsAmount".
     */
    private fun handleTipEnteredForResult() {
        NABLog.d(LOG_TAG, "handleTipEnteredForResult()")
        val intent = Intent()
        intent.putExtra("tipsAmount", selectedTipAmount?.toPlainString())
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun isDebitOrSplitTender(): Boolean {
        return isDebit || isSplitTender()
    }

    /**
     * In sign-only mode the tip comes from the transaction through saleService, because this
     * screen does not pick one. Elsewhere selectedTipAmount is used, and null counts as zero in
     * both cases.
     */
    private fun isTipAmountZero(): Boolean {
        if (onlySign) {
            val tipAmount = saleService.getTipAmount(transaction)
            return tipAmount == null || !tipAmount.isGreaterThanZero()
        }
        val selectedTipAmount = selectedTipAmount
        return selectedTipAmount == null || selectedTipAmount.isEqualToZero()
    }

    /**
     * True whenever payment and tips were not approved together; saveAndProceed combines it with
     * the VT and tip-screen checks.
     */
    private fun isTipProvidedButNotMarkedForVT(): Boolean {
        return !mIsPaymentTipsTogetherApproved
    }

    private fun isVTTransaction(): Boolean {
        return mTransactionMode == TransactionMode.VT
    }

    /**
     * Clearing a tip: same zero tip as onTipsNoneSelected, but no button stays highlighted and
     * isTipsSelected goes back to false.
     */
    private fun selectNoTip() {
        isTipsSelected = false
        appendMappedUserAction(UserActions.ACTION_NO_TIP)
        setTip(BigDecimal.ZERO)
        updateHeader()
        removeTipView?.visibility = View.GONE
        highlightTipButton(null)
    }

    /**
     * Outside TipActivity, a non-chip card marks the screen as changing activity, so onPause stops
     * the reader while the other-tip screen is open. The entered amount returns through
     * otherTipLauncher.
     */
    private fun selectOtherTip() {
        appendMappedUserAction(UserActions.ACTION_SELECT_OTHER_TIP)
        if (!isEmv && this !is TipActivity) {
            isChangingActivity = true
        }
        updateHeader()
        highlightTipButton(tipOtherButton)
        val intent = Intent(this, OtherTipActivityFactory.getOtherTipActivityByTheme())
        intent.putExtra("isEMV", isEmv)
        otherTipLauncher.launch(intent)
    }

    /**
     * Checked in order: hand the tip back, start the chip read, complete a pre-auth, charge
     * offline, close a tab or ticket, add a gift card tip, save tips on an existing transaction,
     * or charge the held card. With a chip card that is not read yet, only a present card starts
     * the chip flow; the charge then arrives through onCardRead. Any other reader status is
     * handled as a removed card.
     */
    private fun processTipsOnly() {
        NABLog.d(LOG_TAG, "processOnlyTips()")
        if (isDebit || tipBeforeTransaction) {
            handleTipEnteredForResult()
            return
        }
        if (isEmv && mCard == null) {
            when (mReaderFactory.readerStatus) {
                ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT -> {
                    setAmountAndStartEmv()
                    if (mReaderUtil.isBbposReader()) {
                        showDialog()
                    }
                }

                else -> handleCardRemoved()
            }
        } else {
            val completePreauthAmount = completePreauthAmount
            if (completePreauthAmount != null && completePreauthAmount.isGreaterThanZero()) {
                startCompletePreauthProcessing()
                return
            }
            if (isOfflineTransaction && mCard != null) {
                NABLog.breadcrumb("processOnlyTips: Offline Transaction requested")
                handleOfflineTxn()
                return
            }
            if (mIsTabActive || mIsTicketActive) {
                executeCloseTabPaymentTask(ticketTabToClose, receipt, selectedTipAmount, this)
                return
            }
            val card = mCard
            if (card != null) {
                if (mCurrentPaymentMode == PayMode.GIFTCARD) {
                    startGiftCardProcessing()
                    return
                }
                val transaction = transaction
                if (transaction != null) {
                    mTransactionServicePost?.saveTips(this, receipt, transaction)
                } else {
                    handleCreditCardPaymentTip(card)
                }
            }
        }
    }

    /**
     * Runs on lifecycleScope. With a receipt, a required on-screen signature, or a nonzero tip
     * when tips are enabled, re-prompts until signed. An unsigned screen with tips enabled saves
     * tips alone. Every other case saves the tip together with the signature bitmap.
     */
    private fun processTipsWithSignature() {
        lifecycleScope.launch {
            if (receipt != null) {
                val isSigned = signatureView?.isSigned == true
                val signatureOnScreenRequired = isSignatureOnScreenRequired()
                if (signatureOnScreenRequired && !isSigned) {
                    SignaturePromptsFragment().show(supportFragmentManager, "signRequired")
                } else if (!signatureOnScreenRequired && settingsApi.tipEnabled) {
                    if (!isTipAmountZero() && !isSigned) {
                        SignaturePromptsFragment().show(supportFragmentManager, "signRequired")
                    } else if (!isSigned) {
                        mTransactionServicePost?.saveTips(this@BaseTipsSignActivity, receipt, transaction)
                    } else {
                        mTransactionServicePost?.saveTipWithSignature(
                            this@BaseTipsSignActivity,
                            receipt,
                            transaction,
                            signatureView?.loadBitmapFromView(),
                            isSplitTender
                        )
                    }
                } else {
                    mTransactionServicePost?.saveTipWithSignature(
                        this@BaseTipsSignActivity,
                        receipt,
                        transaction,
                        signatureView?.loadBitmapFromView(),
                        isSplitTender
                    )
                }
            } else {
                mTransactionServicePost?.saveTipWithSignature(
                    this@BaseTipsSignActivity,
                    receipt,
                    transaction,
                    signatureView?.loadBitmapFromView(),
                    isSplitTender
                )
            }
        }
    }

    /**
     * A card-sale pre-auth is completed here: the authorized amount, tip and base64 signature go
     * to processPreAuthComplete on the IO dispatcher. The wrapped callbacks are driven in the
     * order taskStart, handleResponse, taskComplete. Every other transaction, including a null
     * one, is saved through mTransactionServicePost.
     */
    private fun saveSignature(transaction: ReceiptTransaction?) {
        val bitmap = signatureView?.loadBitmapFromView()
        if (transaction != null && transaction is ReceiptPreAuthTransaction && transaction.isCardSale) {
            val request = PreAuthCompleteRequest.Builder()
                .receipt(receipt)
                .transaction(transaction)
                .preAuthAmount(transaction.authorizedAmount)
                .tipAmount(selectedTipAmount)
                .signature(bitmap.toBase64String())
                .isCardSale(transaction.isCardSale)
                .build()
            request.splitTender = isSplitTender
            val responseCallback =
                mTransactionServicePost?.wrapProcessingActivityCallbacksWithTransactionResponseCallbacks(this)
            lifecycleScope.launch {
                responseCallback?.taskStart()
                val response = withContext(coroutineDispatchers.io) {
                    saleService.processPreAuthComplete(request)
                }
                responseCallback?.handleResponse(response)
                responseCallback?.taskComplete()
            }
            return
        }
        mTransactionServicePost?.saveSignature(this, receipt, transaction, bitmap)
    }

    /**
     * Every tip button is reset to the secondary style before the chosen one is marked, so a null
     * view leaves none highlighted.
     */
    private fun highlightTipButton(view: View?) {
        tipNone?.setBackgroundResource(R.drawable.selectable_secondary_round_button)
        tipOneLayout?.setBackgroundResource(R.drawable.selectable_secondary_round_button)
        tipTwoLayout?.setBackgroundResource(R.drawable.selectable_secondary_round_button)
        tipThreeLayout?.setBackgroundResource(R.drawable.selectable_secondary_round_button)
        tipOtherButton?.setBackgroundResource(R.drawable.selectable_secondary_round_button)
        view?.setBackgroundResource(R.drawable.primary_color_round_button)
    }

    /**
     * Set up only when a raw card name arrives for a transaction with no customer. The first
     * element of a non-empty list response becomes mCustomer when it is a Customer. A loading
     * dialog covers the task.
     */
    private fun initFindCustomerCallback() {
        mCallBackForFindCustomer = object : TaskCallBackWithResponse {
            override fun taskCancelled() {}
            override fun handleResponse(response: Any?) {
                if (response is ArrayList<*> && response.isNotEmpty()) {
                    val customer = response[0] as? Customer
                    if (customer != null) {
                        mCustomer = customer
                    }
                }
            }

            override fun taskComplete() {
                dialogCreator.dismissCurrentDialog()
            }

            override fun taskStart() {
                dialogCreator.showProgressDialog(context, getString(R.string.loading))
            }
        }
    }

    /**
     * Approved skips any dialog and finishes the payment through onCompleted with
     * mTransactionResponse. Every other code maps to one prompt fragment, tagged with the dialog
     * id's name; SaleItemChanged and OutOfStock share a dialog, and unlisted codes get
     * GENERAL_ERROR.
     */
    private fun showTransactionResponseDialog(code: TransactionResponse.ResponseCode?, message: String?) {
        val dialogId = when (code) {
            TransactionResponse.ResponseCode.Approved -> {
                onCompleted(mTransactionResponse, true)
                return
            }

            TransactionResponse.ResponseCode.Declined -> BaseProcessTaskPromptsFragment.DialogId.DECLINED
            TransactionResponse.ResponseCode.Duplicate -> BaseProcessTaskPromptsFragment.DialogId.DUPLICATE
            TransactionResponse.ResponseCode.HostError -> BaseProcessTaskPromptsFragment.DialogId.HOST_ERROR
            TransactionResponse.ResponseCode.InvalidField -> BaseProcessTaskPromptsFragment.DialogId.INVALID_FIELD
            TransactionResponse.ResponseCode.EntityNotFound -> BaseProcessTaskPromptsFragment.DialogId.ENTITY_NOT_FOUND
            TransactionResponse.ResponseCode.SaleItemChanged,
            TransactionResponse.ResponseCode.OutOfStock,
            -> BaseProcessTaskPromptsFragment.DialogId.SALE_ITEM_CHANGED

            TransactionResponse.ResponseCode.IllegalOperation -> BaseProcessTaskPromptsFragment.DialogId.ILLEGAL_OPERATION
            else -> BaseProcessTaskPromptsFragment.DialogId.GENERAL_ERROR
        }
        BaseProcessTaskPromptsFragment.newInstance(dialogId, message.orEmpty())
            .show(supportFragmentManager, dialogId.name)
    }

    /**
     * Clears the processing state and any dialogs so the user can answer. Continue proceeds with
     * the larger tip through the same path the mode would have taken, and Cancel only closes the
     * alert. Sign-only mode never reaches this.
     */
    private fun showTipExceedsDialog() {
        NABLog.wtf(
            LOG_TAG,
            "showTipExceedsDialog tipAmount $selectedTipAmount transactionAmount $transactionAmount"
        )
        lifecycleScope.launch {
            isPaymentProcessing = false
            dialogCreator.dismissCurrentDialog()
            overlayDialogManager.dismissOverlayDialog()
            AlertDialog.Builder(this@BaseTipsSignActivity)
                .setTitle(R.string.tip_exceeds)
                .setMessage(R.string.tip_exceeds_message)
                .setPositiveButton(R.string.continue_lower_case) { _, _ ->
                    if (onlyTips) {
                        processTipsOnly()
                    } else if (tipsWithSign) {
                        processTipsWithSignature()
                    }
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    /**
     * Completes a pre-auth with the chosen tip through ProcessCompletePreauthTask. The response is
     * a Vector whose element 0 is the TransactionResponse and element 2 the next screen's class;
     * smaller or other responses are ignored. Test drive rebuilds the receipt from the response,
     * otherwise the transaction's receipt is taken, and the transaction is looked up by id on it.
     * A decline shows an alert whose OK finishes the screen, and a null response code shows
     * nothing.
     */
    private fun startCompletePreauthProcessing() {
        NABLog.d(LOG_TAG, "startCompletePreauthProcessing()")
        val callback = object : TaskCallBackWithResponse {
            override fun taskCancelled() {}
            override fun handleResponse(response: Any?) {
                val vector = response as? Vector<*>
                if (vector != null && vector.size >= 3) {
                    val transactionResponse = vector[0] as TransactionResponse
                    val nextActivity = vector[2] as Class<*>
                    transactionId = transactionResponse.transactionId
                    if (generalApi.isTestDrive) {
                        receipt = Receipt(transactionResponse.receipt)
                    } else if (transactionResponse.transaction != null) {
                        receipt = transactionResponse.transaction?.receipt
                    }
                    val receipt = receipt
                    if (receipt != null) {
                        transaction = receipt.getTransactionById(transactionId)
                        if (transaction == null) {
                            leaveTransactionNotFoundOnReceiptBreadcrumb(receipt.id, transactionId)
                        }
                    }
                    val responseCode = transactionResponse.responseCode
                    if (responseCode != null) {
                        when (responseCode) {
                            TransactionResponse.ResponseCode.Approved ->
                                handleCompletePreauthApproved(transactionResponse, nextActivity)

                            else -> showAlertDialog(
                                R.string.declined,
                                R.string.transaction_declined,
                                DialogInterface.OnClickListener { _, _ -> finish() }
                            )
                        }
                    }
                }
            }

            override fun taskComplete() {
                killDialog()
            }

            override fun taskStart() {
                showDialog()
            }
        }
        ProcessCompletePreauthTask(
            transaction,
            receipt,
            completePreauthAmount,
            selectedTipAmount,
            "",
            callback,
            saleService
        ).execute()
    }

    /**
     * Picks the base the same way transactionAmount does for split, partial and receipt cases, but
     * falls back to the cart total when the receipt has no total. Example: partial auth with
     * authorizedAmount 30.00 and a tip of 4.00 sets baseAmount to 30.00 and totalAmount to 34.00.
     */
    private fun updateTotalAmountDue() {
        if (isSplitTender) {
            baseAmount = paymentAmount
            totalAmount = if (!isTipAmountZero()) Money.add(paymentAmount, selectedTipAmount) else paymentAmount
        } else if (isPartialAuth) {
            baseAmount = authorizedAmount
            totalAmount = if (!isTipAmountZero()) Money.add(authorizedAmount, selectedTipAmount) else authorizedAmount
        } else {
            val receipt = receipt
            val amount = if (receipt != null) {
                completePreauthAmount ?: receipt.receiptTotal ?: CartApi.getTotal()
            } else {
                CartApi.getTotal()
            }
            baseAmount = amount
            totalAmount = if (!isTipAmountZero()) Money.add(amount, selectedTipAmount) else amount
        }
        if (totalAmount == null) {
            NABLog.d("Defaulting total amount due to 0")
            totalAmount = Money(0L)
        }
    }

    /**
     * Repository and Moshi are injected only when this path runs. With no transaction the user
     * sees an error, and its OK closes the screen. A zero tip skips the network and saves
     * directly. Otherwise addTip runs on the IO dispatcher, and a failure shows a general error
     * dialog whose text comes from the parsed HTTP error body when there is one.
     */
    private fun startGiftCardProcessing() {
        val giftCardRepository: GiftCardRepository by inject()
        val moshi: Moshi by inject()
        lifecycleScope.launch {
            val tipAmount = selectedTipAmount ?: Money()
            val transaction = transaction
            if (transaction == null) {
                showAlertDialog(
                    getString(R.string.error),
                    getString(R.string.error_try_again),
                    DialogInterface.OnClickListener { _, _ -> closeProperly() }
                )
                return@launch
            }
            if (tipAmount.toBigDecimal() <= BigDecimal.ZERO) {
                saveAndProceed()
                return@launch
            }
            val addTipResult = withContext(coroutineDispatchers.io) {
                giftCardRepository.addTip(AddTipParams(transaction.id.toLong(), tipAmount.toBigDecimal()))
            }
            val handled = handleAddTipResult(addTipResult)
            try {
                when (handled) {
                    is Try.Success -> Unit
                    is Try.Fail -> {
                        val throwable = handled.throwable
                        val message = if (throwable is HttpException) {
                            throwable.toErrorDataModel(moshi)?.getErrorMessageOrTransactionStatusMessage()
                                ?: getString(R.string.general_error)
                        } else {
                            getString(R.string.general_error)
                        }
                        showTransactionResponseDialog(TransactionResponse.ResponseCode.GeneralError, message)
                        NABLog.e(throwable)
                    }
                }
            } catch (e: Throwable) {
                e.asTry<Unit>()
            }
        }
    }

    /**
     * Returns the current receipt to the calling screen; callers finish afterwards.
     */
    private fun setResult() {
        val intent = Intent()
        intent.putExtra("receipt", receipt)
        setResult(RESULT_OK, intent)
    }

    private fun isPercentType(type: TipPresetType?): Boolean {
        return type == TipPresetType.TYPE_PERCENT
    }

    /**
     * Checks four sources in order, treating 0 as missing: the response's transaction id, the
     * response's transactionId, the id passed in, then the current transaction's id. Each choice
     * is logged and left as a breadcrumb. Example: a response with transaction.id 0 and
     * transactionId 812 returns 812.
     */
    private fun getApprovedTransactionId(response: TransactionResponse?): Long? {
        if (response != null) {
            val idFromTransaction = response.transaction?.id
            if (idFromTransaction != null && idFromTransaction != 0L) {
                logTransactionIdSource("Used transaction id from TransactionResponse.transaction.id")
                return idFromTransaction
            }
            if (response.transactionId != 0L) {
                logTransactionIdSource("Used transaction id from TransactionResponse.transactionId")
                return response.transactionId
            }
        }
        val transactionId = transactionId
        if (transactionId != 0L) {
            logTransactionIdSource("Used BaseTipsSignActivity.transactionId, passed in from previous screen")
            return transactionId
        }
        val id = transaction?.id
        if (id != null && id != 0L) {
            logTransactionIdSource("Used BaseTipsSignActivity.transaction.id, most likely performed on this screen")
            return id
        }
        logTransactionIdSource("Could not find approved transaction id.")
        return null
    }

    private fun logTransactionIdSource(message: String) {
        NABLog.d(LOG_TAG, message)
        NABLog.breadcrumb(message)
    }

    /**
     * Percent presets are divided by 100, multiplied by the base and rounded half-up to two
     * places. For example, 15 on 33.33 gives 4.9995, which rounds to 5.00, for a total of 38.33.
     */
    private fun formatTipPresetTotal(preset: BigDecimal, isPercentPreset: Boolean): String {
        val tip = if (isPercentPreset) {
            val percentValue = preset.divide(BigDecimal(100))
            val amount = transactionAmount?.toBigDecimal() ?: BigDecimal.ZERO
            Money(percentValue.multiply(amount).setScale(2, RoundingMode.HALF_UP))
        } else {
            Money(preset)
        }
        return Money.add(transactionAmount, tip).toString()
    }

    private fun isPresetPercent(index: Int): Boolean {
        return when (index) {
            TIP_PRESET_1_INDEX -> isPercentType(settingsApi.tipPreset1Type)
            TIP_PRESET_2_INDEX -> isPercentType(settingsApi.tipPreset2Type)
            TIP_PRESET_3_INDEX -> isPercentType(settingsApi.tipPreset3Type)
            else -> false
        }
    }

    /**
     * True when tips are enabled and this is not the combined tips-and-signature mode.
     */
    private fun isTipPromptedWithoutSignature(): Boolean {
        return settingsApi.tipEnabled && !tipsWithSign
    }

    /**
     * Redraws the header for the current mode; called after every tip change.
     */
    fun updateHeader() {
        if (onlyTips) {
            updateTipsWithoutSignHeader()
        } else if (onlySign) {
            updateTotalAmount()
        } else if (tipsWithSign) {
            updateTipsWithSignHeader()
        }
    }

    /**
     * Continue in tips-only mode needs connectivity, unless this is test drive, offline or tip
     * before transaction; without it the no-connectivity alert shows. Both tip modes ask for
     * confirmation when the tip exceeds the base, e.g. a 30.00 tip on a 25.00 base. The combined
     * mode has no connectivity check here.
     */
    protected fun proceedWithTipsSignature() {
        if (onlyTips) {
            appendMappedUserAction(UserActions.ACTION_PROCEED_WITH_TIP)
            if (connectivityVerifier.isConnectedToInternet || generalApi.isTestDrive || isOfflineTransaction || tipBeforeTransaction) {
                val selectedTipAmount = selectedTipAmount
                if (selectedTipAmount != null && selectedTipAmount.isGreaterThan(transactionAmount)) {
                    showTipExceedsDialog()
                } else {
                    processTipsOnly()
                }
            } else {
                showNoConnectivityAlert(null)
            }
        } else if (tipsWithSign) {
            appendMappedUserAction(UserActions.ACTION_PROCEED_ON_COMBINE)
            val selectedTipAmount = selectedTipAmount
            if (selectedTipAmount != null && selectedTipAmount.isGreaterThan(transactionAmount)) {
                showTipExceedsDialog()
            } else {
                processTipsWithSignature()
            }
        } else if (onlySign) {
            proceedWithSignature()
        }
    }

    /**
     * Called from the pad's touch listener once it reports a signature: Continue becomes usable,
     * Clear appears and the sign-here hint hides.
     */
    fun afterSignatureDraw() {
        NABLog.d(LOG_TAG, "afterSignature, enable continue button")
        continueButton.isEnabled = true
        continueButton.setBackgroundResource(R.drawable.primary_color_round_button)
        signatureClear?.visibility = View.VISIBLE
        signHereImage?.visibility = View.INVISIBLE
    }

    /**
     * The signature section starts with Continue disabled only when there is a receipt and an
     * on-screen signature is required; afterSignatureDraw enables it. Tip texts are worked out on
     * the IO dispatcher and set back on the main thread, since withContext returns to
     * lifecycleScope's dispatcher. The tip section is hidden when tips are off, were already
     * approved with the payment, or the auth was partial.
     */
    fun setUpCommonViews() {
        if (receipt != null && isSignatureOnScreenRequired()) { // this is for signature section
            signatureClear?.setTypeface(mRalewayExtraBoldFont)
            signatureClear?.visibility = View.GONE

            // Disable next button at the beginning
            continueButton.isEnabled = false
            NABLog.d(LOG_TAG, "setUpCommonViews, sig required, continue disabled")
            continueButton.setBackgroundResource(R.drawable.selectable_secondary_round_button)
        }

        if (!onlySign) {
            lifecycleScope.launch {
                if (!settingsApi.tipEnabled || mIsPaymentTipsTogetherApproved || isPartialAuth) {
                    tipsContainer?.visibility = View.GONE
                    return@launch
                }
                // isPercent starts from preset 1's type, before the user picks anything.
                isPercent = withContext(coroutineDispatchers.io) {
                    isPresetPercent(TIP_PRESET_1_INDEX)
                }
                tipOneText?.let {
                    it.text = withContext(coroutineDispatchers.io) {
                        if (isPresetPercent(TIP_PRESET_1_INDEX)) {
                            "${settingsApi.tipPreset1.stripTrailingZeros().toPlainString()}%"
                        } else {
                            Money(settingsApi.tipPreset1).toString()
                        }
                    }
                }
                totalWithTipOne?.let {
                    it.text = withContext(coroutineDispatchers.io) {
                        getTotalWithTipPreset(TIP_PRESET_1_INDEX)
                    }
                }
                tipTwoText?.let {
                    it.text = withContext(coroutineDispatchers.io) {
                        if (isPresetPercent(TIP_PRESET_2_INDEX)) {
                            "${settingsApi.tipPreset2.stripTrailingZeros().toPlainString()}%"
                        } else {
                            Money(settingsApi.tipPreset2).toString()
                        }
                    }
                }
                totalWithTipTwo?.let {
                    it.text = withContext(coroutineDispatchers.io) {
                        getTotalWithTipPreset(TIP_PRESET_2_INDEX)
                    }
                }
                tipThreeText?.let {
                    it.text = withContext(coroutineDispatchers.io) {
                        if (isPresetPercent(TIP_PRESET_3_INDEX)) {
                            "${settingsApi.tipPreset3.stripTrailingZeros().toPlainString()}%"
                        } else {
                            Money(settingsApi.tipPreset3).toString()
                        }
                    }
                }
                totalWithTipThree?.let {
                    it.text = withContext(coroutineDispatchers.io) {
                        getTotalWithTipPreset(TIP_PRESET_3_INDEX)
                    }
                }
            }
        }
    }

    /**
     * Continue is debounced for 1000 ms to block double submits. No Tip listens only in
     * TipsWithSignatureActivity and Clear Tip only in TipActivity. The touch listener returns
     * false so the signature pad still gets every touch to draw; it is attached only when the
     * layout has a Clear view.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected open fun setUpCommonListeners() {
        continueButton.setOnClickListener(DebouncedClickListener(this, 1000L))
        if (!onlySign) {
            val listener = DebouncedClickListener(this)
            removeTipView?.setOnClickListener(listener)
            tipOneLayout?.setOnClickListener(listener)
            tipTwoLayout?.setOnClickListener(listener)
            tipThreeLayout?.setOnClickListener(listener)
            tipOtherButton?.setOnClickListener(listener)
        }
        if (this is TipActivity) {
            tipClearView?.setOnClickListener(DebouncedClickListener(this))
        }
        if (this is TipsWithSignatureActivity) {
            tipNone?.setOnClickListener(DebouncedClickListener(this))
        }
        signatureClear?.let {
            it.setOnClickListener(DebouncedClickListener(this))
            signatureView?.setOnTouchListener { _, _ ->
                if (signatureView?.isSigned == true) {
                    afterSignatureDraw()
                }
                false
            }
        }
    }

    /**
     * Required when the setting is on, or when the receipt total is greater than Money(25L). A
     * total equal to that value, or no receipt, does not require one.
     */
    fun isSignatureRequired(): Boolean {
        // check settings to see if signature is marked required
        return if (settingsApi.signatureRequiredEnabled) {
            true
        } else {
            val receiptTotal = receipt?.receiptTotal

            return receiptTotal != null && receiptTotal.isGreaterThan(Money(25L))
        }
    }

    fun isSigned(): Boolean {
        return signatureView?.isSigned ?: false
    }

    /**
     * True when the split-tender flag is set with a payment amount, or when the receipt itself is
     * a split tender. Example: a flag without paymentAmount on a receipt that is not split gives
     * false.
     */
    fun isSplitTender(): Boolean {
        if (!isSplitTender || paymentAmount == null) {
            val receipt = receipt
            if (receipt == null || !receipt.isSplitTender()) {
                return false
            }
        }
        return true
    }

    /**
     * Formatted with Locale.US so the numbers in the breadcrumb do not change with the device
     * locale.
     */
    protected fun leaveTransactionNotFoundOnReceiptBreadcrumb(receiptId: Long, transactionId: Long) {
        val message = String.format(
            Locale.US,
            "Transaction not found on receipt. ReceiptId=%d TransactionId=%d SplitTender=%b Offline=%b",
            receiptId,
            transactionId,
            isSplitTender,
            isOfflineTransaction
        )
        NABLog.breadcrumb(message)
        NABLog.d(LOG_TAG, message)
    }

    /**
     * Returns true when the approval was fully handled here, and false when the caller must go on,
     * for example to a signature. PIN debit and the single-tender receipt-options path need an
     * approved transaction id and throw without one.
     */
    fun handleBasePaymentApproved(response: TransactionResponse?): Boolean {
        isChangingActivity = true
        if (isPinDebitCard(mCard)) {
            if (isSplitTender) {
                onPinDebitApproved(ActionFactory.getInvokeHandlePinDebitSplitApprovalAction(this))
            } else {
                val approvedTransactionId = getApprovedTransactionId(response)
                    ?: throw NullPointerException("Transaction Id is null! Receipt is ${receipt?.id}")
                onPinDebitApproved(this, approvedTransactionId, null)
            }
            return true
        }
        if (!isSignatureOnScreenRequired() && !isSplitTender) {
            if (settingsApi.isReceiptOptionsScreenDefault) {
                val approvedTransactionId = getApprovedTransactionId(response)
                    ?: throw NullPointerException("Transaction Id is null! Receipt is ${receipt?.id}")
                navigateNextScreenAfterApproval(
                    receiptOptionsNavHelper.receiptOptionsActivityByTheme(),
                    approvedTransactionId,
                    null,
                    false
                )
            } else {
                printReceiptBySettingOrCloseProperly(false)
            }
            return true
        }
        return false
    }

    /**
     * A damaged-card overlay is only dismissed. A chip card that is pulled stops the reader and
     * shows an overlay whose Close ends the screen. For other cards this does nothing.
     */
    fun handleCardRemoved() {
        NABLog.d(LOG_TAG, "handleCardRemoved")
        if (overlayDialogManager.isOverlayDialogType(OverlayDialogType.DAMAGED_CARD)) {
            overlayDialogManager.dismissOverlayDialog()
            return
        }
        if (isEmv) {
            mReaderFactory.stopReader()
            val config = OverlayDialogConfig.Builder(OverlayDialogType.EMV_CARD_REMOVED_EARLY)
                .subtitleRes(R.string.emv_card_removed_error)
                .action1TextRes(R.string.close)
                .build(resources)
            overlayDialogManager.showOverlayDialog(config, object : SimpleOverlayDialogActionListener() {
                override fun onAction1Clicked() {
                    isChangingActivity = true
                    finish()
                }
            })
        }
    }

    /**
     * Stops without charging for a null card, and for a contact chip card with no ICC data, where
     * only the dialog is closed. Forced-PIN mode declines non-PIN-debit cards.
     */
    fun handleCreditCardPaymentTip(card: CreditCard?) {
        NABLog.d(LOG_TAG, "handleCreditCardPaymentTip()")
        if (card == null) {
            return
        }
        if (card.isContactEmv && card.iccData.isEmpty()) {
            killDialog()
            return
        }
        if (shouldDeclineInForcePinMode(card)) {
            doDeclineForNonPinDebit(card)
            return
        }
        // A chip card swiped after the damaged-card overlay is marked with chip condition code "2"
        // before the charge, and the overlay is removed.
        if (card.inputType == InputType.SWIPED && card.shouldUseEMV &&
            overlayDialogManager.isOverlayDialogType(OverlayDialogType.DAMAGED_CARD)
        ) {
            card.chipConditionCode = "2"
            overlayDialogManager.dismissOverlayDialog()
        }
        startCreditCardProcessing(card)
    }

    /**
     * Only a successful swipe in offline mode with a supported card gets the offline prompt; every
     * other case is declined for lack of connectivity. Yes only sets isOfflineTransaction, and the
     * charge comes later when processTipsOnly sees that flag with the stored card.
     */
    override fun handleOfflineScenario(resultCode: CardReadResult, mCard: CreditCard?) {
        if (resultCode == CardReadResult.SWIPE_SUCCESS && isOfflineTxnMode()) {
            this.mCard = mCard
            if (isOfflineTxnSupportedCard()) {
                showAlertDialog(
                    R.string.offline_transaction,
                    R.string.offline_transaction_prompt,
                    R.string.yes,
                    R.string.cancel,
                    false,
                    DialogInterface.OnClickListener { dialog, _ ->
                        isOfflineTransaction = true
                        NABLog.breadcrumb("handleOfflineScenario: Offline Transaction requested")
                        dialog.dismiss()
                    },
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        showProcessingView(mReaderFactory.readerStatus)
                        onUserCancelledForOfflineTransaction()
                    }
                )
                return
            }
            handleOfflineDeclineForNoConnectivity(resultCode, mCard)
            return
        }
        handleOfflineDeclineForNoConnectivity(resultCode, mCard)
    }

    /** The host's answer to the card check, kept as the screen's response code. */
    private fun setTransactionResponseCode(code: TransactionResponse.ResponseCode?) {
        mResponseCode = code
    }

    private fun reportCardReadResult(tag: String, result: CardReadResult) {
        NABLog.breadcrumb("$tag onCardRead: $result")
    }

    private fun reportReaderStatusChanged(tag: String, status: ReaderStatus?) {
        NABLog.breadcrumb("$tag onReaderStatusChanged: $status")
    }

    /** A chip card is in: PIN debit asks for the PIN, any other card shows the processing view. */
    private fun showPinEntryOnReaderStatus() {
        if (isDebit || mIsPinDebitMode) {
            handlePinEntryRequest()
        } else {
            showProcessingView(ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT)
        }
    }

    /** A card keyed in on this app's own screen, not read by the reader. */
    private val isPayAnywhereInputType: Boolean
        get() = mCard?.inputType == InputType.KEYED

    /** A swiped or keyed card: the reader has no chip session to keep open. */
    fun isSwipeOrKeyedTransaction(): Boolean = mCard?.isMagSwipeOrKeyed == true

    /** Clears the flags of the last card read; a card already kept stays. */
    fun resetFlagsForEachTransaction() {
        mIsTransactionDeclined = false
        mIsFallbackSwipe = false
        mIsContactlessMode = false
        mIsReversalTransaction = false
    }

    /** The tip was given with the payment, so the payment and tips count as approved together. */
    private fun markTipsApproved() {
        mIsPaymentTipsTogetherApproved = true
    }

    /** The customer linked to the sale goes with the saved transaction when none was found for the card. */
    private fun setCustomerBeforeSaveTransaction() {
        if (mCustomer == null) {
            mCustomer = get<TransactionState>().linkedCustomer
        }
    }

    /** The offline sale the merchant accepted: the kept card is charged through the offline sale service. */
    private fun handleOfflineTxn() {
        mCard?.let { startCreditCardProcessing(it) }
    }

    /** Charges the card for [chargeAmount] with [tipAmount]; the task's result comes back to this screen. */
    private fun executePayment(
        chargeAmount: Money?,
        tipAmount: Money?,
        customer: Customer?,
        payMode: PayMode,
        isSplitTender: Boolean,
        requestQrCode: Boolean,
        ticketTab: TicketTab?,
    ) {
        // A null customer falls back to mCustomer; startCreditCardProcessing always passes null.
        val request = PaymentRequest.Builder()
            .receipt(receipt)
            .creditCard(mCard)
            .chargeAmount(chargeAmount)
            .tipAmount(tipAmount)
            .customer(customer ?: mCustomer)
            .payMode(payMode)
            .splitTender(isSplitTender)
            .requestQrCode(requestQrCode)
            .ticketTab(ticketTab)
            .build()
        executePaymentTask(request, this)
    }

    /**
     * A partially authorized transaction starts another split tender for the rest; otherwise the
     * receipt goes back to the caller.
     */
    fun handleSplitTenderApproval() {
        if (isPartialAuthorization(transaction)) {
            startSplitTenderForPartialAuthorization(receipt)
            return
        }
        setResult()
        finish()
    }

    /**
     * The reader gets the split payment amount or the screen's reader amount as text. Readers with
     * long-format amounts get the decimal point removed, so 12.50 becomes "1250" instead of
     * "12.50".
     */
    override fun getTransactionAmountForReaderCallback(): String {
        val transactionAmount = getAmountForReader()
        val paymentAmount = paymentAmount ?: Money.ZERO

        return if (isLongFormatAmountSupportedReader) {
            if (isSplitTender) {
                paymentAmount.toPlainString().replace(".", "")
            } else {
                transactionAmount.toPlainString().replace(".", "")
            }
        } else {
            if (isSplitTender) {
                paymentAmount.toPlainString()
            } else {
                transactionAmount.toPlainString()
            }
        }
    }

    /**
     * Skipped while a declined overlay is shown. isPaymentProcessing keeps a second read from
     * starting another charge while one is running.
     */
    override fun startCreditCardProcessing(creditCard: CreditCard) {
        if (overlayDialogManager.isOverlayDialogType(OverlayDialogType.DECLINED).not()) {
            mCard = creditCard

            // Make or show payment
            if (!isPaymentProcessing) {
                executePayment(
                    paymentAmount,
                    selectedTipAmount,
                    null,
                    PayMode.CREDIT,
                    isSplitTender,
                    false,
                    null
                )
            }
        }
    }

    /**
     * Back is ignored except in debit mode, where it closes the screen.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        if (isDebit) {
            finish()
        }
    }

    /**
     * The reader listener is always removed. The reader is also stopped for swipe or keyed cards
     * or when leaving for another screen, but never in debit mode.
     */
    override fun onPause() {
        killDialog()
        mReaderFactory.removeReaderListener(readerListener)

        if (!isDebit && (isSwipeOrKeyedTransaction() || isChangingActivity)) {
            mReaderFactory.stopReader()
        }

        super.onPause()
    }

    /**
     * Runs the find-customer task each time the screen returns, so mCustomer can be filled before
     * a save.
     */
    override fun onResume() {
        super.onResume()
        executeFindCustomerTask()
    }

    /**
     * The order matters: the receipt is loaded before the transaction is looked up on it, and the
     * offline sale service is swapped in last, so that the loaded receipt and transaction can be
     * converted for offline use. The view effect observer is attached even when there are no
     * extras.
     */
    override fun onCreateActions() {
        super.onCreateActions()
        val extras = intent.extras
        if (extras != null) {
            if (extras.containsKey("paymentTipsTogetherApproved")) {
                mIsPaymentTipsTogetherApproved = intent.getBooleanExtra("paymentTipsTogetherApproved", false)
            }
            isDebit = extras.getBoolean("isDebit", false)
            isGiftCard = extras.getBoolean("isGiftCard", false)
            tipBeforeTransaction = extras.getBoolean("tipBeforeTransaction", false)
            isEmv = extras.getBoolean("isEMV")
            performTwoStageContactlessRead = mReaderFactory.reader?.shouldPerformTwoStageContactlessRead() == true
            if (extras.containsKey("saleMode")) {
                mTransactionMode = BundleCompat.getSerializable(extras, "saleMode", TransactionMode::class.java)
                    ?: TransactionMode.SALE
            }
            val extraCard = BundleCompat.getParcelable(extras, "creditCard", CreditCard::class.java)
            if (extraCard != null) {
                mCard = extraCard
            }
            if (extras.containsKey("isTicketActive")) {
                mIsTicketActive = extras.getBoolean("isTicketActive", false)
            }
            mIsTabActive = extras.getBoolean("isTabActive", false)
            val extraReceipt = BundleCompat.getParcelable(extras, "receipt", Receipt::class.java)
            // With a receipt, the transaction is found by the passed id; a missing match is logged
            // unless a ticket is active. Without one, "activeReceipt" becomes the receipt.
            receipt = extraReceipt
            if (extraReceipt != null) {
                transactionId = extras.getLong("transactionId")
                transaction = extraReceipt.getTransactionById(transactionId)
                if (transaction == null && !mIsTicketActive) {
                    leaveTransactionNotFoundOnReceiptBreadcrumb(extraReceipt.id, transactionId)
                }
            } else {
                receipt = BundleCompat.getParcelable(extras, "activeReceipt", Receipt::class.java)
            }
            mIsAfterPreauthCompleteApproved = extras.getBoolean(EXTRA_AFTER_PREAUTH_COMPLETE, false)
            if (extras.containsKey(COMPLETE_PREAUTH_AMOUNT)) {
                completePreauthAmount = Money(extras.getString(COMPLETE_PREAUTH_AMOUNT))
            }
            if (extras.containsKey("authorizedAmount")) {
                authorizedAmount = Money(extras.getString("authorizedAmount"))
            }
            if (mIsTicketActive || mIsTabActive) {
                mActiveTicketReceipt = BundleCompat.getParcelable(extras, "activeReceipt", Receipt::class.java)
            }
            isQuickEmv = extras.getBoolean("isQuickEMV", false)
            proceedAsPartial = extras.getBoolean("proceedAsPartial", false)
            isSplitTender = extras.getBoolean("isSplitTenderTransaction", false)
            isPartialAuth = extras.getBoolean("isPartialAuth", false)
            // Outside sign-only mode paymentAmount is reset, keeping a value only for a split
            // tender that passed one; sign-only keeps what it had.
            if (!onlySign) {
                paymentAmount = if (isSplitTender && extras.containsKey("paymentAmount")) {
                    Money(extras.getString("paymentAmount"))
                } else {
                    null
                }
            }
            if (extras.containsKey("rawName")) {
                val rawName = extras.getString("rawName")
                val transaction = transaction
                if (transaction != null && transaction.customer == null && !rawName.isNullOrBlank() &&
                    !settingsApi.isReceiptOptionsScreenDefault
                ) {
                    Util.formatRawCreditCardName(rawName)
                    initFindCustomerCallback()
                }
            }
            if (extras.containsKey("customer")) {
                mCustomer = BundleCompat.getParcelable(extras, "customer", Customer::class.java)
            }
            if (extras.containsKey("tipsAmount")) {
                selectedTipAmount = BundleCompat.getSerializable(extras, "tipsAmount", Money::class.java)
            }
            // Offline mode replaces saleService and mTransactionServicePost. A missing transaction
            // is built from the extras before the receipt is converted to its offline form.
            if (isOfflineTransaction) {
                saleService = OfflineSaleServiceFactory.getOfflineSaleService()
                mTransactionServicePost = TransactionServicePostFactory.getTransactionServicePost(
                    connectionServiceUtil,
                    this,
                    saleService
                )
                val offlineReceipt = receipt
                if (offlineReceipt != null) {
                    if (transaction == null) {
                        transaction = TransactionUtil.prepareCreditTransactionAsOffline(
                            transactionId,
                            offlineReceipt,
                            extras
                        )
                    }
                    receipt = TransactionUtil.prepareReceiptAsOffline(offlineReceipt)
                }
            }
        }
        saleViewModel.viewEffects.observe(this, saleViewEffectHandler)
    }

    /**
     * Shows the remove-tip link only for a positive amount. The button highlight set by
     * selectOtherTip is left unchanged.
     */
    fun onCustomTipsSelected(customTipAmount: BigDecimal) {
        setTip(customTipAmount)
        updateHeader()
        removeTipView?.visibility = if (customTipAmount > BigDecimal.ZERO) View.VISIBLE else View.GONE
    }

    /**
     * Hands the customer and card to the view model, which answers with
     * PromptApplyCustomerDiscount or a similar effect.
     */
    override fun onExecutePaymentInterruptedLoyaltyRewardAvailableForCustomer(customer: Customer, card: CreditCard) {
        saleViewModel.dispatchEvent(SaleEvent.FoundCustomerForCardWithLoyaltyRewardAvailable(customer, card))
    }

    /** A payment that ended in an error: a reader waiting for the host's answer gets it, so its card session ends. */
    override fun handleErrorState(transactionResponse: TransactionResponse) {
        if (isTransactionRequiredReaderApproval(mCurrentPaymentMode, mCard)) {
            mReaderFactory.sendOnlineProcessResult(
                mTransactionResponse.tlv,
                mResponseCode,
                mTransactionResponse.authCode,
                mTransactionResponse.emvData,
                mTransactionResponse.statusCode
            )
        }
    }

    /**
     * On success, an offline receipt from the response replaces the current one only when a tip
     * was selected. The response's transaction becomes current and is added to the receipt if
     * missing, then saveAndProceed picks the next screen. A failure only re-enables Continue for a
     * retry.
     */
    override fun onCompleted(response: TransactionResponse?, success: Boolean) {
        if (success) {
            if (isOfflineTransaction && response != null) {
                val offlineReceipt = response.mOfflineReceipt
                if (offlineReceipt != null && selectedTipAmount != null) {
                    receipt = offlineReceipt
                }
            }
            if (response != null && response.transaction != null) {
                transaction = response.transaction
                val allSaleTransactions = receipt?.allSaleTransactions
                if (allSaleTransactions != null && !allSaleTransactions.contains(response.transaction)) {
                    receipt?.addTransaction(response.transaction)
                }
            }
            saveAndProceed()
            return
        }
        NABLog.d(LOG_TAG, "onComplete, enabling continue button")
        continueButton.isEnabled = true
    }

    /**
     * Acts only when the stored code was an approval: that approved transaction is reversed on the
     * IO dispatcher and the declined view is shown. A missing transaction throws.
     * mIsReversalTransaction is true while this runs so showError leaves the dialog alone, and an
     * approved reversal makes its receipt the declined receipt.
     */
    protected fun onReversalData(code: TransactionResponse.ResponseCode?) {
        if (TransactionUtil.isTransactionApproved(code)) {
            val reversalTransaction = transaction
                ?: throw NullPointerException("Transaction should not be null in onReversalData")
            mIsReversalTransaction = true
            lifecycleScope.launch {
                val response = withContext(coroutineDispatchers.io) {
                    saleService.processReverse(reversalTransaction, null, false)
                }
                if (response != null) {
                    mTransactionResponse = response
                    if (response.mResponseCode == TransactionResponse.ResponseCode.Approved) {
                        transactionId = response.transactionId
                        val reversedTransaction = mTransactionResponse.transaction
                        if (reversedTransaction != null) {
                            val reversedReceipt = reversedTransaction.receipt
                            declinedReceipt = reversedReceipt
                            if (reversedReceipt != null) {
                                transaction = reversedReceipt.getTransactionById(transactionId)
                                if (transaction == null) {
                                    leaveTransactionNotFoundOnReceiptBreadcrumb(reversedReceipt.id, transactionId)
                                }
                            }
                        }
                    }
                }
                showDeclinedView()
                isPaymentProcessing = false
                killDialog()
                mIsReversalTransaction = false
            }
        }
    }

    /**
     * After clearing, Continue is disabled again only if a signature is needed and the pad is now
     * unsigned. Sign-only mode uses isSignatureRequired, the other modes
     * isSignatureOnScreenRequired.
     */
    private fun onAfterClearSignature() {
        if (onlySign) {
            if (isSignatureRequired()) {
                if (signatureView?.isSigned == true) {
                    return
                }
                NABLog.d(LOG_TAG, "onView, post signature, is required, disable continue button")
                continueButton.isEnabled = false
            }
        } else {
            if (isSignatureOnScreenRequired()) {
                if (signatureView?.isSigned == true) {
                    return
                }
                NABLog.d(
                    LOG_TAG,
                    "onView, post signature, is required, not signed, disable continue button"
                )

                // Hide the clear button after clearing signature
                signatureClear?.visibility = View.GONE

                continueButton.isEnabled = false
                continueButton.setBackgroundResource(R.drawable.selectable_secondary_round_button)
            }
        }
    }

    /**
     * Views are compared by identity, so a view not listed here does nothing. Continue is ignored
     * while a payment is running; otherwise the processing view is shown before the mode-specific
     * proceed.
     */
    override fun onClick(view: View?) {
        when {
            view === continueButton -> {
                if (!isPaymentProcessing) {
                    showProcessingView(mReaderFactory.readerStatus)
                    proceedWithTipsSignature()
                }
            }

            view === tipNone -> onTipsNoneSelected()
            view === tipOneLayout -> onTipsOneSelected()
            view === tipTwoLayout -> onTipsTwoSelected()
            view === tipThreeLayout -> onTipsThreeSelected()
            view === tipOtherButton -> selectOtherTip()
            view === tipClearView || view === removeTipView -> { // this is the cancel when tip is selected
                selectNoTip()
            }

            view === signatureClear -> {
                appendMappedUserAction(UserActions.ACTION_CLEAR_SIGNATURE)
                signatureView?.clear()
                signHereImage?.visibility = View.VISIBLE

                onAfterClearSignature()
            }
        }
    }

    /**
     * An explicit No Tip: zero tip, isTipsSelected true, and the No Tip button highlighted.
     */
    protected fun onTipsNoneSelected() {
        isTipsSelected = true
        appendMappedUserAction(UserActions.ACTION_NO_TIP)
        setTip(BigDecimal.ZERO)
        updateHeader()
        removeTipView?.visibility = View.GONE
        highlightTipButton(tipNone)
    }

    /**
     * Any preset type other than TYPE_MONEY counts as a percent here, and setTip converts it using
     * transactionAmount.
     */
    protected fun onTipsOneSelected() {
        isTipsSelected = true
        appendMappedUserAction(UserActions.ACTION_SELECT_PREDEFINED_TIP)
        isPercent = settingsApi.getTipPresetType(TIP_PRESET_1_INDEX) != TipPresetType.TYPE_MONEY
        setTip(settingsApi.tipPreset1)
        updateHeader()
        removeTipView?.visibility = View.VISIBLE
        highlightTipButton(tipOneLayout)
    }

    protected fun onTipsTwoSelected() {
        isTipsSelected = true
        appendMappedUserAction(UserActions.ACTION_SELECT_PREDEFINED_TIP)
        isPercent = settingsApi.getTipPresetType(TIP_PRESET_2_INDEX) != TipPresetType.TYPE_MONEY
        setTip(settingsApi.tipPreset2)
        updateHeader()
        removeTipView?.visibility = View.VISIBLE
        highlightTipButton(tipTwoLayout)
    }

    protected fun onTipsThreeSelected() {
        isTipsSelected = true
        appendMappedUserAction(UserActions.ACTION_SELECT_PREDEFINED_TIP)
        isPercent = settingsApi.getTipPresetType(TIP_PRESET_3_INDEX) != TipPresetType.TYPE_MONEY
        setTip(settingsApi.tipPreset3)
        updateHeader()
        removeTipView?.visibility = View.VISIBLE
        highlightTipButton(tipThreeLayout)
    }

    /**
     * Declines on this screen use the retail decline view.
     */
    override fun paymentDeclined() {
        showDeclineViewRetail()
    }

    override fun proceedToNextScreen(intent: Intent?, proceedAsPartial: Boolean) {
        startActivityOrSetResult(intent, proceedAsPartial)
    }

    /**
     * Only starts the customer-facing currency prompt with empty default text; the value returned
     * by getText is not used here.
     */
    protected fun promptForCustomTipsOnSecondScreen() {
        lifecycleScope.launch {
            showAwaitingCustomerTipsView()
            mReaderFactory.secondScreenService?.getText(
                getString(R.string.enter_a_tip),
                SecondScreenInputType.CURRENCY,
                "",
                SECOND_SCREEN_TIPS_TIMEOUT
            )
        }
    }

    /**
     * Shows the waiting view at once, then asks the second screen for a signature.
     */
    protected fun promptForSignatureOnSecondScreen() {
        showAwaitingCustomerSignView()
        lifecycleScope.launch {
            mReaderFactory.secondScreenService?.getSignature(SECOND_SCREEN_SIGNATURE_TIMEOUT)
        }
    }

    /**
     * A 100.00 tip limit is sent only when deviceUtil reports the terminal type checked here;
     * other terminals get no limit. The call runs on the IO dispatcher.
     */
    protected fun promptForTipsOnSecondScreen() {
        lifecycleScope.launch {
            showAwaitingCustomerTipsView()
            if (deviceUtil.isPaxE600MTerminal) {
                val maxTipAmount = BigDecimal("100.00")
                withContext(coroutineDispatchers.io) {
                    mReaderFactory.secondScreenService?.getTip(
                        transactionAmount,
                        maxTipAmount,
                        SECOND_SCREEN_TIPS_TIMEOUT
                    )
                }
            } else {
                withContext(coroutineDispatchers.io) {
                    mReaderFactory.secondScreenService?.getTip(
                        transactionAmount,
                        null,
                        SECOND_SCREEN_TIPS_TIMEOUT
                    )
                }
            }
        }
    }

    override fun resetLinkedCustomer() {
        saleViewModel.resetLinkedCustomer()
    }

    /**
     * Decided in order: offline receipt options or close, split tender hand-off, VT tip-only
     * approval, receipt options screen, then a direct save. For VT, handlePaymentApproved does
     * nothing in this class unless a subclass overrides it.
     */
    fun saveAndProceed() {
        if (isOfflineTransaction) {
            if (settingsApi.isReceiptOptionsScreenDefault) {
                ActionFactory.getStartReceiptScreenAction(this, isOfflineTransaction).perform()
                return
            }
            closeProperly()
            return
        }
        if (isSplitTender) {
            proceedToNextScreen(null, proceedAsPartial)
            return
        }
        NABLog.d(
            LOG_TAG,
            """
                isVTTransaction : ${isVTTransaction()}
                isTipProvidedButNotMarkedForVT : ${isTipProvidedButNotMarkedForVT()}
                tipScreenPromptedWithoutSignature : ${isTipPromptedWithoutSignature()}
            """.trimIndent()
        )
        if (isVTTransaction() && isTipProvidedButNotMarkedForVT() && isTipPromptedWithoutSignature()) {
            markTipsApproved()
            handlePaymentApproved(null, null)
            return
        }
        if (settingsApi.isReceiptOptionsScreenDefault) {
            val intent = prepareIntent(Intent(this, receiptOptionsNavHelper.receiptOptionsActivityByTheme()))
            intent.putExtra("returnToTransactionList", getIntent().getBooleanExtra("returnToTransactionList", false))
            proceedToNextScreen(intent, proceedAsPartial)
            return
        }
        saveTransaction(this)
    }

    /**
     * Fills in the sale's linked customer when none was found, then saves and moves on once the
     * task completes.
     */
    override fun saveTransaction(activity: IProcessingActivity?) {
        val callback = object : TaskCallBack {
            override fun taskCancelled() {}
            override fun taskComplete() {
                killDialog()
                proceedToNextScreen(null, proceedAsPartial)
            }

            override fun taskStart() {
                showDialog()
            }
        }
        setCustomerBeforeSaveTransaction()
        mTransactionServicePost?.saveTransaction(callback, transaction, mCustomer)
    }

    /**
     * Percent tips are converted with two-place half-up rounding: 18 on 40.00 gives 7.20. The
     * money value always goes to selectedTipAmount and the cart. The transaction gets the raw
     * percent or the amount, but only when a transaction or pre-auth amount is present.
     */
    fun setTip(tip: BigDecimal) {
        val tipAmount = if (isPercent) {
            val percentValue = tip.divide(BigDecimal(100))
            val amount = transactionAmount
            if (amount != null) {
                Money(percentValue.multiply(amount.toBigDecimal()).setScale(2, RoundingMode.HALF_UP))
            } else {
                Money()
            }
        } else {
            Money(tip)
        }
        selectedTipAmount = tipAmount
        CartApi.setTip(tipAmount, false)
        if (transaction == null && completePreauthAmount == null) {
            return
        }
        if (isPercent) {
            saleService.setTipPercent(transaction, tip)
            return
        }
        saleService.setTipAmount(transaction, selectedTipAmount)
    }

    /**
     * Replaces the decline overlay's action so that its first button closes both the overlay and
     * the screen.
     */
    override fun showDeclineViewSimple() {
        super.showDeclineViewSimple()
        overlayDialogManager.updateDialog { overlayDialog ->
            overlayDialog.actionListener = object : SimpleOverlayDialogActionListener() {
                override fun onAction1Clicked() {
                    overlayDialog.dismiss()
                    finish()
                }
            }
        }
    }

    /**
     * No remove-card view after an approved pre-auth completion.
     */
    override fun shouldDisplayRemoveCardView(): Boolean =
        super.shouldDisplayRemoveCardView() && mIsAfterPreauthCompleteApproved.not()

    /**
     * Read errors restart the reader for another try. A cancel or a pulled card goes to
     * handleCardRemoved. Chip faults show the damaged-card overlay and allow a fallback swipe.
     * TERMINATED records the decline from the stored card's ICC data, and DECLINED and
     * CARD_BLOCKED go to the EMV handlers. The dialog stays up during a reversal.
     */
    override fun showError(cardSwipeResult: CardReadResult?) {
        NABLog.d(LOG_TAG, "showError, enable continue button")
        continueButton.isEnabled = true
        if (!mIsReversalTransaction) {
            killDialog()
        }
        when (cardSwipeResult) {
            CardReadResult.SWIPE_ERROR,
            CardReadResult.UNKNOWN_ERROR,
            -> {
                showOrUpdateSnackBar(getString(R.string.swipe_error_message))
                mReaderFactory.startReader()
            }

            CardReadResult.SWIPE_READ_ERROR -> {
                showOrUpdateSnackBar(getString(R.string.swipe_read_error_message))
                mReaderFactory.startReader()
            }

            CardReadResult.COMMUNICATION_ERROR -> {
                showAlertDialog(R.string.reconnect_card_reader)
                mReaderFactory.startReader()
            }

            CardReadResult.CANCEL,
            CardReadResult.ICC_CARD_REMOVED,
            -> handleCardRemoved()

            CardReadResult.EMV_TRY_AGAIN -> showEmvErrorWithRetry()

            CardReadResult.NO_EMV_APPS,
            CardReadResult.INVALID_ICC_DATA,
            CardReadResult.NOT_ICC,
            -> {
                mIsTransactionDeclined = true
                mIsFallbackSwipe = true
                val config = OverlayDialogConfig.Builder(OverlayDialogType.DAMAGED_CARD)
                    .subtitleRes(R.string.try_again_use_other_payment)
                    .build(resources)
                overlayDialogManager.showOverlayDialog(config, object : SimpleOverlayDialogActionListener() {
                    override fun onAction1Clicked() {
                        overlayDialogManager.dismissOverlayDialog()
                        finish()
                    }
                })
            }

            CardReadResult.CARD_NOT_SUPPORTED -> {
                showSnackBarMessageLong(R.string.emv_card_not_accepted)
                mReaderFactory.startReader()
            }

            CardReadResult.TERMINATED -> {
                val iccData = mDeclinedCard?.iccData
                if (iccData != null) {
                    updateTransactionFromOfflineDeclinedReceipt(baseAmount ?: Money(), selectedTipAmount ?: Money(), iccData)
                }
                paymentDeclined()
                showSnackBarMessageLong(R.string.transaction_terminated)
            }

            CardReadResult.DECLINED -> {
                handleEmvDeclined(this, baseAmount ?: Money(), selectedTipAmount ?: Money())
            }

            CardReadResult.CARD_BLOCKED -> handleEmvCardBlock(this)

            else -> {
            }
        }
    }

    /**
     * An explicit intent always wins and closes this screen. Without one, a partially authorized
     * split tender either ends as partial (receipt options, or print or close) or starts another
     * split. Other split tenders return the receipt, and single tenders print or close.
     */
    override fun startActivityOrSetResult(intent: Intent?, proceedAsPartial: Boolean) {
        if (intent != null) {
            startActivity(intent)
            finish()
            return
        }
        if (isSplitTender) {
            if (isPartialAuthorization(transaction)) {
                if (proceedAsPartial) {
                    if (settingsApi.isReceiptOptionsScreenDefault) {
                        navigateNextScreenAfterApproval(
                            receiptOptionsNavHelper.receiptOptionsActivityByTheme(),
                            transactionId,
                            null,
                            false
                        )
                        return
                    }
                    setResult()
                    printReceiptBySettingOrCloseProperly(false)
                    return
                }
                startSplitTenderForPartialAuthorization(receipt)
                return
            }
            setResult()
            finish()
            return
        }
        printReceiptBySettingOrCloseProperly(false)
    }

    /**
     * Does nothing in this class, so saveAndProceed's VT path only marks tips approved unless a
     * subclass overrides this.
     */
    override fun handlePaymentApproved(response: TransactionResponse?, nextActivity: Class<*>?) {
    }

    /**
     * Empty here, so the taskStart callbacks that call showDialog show nothing unless a subclass
     * overrides it.
     */
    override fun showDialog() {
    }

    /**
     * Signature reminder with a single OK button that just closes it; the caller has already
     * stopped its save path.
     */
    class SignaturePromptsFragment : BaseDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.sign_required)
            builder.setPositiveButton(R.string.ok, null)
            return builder.create()
        }
    }
}
