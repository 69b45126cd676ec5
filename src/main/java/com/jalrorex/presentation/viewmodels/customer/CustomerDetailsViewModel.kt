/*
 * Backs a screen that shows one customer, tracks edits to first name, last name, phone and first
 * email, and saves or deletes that customer through the repository. initialize must run first: it
 * decides whether the action button means viewing transactions or saving, then seeds the editable
 * fields from the customer. Edits come in through the *Changed callbacks, which update private
 * fields that customerDetailsChanged compares against the customer. Repository results reach the
 * UI as state updates, while dialogs and the save prompt go out as view effects.
 */
package com.jalrorex.presentation.viewmodels.customer

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.viewModelScope
import com.jalrorex.api.LoginApi
import com.jalrorex.api.Validator
import com.jalrorex.api.model.Customer
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.customer.CustomerRepository
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.clearNonNumericCharacters
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.string.ContextString
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.string.textOnly
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.presentation.viewmodels.DialogViewEffect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The customer passed in is both the baseline for change detection and the object sent to the
 * repository, so saveCustomer writes the edits into it.
 */
class CustomerDetailsViewModel(
    private val loginApi: LoginApi,
    private val customerRepository: CustomerRepository,
    private val customer: Customer,
    context: Context,
    dispatchers: CoroutineDispatchers
) : BaseViewModel<CustomerDetailsUiState>(context, dispatchers) {

    /**
     * Assigned only inside initialize's coroutine; updateActionButton reads it only after
     * detailsReady is set later in that same coroutine.
     */
    private lateinit var actionButtonText: ContextString
    /**
     * Stays false in view-transactions mode, so edits there never turn the button into a
     * save-state button.
     */
    private var detailsReady = false
    private var firstName: String = ""
    private var lastName: String = ""
    private var phoneNumber: String = ""
    private var emailAddress: String = ""
    /**
     * While set, promptToSaveCustomer returns false without posting the save prompt.
     */
    private var deleteConfirmationPending: Boolean = false
    /**
     * Chooses what actionButtonClicked does and is fixed once initialize has run.
     */
    private var viewTransactionsMode = false
    private var customerDeleted = false

    @VisibleForTesting
    var lastDialogContentForTest: DialogContent? = null

    val customerDetailsChanged: Boolean
        get() = !(customer.firstName.equals(firstName, ignoreCase = true)
                && customer.lastName.equals(lastName, ignoreCase = true)
                && emailAddress.equals(customer.emails.firstOrNull() ?: "", ignoreCase = true)
                && clearNonNumericCharacters(phoneNumber) == clearNonNumericCharacters(customer.phoneNumber))

    private fun resetDeleteConfirmation() {
        deleteConfirmationPending = false
    }

    /**
     * An empty value counts as valid, so Validator only checks non-empty input and the field stays
     * optional.
     */
    private fun isInvalidEmail(emailAddress: String): Boolean {
        return emailAddress.isNotEmpty() && !Validator.isEmailAddress(emailAddress)
    }

    private fun isInvalidPhone(phoneNumber: String): Boolean {
        return phoneNumber.isNotEmpty() && !Validator.isPhoneNumber(phoneNumber)
    }

    /**
     * Before initialize finishes, and always in view-transactions mode, this returns without
     * touching the UI.
     */
    private fun updateActionButton() {
        if (!detailsReady) return
        updateUiState { ActionButtonEnabled(customerDetailsChanged, actionButtonText) }
    }

    private fun showLoading() {
        postViewEffect((DialogViewEffect(
            DialogContent.ProgressDialogContent(
                message = stringRes(R.string.loading)
            )
        )))
    }

    /**
     * Sends the customer's selectRelevantId paired with its isPayAnywhereCustomer flag.
     */
    private fun emitTransactionsUpdate() {
        updateUiState { TransactionsUpdated(customer.selectRelevantId() to customer.isPayAnywhereCustomer) }
    }

    fun actionButtonClicked() {
        if (viewTransactionsMode) {
            emitTransactionsUpdate()
        } else {
            saveCustomer()
        }
    }

    fun customerDetailsIsReady() {
        updateUiState { CustomerDetailsReady.INSTANCE }
    }

    /**
     * Called twice per deletion: the first call only shows the confirmation dialog, and the
     * dialog's positive button arms the pending flag and calls back in to run the actual delete.
     * The negative button disarms it.
     */
    fun deleteCustomer() {
        if (!deleteConfirmationPending) {
            val dialogTitle = stringRes(R.string.delete_customer)
            val dialogMessage = stringRes(R.string.delete_customer_message)
            val dialogPosButton = stringRes(R.string.yes)
            val dialogNegButton = stringRes(R.string.no)
            val dialogContent = DialogContent.AlertDialogContent(message = dialogMessage,
                title = dialogTitle,
                positiveButtonText = dialogPosButton,
                negativeButtonText = dialogNegButton,
                positiveAction = {
                    deleteConfirmationPending = true
                    deleteCustomer()
                },
                negativeAction = {
                    resetDeleteConfirmation()
                })
            postViewEffect(DialogViewEffect(dialogContent))

            // Set only once the positive button confirms; a failed delete clears it again.
        } else {
            // The delete runs on the io dispatcher. A failure disarms the flag so the next call
            // shows the dialog again, and the result is forwarded either way.
            showLoading()
            viewModelScope.launch(dispatchers.io) {
                val result = customerRepository.deleteCustomer(customer)
                if (result.success) {
                    customerDeleted = true
                } else {
                    deleteConfirmationPending = false
                }
                updateUiState { DeleteCustomerResultUpdated(result) }
            }
        }
    }

    fun emailAddressChanged(value: String) {
        if (value != this.emailAddress) {
            NABLog.d(logTag, "Email address changed: $value")
            this.emailAddress = value
            updateActionButton()
            // This only clears an error once the value is valid or empty; an invalid value does
            // not set one here, since errors are raised only by saveCustomer.
            if (!isInvalidEmail(this.emailAddress))
                updateUiState { CustomerDetailsDataErrorUpdated(emailAddressError = null) }
        }
    }

    fun firstNameChanged(value: String) {
        if (value != this.firstName) {
            NABLog.d(logTag, "First name changed: $value")
            this.firstName = value
            updateActionButton()
        }
    }

    /**
     * The coroutine runs on viewModelScope's default dispatcher; only the isMerchantCashier read
     * is moved to io.
     */
    fun initialize() {
        viewModelScope.launch {
            val hasInvoices = customer.transactionsCount > 0 ||
                    customer.invoiceAutopayList.isNotEmpty()
            val isMerchantCashier = withContext(dispatchers.io) {
                loginApi.isMerchantCashier
            }
            // A customer with 3 transactions and a non-cashier login gets view mode. A cashier
            // always gets save mode, even when invoices exist.
            val viewTransactionMode = hasInvoices && !isMerchantCashier
            val showAutopay = customer.invoiceAutopayList.isNotEmpty()

            val isActionReady =
                if (viewTransactionMode) {
                    actionButtonText = stringRes(R.string.view_transactions)
                    viewTransactionsMode = true
                    true
                } else {
                    actionButtonText = stringRes(R.string.save)
                    viewTransactionsMode = false
                    customerDetailsChanged
                }
            updateUiState { CustomerDataUpdated(hasInvoices, actionButtonText, isActionReady, showAutopay) }
            // The fields are seeded only after the state is emitted; from here on
            // customerDetailsChanged stays false until an edit arrives.
            firstName = customer.firstName
            lastName = customer.lastName
            phoneNumber = customer.phoneNumber
            emailAddress = customer.emails.firstOrNull() ?: ""
            // This is the last step, so button refreshes triggered by edits start only after the
            // fields hold the customer's values.
            detailsReady = !viewTransactionMode
        }
    }

    fun lastNameChanged(value: String) {
        if (value != this.lastName) {
            NABLog.d(logTag, "Last name changed: $value")
            this.lastName = value
            updateActionButton()
        }
    }

    fun phoneNumberChanged(value: String) {
        // Formatting-only edits are ignored. For example, "555-1234" against a stored "5551234"
        // compares equal, so the stored raw text is kept.
        if (clearNonNumericCharacters(value) != clearNonNumericCharacters(this.phoneNumber)) {
            NABLog.d(logTag, "Phone number changed: $value")
            this.phoneNumber = value
            updateActionButton()
            if (!isInvalidPhone(this.phoneNumber))
                updateUiState { CustomerDetailsDataErrorUpdated(phoneNumberError = null) }
        }
    }

    /**
     * @return True if the save prompt is displayed, false otherwise
     */
    fun promptToSaveCustomer(): Boolean {
        NABLog.d(
            logTag, ("first Name Comparison: ${customer.firstName} --> $firstName\n" +
                    "            last Name Comparison: ${customer.lastName} --> $lastName\n" +
                    "            Email address Comparison: ${customer.emails.firstOrNull() ?: ""} -->  $emailAddress\n" +
                    "            Phone number Comparison: ${clearNonNumericCharacters(customer.phoneNumber)} --> ${clearNonNumericCharacters(phoneNumber)}\n            ").trimMargin()
        )

        // When a delete is pending, returning false lets the caller go ahead without asking to
        // save edits that are about to be discarded.
        if (customerDetailsChanged && deleteConfirmationPending) {
            return false
        } else if (customerDetailsChanged) {
            postViewEffect(ShowPromptSaveCustomer.INSTANCE)
            return true
        }
        return false
    }

    fun saveCustomer() {
        // Both fields are checked before anything else, so an email error and a phone error are
        // shown together in one update.
        val emailError = if (isInvalidEmail(emailAddress)) stringRes(R.string.invalid_email) else null
        val pnoneError = if (isInvalidPhone(phoneNumber)) stringRes(R.string.invalid_phone) else null
        if (emailError != null || pnoneError != null)
            updateUiState {  CustomerDetailsDataErrorUpdated(emailError, pnoneError) }
        else {
            // At least one of first or last name must be non-empty; an email or phone alone is not
            // enough to save.
            if (firstName.isEmpty() && lastName.isEmpty()) {
                lastDialogContentForTest = DialogContent.AlertDialogContent(
                    message = stringRes(R.string.customer_name_required))
                postViewEffect(DialogViewEffect(lastDialogContentForTest!!))

                return
            }
            // The passed-in customer is mutated before the request; its previous values are put
            // back if the save fails, so later change checks still see the unsaved edits.
            val originalFirstName = customer.firstName
            val originalLastName = customer.lastName
            // toList takes a copy of the current emails before setEmails replaces them, so a
            // failed save can restore the earlier list.
            val originalEmails = customer.emails.toList()
            val originalPhoneNumber = customer.phoneNumber
            customer.firstName = firstName
            customer.lastName = lastName

            // An empty email clears the customer's emails with null rather than storing a list
            // holding "".
            if (emailAddress.isEmpty()) {
                customer.setEmails(null)
            } else {
                customer.setEmails(listOf(emailAddress))
            }

            customer.phoneNumber = phoneNumber
            showLoading()
            viewModelScope.launch(dispatchers.io) {
                val result = customerRepository.updateCustomer(customer)
                // Handling the result and any rollback of the customer's fields happens on the
                // main dispatcher.
                withContext(dispatchers.main) {
                    var saveCustomerSucceeded: Boolean
                    var error: ContextString? = null

                    // Success is judged only by the error text: null, "" or "  " all count as
                    // saved.
                    if (result.error.isNullOrBlank()) {
                        saveCustomerSucceeded = true
                    } else {
                        saveCustomerSucceeded = false
                        // The server's error message is wrapped as plain text for the UI instead
                        // of being looked up as a string resource.
                        error = result.error?.let { textOnly(it) }
                        customer.firstName = originalFirstName
                        customer.lastName = originalLastName
                        customer.setEmails(originalEmails)
                        customer.phoneNumber = originalPhoneNumber
                    }

                    updateUiState { SaveCustomerResultUpdated(saveCustomerSucceeded to error) }
                }
            }
        }
    }

    /**
     * The first state the screen sees carries the customer as passed in, before initialize has
     * run.
     */
    override fun initialState() = CustomerUpdated(customer)

    companion object {
        // Shared by every instance and used as the tag for all debug logs in this class.
        private val logTag = CustomerDetailsViewModel::class.simpleName
    }
}
