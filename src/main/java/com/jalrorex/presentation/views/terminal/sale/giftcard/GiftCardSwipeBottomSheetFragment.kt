/*
 * Runs one gift card operation from a card swipe: a sale, a load, a balance inquiry or a refund,
 * with GiftCardSwipeViewModel doing the work and this bottom sheet showing each UI state it emits.
 * newInstance puts the mode, transaction amounts, optional earlier receipt and load quantity in
 * the arguments bundle. They are read lazily and passed to the view model in onCreate, and the
 * manual entry activity gets the same values as intent extras. For most one-shot parts of a state,
 * such as the PIN prompt, the errors and the processing dialog, emit shows the item and then calls
 * the matching view model acknowledgement. A sale result opens an approved, partial-approval or
 * declined overlay, whose actions print, reverse or navigate home through the nav helper picked by
 * mode.
 */
package com.jalrorex.presentation.views.terminal.sale.giftcard

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.jalrorex.api.CartApi
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.util.Extensions
import com.jalrorex.core_ui.util.CommonDialogCreator
import com.jalrorex.data.common.TransactionAmountDataModel
import com.jalrorex.data.giftcard.getResponseCodeEnum
import com.jalrorex.data.giftcard.toReceipt
import com.jalrorex.data.giftcard.toTransactionResponseCode
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.giftcard.GiftCardBalanceInquiryResult
import com.jalrorex.domain.giftcard.GiftCardMode
import com.jalrorex.domain.giftcard.GiftCardRefundResult
import com.jalrorex.domain.giftcard.GiftCardSaleResult
import com.jalrorex.domain.giftcard.GiftCardType
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.GiftCardSwipeFragmentBinding
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogManager
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.model.OverlayDialogContent
import com.jalrorex.presentation.model.OverlayDialogContent.Companion.display
import com.jalrorex.presentation.model.SnackbarContent
import com.jalrorex.presentation.string.ContextString
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.string.textOnly
import com.jalrorex.presentation.util.UiStateFlowCollector
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.giftcard.GiftCardResult
import com.jalrorex.presentation.viewmodels.giftcard.GiftCardSwipeViewModel
import com.jalrorex.presentation.views.BaseBottomSheetDialogFragment
import com.jalrorex.presentation.views.interfaces.NavHelperType
import com.jalrorex.presentation.views.interfaces.TransactionNavHelper
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.printer.model.ReceiptOptionInfo
import com.jalrorex.reader.utils.ReaderHelper
import com.jalrorex.usecase.printing.PrintReceipt
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getDefaultScope
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

/**
 * Implements UiStateFlowCollector, so the fragment itself is passed to collect and emit receives
 * every state the view model publishes.
 */
class GiftCardSwipeBottomSheetFragment :
    BaseBottomSheetDialogFragment(R.layout.gift_card_swipe_fragment),
    UiStateFlowCollector<GiftCardSwipeViewModel.GiftCardSwipeUiState> {

    private val binding: GiftCardSwipeFragmentBinding by viewBinding(GiftCardSwipeFragmentBinding::bind)
    /**
     * Holds the PIN AlertDialog so the keyboard Done handler inside showPinDialog can close it;
     * each new PIN prompt replaces it.
     */
    private var dialog: Dialog? = null

    /**
     * Read on first use, which happens in onCreate when the view model is created, so a missing
     * mode throws IllegalStateException with this message as soon as the fragment is created.
     */
    private val giftCardMode by lazy {
        checkNotNull(arguments?.let { BundleCompat.getSerializable(it, MODE_KEY, GiftCardMode::class.java) }) {
            "A gift card mode was not specified."
        }
    }

    /**
     * requireArguments throws if there is no bundle at all, and checkNotNull throws if the bundle
     * lacks the amounts key.
     */
    private val transactionAmounts by lazy {
        checkNotNull(BundleCompat.getParcelable(
            requireArguments(),
            TRANSACTION_AMOUNTS_KEY,
            TransactionAmountDataModel::class.java
        )) {
            "Transaction amounts were not specified."
        }
    }

    /**
     * Null when no earlier receipt was passed; a sale then builds its receipt from the new
     * transaction only.
     */
    private val receipt by lazy {
        arguments?.let { BundleCompat.getParcelable(it, RECEIPT_KEY, Receipt::class.java) }
    }

    private val dialogCreator: CommonDialogCreator by inject()
    private val overlayManager: OverlayDialogManager by inject()

    /**
     * Falls back to 1 both when the key is missing and when there are no arguments.
     */
    private val loadQuantity by lazy {
        arguments?.getInt(LOAD_QUANTITY_KEY, 1) ?: 1
    }

    private val dispatchers: CoroutineDispatchers by inject()
    private val readerHelper: ReaderHelper by inject()
    private val generalApi: GeneralApi by inject()

    /**
     * The nav helper type passed to the view model follows the same mode test as navHelper below,
     * so both resolve the same qualifier: SPLIT_TRANSACTION for split payments, DEFAULT for every
     * other mode.
     */
    private val viewModel: GiftCardSwipeViewModel by viewModel {
        parametersOf(if (giftCardMode == GiftCardMode.SPLIT_PAYMENT) NavHelperType.SPLIT_TRANSACTION else NavHelperType.DEFAULT)
    }

    /**
     * Resolved from the Koin default scope on first navigation, not at construction.
     */
    private val navHelper: TransactionNavHelper by lazy {
        if (giftCardMode == GiftCardMode.SPLIT_PAYMENT) {
            getDefaultScope().get(named(NavHelperType.SPLIT_TRANSACTION))
        } else {
            getDefaultScope().get(named(NavHelperType.DEFAULT))
        }
    }

    /**
     * Set in the initializer so the value is in place before any lifecycle callback of the base
     * class runs.
     */
    init {
        useDialog = false
    }

    /**
     * Registered as a property initializer because AndroidX requires registerForActivityResult to
     * be called before the fragment reaches the created state. Only RESULT_OK reports true; a
     * cancel or any other code reports false.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        viewModel.handleManualGiftCardEntryResult(it.resultCode == RESULT_OK)
    }

    override fun inflateView(): View {
        // Inflated with a null parent and without attaching, so the returned root has no parent
        // yet.
        return GiftCardSwipeFragmentBinding.inflate(layoutInflater, null, false).root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            // Runs once for each onCreate, so a recreated fragment initializes the view model
            // again with the same arguments.
            viewModel.initialize(giftCardMode, transactionAmounts, receipt, loadQuantity)
        }
        lifecycleScope.launch {
            // Collection starts on every resume and is cancelled on pause, so emit runs only while
            // the sheet is resumed. A state that changes while paused is rendered when the sheet
            // resumes.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect(this@GiftCardSwipeBottomSheetFragment)
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The view model is told first, before the base class finishes the dismissal.
        viewModel.onDismiss()
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The activity gets the same three values under the same keys as the fragment arguments;
        // its result comes back through resultLauncher.
        binding.manualEnterGiftCard.setOnClickListener {
            resultLauncher.launch(Intent(context, ManualGiftCardActivity::class.java).apply {
                putExtra(MODE_KEY, giftCardMode)
                putExtra(TRANSACTION_AMOUNTS_KEY, transactionAmounts)
                putExtra(RECEIPT_KEY, receipt)
            })
        }

        // The overlay manager must have the child fragment manager before any overlay is shown
        // from emit.
        overlayManager.dialogFragmentManager = childFragmentManager
        // Both helpers observe the view lifecycle rather than the fragment lifecycle, so they
        // follow the view as it is created and destroyed.
        viewLifecycleOwner.lifecycle.apply {
            addObserver(dialogCreator)
            addObserver(overlayManager)
        }
    }

    override suspend fun emit(value: GiftCardSwipeViewModel.GiftCardSwipeUiState): Unit = with(value) {
        // goHome wins over everything else in the state: nothing below is rendered.
        if (goHome) {
            startActivity(navHelper.navigateHome())
            return
        }
        dialogContent?.display(requireContext(), dialogCreator)
        overlayDialogContent?.display(overlayManager)
        // Each one-shot item is acknowledged right after it is shown, so the next emitted state
        // clears it and the item is not shown again on the next collection.
        printStatus?.let {
            showPrintStatus(it)
            viewModel.printStatusShown()
        }
        if (showPinPrompt) {
            showPinDialog(giftCardType)
            viewModel.pinPromptShown()
        }
        if (showCardReadError) {
            showCardSwipeError()
            viewModel.cardReadErrorShown()
        }
        if (showNoConnectivityError) {
            showNoConnectivityError()
            viewModel.noConnectivityErrorShown()
        }
        processingMsg?.let {
            showProcessingDialog(
                getString(it)
            )
            viewModel.processingShown()
        }
        // Dismisses whichever dialog dialogCreator holds at this moment, normally the progress
        // dialog shown above.
        if (dismissProcessingDialog) {
            dialogCreator.dismissCurrentDialog()
            viewModel.processingDismissed()
        }
        // A finished load closes the sheet, and a finished print goes home. Both return early, so
        // result handling and the prompt text below are skipped for that state.
        if (giftCardLoadComplete) {
            dismissAllowingStateLoss()
            return
        }
        if (printingComplete) {
            startActivity(navHelper.navigateHome())
            return
        }
        // Once shown, the quantity label stays visible; nothing here hides it again.
        cardLoadMessage?.let {
            binding.giftCardQuantities.visibility = View.VISIBLE
            binding.giftCardQuantities.text = it.getString(requireContext())
        }

        // A null result, or any other subtype, falls to the else branch and does nothing. Every
        // Success result, a refund included, is marked handled after dispatch so it is not
        // processed twice.
        when (giftCardResult) {
            is GiftCardResult.Error -> {
                showGiftCardError(giftCardResult)
                viewModel.giftcardResultHandled()
            }

            is GiftCardResult.Success -> {
                when (val result = giftCardResult.result) {
                    is GiftCardSaleResult -> {
                        handleSaleResult(result)
                    }

                    is GiftCardBalanceInquiryResult -> {
                        showBalanceInquiryResult(result)
                    }

                    is GiftCardRefundResult -> {
                        // Refunds need no handling here.
                    }
                }
                viewModel.giftcardResultHandled()
            }

            else -> Unit
        }

        // Reapplied on every state that gets this far: LOAD mode asks for a swipe to load funds,
        // and every other mode shows the generic swipe prompt.
        binding.swipeGiftCardPrompt.setText(
            if (mode == GiftCardMode.LOAD) {
                R.string.swipe_gift_card_to_load_funds
            } else {
                R.string.swipe_gift_card_now
            }
        )
    }

    private fun showBalanceInquiryResult(result: GiftCardBalanceInquiryResult) {
        // Returns without showing anything if the fragment is no longer attached.
        val context = context ?: return
        val responseCode = result.responseCode.toTransactionResponseCode()
        when (responseCode) {
            TransactionResponse.ResponseCode.Approved -> {
                // The second-screen call runs on the IO dispatcher and does not hold up the dialog
                // below. The safe call skips it when there is no second screen service.
                lifecycleScope.launch(dispatchers.io) {
                    // Show the balance on the second screen, if there is one.
                    readerHelper.readerFactory.secondScreenService?.showGiftCardBalanceView(
                        getString(R.string.balance_inquiry),
                        getString(
                            R.string.balance_template,
                            result.availableBalance.toDollarString()
                        ),
                        null,
                        60
                    )
                }

                // With a printer online and selected, a second button offers printing; otherwise
                // only an OK alert is shown.
                if (getDefaultScope().get<IPrinterApi>().isAnyPrinterOnlineAndSelected()) {
                    dialogCreator.showBasicDialog(
                        context,
                        getString(R.string.balance_inquiry),
                        getString(
                            R.string.balance_template,
                            result.availableBalance.toDollarString()
                        ),
                        getString(R.string.ok),
                        getString(R.string.print_balance),
                        false,
                        { _, _ ->
                            startActivity(navHelper.navigateHome())
                            // The navigation is started before the sheet is dismissed, and state
                            // loss is allowed so a dismissal after the state is saved does not
                            // throw.
                            dismissAllowingStateLoss()
                        },
                        { _, _ ->
                            val creditCard = viewModel.uiState.value.creditCard
                            // Printing uses the card stored in the current UI state; if no card is
                            // stored, the print button does nothing.
                            if (creditCard != null) {
                                viewModel.printBalance(result.availableBalance, creditCard)
                            }
                        }
                    )
                } else {
                    DialogContent.AlertDialogContent(
                        message = stringRes(
                            R.string.balance_template,
                            result.availableBalance.toDollarString()
                        ),
                        title = stringRes(R.string.balance_inquiry),
                        positiveButtonText = stringRes(R.string.ok),
                        positiveAction = {
                            startActivity(navHelper.navigateHome())
                            dismissAllowingStateLoss()
                        }
                    ).display(context, dialogCreator)
                }
            }

            else -> {
                // Any response other than Approved shows the status message. Its OK button
                // navigates home but, unlike the approved path, does not dismiss the sheet.
                dialogCreator.showBasicDialog(
                    context,
                    getString(R.string.general_error),
                    result.statusMessage,
                    getString(R.string.ok),
                    false,
                    { _, _ ->
                        startActivity(navHelper.navigateHome())
                    }
                )
            }
        }
    }

    private fun handleSaleResult(result: GiftCardSaleResult) {
        // The response code decides between the approved path, with an optional partial-approval
        // branch, and the declined path. Each path gives an overlay config and a listener to show
        // at the end.
        val responseCode = result.entity.transactionResponse.getResponseCodeEnum()
        val (dialogConfig, listener) = when (responseCode) {
            TransactionResponse.ResponseCode.Approved -> {
                // If the user has two screens, show the dialog with the balance on the second screen.
                lifecycleScope.launch(dispatchers.io) {
                    readerHelper.readerFactory.secondScreenService?.showGiftCardBalanceView(
                        getString(R.string.approved),
                        getString(
                            R.string.balance_template,
                            Extensions.toMoney(result.receipt.availableBalance).toDollarString()
                        ),
                        null,
                        60
                    )
                }

                // Add the transactions of the earlier receipt, if any, to the new receipt
                val receipt = result.receipt.toReceipt(result.entity).apply {
                    // The earlier receipt's cash and card transactions are appended after the new
                    // card transaction, so first() below still refers to the transaction just
                    // approved.
                    this@GiftCardSwipeBottomSheetFragment.receipt?.let {
                        cashTransactions.addAll(it.cashTransactions)
                        creditCardTransactions.addAll(it.creditCardTransactions)
                    }
                }

                // Requires at least one card transaction on the merged receipt, since first()
                // throws NoSuchElementException on an empty list.
                if(receipt.creditCardTransactions.first().isPartialAuthorization){
                    // In terminal mode the partial-approval overlay has only the reverse action,
                    // and that action does not navigate. Otherwise the overlay also shows the
                    // amount due, an accept-another-payment action and a reverse-then-home action.
                    val overlayDialogContent = if(generalApi.isTerminalMode){
                        OverlayDialogContent(
                            config = OverlayDialogType.PARTIAL_APPROVAL,
                            subtitle = stringRes(R.string.terminal_approved_s, receipt.creditCardTransactions.first().authorizedAmount),
                            action2 = {
                                viewModel.reverseTheSale(receipt.creditCardTransactions.first())
                            }
                        )
                    }
                    else{
                        OverlayDialogContent(
                            config = OverlayDialogType.PARTIAL_APPROVAL,
                            title = stringRes(R.string.due_s, receipt.creditCardTransactions.first().dueAmount),
                            subtitle = stringRes(R.string.terminal_approved_s, receipt.creditCardTransactions.first().authorizedAmount),
                            tertiaryTitle = if(receipt.creditCardTransactions.first().isContactEMV){
                                // The remove-card line appears only for a contact EMV read; other
                                // reads get empty text.
                                stringRes(R.string.emv_remove_card)
                            }
                            else {
                                textOnly("")
                            },
                            action1Text = stringRes(R.string.accept_another_payment),
                            action1 = {
                                lifecycleScope.launch {
                                    showPartialAuthDialogAcceptAction(receipt = receipt, result = result)
                                }
                            },
                            action2 = {
                                lifecycleScope.launch {
                                    showPartialAuthDialogReverseAction(receipt = receipt.creditCardTransactions.first())
                                }
                            }
                        )
                    }

                    overlayDialogContent.display(overlayManager)

                    // The partial-approval overlay replaces the approved one, so returning here
                    // skips showOverlayDialog at the end.
                    return
                }

                // The APPROVED overlay's Continue button prints if auto-print applies, then goes
                // home.
                OverlayDialogConfig.Builder(OverlayDialogType.APPROVED)
                    .subtitle(getString(R.string.balance_template, receipt.availableBalance))
                    .action1TextRes(R.string.continue_caps)
                    .build(requireContext().resources) to object : SimpleOverlayDialogActionListener() {
                    override fun onAction1Clicked() {
                        lifecycleScope.launch {
                            showApprovedDialogContinueAction(receipt = receipt, result = result)
                        }
                    }
                }
            }

            else -> {
                // Only a Declined code shows the processor's status message; any other code that
                // is not Approved shows the generic error. Continue just dismisses the sheet.
                val config = OverlayDialogConfig.Builder(OverlayDialogType.DECLINED)
                    .titleRes(R.string.card_declined_short)
                    .subtitle(
                        if (responseCode == TransactionResponse.ResponseCode.Declined) {
                            result.entity.transactionResponse.statusMessage
                        } else {
                            getString(R.string.general_error)
                        }
                    )
                    .build(requireContext().resources) to object : SimpleOverlayDialogActionListener() {
                    override fun onAction1Clicked() {
                        dismissAllowingStateLoss()
                    }
                }
                config
            }
        }

        // Shows the approved or declined pair; the partial-approval path has already returned
        // before this line.
        overlayManager.showOverlayDialog(dialogConfig, listener)
    }

    /**
     * printReceipt suspends, so navigation home waits until printing has finished.
     */
    private suspend fun showApprovedDialogContinueAction(receipt: Receipt, result: GiftCardSaleResult) {
        if (shouldAutoPrint()) {
            printReceipt(
                receipt = receipt,
                transaction = receipt.creditCardTransactions.first()
            )
        }
        startActivity(navHelper.navigateHome())
    }

    /**
     * Same steps as the approved Continue action: an optional print of the first card transaction,
     * then home.
     */
    private suspend fun showPartialAuthDialogAcceptAction(receipt: Receipt, result: GiftCardSaleResult) {
        if (shouldAutoPrint()) {
            printReceipt(
                receipt = receipt,
                transaction = receipt.creditCardTransactions.first()
            )
        }
        startActivity(navHelper.navigateHome())
    }

    private suspend fun showPartialAuthDialogReverseAction(receipt: ReceiptCreditCardTransaction) {
        // The sale is reversed whether or not auto-print applies; nothing is printed for it.
        viewModel.reverseTheSale(receipt)
        // Called after reverseTheSale returns; this function does not wait for the reversal itself
        // to finish.
        startActivity(navHelper.navigateHome())
    }

    /**
     * The copy count comes from the printer settings at call time, and null is passed as the first
     * request argument.
     */
    private suspend fun printReceipt(receipt: Receipt, transaction: ReceiptTransaction) {
        PrintReceipt(requireContext()).run(
            PrintReceipt.PrintReceiptRequest(
                null,
                receipt,
                transaction,
                receiptOption = ReceiptOptionInfo(viewModel.printerApi.numberCopies)
            )
        )
    }

    private fun shouldAutoPrint(): Boolean {
        // All three conditions must hold, and they are read at the moment of the call. The &&
        // chain stops at the first false one, so with printer support off the printer status is
        // never queried.
        return viewModel.settingsApi.isPrinterSupportEnabled
                && viewModel.settingsApi.receiptAutoPrintEnabled
                && viewModel.printerApi.isAnyPrinterOnlineAndSelected()
    }

    /**
     * Returns if detached; OK restarts the reader so the user can swipe again.
     */
    private fun showCardSwipeError() {
        val context = context ?: return
        context.let {
            dialogCreator.showBasicDialog(
                context,
                getString(R.string.card_swipe_error_title),
                getString(R.string.card_swipe_error_message),
                getString(R.string.ok),
                false
            ) { _, _ -> viewModel.restartReader() }
        }
    }

    /**
     * Shows the no-internet message through dialogCreator; it returns if detached.
     */
    private fun showNoConnectivityError() {
        val context = context ?: return
        context.let {
            dialogCreator.showBasicDialog(
                context,
                getString(R.string.no_internet),
                true,
                null
            )
        }
    }

    /**
     * Both the keyboard Done action and OK send the PIN and start processing only when
     * type.isPinValid accepts it. An invalid PIN just closes the dialog with nothing sent.
     */
    private fun showPinDialog(type: GiftCardType) {
        val context = context ?: return
        val input = EditText(context).apply {
            hint = context.getString(R.string.pin)
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            // The length cap comes from the card type, so the limit differs for each GiftCardType.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(type.pinMaxLength))
            setTextColor(ContextCompat.getColor(context, R.color.black))
            textSize = 16f
            // LayoutParams has no setPadding, so the call inside this apply resolves to the
            // EditText, and the padding ends up on the input field.
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                val padding = context.resources.getDimensionPixelSize(R.dimen.normal)
                setPadding(padding, padding, padding, padding)
            }
            imeOptions = EditorInfo.IME_ACTION_DONE
            // The action id is ignored, so any editor action submits. The dialog is dismissed
            // before the text is read, and returning true consumes the action.
            setOnEditorActionListener { _, _, _ ->
                dialog?.dismiss()
                val pin = this.text.toString()
                if (type.isPinValid(pin)) {
                    viewModel.pinEntered(pin)
                    viewModel.processTransaction()
                }
                true
            }
        }

        // Not cancelable, so back or an outside tap cannot close it; Cancel calls
        // attemptProcessTransaction instead of sending a PIN.
        dialog = AlertDialog.Builder(context)
            .setTitle(R.string.enter_pin)
            .setView(input)
            .setPositiveButton(R.string.ok) { _, _ ->
                val pin = input.text.toString()
                if (type.isPinValid(pin)) {
                    viewModel.pinEntered(pin)
                    viewModel.processTransaction()
                }
            }
            .setNegativeButton(R.string.cancel) { _, _ -> viewModel.attemptProcessTransaction() }
            .setCancelable(false)
            .show()
    }

    private fun showPrintStatus(msg: ContextString) {
        // The snackbar is attached through the view binding, so it needs the view to exist.
        SnackbarContent(msg).display(binding)
    }

    private fun showProcessingDialog(msg: String) {
        val context = context ?: return
        // Shown through dialogCreator so that dismissCurrentDialog in emit can close it later.
        dialogCreator.showProgressDialog(context, msg)
    }

    /**
     * Falls back to the try-again text when the error has no message; OK starts the reader again.
     */
    private fun showGiftCardError(giftCardResult: GiftCardResult.Error) {
        val context = context ?: return
        context.let {
            dialogCreator.showBasicDialog(
                context,
                getString(R.string.error),
                giftCardResult.errorMsg ?: getString(R.string.error_try_again),
                getString(R.string.ok),
                false
            ) { _, _ -> viewModel.startReader() }
        }
    }

    companion object {

        /**
         * These keys are shared by the fragment arguments and the manual entry intent extras, so
         * renaming one affects both.
         */
        private const val MODE_KEY = "mode"
        private const val TRANSACTION_AMOUNTS_KEY = "transaction_amounts"
        private const val RECEIPT_KEY = "receipt"
        private const val LOAD_QUANTITY_KEY = "load_quantity"

        /**
         * Create a new gift card swipe bottom sheet fragment with the given mode, load quantity,
         * transaction amounts and optional receipt.
         */
        @JvmOverloads
        @JvmStatic
        fun newInstance(
            mode: GiftCardMode,
            loadQuantity: Int = 1,
            amount: Money = CartApi.getTotal(false),
            subTotalAmount: Money = CartApi.getSubtotal(),
            totalAmount: Money = CartApi.getTotal(false),
            tax: Money? = CartApi.getTax(),
            tip: Money? = CartApi.getTip(),
            orderDiscounts: Money? = CartApi.getCartLevelDiscountTotal(),
            serviceFeeAmount: Money? = null,
            receipt: Receipt? = null
        ) = GiftCardSwipeBottomSheetFragment().apply {
            // Cart defaults are read when newInstance is called, not when the sheet opens. For
            // example, newInstance(GiftCardMode.LOAD) stores load quantity 1, puts the cart total
            // from getTotal(false) in both amount and totalAmount, and passes null for the service
            // fee. Nullable amounts stay null rather than becoming zero.
            arguments = bundleOf(
                MODE_KEY to mode,
                LOAD_QUANTITY_KEY to loadQuantity,
                TRANSACTION_AMOUNTS_KEY to TransactionAmountDataModel(
                    amount.toBigDecimal(),
                    subTotalAmount.toBigDecimal(),
                    totalAmount.toBigDecimal(),
                    tax?.toBigDecimal(),
                    tip?.toBigDecimal(),
                    orderDiscounts?.toBigDecimal(),
                    serviceFeeAmount = serviceFeeAmount?.toBigDecimal()
                ),
                RECEIPT_KEY to receipt
            )
        }

        /**
         * Keeps every default of the main overload and passes the ticket as the earlier receipt.
         */
        @JvmStatic
        fun newInstance(
            mode: GiftCardMode,
            ticket: Receipt
        ) = newInstance(mode, receipt = ticket)

        /**
         * A public tag, so callers can show and find the sheet under the same name.
         */
        const val FRAGMENT_TAG = "giftCardSwipeFragment"
    }
}
