/*
 * Shows the details of one receipt and, when a transaction id is given, of one transaction on it.
 * `loadTransactionDetails`, run from `onResume`, fetches the receipt by id on the IO dispatcher.
 * `loadTransaction` then picks the transaction from the receipt. `bindReceiptDetails` fills the
 * header, the rows for that transaction type, the item rows and the related-transactions button,
 * and `updateMenuVisibility` decides which of void, refund, tip, print and resend-to-kitchen the
 * toolbar offers. Menu actions lead to gift card voids handled here, cancelling every tender of a
 * split payment, refunds, printing, and resending the order to a kitchen display.
 * `currentReceipt`, `receiptTransaction`, `customer` and `isRefund` are state that every binder
 * reads, so `loadTransaction` has to set them before binding; the back-key and dialog-cancel
 * handlers clear the receipt and transaction again.
 */
package com.jalrorex.ui.transaction.details

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import com.jalrorex.api.CartApi
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.TransactionInfo
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.Util
import com.jalrorex.api.Validator
import com.jalrorex.api.helpers.OfflineSaleHelper
import com.jalrorex.api.helpers.OfflineTransactionHelper
import com.jalrorex.api.interfaces.ITransactionService
import com.jalrorex.api.interfaces.ITransactionServiceCore
import com.jalrorex.api.model.AchTransaction
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptItemModifiers
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.api.model.ReceiptRefundTransaction
import com.jalrorex.api.model.ReceiptVoidTransaction
import com.jalrorex.api.model.RefundRequest
import com.jalrorex.api.model.Refundable
import com.jalrorex.api.model.VoidRequest
import com.jalrorex.api.transaction.factory.TransactionServiceFactory
import com.jalrorex.api.util.Formatter
import com.jalrorex.cardreader.ProgressStatusDialog
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.data.giftcard.toTransactionResponseCode
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.data.network.retrofit.currentServerScope
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.domain.giftcard.GiftCardRefundResult
import com.jalrorex.domain.giftcard.GiftCardRepository
import com.jalrorex.domain.payments.AchInputType
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.enums.RefundOrPreauthType
import com.jalrorex.events.CustomerSelectedEvent
import com.jalrorex.events.TransactionChangeEvent
import com.jalrorex.events.TransactionListRefreshEvent
import com.jalrorex.factory.ReceiptOptionsActivityFactory
import com.jalrorex.kds.enums.fromApiValue
import com.jalrorex.kds.manager.KitchenDisplayManager
import com.jalrorex.kds.model.toKitchenDisplayOrders
import com.jalrorex.kds.transactionstate.QsrTransactionState
import com.jalrorex.paengine.databinding.CartItemOptionRowBinding
import com.jalrorex.paengine.databinding.FragmentTransactionDetailsBinding
import com.jalrorex.paengine.databinding.ItemListCartRowBinding
import com.jalrorex.paengine.databinding.SplitTenderPaymentDetailsRowTransactionDetailsBinding
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener
import com.jalrorex.presentation.dialog.promptProceedWithDuplicateTransaction
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.util.loadSaleItemImage
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.utils.ReaderHelper
import com.jalrorex.transactionstate.TransactionState
import com.jalrorex.transactionstate.resetTransactionState
import com.jalrorex.ui.customer.CustomerListActivity
import com.jalrorex.ui.customer.CustomerListDialogFragment
import com.jalrorex.ui.customer.CustomerSearchFragment
import com.jalrorex.ui.helpers.KitchenDisplayUiHelper
import com.jalrorex.ui.sale.BaseProcessTaskPromptsFragment
import com.jalrorex.ui.sale.split.SplitTenderActivity
import com.jalrorex.ui.settings.security.PinActivity
import com.jalrorex.ui.transaction.BaseTransactionDetailsDialogFragment
import com.jalrorex.ui.transaction.BaseTransactionsActivity
import com.jalrorex.ui.transaction.CompletePreAuthFragment
import com.jalrorex.ui.transaction.CompletePreauthActivity
import com.jalrorex.ui.transaction.RefundFragment
import com.jalrorex.ui.transaction.listSummary.core.PATransactionsListAdapter
import com.jalrorex.util.Extensions
import com.jalrorex.util.image.ImageHandler
import com.jalrorex.util.toAbbrev
import com.jalrorex.util.toFormattedPhone
import com.jalrorex.util.toProperCase
import java.math.BigDecimal
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.defaultScope
import org.koin.android.ext.android.inject
import org.koin.java.KoinJavaComponent

/**
 * Acts as its own `MenuProvider`. `onViewCreated` registers it on the toolbar and, on phones, also
 * on the host activity, both tied to the view lifecycle and active only while RESUMED, so
 * `onPrepareMenu` re-runs the visibility rules whenever the menu is prepared.
 */
class TransactionDetailsFragment : BaseTransactionDetailsDialogFragment(), MenuProvider {

    /**
     * Reused by `showProgressDialog`, which dismisses an earlier showing before showing the same
     * instance again with new text. `dismissProgressDialog` and `clearViewReferences` reset it to
     * null, so the next show creates a fresh `ProgressStatusDialog`.
     */
    private var progressDialog: ProgressStatusDialog? = null

    /**
     * Holds the void-notes alert built by `showVoidDialog` so that `onPause` can dismiss it; it is
     * null while no such alert is showing.
     */
    private var activeDialog: Dialog? = null

    /**
     * The map image's `ViewTreeObserver`, captured in `bindReceiptDetails`. The binders add
     * `globalLayoutListener` to it only while `isAlive` is true, and `onDestroyView` clears it
     * because it belongs to the old view.
     */
    private var treeObserver: ViewTreeObserver? = null

    // Set once the current receipt turns out to be an issued credit.
    private var isRefund = false

    /**
     * Bound from the fragment's root view through `FragmentTransactionDetailsBinding.bind`.
     * `onCreateView` inflates a separate binding only to return its root, and every other method
     * reads views through this property.
     */
    val binding by viewBinding(FragmentTransactionDetailsBinding::bind)

    /**
     * Supplies the `io` and `main` dispatchers that every coroutine in this class switches
     * between: lookups and network calls on `io`, view changes on `main`.
     */
    val dispatchers by inject<CoroutineDispatchers>()

    val readerHelper: ReaderHelper by inject()
    val generalApi: GeneralApi by inject()
    val inventoryApi: InventoryApi by inject()

    private val dialogCreator: DialogCreator by inject()

    private val giftCardRepository: GiftCardRepository by inject()

    private val kitchenDisplayManager: KitchenDisplayManager by inject()

    /**
     * Checked before offering the process-offline button and before starting a split tender;
     * without a connection neither goes ahead.
     */
    private val connectivityVerifier by inject<ConnectivityVerifier>()

    /**
     * In `onCreateView` it picks the online or offline `ITransactionServiceCore` by
     * `isOfflineTransaction`; it also supplies `transactionService` below.
     */
    private val transactionServiceFactory by inject<TransactionServiceFactory>()

    /**
     * Runs `updateMapImage` once layout has given the map view a real width and height, which go
     * into the map URL. `updateMapImage` removes this listener first, so each registration
     * produces one update.
     */
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        updateMapImage()
    }

    /**
     * Used only by `updateCustomerView` to save the transaction after a customer is attached.
     * Unlike `mTransactionService` it does not depend on the offline flag.
     */
    val transactionService: ITransactionService = transactionServiceFactory.transactionService

    /**
     * Reads the same key as `ARG_RECEIPT_ID`. `Bundle.getLong` returns 0 for an absent key, so -1
     * appears only when there are no arguments at all; `onResume` skips loading details in that
     * case.
     */
    val receiptId: Long by lazy {
        arguments?.getLong("arg_receipt_id") ?: -1L
    }

    /**
     * -1 (no arguments) makes `loadTransaction` keep `receiptTransaction` as it is; any other
     * value must match a transaction on the receipt, or a general-error dialog appears.
     */
    val transactionId: Long by lazy { arguments?.getLong(ARG_TRANSACTION_ID) ?: -1L }
    /**
     * `getBoolean` yields false for an absent key, so this is null only without arguments. When it
     * is true, `updateMenuVisibility` forces Void visible and hides Refund after the per-type
     * rules.
     */
    private val achBatchOpen: Boolean? by lazy { arguments?.getBoolean(ARG_ACH_IS_BATCH_OPEN) }
    /**
     * True only when the second `newInstance` received an `OfflineTransactionHelper`. It
     * suppresses the whole menu, selects the offline service core, and replaces the auth-number
     * row with the optional process button.
     */
    private val isOfflineTransaction: Boolean by lazy { arguments?.getBoolean(ARG_IS_OFFLINE_TRANSACTION) == true }
    /**
     * The ACH settled date; a settled ACH sale offers a refund in place of a void.
     */
    private val label: String? by lazy { arguments?.getString(ARG_ACH_SETTLED_DATE) }
    /**
     * True when arguments are absent or the flag is true; an argument bundle without the key
     * yields false. `bindReceiptDetails` uses it, together with `!isRefund`, to decide whether the
     * related-transactions button is built.
     */
    private val isVoidAllowed: Boolean by lazy { arguments?.getBoolean(ARG_SHOW_RELATED_TRANSACTIONS) != false }

    /**
     * Together with internet connectivity, decides whether an offline card or ACH sale shows
     * `processOfflineTxnButton`.
     */
    private val shouldShowProcessView: Boolean by lazy {
        arguments?.getBoolean(ARG_SHOW_PROCESSING_VIEW) == true
    }

    /**
     * Receives the customer picked on phones through `CustomerListActivity`. A cancelled result
     * does nothing. A result without data, or without a "customer" extra, is only logged. A
     * customer found in the extra goes through `applyCustomer` with no note.
     */
    private val customerPickerLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                val customer = data.getParcelableExtra<Customer>("customer")
                if (customer == null) {
                    NABLog.e(TAG, "Expecting non-null customer!")
                    return@registerForActivityResult
                }
                applyCustomer(customer)
                return@registerForActivityResult
            }
            NABLog.e(TAG, "Select customer failed with result: " + result.resultCode)
        }
    }

    /**
     * Launches the split-tender payment details activity on phones; whatever it returns is
     * ignored.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { }

    // Note passed in along with the selected customer, stored trimmed.
    var note: String = ""

    /**
     * Attaches `customer` to whichever transaction owns it: the parent sale of a void, the card
     * parent of a refund that is not an issued credit, the refund itself for an issued credit, or
     * else the transaction directly. It then saves through `updateCustomerView`, stores the note,
     * and on tablets refreshes the customer rows and closes open customer list or search dialogs.
     * With no transaction, only the log line runs before saving.
     */
    private fun applyCustomer(customer: Customer, note: String? = null) {
        this.customer = customer

        // Add this customer to the transaction.
        if (receiptTransaction is ReceiptVoidTransaction) {
            (receiptTransaction as? ReceiptVoidTransaction)?.apply {
                parentTransaction?.customer = this@TransactionDetailsFragment.customer
            }
        } else if ((receiptTransaction is ReceiptRefundTransaction) && !isRefund) {
            (receiptTransaction as? ReceiptRefundTransaction)?.apply {
                creditCardParentTransaction?.customer = this@TransactionDetailsFragment.customer
            }
        } else if (receiptTransaction is ReceiptRefundTransaction && isRefund) {
            (receiptTransaction as? ReceiptRefundTransaction)?.apply {
                // `customer` was assigned from the non-null argument at the top of this method,
                // which is what the assertion relies on.
                setCustomer(this@TransactionDetailsFragment.customer!!)
            }
        } else if (receiptTransaction != null) {
            this.receiptTransaction?.customer = customer
        } else {
            NABLog.e("TransactionDetailsFragment", "The transaction is null, can't apply a customer")
        }

        // Starts the save in the background before the note is stored below. A split-tender
        // receipt is not saved.
        updateCustomerView()

        // A null note keeps any earlier note instead of clearing it; a non-null one is stored
        // without surrounding whitespace.
        if (note != null) {
            this.note = note.trim()
        }

        // Phones pick customers in a separate activity, so only tablets have customer dialogs
        // stacked over this one to close.
        if (deviceUtil.isTablet()) {
            val activity = activity ?: return

            this.customer?.let { updateCustomerDetails(it) }

            // `dismissAllowingStateLoss` lets these dialogs close even if the activity has already
            // saved its state, where a plain `dismiss` would throw.
            activity.supportFragmentManager.fragments
                .filterIsInstance<DialogFragment>()
                .filter { it is CustomerListDialogFragment || it is CustomerSearchFragment }
                .forEach { it.dismissAllowingStateLoss() }
        }
    }

    /**
     * Fills the customer name and phone views from `customer`. It returns first when the fragment
     * is detached or has no view, because `viewLifecycleOwner` throws without a view.
     */
    private fun updateCustomerDetails(customer: Customer) {
        if (!isAdded || view == null) {
            NABLog.d(TAG, "setCustomerDetails called but fragment view is not available")
            return
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The customer's name and phone are read off the main thread. Only then is the view
            // updated on the main dispatcher.
            val (firstName, lastName, phoneNumber) = withContext(dispatchers.io) {
                CustomerContactParts(customer)()
            }
            withContext(dispatchers.main) {
                // Null name or phone parts are passed on as empty strings.
                ApplyCustomerToTransaction(this@TransactionDetailsFragment, firstName.orEmpty(), lastName.orEmpty(), phoneNumber.orEmpty(), customer)()
            }
        }
    }

    /**
     * Selects `receiptTransaction` from `currentReceipt` by `transactionId`, sets `isRefund` for
     * issued credits, adds split-tender tips in test drive, then binds, wires listeners and
     * updates the menu. A missing or finishing activity returns at once. An id not found on the
     * receipt keeps the previous transaction, shows a general-error dialog, and still lets binding
     * run.
     */
    fun loadTransaction() {
        val activity = activity ?: return
        if (activity.isFinishing) return

        val transactionId = transactionId
        if (transactionId != -1L) {
            val transactionById = currentReceipt?.getTransactionById(transactionId)
            if (transactionById != null) {
                receiptTransaction = transactionById
                // Sets the transaction's back reference so that reads of `transaction.receipt`,
                // such as the invoice checks in the detail binders, see this receipt.
                transactionById.receipt = currentReceipt
            } else {
                NABLog.e(TAG, "Could not find transaction with id=$transactionId on receipt!")
                NABLog.d(TAG, "The receipt: $currentReceipt")

                val dialog = BaseProcessTaskPromptsFragment
                    .newInstance(BaseProcessTaskPromptsFragment.DialogId.GENERAL_ERROR, true)
                dialog.show(activity.supportFragmentManager, "generalError")
            }
        }

        // determine if this was an issued credit
        if (currentReceipt?.isIssueCredit == true) {
            // Nothing here sets the flag back to false, so once a receipt was an issued credit it
            // stays true for this fragment instance.
            isRefund = true
        }
        // add up tips for a split tender test drive receipt
        if (currentReceipt != null && currentReceipt?.isSplitTender == true && mGeneralApi.isTestDrive) {
            (currentReceipt?.allSaleTransactions)
                ?.filterIsInstance<ReceiptCCSaleAndPreAuthTransactionBase>()
                ?.map { it.tipAmount }
                ?.forEach { currentReceipt?.addTipToTotal(it) }
        }

        // Binding, listeners and the menu update run only when a receipt is held and the parent
        // activity is alive; before the fetch in `loadTransactionDetails` completes, a call binds
        // nothing.
        currentReceipt?.let {
            if (isParentActivityAlive) {
                bindReceiptDetails(it)
                setUpListeners()
                updateMenuVisibility()
            }
        }
    }

    /**
     * Fills the sale rows for an ACH transaction; any other type returns with no change. The total
     * is the authorized amount plus the tip: for example, 20.00 authorized and 3.00 tip shows
     * 23.00 in both total rows.
     */
    private fun populateAchDetails() {
        val transaction = receiptTransaction as? AchTransaction ?: return
        with(binding) {
            saleTypeTextView.text = when {
                transaction.receipt.isInvoice -> getString(R.string.paid_invoice)
                else -> getString(
                    R.string.two_input_space,
                    AchInputType.ACH.displayName,
                    getString(R.string.debit_sale),
                )
            }
            totalTextView.text = Money.add(transaction.authorizedAmount, transaction.tipAmount).toString()
            // Reuses the text just set, so the receipt total row always matches the main total.
            receiptTotalTextView.text = getString(R.string.total_s, totalTextView.text)

            creditCardDetailTextView.text = getString(
                R.string.two_input_space,
                transaction.achType.displayName.toProperCase(),
                transaction.lastFour,
            )
            creditCardDetailTextView.isVisible = true

            // The routing row is made visible only when a routing number is available.
            transaction.getAchRoutingNumber()?.let { routingNumber ->
                achRoutingInfoTextView.text = getString(
                    R.string.two_input_space,
                    getString(R.string.routing_number),
                    routingNumber,
                )
                achRoutingInfoTextView.isVisible = true
            }
            instantFundedTextView.isVisible = transaction.isInstantFunded

            // Online transactions show their auth code. An offline one shows the process button
            // instead, but only when the caller asked for it and the device is online.
            if (!isOfflineTransaction) {
                authorizationNumberTextView.isVisible = true
                authorizationNumberTextView.text = getString(R.string.auth_num_s, transaction.authCode)
            } else if (shouldShowProcessView && connectivityVerifier.isConnectedToInternet) {
                processOfflineTxnButton.isVisible = true
            }

            // The signature is fetched only when `signatureImageId` is not -1, and the fetch is
            // keyed by the transaction id rather than the image id.
            if (transaction.signatureImageId != -1L) {
                loadSignature(transaction.id)
            }
            tipTextView.text = getString(R.string.tip_s, transaction.tipAmount)
        }
    }

    /**
     * Records the user action and opens the customer picker. Tablets get a
     * `CustomerListDialogFragment`, whose choice is not returned to this method. Phones get
     * `CustomerListActivity` through `customerPickerLauncher`, whose result reaches
     * `applyCustomer`.
     */
    private fun openAddCustomer(fragment: TransactionDetailsFragment, view: View) {
        val activity = fragment.activity ?: return
        fragment.appendMappedUserAction(UserActions.ACTION_SELECT_ADD_CUSTOMER)
        if (fragment.deviceUtil.isTablet()) {
            CustomerListDialogFragment.newInstance(
                false,
                true,
                false,
                true,
                false,
                false
            ).show(activity.supportFragmentManager, "")
        } else {
            val intent = Intent(activity, CustomerListActivity::class.java)
            intent.putExtra("returnSelectedCustomerAsResult", true)
            fragment.customerPickerLauncher.launch(intent)
        }
    }

    /**
     * Binds a single transaction: date, then customer name, emails and phone, then its comment,
     * then the rows for its type. `isRefund` overrides the runtime type, so an issued credit
     * always goes through `populateRefundDetails`. It also copies the transaction's customer into
     * the shared `customer` field, which `bindReceiptDetails` reads afterwards.
     */
    private fun bindTransactionDetails() {
        val viewBinding = binding
        val sale = receiptTransaction
        viewBinding.transactionTimeStampTextView.text = Formatter.getFormattedTransactionDate(sale?.date)
        val receiptTransaction = receiptTransaction
        val customer = receiptTransaction?.customer
        this.customer = customer

        if (customer != null) {
            // A `LinkedHashSet` drops duplicate addresses and keeps their first-seen order, so
            // each email appears once in the list.
            val emails: MutableSet<String> = LinkedHashSet()
            viewBinding.customerNameEditText.visibility = View.GONE
            viewBinding.selectedCustomerRow.visibility = View.VISIBLE
            viewBinding.customerLookUpIcon.visibility = View.GONE
            if (customer.hasName()) {
                setCustomerName(customer.fullName)
            }
            if (customer.emails.isNotEmpty()) {
                viewBinding.emailList.visibility = View.VISIBLE
                emails.addAll(customer.emails)
            }
            // One 12sp gray `TextView` is appended to `emailList` for each unique address.
            for (element in emails) {
                val emailTextView = TextView(activity)
                emailTextView.textSize = 12f
                emailTextView.text = element
                emailTextView.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.button_gray_new
                    )
                )
                viewBinding.emailList.addView(emailTextView)
            }
            if (customer.hasPhoneNumber()) {
                val phone = customer.phoneNumber
                setCustomerPhone(phone.toFormattedPhone())
            }
        }
        val mReceiptTransaction = receiptTransaction
        if (mReceiptTransaction != null && mReceiptTransaction.hasComment()) {
            viewBinding.notesLayout.visibility = View.VISIBLE
            viewBinding.notesTextView.text = receiptTransaction?.comment
        }
        if (isRefund) {
            populateRefundDetails()
        } else {
            when (val transaction = receiptTransaction) {
                is ReceiptCashTransaction -> showCashSaleDetails()
                is ReceiptCreditCardTransaction -> showCreditCardDetails()
                is ReceiptPreAuthTransaction -> showPreAuthDetails()
                is ReceiptVoidTransaction     -> setupVoidDetails(transaction)
                is AchTransaction -> populateAchDetails()
                else -> {
                    // Any other type, refunds included, lands here; `populateRefundDetails`
                    // returns without change for a transaction that is not a
                    // `ReceiptRefundTransaction`.
                    populateRefundDetails()
                }

            }
        }

        // Registered after the rows are bound, so `updateMapImage` runs on the next layout pass
        // once the map view has its size.
        if (treeObserver != null && treeObserver!!.isAlive) {
            treeObserver!!.addOnGlobalLayoutListener(globalLayoutListener)
        }
    }

    /**
     * Fills the rows for a pre-auth. The Complete button appears only for a pre-auth that is not a
     * card sale, when the receipt does not hold exactly one card transaction, and when `Validator`
     * deems it completable. A card-sale pre-auth gets card-sale labels; any other pre-auth is
     * labelled as a pre-auth sale with its input type.
     */
    private fun showPreAuthDetails() {
        val sale = receiptTransaction as? ReceiptPreAuthTransaction ?: return
        val viewBinding = binding

        if (!sale.isCardSale) {
            if (currentReceipt != null && currentReceipt!!.creditCardTransactions != null && currentReceipt!!.creditCardTransactions.size == 1) {
                viewBinding.completePreauthButton.visibility = View.GONE
            } else if (Validator.isPreauthTransactionCompletable(sale)) {
                viewBinding.completePreauthButton.visibility = View.VISIBLE
            } else {
                viewBinding.completePreauthButton.visibility = View.GONE
            }
        } else {
            viewBinding.completePreauthButton.visibility = View.GONE
        }
        // The checks run in order: invoice, debit, barcode, the tap-to-pay input type, gift card,
        // then plain credit. A debit invoice therefore still reads as a paid invoice.
        if (sale.isCardSale) {
            viewBinding.saleTypeTextView.text =
                if (sale.receipt.isInvoice) getString(R.string.paid_invoice) else if (sale.isDebit) getString(
                    R.string.two_input_space,
                    getInputTypeLabel(sale.inputType),
                    PATransactionsListAdapter.getSaleTransactionType(
                        sale.type,
                        sale.creditCardNetwork
                    )
                ) else if (sale.inputType == InputType.BARCODE) getString(R.string.barcode_sale) else if (sale.inputType == InputType.APPLE_TAP_TO_PAY) getString(
                    R.string.attp_sale
                ) else if (sale.isGiftCard) getString(
                    R.string.two_input_space,
                    getInputTypeLabel(sale.inputType),
                    getString(R.string.gift_card_sale)
                ) else getString(
                    R.string.two_input_space,
                    getInputTypeLabel(sale.inputType),
                    getString(R.string.credit_sale)
                )
        } else viewBinding.saleTypeTextView.text = getString(
            R.string.two_input_space,
            getInputTypeLabel(sale.inputType),
            getString(R.string.pre_auth_sale)
        )
        // The total is the receipt total plus this tip, not the authorized amount; for example,
        // 50.00 on the receipt with 5.00 tip shows 55.00.
        viewBinding.totalTextView.text =
            Money.add(currentReceipt?.receiptTotal, sale.tipAmount).toString()
        viewBinding.receiptTotalTextView.text = getString(
            R.string.total_s,
            viewBinding.totalTextView.text
        )

        viewBinding.authorizationNumberTextView.visibility = View.VISIBLE
        viewBinding.authorizationNumberTextView.text =
            getString(R.string.auth_num_s, sale.authCode)
        viewBinding.creditCardDetailTextView.visibility = View.VISIBLE
        viewBinding.creditCardDetailTextView.text = getString(
            R.string.two_input_space,
            sale.creditCardNetwork.toString(),
            sale.lastFour
        )

        if (sale.signatureImageId != -1L) {
            // `receiptTransaction` is the same non-null object as `sale` here, so the 0 fallback
            // is not reached.
            loadSignature(receiptTransaction?.id ?: 0L)
        }

        viewBinding.tipTextView.text = getString(R.string.tip_s, sale.tipAmount)
    }

    /**
     * Cash shows the tendered and change amounts and hides the tip row. The total is the receipt
     * total rather than an amount from the transaction.
     */
    private fun showCashSaleDetails() {
        val sale = receiptTransaction as? ReceiptCashTransaction ?: return
        val viewBinding = binding
        if (sale.receipt.isInvoice) viewBinding.saleTypeTextView.setText(R.string.paid_invoice) else viewBinding.saleTypeTextView.setText(
            R.string.cash_sale
        )
        viewBinding.totalTextView.text = currentReceipt?.receiptTotal.toString()
        viewBinding.tipTextView.visibility = View.GONE
        viewBinding.tenderedAmountTextView.visibility = View.VISIBLE
        viewBinding.tenderedAmountTextView.text =
            getString(R.string.tendered_amount_s, sale.tenderedAmount)
        viewBinding.changeAmountTextView.visibility = View.VISIBLE
        viewBinding.changeAmountTextView.text =
            getString(R.string.change_amount_s, sale.changeAmount)
    }

    /**
     * Uses the same label order as a card-sale pre-auth. The total, however, is authorized amount
     * plus tip rather than receipt total: 40.00 plus 6.00 tip reads 46.00. Offline sales may show
     * the process button instead of the auth code.
     */
    private fun showCreditCardDetails() {
        val sale = receiptTransaction as? ReceiptCreditCardTransaction ?: return
        val viewBinding = binding
        val inputLabel = getInputTypeLabel(sale.inputType)
        viewBinding.saleTypeTextView.text =
            when {
                sale.receipt.isInvoice -> getString(R.string.paid_invoice)
                sale.isDebit -> getString(
                    R.string.two_input_space,
                    inputLabel,
                    PATransactionsListAdapter.getSaleTransactionType(
                        sale.type,
                        sale.creditCardNetwork
                    )
                )
                sale.inputType == InputType.BARCODE -> getString(R.string.barcode_sale)
                sale.inputType == InputType.APPLE_TAP_TO_PAY -> getString(R.string.attp_sale)
                sale.isGiftCard -> getString(
                    R.string.two_input_space,
                    inputLabel,
                    getString(R.string.gift_card_sale)
                )
                else -> getString(
                    R.string.two_input_space,
                    inputLabel,
                    getString(R.string.credit_sale)
                )
            }
        viewBinding.totalTextView.text =
            Money.add(sale.authorizedAmount, sale.tipAmount).toString()
        viewBinding.receiptTotalTextView.text = getString(
            R.string.total_s,
            viewBinding.totalTextView.text
        )
        viewBinding.creditCardDetailTextView.visibility = View.VISIBLE
        viewBinding.creditCardDetailTextView.text = getString(
            R.string.two_input_space,
            sale.creditCardNetwork.toString(),
            sale.lastFour
        )
        viewBinding.instantFundedTextView.visibility =
            if (sale.isInstantFunded) View.VISIBLE else View.GONE
        if (!isOfflineTransaction) {
            viewBinding.authorizationNumberTextView.visibility = View.VISIBLE
            viewBinding.authorizationNumberTextView.text =
                getString(R.string.auth_num_s, sale.authCode)
        } else if (shouldShowProcessView && connectivityVerifier.isConnectedToInternet) {
            viewBinding.processOfflineTxnButton.visibility = View.VISIBLE
        }
        if (sale.signatureImageId != -1L) {
            loadSignature(sale.id)
        }
        viewBinding.tipTextView.text = getString(R.string.tip_s, sale.tipAmount)
    }

    val firstContentViewId: Int
        get() = R.id.transactionTimeStampTextView

    /**
     * Key listener for the tablet dialog. On the back key it posts a list refresh if a change was
     * flagged, clears the receipt and transaction, and closes. It returns false even then, so the
     * dialog's own key handling still runs.
     */
    private fun onBackKeyPressed(
        fragment: TransactionDetailsFragment,
        dialog: DialogInterface,
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragment.isListRefreshRequired) fragment.postListRefreshEvent()
            fragment.currentReceipt = null
            fragment.receiptTransaction = null
            fragment.finishOrDismiss()
        }
        return false
    }

    fun getContentViewRes(): Int {
        return R.layout.fragment_transaction_details
    }

    /**
     * Phones start `CompletePreauthActivity` with the receipt and the transaction id. Tablets show
     * `CompletePreAuthFragment`, which needs a receipt, so a null receipt stops there. Both
     * request itemized completion.
     */
    private fun openCompletePreAuth(fragment: TransactionDetailsFragment, view: View?) {
        val sale = fragment.receiptTransaction ?: return
        fragment.appendMappedUserAction(UserActions.ACTION_SELECT_COMPLETE_PREAUTH)
        if (!fragment.deviceUtil.isTablet()) {
            fragment.startActivity(
                CompletePreauthActivity.getIntent(
                    fragment.activity,
                    fragment.currentReceipt,
                    sale.id,
                    RefundOrPreauthType.ITEMIZED
                )
            )
        } else {

            if (fragment.currentReceipt == null)
                return

            CompletePreAuthFragment.newInstance(
                fragment.currentReceipt!!,
                sale.id,
                RefundOrPreauthType.ITEMIZED
            ).show(fragment.parentFragmentManager, "")
        }
    }

    /**
     * Only card transactions are processed. `OfflineSaleHelper` rebuilds the offline credit sale
     * from the receipt id, and `executePaymentTask` runs it with the transaction task callback.
     */
    private fun processOfflineSale(fragment: TransactionDetailsFragment, view: View?) {
        if (fragment.receiptTransaction is ReceiptCreditCardTransaction) {
            fragment.appendMappedUserAction(UserActions.ACTION_SELECT_PROCESS_OFFLINE_TXN)

            val offlineSaleHelper = OfflineSaleHelper(fragment.mGeneralApi, fragment.loginApi, fragment.mSettingsApi, fragment.deviceUtil)
            val offlineSale = offlineSaleHelper
                .getOfflineCreditSaleFromReceipt(fragment.receiptId)

            fragment.executePaymentTask(offlineSale, false, fragment.getTxnTaskCallback())
        }
    }

    /**
     * Cancel handler for the tablet dialog. It matches the back-key handling except for the close
     * call, since the dialog is already being cancelled.
     */
    private fun onDialogDismissed(fragment: TransactionDetailsFragment, dialog: DialogInterface) {
        if (fragment.isListRefreshRequired) fragment.postListRefreshEvent()
        fragment.currentReceipt = null
        fragment.receiptTransaction = null
    }

    /**
     * Rebuilds the item list: one cart row per receipt item, each built in its own coroutine after
     * an inventory lookup on the IO dispatcher, then one row per cart-level discount. The discount
     * rows are added synchronously. The item rows are added as each lookup returns, so they end up
     * after the discounts, in completion order.
     */
    @SuppressLint("SetTextI18n")
    private fun populateReceiptItems() {
        binding.receiptItemsLinearLayout.removeAllViews()
        currentReceipt?.receiptItems?.forEach { receiptItem ->
            lifecycleScope.launch {
                val inventoryItem = withContext(dispatchers.io) { InventoryItemLookup(this@TransactionDetailsFragment, receiptItem)() }
                val cartRowBinding = ItemListCartRowBinding.inflate(layoutInflater, binding.root, false)

                cartRowBinding.root.isVisible = true
                cartRowBinding.root.isEnabled = false
                cartRowBinding.root.isSwipeEnabled = false
                cartRowBinding.delete.isVisible = false
                // Shown only when the item has a positive tax rate and the receipt's tax total is
                // above zero; a zero rate yields null here, which hides the label.
                cartRowBinding.taxLabel.isVisible = (
                    if (receiptItem.taxRate > BigDecimal.ZERO) currentReceipt?.taxTotal else null
                    )?.isGreaterThanZero == true

                // With an inventory image, that image is loaded. Otherwise the row shows the
                // name's abbreviation on an oval tinted with the category color, or gray when
                // there is no category.
                if (inventoryItem?.image != null) {
                    loadSaleItemImage(
                        cartRowBinding.itemImage,
                        generalApi.isTestDrive,
                        inventoryItem.imagePath
                    )
                } else {
                    if (receiptItem.name.isNotBlank()) {
                        cartRowBinding.itemNameAbbrev.isVisible = true
                        cartRowBinding.itemNameAbbrev.text = receiptItem.name.toAbbrev()
                    }
                    val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.oval_button)
                    ImageHandler.applyColorFilter(drawable, receiptItem.category?.color ?: Color.GRAY)
                    cartRowBinding.itemImage.background = drawable
                }

                // Items not found in inventory pass false, so their quantity is never shown in
                // fractional form.
                cartRowBinding.quantity.text = receiptItem.quantity.toDisplayString(
                    inventoryItem?.usesFractionalQuantity ?: false
                )
                cartRowBinding.itemName.text = receiptItem.name

                // Receipts of cd version 4 carry the item total; older ones are computed from unit price and quantity
                val priceTotalAmount = receiptItem.priceTotalAmount
                    .takeIf { it != null && currentReceipt?.cdVersion == 4 } ?: Money(
                        receiptItem.unitPrice.toBigDecimal() *
                            receiptItem.quantity.toBigDecimal() +
                            receiptItem.serviceFee.toBigDecimal()
                    )
                // For example, an older receipt with unit price 2.50, quantity 3 and service fee
                // 1.00 shows 8.50. A version-4 receipt shows its stored total when one is present.
                cartRowBinding.itemPrice.text = priceTotalAmount.toString()

                cartRowBinding.subtotalDivider.isVisible = false

                // Collects the modifier totals through `Money.add`; only the percent-discount
                // fallback for older receipts reads it.
                val optionsCost = Money()
                receiptItem.itemModifiers.takeIf { it.isNotEmpty() }?.let { modifiers ->

                    modifiers.reversed().forEach { itemModifier: ReceiptItemModifiers ->
                        val optionRow = CartItemOptionRowBinding.inflate(
                            layoutInflater,
                            cartRowBinding.optionsRow,
                            false
                        )
                        optionRow.optionName.text = itemModifier.name
                        optionRow.optionName.setTextColor(
                            ContextCompat.getColor(requireContext(), R.color.gps_options_grey)
                        )
                        // Version-4 receipts use the modifier's stored total. Older ones use its
                        // price times the item quantity: 0.75 × 2 gives 1.50. Option rows are
                        // added in reverse list order.
                        val totalAmount = itemModifier.totalAmount
                            .takeIf { currentReceipt?.cdVersion == 4 } ?: Money(itemModifier.price.toBigDecimal() * receiptItem.quantity.toBigDecimal())
                        optionRow.optionValue.text = totalAmount.toString()

                        optionRow.optionValue.setTextColor(
                            ContextCompat.getColor(requireContext(), R.color.gps_options_grey)
                        )
                        cartRowBinding.optionsRow.addView(optionRow.root)
                        optionsCost.add(totalAmount)
                    }
                }

                // Only a positive discount value produces a discount row; zero leaves the row
                // hidden.
                if (receiptItem.discountValue > BigDecimal.ZERO) {
                    cartRowBinding.itemDiscountRow.isVisible = true
                    // The percent label drops a trailing decimal point followed only by zeros, so
                    // 10.00 reads 10. Older receipts recompute the amount as (price total −
                    // service fee + options) × rate: (8.50 − 1.00 + 1.50) × 0.10 = 0.90.
                    val discountAmount = if (receiptItem.isDiscountPercent) {
                        cartRowBinding.expressDiscountName.text =
                            getString(
                                R.string.express_discount_percent_off,
                                receiptItem.discountValue.toString().replace(PERCENT_REGEX, "")
                            )
                        if (currentReceipt?.cdVersion == 4) {
                            receiptItem.discountTotalAmount
                        } else {
                            Money.multiply(
                                Money.add(Money.subtract(priceTotalAmount, receiptItem.serviceFee), optionsCost),
                                receiptItem.discountValue.divide(BigDecimal(100))
                            )
                        }
                    } else {
                        // Flat discounts from the mobile app are used as stored. Other flat
                        // discounts are multiplied by quantity, so 1.00 off on 3 units shows
                        // -3.00.
                        if (currentReceipt?.isTransactionFromMobileApp() == true) {
                            receiptItem.discountAmount
                        } else {
                            Money(receiptItem.discountAmount.toBigDecimal() * receiptItem.quantity.toBigDecimal())
                        }
                    }
                    cartRowBinding.discountValue.text = getString(R.string.negative_money_s, discountAmount)
                }
                binding.receiptItemsLinearLayout.addView(cartRowBinding.root)
            }
        }

        // Each cart-level discount becomes a disabled, non-swipeable row that shows the discount
        // image, the name with the amount off, and the negative amount. Delete, abbreviation,
        // quantity, item-discount and option views are hidden.
        currentReceipt?.receiptCartLevelDiscountsSorted?.forEach { discount ->
            val cartRowBinding = ItemListCartRowBinding.inflate(layoutInflater, binding.root, false).apply {
                root.isEnabled = false
                root.isSwipeEnabled = false
            }

            setViewsVisibility(listOf(cartRowBinding.root, cartRowBinding.discountImage), View.VISIBLE)

            setViewsVisibility(
                listOf(
                    cartRowBinding.delete,
                    cartRowBinding.itemNameAbbrev,
                    cartRowBinding.quantity,
                    cartRowBinding.itemDiscountRow,
                    cartRowBinding.optionsRow
                ),
                View.GONE
            )

            // The first value is the "off" text and the second the price text. A rate gives, for
            // example, "15%" plus the applied amount with a minus sign. An amount alone gives that
            // amount and its negated form. Neither gives two empty strings, and an empty price
            // falls back to the receipt's total discount below.
            val displayAmounts = when {
                discount.discountRate != null -> Pair(
                    "${discount.discountRate.toPlainString().replace(PERCENT_REGEX, "") }%",
                    discount.appliedDollarAmount?.let { "-$it" } ?: "")

                discount.appliedDollarAmount != null -> Pair(
                    discount.appliedDollarAmount.toString(),
                    "-${discount.appliedDollarAmount}")
                else -> Pair("", "")
            }

            val (amountOff, discountAmount) = displayAmounts

            cartRowBinding.itemName.text =
                "${discount.name} (${getString(R.string.discount_s_off, amountOff)})"

            cartRowBinding.itemPrice.text =
                discountAmount.ifEmpty { currentReceipt?.totalDiscountAmount?.toDollarString() }

            binding.receiptItemsLinearLayout.addView(cartRowBinding.root)
        }
    }

    /**
     * Fills the rows for a refund; any other type returns untouched. The related section describes
     * the refunded parent: card parent first, then ACH parent, then generic parent. A card-type
     * parent shows network, last four and auth code and gets an ACH, debit, barcode or credit
     * label; any other parent, including none, is labelled as a cash refund.
     */
    private fun populateRefundDetails() {
        val refundTransaction = receiptTransaction as? ReceiptRefundTransaction ?: return
        with(binding) {
            setViewsVisibility(listOf(relatedTransDivider, relatedLabelTextView, relatedSubtotalTextView, relatedTaxTextView, relatedTotalTextView), View.VISIBLE)

            val relatedTran: ReceiptTransaction? = refundTransaction.creditCardParentTransaction
                ?: refundTransaction.achParentTransaction ?: refundTransaction.parentTransaction

            if (relatedTran is ReceiptCCSaleAndPreAuthTransactionBase) {
                binding.creditCardDetailTextView.isVisible = true
                authorizationNumberTextView.isVisible = true

                if (relatedTran.creditCardNetwork != null) {
                    binding.creditCardDetailTextView.text =
                        getString(
                            R.string.two_input_space,
                            relatedTran.creditCardNetwork.toString(),
                            relatedTran.lastFour)
                }
                binding.authorizationNumberTextView.text =
                    getString(R.string.auth_num_s, relatedTran.authCode)

                val refundTypeStringRes = when {
                    // ACH is tested first, so an ACH parent is never labelled as a debit refund.
                    relatedTran is AchTransaction -> R.string.ach_refund
                    relatedTran.isDebit -> R.string.debit_refund
                    relatedTran.isBarcode() -> R.string.barcode_refund
                    else -> R.string.credit_refund
                }

                saleTypeTextView.setText(refundTypeStringRes)
                relatedLabelTextView.setText(refundTypeStringRes)
            } else {
                binding.creditCardDetailTextView.isVisible = false
                authorizationNumberTextView.isVisible = false
                saleTypeTextView.setText(R.string.cash_refund)
                relatedLabelTextView.setText(R.string.cash_refund)
            }

            // For split tender, the tip row shows the sum of every card tender's tip, and the
            // receipt total includes it. For example, tips of 2.00 and 3.00 on a 40.00 receipt
            // show 5.00 and 45.00.
            if (currentReceipt?.isSplitTender() == true) {
                val totalTips: Money? = currentReceipt?.creditCardTransactions?.let {
                    sumTips(it)
                }

                if (totalTips != null && totalTips.isGreaterThanZero) {
                    tipTextView.isVisible = true
                    tipTextView.text = getString(R.string.total_tips, totalTips.toString())
                } else {
                    tipTextView.isVisible = false
                }

                receiptTotalTextView.text =
                    getString(R.string.total_s, Money.add(currentReceipt?.receiptTotal, totalTips))
            } else {
                tipTextView.isVisible = false
            }
            // The main total is the refunded amount; the related rows split it into subtotal and
            // tax.
            totalTextView.text = refundTransaction.refundAmount.toString()
            relatedSubtotalTextView.text =
                getString(R.string.subtotal_s, refundTransaction.refundSubtotal)
            relatedTaxTextView.text =
                getString(R.string.tax_s, refundTransaction.refundTaxAmount.toString())
            relatedTotalTextView.text =
                getString(R.string.refund_amount_s, refundTransaction.refundAmount.toString())
        }
    }

    /**
     * Appends the transactions linked to `txn`, setting each child's receipt to `currentReceipt`
     * where the branch does. Cash lists its refunds. Card lists its refunds tagged with the sale's
     * network, its void and, outside test drive, each pre-auth on the receipt that is not a card
     * sale. A card-sale pre-auth lists its void and refunds. A void or refund lists every sale on
     * its receipt. Other types add nothing.
     */
    private fun collectRelatedTransactions(
        txn: ReceiptTransaction,
        relatedTransactions: MutableList<TransactionInfo>,
    ) {
        when (txn) {
            is ReceiptCashTransaction -> {
                txn.refundTransactions.forEach { refundTxn ->
                    refundTxn.receipt = currentReceipt
                    relatedTransactions.add(TransactionInfo(refundTxn))
                }
            }

            is ReceiptCreditCardTransaction -> {
                // create related transaction info object for each child refund transaction
                txn.refundTransactions.forEach { refundTxn ->
                    refundTxn.receipt = currentReceipt
                    val info = TransactionInfo(refundTxn)
                    info.saleNetwork = txn.creditCardNetwork
                    relatedTransactions.add(info)
                }

                // create related transaction info object for the one child void transaction
                txn.voidTransaction?.let { voidTxn ->
                    voidTxn.receipt = currentReceipt
                    relatedTransactions.add(TransactionInfo(voidTxn))
                }

                // create related transaction info object for the preauth "sale" child transaction,
                // unless we are in test drive mode
                if (!mGeneralApi.isTestDrive) {
                    currentReceipt?.preAuthTransaction
                        ?.filter { !it.isCardSale }
                        ?.forEach { preAuthTxn ->
                            txn.preauthTransaction = preAuthTxn
                            relatedTransactions.add(TransactionInfo(preAuthTxn))
                        }
                }
            }

            is ReceiptPreAuthTransaction -> {
                // only a card sale pre-auth lists its child void and refund transactions
                if (txn.isCardSale) {
                    txn.voidTransaction?.let { voidTxn ->
                        relatedTransactions.add(TransactionInfo(voidTxn))
                    }

                    txn.refundTransactions.forEach { refundTxn ->
                        relatedTransactions.add(TransactionInfo(refundTxn))
                    }
                }
            }

            is ReceiptVoidTransaction, is ReceiptRefundTransaction -> {
                // the transaction is a child: list every sale transaction of its receipt
                txn.receipt.allSaleTransactions.forEach { parentTxn ->
                    parentTxn.receipt = currentReceipt
                    relatedTransactions.add(TransactionInfo(parentTxn))
                }
            }
        }
    }

    /**
     * Collects related transactions and shows the button only when the list is not empty; a click
     * records the action and opens `RelatedTransactionActivity` with the list. For split tender, a
     * held transaction yields just one summary record, while no transaction collects the relations
     * of every sale.
     */
    private fun setupRelatedTransactionsButton() {
        with(binding) {
            val relatedTransactions = mutableListOf<TransactionInfo>()

            // get a list of related transactions
            if (currentReceipt?.isSplitTender == true) {
                val splitTenderTxn = receiptTransaction
                if (splitTenderTxn != null) {
                    addSplitTenderInfo(splitTenderTxn, relatedTransactions)
                } else {
                    currentReceipt?.allSaleTransactions?.forEach { saleTxn ->
                        collectRelatedTransactions(saleTxn, relatedTransactions)
                    }
                }
            } else {
                receiptTransaction?.let { collectRelatedTransactions(it, relatedTransactions) }
            }

            if (relatedTransactions.isNotEmpty()) {
                relatedTransactionsButton.visibility = View.VISIBLE
                relatedTransactionsButton.setOnClickListener {
                    appendMappedUserAction(UserActions.ACTION_VIEW_RELATED_TRANS)
                    // `mutableListOf` creates an `ArrayList` on the JVM, which this cast depends
                    // on; `TransactionInfo` also has to be `Parcelable` for the extra.
                    Intent(activity, RelatedTransactionActivity::class.java)
                        .putParcelableArrayListExtra(
                            "transactionListExtra",
                            relatedTransactions as ArrayList<out Parcelable>,
                        ).also { startActivity(it) }
                }
            } else {
                relatedTransactionsButton.visibility = View.GONE
            }
        }
    }

    /**
     * Adds one split-tender summary record. Its sale amount is the receipt total, or zero when
     * missing. It is marked incomplete while an unpaid amount remains and keyed by the transaction
     * and receipt ids. The customer name is first and last name joined by a space, or empty
     * without a customer.
     */
    private fun addSplitTenderInfo(
        txn: ReceiptTransaction,
        relatedTransactions: MutableList<TransactionInfo>,
    ) {
        // summary record for the split tender sale
        val record = TransactionInfo()
        record.saleAmount = txn.receipt?.receiptTotal ?: Money()
        if (currentReceipt?.unpaidAmount?.isGreaterThanZero() == true) {
            record.isComplete = false
        }
        record.nabPk = txn.id
        record.receiptId = txn.receipt.id
        record.saleType = TransactionType.SPLIT_TENDER
        record.saleDate = txn.date

        val customer = txn.customer
        val customerName =
            if (customer == null) {
                ""
            } else {
                customer.firstName + " " + customer.lastName
            }
        record.customerName = customerName

        relatedTransactions.add(record)
    }

    /**
     * Prints an issued credit through a throwaway receipt. It copies date, location, total (also
     * used as subtotal) and seller, then hangs an approved card refund of the full total under a
     * card sale. That sale's id is the negated receipt id (receipt 1234 gives -1234, no receipt
     * gives 0). The result goes to `openPrintReceipt`.
     */
    private fun printRefundReceipt() {
        val printReceipt =
            Receipt().also {
                it.receiptDate = currentReceipt?.receiptDate
                it.latitude = currentReceipt?.latitude ?: 0.0
                it.longitude = currentReceipt?.longitude ?: 0.0
                it.receiptTotal = currentReceipt?.receiptTotal
                it.subtotal = currentReceipt?.receiptTotal
                it.soldBy = currentReceipt?.soldBy
            }

        // placeholder sale transaction that parents the printed refund;
        // its id is the receipt id negated
        val ccSale =
            ReceiptCreditCardTransaction(
                (currentReceipt?.id ?: 0L) * -1,
                printReceipt,
                null,
            ).also {
                it.date = currentReceipt?.receiptDate
                // Card details come from the first card transaction; an empty or missing list
                // leaves network, auth code, last four and input type unset.
                currentReceipt?.creditCardTransactions?.let { transactions ->
                    if (transactions.isEmpty()) {
                        return@let
                    }

                    it.creditCardNetwork = currentReceipt?.creditCardTransactions?.get(0)?.creditCardNetwork
                    it.authCode = currentReceipt?.creditCardTransactions?.get(0)?.authCode
                    it.lastFour = currentReceipt?.creditCardTransactions?.get(0)?.lastFour
                    it.inputType = currentReceipt?.creditCardTransactions?.get(0)?.inputType
                }
            }

        // The chain links both directions: the refund points to the sale, the sale lists the
        // refund, and the sale is added to the printed receipt.
        ReceiptRefundTransaction()
            .also {
                it.id = currentReceipt?.id
                it.date = currentReceipt?.receiptDate
                it.receipt = printReceipt
                it.type = TransactionType.CC_REFUND
                it.refundAmount = currentReceipt?.receiptTotal
                it.refundSubtotal = currentReceipt?.receiptTotal ?: null
                it.transactionResponse = TransactionResponse.ResponseCode.Approved
                it.creditCardParentTransaction = ccSale
            }.also { ccSale.addRefundTransaction(it) }.also { printReceipt.addTransaction(ccSale) }

        openPrintReceipt(printReceipt, currentReceipt?.id ?: 0L)
    }

    /**
     * Binds a split-tender receipt when no single transaction is held. It hides card, customer,
     * cash and signature rows and shows the note and payments list. An unpaid remainder is flagged
     * in red with a button to finish it. Card tips are summed into the tip row and, outside test
     * drive, into the total: 45.00 with 5.00 in tips reads 50.00.
     */
    private fun bindSplitTenderDetails(receipt: Receipt) {
        with(binding) {
            transactionTimeStampTextView.text =
                Formatter.getFormattedTransactionDate(currentReceipt?.receiptDate)

            setViewsVisibility(
                listOf(
                    authorizationNumberTextView,
                    customerLookUpIcon,

                    tenderedAmountTextView,
                    changeAmountTextView,
                    signatureImageView,
                    signatureDivider,
                    customerDetailsLabel,
                    customerDetailsLayout,
                ),
                View.GONE,
            )
            splitTenderPaymentsContainer.visibility = View.VISIBLE

            if (currentReceipt?.hasTransactionNote() == true) {
                notesLayout.visibility = View.VISIBLE
                notesTextView.text = currentReceipt?.transactionNote
            }

            // register the global layout listener while the tree observer is alive
            if (treeObserver != null && treeObserver!!.isAlive) {
                treeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
            }

            // `completeIncompleteSaleBtn` was hidden in `bindReceiptDetails`, so only an
            // incomplete split sale brings it back.
            if (isIncompleteSplitPaymentSale(receipt)) {
                saleTypeBackgroundView.setBackgroundColor(Color.RED)
                saleTypeTextView.setText(R.string.incomplete_split_tender_sale)
                completeIncompleteSaleBtn.visibility = View.VISIBLE
                completeIncompleteSaleBtn.setOnClickListener {
                    startSplitTender()
                }
            } else {
                saleTypeTextView.setText(R.string.split_tender_sale)
            }

            // get related tips and display them on the "tip" row
            val totalTips =
                currentReceipt?.creditCardTransactions?.let { sumTips(it) }
            if (totalTips?.isGreaterThanZero() == true) {
                tipTextView.visibility = View.VISIBLE
                tipTextView.text = getString(R.string.total_tips, totalTips)
            } else {
                tipTextView.visibility = View.GONE
            }

            receiptTotalTextView.text =
                if (!mGeneralApi.isTestDrive) {
                    getString(
                        R.string.total_s,
                        Money.add(currentReceipt?.receiptTotal, totalTips),
                    )
                } else {
                    getString(R.string.total_s, currentReceipt?.receiptTotal)
                }

            splitTenderPaymentsList.visibility = View.VISIBLE
            populateSplitTenderRows()
        }
    }

    // Updates visibility and availability of the Void, Refund and Enter Tip menu items.
    private fun updateMenuVisibility() {
        // Returns without change until the menu has visible items and a receipt is loaded. The
        // per-type pass runs first. The ACH batch, settled-date, cashier permission, tip setting
        // and batch-close rules then override it, and later rules win over earlier ones. Last come
        // the asynchronous QSR check and the print item.
        val menu = binding.toolbar.menu
        if (menu != null && menu.hasVisibleItems()) {
            val parentTransaction = currentReceipt ?: return
            val isSplitTender = parentTransaction.isSplitTender

            when {
                // Split-tender receipts hide Void, Refund and Enter Tip here; a later rule such as
                // an open ACH batch can still show Void again.
                isSplitTender -> {
                    val voidItem = menu.findItem(R.id.action_void_receipt)
                    voidItem?.setVisible(false)
                    val refundableItem = menu.findItem(R.id.action_refund)
                    refundableItem?.setVisible(false)
                    val addTipItem = menu.findItem(R.id.action_enter_tip)
                    addTipItem?.setVisible(false)
                }
                receiptTransaction is ReceiptCashTransaction -> {
                    val voidItem = menu.findItem(R.id.action_void_receipt)
                    voidItem?.setVisible(false)
                    // Hide Enter Tip
                    val tipItem = menu.findItem(R.id.action_enter_tip)
                    tipItem?.setVisible(false)
                    val transaction = receiptTransaction as? ReceiptCashTransaction
                    val refundableAmount =
                        transaction?.getRefundableAmount()?.toBigDecimal() ?: BigDecimal.ZERO
                    // A cash sale with nothing left to refund hides Refund, and a missing
                    // refundable amount counts as zero. Void and tip are always hidden for cash.
                    if (refundableAmount <= BigDecimal.ZERO) {
                        val refundItem = menu.findItem(R.id.action_refund)
                        refundItem?.setVisible(false)
                    }
                }
                receiptTransaction is ReceiptCreditCardTransaction -> {
                    val creditCardTransaction = receiptTransaction as ReceiptCreditCardTransaction

                    if (creditCardTransaction.isCompletedPreAuthSale || creditCardTransaction.isGiftCard) {
                        // Hide Enter Tip
                        val tipItem = menu.findItem(R.id.action_enter_tip)
                        tipItem?.setVisible(false)
                    }
                    // Tip already added & tipId is present then hide enter tip
                    if (creditCardTransaction.getTipAmount()
                            .isGreaterThanZero && creditCardTransaction.getTipId() != 0L
                    ) {
                        // Hide Enter Tip
                        val tipItem = menu.findItem(R.id.action_enter_tip)
                        tipItem?.setVisible(false)
                    }

                    // If already voided, partially refunded or not voidable then disable Void
                    val amountParsedByUser =
                        Money.add(creditCardTransaction.getAuthorizedAmount(), creditCardTransaction.getTipAmount())
                    // Void is disabled once voided, once any part is refunded, or when the
                    // transaction is not voidable. A partial refund shows as a refundable amount
                    // that differs from authorized plus tip: 20.00 + 2.00 tip with 22.00
                    // refundable keeps Void enabled, while 15.00 refundable disables it.
                    if (creditCardTransaction.voidTransaction != null || creditCardTransaction.getRefundableAmount() != amountParsedByUser || !creditCardTransaction.isVoidable()) {
                        val voidItem = menu.findItem(R.id.action_void_receipt)
                        voidItem?.setEnabled(false)
                        // Hide Enter Tip
                        val tipItem = menu.findItem(R.id.action_enter_tip)
                        tipItem?.setVisible(false)
                    }

                    // Refundable amount is less than or equal to 0 then disable
                    // (if Transaction void then Not enabled)
                    if (creditCardTransaction.getRefundableAmount().toBigDecimal() <= BigDecimal.ZERO ||
                        creditCardTransaction.voidTransaction != null
                    ) {
                        // Refund is disabled, not hidden, so it still appears greyed out; the tip
                        // item goes with it.
                        val refundItem = menu.findItem(R.id.action_refund)
                        refundItem?.setEnabled(false)
                        // Hide Enter Tip
                        val tipItem = menu.findItem(R.id.action_enter_tip)
                        tipItem?.setVisible(false)
                    }

                    // Debit & Citi tip not available then hide tip option
                    if (creditCardTransaction.getIsDebit() || creditCardTransaction.getCreditCardNetwork() == CreditCardNetwork.CITI) {
                        // Hide Enter Tip
                        val tipItem = menu.findItem(R.id.action_enter_tip)
                        tipItem?.setVisible(false)
                    }
                }
                receiptTransaction is ReceiptPreAuthTransaction -> {
                    val preAuthTransaction = receiptTransaction as ReceiptPreAuthTransaction

                    if (preAuthTransaction.isCardSale) {
                        // For a card-sale pre-auth, Void needs a voidable transaction with no void
                        // and no refunds. Refund needs no void and a refunded total below the
                        // requested amount. Tip additionally needs tips enabled in settings, no
                        // refunds and a zero tip so far.
                        val canVoid =
                            preAuthTransaction.isVoidable && preAuthTransaction.voidTransaction == null && preAuthTransaction.refundTransactions.isEmpty()

                        val canRefund =
                            preAuthTransaction.voidTransaction == null && preAuthTransaction.refundedTotal() != preAuthTransaction.requestedAmount

                        val canTip =
                            mSettingsApi.tipEnabled && preAuthTransaction.voidTransaction == null && preAuthTransaction.refundedTotal() != preAuthTransaction.requestedAmount && preAuthTransaction.refundTransactions.isEmpty() && preAuthTransaction.tipAmount.isEqualToZero

                        val voidItem = menu.findItem(R.id.action_void_receipt)
                        voidItem?.setEnabled(canVoid)

                        val refundableItem = menu.findItem(R.id.action_refund)
                        refundableItem?.setEnabled(canRefund)

                        val addTipItem = menu.findItem(R.id.action_enter_tip)
                        addTipItem?.setVisible(canTip)
                    }

                    else {
                        // A pre-auth that is not a card sale can only be cancelled: Void is
                        // retitled as Cancel and shown, while Refund and tip are hidden.
                        val voidItem = menu.findItem(R.id.action_void_receipt)
                        voidItem?.setTitle(R.string.cancel_preauth)
                        voidItem?.setVisible(true)

                        val refundableItem = menu.findItem(R.id.action_refund)
                        refundableItem?.setVisible(false)

                        val addTipItem = menu.findItem(R.id.action_enter_tip)
                        addTipItem?.setVisible(false)

                    }
                }
                else -> {
                    val voidItem = menu.findItem(R.id.action_void_receipt)
                    voidItem?.setVisible(false)
                    // For any other type Void is hidden, except for a pre-auth sale, which gets
                    // the same Cancel item.
                    if (receiptTransaction?.isPreauthSale() == true) {
                        voidItem?.setTitle(R.string.cancel_preauth)
                        voidItem?.setVisible(true)
                    }

                    // Hide Refund
                    val refundItem = menu.findItem(R.id.action_refund)
                    refundItem?.setVisible(false)
                    // Hide Enter Tip
                    val tipItem = menu.findItem(R.id.action_enter_tip)
                    tipItem?.setVisible(false)
                }
            }

            if (achBatchOpen == true) {
                // Enable voids and hide the refund button
                val voidItem = menu.findItem(R.id.action_void_receipt)
                voidItem?.setVisible(true)
                val refundItem = menu.findItem(R.id.action_refund)
                refundItem?.setVisible(false)
            }

            // With a label, show Refund instead of Void unless the transaction is missing or both void and refund
            if (receiptTransaction?.isVoid == false || receiptTransaction?.isRefund == false) {
                // `label` holds the ACH settled date from the arguments; any non-null value
                // switches the offered action to Refund.
                if (label != null) {
                    val voidItem = menu.findItem(R.id.action_void_receipt)
                    voidItem?.setVisible(false)
                    val refundableItem = menu.findItem(R.id.action_refund)
                    refundableItem?.setVisible(true)
                }
            }

            if (!mSettingsApi.cashierVoidEnabled && loginApi.isMerchantCashier) {
                // IF LOGGED IN USER IS CASHIER AND CASHIER VOID IS NOT ALLOWED, HIDE THE VOID OPTION
                val voidItem = menu.findItem(R.id.action_void_receipt)
                voidItem?.setVisible(false)
            }

            if (!mSettingsApi.cashierRefundEnabled && loginApi.isMerchantCashier) {
                // IF LOGGED IN USER IS CASHIER AND CASHIER REFUND IS NOT ALLOWED, HIDE THE REFUND OPTION
                val refundItem = menu.findItem(R.id.action_refund)
                refundItem?.setVisible(false)
            }

            // Enter Tip needs both the tip setting and the sign-and-tip-on-paper setting; either
            // one off hides it.
            if (!mSettingsApi.tipEnabled || !mSettingsApi.signAndTipOnPaperEnabled) {
                val addTipItem = menu.findItem(R.id.action_enter_tip)
                addTipItem?.setVisible(false)
            }

            // Once the automatic batch close time has passed, Enter Tip is hidden whatever the
            // earlier rules decided.
            if (mSettingsApi.isAutoBatchCloseEnabled && Util.isPastCurrentTime(
                    mSettingsApi.autoOrDefaultBatchCloseDateTimeInEasternTime
                )
            ) {
                val addTipItem = menu.findItem(R.id.action_enter_tip)
                addTipItem?.setVisible(false)
            }
            // `updateQsrMenu` acts only after a background check, so its change to the resend item
            // lands after this method has returned.
            updateQsrMenu(menu)

            val printItem = menu.findItem(R.id.action_print_receipt)
            printItem?.setVisible(mSettingsApi.isPrinterSupportEnabled && mPrinterApi.isAnyPrinterOnline)
        }
    }

    /**
     * Binds receipt-level views, then picks a detail binder. A split-tender receipt with no held
     * transaction uses `bindSplitTenderDetails`; a held transaction uses `bindTransactionDetails`;
     * otherwise a plain sale or credit-refund label with the receipt total is shown. Afterwards it
     * sets up related transactions, rebuilds item rows and refreshes customer details.
     */
    private fun bindReceiptDetails(receipt: Receipt) {
        with(binding) {
            // Phones show a back arrow unless this is the most recent transaction; tablets and the
            // most-recent view show a close icon.
            if (!deviceUtil.isTablet() && !isLastTransaction) {
                toolbar.setNavigationIcon(R.drawable.back_darkblue)
            } else {
                toolbar.setNavigationIcon(R.drawable.close_darkblue)
            }
            toolbar.setNavigationContentDescription(R.string.close)
            toolbar.setNavigationOnClickListener {
                onToolbarNavigationClick()
            }

            completeIncompleteSaleBtn.isVisible = false

            val viewTreeObserver = mapImageView.viewTreeObserver
            treeObserver = viewTreeObserver
            val invoiceNumber = currentReceipt?.invoiceNumber
            if (invoiceNumber.isNullOrBlank()) invoiceNumberTextView.isVisible = false
            else invoiceNumberTextView.text =
                getString(R.string.invoice_num_s, currentReceipt?.invoiceNumber)

            val transactionSource = receiptTransaction?.transactionSource
            if (transactionSource.isNotNullAndNotEmpty()) {
                // The source "Store", in any letter case, reads as an online order; any other
                // source is shown as stored, and a null or empty source hides the row.
                transactionSourceTextView.text = if (transactionSource.equals("Store", ignoreCase = true)) {
                    getString(R.string.transaction_source_online_order)
                } else {
                    transactionSource
                }
            } else transactionSourceTextView.isVisible = false

            // Version-4 receipts pass false to `getSubtotal` and all others true, the same version
            // split the item rows use.
            subtotalTextView.text = getString(
                R.string.subtotal_s,
                currentReceipt?.getSubtotal(currentReceipt?.cdVersion != 4)
            )

            currentReceipt?.taxTotal?.let {
                taxTextView.text = getString(
                    R.string.tax_s,
                    it.toString()
                )
            }

            currentReceipt?.receiptTotal?.let {
                receiptTotalTextView.text = getString(
                    R.string.total_s,
                    it.toString()
                )
            }

            if (!isRefund && receipt.isSplitTender && receiptTransaction == null) {
                //Split Tender Sale No Transaction Associated
                bindSplitTenderDetails(receipt)
            } else if (receiptTransaction != null) { //single transaction associated
                bindTransactionDetails()
            } else { //no transaction associated
                saleTypeTextView.setText(
                    if (isRefund) R.string.credit_refund else R.string.sale
                )
                currentReceipt?.receiptTotal?.let { totalTextView.text = it.toString() }
                transactionTimeStampTextView.text =
                    Formatter.getFormattedTransactionDate(currentReceipt?.receiptDate)
            }

            // Issued credits never get related transactions, whatever the show-related argument
            // says.
            if (isVoidAllowed && !isRefund) {
                setupRelatedTransactionsButton()
            } else {
                relatedTransactionsButton.isVisible = false
            }

            populateReceiptItems()

            // `customer` was refreshed by `bindTransactionDetails` when a transaction is held; for
            // split tender it keeps any earlier value.
            customer?.let { updateCustomerDetails(it) }
        }
    }

    /**
     * Maps the reader input types to labels. Other types, such as barcode, get an empty label,
     * which leaves the template with only the sale text.
     */
    private fun getInputTypeLabel(type: InputType): String {
        return when (type) {
            InputType.CONTACTLESS -> getString(R.string.contactless)
            InputType.CONTACTLESS_EMV -> getString(R.string.contactless_emv)
            InputType.KEYED -> getString(R.string.keyed)
            InputType.SWIPED -> getString(R.string.swiped)
            InputType.EMV -> getString(R.string.chip_read)
            else -> ""
        }
    }

    /**
     * Posts a refresh only when a transaction change event has flagged one; it closes in both
     * cases.
     */
    private fun onToolbarNavigationClick() {
        if (isListRefreshRequired) {
            postListRefreshEvent()
            finishOrDismiss()
        } else
            finishOrDismiss()
    }

    /**
     * Picks the transaction to save after a customer change. For a void: the parent when it has a
     * customer, else the void itself when a customer is set. For a refund that is not an issued
     * credit: the cash parent, then the card parent, whichever has a customer, else null.
     * Otherwise: the transaction itself when a customer is set. Null means nothing is saved.
     */
    private fun findCustomerTransaction(): ReceiptTransaction? {
        return when (val trx = receiptTransaction) {
            is ReceiptVoidTransaction -> {
                if (trx.parentTransaction?.customer != null) trx.parentTransaction else trx.takeIf { customer != null }
            }

            is ReceiptRefundTransaction -> {
                if (!isRefund) {
                    if (trx.cashParentTransaction?.customer != null) {
                        trx.cashParentTransaction
                    } else if (trx.creditCardParentTransaction?.customer != null) {
                        trx.creditCardParentTransaction
                    } else {
                        null
                    }
                } else {
                    trx.takeIf { customer != null }
                }
            }

            else -> {
                trx.takeIf { customer != null }
            }
        }
    }

    /**
     * Fills the rows for a void from its parent sale, and logs and returns when there is no
     * parent. The shown amount is the parent's authorized amount, or requested amount for a
     * pre-auth, plus any tip: 30.00 with 4.00 tip reads 34.00. A reversal is labelled as declined
     * by card, and its related total as a reversal amount.
     */
    private fun setupVoidDetails(receiptVoidTransaction: ReceiptVoidTransaction) {
        val parentTransaction = receiptVoidTransaction.parentTransaction
        if (parentTransaction == null) {
            NABLog.e(TAG,"Unable to setup void transaction details because " + "there is no parent transaction")
            return
        }

        binding.run {
            setViewsVisibility(
                listOf(
                    relatedTransDivider, relatedLabelTextView,
                    relatedSubtotalTextView, relatedTaxTextView,
                    relatedTotalTextView, creditCardDetailTextView,
                    authorizationNumberTextView),
                View.VISIBLE
            )

            when (parentTransaction) {
                is ReceiptCreditCardTransaction -> {
                    creditCardDetailTextView.text = getString(
                        R.string.two_input_space, parentTransaction.getCreditCardNetwork().toString(), parentTransaction.getLastFour())
                    authorizationNumberTextView.text = getString(R.string.auth_num_s, parentTransaction.getAuthCode())
                }
                is ReceiptPreAuthTransaction -> {
                    creditCardDetailTextView.text = getString(
                        R.string.two_input_space, parentTransaction.getCreditCardNetwork().toString(), parentTransaction.getLastFour())
                    authorizationNumberTextView.text = getString(R.string.auth_num_s, parentTransaction.getAuthCode())
                }
                is AchTransaction -> {
                    creditCardDetailTextView.text = getString(
                        R.string.two_input_space, parentTransaction.achType.displayName.toProperCase(), parentTransaction.getLastFour())
                    authorizationNumberTextView.text = getString(R.string.auth_num_s, parentTransaction.getAuthCode())
                }
                else -> {}
            }

            val receiptVoid = receiptTransaction as? ReceiptVoidTransaction
            val saleType: Int = when {
                receiptVoid?.isReversal == true -> R.string.declined_by_card
                parentTransaction is AchTransaction -> R.string.ach_void
                else -> R.string.void_
            }

            saleTypeTextView.setText(saleType)
            relatedLabelTextView.setText(saleType)

            var amount = Money()
            var tip = Money()

            if (parentTransaction is ReceiptCreditCardTransaction) {
                amount = parentTransaction.authorizedAmount

                if (parentTransaction.tipAmount.isGreaterThanZero) {
                    amount = Money.add(amount, parentTransaction.tipAmount)
                    tip = parentTransaction.tipAmount
                    tipTextView.text = getString(R.string.total_tips, tip.toString())
                } else {
                    tipTextView.visibility = View.GONE
                }
            } else if (parentTransaction is AchTransaction) {
                amount = parentTransaction.authorizedAmount

                if (parentTransaction.tipAmount.isGreaterThanZero) {
                    amount = Money.add(amount, parentTransaction.tipAmount)
                    tip = parentTransaction.tipAmount
                    tipTextView.text = getString(R.string.total_tips, tip.toString())
                } else {
                    tipTextView.visibility = View.GONE
                }
            } else if (parentTransaction is ReceiptPreAuthTransaction) {
                amount = parentTransaction.requestedAmount
                tip = parentTransaction.tipAmount

                if (parentTransaction.tipAmount.isGreaterThanZero) {
                    amount = Money.add(amount, parentTransaction.tipAmount)
                    tipTextView.text = getString(R.string.total_tips, parentTransaction.tipAmount.toString())
                } else {
                    tipTextView.visibility = View.GONE
                }
            }

            val currentReceipt = currentReceipt

            if (currentReceipt?.isSplitTender == true) {
                val receipt = currentReceipt
                val creditCardTransactions = receipt?.creditCardTransactions
                val totalSTTips = if (receipt != null && creditCardTransactions != null) sumTips(creditCardTransactions) else null

                if (totalSTTips?.isGreaterThanZero == true) {
                    tipTextView.visibility = View.VISIBLE
                    tipTextView.text = getString(R.string.total_tips, totalSTTips)
                    receiptTotalTextView.text = getString(R.string.total_s, Money.add(currentReceipt?.receiptTotal, totalSTTips))

                } else {
                    tipTextView.visibility = View.GONE
                }

            } else {
                // Without split tender, the receipt total includes the parent's tip: 30.00 plus
                // 4.00 reads 34.00. A zero tip leaves the total unchanged.
                receiptTotalTextView.text = getString(R.string.total_s, Money.add(currentReceipt?.receiptTotal, tip))
            }

            totalTextView.text = amount.toString()

            // The related subtotal and tax come from the void itself, with a missing value shown
            // as an empty `Money`. The related tip row appears only for a positive void tip.
            val voidTransaction = receiptTransaction as? ReceiptVoidTransaction
            relatedSubtotalTextView.text = getString(
                R.string.subtotal_s,
                voidTransaction?.voidSubtotal ?: Money()
            )
            relatedTaxTextView.text = getString(
                R.string.tax_s,
                voidTransaction?.voidTaxAmount ?: Money()
            )

            if (voidTransaction?.voidTipAmount?.isGreaterThanZero == true) {
                relatedTipTextView.visibility = View.VISIBLE
                relatedTipTextView.text = getString(
                    R.string.total_tips,
                    voidTransaction.voidTipAmount ?: Money()
                )
            } else {
                relatedTipTextView.visibility = View.GONE
            }

            relatedTotalTextView.text = if (receiptTransaction is ReceiptVoidTransaction && (receiptTransaction as ReceiptVoidTransaction).isReversal) {
                getString(R.string.reversal_amount_s, amount)
            } else {
                getString(R.string.void_amount_s, amount)
            }
        }
    }

    /**
     * Fills one split-tender payment row. Callers pass the tender's tip as `totalPayment`, and a
     * positive one is added to the row amount: 25.00 + 3.00 reads 28.00. Label priority is void,
     * then any refund (both with label and amount in red), then barcode, then the tap-to-pay input
     * type, then gift card or credit sale.
     */
    private fun bindSplitTenderRow(binding: SplitTenderPaymentDetailsRowTransactionDetailsBinding,
                                   totalPayment: Money,
                                   rowAmount: Money,
                                   voidTransaction: ReceiptVoidTransaction?,
                                   refundTransactions: List<ReceiptRefundTransaction>,
                                   isBarCodeSale: Boolean,
                                   inputType: InputType,
                                   isGiftCardSale: Boolean) {

        binding.paymentAmountTextViewST.text = if (totalPayment.isGreaterThanZero) {
            Money.add(rowAmount, totalPayment).toString()
        } else {
            rowAmount.toString()
        }

        if (null != voidTransaction) {
            binding.saleTypetextViewST.run {
                text = getString(R.string.void_)
                setTextColor(Color.RED)
            }

            binding.paymentAmountTextViewST.run {
                setTextColor(Color.RED)
            }

        } else if (refundTransactions.isNotEmpty()) {
            binding.saleTypetextViewST.run {
                text = getString(R.string.refund)
                setTextColor(Color.RED)
            }

            binding.paymentAmountTextViewST.run {
                setTextColor(Color.RED)
            }

        } else if (isBarCodeSale) {
            binding.saleTypetextViewST.text = getString(R.string.barcode_sale)

        } else if (inputType == InputType.APPLE_TAP_TO_PAY) {
            binding.saleTypetextViewST.text = getString(R.string.attp_sale)

        } else {
            val creditSaleString = if (isGiftCardSale) R.string.gift_card_sale else R.string.credit_sale
            binding.saleTypetextViewST.text = getString(creditSaleString)
        }
    }

    /**
     * Checks on the IO dispatcher, trying a QSR printer in QSR mode first and the kitchen display
     * connection otherwise. When neither is available the menu is left as it is; otherwise
     * `ResendOrderMenuItemVisibility` runs on the main dispatcher.
     */
    private fun updateQsrMenu(menu: Menu) {
        lifecycleScope.launch(dispatchers.io) {
            // QSR printers make the KDS check unnecessary
            val shouldEnable = (mSettingsApi.qsrMode && mPrinterApi.availableQsrPrinters.isNotEmpty()) ||
                    checkKdsConnection()
            if (!shouldEnable) return@launch

            withContext(dispatchers.main) {
                ResendOrderMenuItemVisibility(menu)()
            }
        }
    }

    /**
     * Only cashiers outside test drive are limited. Such a cashier needs approval when the
     * transaction is not `Refundable`, or when `canRefundAmount` rejects the amount against the
     * cashier void limit from settings.
     */
    private fun requiresManagerApproval(amount: Money, transaction: ReceiptTransaction): Boolean {
        val isManagerApprovalRequired = if (mGeneralApi.isTestDrive) false else loginApi.isMerchantCashier
        return if (isManagerApprovalRequired) {
            val cashierLimit = Money(mSettingsApi.cashierVoidLimit)
            val refundable = transaction as? Refundable
            refundable == null || !refundable.canRefundAmount(amount, cashierLimit)
        } else {
            false
        }
    }

    /**
     * Asks for confirmation with an optional notes field. Yes sends the trimmed notes to
     * `processVoid`, and No just closes. Back and outside touches cannot cancel it. It is kept in
     * `activeDialog` for `onPause` and opens with the keyboard hidden. Any exception while showing
     * is logged instead of thrown.
     */
    private fun showVoidDialog(
        transaction: ReceiptTransaction,
        amount: Money
    ) {
        val context = context ?: return

        val editText = EditText(context)
        val dialogBuider = AlertDialog.Builder(context)
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        // These margins are raw pixels passed to `LayoutParams`, not dp values.
        lp.setMargins(50, 60, 50, 50)

        with(editText) {
            id = R.id.editTextVoidNotes
            setHint(R.string.notes)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
        }

        layout.addView(editText, lp)
        dialogBuider.setView(layout)

        when {
            // A pre-auth sale is asked about cancelling instead of voiding; the action that
            // follows is the same `processVoid` call.
            transaction.isPreauthSale -> dialogBuider.setTitle(R.string.are_you_sure_cancel)
            else -> dialogBuider.setTitle(R.string.are_you_sure_void)
        }

        dialogBuider.setCancelable(false)
            .setPositiveButton(R.string.yes) { _, _ ->
                val notes = editText.text.toString().trim()
                processVoid(transaction, amount, notes)
            }
            .setNegativeButton(R.string.no, null)
        try {
            activeDialog = dialogBuider.show().also {
                it?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            }
        } catch (e: Exception) {
            NABLog.e(e)
        }
    }

    // region Private Functions
    private suspend fun handleGiftCardVoidResponse(response: GiftCardRefundResult?, transaction: ReceiptVoidTransaction, amount: Money, stan: String) {
        // Turns a gift card void result into UI. Approved shows the voided overlay with the
        // remaining balance, mirrored on a second screen when present, and moves on through
        // `giftCardVoidNavigationAction` on Continue. Declined, Referral and PickUpCard show
        // matching prompts with the status message. A null code only comes from the else branch,
        // so the non-null assertions in the other branches hold whenever the response has a code.
        when (response?.responseCode?.toTransactionResponseCode()) {
            TransactionResponse.ResponseCode.Approved -> {
                // Display success message and behave normally.
                if (readerHelper.isSecondScreenAvailable()) {
                    showSecondScreenApprovedView(
                        getString(R.string.void_complete),
                        amount.toDollarString().orEmpty(),
                        getString(R.string.gift_card_available_balance_format, Money(response!!.availableBalance).toDollarString()),
                        1
                    )
                }

                overlayDialogManager.showOverlayDialog(
                    OverlayDialogConfig.Builder(OverlayDialogType.VOIDED)
                        .subtitle(getString(R.string.gift_card_available_balance_format, Money(response!!.availableBalance).toDollarString()))
                        .action1TextRes(com.jalrorex.panywhere.presentation.R.string.continue_caps)
                        .build(resources),
                    object : SimpleOverlayDialogActionListener() {
                        override fun onAction1Clicked() {
                            overlayDialogManager.dismissOverlayDialog()
                            lifecycleScope.launch(dispatchers.main) {
                                giftCardVoidNavigationAction(this@TransactionDetailsFragment, transaction, response!!)
                            }
                        }
                    }
                )
            }
            TransactionResponse.ResponseCode.Declined -> {
                // Figure out exactly which type of decline and display appropriate message.
                val errorDialog = when (response!!.statusCode) {
                    // A status code equal to `THIRTY` selects the void-or-refund-not-supported
                    // prompt; every other decline gets the plain declined prompt.
                    THIRTY -> BaseProcessTaskPromptsFragment.DialogId.VOID_OR_REFOUND_NOT_SUPPORTED
                    else -> BaseProcessTaskPromptsFragment.DialogId.DECLINED
                }
                BaseProcessTaskPromptsFragment.newInstance(errorDialog, response.statusMessage)
                    .show(parentFragmentManager, "declined")
            }
            // On a duplicate, the user may resend the void of the original sale with the same
            // amount and note, which comes back through this handler; declining shows a declined
            // alert.
            TransactionResponse.ResponseCode.Duplicate -> promptProceedWithDuplicateTransaction(requireContext(), dialogCreator) { proceedWithTransaction ->
                if (proceedWithTransaction) {
                    (transaction.parentTransaction ?: receiptTransaction)?.let { processVoid(it, amount, stan) }
                } else {
                    showAlertDialog(R.string.declined)
                }
            }
            TransactionResponse.ResponseCode.Referral -> BaseProcessTaskPromptsFragment.newInstance(BaseProcessTaskPromptsFragment.DialogId.REFERRAL, response!!.statusMessage)
                .show(parentFragmentManager, "refError")
            TransactionResponse.ResponseCode.PickUpCard -> BaseProcessTaskPromptsFragment.newInstance(BaseProcessTaskPromptsFragment.DialogId.PICK_UP_CARD, response!!.statusMessage)
                .show(parentFragmentManager, "pkpError")
            else -> {
                overlayDialogManager.dismissOverlayDialog()
                // A null result, such as after `processRefund` threw in `processVoid`, offers a
                // try-again error; a result with an unrecognised code shows the general error.
                if (response == null) showAlertDialog(R.string.error, R.string.error_try_again, { d, _ -> d.dismiss() }) else showAlertDialog(R.string.error, R.string.general_error)
            }
        }
    }

    /**
     * Shows only once the fragment is at least STARTED, which keeps `show` off a stopped fragment.
     * An existing dialog is dismissed first, and the same instance is shown again with the new
     * status text; below STARTED nothing happens.
     */
    private fun showProgressDialog(@StringRes statusTextRes: Int = R.string.loading) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            val dialog = progressDialog
            if (dialog != null) {
                if (!dialog.isAdded) {
                    if (dialog.dialog?.isShowing == true) {
                        dialog.dismiss()
                    }
                } else {
                    dialog.dismiss()
                }
            } else {
                progressDialog = ProgressStatusDialog()
            }
            progressDialog?.statusText = getString(statusTextRes)
            progressDialog?.show(parentFragmentManager, "Progress")
        }
    }

    /**
     * Only logs. A null response, a response that was not approved and an approved one each
     * produce one error-level line; an approved response includes the cancelled transaction id.
     */
    fun handleOneSplitPaymentTransactionCancellationResponse(response: TransactionResponse?) {
        if (response == null) {
            NABLog.e(TAG, "handleOneSplitPaymentTransactionCancellationResponse(): Response is null")
            return
        }
        if (!response.isApproved) {
            NABLog.e(TAG, "Split payment transaction cancellation was not approved. id=" + response.transactionId)
            return
        }
        NABLog.e(TAG, "Split Payment Transaction " + response.transactionId + " Cancelled!")
    }

    /**
     * Returns without touching the dialog while below RESUMED, so the reference survives.
     * `onPause` calls this after `super.onPause`, when the lifecycle is already STARTED, so that
     * call returns here.
     */
    fun dismissProgressDialog() {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }

        if (progressDialog?.isVisible == true) {
            progressDialog?.dismiss()
        }
        progressDialog = null
    }

    /**
     * Folds every tip into one `Money` starting from zero; for example, 2.00, 3.00 and 0.00 give
     * 5.00, and an empty list gives zero. The fold returns `acc` after `acc.add(tip)`, so the
     * result depends on `add` changing `acc` itself.
     */
    private fun sumTips(transactions: List<ReceiptCreditCardTransaction>): Money = transactions.map {
        it.tipAmount
    }.fold(Money(), { acc, tip ->
        acc.add(tip)
        acc
    })

    /**
     * For a non-split receipt, shows a processing dialog, saves the transaction chosen by
     * `findCustomerTransaction` on the IO dispatcher, posts a list refresh and closes the dialog.
     * Split-tender receipts and a missing receipt skip all of it.
     */
    private fun updateCustomerView() {
        currentReceipt?.let {
            if (!it.isSplitTender) {
                showProgressDialog(R.string.processing)
                lifecycleScope.launch(dispatchers.io) {
                    findCustomerTransaction()?.let { transaction ->
                        transactionService.updateTransaction(transaction)
                    }
                    postListRefreshEvent()
                    dismissProgressDialog()
                }
            }
        }
    }

    /**
     * Outside QSR mode the kitchen display counts as unavailable, and the manager is not asked.
     */
    private suspend fun checkKdsConnection(): Boolean =
        if (mSettingsApi.qsrMode) kitchenDisplayManager.isKdsConnected() else false

    private fun setViewsVisibility(views: Iterable<View>, visibility : Int) {
        views.forEach { it.visibility = visibility }
    }

    /**
     * Shows the signature rows and fetches the image. Test drive runs `loadSignatureAction` on
     * main. Otherwise the image repo of the current server is asked for the current merchant and
     * this id, and the first returned image is decoded and set on main. Without a logged-in
     * merchant or an activity nothing happens.
     */
    private fun loadSignature(merchantPk: Long) {
        val merchant = loginApi.currentMerchant ?: return
        val b = binding

        val activity = getActivity() ?: return

        // On tablets, or when the activity is destroyed, the signature loads only while this
        // fragment's dialog is showing; on phones with a live activity it always loads.
        if ((deviceUtil.isTablet() || activity.isDestroyed) && dialog?.isShowing != true) {
            return
        }

        b.signatureImageView.visibility = View.VISIBLE
        b.signatureDivider.visibility = View.VISIBLE
        lifecycleScope.launch(dispatchers.io) {
            if (mGeneralApi.isTestDrive) {
                withContext(dispatchers.main) { loadSignatureAction(b) }
            } else {
                NABLog.d(TAG, "Making call to get signature image information")
                // A failed call is only logged, leaving the signature rows visible without an
                // image.
                val bytes = currentServerScope.imageRepo().getSignature(merchant.nabPk, merchantPk)
                if (bytes.isSuccess) {
                    NABLog.d(TAG, "The call to get signature image was a success")
                    val images = bytes.getOrNull()
                    if (!images.isNullOrEmpty()) {
                        NABLog.d(TAG, "  we also have a converted image")
                        val bitmap = images[0].imageAsBitmap()
                        launch(dispatchers.main) {
                            setSignatureBitmapAction(b, bitmap)
                        }
                    }
                } else {
                    NABLog.e(TAG, "The call to get signature failed ${bytes}")
                }
            }
        }
    }

    /**
     * Builds a static map URL from the map view's measured size, the coordinates and the maps key,
     * using the receipt's location for split tender and the transaction's otherwise. When
     * `Validator.showMap` rejects the coordinates, the map is hidden. The URL is stored in the
     * view's tag, not loaded here, and any exception is logged.
     */
    private fun updateMapImage() {
        try {
            val binding: FragmentTransactionDetailsBinding = this.binding
            // Removing the listener first makes this run once per registration instead of on every
            // later layout pass.
            binding.mapImageView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener)
            if (currentReceipt != null && currentReceipt?.isSplitTender() == true) {
                val latitude: Double? = currentReceipt?.getLatitude()
                if (Validator.showMap(
                        latitude,
                        currentReceipt?.getLongitude()
                    )
                ) {
                    val mapUrlFormat: String = getString(ban.card.payanywhere.R.string.map_url)
                    val width = binding.mapImageView.getWidth().toString()
                    val height = binding.mapImageView.getHeight().toString()
                    val latitudeText = currentReceipt?.getLatitude().toString()
                    val longitudeText = currentReceipt?.getLongitude().toString()
                    val mapUrl = String.format(
                        mapUrlFormat,
                        width,
                        height,
                        latitudeText,
                        longitudeText,
                        Extensions.retrieveMapsApiKey(getContext())
                    )
                    lifecycleScope.launch(dispatchers.main) {
                        binding.mapImageView.visibility = View.VISIBLE
                        binding.mapImageView.tag = mapUrl
                    }
                    return
                }
                binding.mapImageView.setVisibility(View.GONE)
                return
            }
            val latitude: Double? = receiptTransaction?.getLatitude()
            if (Validator.showMap(
                    latitude,
                    receiptTransaction?.getLongitude()
                )
            ) {
                val mapUrlFormat: String = getString(ban.card.payanywhere.R.string.map_url)
                val width = binding.mapImageView.getWidth().toString()
                val height = binding.mapImageView.getHeight().toString()
                val latitudeText = receiptTransaction?.getLatitude().toString()
                val longitudeText = receiptTransaction?.getLongitude().toString()
                val mapUrl = String.format(
                    mapUrlFormat,
                    width,
                    height,
                    latitudeText,
                    longitudeText,
                    Extensions.retrieveMapsApiKey(getContext())
                )
                lifecycleScope.launch(dispatchers.main) {
                    binding.mapImageView.visibility = View.VISIBLE
                    binding.mapImageView.tag = mapUrl
                }
                return
            }
            binding.mapImageView.setVisibility(View.GONE)
        } catch (e1: java.lang.Exception) {
            NABLog.e(e1)
        }
    }

    /**
     * First binds from whatever receipt is already held. It then fetches a fresh receipt by id on
     * the IO dispatcher through the service core chosen in `onCreateView`. A found receipt
     * replaces `currentReceipt`, and `refreshScreenAction` runs on main; a missing one shows an
     * error message and closes.
     */
    private fun loadTransactionDetails() {
        loadTransaction()

        lifecycleScope.launch(dispatchers.io) {
            val receipt = mTransactionService.getTransactionDetails(receiptId)
            if (receipt != null) {
                currentReceipt = receipt
                withContext(dispatchers.main) {
                    refreshScreenAction(this@TransactionDetailsFragment)
                }
            } else {
                showSnackBarMessage(ban.card.payanywhere.R.string.error_transaction_details)
                finishOrDismiss()
            }
        }
    }

    /**
     * Resumes an incomplete split tender. It seeds the quick-sale amount and active ticket, then
     * replaces the cart with one unpaid-amount line. Online with a ready cart, it opens
     * `SplitTenderActivity` with the active ticket receipt; otherwise it shows a zero-amount
     * message or the no-connectivity alert. The cart has already been replaced even when the
     * activity does not open.
     */
    private fun startSplitTender() {
        val activity = activity
        if (activity != null) {
            setQuickSaleAmount(currentReceipt?.getUnpaidAmount())
            setActiveTicketReceipt(currentReceipt)
            appendMappedUserAction(UserActions.ACTION_CHOOSE_SPLIT)
            CartApi.clearCart()
            CartApi.addAmountToCart(
                currentReceipt?.getUnpaidAmount(),
                getString(ban.card.payanywhere.R.string.unpaid_amount)
            )
            if (connectivityVerifier.isConnectedToInternet) {
                if (isAmountOrCartReady()) {
                    val intent = Intent(activity, SplitTenderActivity::class.java)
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

    /**
     * Both references belong to the destroyed view: the progress dialog shown over it and the old
     * map view's tree observer.
     */
    private fun clearViewReferences() {
        progressDialog = null
        treeObserver = null
    }

    /**
     * On tablets, the dialog's cancel and back-key handlers clear the shared receipt state. The
     * three button listeners open customer lookup, pre-auth completion and offline processing.
     * `loadTransaction` calls this on every load, and each call replaces the previous listeners.
     */
    private fun setUpListeners() {
        val binding = this.binding
        if (deviceUtil.isTablet()) {
            dialog?.setOnCancelListener { di ->
                onDialogDismissed(this, di)
            }
            dialog?.setOnKeyListener { dialog, keyCode, event -> onBackKeyPressed(this, dialog, keyCode, event) }
        }
        binding.customerLookUpIcon.setOnClickListener { view -> openAddCustomer(this, view) }
        binding.completePreauthButton.setOnClickListener { view -> openCompletePreAuth(this, view) }
        binding.processOfflineTxnButton.setOnClickListener { view -> processOfflineSale(this, view) }
    }

    /**
     * Rebuilds one row per sale transaction. Card sales and card-sale pre-auths go through
     * `bindSplitTenderRow`, and cash shows its due amount. Any other type is logged and still
     * added as an unfilled, clickable row. A final red row shows any unpaid amount above zero.
     */
    private fun populateSplitTenderRows() {
        val binding = this.binding
        binding.splitTenderPaymentsList.removeAllViews()
        binding.splitTenderPaymentsList.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT

        currentReceipt?.getAllSaleTransactions()?.forEach { transaction ->
            transaction.setReceipt(currentReceipt)

            val rowBinding = SplitTenderPaymentDetailsRowTransactionDetailsBinding.inflate(
                layoutInflater,
                binding.splitTenderPaymentsList,
                false
            ).apply {
                // The tag text equals `SALE_TYPE_TEXT_VIEW_TAG`, which lets the label view be
                // found by tag within a row.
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
                        transaction.voidTransaction,
                        transaction.refundTransactions,
                        transaction.isBarcode(),
                        transaction.getInputType(),
                        transaction.isGiftCard()
                    )
                }

                transaction is ReceiptCashTransaction -> {
                    // A cash tender shows its due amount with no tip, void or refund state.
                    rowBinding.paymentAmountTextViewST.text = transaction.dueAmount.toString()
                    rowBinding.saleTypetextViewST.setText(ban.card.payanywhere.R.string.cash_sale)
                }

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

        // The unpaid row has no click listener, unlike the payment rows above it.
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

    /**
     * Unregisters the host activity from `eventBusWrapper`, then opens the payment's details.
     * Phones get an activity through `activityResultLauncher`. Tablets get a dialog fragment that
     * targets this fragment with request code 2; without a receipt nothing opens there.
     */
    private fun openSplitPaymentDetails(fragment: TransactionDetailsFragment, transaction: ReceiptTransaction, view: View) {
        fragment.eventBusWrapper.unregister(fragment.requireActivity())

        if (!fragment.deviceUtil.isTablet()) {
            val intent = Intent(fragment.requireActivity(), SplitTenderPaymentDetailsActivity::class.java)
            intent.putExtra("receipt", fragment.currentReceipt)
            intent.putExtra("transactionId", transaction.id.toLong())
            fragment.activityResultLauncher.launch(intent)
        } else {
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
        if (customerName == null) return
        binding.customerNameEditText.setText(customerName)
    }

    private fun setCustomerPhone(customerPhone: String) {
        binding.customerPhoneNumberTextView.visibility = View.VISIBLE
        binding.customerPhoneNumberTextView.text = customerPhone.toFormattedPhone()
    }

    /**
     * Wraps `message` in an `IllegalStateException` and logs it at error level, passing `report`
     * on to the logger.
     */
    private fun logIllegalState(message: String, showMessage: Boolean, report: Boolean) {
        NABLog.e(IllegalStateException(message), report)
    }

    /**
     * After a gift card void, restocks the voided items on the IO dispatcher. It then opens the
     * themed receipt options activity with the void's receipt, the void and the refund result id.
     * It closes with `finishOrDismiss` for the most recent transaction and `finish` otherwise.
     */
    suspend fun handleVoidNavigation(voidTransaction: ReceiptVoidTransaction, refundResult: GiftCardRefundResult) {
        withContext(dispatchers.io) {
            restockVoidedItemsAction(voidTransaction, this@TransactionDetailsFragment)
        }

        val intent = Intent(activity, ReceiptOptionsActivityFactory.receiptOptionsActivityByTheme)
        intent.putExtra("returnToTransactionList", true)
        intent.putExtra("receipt", voidTransaction.receipt)
        intent.putExtra("transaction", voidTransaction)
        intent.putExtra("transactionId", refundResult.id)
        startActivity(intent)
        if (isLastTransaction) finishOrDismiss() else finish()
    }

    /**
     * An unpaid amount above zero marks the split sale incomplete; a null unpaid amount counts as
     * complete.
     */
    fun isIncompleteSplitPaymentSale(receipt: Receipt): Boolean =
        receipt.unpaidAmount?.isGreaterThanZero() ?: false

    /**
     * A successful refund request closes this screen. Any other result that carries data hands its
     * `emailList` extra to `createCustomerAndSetEmailListToCustomerAndTnx` on the held
     * transaction.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == TransactionDetailsActivity.REFUND_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            finishOrDismiss()
        } else {
            data?.let {
                val emailList = it.extras?.getStringArrayList("emailList")
                receiptTransaction?.createCustomerAndSetEmailListToCustomerAndTnx(emailList)
            }
        }
    }

    /**
     * Offline transactions get no menu, so void, refund, tip, share and print are unavailable for
     * them.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        if (!isOfflineTransaction) {
            menuInflater.inflate(R.menu.transaction_detail_menu, menu)
        }
    }

    /**
     * Reads the most-recent flag and picks the online or offline service core before any loading;
     * `onResume`'s fetch through `mTransactionService` depends on this having run. It also applies
     * the tablet window specs.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentTransactionDetailsBinding.inflate(inflater, container, false)
        isLastTransaction = arguments?.getBoolean(ARG_IS_LAST_TRANSACTION) ?: false
        mTransactionService = transactionServiceFactory.getTransactionServiceCore(isOfflineTransaction)
        setTabletWindowSpecs()
        return binding.root
    }

    /**
     * `customer` is cleared only here, not in `onDestroyView`, so it is kept while only the view
     * is recreated.
     */
    override fun onDestroy() {
        customer = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        clearViewReferences()
        super.onDestroyView()
    }

    /**
     * Delivered on the main thread once `onResume` has registered this fragment. The selected
     * email is passed as the note, which `applyCustomer` stores trimmed; an event without a
     * customer is logged and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(customerSelectedEvent: CustomerSelectedEvent) {
        val customer = customerSelectedEvent.customer
        if (customer == null) {
            NABLog.e(TAG, "Ignoring customer selected event because customer is null")
        } else {
            applyCustomer(customer, customerSelectedEvent.selectedCustomerEmail)
        }
    }

    /**
     * Dispatches toolbar actions and returns true for every handled id, false otherwise. Enter Tip
     * passes the displayed total text. Void on a split-tender receipt confirms and then cancels
     * every tender; any other void parses the displayed total into `Money`. Print rebuilds a
     * refund receipt for issued credits and otherwise prints the receipt with the transaction id.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        val menuId = menuItem.itemId
        when (menuId) {
            R.id.action_enter_tip -> {
                openAddTipUI(receiptTransaction, binding.totalTextView.text.toString(), this)
            }
            R.id.action_void_receipt -> {
                val receipt = currentReceipt
                if (receipt != null && receipt.isSplitTender) {
                    lifecycleScope.launch(dispatchers.main) {
                        // Suspends until the user answers; the Yes and No actions resume it with
                        // true and false.
                        val shouldCancelSplitPayment: Boolean = suspendCoroutine { continuation ->
                            DialogContent.AlertDialogContent(
                                message = stringRes(R.string.cancel_split_payment_prompt),
                                positiveButtonText = stringRes(R.string.yes),
                                negativeButtonText = stringRes(R.string.no),
                                positiveAction = { continuation.resume(true) },
                                negativeAction = { continuation.resume(false) }
                            ).display(requireContext(), dialogCreator)
                        }

                        // In test drive the prompt still appears, but nothing is cancelled
                        // whatever the answer.
                        if (generalApi.isTestDrive) {
                            return@launch
                        }

                        if (shouldCancelSplitPayment) {
                            showProgressDialog(R.string.processing)
                            appendMappedUserAction(UserActions.ACTION_VOID)
                            // Puts the `TransactionState` shared through Koin into VOID mode
                            // before any refund or void request is processed.
                            val transactionState = KoinJavaComponent.get<TransactionState>(TransactionState::class.java)
                            transactionState.setTransactionMode(TransactionMode.VOID)

                            // Each cash tender with a refundable amount is refunded in full with
                            // restocking, and each card tender without a void is voided with
                            // restocking; other tenders are logged and skipped. Requests run one
                            // after another on the IO dispatcher, and then the list refreshes and
                            // the screen closes.
                            receipt.allSaleTransactions.forEach {
                                if (it.isCashSale) {
                                    val cashTxn = it as ReceiptCashTransaction
                                    val refundableAmount = cashTxn.getRefundableAmount()
                                    if (refundableAmount.isGreaterThanZero()) {
                                        val refundRequest = RefundRequest.Builder()
                                            .transaction(cashTxn)
                                            .restockItem(true)
                                            .refundTotal(refundableAmount)
                                            .ignoreDuplicateTransaction(false)
                                            .build()
                                        withContext(dispatchers.io) {
                                            processRefundAction(this@TransactionDetailsFragment, refundRequest)
                                        }
                                    }
                                } else if (it.isCreditCardSale) {
                                    val creditTxn = it as ReceiptCreditCardTransaction
                                    if (creditTxn.voidTransaction == null) {
                                        val voidRequest = VoidRequest.Builder()
                                            .transaction(creditTxn)
                                            .restockItem(true)
                                            .ignoreDuplicateTransaction(false)
                                            .build()
                                        withContext(dispatchers.io) {
                                            processVoidAction(this@TransactionDetailsFragment, voidRequest)
                                        }
                                    }
                                } else {
                                    NABLog.e(TAG, "Not refunding a split payment transaction " +
                                            "because it's not credit or cash transaction")
                                }
                            }

                            postListRefreshEvent()
                            dismissProgressDialog()
                            finishOrDismiss()
                        }
                    }
                } else {
                    receiptTransaction?.let {
                        // The void amount is read back from the total text view, so it equals what
                        // the detail binder displayed, such as authorized plus tip for a card
                        // sale.
                        val voidAmount = Money(binding.totalTextView.text.toString())
                        openVoidDialog(it, voidAmount, this, binding.root, isLastTransaction)
                    }
                }
            }
            R.id.action_refund -> openRefundFragment()
            R.id.action_share_receipt -> openShareReceipt()
            // An issued credit prints the refund receipt built in `printRefundReceipt`; anything
            // else prints the held receipt with `transactionId`.
            R.id.action_print_receipt -> if (isRefund) {
                printRefundReceipt()
            } else {
                openPrintReceipt(currentReceipt, transactionId)
            }
            R.id.resend_order_to_kitchen -> {
                // Runs on the IO dispatcher. With a QSR printer or connected kitchen display and a
                // loaded receipt, it makes sure there is a ticket order id, builds kitchen orders
                // from the receipt, resets the transaction state, sends them and then calls
                // `resendOrderToKitchen`. Without either, a not-logged-in alert is shown on main.
                lifecycleScope.launch(dispatchers.io) {
                    val receipt = currentReceipt
                    // The KDS connection is only checked when no QSR printer is available
                    val isPrinterOrKdsAvailable = mPrinterApi.availableQsrPrinters.isNotEmpty() || checkKdsConnection()
                    when {
                        isPrinterOrKdsAvailable && receipt != null -> {
                            var ticketOrderId = receipt.ticketOrderId
                            // Fresh random ids for the order and every line item are made only
                            // when the receipt has neither a tab name nor an order id. A tab name
                            // without an order id gets none, and the illegal-state log below runs
                            // instead.
                            if (!receipt.isTicketTabNameExists && ticketOrderId == null) {
                                ticketOrderId = UUID.randomUUID().toString()
                                receipt.ticketOrderId = ticketOrderId
                                receipt.receiptItems?.forEach { it.kitchenDisplayOrderLineItemId = UUID.randomUUID().toString() }
                            }
                            if (ticketOrderId != null) {
                                val qsrTransactionState: QsrTransactionState = this@TransactionDetailsFragment.defaultScope.get()
                                qsrTransactionState.orderName = receipt.orderName
                                qsrTransactionState.orderType = fromApiValue(receipt.orderType)
                                val kdsOrders = receipt.toKitchenDisplayOrders(ticketOrderId)
                                resetTransactionState()
                                KitchenDisplayUiHelper.sendOrderToKitchenDisplay(kdsOrders) {
                                    it.display(requireContext(), dialogCreator)
                                }
                            } else {
                                logIllegalState("No Ticket Order Id has been set for Ticket", true, true)
                            }
                            resendOrderToKitchen(currentReceipt)
                        }
                        else -> {
                            withContext(dispatchers.main) {
                                DialogContent.AlertDialogContent(
                                    message = stringRes(R.string.kitchen_display_not_logged_in),
                                    positiveButtonText = stringRes(R.string.continue_text),
                                    negativeButtonText = stringRes(R.string.back_button)
                                ).display(this@TransactionDetailsFragment.requireContext(), dialogCreator)
                            }
                        }
                    }
                }
            }
            else -> return false
        }
        return true
    }

    /**
     * Saves the loaded receipt under `EXTRA_RECEIPT`; nothing is saved when no receipt is held.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        currentReceipt?.let { receipt ->
            outState.putParcelable(EXTRA_RECEIPT, receipt)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Only split-tender receipts are unregistered from `eventBusWrapper` here. The void-notes
     * dialog is dismissed and forgotten, and the progress dialog is asked to close.
     */
    override fun onPause() {
        super.onPause()
        if (currentReceipt?.isSplitTender == true) {
            eventBusWrapper.unregister(this)
        }
        activeDialog?.dismiss()
        activeDialog = null
        dismissProgressDialog()
    }

    /**
     * Runs the visibility rules again each time the menu is prepared, so changes made since the
     * last preparation show up.
     */
    override fun onPrepareMenu(menu: Menu) {
        updateMenuVisibility()
    }

    /**
     * While the PIN lock screen is up, the whole method stops early, including event registration.
     * Otherwise it refreshes details when a receipt id was given and registers for events.
     */
    override fun onResume() {
        super.onResume()
        if (PinActivity.isLocked()) {
            NABLog.d(TAG, "onResume(): Returning early, pin screen is showing...")
            return
        }

        if (receiptId != -1L) {
            loadTransactionDetails()
        }

        // Any exception thrown while registering with `eventBusWrapper` is swallowed by
        // `runCatching`, so a failed registration does not stop the resume.
        runCatching {
            eventBusWrapper.register(this)
        }
    }

    /**
     * Takes the reader factory and titles the toolbar for the most recent or a regular
     * transaction. It registers this fragment as menu provider on the toolbar and, on phones, on
     * the activity, both bound to the view lifecycle and active only while RESUMED.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mReaderFactory = UniversalReaderFactory.getInstance()

        binding.toolbar.apply {
            if (isLastTransaction) {
                setTitle(R.string.most_recent_transaction)
            } else {
                setTitle(R.string.trans_detail)
            }
            isVisible = true
            addMenuProvider(this@TransactionDetailsFragment, viewLifecycleOwner, Lifecycle.State.RESUMED)
        }

        if (!deviceUtil.isTablet()) {
            requireActivity()?.addMenuProvider(this@TransactionDetailsFragment, viewLifecycleOwner, Lifecycle.State.RESUMED)
        }
    }

    /**
     * Entry point for menu voids. It records the action and stops with an alert when the cashier
     * limit blocks the amount. Gift card sales are handled here through `showVoidDialog`; anything
     * else goes to a `BaseTransactionsActivity` host, and any other host does nothing.
     */
    override fun openVoidDialog(
        transaction: ReceiptTransaction,
        voidAmount: Money,
        targetFragment: BaseDialogFragment?,
        view: View,
        isRemotePOSRequest: Boolean
    ) {
        appendMappedUserAction(UserActions.ACTION_SELECT_VOID)

        // the cashier's void limit is exceeded
        if (requiresManagerApproval(voidAmount, transaction)) {
            showAlertDialog(R.string.cashier_void_limit_exceed)
            return
        }

        // gift card voids are handled by this fragment
        if (transaction is ReceiptCCSaleAndPreAuthTransactionBase) {
            if (transaction.isGiftCard) {
                showVoidDialog(transaction, voidAmount)
                return
            }
        }

        // give BaseTransactionsActivity a chance to intercept the void, if applicable
        if (activity is BaseTransactionsActivity) {
            (activity as BaseTransactionsActivity?)!!.showVoidDialog(
                transaction, voidAmount,
                targetFragment, view, isRemotePOSRequest
            )
        }
    }

    /**
     * Posts the `TransactionListRefreshEvent` object to the default `EventBus`, not through
     * `eventBusWrapper`.
     */
    fun postListRefreshEvent() {
        EventBus.getDefault().post(TransactionListRefreshEvent)
    }

    /**
     * Shows progress and sends the transaction id, amount and comment to the gift card repository
     * as a VOID refund; a failure becomes a null result. It then builds a local
     * `ReceiptVoidTransaction`, with id -1 when there is no result, and links it to a card parent
     * only. Both the result and this void go to `handleGiftCardVoidResponse`.
     */
    fun processVoid(transaction: ReceiptTransaction, voidAmount: Money, comment: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            showProcessingDialog(R.string.processing)
            val refundParams = GiftCardRepository.GiftCardRefundParams(
                transaction.id.toLong(),
                voidAmount.toBigDecimal(),
                comment,
                null,
                GiftCardRefundResult.RefundType.VOID,
            )
            val refundResult = try {
                giftCardRepository.processRefund(refundParams).getOrThrow()
            } catch (e: Exception) {
                NABLog.e(e)
                null
            }

            closeProgressDialog()

            val voidTransaction: ReceiptVoidTransaction = ReceiptVoidTransaction().apply {
                id = refundResult?.id ?: -1L
                setVoidSubtotal(voidAmount)
                setComment(comment)
                customer = transaction.customer
                emailList = transaction.emailList
                parentTransaction = transaction as? ReceiptCreditCardTransaction
                receipt = transaction.receipt
                transactionResponse = refundResult?.responseCode?.toTransactionResponseCode()
            }

            (transaction as? ReceiptCreditCardTransaction)?.voidTransaction = voidTransaction

            handleGiftCardVoidResponse(refundResult, voidTransaction, voidAmount, comment)
        }
    }

    /**
     * Returns true when every cash tender has nothing refundable and every card sale has a void;
     * other types are logged and ignored, and a receipt with no sales counts as cancelled. For
     * example, a cash tender with 0 refundable plus a card sale without a void returns false.
     */
    fun splitPaymentHasBeenCancelled(receipt: Receipt): Boolean {
        var isCanceled = true
        for (aTransaction in receipt.allSaleTransactions) {
            when (aTransaction.type) {
                TransactionType.CASH -> {
                    val cashTransaction = aTransaction as ReceiptCashTransaction
                    if (cashTransaction.getRefundableAmount().isEqualToZero) {
                        continue
                    }
                }

                TransactionType.CC_SALE -> {
                    val creditCardSaleTransaction = aTransaction as ReceiptCreditCardTransaction
                    if (creditCardSaleTransaction.voidTransaction != null) {
                        continue
                    }
                }

                else -> {
                    NABLog.e(
                        TAG,
                        "splitPaymentHasBeenCancelled() -- Unsupported transaction type for split payment type=" + aTransaction.type + "}"
                    )
                    continue
                }
            }
            isCanceled = false
        }
        return isCanceled
    }

    /**
     * On tablets, closes any open `RefundFragment` when there is no receipt or it is split tender.
     * It always stores the event's `isChanged` flag, which the back, cancel and close handlers
     * later use to decide on a list refresh; a later event can reset it to false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(transactionChangeEvent: TransactionChangeEvent) {
        val mainActivity = activity
        mainActivity?.let {
            if (deviceUtil.isTablet()) {
                // Dismiss open refund fragments when there is no receipt or it is split tender
                if (currentReceipt == null || currentReceipt!!.isSplitTender) {
                    val refundFragments =
                        mainActivity.supportFragmentManager.fragments.filterIsInstance<RefundFragment>()
                    for (refundFragment in refundFragments) {
                        refundFragment.dismissAllowingStateLoss()
                    }
                }
            }
            // Remember whether the transaction list needs a refresh
            isListRefreshRequired = transactionChangeEvent.isChanged
        }
    }

    /**
     * The `ARG_` keys are the bundle keys the lazy argument properties read; `ARG_RECEIPT_ID`
     * holds the same text as the literal `receiptId` reads.
     */
    companion object {
        const val ARG_ACH_IS_BATCH_OPEN = "arg_ach_is_batch_open"
        const val ARG_ACH_SETTLED_DATE = "arg_ach_settled_date"
        const val ARG_IS_LAST_TRANSACTION = "arg_is_last_transaction"
        const val ARG_IS_OFFLINE_TRANSACTION = "arg_is_offline_transaction"
        const val ARG_RECEIPT_ID = "arg_receipt_id"
        const val ARG_SHOW_PROCESSING_VIEW = "arg_show_processing_view"
        const val ARG_SHOW_RELATED_TRANSACTIONS = "arg_show_related_transactions"
        const val ARG_TRANSACTION_ID = "arg_transaction_id"
        /**
         * Equals the literal 4 that `cdVersion` is compared against in the item, discount and
         * subtotal code.
         */
        const val RECEIPT_CD_VERSION = 4
        const val SALE_TYPE_TEXT_VIEW_TAG = "saleTypeTextView"
        const val TRANSACTION_SOURCE_STORE = "Store"
        private const val THIRTY = "30"
        private val TAG: String? = TransactionDetailsFragment::class.simpleName
        private const val EXTRA_RECEIPT = "receipt"

        /**
         * Builds an online instance. There is no offline flag, so the online service core and full
         * menu are used, and with no ACH flags `achBatchOpen` is null when read from these
         * arguments and `label` is null.
         */
        @JvmStatic
        fun newInstance(
            receiptId: Long,
            transactionId: Long,
            isLastTransaction: Boolean,
            showRelatedTxnButton: Boolean,
        ) = TransactionDetailsFragment().apply {
            arguments = bundleOf(
                ARG_RECEIPT_ID to receiptId,
                ARG_TRANSACTION_ID to transactionId,
                ARG_IS_LAST_TRANSACTION to isLastTransaction,
                ARG_SHOW_RELATED_TRANSACTIONS to showRelatedTxnButton,
            )
        }

        /**
         * The offline and processing-view flags are set only when `transactionService` is an
         * `OfflineTransactionHelper`. The service itself is not stored; `onCreateView` gets its
         * core from the factory by that flag. The ACH batch state and settled date are added only
         * when non-null, so `label` stays null without a date.
         */
        @JvmStatic
        fun newInstance(
            receiptId: Long,
            transactionId: Long,
            isLastTransaction: Boolean,
            showRelatedTxnButton: Boolean,
            transactionService: ITransactionServiceCore,
            isShowProcessingView: Boolean,
            isAchBatchFound: Boolean?,
            settledDate: String?,
        ) = TransactionDetailsFragment().apply {
            arguments = bundleOf(
                ARG_RECEIPT_ID to receiptId,
                ARG_TRANSACTION_ID to transactionId,
                ARG_IS_LAST_TRANSACTION to isLastTransaction,
                ARG_SHOW_RELATED_TRANSACTIONS to showRelatedTxnButton,
            ).apply {
                if (transactionService is OfflineTransactionHelper) {
                    putBoolean(ARG_IS_OFFLINE_TRANSACTION, true)
                    putBoolean(ARG_SHOW_PROCESSING_VIEW, isShowProcessingView)
                }
                isAchBatchFound?.let {
                    putBoolean(ARG_ACH_IS_BATCH_OPEN, it)
                }
                settledDate?.let {
                    putString(ARG_ACH_SETTLED_DATE, it)
                }
            }
        }

        /**
         * Matches a decimal point followed only by zeros at the end, so "10.00" becomes "10" while
         * "10.50" is left unchanged.
         */
        val PERCENT_REGEX: Regex = "\\.0*$".toRegex()
    }
}
