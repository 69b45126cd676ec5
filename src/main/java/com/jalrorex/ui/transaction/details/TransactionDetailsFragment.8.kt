package com.jalrorex.ui.transaction.details

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.lifecycleScope
import com.jalrorex.api.CartApi
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.Validator
import com.jalrorex.api.interfaces.ITransactionService
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.cardreader.ProgressStatusDialog
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.paengine.databinding.FragmentTransactionDetailsBinding
import com.jalrorex.paengine.databinding.SplitTenderPaymentDetailsRowTransactionDetailsBinding
import com.jalrorex.reader.utils.ReaderHelper
import com.jalrorex.ui.sale.split.SplitTenderActivity
import com.jalrorex.ui.transaction.BaseTransactionDetailsDialogFragment
import com.jalrorex.util.Extensions
import com.jalrorex.util.toFormattedPhone
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

class TransactionDetailsFragment : BaseTransactionDetailsDialogFragment(), MenuProvider {
    private val TAG = TransactionDetailsFragment::class.simpleName

    private val bindingLazy = lazy {
        FragmentTransactionDetailsBinding.inflate(layoutInflater)
    }

    private var progressDialog: ProgressStatusDialog? = null
    private var treeObserver: ViewTreeObserver? = null

    val readerHelper: ReaderHelper by inject()
    val dispatchers: CoroutineDispatchers by inject()
    val transactionService: ITransactionService = inject<ITransactionService>().value
    val generalApi: GeneralApi by inject()
    val inventoryApi: InventoryApi by inject()

    private val connectivityVerifierLazy = inject<ConnectivityVerifier>()

    val receiptId: Long by lazy {
        arguments?.getLong("arg_receipt_id") ?: -1L
    }

    val transactionId: Long by lazy {
        arguments?.getLong("arg_transaction_id") ?: -1L
    }

    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        updateMapImage()
    }

    private val customerPickerLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { }

    private fun updateMapImage() {
        try {
            val binding: FragmentTransactionDetailsBinding = getBinding()
            // The listener is removed before anything else so the map URL is built once, on the
            // first layout pass that gives the view a real width and height.
            binding.mapImageView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener)
            // A split-tender receipt takes its coordinates from the receipt itself; any other
            // receipt falls through and uses the single receipt transaction.
            if (getCurrentReceipt() != null && getCurrentReceipt()?.isSplitTender() == true) {
                val d1: Double? = getCurrentReceipt()?.getLatitude()
                // Validator.showMap decides whether the coordinates are usable; when it returns
                // false the map view is hidden rather than left showing an old image.
                if (Validator.showMap(
                        d1,
                        getCurrentReceipt()?.getLongitude()
                    )
                ) {
                    val string1: String = getString(ban.card.payanywhere.R.string.map_url)
                    val s1 = binding.mapImageView.getWidth().toString()
                    val s2 = binding.mapImageView.getHeight().toString()
                    val s3 = getCurrentReceipt()?.getLatitude().toString()
                    val s4 = getCurrentReceipt()?.getLongitude().toString()
                    // The map_url format string is filled with width, height, latitude, longitude
                    // and the maps key, in that order, so its placeholders must follow the same
                    // order.
                    val s5 = String.format(
                        string1,
                        s1,
                        s2,
                        s3,
                        s4,
                        Extensions.retrieveMapsApiKey(getContext())
                    )
                    // Only the visibility and the URL tag are posted to the main dispatcher; the
                    // URL is stored in the tag rather than loaded here.
                    lifecycleScope.launch(dispatchers.main) {
                        binding.mapImageView.visibility = View.VISIBLE
                        binding.mapImageView.tag = s5
                    }
                    return
                }
                binding.mapImageView.setVisibility(View.GONE)
                return
            }
            val receiptTransaction1: ReceiptTransaction? = getReceiptTransaction()
            val d12: Double? = if (receiptTransaction1 != null) receiptTransaction1.getLatitude() else null
            val receiptTransaction2: ReceiptTransaction? = getReceiptTransaction()
            if (Validator.showMap(
                    d12,
                    if (receiptTransaction2 != null) receiptTransaction2.getLongitude() else null
                )
            ) {
                val string2: String = getString(ban.card.payanywhere.R.string.map_url)
                val s6 = binding.mapImageView.getWidth().toString()
                val s7 = binding.mapImageView.getHeight().toString()
                val s8 = getReceiptTransaction()?.getLatitude().toString()
                val s9 = getReceiptTransaction()?.getLongitude().toString()
                val s10 = String.format(
                    string2,
                    s6,
                    s7,
                    s8,
                    s9,
                    Extensions.retrieveMapsApiKey(getContext())
                )
                lifecycleScope.launch(dispatchers.main) {
                    binding.mapImageView.visibility = View.VISIBLE
                    binding.mapImageView.tag = s10
                }
                return
            }
            binding.mapImageView.setVisibility(View.GONE)
        } catch (e1: java.lang.Exception) {
            NABLog.e(e1)
        }
    }

    private fun loadTransactionDetails() {
        // The view is drawn first from whatever receipt is already held, then redrawn once the
        // fresh details arrive from the IO dispatcher.
        updateTransactionDetailsView()

        lifecycleScope.launch(dispatchers.io) {
            // The lookup uses receiptId, which is -1 when the fragment was created without
            // arguments.
            val receipt = mTransactionService.getTransactionDetails(receiptId)
            if (receipt != null) {
                currentReceipt = receipt
                withContext(dispatchers.main) {
                    // refreshScreenAction touches views, so it is switched back to the main
                    // dispatcher.
                    refreshScreenAction()
                }
            } else {
                showSnackBarMessage(ban.card.payanywhere.R.string.error_transaction_details)
                // With no receipt returned the screen cannot show anything useful, so it closes
                // after the error message.
                finishOrDismiss()
            }
        }
    }

    private fun startSplitTender() {
        val activity = activity
        if (activity != null) {
            // The quick-sale amount and the cart are both set to the unpaid amount before the
            // connectivity check, so they stay set even when the split flow does not start.
            setQuickSaleAmount(getCurrentReceipt()?.getUnpaidAmount())
            setActiveTicketReceipt(getCurrentReceipt())
            appendMappedUserAction(UserActions.ACTION_CHOOSE_SPLIT)
            // The cart is cleared first so the unpaid amount becomes the only item in it.
            CartApi.clearCart()
            CartApi.addAmountToCart(
                getCurrentReceipt()?.getUnpaidAmount(),
                getString(ban.card.payanywhere.R.string.unpaid_amount)
            )
            if (getConnectivityVerifier().isConnectedToInternet()) {
                if (isAmountOrCartReady()) {
                    val intent = Intent(activity, SplitTenderActivity::class.java)
                    // The active ticket receipt and a flag for whether it exists are passed to
                    // SplitTenderActivity.
                    intent.putExtra("activeReceipt", getActiveTicketReceipt())
                    intent.putExtra("isTicketActive", getActiveTicketReceipt() != null)
                    startActivity(intent)
                    return
                }
                showSnackBarMessage(ban.card.payanywhere.R.string.amount_zero_enter_amount)
                return
            }
            showNoConnectivityAlert()
        }
    }

    private fun clearViewReferences() {
        progressDialog = null
        treeObserver = null
    }

    private fun setUpListeners() {
        val binding = getBinding()
        if (deviceUtil.isTablet()) {
            // Cancel and back-key listeners are set only on tablets, where this fragment is shown
            // as a dialog.
            dialog?.setOnCancelListener { di ->
                onDialogDismissed(this, di)
            }
            dialog?.setOnKeyListener { dialog, keyCode, event -> onBackKeyPressed(this, dialog, keyCode, event) }
        }
        binding.customerLookUpIcon.setOnClickListener { view -> openAddCustomer(this, view) }
        binding.completePreauthButton.setOnClickListener { view -> openCompletePreAuth(this, view) }
        binding.processOfflineTxnButton.setOnClickListener { view -> processOfflineSale(this, view) }
    }

    private fun populateSplitTenderRows() {
        val binding = getBinding()
        // Rows are rebuilt from scratch on each call, so a refresh never leaves duplicate rows.
        binding.splitTenderPaymentsList.removeAllViews()
        // A width of -1 is MATCH_PARENT.
        binding.splitTenderPaymentsList.getLayoutParams().width = -1

        currentReceipt?.getAllSaleTransactions()?.forEach { transaction ->
            transaction.setReceipt(currentReceipt)

            val rowBinding = SplitTenderPaymentDetailsRowTransactionDetailsBinding.inflate(
                layoutInflater,
                binding.splitTenderPaymentsList,
                false
            ).apply {
                // The tag lets the sale-type text view be found by tag elsewhere.
                saleTypetextViewST.tag = "saleTypeTextView"
                root.background = ContextCompat.getDrawable(
                    binding.root.context,
                    ban.card.payanywhere.R.drawable.sell_list_item_background
                )
            }

            when {
                transaction is ReceiptCreditCardTransaction -> {
                    bindSplitTenderRow(
                        rowBinding,
                        transaction.getTipAmount(),
                        transaction.getAuthorizedAmount(),
                        transaction.getVoidTransaction(),
                        transaction.getRefundTransactions(),
                        transaction.isBarcode(),
                        transaction.getInputType(),
                        transaction.isGiftCard()
                    )
                }

                transaction is ReceiptCashTransaction -> {
                    rowBinding.paymentAmountTextViewST.text = transaction.dueAmount.toString()
                    rowBinding.saleTypetextViewST.setText(ban.card.payanywhere.R.string.cash_sale)
                }

                // A pre-auth transaction gets a card row only when it is a card sale; others fall
                // to the logging branch but still get an empty, clickable row.
                transaction is ReceiptPreAuthTransaction && transaction.isCardSale() -> {
                    bindSplitTenderRow(
                        rowBinding,
                        transaction.getTipAmount(),
                        transaction.getAuthorizedAmount(),
                        transaction.voidTransaction,
                        transaction.refundTransactions,
                        transaction.isBarcode(),
                        transaction.getInputType(),
                        transaction.isGiftCard()
                    )
                }

                else -> {
                    NABLog.e(
                        TAG,
                        "Unexpected split payment transaction: ${transaction::class.simpleName}"
                    )
                }
            }

            rowBinding.root.setOnClickListener { view ->
                openSplitPaymentDetails(this, transaction, view)
            }

            binding.splitTenderPaymentsList.addView(rowBinding.root)
        }


        // A final red "unpaid amount" row is added only when something is still owed; a zero or
        // null unpaid amount adds no row.
        currentReceipt?.getUnpaidAmount()?.let { unpaidAmount ->
            if (unpaidAmount.isGreaterThanZero()) {
                val rowBinding = SplitTenderPaymentDetailsRowTransactionDetailsBinding.inflate(
                    layoutInflater,
                    binding.splitTenderPaymentsList,
                    false
                )
                rowBinding.saleTypetextViewST.text = getString(ban.card.payanywhere.R.string.unpaid_amount)
                rowBinding.saleTypetextViewST.setTextColor(Color.RED)
                rowBinding.paymentAmountTextViewST.text = currentReceipt?.getUnpaidAmount().toString()
                rowBinding.paymentAmountTextViewST.setTextColor(Color.RED)
                binding.splitTenderPaymentsList.addView(rowBinding.root)
            }
        }
    }


    private fun openSplitPaymentDetails(fragment: TransactionDetailsFragment, transaction: ReceiptTransaction, view: View) {
        // The event bus is unregistered before the details screen opens.
        fragment.eventBusWrapper.unregister(fragment.requireActivity())

        // Phones open a separate activity through the launcher; tablets show a dialog fragment on
        // top of this one.
        if (!fragment.deviceUtil.isTablet()) {
            val intent = Intent(fragment.requireActivity(), SplitTenderPaymentDetailsActivity::class.java)
            intent.putExtra("receipt", fragment.currentReceipt)
            intent.putExtra("transactionId", transaction.id.toLong())
            fragment.customerPickerLauncher.launch(intent)
        } else {
            // On tablets nothing opens when there is no current receipt.
            fragment.currentReceipt?.let {
                val fragmentManager = fragment.requireActivity().supportFragmentManager
                val detailsFragment = SplitTenderPaymentDetailsFragment.newInstance(it, transaction.id.toLong())

                // Set the fragment as the target fragment using the provided fragment instance
                detailsFragment.setTargetFragment(fragment, 2)
                detailsFragment.show(fragmentManager, SplitTenderPaymentDetailsFragment::class.java.name)
            }
        }
    }

    private fun setCustomerName(customerName: String?) {
        // A null name leaves the text field as it is rather than clearing it.
        if (customerName == null) return
        getBinding().customerNameEditText.setText(customerName)
    }

    private fun setCustomerPhone(customerPhone: String) {
        // The phone field is made visible every time a number is set, then shown in phone format.
        getBinding().customerPhoneNumberTextView.visibility = View.VISIBLE
        getBinding().customerPhoneNumberTextView.text = customerPhone.toFormattedPhone()
    }

    private fun logIllegalState(message: String, showMessage: Boolean, report: Boolean) {
        // Only the message and the report flag are used; showMessage has no effect here.
        NABLog.e(IllegalStateException(message), report)
    }

}
