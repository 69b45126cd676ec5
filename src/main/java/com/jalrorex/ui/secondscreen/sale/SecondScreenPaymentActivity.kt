/*
 * Runs the customer-facing payment screen of a sale on a device with a second screen: it hosts
 * SecondScreenPaymentFragment, offers the tender paths (cash, manual card, gift card, debit, EBT,
 * CitiPay, invoice, split) and drives the card reader and second-screen prompts. One-shot view
 * effects from SaleViewModel are routed by viewEffectObserver to dialogs, customer selection,
 * loyalty prompts or card processing. Cart state is collected through CartStateCollector, which
 * refreshes the shown amount, pushes it to the reader and restarts the reader. onResume picks one
 * path: a tip prompt before the transaction, closing an open tab, starting the reader, or only
 * attaching listeners. onPause may stop the reader. The flags startReaderInOnResume,
 * rewardPromptActive and shouldInteractWithSecondScreen carry state between these paths, so they
 * must be changed together with the code that reads them.
 */
package com.jalrorex.ui.secondscreen.sale

import com.jalrorex.reader.interfaces.showSecondScreenChoice
import com.jalrorex.domain.payments.TransactionMode
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.IntentCompat
import androidx.core.os.BundleCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.asFlow
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivitySecondScreenPaymentBinding
import com.jalrorex.api.CartApi
import com.jalrorex.api.CashDiscountingState
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.Receipt
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.giftcard.GiftCardMode
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.SingleEvent
import com.jalrorex.factory.TipSignActivityFactory
import com.jalrorex.panywhere.presentation.R as PresentationR
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.DialogViewEffect
import com.jalrorex.presentation.viewmodels.ViewEffect
import com.jalrorex.presentation.viewmodels.sale.SaleEvent
import com.jalrorex.presentation.viewmodels.sale.SaleViewEffect
import com.jalrorex.presentation.viewmodels.sale.SaleViewModel
import com.jalrorex.presentation.viewmodels.sale.cart.CartEvent
import com.jalrorex.presentation.viewmodels.sale.cart.CartState
import com.jalrorex.presentation.viewmodels.sale.cart.CartViewModel
import com.jalrorex.presentation.views.interfaces.GiftCardHandler
import com.jalrorex.presentation.views.terminal.sale.giftcard.GiftCardSwipeBottomSheetFragment
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.interfaces.ISecondScreenCallback
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.ui.customer.CustomerListActivity
import com.jalrorex.ui.sale.BaseProcessTaskPromptsFragment
import com.jalrorex.ui.terminal.sale.TerminalCashSaleActivity
import com.jalrorex.ui.terminal.sale.TerminalManualCreditActivity
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.concurrent.atomic.AtomicBoolean

class SecondScreenPaymentActivity : BaseReaderActivity(), GiftCardHandler {
    /**
     * Resolved lazily through Koin's viewModel delegate. The getter below only forwards to it.
     */
    private val cartViewModelLazy: CartViewModel by viewModel()
    private val cartViewModel: CartViewModel
        get() = cartViewModelLazy

    /**
     * Inflated lazily on first access. onCreateActions passes binding.root to setContentView
     * before any other code reads the views.
     */
    internal val binding: ActivitySecondScreenPaymentBinding by viewBinding {
        ActivitySecondScreenPaymentBinding.inflate(layoutInflater)
    }
    /**
     * One-shot flag read by onResume and onPause. Clearing it makes the next onResume skip
     * starting the reader, and while it is false onPause stops the reader. onResume sets it back
     * to true at its end unless it returns early.
     */
    var startReaderInOnResume = true


    private val saleViewModelLazy: SaleViewModel by viewModel()
    private val saleViewModel: SaleViewModel
        get() = saleViewModelLazy

    /**
     * Injected with Koin. The tender paths call restore or update on it before handing the sale to
     * another flow.
     */
    private val cashDiscountingStateLazy: CashDiscountingState by inject()
    private val cashDiscountingState
        get() = cashDiscountingStateLazy

    companion object {
        /**
         * Request code passed by startCustomerSelection. onActivityResult ignores every result
         * that does not carry it.
         */
        const val SELECT_CUSTOMER_REQUEST = 3
        private val TAG = SecondScreenPaymentActivity::class.java.simpleName
    }

    /**
     * debounce is a FlowPreview API, hence the opt-in.
     */
    @OptIn(FlowPreview::class)
    private fun setUpListeners() {
        // Cart states are collected only while the activity is RESUMED. debounce(300L) lets only
        // the last state of a burst through: three changes 100 ms apart produce a single emit 300
        // ms after the last one, so the reader is restarted once rather than three times.
        lifecycleScope.launch {
            cartViewModel.viewState
                .asFlow()
                .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .debounce(300L)
                .collect(CartStateCollector(this@SecondScreenPaymentActivity))
        }
    }

    /**
     * Receives every SaleViewEffect and maps each kind to one handler below.
     */
    private val viewEffectObserver =
        Observer<SingleEvent<ViewEffect>> { viewEffectEvent ->
            NABLog.d(TAG, "saleViewEffectHandler received viewEffect=${viewEffectEvent.peek()}")
            // peek is used only for the log line. The effect dispatched below comes from consume.
            val viewEffect = viewEffectEvent.consume()
            // The when has no else branch, so effect types not listed here are ignored.
            when (viewEffect) {
                is DialogViewEffect -> {
                    showDialogEffect(viewEffect)
                }
                is SaleViewEffect.PromptComplimentarySale -> {
                    promptComplimentarySale()
                }

                is SaleViewEffect.ComplimentarySale -> processComplimentarySale()

                is SaleViewEffect.NotifyCustomerLoyaltyDiscountAvailable -> {
                    promptLoyaltyDiscountAvailable(viewEffect)
                }

                is SaleViewEffect.PromptCustomerSelection -> startCustomerSelection()
                is SaleViewEffect.UpdateCustomerOnTransactionLegacy -> updateCustomerFromLegacy(viewEffect)
                is SaleViewEffect.ProcessTransactionWithCard -> processCardTransaction(viewEffect)
                is SaleViewEffect.PromptApplyCustomerDiscount -> promptApplyCustomerDiscount(viewEffect)
                is SaleViewEffect.PromptCustomerDiscountComplimentarySale -> promptComplimentaryCustomerDiscount()
                is SaleViewEffect.CustomerDiscountVerificationFailed -> handleDiscountVerificationFailed(viewEffect)
                is SaleViewEffect.RestartReader -> {
                    UniversalReaderFactory.restartReader()
                }
            }
        }

    /**
     * Uses the shared dialogCreator, so the dialog is handled like the activity's other dialogs.
     */
    private fun showDialogEffect(effect: DialogViewEffect) {
        effect.dialogContent.display(this, dialogCreator)
    }

    /**
     * Sets up the checkout menu, the toolbar, the test-drive banner, the initial amount, a short
     * loading dialog and the payment fragment.
     */
    private fun setUpViews() {
        with(binding) {
            addMenuProvider(object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    NABLog.d(TAG, "onCreateMenu()")
                    menuInflater.inflate(R.menu.checkout_menu, menu)
                }

                override fun onPrepareMenu(menu: Menu) {
                    NABLog.d(TAG, "onPrepareMenu()")
                    // Runs on every menu preparation, so the instant-funding item follows the
                    // current setting each time the menu is shown.
                    val instantFundingMenuItem = menu.findItem(R.id.action_instant_funding)
                    instantFundingMenuItem.isVisible = settingsApi.isInstantFundingEnabled

                    this@SecondScreenPaymentActivity.setUpDisableTaxOnCartMenuItem(
                        menu.findItem(R.id.actionEnableOrDisableTax),
                        isTicketActive
                    )
                }

                override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                    NABLog.d(TAG, "onMenuItemSelected()")
                    // Returns true only for the two items handled here. Any other item returns
                    // false, so other menu handling can still act on it.
                    when (menuItem.itemId) {
                        R.id.action_instant_funding -> {
                            appendMappedUserAction(UserActions.ACTION_SELECT_INSTANT_FUNDING_SALE)
                            toggleInstantFundingFlagAndIcon(menuItem)
                            return true
                        }

                        R.id.actionEnableOrDisableTax -> {
                            handleTaxDisableOnCartToggle(menuItem)
                            return true
                        }
                    }
                    return false
                }
            })
            // The title is set to an empty string before the toolbar becomes the action bar.
            toolbar.title = getString(R.string.empty_string)
            setSupportActionBar(toolbar)
            toolbar.setNavigationIcon(R.drawable.close_darkblue)
            toolbar.setNavigationOnClickListener { onNavigationClicked(it) }
            if (generalApi.isTestDrive) {
                testDriveBanner.root.visibility = View.VISIBLE
            }
            mReaderStatusTextView = TextView(this@SecondScreenPaymentActivity)
            // Initial amount taken from CartApi. CartStateCollector later overwrites it with
            // totalWithTip on each cart state.
            amountTextView.text = CartApi.getTotal().toDollarString()
            // The loading dialog is dismissed 1000 ms later by a runnable posted on
            // amountTextView. dismissCurrentDialog closes whichever dialog is current at that
            // moment.
            dialogCreator.showProgressDialog(
                context = getContext(),
                message = getString(R.string.loading)
            )
            binding.amountTextView.postDelayed({
                dialogCreator.dismissCurrentDialog()
            }, 1000)

            val fm = supportFragmentManager
            val fragmentTransaction: FragmentTransaction = fm.beginTransaction()
            // When mTransactionMode is null, the fragment is created in TransactionMode.SALE.
            val fragment = SecondScreenPaymentFragment.newInstance(mTransactionMode ?: TransactionMode.SALE)
            // replace swaps out any fragment already in the container rather than stacking a
            // second one.
            fragmentTransaction.replace(R.id.customerPaymentFragmentContainer, fragment)
            fragmentTransaction.commit()
        }
    }

    private fun onNavigationClicked(v: View) {
        cancelPaymentClicked()
    }

    /**
     * Ends the second-screen interaction first, then closes the screen.
     */
    fun cancelPaymentClicked() {
        this@SecondScreenPaymentActivity.cancelSecondScreenInteraction()
        finish()
    }

    /**
     * Cancels the pending second-screen request only when the flag is false, as openSendAsInvoice
     * leaves it. The flag is always left true afterwards.
     */
    private fun cancelSecondScreenInteraction() {
        if (!shouldInteractWithSecondScreen) {
            cancelSecondScreenRequest()
        }
        shouldInteractWithSecondScreen = true
    }

    /**
     * Reads the card, EMV, tab and ticket state from the launch intent. It then builds the views
     * and cart listeners, and only after that subscribes to SaleViewModel effects and attaches the
     * view model to the lifecycle.
     */
    override fun onCreateActions() {
        super.onCreateActions()
        setContentView(binding.root)
        mCallBack = this
        // mCard stays null when the intent has no "creditCard" extra.
        mCard = IntentCompat.getParcelableExtra(intent, "creditCard", CreditCard::class.java)
        isEmv = intent.getBooleanExtra("isEMV", false)
        mIsTabActive = intent.getBooleanExtra("isTabActive", false)
        mIsTicketActive = intent.getBooleanExtra("isTicketActive", false)
        val extras = intent.extras
        // The active ticket receipt is replaced only when the extra is present. Otherwise the
        // current value is kept.
        if (extras != null && extras.containsKey("activeReceipt")) {
            activeTicketReceipt = IntentCompat.getParcelableExtra(intent, "activeReceipt", Receipt::class.java)
            this.activeTicketReceipt = activeTicketReceipt
        }
        // The ticket receipt and ticket flag are written back into the launch intent, so later
        // reads of the intent see the values now held.
        intent.putExtra("activeReceipt", mActiveTicketReceipt)
        intent.putExtra("isTicketActive", mIsTicketActive)
        setUpViews()
        setUpListeners()
        saleViewModel.viewEffects.observe(this, viewEffectObserver)
        lifecycle.addObserver(saleViewModel)
    }

    fun generateQrCode(view: View) {
        openGenerateQrCode()
    }

    /**
     * Each tender button follows this pattern: record the user action, check isAmountOrCartReady,
     * and show the zero-amount snackbar instead when the check fails.
     */
    fun openEbtSnap(view: View?) {
        appendMappedUserAction(UserActions.ACTION_TERMINAL_EBT_SNAP)
        if (isAmountOrCartReady()) {
            openEbtSnap()
        } else {
            showSnackBarMessageLong(R.string.amount_zero_enter_amount)
        }
    }

    fun openCitiPay(view: View?) {
        appendMappedUserAction(UserActions.ACTION_TERMINAL_CITI)
        // Cash discounting state is restored before CitiPay is opened.
        if (isAmountOrCartReady()) {
            restoreCashDiscountingState()
            openCitiPay()
        } else {
            showSnackBarMessageLong(R.string.amount_zero_enter_amount)
        }
    }

    /**
     * Stops the second-screen reader and updates cash discounting before showing the gift card
     * sheet. The matching restore happens in onGiftCardModeResult once an ACCEPT read ends.
     */
    fun openGiftCard(view: View?) {
        if (isAmountOrCartReady()) {
            stopSecondScreenReader()
            updateCashDiscountingState()
            showCardReadUI(GiftCardMode.ACCEPT)
        } else {
            showSnackBarMessageLong(R.string.amount_zero_enter_amount)
        }
    }

    fun openSendAsInvoice(view: View?) {
        if (readerHelper.isSecondScreenAvailable()) {
            // Clearing the flag makes a later cancelSecondScreenInteraction send
            // cancelSecondScreenRequest.
            shouldInteractWithSecondScreen = false
            stopSecondScreenReader()
        }
        this.openSendAsInvoice()
    }

    fun openCashActivity() {
        appendMappedUserAction(UserActions.ACTION_TERMINAL_CASH)
        // Unlike the other tenders, cash is also allowed for a free-item sale.
        if (isAmountOrCartReady() || isFreeItemSaleReady()) {
            stopSecondScreenReader()
            val intent = Intent(this, TerminalCashSaleActivity::class.java)
            // The cash screen gets the linked customer and the ticket and tab state so it can
            // finish the same sale.
            intent.putExtra("customer", mCustomer)
            intent.putExtra("activeReceipt", mActiveTicketReceipt)
            intent.putExtra("isTicketActive", mIsTicketActive)
            intent.putExtra("isTabActive", mIsTabActive)
            startActivity(intent)
        } else {
            showSnackBarMessageLong(R.string.amount_zero_enter_amount)
        }
    }

    fun openManualCCActivity() {
        appendMappedUserAction(UserActions.ACTION_TERMINAL_MANUAL)
        if (isAmountOrCartReady()) {
            restoreCashDiscountingState()
            stopSecondScreenReader()
            // selectedTipAmount is passed as it is and may be null when no tip was chosen.
            startActivity(
                Intent(this, TerminalManualCreditActivity::class.java)
                    .putExtra("saleMode", mTransactionMode)
                    .putExtra("customer", mCustomer)
                    .putExtra("tipsAmount", selectedTipAmount)
            )
        } else {
            showSnackBarMessageLong(R.string.amount_zero_enter_amount)
        }
    }

    private fun restoreCashDiscountingState() {
        cashDiscountingState.restoreCashDiscountingState()
    }

    private fun updateCashDiscountingState() {
        cashDiscountingState.updateCashDiscountingState()
    }

    fun openSplitPayment() {
        splitPaymentButtonClicked()
    }

    fun openDebitPay() {
        appendMappedUserAction(UserActions.ACTION_TERMINAL_DEBIT)
        if (isAmountOrCartReady()) {
            startDebitTransaction()
        } else {
            showSnackBarMessageLong(R.string.amount_zero_enter_amount)
        }
    }

    /**
     * Starting the reader here consists only of registering the reader listener and the
     * second-screen callback.
     */
    override fun commonReaderStartTask(
        readerListener: IReaderListener?,
        secondScreenCallback: ISecondScreenCallback?,
    ) {
        setReaderAndSecondScreenListener(readerListener, secondScreenCallback)
    }

    /**
     * After PIN debit mode ends, the reader is started again only when the customer did not cancel
     * PIN entry and no transaction response exists yet. The start call runs inside a
     * lifecycleScope coroutine.
     */
    override fun exitPinDebitMode() {
        super.exitPinDebitMode()
        shouldInteractWithSecondScreen = true
        if (!pinEntryCancelledByCustomer && mTransactionResponse == null) {
            lifecycleScope.launch {
                startSecondScreenReader()
            }
        }
    }


    private fun startCustomerSelection() {
        // The customer list is asked to return the chosen customer as a result and to show loyalty
        // status on the customer-facing display. The result arrives in onActivityResult with
        // SELECT_CUSTOMER_REQUEST.
        val intent = Intent(getContext(), CustomerListActivity::class.java)
        intent.putExtra("returnSelectedCustomerAsResult", true)
        intent.putExtra("showCustomerLoyaltyStatus", true)
        intent.putExtra("showTransactionCount", false)
        intent.putExtra("useCustomerFacingDisplay", true)
        startActivityForResult(intent, SELECT_CUSTOMER_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode != SELECT_CUSTOMER_REQUEST) {
            return
        }

        // A cancelled result, missing data and a missing customer are only logged. A customer is
        // linked only when the sale has no linked customer yet, so a second result cannot replace
        // the first.
        if (resultCode == Activity.RESULT_CANCELED) {
            NABLog.d(
                TAG,
                "Select customer request cancelled by user"
            )
        } else if (data == null) {
            NABLog.d(TAG, "Expected non-null response for select customer request")
        } else {
            val customer = data.extras?.let {
                BundleCompat.getParcelable(it, "customer", Customer::class.java)
            }
            if (customer == null) {
                NABLog.d(TAG, "Expected non-null customer for successful response!")
            } else if (!saleViewModel.state.value.viewState.customerLinked) {
                handleCustomerSelected(customer)
            }
        }
    }

    /**
     * onActivityResult runs before onResume, so clearing startReaderInOnResume here makes that
     * onResume only attach listeners instead of starting the reader. The flag is then reset to
     * true.
     */
    fun handleCustomerSelected(customer: Customer) {
        NABLog.d(TAG, "Select customer result: $customer")
        saleViewModel.dispatchEvent(SaleEvent.LinkCustomer(customer))
        startReaderInOnResume = false
    }

    private fun updateCustomerFromLegacy(event: SaleViewEffect.UpdateCustomerOnTransactionLegacy) {
        // Keeps the legacy mCustomer field in step with the view model. The cash and manual-card
        // intents read this field.
        mCustomer = event.customer
    }

    /**
     * The merchant screen shows a waiting overlay whose cancel action opens the merchant-side
     * reward dialog. At the same time the customer is asked on the second screen.
     */
    private fun promptApplyCustomerDiscount(event: SaleViewEffect.PromptApplyCustomerDiscount) {
        promptCancelSecondScreenInput(
            cancelAction = { showApplyRewardDialog(this, event) },
            overlayDialogType = OverlayDialogType.AWAITING_CUSTOMER_LOYALTY
        )
        val secondService = get<ISecondScreenService>()
        lifecycleScope.launch(get<CoroutineDispatchers>().io) {

            // The choice prompt runs on the io dispatcher. A failed result falls back to 2, so an error
            // counts as "save for later". Option 1 applies the discount, and 2 or -1 saves it.
            val displayOption = secondService.showSecondScreenChoice(
                title = getString(
                    PresentationR.string.loyalty_discount_reward_available
                ),
                secondChoice = getString(PresentationR.string.loyalty_discount_reward_option_save_for_later),
                firstChoice = getString(
                    PresentationR.string.loyalty_discount_reward_option_apply_discount,
                    event.discountDescription
                ),
                cancellable = if (deviceUtil.isPaxE600MTerminal()) {
                    // On a PAX E600M terminal no go-back option is offered on the second screen.
                    null
                } else {
                    getString(R.string.go_back)
                },
                timeoutSeconds = 100
            ).getOrDefault(2)
            // Results other than 1, 2 and -1 dispatch nothing. This path applies with
            // ApplyCustomerDiscount(false), while the merchant dialog uses the default argument.
            when (displayOption) {
                1 -> saleViewModel.dispatchEvent(SaleEvent.ApplyCustomerDiscount(false))
                2, -1 -> saleViewModel.dispatchEvent(SaleEvent.SaveCustomerDiscountForLater)
            }
        }

    }

    /**
     * Merchant-side fallback for the same choice. The positive button applies the reward with the
     * default argument, and the negative button saves it for later.
     */
    private fun showApplyRewardDialog(
        activity: SecondScreenPaymentActivity,
        event: SaleViewEffect.PromptApplyCustomerDiscount,
    ) = activity.showAlertDialog(
        activity.getString(R.string.reward_available),
        activity.getString(
            R.string.apply_reward_to_purchase,
            event.discountDescription
        ),
        activity.getString(R.string.apply_reward),
        activity.getString(R.string.loyalty_discount_reward_option_save_for_later),
        false,
        { _, _ ->
            activity.saleViewModel.dispatchEvent(SaleEvent.ApplyCustomerDiscount())
        }, { _, _ ->
            activity.saleViewModel.dispatchEvent(SaleEvent.SaveCustomerDiscountForLater)
        }
    )

    /**
     * "Yes" enables the linked customer discount with true. "No" disables it. Each callback
     * dismisses the dialog itself.
     */
    private fun promptComplimentarySale() {
        AlertDialog.Builder(this.getContext())
            .setMessage(R.string.complimentary_sale)
            .setPositiveButton(R.string.yes, ::confirmLinkedCustomerDiscount)
            .setNegativeButton(R.string.no, ::declineLinkedCustomerDiscount)
            .show()
    }

    private fun confirmLinkedCustomerDiscount(dlg: DialogInterface, which: Int) {
        saleViewModel.dispatchEvent(SaleEvent.EnableLinkedCustomerDiscount(true))
        dlg.dismiss()
    }

    private fun declineLinkedCustomerDiscount(dlg: DialogInterface, which: Int) {
        saleViewModel.dispatchEvent(SaleEvent.DisableLinkedCustomerDiscount)
        dlg.dismiss()
    }

    /**
     * Same prompt as promptComplimentarySale, but "yes" applies the customer discount with true
     * and "no" saves it for later.
     */
    private fun promptComplimentaryCustomerDiscount() {
        val yes = getString(R.string.yes)
        showAlertDialog(null, getString(R.string.complimentary_sale), yes,
            getString(R.string.no), false, ::applyCustomerDiscountYes, ::saveCustomerDiscountForLater)
    }

    private fun applyCustomerDiscountYes(dlg: DialogInterface, which: Int) {
        saleViewModel.dispatchEvent(SaleEvent.ApplyCustomerDiscount(true))
        dlg.dismiss()
    }

    private fun saveCustomerDiscountForLater(dlg: DialogInterface, which: Int) {
        saleViewModel.dispatchEvent(SaleEvent.SaveCustomerDiscountForLater)
        dlg.dismiss()
    }

    /**
     * A complimentary sale goes through the cash validation path with no card, a zero balance,
     * splitting off and check set to false.
     */
    private fun processComplimentarySale() {
        val card: CreditCard? = null
        val balance = Money.ZERO
        val isSplitEnabled = false
        val check = false
        validateCashAmountAndProcessTxn(card, balance, isSplitEnabled, check)
    }

    private fun promptLoyaltyDiscountAvailable(
        event: SaleViewEffect.NotifyCustomerLoyaltyDiscountAvailable
    ) {
        // While this flag is true, CartStateCollector still pushes the amount but does not restart
        // the reader, so the second-screen prompt is not interrupted.
        rewardPromptActive.set(true)
        showSnackBarMessageLong(R.string.reward_available)
        val secondService = get<ISecondScreenService>()
        // The cancel action sets this to false once it has reset the second-screen service, so the
        // overlay is not dismissed a second time after the choice returns.
        var waitingDialog = true
        promptCancelSecondScreenInput(
            cancelAction = {
                secondService.resetAndCancel()
                secondService.secondScreenCallback = null
                waitingDialog = false
            },
            overlayDialogType = OverlayDialogType.AWAITING_CUSTOMER_LOYALTY)
        lifecycleScope.launch(get<CoroutineDispatchers>().io) {
            // A failed result becomes 2, so an error saves the reward rather than applying it.
            // Only option 1 enables the discount.
            val displayOption = secondService.showSecondScreenChoice(
                title = getString(
                    PresentationR.string.loyalty_discount_reward_available
                ),
                secondChoice = getString(
                    PresentationR.string.loyalty_discount_reward_option_save_for_later
                ),
                firstChoice = getString(
                    PresentationR.string.loyalty_discount_reward_option_apply_discount,
                    event.discountDescription
                ),
                cancellable = when {
                    !deviceUtil.isPaxE600MTerminal() -> getString(R.string.go_back)
                    else -> null
                },
                timeoutSeconds = 100
            ).getOrDefault(2)

            // Written from the io coroutine and read by the collector on the main thread, hence
            // the AtomicBoolean.
            rewardPromptActive.set(false)
            if (displayOption == 1) {
                saleViewModel.dispatchEvent(SaleEvent.EnableLinkedCustomerDiscount())
            }
            if (waitingDialog) {
                overlayDialogManager.dismissOverlayDialog()
            }
            // Whatever the choice, the reader and second-screen listeners are registered again
            // afterwards.
            commonReaderStartTask(readerListener, this@SecondScreenPaymentActivity.mSecondScreenListener)
        }
    }

    /**
     * Shared by promptLoyaltyDiscountAvailable and CartStateCollector to suppress reader restarts
     * while the reward prompt is up.
     */
    val rewardPromptActive = AtomicBoolean()

    /**
     * Handed to the reader through getReaderListener and commonReaderStartTask. Every callback
     * forwards to the activity's own handler.
     */
    private val readerListener = object : IReaderListener {
        @Suppress("MissingSuperCall")
        override fun onReaderStatusChanged(status: ReaderStatus?) {
            when (status) {
                // A card-check timeout closes the screen. Every other status goes to
                // mReaderListener.
                ReaderStatus.SWIPER_CHECKCARD_TIMEOUT -> finish()
                else -> mReaderListener.onReaderStatusChanged(status)
            }
        }

        override fun getTransactionAmountForReader(): String {
            return this@SecondScreenPaymentActivity.getTransactionAmountForReader()
        }

        override fun onCardRead(resultCode: CardReadResult, creditCard: CreditCard?) {
            this@SecondScreenPaymentActivity.onCardRead(resultCode, creditCard)
        }

        override fun onNoDeviceDetected() {
            this@SecondScreenPaymentActivity.onNoDeviceDetected()
        }

        override fun onPinKeyEntered(pinAsterisk: String) {
            this@SecondScreenPaymentActivity.onPinKeyEntered(pinAsterisk)
        }

        override fun onReaderInfoReturned(
            type: String?,
            code: String?,
            readerVariables: MutableMap<String, String>?,
        ) {
            this@SecondScreenPaymentActivity.onReaderInfoReturned(type, code, readerVariables)
        }

        override fun onRequestPinEntry() {
            this@SecondScreenPaymentActivity.onRequestPinEntry()
        }

        override fun onRequestSelectApplication(applicationList: MutableList<String>?) {
            this@SecondScreenPaymentActivity.onRequestSelectApplication(applicationList)
        }

        override fun onReturnPinEntryResult(
            pinEntryResult: PinEntryResult?,
            readerVariables: MutableMap<String, String>?,
        ) {
            this@SecondScreenPaymentActivity.onReturnPinEntryResult(
                pinEntryResult,
                readerVariables
            )
        }

        override fun onReversalData() {
            this@SecondScreenPaymentActivity.onReversalData()
        }
    }


    /**
     * Returns the same listener instance that commonReaderStartTask registers.
     */
    override fun getReaderListener(): IReaderListener = readerListener

    override fun showCardReadUI(mode: GiftCardMode) {
        // For ACCEPT, when startTipActivityForGiftCard returns true the tip screen takes over and
        // no swipe sheet is shown.
        if (mode == GiftCardMode.ACCEPT && startTipActivityForGiftCard())
            return
        GiftCardSwipeBottomSheetFragment.newInstance(mode)
            .apply {
                // The sheet's listener runs once the read ends and routes to onGiftCardModeResult
                // with the mode it was opened in.
                setListener {
                    onGiftCardModeResult(mode)
                }
            }
            .show(supportFragmentManager, "giftCardSwipeFragment")
    }

    /**
     * Only ACCEPT restores cash discounting and re-registers the listeners, undoing what
     * openGiftCard did before showing the sheet.
     */
    private fun onGiftCardModeResult(mode: GiftCardMode) {
        if (mode == GiftCardMode.ACCEPT) {
            restoreCashDiscountingState()
            setReaderAndSecondScreenListener(readerListener, mSecondScreenListener)
        }
    }

    /**
     * Uses the same fragment tag as showCardReadUI, so isGiftCardSwipeShowing also sees a load
     * sheet. The fragment is returned to the caller, and no result listener is attached here.
     */
    override fun showLoadCardReadUI(
        mode: GiftCardMode,
        amount: Money,
        loadQuantity: Int,
    ): Fragment {
        val fragment = GiftCardSwipeBottomSheetFragment.newInstance(
            mode,
            loadQuantity,
            amount
        )
        fragment.show(supportFragmentManager, "giftCardSwipeFragment")
        return fragment
    }

    /**
     * Shows the failure message as an alert whose positive button continues the payment with the
     * card carried by the event.
     */
    private fun handleDiscountVerificationFailed(event: SaleViewEffect.CustomerDiscountVerificationFailed) {
        DialogContent.AlertDialogContent(message = event.alertDialogContent.message,
            title = event.alertDialogContent.title,
            positiveButtonText = event.alertDialogContent.positiveButtonText,
            positiveAction = { dlog -> processVerificationFailedPayment(event, dlog) })
            .display(this, dialogCreator)
    }

    private fun processVerificationFailedPayment(
        event: SaleViewEffect.CustomerDiscountVerificationFailed,
        dlog: DialogInterface,
    ) {
        // The PROCESSING overlay is shown before the payment starts. onBackPressed ignores back
        // while it is showing.
        overlayDialogManager.showOverlayDialog(
            OverlayDialogConfig.Builder(OverlayDialogType.PROCESSING).build(resources)
        )
        handleCreditCardPayment(event.card)
    }

    /**
     * The interrupted payment is handed to the view model. Its follow-up arrives as view effects
     * through viewEffectObserver.
     */
    override fun onExecutePaymentInterruptedLoyaltyRewardAvailableForCustomer(
        customer: Customer,
        card: CreditCard,
    ) {
        saleViewModel.dispatchEvent(
            SaleEvent.FoundCustomerForCardWithLoyaltyRewardAvailable(customer, card)
        )
    }

    /**
     * Same steps as processVerificationFailedPayment: show the PROCESSING overlay, then pay with
     * the card from the effect.
     */
    private fun processCardTransaction(event: SaleViewEffect.ProcessTransactionWithCard) {
        val card = event.card
        overlayDialogManager.showOverlayDialog(
            OverlayDialogConfig.Builder(OverlayDialogType.PROCESSING).build(resources)
        )
        handleCreditCardPayment(card)
    }

    /**
     * Receives debounced cart states from setUpListeners.
     */
    private inner class CartStateCollector(
        private val activity: SecondScreenPaymentActivity,
    ) : FlowCollector<CartState> {

        /**
         * The amount shown includes the tip. During PIN debit, or once a transaction response
         * exists, the reader is left alone. Otherwise the amount is pushed to the reader, which is
         * restarted unless the reward prompt is active.
         */
        override suspend fun emit(value: CartState) {
            val amount = value.calculatedTotals.totalWithTip
            // Update the Amount UI
            activity.binding.amountTextView.text = amount.toDollarString()

            if (isPinDebitMode() || mTransactionResponse != null) {
                return
            }
            // Pass the most up to date amount to the reader.
            activity.readerHelper.readerFactory.setAmount(amount.toPlainString())

            // If the reward dialog is showing, don't restart the reader.
            if (rewardPromptActive.get()) return

            // Restart the reader.
            activity.readerHelper.readerFactory.restartReader()
        }
    }

    /**
     * Handles the tip screen launched from onResume. Only RESULT_OK with data sets the tip on the
     * cart and refreshes the totals, and that refresh emits a new cart state that reaches
     * CartStateCollector.
     */
    private fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.let {
                selectedTipAmount = Money(it.getStringExtra("tipsAmount"))
                CartApi.setTip(selectedTipAmount, false)
                cartViewModel.dispatchEvent(CartEvent.RefreshCartTotals)
            }
        }
    }

    /**
     * A null tip is replaced with a new Money() before adding.
     */
    private fun addSelectedTip(base: Money): Money =
        Money.add(base, selectedTipAmount ?: Money())

    /**
     * When a tip was chosen before the transaction and a cart state exists, the reader amount is
     * the cart total plus the tip: a total of 20.00 with a 3.00 tip gives 23.00. Otherwise the
     * base class amount is used.
     */
    override fun getAmountForReader(): Money =
        when {
            selectedTipAmount != null && settingsApi.tipBeforeTransaction ->
                cartViewModel.viewState.value?.let {
                    addSelectedTip(it.calculatedTotals.total)
                }
            else -> null
        } ?: super.getAmountForReader()

    override fun onResume() {
        // The cart is hidden on the second screen while this screen is in front. onPause shows it
        // again.
        CartApi.setShowCartOnSecondScreen(false)
        super.onResume()
        // The first matching branch wins. The tip and tab branches return early, skipping the flag
        // reset and resumeDebitTransaction.
        when {
            // If the user is in pre-auth mode do not prompt for a tip.
            !isPreAuth() && mDeviceUtil.isPaxESeriesTerminal() && settingsApi.tipBeforeTransaction && !tipPrompted() && settingsApi.tipEnabled -> {
                Intent(
                    this@SecondScreenPaymentActivity,
                    TipSignActivityFactory.getTipSignActivityByTheme(null, false)
                ).apply {
                    putExtra("creditCard", mCard)
                    putExtra("receipt", receipt)
                    putExtra("isTicketActive", mIsTicketActive)
                    putExtra("isTabActive", mIsTabActive)
                    putExtra("activeReceipt", mActiveTicketReceipt)
                    putExtra("isEMV", isEmv)
                    putExtra("isSplitTenderTransaction", false)
                    putExtra("paymentAmount", CartApi.getTotal().toPlainString())
                    putExtra("tipBeforeTransaction", true)
                    prepareCommonIntent(this)

                    // Left false by the early return, so the onPause that follows the launch stops
                    // the reader.
                    startReaderInOnResume = false
                    tipActivityLauncher.launch(this)
                }
                return
            }

            // With an open tab the payment is credit. Online, it either shows the tip screen or
            // closes the tab with a zero tip. Offline, it shows a connection error.
            isTabOpened() -> {
                mCurrentPaymentMode = PayMode.CREDIT
                if (connectivityVerifier.isConnectedToInternet) {
                    if (isTipOnScreenRequired()
                        && settingsApi.isPaymentAndTipsTogetherAllowed
                    ) {
                        startTipActivity(null)
                    } else {
                        executeCloseTabPaymentTask(
                            ticketTabToClose,
                            activeTicketReceipt,
                            Money.ZERO,
                            this
                        )
                    }
                } else {
                    showProcessResultPrompt(
                        BaseProcessTaskPromptsFragment.DialogId.CONNECTION_ERROR,
                        mTransactionResponse
                    )
                }
                return
            }

            // The reader is started only when the flag allows it, a second screen exists and no
            // gift card sheet is showing.
            startReaderInOnResume && readerHelper.isSecondScreenAvailable() &&
                    !isGiftCardSwipeShowing() -> {
                commonReaderStartTask(readerListener, mSecondScreenListener)
            }

            // Otherwise listeners are re-registered without starting the reader. While a gift card
            // sheet is showing, neither happens.
            !isGiftCardSwipeShowing() -> {
                setReaderAndSecondScreenListener(readerListener, mSecondScreenListener)
            }
        }
        // Reset here so only one resume is affected by a cleared flag.
        startReaderInOnResume = true
        resumeDebitTransaction()
    }

    override fun onPause() {
        CartApi.setShowCartOnSecondScreen(true)
        super.onPause()
        performAppPauseTask()
        // The reader is stopped only when startReaderInOnResume is false, for example after the
        // tip branch of onResume, and never while a gift card sheet is up.
        if (readerHelper.isSecondScreenAvailable() &&
            !isGiftCardSwipeShowing() &&
            !startReaderInOnResume
        ) {
            commonReaderStopTask()
        }
    }

    /**
     * Finds either gift card sheet by the tag both of them use.
     */
    private fun isGiftCardSwipeShowing() =
        supportFragmentManager.findFragmentByTag("giftCardSwipeFragment") != null

    /**
     * Registered in a field initializer, so registration happens when the activity is constructed,
     * before it is started.
     */
    private val tipActivityLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { onActivityResult(it) }

    override fun resetLinkedCustomer() {
        saleViewModel.resetLinkedCustomer()
    }

    override fun onBackPressed() {
        // Back is ignored while an approved, partial-approval, processing, PIN-entry or
        // demo-approved overlay is showing. Otherwise the second-screen interaction is cancelled
        // before the default back handling.
        if (!overlayDialogManager.isOverlayDialogType(OverlayDialogType.APPROVED) &&
            !overlayDialogManager.isOverlayDialogType(OverlayDialogType.PARTIAL_APPROVAL) &&
            !overlayDialogManager.isOverlayDialogType(OverlayDialogType.PROCESSING) &&
            !overlayDialogManager.isOverlayDialogType(OverlayDialogType.ENTER_PIN) &&
            !overlayDialogManager.isOverlayDialogType(OverlayDialogType.APPROVED_DEMO)
        ) {
            cancelSecondScreenInteraction()
            super.onBackPressed()
        }
    }
}
