/*
 * Shows one customer's details in an editable dialog fragment. The customer arrives in the
 * arguments bundle and is handed to the view model. Every field edit is pushed to the view model,
 * and two collectors started in onViewCreated render the ui states and one-off effects it emits.
 * Results for save, delete and viewing transactions come back as states that close progress, show
 * an alert, open another screen or leave this one. Every exit goes through exitIfAllowed, which
 * asks the view model whether an unsaved-changes prompt is needed. The customerLoaded,
 * deleteAllowed and promptShowing flags carry state between these callbacks.
 */
package com.jalrorex.ui.customer

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.annotation.VisibleForTesting
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.CustomerRiDetailsRowBinding

import com.jalrorex.api.InvoiceAndAutopayInfo
import com.jalrorex.api.model.Customer
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.core_ui.util.CommonDialogCreator
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.util.clearNonNumericCharacters
import com.jalrorex.events.ListRefreshEvent
import com.jalrorex.panywhere.presentation.databinding.FragmentCustomerDetailsBinding
import com.jalrorex.presentation.string.ContextString
import com.jalrorex.presentation.util.SimpleTextWatcher
import com.jalrorex.presentation.util.formatAsPhoneNumber
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.DialogViewEffect
import com.jalrorex.presentation.viewmodels.ViewEffect
import com.jalrorex.presentation.viewmodels.customer.ActionButtonEnabled
import com.jalrorex.presentation.viewmodels.customer.CustomerDataUpdated
import com.jalrorex.presentation.viewmodels.customer.CustomerDetailsDataErrorUpdated
import com.jalrorex.presentation.viewmodels.customer.CustomerDetailsReady
import com.jalrorex.presentation.viewmodels.customer.CustomerDetailsUiState
import com.jalrorex.presentation.viewmodels.customer.CustomerDetailsViewModel
import com.jalrorex.presentation.viewmodels.customer.CustomerUpdated
import com.jalrorex.presentation.viewmodels.customer.DeleteCustomerResultUpdated
import com.jalrorex.presentation.viewmodels.customer.SaveCustomerResultUpdated
import com.jalrorex.presentation.viewmodels.customer.ShowPromptSaveCustomer
import com.jalrorex.presentation.viewmodels.customer.TransactionsUpdated
import com.jalrorex.ui.transaction.listSummary.TransactionByCustomerActivity

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class CustomerDetailsDialogFragment : BaseDialogFragment(), MenuProvider {

    /**
     * Binds lazily to the view that onCreateView inflates, so it is usable only between view
     * creation and view destruction.
     */
    private val binding by viewBinding(FragmentCustomerDetailsBinding::bind)
    /**
     * The factory reads the Customer parcelable stored under ARG_CUSTOMER and passes it to the
     * view model as a Koin parameter; if it is absent, error throws an IllegalStateException when
     * the view model is first accessed.
     */
    @VisibleForTesting
    val viewModel: CustomerDetailsViewModel by viewModel {
        val customer = BundleCompat.getParcelable(requireArguments(), ARG_CUSTOMER, Customer::class.java)
            ?: error("Expected customer to be passed for Customer Details")

        parametersOf(customer)
    }
    private val dialogCreator: CommonDialogCreator by inject()

    /**
     * Guards showCustomer so that a later CustomerUpdated state neither overwrites the user's
     * edits nor appends a second set of recurring rows; onViewCreated resets it for each new view.
     */
    private var customerLoaded: Boolean = false
    /**
     * Stays null until onCreateMenu runs, so CustomerDataUpdated writes deleteAllowed as well and
     * onCreateMenu applies it to a menu built later.
     */
    private var deleteMenuItem: MenuItem? = null
    private var deleteAllowed: Boolean = false
    /**
     * Set when the unsaved-changes prompt opens and cleared by either of its buttons; the tablet
     * back-key listener reads it so the back key does not exit underneath the prompt.
     */
    private var promptShowing: Boolean = false

    /**
     * Returns without rendering while the fragment has no context, since the error strings and
     * button text are ContextStrings that need one to resolve.
     */
    private val uiStateCollector = FlowCollector<CustomerDetailsUiState> { uiState ->
        val context = context ?: return@FlowCollector

        when (uiState) {
            is ActionButtonEnabled -> {
                updateActionButton(
                    enabled = uiState.isEnabled,
                    actionButtonText = uiState.actionButtonText
                )
            }

            is CustomerDetailsDataErrorUpdated -> {
                // A null error resolves to null, which clears any error shown on the field.
                binding.customerDetailsEmailRow.emailAddressEditText.error = uiState.emailAddressError?.getString(context)
                binding.mobileNumberEditText.error = uiState.phoneNumberError?.getString(context)
            }

            is CustomerDataUpdated -> {
                // A customer with transactions gets locked name fields, a hidden delete item and a
                // visible name note. For example, customerHasTransactions = true makes
                // deleteAllowed false and the note VISIBLE.
                binding.firstNameEditText.isEnabled = !uiState.customerHasTransactions
                binding.lastNameEditText.isEnabled = !uiState.customerHasTransactions
                deleteAllowed = !uiState.customerHasTransactions
                deleteMenuItem?.isVisible = deleteAllowed
                binding.customerNameNote.visibility = if (uiState.customerHasTransactions) View.VISIBLE else View.GONE
                updateActionButton(
                    enabled = uiState.actionButtonEnabled,
                    actionButtonText = uiState.actionButtonText
                )
                binding.recurringDetailsLabel.isVisible = uiState.showRecurringInvoices
                binding.recurringInvoiceListLL.isVisible = uiState.showRecurringInvoices
            }

            is CustomerUpdated -> {
                // Only the first CustomerUpdated fills the form; later ones are ignored until
                // onViewCreated resets the flag.
                if (!customerLoaded) {
                    showCustomer(uiState.customer)
                }
            }

            is DeleteCustomerResultUpdated -> onDeleteCustomerResult(uiState.result.success)
            is SaveCustomerResultUpdated -> onSaveCustomerResult(uiState.result.first)

            is TransactionsUpdated -> {
                // The pair's first value is used as the customer id and its second as the
                // pay-anywhere flag.
                openTransactions(
                    uiState.showTransactions.first,
                    uiState.showTransactions.second
                )
            }

            // The ready state needs no view change.
            CustomerDetailsReady.INSTANCE -> Unit
        }
    }

    private val effectCollector = FlowCollector<ViewEffect> { viewEffect ->
        when (viewEffect) {
            is DialogViewEffect -> viewEffect.dialogContent.display(requireContext(), dialogCreator)
            is ShowPromptSaveCustomer -> showUnsavedChangesPrompt()
        }
    }

    /**
     * Progress is closed before either branch, so a failure leaves only the alert on screen.
     */
    private fun onDeleteCustomerResult(success: Boolean) {
        closeProgressDialog()

        if (success) {
            // customerDeleted = true makes exitIfAllowed skip the unsaved-changes check and post a
            // ListRefreshEvent before closing.
            exitIfAllowed(customerSaved = false, customerDeleted = true)
            return
        }

        // On failure the dialog stays open with the customer still shown.
        AlertDialog
            .Builder(activity)
            .setMessage(R.string.unable_to_delete_customer)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    private fun onSaveCustomerResult(success: Boolean) {
        closeProgressDialog()

        if (success) {
            // This passes customerDeleted = true, so exitIfAllowed skips the prompt check and
            // posts a ListRefreshEvent before closing.
            exitIfAllowed(customerSaved = false, customerDeleted = true)
        } else {
            AlertDialog
                .Builder(activity)
                .setMessage(R.string.unable_to_save_customer_try_again)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
        viewModel.customerDetailsIsReady() // update view since we are now done saving
    }

    /**
     * Copies the customer into the form and builds one recurring-invoice row per
     * invoiceAutopayList entry.
     */
    private fun showCustomer(customer: Customer) = with(binding) {
        firstNameEditText.setText(customer.firstName)
        lastNameEditText.setText(customer.lastName)
        // Only the first email is shown; an empty list sets null, which leaves the field empty.
        customerDetailsEmailRow.emailAddressEditText.setText(customer.emails.firstOrNull())
        mobileNumberEditText.setText(customer.phoneNumber)

        customer.invoiceAutopayList
            .map { it.toRecurringRow() }
            .forEach { row ->
                val rootContent = requireActivity().findViewById<View>(android.R.id.content)
                // The first child of the activity's content view serves only as the parent for
                // layout params; the row is not attached there but added to recurringInvoiceListLL
                // below.
                val rootView = (rootContent as ViewGroup).getChildAt(0)
                val recurringRow = CustomerRiDetailsRowBinding
                    .inflate(
                        layoutInflater,
                        rootView as ViewGroup,
                        /* attachToRoot= */ false
                    )
                if (row.showFrequency) {
                    // Example: a frequency of "monthly" is formatted through every_s. When
                    // showFrequency is false the view is hidden and keeps its layout text.
                    recurringRow.periodTextView.text = getString(R.string.every_s, row.frequency)
                }
                recurringRow.periodTextView.isVisible = row.showFrequency
                recurringRow.periodDateTextView.text = row.endDate
                if (row.showAutopayInformation) {
                    recurringRow.recurringAutopayCardTV.text = row.autopayInformation
                }
                recurringRow.recurringAutopayCardTV.isVisible = row.showAutopayInformation

                // The divider is hidden only when there is exactly one row; with two or more rows,
                // every row keeps its divider, including the last.
                if (customer.invoiceAutopayList.size == 1) {
                    recurringRow.detailsDivider.visibility = View.GONE
                }

                recurringInvoiceListLL.addView(recurringRow.root)
            }

        customerLoaded = true
    }

    /**
     * Display-ready row text plus visibility flags, built by toRecurringRow with string resources
     * already applied.
     */
    private data class CustomerDetailsRecurringInvoice(
        val showFrequency: Boolean = true,
        val frequency: String = "",
        val endDate: String = "",
        val showAutopayInformation: Boolean = true,
        val autopayInformation: String = ""
    )

    /**
     * A disabled button is GONE rather than greyed out. An enabled one gets its text resolved
     * again and its listener reassigned on each call.
     */
    private fun updateActionButton(enabled: Boolean, actionButtonText: ContextString) {
        binding.customerActionBtn.let { button ->
            if (enabled) {
                button.visibility = View.VISIBLE

                button.text = actionButtonText.getString(button.context)
                button.setOnClickListener { viewModel.actionButtonClicked() }
            } else {
                button.visibility = View.GONE
            }
        }
    }

    /**
     * Cancel acts as discard: it exits without saving. Save starts a save whose result arrives as
     * SaveCustomerResultUpdated.
     */
    private fun showUnsavedChangesPrompt() {
        showAlertDialog(
            R.string.unsaved_data,
            R.string.update_data_msg,
            R.string.save,
            android.R.string.cancel,
            false,
            { di, _ -> onSaveConfirmed(di) },
            { di, _ -> onDiscardConfirmed(di) },
        )

        promptShowing = true
    }

    /**
     * Records the user action, then starts TransactionByCustomerActivity with the id and flag
     * under the "customerExtra" and "payAnywhereCustomerExtra" keys. Afterwards it tells the view
     * model the details are ready again, as onSaveCustomerResult does.
     */
    private fun openTransactions(customerId: Long, payAnywhereCustomer: Boolean) {
        appendMappedUserAction(UserActions.ACTION_VIEW_CUSTOMER_TRANSACTIONS)
        Intent(activity, TransactionByCustomerActivity::class.java)
            .putExtra("customerExtra", customerId)
            .putExtra("payAnywhereCustomerExtra", payAnywhereCustomer)
            .run {
                startActivity(this)
            }
        viewModel.customerDetailsIsReady()
    }

    private fun InvoiceAndAutopayInfo.toRecurringRow(): CustomerDetailsRecurringInvoice {
        // A frequency counts as present only when it is non-null and non-empty; null becomes ""
        // for the row.
        val hasFrequency = !this.frequency.isNullOrEmpty()
        val frequency = frequency ?: ""
        // With an end date, the string is ends_s while isRIActive and ended_s otherwise. A null or
        // empty end date gives ends_s filled with the never string.
        val endDate = if (!this.endDate.isNullOrEmpty()) {
            if (isRIActive) {
                getString(R.string.ends_s, this.endDate)
            } else {
                getString(R.string.ended_s, this.endDate)
            }
        } else {
            getString(R.string.ends_s, getString(R.string.never))
        }
        // Autopay text needs both the card's last four digits and its network. For last4 "1234"
        // and network N, the text is autopay_s filled with "1234 N"; if either is missing, the
        // text is empty and the view is hidden.
        val hasAutopayInfo =
            !this.autopayCardLast4.isNullOrEmpty() && !this.autopayCardNetwork.isNullOrEmpty()
        val autopayCardDetails = if (hasAutopayInfo) {
            getString(R.string.autopay_s, "${this.autopayCardLast4} ${this.autopayCardNetwork}")
        } else ""
        return CustomerDetailsRecurringInvoice(
            showFrequency = hasFrequency,
            frequency = frequency,
            endDate = endDate,
            showAutopayInformation = hasAutopayInfo,
            autopayInformation = autopayCardDetails
        )
    }

    /**
     * Closes at once if a save or delete has just completed. Otherwise it closes only when
     * promptToSaveCustomer returns false; when it returns true, this returns without closing.
     */
    private fun exitIfAllowed(customerSaved: Boolean = false, customerDeleted: Boolean = false) {
        if (customerSaved || customerDeleted || !viewModel.promptToSaveCustomer()) {
            if (customerDeleted) {
                EventBus.getDefault().post(ListRefreshEvent(true))
            }

            closeProgressDialog()
            finishOrDismiss()
        }
    }

    override fun getTheme(): Int {
        return R.style.PayAnywhere_Dialog_MinWidth
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only a present bundle that lacks the key takes this branch, which logs and returns no
        // view; a null arguments bundle fails the == false test and continues.
        if (arguments?.containsKey(ARG_CUSTOMER) == false) {
            NABLog.e(logTag, "Expected customer as argument!")
            NABLog.breadcrumb("Expected customer as argument!")
            exitIfAllowed(customerSaved = false, customerDeleted = false)
            return null
        }
        // The tablet window specs are applied before the layout is inflated.
        if (deviceUtil.isTablet()) {
            setTabletWindowSpecs()
        }
        return FragmentCustomerDetailsBinding.inflate(inflater, container, false).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = with(binding) {
        customerLoaded = false

        toolbar.apply {
            setTitle(R.string.customer_details)
            isVisible = true

            // The menu is tied to the view lifecycle and shown while it is at least STARTED, so it
            // is removed with the view.
            addMenuProvider(
                this@CustomerDetailsDialogFragment,
                viewLifecycleOwner,
                Lifecycle.State.STARTED
            )
        }

        firstNameEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: String) {
                viewModel.firstNameChanged(s)
            }
        })
        lastNameEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: String) {
                viewModel.lastNameChanged(s)
            }
        })
        customerDetailsEmailRow.deleteRow.setOnClickListener {
            customerDetailsEmailRow.emailAddressEditText.setText(null)
            viewModel.emailAddressChanged("")
        }
        customerDetailsEmailRow.emailAddressEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: String) {
                viewModel.emailAddressChanged(s)
            }
        })
        // The field shows formatted input, but the view model receives only the digits.
        mobileNumberEditText.formatAsPhoneNumber {
            viewModel.phoneNumberChanged(clearNonNumericCharacters(it))
        }

        if (deviceUtil.isTablet()) {
            toolbar.setNavigationIcon(R.drawable.close_darkblue)
        } else {
            toolbar.setNavigationIcon(R.drawable.back_darkblue)
        }
        // The toolbar's back or close icon exits through the same unsaved-changes check as every
        // other exit.
        toolbar.setNavigationOnClickListener { exitIfAllowed(customerSaved = false, customerDeleted = false) }

        // On tablets the back key exits, unless the save prompt is showing
        val dialog = getDialog()
        // The listener returns false, so the key event is never consumed and the dialog's own back
        // handling still runs after exitIfAllowed.
        if (deviceUtil.isTablet() && isParentActivityAlive() && dialog != null) {
            dialog.setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK && !promptShowing) {
                    exitIfAllowed(customerSaved = false, customerDeleted = false)
                }
                false
            }
        }

        // Collection runs only while RESUMED and restarts each time the fragment resumes.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect(uiStateCollector)
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.viewEffects.collect(effectCollector)
            }
        }

        // This is called after both collectors are launched; collection itself waits until the
        // lifecycle reaches RESUMED.
        viewModel.initialize()
    }

    /**
     * Clears the flag before saving, so the back key works again while the save runs.
     */
    private fun onSaveConfirmed(dialog: DialogInterface) {
        dialog.dismiss()
        promptShowing = false
        viewModel.saveCustomer()
    }

    /**
     * customerSaved = true forces the exit past the unsaved-changes check, so the prompt cannot
     * reopen.
     */
    private fun onDiscardConfirmed(dialog: DialogInterface) {
        promptShowing = false
        exitIfAllowed(customerSaved = true, customerDeleted = false)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_customer_details, menu)

        deleteMenuItem = menu.findItem(R.id.menu_item_delete_customer)
        // Applies a deleteAllowed value that CustomerDataUpdated may have set before the menu
        // existed.
        deleteMenuItem?.isVisible = deleteAllowed
    }

    /**
     * Starts the delete, whose result comes back as DeleteCustomerResultUpdated; any other item
     * returns false and is left to other handlers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.menu_item_delete_customer) {
            viewModel.deleteCustomer()
            return true
        }
        return false
    }

    companion object {
        private const val ARG_CUSTOMER = "customer"
        private val logTag = CustomerDetailsDialogFragment::class.simpleName

        /**
         * Stores the customer under ARG_CUSTOMER, where both onCreateView's check and the
         * viewModel factory look for it.
         */
        @JvmStatic
        fun newInstance(customer: Customer): CustomerDetailsDialogFragment {
            return CustomerDetailsDialogFragment().apply {
                arguments = bundleOf(ARG_CUSTOMER to customer)
            }
        }
    }
}
