package com.jalrorex.presentation.views.terminal.sale.giftcard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalrorex.api.CartApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.core_ui.util.CommonDialogCreator
import com.jalrorex.data.giftcard.TransactionBundle
import com.jalrorex.domain.giftcard.GiftCardSaleResult
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.GiftCardSwipeFragmentBinding
import com.jalrorex.presentation.dialog.overlay.OverlayDialogManager
import com.jalrorex.presentation.viewmodels.giftcard.GiftCardSwipeViewModel
import com.jalrorex.presentation.viewmodels.giftcard.GiftCardSwipeViewModel.GiftCardSwipeEffect
import com.jalrorex.presentation.viewmodels.giftcard.GiftCardSwipeViewModel.GiftCardSwipeUiState
import com.jalrorex.presentation.views.interfaces.TransactionNavHelper
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Bottom-sheet fragment that waits for a gift card swipe and handles the resulting sale flow. */
class GiftCardSwipeBottomSheetFragment : BottomSheetDialogFragment(), FlowCollector<GiftCardSwipeUiState> {

    private val uiManager: CommonDialogCreator by inject()
    private val overlayDialogManager: OverlayDialogManager by inject()
    private val viewModel: GiftCardSwipeViewModel by viewModel()
    val dispatchers: CoroutineDispatchers by inject()
    private val binding by viewBinding(GiftCardSwipeFragmentBinding::bind)

    private val transactionNavHelper: TransactionNavHelper
        get() = requireActivity() as TransactionNavHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(com.jalrorex.panywhere.presentation.R.layout.gift_card_swipe_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (dialog as BottomSheetDialog).behavior.setPeekHeight(200, false)
        setupViewModelObservers()
        // Scanning starts only after the observers are attached, so the states it emits have
        // collectors ready.
        viewModel.startSwipeScanning()
    }

    /**
     * Each emitted state sets the title, shows or hides the progress overlay, and may open an
     * error or offline dialog.
     */
    override suspend fun emit(value: GiftCardSwipeUiState) {
        binding.swipeTitle.text = value.message
        if (value.isLoading) overlayDialogManager.showProgressOverlayDialog()
        else overlayDialogManager.hideProgressOverlayDialog()
        if (value.isError) {
            uiManager.showUserMessageDialog(
                titleId = R.string.transaction_sales_title,
                message = value.errorMessage.ifEmpty { value.message }
            )
        }
        if (value.isOfflineDeclined) {
            uiManager.showOfflineDialog(
                message = resources.getString(com.jalrorex.panywhere.common.R.string.msg_offline_swipe_declined)
            ) { viewModel.startSwipeScanning() }
        }
    }

    private fun setupViewModelObservers() {
        lifecycleScope.launch {
            // State is collected only while the fragment is at least started, so binding and
            // dialogs are updated only when the view is visible.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The fragment itself renders every emitted UI state
                viewModel.uiState.collect(this@GiftCardSwipeBottomSheetFragment)
            }
        }

        lifecycleScope.launch {
            // Effects are collected for the whole fragment lifecycle and are not paused when it
            // stops.
            viewModel.effects.collect { effect: GiftCardSwipeEffect ->
                when (effect) {
                    is GiftCardSwipeEffect.NavigateToGiftCardPayment -> handleSaleResult(effect.receipt, effect.result)
                    is GiftCardSwipeEffect.NavigateToGiftCardActivation -> {
                        val intent = GiftCardNavigationHelpers().navigateToGiftCardActivation(effect.isActivating)
                        startActivity(intent)
                        // Activation moves to another screen, so the sheet closes instead of
                        // staying on top of it.
                        dismissAllowingStateLoss()
                    }
                    is GiftCardSwipeEffect.AutoPrintReceipt -> {
                        printReceipt(effect.receipt, effect.creditCardTransaction)
                    }
                    is GiftCardSwipeEffect.NavigateToReceipt -> openReceipt(effect.receipt, effect.result)
                    is GiftCardSwipeEffect.ShowErrorDialog -> {
                        // Dismissing the error dialog resumes scanning for a new swipe.
                        uiManager.showOfflineDialog(effect.message) { viewModel.startSwipeScanning() }
                    }
                    is GiftCardSwipeEffect.ReverseSale -> reverseSale(effect.originalTransaction)
                    is GiftCardSwipeEffect.ShowReverseOption -> {
                        uiManager.showOptionDialog(
                            title = getString(R.string.transaction_sales_title),
                            message = effect.message
                        ) { reverseSale(effect.originalTransaction) }
                    }
                }
            }
        }
    }

    private fun handleSaleResult(receipt: Receipt, result: GiftCardSaleResult) {
        lifecycleScope.launch {
            val intent = saleTransactionIntent(receipt, result)
            startActivity(intent)
            // The sheet is dismissed only after the next screen is started; allowing state loss
            // lets this run even once state has been saved.
            dismissAllowingStateLoss()
        }
    }

    /**
     * Printing and building the result run on the IO dispatcher so the caller's coroutine is not
     * blocked while the receipt prints; the caller resumes with the intent afterwards.
     */
    private suspend fun saleTransactionIntent(receipt: Receipt, result: GiftCardSaleResult): Intent =
        withContext(dispatchers.io) {
            if (shouldAutoPrint()) {
                // Auto-print always uses the first card transaction on the receipt, and first()
                // throws if the receipt has none.
                printReceipt(receipt, receipt.creditCardTransactions.first())
            }
            transactionNavHelper.afterTransactionSuccess(saleBundle(receipt, result))
        }

    /**
     * Unlike the sale path, this opens the receipt without printing and leaves the sheet open.
     */
    private fun openReceipt(receipt: Receipt, result: GiftCardSaleResult) {
        lifecycleScope.launch {
            val intent = transactionNavHelper.afterTransactionSuccess(saleBundle(receipt, result))
            startActivity(intent)
        }
    }

    /**
     * Bundle for the post-sale screen, always marked as a gift card sale, using the cart total and
     * the card currently held in the UI state.
     */
    private fun saleBundle(receipt: Receipt, result: GiftCardSaleResult): TransactionBundle =
        TransactionBundle(
            null,
            CartApi.getTotal(),
            viewModel.uiState.value.creditCard,
            PayMode.GIFTCARD,
            "",
            false,
            receipt,
            receipt.creditCardTransactions.first(),
            result.entity.transactionId,
            TransactionMode.SALE,
            "",
            true
        )

    private fun shouldAutoPrint(): Boolean = viewModel.shouldAutoPrint()

    private suspend fun printReceipt(receipt: Receipt, transaction: ReceiptTransaction) {
        viewModel.printReceipt(receipt, transaction)
    }

    private fun reverseSale(originalTransaction: ReceiptCreditCardTransaction?) {
        lifecycleScope.launch {
            // A null original transaction throws here, so every reverse effect must carry one.
            viewModel.reverseTheSale(originalTransaction!!)
        }
    }
}
