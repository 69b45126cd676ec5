/*
 * Shows the payment-method screen hosted by SecondScreenPaymentActivity and forwards each payment
 * tile tap to that activity. On PAX E-series terminals it also handles loyalty discount codes,
 * typed or scanned, and linking a customer. Two view models drive the screen: the loyalty view
 * model's uiState flow sets the discount widget, and the shared sale view model's LiveData sets
 * the processing dialog, the linked-customer rows and the discount switch. User actions go back as
 * applyDiscount calls or SaleEvents. onCreate reads the transaction mode, then onViewCreated wires
 * the views before it starts observing state.
 */
package com.jalrorex.ui.secondscreen.sale

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.BundleCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentCustomerPaymentBinding
import com.google.android.gms.common.api.CommonStatusCodes
import com.jalrorex.api.CartApi
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.Try
import com.jalrorex.presentation.util.DebouncedCode
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.loyalty.LoyaltyProgramViewModel
import com.jalrorex.presentation.viewmodels.loyalty.LoyaltyProgramViewState
import com.jalrorex.presentation.viewmodels.sale.SaleEvent
import com.jalrorex.presentation.viewmodels.sale.SaleViewModel
import com.jalrorex.presentation.viewmodels.sale.SaleViewState
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.ui.terminal.sale.BaseSaleFragment
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class SecondScreenPaymentFragment : BaseSaleFragment() {

    companion object {

        /**
         * Delay in milliseconds given to the DebouncedCode that wraps the linked-customer discount
         * switch handler.
         */
        const val SWITCH_DELAY = 1500L

        @JvmStatic
        fun newInstance(transactionMode: TransactionMode) =
            SecondScreenPaymentFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("transactionMode", transactionMode)
                }
            }

        val TAG: String = SecondScreenPaymentFragment::class.java.simpleName
    }

    private val loyaltyViewModel: LoyaltyProgramViewModel by viewModel()
    private val saleViewModel: SaleViewModel by sharedViewModel()
    private val dispatchersProvider: CoroutineDispatchers by inject()

    /**
     * Stops a second Q10 scan from starting while one is running. startQ10Scan sets it with
     * compareAndSet and clears it once the scanner call returns.
     */
    private val q10ScanInProgress = AtomicBoolean(false)

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment is started. Only a SUCCESS result with a non-null "Barcode" extra
     * reaches applyDiscount, so a cancelled capture or one without that extra does nothing.
     */
    private val barcodeScanLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == CommonStatusCodes.SUCCESS) {
                result.data?.getStringExtra("Barcode")?.let {
                    loyaltyViewModel.applyDiscount(it)
                }
            }
        }

    private val binding by viewBinding(FragmentCustomerPaymentBinding::bind)

    private val debouncedSwitchCode = DebouncedCode(SWITCH_DELAY)

    /**
     * Kept as a single instance so saleViewStateObserver can detach it and attach it again around
     * its own isChecked update.
     */
    private val linkedDiscountSwitchListener = CompoundButton.OnCheckedChangeListener { _, check ->
        debouncedSwitchCode.execute {
            if (check) {
                saleViewModel.dispatchEvent(SaleEvent.EnableLinkedCustomerDiscount())
            } else {
                saleViewModel.dispatchEvent(SaleEvent.DisableLinkedCustomerDiscount)
            }
        }
    }

    /**
     * Puts the loyalty widget in one of three modes. If code entry is allowed, it shows the code
     * field and scan button. If only a discount description exists, it shows the summary and the
     * remove button. If neither, it hides the whole widget. Any dialogContent is displayed again
     * on every emission that carries it.
     */
    private val loyaltyStateCollector = FlowCollector<LoyaltyProgramViewState> { state ->
        state.dialogContent?.display(requireContext(), dialogCreator)
        binding.loyaltyDiscountCodeWidget.loyaltyDiscountSummary.text =
            state.discountDescription?.getString(requireContext())
        if (state.allowDiscountCodeEntry) {
            binding.loyaltyDiscountCodeWidget.root.visibility = View.VISIBLE
            binding.loyaltyDiscountCodeWidget.loyaltyDiscountCode.visibility = View.VISIBLE
            binding.loyaltyDiscountCodeWidget.scanLoyaltyQrCode.visibility = View.VISIBLE
            binding.loyaltyDiscountCodeWidget.loyaltyDiscountSummary.visibility = View.GONE
            binding.loyaltyDiscountCodeWidget.removeLoyaltyDiscount.visibility = View.GONE
        } else if (state.discountDescription != null) {
            binding.loyaltyDiscountCodeWidget.root.visibility = View.VISIBLE
            binding.loyaltyDiscountCodeWidget.loyaltyDiscountCode.visibility = View.GONE
            binding.loyaltyDiscountCodeWidget.scanLoyaltyQrCode.visibility = View.GONE
            binding.loyaltyDiscountCodeWidget.loyaltyDiscountSummary.visibility = View.VISIBLE
            binding.loyaltyDiscountCodeWidget.removeLoyaltyDiscount.visibility = View.VISIBLE
        } else {
            binding.loyaltyDiscountCodeWidget.root.visibility = View.GONE
        }
    }

    /**
     * Redraws the customer section on every sale state change. The linked-info group and the link
     * prompt group are always opposite in visibility.
     */
    private val saleViewStateObserver = Observer<SaleViewState> { state ->
        if (state.showProcessing) {
            showProcessingDialog(R.string.processing)
        } else {
            closeProgressDialog()
        }
        binding.linkCustomerLayout.linkedCustomerInfoGroup.visibility =
            if (state.customerLinked) View.VISIBLE else View.GONE
        binding.linkCustomerLayout.promptLinkCustomerGroup.visibility =
            if (!state.customerLinked) View.VISIBLE else View.GONE
        binding.linkCustomerLayout.customerName.text = state.linkedCustomerName
        binding.linkedCustomerLoyaltyDiscountDescriptionWidget.linkedCustomerLoyaltyDiscountDescription.text =
            state.customerLoyaltyDiscountDescription
        binding.linkedCustomerLoyaltyDiscountDescriptionWidget.root.visibility =
            if (state.showCustomerLoyaltyDiscountToggle) View.VISIBLE else View.GONE
        binding.linkedCustomerLoyaltyDiscountDescriptionWidget.linkedCustomerLoyaltyDiscountSwitch.apply {
            // The listener is detached first so that setting isChecked from the state doesn't fire
            // a debounced Enable or Disable event, which would feed the same state back into the
            // view model.
            setOnCheckedChangeListener(null)
            isChecked = state.linkedCustomerDiscountEnabled
            setOnCheckedChangeListener(linkedDiscountSwitchListener)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or unreadable "transactionMode" falls back to SALE; with no arguments at all
        // mTransactionMode is not set.
        arguments?.let {
            mTransactionMode =
                BundleCompat.getSerializable(
                    it,
                    "transactionMode",
                    TransactionMode::class.java,
                ) ?: TransactionMode.SALE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The inflated binding is dropped here. The binding delegate rebinds from the root view on
        // its first use.
        return FragmentCustomerPaymentBinding.inflate(layoutInflater, container, false).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views and click handlers are set up before the observers start, so the first state
        // emissions land on views that are already configured.
        setUpViews()
        setUpListeners()
    }

    private fun setUpListeners() {
        // Collection runs in the view lifecycle's scope, so it stops touching binding
        // when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch { loyaltyViewModel.uiState.collect(loyaltyStateCollector) }
        // Invoked from the loyalty view model. It opens the cash flow only when
        // isZeroTotalCashAllowed holds and the host is SecondScreenPaymentActivity.
        loyaltyViewModel.onProcessComplimentarySale = {
            if (isZeroTotalCashAllowed()) {
                (activity as? SecondScreenPaymentActivity)?.openCashActivity()
            }
        }
        saleViewModel.viewState.observe(viewLifecycleOwner, saleViewStateObserver)
    }

    private fun setUpViews() {
        (activity as? BaseReaderActivity)?.setDebitPayView(binding.debitView)

        // The flags come from BaseSaleFragment and are read once when the view is created, so they
        // don't update while the view exists.
        binding.cashView.visibility = if (shouldShowCashPaymentOptions()) View.VISIBLE else View.GONE
        binding.manualKeyView.visibility = if (isManualKeySaleSupported) View.VISIBLE else View.GONE
        binding.splitPaymentView.visibility = if (isSplitPaymentAllowed) View.VISIBLE else View.GONE
        binding.ebtSnapView.visibility = if (isEbtSaleSupported) View.VISIBLE else View.GONE
        binding.citiPayView.visibility = if (isCitySaleSupported) View.VISIBLE else View.GONE
        binding.giftCardView.visibility = if (isGiftCardSupported) View.VISIBLE else View.GONE

        // Unlike the safe casts elsewhere, this cast is unchecked, so hosting the fragment in any
        // other activity throws ClassCastException here.
        val activity = activity as SecondScreenPaymentActivity

        binding.cancelPayment.setOnClickListener { activity.cancelPaymentClicked() }

        binding.cashView.setOnClickListener { activity.openCashActivity() }

        binding.debitView.setOnClickListener { activity.openDebitPay() }
        binding.ebtSnapView.setOnClickListener { activity.openEbtSnap(null) }
        binding.manualKeyView.setOnClickListener { activity.openManualCCActivity() }
        binding.splitPaymentView.setOnClickListener { activity.openSplitPayment() }
        binding.citiPayView.setOnClickListener { activity.openCitiPay(null) }
        binding.sendInvoiceView.setOnClickListener { activity.openSendAsInvoice(null) }
        binding.generateQrView.setOnClickListener { activity.openGenerateQrCode() }
        binding.giftCardView.setOnClickListener { activity.openGiftCard(null) }

        // Read once into a local because the invoice tile and the QR tile both use it.
        val isSendAsInvoiceSupported = isSendAsInvoiceSupported
        binding.sendInvoiceView.visibility = if (isSendAsInvoiceSupported) View.VISIBLE else View.GONE
        binding.generateQrView.visibility = if (isSendAsInvoiceSupported) View.VISIBLE else View.GONE

        // The loyalty and customer-link handlers are attached only on PAX E-series terminals. On
        // other devices the loyalty widget is hidden instead.
        if (deviceUtil.isPaxESeriesTerminal()) {
            // Submits the code on the Done or Search IME action, or on a Back key-down. It returns
            // true to consume those events. Any other action returns false so default handling
            // continues.
            binding.loyaltyDiscountCodeWidget.loyaltyDiscountCode.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK)
                ) {
                    hideSoftKeyboard(v)
                    v.clearFocus()
                    loyaltyViewModel.applyDiscount(v.text.toString())
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
            binding.loyaltyDiscountCodeWidget.removeLoyaltyDiscount.setOnClickListener {
                // Clears the typed code and turns off the linked-customer discount through the
                // sale view model rather than the loyalty view model.
                binding.loyaltyDiscountCodeWidget.loyaltyDiscountCode.setText("")
                saleViewModel.dispatchEvent(SaleEvent.DisableLinkedCustomerDiscount)
            }
            binding.loyaltyDiscountCodeWidget.scanLoyaltyQrCode.setOnClickListener {
                // E600M terminals scan through the second-screen service on the IO dispatcher.
                // Other terminals open the camera capture activity, whose result arrives in
                // barcodeScanLauncher.
                if (deviceUtil.isPaxE600MTerminal()) {
                    lifecycleScope.launch(dispatchersProvider.io) {
                        startQ10Scan()
                    }
                } else {
                    val intent =
                        Intent(context, com.jalrorex.ui.sale.CameraBarcodeCaptureActivity::class.java)
                    barcodeScanLauncher.launch(intent)
                }
            }
            binding.linkCustomerLayout.removeLinkedCustomerButton.setOnClickListener {
                saleViewModel.dispatchEvent(SaleEvent.UnlinkCustomer)
            }
            binding.linkCustomerLayout.linkCustomerButton.setOnClickListener {
                saleViewModel.dispatchEvent(SaleEvent.SelectCustomer)
            }
            binding.linkedCustomerLoyaltyDiscountDescriptionWidget.linkedCustomerLoyaltyDiscountSwitch.setOnCheckedChangeListener(
                linkedDiscountSwitchListener,
            )
        } else {
            binding.loyaltyDiscountCodeWidget.root.visibility = View.GONE
        }
    }

    /**
     * Only the caller that flips q10ScanInProgress from false to true starts a scan. The inner
     * launch on lifecycleScope moves the dialog and result handling to the main thread, because
     * lifecycleScope dispatches on Main by default. The flag is cleared as soon as scanQ10BarCode
     * returns, whatever the outcome. A null or blank value is logged as a cancel. A failed Try is
     * neither logged nor applied.
     */
    private suspend fun startQ10Scan() {
        if (q10ScanInProgress.compareAndSet(false, true)) {
            // The service is looked up before the coroutine launches, so the scan call uses
            // whatever instance AppRunningModeScope provides at tap time.
            val service = AppRunningModeScope.get(ISecondScreenService::class.java)
            lifecycleScope.launch {
                showProcessingDialog(R.string.scan_qrcode_cancel)
                val result: Try<String> = service.scanQ10BarCode()
                q10ScanInProgress.set(false)
                closeProgressDialog()
                if (result.isSuccess()) {
                    val value = result.getOrNull()
                    if (!value.isNullOrBlank()) {
                        NABLog.d("Q10 reward scanned for $value successfully")
                        loyaltyViewModel
                            .applyDiscount(value)
                    } else {
                        NABLog.d(TAG, "Q10 reward code scan was cancelled")
                    }
                }
            }
        } else {
            NABLog.d(TAG, "Q10 scan was already in progress, ignoring attempt to start it again")
        }
    }

    /**
     * True only when the logged-in user is not a merchant cashier and the cart has free items with
     * a zero total. For example, a cashier with a free-item cart of 0.00 gets false and stays on
     * this screen.
     */
    private fun isZeroTotalCashAllowed() =
        !loginApi.isMerchantCashier && CartApi.isCartContainFreeItemAndTotalIsZero()
}
