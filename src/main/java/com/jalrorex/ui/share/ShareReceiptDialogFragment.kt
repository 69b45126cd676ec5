/*
 * Shows a dialog where the user picks who gets a receipt: ticked rows for the contact strings
 * passed in, plus typed email and phone rows that grow as the user fills them. onViewCreated reads
 * the receipt, transaction id and contact strings from the arguments, builds the rows, wires the
 * listeners and collects the view model's UI state while resumed. Row edits, deletes and ticks
 * rerun updateSendReceiptButtonState, which decides whether Send is enabled. A Send click gathers
 * ticked and typed recipients, validates the typed ones and passes them with the chosen
 * transaction to viewModel.shareReceipt.
 */
package com.jalrorex.ui.share

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.BundleCompat
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.CustomerPhoneRowBinding
import ban.card.payanywhere.databinding.FragmentShareReceiptBinding
import ban.card.payanywhere.databinding.ItemListEmailCheckboxBinding

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.Validator
import com.jalrorex.api.model.Receipt
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.panywhere.presentation.databinding.CustomerEmailRowBinding
import com.jalrorex.presentation.util.formatAsPhoneNumber
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.share.ShareReceiptUiState
import com.jalrorex.presentation.viewmodels.share.ShareReceiptViewModel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

import org.koin.android.compat.ViewModelCompat

class ShareReceiptDialogFragment: BaseDialogFragment() {

    /**
     * Bound to the view returned by onCreateView, so it is only read from onViewCreated onward.
     */
    val viewBinding by viewBinding(FragmentShareReceiptBinding::bind)

    /**
     * The most recently added typed row in each container. It acts as the trailing placeholder:
     * blur and delete handlers never remove it, and typing into it is what appends the next row.
     */
    private var emptyEmailRow: ConstraintLayout? = null
    private var emptyPhoneRow: ConstraintLayout? = null

    /**
     * Set in onViewCreated from the transactionId argument or the receipt's first sale
     * transaction, then sent with every share request.
     */
    private var selectedTransaction: ReceiptTransaction? = null

    /**
     * Each string is shown as one ticked-choice row; on send, a string that fails email validation
     * is treated as a phone number.
     */
    private val contactInfo = mutableListOf<String>()
    /**
     * Both lists are cleared and rebuilt on each Send click, so repeated clicks never accumulate
     * recipients.
     */
    private val selectedEmails = mutableListOf<String>()
    private val selectedPhones = mutableListOf<String>()

    val viewModel: ShareReceiptViewModel by ViewModelCompat.viewModel(this, ShareReceiptViewModel::class.java)

    /**
     * Each state field is handled on its own. A null processing value leaves the progress dialog
     * as it is, and complete wins over showTestDriveDialog when both are set.
     */
    private val uiStateCollector = FlowCollector<ShareReceiptUiState> {
        it.processing?.let { processing ->
            if (processing) {
                showProcessingDialog(R.string.sending)
            } else {
                closeProgressDialog()
            }
        }
        it.shareReceiptMessage?.let { message ->
            showSnackBarMessage(message)
        }
        if (it.complete) {
            finishOrDismiss()
        } else if (it.showTestDriveDialog) {
            // With no context (detached fragment) no dialog is shown and the fragment stays open;
            // the dialog is not cancelable, so only OK closes it and the screen.
            context?.let { context ->
                AlertDialog.Builder(context)
                    .setTitle(R.string.receipt_testdrive_title)
                    .setMessage(R.string.sms_testdrive_message)
                    .setNeutralButton(android.R.string.ok) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        finishOrDismiss()
                    }
                    .setCancelable(false)
                    .show()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setTabletWindowSpecs()
        // The view is not attached here; the fragment framework attaches the returned root.
        return FragmentShareReceiptBinding.inflate(inflater, container, false)
            .root
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as? AppCompatActivity)?.setSupportActionBar(viewBinding.toolbar)

        viewBinding.toolbar.setTitle(R.string.share_receipt)
        viewBinding.toolbar.setNavigationIcon(R.drawable.close_darkblue)
        viewBinding.toolbar.setNavigationContentDescription(R.string.back_arrow_description)
        viewBinding.toolbar.setNavigationOnClickListener {
            finishOrDismiss()
        }

        // If arguments are null, the whole block is skipped: no receipt check runs,
        // selectedTransaction stays null, and the views are still built.
        val args = arguments
        NABLog.d(TAG, "Args: $args")
        args?.let {
            val receipt = BundleCompat.getParcelable(it, "receipt", Receipt::class.java)
            if (receipt == null) {
                NABLog.e(TAG, "Expected receipt to be non-null")
                finishOrDismiss()
                return
            }

            // -1L matches the newInstance default and means no transaction was chosen;
            // newInstance(info, receipt) therefore ends up with the first sale transaction.
            val transactionId = it.getLong("transactionId", -1L)
            if (transactionId != -1L) {
                // An id the receipt does not contain yields null here, which the check below turns
                // into a dismiss.
                selectedTransaction = receipt.getTransactionById(transactionId)
            } else {
                val allSaleTransactions = receipt.allSaleTransactions
                if (!allSaleTransactions.isNullOrEmpty()) {
                    // if no selected transaction, choose first one
                    selectedTransaction = allSaleTransactions[0]
                }
            }
            if (selectedTransaction == null) {
                NABLog.e(TAG, "Expected transaction to be non-null")
                finishOrDismiss()
                return
            }

            // Clearing first means a recreated view does not duplicate rows; if the array is
            // absent, earlier contents are kept.
            it.getStringArray("customerContactInfo")?.let { info ->
                contactInfo.clear()
                contactInfo.addAll(info.toMutableList())
            }
        }

        setUpViews()
        setUpListeners()

        // Collection is cancelled when the fragment drops below RESUMED and restarts on each
        // resume, so dialogs and snackbars are only shown on a resumed screen.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect(uiStateCollector)
            }
        }
    }

    private fun setUpViews() {
        if (contactInfo.size > 0) {
            for (emailInfo in contactInfo) {
                val row = ItemListEmailCheckboxBinding.inflate(layoutInflater, viewGroup, false)

                if (Validator.validatePhone(emailInfo)) {
                    row.nameField.formatAsPhoneNumber()
                }

                // Empty strings get no row at all, so they can never be ticked or sent.
                if (emailInfo.isNotEmpty()) {
                    row.nameField.text = emailInfo
                    viewBinding.selectableEmails.addView(row.root)
                    row.checkBox.setOnCheckedChangeListener { _, _ -> updateSendReceiptButtonState() }
                }
            }
        } else {
            // do not enable button if no email address
            viewBinding.sendReceiptButton.isEnabled = false
        }
        // The button disabled above is not final: addPhoneRow ends by recomputing the state from
        // all rows.
        addAdditionalEmailRow()
        // Phone entry is only offered when both merchant flags are false; otherwise only email
        // rows exist.
        if (!mSettingsApi.isCbdMerchant && !mSettingsApi.isMJMerchant) {
            addPhoneRow()
        }
    }

    private fun setUpListeners() {
        viewBinding.sendReceiptButton.setOnClickListener {
            selectedEmails.clear()
            selectedPhones.clear()
            // A ticked row goes to emails if it validates as one; otherwise its text is stripped
            // to digits and dots, e.g. "(555) 123-4567" becomes "5551234567".
            for (j in 0 until viewBinding.selectableEmails.childCount) {
                val isChecked: Boolean = viewBinding.selectableEmails.getChildAt(j)
                    .findViewById<CheckBox>(R.id.checkBox).isChecked
                val textView = viewBinding.selectableEmails.getChildAt(j)
                    .findViewById<TextView>(R.id.nameField)
                if (isChecked) {
                    if (Validator.validateEmail(textView.text.toString())) {
                        selectedEmails.add(textView.text.toString())
                    } else {
                        selectedPhones.add(textView.text.toString().replace("[^\\d.]".toRegex(), ""))
                    }
                }
            }
            for (j in 0 until viewBinding.additionalEmails.childCount - 1) {
                val editText = viewBinding.additionalEmails.getChildAt(j)
                    .findViewById<EditText>(R.id.emailAddressEditText)
                editText.error = null
                if (!Validator.validateEmail(editText.text.toString())) {
                    editText.error = getString(R.string.invalid_email)
                    return@setOnClickListener
                }
                selectedEmails.add(editText.text.toString())
            }
            // Phone rows are validated on their stripped digits, the same form that is sent.
            for (j in 0 until viewBinding.additionalPhoneNumbers.childCount - 1) {
                val editText = viewBinding.additionalPhoneNumbers.getChildAt(j)
                    .findViewById<EditText>(R.id.mobileNumberEditText)
                editText.error = null
                if (!Validator.validatePhone(
                        editText.text.toString().replace("[^\\d.]".toRegex(), "")
                    )
                ) {
                    editText.error = getString(R.string.invalid_phone)
                    return@setOnClickListener
                }
                selectedPhones.add(editText.text.toString().replace("[^\\d.]".toRegex(), ""))
            }
            // selectedTransaction can only be null here if arguments were null.
            viewModel.shareReceipt(selectedEmails, selectedPhones, selectedTransaction)
        }
    }

    private fun addAdditionalEmailRow() {
        // viewGroup is passed only so the row gets layout params; the row is appended to
        // additionalEmails at the end.
        val row = CustomerEmailRowBinding.inflate(layoutInflater, viewGroup, false)
        // The new row becomes the placeholder, and the previous placeholder becomes an ordinary
        // removable row.
        emptyEmailRow = row.root

        val emailEditText = row.emailAddressEditText
        val emailDeleteButton = row.deleteRow

        // onFocusChanged is listening for FOCUS_LOST events
        val onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            if (emailEditText.hasFocus()) {
                // do nothing, lost focus wasn't triggered
            } else {
                // Only non-placeholder rows that lose focus while empty are removed, so the
                // container keeps an input to type into.
                if (row.root != emptyEmailRow) {
                    if (emailEditText.text?.isEmpty() == true) {
                        viewBinding.additionalEmails.removeView(row.root)
                        updateSendReceiptButtonState()
                    }
                }
            }
        }

        emailEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(seq: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(seq: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // The first character typed into the placeholder appends a new placeholder. From
                // then on this row is no longer emptyEmailRow, so further typing here adds
                // nothing.
                if (row.root == emptyEmailRow && editable.toString().isNotEmpty() &&
                        viewBinding.additionalEmails.childCount > 0) {
                    addAdditionalEmailRow()
                }
                updateSendReceiptButtonState()
            }
        })

        emailEditText.onFocusChangeListener = onFocusChangeListener

        emailDeleteButton.setOnClickListener {
            // Delete on the placeholder itself does nothing to it; only earlier rows are removed.
            if (row.root != emptyEmailRow) {
                viewBinding.additionalEmails.removeView(row.root)
                updateSendReceiptButtonState()
            }

            // Re-adds a row if the container ever ends up empty, so at least one email input
            // remains.
            if (viewBinding.additionalEmails.childCount == 0) {
                addAdditionalEmailRow()
            }
        }

        viewBinding.additionalEmails.addView(row.root)
    }

    private fun addPhoneRow() {
        // Mirrors addAdditionalEmailRow, but a new placeholder is appended only once the typed
        // text forms a valid phone number, and the button state is recomputed after each added
        // row.
        val row = CustomerPhoneRowBinding.inflate(layoutInflater, viewGroup, false)
        emptyPhoneRow = row.root

        val phoneEditText = row.mobileNumberEditText
        val phoneDeleteButton = row.deleteRow

        // onFocusChanged is listening for FOCUS_LOST events
        val onFocusChangeListener = View.OnFocusChangeListener { view, b ->
            if (phoneEditText.hasFocus()) {
                // do nothing, lost focus wasn't triggered
            } else {
                if (row.root != emptyPhoneRow) {
                    if (phoneEditText.text?.isEmpty() == true) {
                        viewBinding.additionalPhoneNumbers.removeView(row.root)
                        updateSendReceiptButtonState()
                    }
                }
            }
        }

        phoneEditText.formatAsPhoneNumber {
            // if editing emptyPhoneRow AND length of string is greater than 0 AND it is not first phoneRow AND phone is valid
            if (row.root == emptyPhoneRow) {
                if (it.isNotEmpty() && viewBinding.additionalPhoneNumbers.childCount > 0) {
                    // Unlike email rows, partial input such as "555" does not add a row; the
                    // digits must pass validatePhone.
                    if (Validator.validatePhone(it.replace("[^\\d.]".toRegex(), ""))) {
                        addPhoneRow()
                        updateSendReceiptButtonState()
                    }
                }
            }
        }
        phoneEditText.onFocusChangeListener = onFocusChangeListener

        phoneDeleteButton.setOnClickListener {
            if (row.root != emptyPhoneRow) {
                viewBinding.additionalPhoneNumbers.removeView(row.root)
                updateSendReceiptButtonState()
            }

            // Keeps at least one phone input if the container ever becomes empty.
            if (viewBinding.additionalPhoneNumbers.childCount == 0) {
                addPhoneRow()
            }
        }

        viewBinding.additionalPhoneNumbers.addView(row.root)
        updateSendReceiptButtonState()
    }

    /**
     * Send is enabled if any contact row is ticked, any typed email validates, or any typed phone
     * validates after stripping. Ticked rows count without validation, and one valid row is enough
     * even if others are invalid, so send can still stop on a field error.
     */
    fun updateSendReceiptButtonState() {
        var emailExists = false

        for (i in viewBinding.selectableEmails.children) {
            // Binding assumes every child here is an ItemListEmailCheckbox row, which holds
            // because setUpViews adds only those.
            val emailCheck = ItemListEmailCheckboxBinding.bind(i)
            if (emailCheck.checkBox.isChecked) {
                emailExists = true
            }
        }

        for (i in viewBinding.additionalEmails.children) {
            val row = CustomerEmailRowBinding.bind(i)
            val email = row.emailAddressEditText.text.toString()
            emailExists = emailExists || Validator.validateEmail(email)
        }

        for (i in viewBinding.additionalPhoneNumbers.children) {
            val row = CustomerPhoneRowBinding.bind(i)
            val phoneNumber = row.mobileNumberEditText.text.toString()
            // Phone text is stripped of formatting here, as on the send path, so a formatted
            // number that would be accepted on send also enables the button.
            emailExists = emailExists || Validator.validatePhone(
                phoneNumber.replace("[^\\d.]".toRegex(), "")
            )
        }

        viewBinding.sendReceiptButton.isEnabled = emailExists

    }

    /**
     * The first child of the activity's content view, or null if there is no activity or that
     * child is not a ViewGroup; rows use it only as an inflate parent.
     */
    val viewGroup: ViewGroup?
        get() = (activity?.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as? ViewGroup

    companion object {
        private val TAG: String = ShareReceiptDialogFragment::class.java.simpleName

        @JvmOverloads
        @JvmStatic
        fun newInstance(
            customerContactInfo: Array<String>?,
            receipt: Receipt,
            transactionId: Long = -1L
        ): ShareReceiptDialogFragment {
            val fragment = ShareReceiptDialogFragment()
            val args = Bundle()
            args.putStringArray("customerContactInfo", customerContactInfo)
            args.putParcelable("receipt", receipt)
            args.putLong("transactionId", transactionId)
            fragment.arguments = args
            return fragment
        }
    }
}
