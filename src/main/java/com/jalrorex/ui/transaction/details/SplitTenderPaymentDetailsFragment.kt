/*
 * Shows one tender of a split-tender receipt and lets the user attach a customer, void, refund,
 * print or share it. newInstance puts the receipt and transaction id into arguments, onCreateView
 * resolves the transaction from them, and onViewCreated fills the views, wires listeners and
 * starts collecting the view model's uiState. A void goes from the menu through a limit check, a
 * note dialog and an optional restock picker into processVoid. The view model's answer returns
 * through uiState to handleTransactionResponse, which shows an overlay and then opens receipt
 * options. A chosen customer, from an activity result on phones or a CustomerSelectedEvent, sets
 * isChanged, so going back saves the transaction through the view model before the screen closes.
 */
package com.jalrorex.ui.transaction.details

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope

import com.jalrorex.api.InventoryApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.StockAdjustUtil
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.api.model.VoidRequest
import com.jalrorex.api.util.Formatter
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.enums.RefundOrPreauthType
import com.jalrorex.events.CustomerSelectedEvent
import com.jalrorex.paengine.databinding.FragmentStPaymentDetailsBinding
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.util.isTablet
import com.jalrorex.presentation.util.formatAsPhoneNumber
import com.jalrorex.presentation.util.loadSdkTransactionSignature
import com.jalrorex.presentation.util.loadTestDriveSignature
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.views.interfaces.ReceiptOptionsNavHelper
import com.jalrorex.ui.customer.CustomerListActivity
import com.jalrorex.ui.customer.CustomerListDialogFragment
import com.jalrorex.ui.sale.BaseProcessTaskPromptsFragment
import com.jalrorex.ui.share.PrintActivity
import com.jalrorex.ui.share.PrintDialogFragment
import com.jalrorex.ui.transaction.RefundActivity
import com.jalrorex.ui.transaction.RefundFragment
import com.jalrorex.util.list.RestockItemPickerAdapter

import ban.card.payanywhere.R

import extensions.finishedOrFinishing

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Acts both as the dialog on tablets and as the content of a host activity on phones, and also
 * supplies its own options menu through MenuProvider.
 */
class SplitTenderPaymentDetailsFragment : BaseDialogFragment(), MenuProvider {

    /**
     * Binds to the view returned by onCreateView, so binding may only be touched between
     * onCreateView and view destruction.
     */
    private val binding by viewBinding(FragmentStPaymentDetailsBinding::bind)
    /**
     * Runs void and update requests and publishes their progress and results as uiState, which
     * observeUiState renders.
     */
    private val viewModel by viewModel<SplitTenderPaymentDetailsViewModel>()
    private val stockAdjustUtil by inject<StockAdjustUtil>()
    private val inventoryApi by inject<InventoryApi>()
    private val receiptOptionsNavHelper by inject<ReceiptOptionsNavHelper>()
    private val dispatchers by inject<CoroutineDispatchers>()

    /**
     * Public so other code can read the customer currently shown; it is cleared in onDestroy.
     */
    var customer: Customer? = null
    /**
     * Set from arguments in onCreateView; the restock picker, refund, print and share actions all
     * read it.
     */
    private var receipt: Receipt? = null
    /**
     * The single tender this screen shows, looked up inside receipt by id; when the lookup finds
     * nothing, setUpViews falls back to receipt-level data.
     */
    private var splitTransaction: ReceiptTransaction? = null
    @JvmField
    var isBackPressed: Boolean = false
    @JvmField
    var isChanged: Boolean = false
    /**
     * The email picked with the last applied customer; updateCustomerViews prefers it, and
     * saveCustomerOnBack copies it onto refund and void transactions.
     */
    private var customerEmail: String = ""


    //activityResult
    private val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // apply returns the non-null extras, so the logging elvis below runs only when the
                // result carries no extras at all.
                result.data?.extras?.apply {
                    // A missing "customer" parcelable exits the whole callback through the
                    // labelled return after logging, so applyCustomer is skipped.
                    val selectedCustomer =
                        BundleCompat.getParcelable(this, "customer", Customer::class.java)
                            ?: return@registerForActivityResult NABLog.e(
                                TAG,
                                "Expecting non-null customer!"
                            )
                    applyCustomer(selectedCustomer)
                } ?: NABLog.e(TAG, "Select customer failed with result: ${result.resultCode}")
            }
        }

    /**
     * Reacts to the outcome of a void or refund request that the view model delivers in
     * SplitTenderPaymentData.
     */
    private fun handleTransactionResponse(response: TransactionResponse) {
        when (response.responseCode) {
            TransactionResponse.ResponseCode.Approved -> {
                // Only the cancellation type picks the overlay: Void shows VOIDED, and every other
                // approved cancellation shows REFUNDED.
                val overlayDialogType =
                    if (response.mCancellationType == TransactionResponse.CancellationType.Void) {
                        OverlayDialogType.VOIDED
                    } else {
                        OverlayDialogType.REFUNDED
                    }
                overlayDialogManager.showOverlayDialog(
                    OverlayDialogConfig.Builder(overlayDialogType).build(resources)
                )
                // Runs on the fragment's lifecycleScope, not the view's, so the delayed navigation
                // still happens if the view is torn down during the wait.
                lifecycleScope.launch(dispatchers.io) {
                    // Let the overlay stay visible before moving on to the receipt options
                    delay(DELAY_MS)
                    // Stock adjustment and startActivity run back on the main dispatcher after the
                    // IO-side wait.
                    withContext(dispatchers.main) {
                        // In test drive the receipt is built from the response's own receipt;
                        // otherwise it comes from the returned transaction and may be null.
                        val receipt =
                            if (mGeneralApi.isTestDrive)
                                Receipt(response.receipt)
                            else
                                response.transaction?.receipt
                        // Stock is adjusted only when both a transaction and a receipt are
                        // available; the receipt options screen opens either way, possibly with a
                        // null receipt extra.
                        if (response.transaction != null && receipt != null) {
                            stockAdjustUtil.adjustStockQuantity(response, receipt)
                        }
                        startActivity(
                            Intent(
                                activity,
                                receiptOptionsNavHelper.receiptOptionsActivityByTheme()
                            )
                                .putExtra("receipt", receipt)
                                .putExtra("transactionId", response.transactionId)
                        )
                    }
                }
            }
            // Declined and unhandled responses open the shared prompt fragment, each under its own
            // tag so they can be told apart in the fragment manager.
            TransactionResponse.ResponseCode.Declined -> {
                showProcessDialog(
                    BaseProcessTaskPromptsFragment.DialogId.DECLINED,
                    response,
                    DECLINED_KEY
                )
            }
            // A duplicate response shows a plain alert instead of the prompt fragment.
            TransactionResponse.ResponseCode.Duplicate -> {
                showAlertDialog(R.string.duplicate, R.string.already_voided)
            }
            else -> {
                showProcessDialog(
                    BaseProcessTaskPromptsFragment.DialogId.UNHANDLED_ERROR,
                    response,
                    UNHANDLED_ERROR_KEY
                )
            }
        }
    }

    /**
     * Renders the current customer into the customer row and keeps the transaction's email list
     * and customer in step with it; with no customer it changes nothing.
     */
    private fun updateCustomerViews() {
        with(binding) {
            customer?.let { customer ->
                with(customerNameEditText) { visibility = View.GONE }
                selectedCustomerRow.visibility = View.VISIBLE
                val firstName = customer.firstName
                val lastName = customer.lastName
                // customerEmail wins when it is set; otherwise the customer's first email is used,
                // or an empty string when there is none.
                val email = customerEmail.takeIf { it.isNotEmpty() }
                    ?: customer.emails.firstOrNull().orEmpty()
                with(customerEmailTextView) {
                    visibility = View.VISIBLE
                    text = email
                    // The shown email is added to the transaction's list only when it is not
                    // already there, so repeated calls from onResume add no duplicates.
                    if (email.isNotEmpty()) {
                        // When the transaction has no email list, nothing is added.
                        splitTransaction?.emailList?.also {
                            if (!it.contains(email)) {
                                splitTransaction?.addEmail(email)
                            }
                        }
                    }
                }
                with(customerPhoneNumberTextView) {
                    visibility = View.VISIBLE
                    text = customer.phoneNumber
                }
                splitTransaction?.customer = customer
                customerNameTextView.text =
                    getString(R.string.two_input_space, firstName, lastName)
            }
        }
    }

    /**
     * Only hides on null or empty text; it never sets the view back to visible.
     */
    private fun setTextOrHide(textView: TextView, s: String?) {
        if (s.isNullOrEmpty()) {
            textView.visibility = View.GONE
        } else {
            textView.text = s
        }
    }

    /**
     * Common path for a customer coming from either the activity result or the event bus.
     */
    private fun applyCustomer(selectedCustomer: Customer) {
        customer = selectedCustomer
        splitTransaction?.customer = customer
        // Resets customerEmail to the new customer's first email, so an earlier customer's email
        // is not carried over.
        customerEmail = customer?.emails?.firstOrNull().orEmpty()
        updateCustomerViews()
        // Marks the screen dirty so the back arrow saves the change through saveCustomerOnBack.
        isChanged = true
    }

    /**
     * Fills every transaction-specific view and replaces the customer field with the transaction's
     * own customer.
     */
    private fun populateTransactionViews() {
        with(binding) {
            splitTransaction?.let { splitTransaction ->
                transactionTimeStampTextView.text =
                    Formatter.getFormattedTransactionDate(splitTransaction.date)
                customer = splitTransaction.customer
                customer?.let { customer ->
                    with(customerNameEditText) { visibility = View.GONE }
                    selectedCustomerRow.visibility = View.VISIBLE
                    // The name line is filled only when at least one name part is set, so a
                    // nameless customer keeps the view's existing text.
                    if (customer.firstName.isNotEmpty() || customer.lastName.isNotEmpty()) {
                        customerNameTextView.text =
                            getString(
                                R.string.two_input_space,
                                customer.firstName,
                                customer.lastName
                            )
                    }
                    // In test drive the customer's emails are loaded and appended to the
                    // transaction's list before the email row is chosen.
                    if (mGeneralApi.isTestDrive) {
                        customer.loadEmails()
                        splitTransaction.emailList.addAll(customer.emails)
                    }
                    if (splitTransaction.emailList.isNotEmpty() || customerEmail.isNotEmpty()) {
                        with(customerEmailTextView) {
                            visibility = View.VISIBLE
                            text = splitTransaction.emailList.first()
                        }
                    }
                }
                // The transaction's phone number wins; the customer's is the fallback. Example:
                // transaction phone null and customer phone set gives a visible row showing the
                // customer's number.
                val phoneNumber = splitTransaction.phoneNumber
                val isPhoneNumberValid = !phoneNumber.isNullOrEmpty()
                customerPhoneNumberTextView.visibility =
                    if (isPhoneNumberValid || !customer?.phoneNumber.isNullOrEmpty()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                customerPhoneNumberTextView.text =
                    if (isPhoneNumberValid) phoneNumber else customer?.phoneNumber
                // Cash tenders swap the card subtotal, tip and total rows for the cash total,
                // tendered and change rows.
                if (splitTransaction is ReceiptCashTransaction) {
                    listOf(
                        ccSubtotalLayout,
                        ccTiplayout,
                        ccTotalLayout
                    ).forEach { view -> view.visibility = View.GONE }
                    listOf(
                        cashPaymentTotalLinearLayout, cashTenderedAmountLayout, cashChangeAmountLayout,
                        tenderedAmountTextView, changeAmountTextView
                    ).forEach { view -> view.visibility = View.VISIBLE }

                    saleTypeTextView.setText(R.string.cash_sale)
                    // For cash, both the header total and the payment total show the due amount;
                    // the void limit check later parses totalTextView back into Money.
                    totalTextView.text = splitTransaction.dueAmount.toString()
                    paymentTotalTextView.text = splitTransaction.dueAmount.toString()
                    tenderedAmountTextView.text = splitTransaction.tenderedAmount.toString()
                    changeAmountTextView.text = splitTransaction.changeAmount.toString()
                } else if (splitTransaction is ReceiptPreAuthTransaction
                    || splitTransaction is ReceiptCreditCardTransaction
                ) {
                    listOf(
                        ccTotalLayout,
                        authorizationNumberTextView,
                        creditCardDetailTextView
                    ).forEach { view -> view.visibility = View.VISIBLE }
                    listOf(
                        cashPaymentTotalLinearLayout,
                        cashTenderedAmountLayout,
                        cashChangeAmountLayout
                    ).forEach { view -> view.visibility = View.GONE }

                    val ccTransaction = splitTransaction as ReceiptCCSaleAndPreAuthTransactionBase
                    // Input types other than the four listed give an empty label, so the sale line
                    // then starts with a space before the credit sale text.
                    val inputType = getInputTypeLabel(ccTransaction.inputType)
                    saleTypeTextView.text =
                        if (ccTransaction.isBarcode) {
                            getString(R.string.barcode_sale)
                        } else {
                            getString(
                                R.string.two_input_space,
                                inputType,
                                getString(R.string.credit_sale)
                            )
                        }
                    authorizationNumberTextView.text =
                        getString(R.string.auth_num_s, ccTransaction.authCode)
                    creditCardDetailTextView.text =
                        getString(
                            R.string.two_input_space,
                            ccTransaction.creditCardNetwork.toString(),
                            ccTransaction.lastFour
                        )
                    // Any signature id other than -1 shows the signature row and divider.
                    if (ccTransaction.signatureImageId != -1L) {
                        signatureImageView.visibility = View.VISIBLE
                        signatureDivider.visibility = View.VISIBLE
                        if (mGeneralApi.isTestDrive) {
                            loadTestDriveSignature(signatureImageView)
                        } else {
                            // Outside test drive the signature loads only while a merchant is
                            // logged in, keyed by the merchant key and the transaction id, in the
                            // view's lifecycle scope.
                            loginApi.currentMerchant?.let {
                                loadSdkTransactionSignature(
                                    binding.signatureImageView,
                                    this@SplitTenderPaymentDetailsFragment.viewLifecycleOwner.lifecycleScope,
                                    loginApi.currentMerchantNabPk,
                                    splitTransaction.id.toLong()
                                )
                            }
                        }
                    }
                    // With a tip, subtotal, tip and total rows all show. Example: authorized 20.00
                    // and tip 3.00 give subtotal 20.00, tip 3.00 and total 23.00; without a tip,
                    // the total is the authorized amount alone.
                    if (ccTransaction.tipAmount.isGreaterThanZero) {
                        with(binding) {
                            ccSubtotalLayout.visibility = View.VISIBLE
                            ccTiplayout.visibility = View.VISIBLE
                            ccSubtotalTotalTextView.text = ccTransaction.authorizedAmount.toString()
                            tipTextView.text = ccTransaction.tipAmount.toString()
                            ccTotalTextView.text = Money.add(
                                ccTransaction.authorizedAmount,
                                ccTransaction.tipAmount
                            ).toString()
                        }
                    } else {
                        with(binding) {
                            ccTotalTextView.text = ccTransaction.authorizedAmount.toString()
                            ccSubtotalLayout.visibility = View.GONE
                            ccTiplayout.visibility = View.GONE
                        }
                    }
                }
                // The notes block is only ever made visible here, never hidden again.
                if (splitTransaction.hasComment()) {
                    binding.notesLayout.visibility = View.VISIBLE
                    notesTextView.text = splitTransaction.comment
                }
            }
        }
    }

    /**
     * Collects uiState on the view's scope while the fragment's lifecycle is at least STARTED,
     * which is the default for flowWithLifecycle.
     */
    private fun observeUiState() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.flowWithLifecycle(lifecycle).collect {
                when (it) {
                    is LoadingSplitTender -> {
                        // Progress and error dialogs are skipped once the host is finishing, so
                        // nothing is shown on a closing screen.
                        if (finishedOrFinishing()) return@collect
                        showProcessingDialog(it.message)
                    }
                    is SplitTenderPaymentData -> {
                        closeProgressDialog()
                        // A data state without a void response only closes the progress dialog.
                        it.voidProcessResponse?.let { response ->
                            handleTransactionResponse(response)
                        }
                    }
                    is UpdateSplitTender -> {
                        // Comes after a save from saveCustomerOnBack; the screen closes unless
                        // isBackPressed was set.
                        if (!isBackPressed) {
                            closeProgressDialog()
                            finishOrDismiss()
                        }
                    }
                    is ErrorSplitTender -> {
                        if (finishedOrFinishing()) return@collect
                        showAlertDialog(R.string.general_error)
                    }
                }
            }
        }
    }

    /**
     * Sets up the toolbar back arrow and adjusts the void and refund items to the shown
     * transaction.
     */
    private fun setupToolbarMenu(menu: Menu) {
        with(binding.toolbar) {
            setNavigationIcon(R.drawable.back_darkblue)
            setNavigationOnClickListener {
            // Unsaved customer changes are saved first, and the screen then closes when
            // UpdateSplitTender arrives; with no changes it closes at once, by dismissing on
            // tablets and finishing the activity on phones.
            if (isChanged) {
                saveCustomerOnBack()
            }else if (this@SplitTenderPaymentDetailsFragment.isTablet()) {
                dismiss()
            } else {
                requireActivity().finish() }
            }
            // The let block yields Unit whenever a transaction exists, so the run branch below
            // only runs when there is no split transaction.
            splitTransaction?.let {
                // Cash tenders never offer void; refund is disabled only when the refundable
                // amount is below zero.
                if (it is ReceiptCashTransaction) {
                    menu.findItem(R.id.action_st_void_receipt).isVisible = false
                    if (it.getRefundableAmount().isLessThanZero()) {
                        menu.findItem(R.id.action_st_refund).isEnabled = false
                    }
                } else if (it is ReceiptCreditCardTransaction) {
                    // Void stays disabled when a void already exists, the transaction says it is
                    // not voidable, or the refundable amount differs from authorized plus tip.
                    // Example: authorized 50.00 and tip 5.00 give 55.00, so a refundable 45.00
                    // disables void.
                    menu.findItem(R.id.action_st_void_receipt).isVisible = true
                    val totalAmount = Money.add(it.authorizedAmount, it.tipAmount)
                    if (it.voidTransaction != null || it.getRefundableAmount() != totalAmount || !it.isVoidable
                    ) {
                        menu.findItem(R.id.action_st_void_receipt).isEnabled = false
                    }
                    // Refund is disabled for a negative refundable amount or an existing void.
                    // Pre-auth tenders match neither branch and keep the menu's defaults.
                    if (it.getRefundableAmount().isLessThanZero() || it.voidTransaction != null) {
                        menu.findItem(R.id.action_st_refund).isEnabled = false
                    }
                }
            }?:run{
                // Looked up as nullable because this menu may not contain that item.
                val actionVoid : MenuItem? = menu.findItem(R.id.action_void_receipt)
                actionVoid?.isVisible = false
            }
        }
    }

    /**
     * Lets the user choose receipt items to restock before the void is sent; dialog is the note
     * dialog that processVoid cancels.
     */
    private fun showRestockDialog(dialog: DialogInterface, voidNote: String) {
        val inflater = requireActivity().layoutInflater
        val listView = inflater.inflate(R.layout.restock_item_picker, null)
        val lv = listView.findViewById<ListView>(android.R.id.list)
        // With no receipt or no items the adapter is null, and the void then proceeds with null
        // restock lists.
        val adapter =
            receipt?.receiptItems?.let { RestockItemPickerAdapter(it, inventoryApi) }

        lv.adapter = adapter
        AlertDialog.Builder(activity)
            .setTitle(R.string.pick_items_restock)
            .setCancelable(false)
            .setView(listView)
            .setPositiveButton(R.string.proceed) { _, _ ->
                var isVoid = true
                // The first selected item that is inactive shows a warning whose confirm button
                // voids with restock on and the default empty lists, so the picked items are not
                // sent.
                receipt?.let { receipt ->
                    receipt.receiptItems?.forEach { receiptItem ->
                        adapter?.let { adapter ->
                            if (adapter.restockItemIdList?.contains(receiptItem.id) == true && !receiptItem.active) {
                                isVoid = false
                                showAlertDialog(
                                    R.string.app_name,
                                    R.string.refund_void_archived_items_note
                                ) { _, _ ->
                                    processVoid(dialog, true, voidNote, false)
                                }
                                // Leaves the click handler right after the first inactive item, so
                                // only one warning is shown.
                                return@setPositiveButton
                            }
                        }
                    }
                }
                if (isVoid) {
                    processVoid(
                        dialog,
                        true,
                        voidNote,
                        false,
                        adapter?.restockItemIdList,
                        adapter?.restockQuantityList
                    )
                }
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
                // Cancelling the picker goes back to the note dialog instead of dropping the void.
                showVoidDialog()
            }
            .show()
    }

    /**
     * Shows the prompt fragment only while the host is a BaseActivity that reports itself valid;
     * otherwise the response is not shown.
     */
    private fun showProcessDialog(
        id: BaseProcessTaskPromptsFragment.DialogId,
        response: TransactionResponse,
        tag: String
    ) {
        val activity = activity as? BaseActivity
        if (activity?.isActivityValid() == true) {
            val dialog = BaseProcessTaskPromptsFragment.newInstance(id, response)
            dialog.show(requireActivity().supportFragmentManager, tag)
        }
    }

    /**
     * Asks for confirmation and an optional note, then voids either directly or through the
     * restock picker.
     */
    private fun showVoidDialog() {
        if (finishedOrFinishing()) return
        val container = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            // setPadding takes pixels, so the padding of 50 does not scale with screen density,
            // while the text size below is in sp.
            setPadding(padding, padding, padding, padding)
        }
        val editText = EditText(activity).apply {
            id = R.id.editTextVoidNotes
            hint = getString(R.string.notes)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, SplitTenderPaymentDetailsFragment.textSize)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        container.addView(editText)
        AlertDialog.Builder(activity).apply {
            setView(container)
            setTitle(R.string.are_you_sure_void)
            setCancelable(false)
            // The note is trimmed, so a note of spaces only is sent as an empty string.
            setPositiveButton(R.string.yes) { dialog, _ ->
                val voidNote = editText.text.toString().trim()
                // Restocking is offered only when the host BaseActivity accepts the receipt; any
                // other host voids without restock.
                if ((activity as? BaseActivity)?.isRestockApplicable(receipt) == true) {
                    showRestockDialog(dialog, voidNote)
                } else {
                    processVoid(dialog, false, voidNote, false)
                }
            }
            setNegativeButton(R.string.no, null)
            show()
        }
    }

    /**
     * Maps the card input type to the label used in the sale type line.
     */
    private fun getInputTypeLabel(inputType: InputType): String {
        return when (inputType) {
            InputType.SWIPED -> getString(R.string.swiped)
            InputType.EMV -> getString(R.string.chip_read)
            InputType.CONTACTLESS -> getString(R.string.contactless)
            InputType.KEYED -> getString(R.string.keyed)
            else -> ""
        }
    }

    private fun setUpListeners(){
        with(binding){
            // Formats the phone number view once at setup.
            customerPhoneNumberTextView.formatAsPhoneNumber()
            if (this@SplitTenderPaymentDetailsFragment.isTablet()) {
                // On tablets the hardware back key always saves the transaction and dismisses,
                // even with no changes, and consumes the key; other keys pass through.
                dialog?.setOnKeyListener { dialog, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        saveCustomerOnBack()
                        dismiss()
                        true
                    } else {
                        false
                    }
                }
            }
            // Customer lookup opens a dialog on tablets and an activity on phones. The phone path
            // returns through activityResultLauncher; a CustomerSelectedEvent received while
            // resumed is applied the same way.
            customerLookUpIcon.setOnClickListener {
                if (this@SplitTenderPaymentDetailsFragment.isTablet()) {
                    CustomerListDialogFragment.newInstance(
                        false,
                        true,
                        false,
                        true,
                        false,
                        false
                    ).show(requireActivity().supportFragmentManager, FRAGMENT_TAG)
                } else {
                    activityResultLauncher.launch(
                        Intent(activity, CustomerListActivity::class.java)
                            .putExtra("returnSelectedCustomerAsResult", true)
                    )
                }
            }
        }
    }

    /**
     * Sets invoice and source lines, shows the lookup or the selected-customer row, and fills
     * either transaction views or receipt-level fallbacks.
     */
    private fun setUpViews(){
        with(binding) {
            setTextOrHide(
                invoiceNumberTextView,
                getString(R.string.invoice_num_s, receipt?.invoiceNumber)
            )
            setTextOrHide(transactionSourceTextView, splitTransaction?.transactionSource)
            splitTransaction?.let {
                // A transaction that already has a customer hides the lookup icon and name field,
                // so its customer can no longer be changed here.
                if (it.customer != null) {
                    customerLookUpIcon.visibility = View.GONE
                    customerNameEditText.visibility = View.GONE
                    selectedCustomerRow.visibility = View.VISIBLE
                } else {
                    customerLookUpIcon.visibility = View.VISIBLE
                    customerNameEditText.visibility = View.VISIBLE
                    selectedCustomerRow.visibility = View.GONE
                }
                populateTransactionViews()
            } ?: run {
                saleTypeTextView.setText(R.string.sale)
                totalTextView.text = receipt?.receiptTotal.toString()
                transactionTimeStampTextView.text =
                    Formatter.getFormattedTransactionDate(receipt?.receiptDate)
            }
            if (mGeneralApi.isTestDrive) {
                binding.testDriveBanner.root.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Copies customerEmail onto existing refund transactions, and for card sales onto the void
     * transaction when refunds exist, then asks the view model to save; its UpdateSplitTender
     * state then closes the screen.
     */
    fun saveCustomerOnBack() {
        splitTransaction?.let { splitTransaction ->
            if(splitTransaction is ReceiptCashTransaction){
                if(splitTransaction.refundTransactions.isNotEmpty()){
                    for(refundTransaction in splitTransaction.refundTransactions){
                        refundTransaction.addEmail(customerEmail)
                    }
                }
            }
            if(splitTransaction is ReceiptCreditCardTransaction) {
                if(splitTransaction.refundTransactions.isNotEmpty()){
                    for(refundTransaction in splitTransaction.refundTransactions){
                        refundTransaction.addEmail(customerEmail)
                    }
                    splitTransaction.voidTransaction?.addEmail(customerEmail)
                }
            }
            viewModel.updateTransaction(splitTransaction)
        }
    }

    /**
     * Builds a VoidRequest for the shown transaction and hands it to the view model; the outcome
     * arrives later through uiState in handleTransactionResponse.
     */
    fun processVoid(
        dialog: DialogInterface,
        restockItem: Boolean,
        note: String?,
        ignoreDuplicateTransaction: Boolean,
        restockItemIdList: List<Long>? = listOf(),
        restockQuantityList: List<ItemQuantity>? = listOf()
    ) {
        val request = VoidRequest.Builder()
            .transaction(splitTransaction)
            .note(note)
            .restockItem(restockItem)
            .ignoreDuplicateTransaction(ignoreDuplicateTransaction)
            .restockItemIdList(restockItemIdList)
            .restockQuantityList(restockQuantityList)
            .build()
        viewModel.processVoidTransaction(request)
        // Cancels the dialog passed in, which is the note dialog when called from the restock
        // picker.
        dialog.cancel()
    }

    ///////////////////////////////////////////////////////////////////////////
    // DialogFragment
    ///////////////////////////////////////////////////////////////////////////

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Arguments are read before the view is returned, so receipt and splitTransaction are set
        // before onViewCreated runs setUpViews.
        val viewBinding = FragmentStPaymentDetailsBinding.inflate(inflater, container, false).apply {
            arguments?.also { args ->
                receipt = BundleCompat.getParcelable(args, ARG_RECEIPT, Receipt::class.java)
                // A missing id reads as 0 through getLong's default, and the lookup result then
                // depends on getTransactionById.
                val transactionId = args.getLong(ARG_TRANSACTION_ID)
                splitTransaction = receipt?.getTransactionById(transactionId)
            }
            setTabletWindowSpecs()
        }
        return viewBinding.root
    }

    override fun onDestroy() {
        // Clears the customer reference when the fragment is destroyed.
        customer = null
        super.onDestroy()
    }

    /**
     * Delivered on the main thread, and only between onResume and onPause, while the fragment is
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(customerSelectedEvent: CustomerSelectedEvent) {
        val selectedCustomer = customerSelectedEvent.customer
        // A null customer in the event is logged and ignored.
        if (selectedCustomer != null) {
            applyCustomer(selectedCustomer)
        } else {
            NABLog.e(TAG, "Received CustomerSelectedEvent, but the customer was null")
        }
    }

    override fun onMenuClosed(menu: Menu) {
        super.onMenuClosed(menu)
    }

    /**
     * Returns true for the four handled items and false otherwise, so other menu providers can
     * handle the rest.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_st_void_receipt -> {
                // The void limit check uses authorized plus tip for card sales; otherwise it uses
                // the total as shown on screen, parsed back into Money.
                val totalAmount = (splitTransaction as? ReceiptCreditCardTransaction)
                    ?.let { Money.add(it.authorizedAmount, it.tipAmount) }
                    ?: Money((binding.totalTextView.text).toString())
                // No limit check runs without a transaction; a null result is treated as within
                // the limit.
                val list =
                    splitTransaction?.let {
                        fragmentService?.shouldDisplayRefundVoidLimitExceed(
                            totalAmount,
                            it,
                            false
                        )
                    }
                // The first element of the returned list is read as the limit-exceeded flag.
                if (list != null && list.first() as Boolean) {
                    val errorMessage = R.string.cashier_void_limit_exceed
                    showAlertDialog(errorMessage)
                } else {
                    showVoidDialog()
                }
                return true
            }
            R.id.action_st_refund -> {
                // On tablets a missing receipt or transaction id ends the click with true and
                // opens nothing.
                if (this.isTablet()) { RefundFragment.newInstance(
                    receipt ?: return true,
                    splitTransaction?.id?.toLong() ?: return true,
                    false,
                    RefundOrPreauthType.ITEMIZED,
                ).show(requireActivity().supportFragmentManager, FRAGMENT_TAG) }
                else {
                    // The phone path sends the refund type as the string "ITEMIZED" and passes the
                    // transaction id even when it is null.
                    startActivity(
                        Intent(
                            activity,
                            RefundActivity::class.java,
                        ).putExtra("receipt", receipt)
                            .putExtra("refundType", "ITEMIZED")
                            .putExtra("transactionId", splitTransaction?.id)
                    )
                }
                return true
            }
            R.id.action_st_print_receipt -> {
                // On tablets printing needs a transaction id; on phones the print intent is built
                // even when the receipt or transaction is null.
                if (this.isTablet()) splitTransaction?.id?.toLong()?.let {
                    PrintDialogFragment.newInstance(
                        receipt,
                        it,
                        false
                    ).show(requireActivity().supportFragmentManager, FRAGMENT_TAG)
                } else {
                    val activity = requireActivity()
                    val printerIntent =
                        PrintActivity.getPrinterIntent(activity, receipt, splitTransaction)
                    startActivity(printerIntent)
                }
                return true
            }
            R.id.action_st_share_receipt -> {
                // Sharing needs both the receipt and the transaction; otherwise the click is
                // consumed without action.
                openShareReceipt(receipt ?: return true, splitTransaction ?: return true, customer, this@SplitTenderPaymentDetailsFragment)
                return true
            }
        }
        return false
    }

    /**
     * On phones the fragment is a menu provider for both its toolbar and the activity, so this
     * runs once per menu it inflates into.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.split_tender_payment_detail_menu, menu)
        // Runs after inflation because it looks up the inflated items by id.
        setupToolbarMenu(menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        super.onPrepareMenu(menu)
    }

    ///////////////////////////////////////////////////////////////////////////
    // Fragment
    ///////////////////////////////////////////////////////////////////////////

    override fun onPause() {
        super.onPause()
        // Stops event delivery and closes any progress dialog while the fragment is not in the
        // foreground.
        eventBusWrapper.unregister(this)
        closeProgressDialog()
    }

    override fun onResume() {
        // Refreshes the customer row on every resume, so a customer applied while the screen was
        // away is shown.
        updateCustomerViews()
        try {
            // Any failure from registering is swallowed, so resume continues either way.
            eventBusWrapper.register(this)
        } catch (_: Throwable) {
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding.toolbar) {
            setTitle(R.string.trans_detail)
            visibility = View.VISIBLE
            // Both menu providers are tied to the view lifecycle and RESUMED, so the items appear
            // only while the fragment is resumed.
            addMenuProvider(this@SplitTenderPaymentDetailsFragment, viewLifecycleOwner, Lifecycle.State.RESUMED)
        }
        if (!this.isTablet()) {
            requireActivity().apply {
                addMenuProvider(this@SplitTenderPaymentDetailsFragment, viewLifecycleOwner, Lifecycle.State.RESUMED)
            }
        }
        // Views are filled before listeners and uiState collection start, so the first state
        // renders over populated views.
        setUpViews()
        setUpListeners()
        observeUiState()
    }

    companion object {
        private val TAG: String? = SplitTenderPaymentDetailsFragment::class.simpleName
        /**
         * How long the void or refund overlay stays up before navigating.
         */
        private const val DELAY_MS = 1000L
        const val ARG_RECEIPT = "arg_receipt"
        const val ARG_TRANSACTION_ID = "arg_transaction_id"
        /**
         * Shared tag for the refund, print and customer-list dialogs opened from this screen.
         */
        const val FRAGMENT_TAG = "refundFragment"
        private const val DECLINED_KEY = "declined"
        private const val UNHANDLED_ERROR_KEY = "unhandledError"
        /**
         * Padding in pixels and text size in sp for the void note dialog.
         */
        private const val padding = 50
        private const val textSize = 16F

        @JvmStatic
        fun newInstance(
            receipt: Receipt,
            transactionId: Long,
        ): SplitTenderPaymentDetailsFragment {
            val args = bundleOf(
                ARG_RECEIPT to receipt,
                ARG_TRANSACTION_ID to transactionId,
            )
            return SplitTenderPaymentDetailsFragment().apply {
                arguments = args
            }
        }
    }
}
