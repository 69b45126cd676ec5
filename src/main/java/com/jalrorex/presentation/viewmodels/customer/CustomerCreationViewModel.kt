/*
 * Drives the create-customer form. The four field setters store text and recompute whether
 * creation is allowed, publishing that through updateUiState. createCustomer reads those same
 * fields, so the setters must run before it. It validates email and phone locally, records the
 * user action on generalApi, emits a loading state and calls the repository on the io dispatcher.
 * The result then becomes a text error state, a GenericNameErrorUpdated view effect, or a
 * CreateCustomerResultUpdated state.
 */
package com.jalrorex.presentation.viewmodels.customer

import android.content.Context

import androidx.lifecycle.viewModelScope

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.Validator
import com.jalrorex.data.customer.CreateCustomerConflictStrategy
import com.jalrorex.data.customer.CreateCustomerResult
import com.jalrorex.data.customer.CreateCustomerResultStatus
import com.jalrorex.data.customer.CustomerRepository
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.string.ContextString
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.string.textOnly
import com.jalrorex.presentation.viewmodels.BaseViewModel

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CustomerCreationViewModel(
    val generalApi: GeneralApi,
    private val customerRepository: CustomerRepository,
    context: Context,
    dispatchers: CoroutineDispatchers
) : BaseViewModel<CustomerCreationUiState>(context, dispatchers) {

    // MARK: properties
    var firstName: String = ""
    var lastName: String = ""
    var emailAddress: String = ""
    var phoneNumber: String = ""

    /**
     * The form starts with creation disallowed, because allow defaults to false.
     */
    override fun initialState() = AllowCreateCustomerUpdated()

    // MARK: Public
    fun createCustomer(overwriteCustomer: Boolean? = null): Job = viewModelScope.launch {
        // Validate email and/or phone
        var emailError: ContextString? = null
        var phoneError: ContextString? = null
        // Empty fields skip validation, so only a filled-in but malformed email or phone counts as
        // an error. Both fields are checked, so both errors can show at once.
        if (emailAddress.isNotEmpty() && !Validator.isEmailAddress(emailAddress)) {
            emailError = stringRes(R.string.invalid_email)
        }
        if (phoneNumber.isNotEmpty() && !Validator.isPhoneNumber(phoneNumber)) {
            phoneError = stringRes(R.string.invalid_phone)
        }
        // Any local error stops here, before the user action is recorded or the repository is
        // called.
        if (emailError != null || phoneError != null) {
            updateUiState { buildDataErrorState(emailError, phoneError, this) }
            return@launch
        }

        generalApi.mappedUserActions = UserActions.ACTION_CREATE_CUSTOMER.actionIdentifier

        // Set the state to loading
        updateUiState { loadingState(this) }

        // null stays null, so the repository gets no strategy; true maps to Overwrite and false to
        // UseExisting.
        val conflictStrategy = overwriteCustomer?.let {
            if (it) CreateCustomerConflictStrategy.Overwrite else CreateCustomerConflictStrategy.UseExisting
        }

        // Call repo to create the customer
        var result = withContext(dispatchers.io) {
            // The repository call runs on the io dispatcher, and the state updates below run back
            // on the launching context.
            customerRepository.createCustomer(
                firstName,
                lastName,
                emailAddress,
                phoneNumber,
                conflictStrategy
            )
        }

        // After creating, the ui state is updated
        val errorMessage = result.errorMessage

        // This server message is checked before status, so it wins even when status is
        // GenericNameError. It is shown as free text.
        if (errorMessage != null && errorMessage.contains(
                "Email addresses associated with owners or employees cannot be used"
            )
        ) {
            updateUiState { buildTextErrorState(errorMessage, this) }
        } else if (result.status == CreateCustomerResultStatus.GenericNameError) {
            // This is a one-off effect rather than a state, so the loading state set earlier stays
            // current.
            postViewEffect(GenericNameErrorUpdated.INSTANCE)
        } else {
            // Every other result, whether success or failure, is passed to the UI unchanged.
            updateUiState { buildResultState(result, this) }
        }
    }

    fun emailAddressChanged(value: String) {
        this.emailAddress = value
        refreshCreateEnabled()
    }

    fun firstNameChanged(value: String) {
        this.firstName = value
        refreshCreateEnabled()
    }

    fun lastNameChanged(value: String) {
        this.lastName = value
        refreshCreateEnabled()
    }

    fun phoneNumberChanged(value: String) {
        this.phoneNumber = value
        refreshCreateEnabled()
    }

    // MARK: Private
    private fun refreshCreateEnabled() {
        // A name counts only if it has a non-whitespace character. For example, first name "  "
        // with last name "Lee" gives allow = true.
        val allow =
            (firstName.isNotEmpty() && firstName.isNotBlank()) || (lastName.isNotEmpty() && lastName.isNotBlank())
        val allowContact =
            (emailAddress.isNotEmpty() && emailAddress.isNotBlank()) || (phoneNumber.isNotEmpty() && phoneNumber.isNotBlank())
        updateUiState {
            buildAllowCreateState(allow, allowContact, this)
        }
    }

    private fun buildAllowCreateState(
        allow: Boolean,
        allowContact: Boolean,
        currentUiState: CustomerCreationUiState,
    ): CustomerCreationUiState {
        // Creation needs at least one name and at least one contact. For example, first name "Ann"
        // with an empty email and phone gives false.
        val allowCreate = allow && allowContact
        return AllowCreateCustomerUpdated(allow = allowCreate)
    }

    private fun loadingState(currentUiState: CustomerCreationUiState): CustomerCreationUiState {
        return LoadingCreateCustomer.INSTANCE
    }

    private fun buildDataErrorState(
        emailError: ContextString?,
        phoneError: ContextString?,
        currentUiState: CustomerCreationUiState
    ): CustomerCreationUiState {
        return CustomerDataErrorUpdated(emailError, phoneError)
    }

    private fun buildTextErrorState(
        errorMessage: String,
        currentUiState: CustomerCreationUiState
    ): CustomerCreationUiState {
        // The server text goes in the email error slot, and the phone error is left null.
        return CustomerDataErrorUpdated(textOnly(errorMessage))
    }

    private fun buildResultState(
        result: CreateCustomerResult,
        currentUiState: CustomerCreationUiState
    ): CustomerCreationUiState {
        return CreateCustomerResultUpdated(result)
    }

}
