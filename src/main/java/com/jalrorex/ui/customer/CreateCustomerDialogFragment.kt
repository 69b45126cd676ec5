/*
 * Binds the customer form to CustomerCreationViewModel. Each field's text is forwarded as it is
 * typed, and Save asks the model to create the customer. Two flows are collected while the
 * fragment is resumed and drive the screen back. UI states enable Save, show or close the progress
 * dialog, set field errors and deliver the create result. View effects report a missing name. A
 * conflict result asks the user and calls creation again with the overwrite choice, and success
 * posts the fragment result and closes.
 */
package com.jalrorex.ui.customer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentCreateCustomerBinding
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.data.customer.CreateCustomerResult
import com.jalrorex.data.customer.CreateCustomerResultStatus
import com.jalrorex.domain.util.clearNonNumericCharacters
import com.jalrorex.presentation.util.SimpleTextWatcher
import com.jalrorex.presentation.util.formatAsPhoneNumber
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.ViewEffect
import com.jalrorex.presentation.viewmodels.customer.AllowCreateCustomerUpdated
import com.jalrorex.presentation.viewmodels.customer.CreateCustomerResultUpdated
import com.jalrorex.presentation.viewmodels.customer.CustomerCreationUiState
import com.jalrorex.presentation.viewmodels.customer.CustomerCreationViewModel
import com.jalrorex.presentation.viewmodels.customer.CustomerDataErrorUpdated
import com.jalrorex.presentation.viewmodels.customer.GenericNameErrorUpdated
import com.jalrorex.presentation.viewmodels.customer.LoadingCreateCustomer
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Creates a customer from a name, an e-mail address and a phone number through
 * [CustomerCreationViewModel]. Shown as a dialog on tablets and inside CreateCustomerActivity on
 * phones; the outcome goes back as the fragment result [REQUEST_KEY] with a "success" flag.
 */
class CreateCustomerDialogFragment : BaseDialogFragment() {

    /**
     * The binding is made from the root that onCreateView inflates from the same layout, so it is
     * read only once the view exists.
     */
    private val binding by viewBinding(FragmentCreateCustomerBinding::bind)

    private val viewModel: CustomerCreationViewModel by viewModel()

    /**
     * A state that arrives with no context is dropped, because the error texts need a context to
     * be resolved.
     */
    private val uiStateCollector = FlowCollector<CustomerCreationUiState> { uiState ->
        val context = context ?: return@FlowCollector
        when (uiState) {
            is AllowCreateCustomerUpdated -> binding.saveButton.isEnabled = uiState.allow

            is LoadingCreateCustomer -> showProcessingDialog(R.string.processing)

            is CustomerDataErrorUpdated -> {
                // Errors close the progress dialog that LoadingCreateCustomer opened before they
                // mark the fields.
                closeProgressDialog()
                // A null error removes the field's error mark, so a corrected address clears its
                // message.
                binding.rowCustomerEmail.emailAddressEditText.error = uiState.emailAddressError?.getString(context)
                binding.mobileNumberEditText.error = uiState.phoneNumberError?.getString(context)
            }

            is CreateCustomerResultUpdated -> onCreateCustomerResult(uiState.result)
        }
    }

    /**
     * Only a missing-name effect is handled here, and every other effect is ignored.
     */
    private val effectCollector = FlowCollector<ViewEffect> { viewEffect ->
        if (viewEffect is GenericNameErrorUpdated) {
            closeProgressDialog()
            showAlertDialog(R.string.customer_name_required)
        }
    }

    /**
     * Every result first closes the progress dialog, including a conflict that goes on to prompt.
     */
    private fun onCreateCustomerResult(result: CreateCustomerResult) {
        closeProgressDialog()
        when (result.status) {
            CreateCustomerResultStatus.Ok -> {
                // Listeners read the RESULT_SUCCESS flag under REQUEST_KEY, and it is only ever
                // set to true here.
                parentFragmentManager.setFragmentResult(REQUEST_KEY, bundleOf(RESULT_SUCCESS to true))
                finishOrDismiss()
            }

            // A customer with this contact already exists: the user picks whether this one
            // overwrites it or the existing one is kept.
            CreateCustomerResultStatus.ConflictError -> {
                // With no activity the prompt is skipped, and the progress dialog is already
                // closed.
                val activity = activity ?: return
                // The user's choice re-runs creation with the overwrite flag, and the new result
                // comes back through the same state collector.
                promptShouldUpdateCustomer(activity) { overwrite -> viewModel.createCustomer(overwrite) }
            }

            else -> showAlertDialog(
                getString(R.string.unable_to_save_customer),
                result.errorMessage ?: getString(R.string.unable_to_save_customer_try_again)
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Tablet window sizing is applied before inflating, while the fragment is shown as a
        // dialog.
        if (deviceUtil.isTablet()) {
            setTabletWindowSpecs()
        }
        // The view is inflated without being attached, and the binding delegate later binds to
        // this root.
        return FragmentCreateCustomerBinding.inflate(inflater, container, false).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            testDriveBanner.root.isVisible = mGeneralApi.isTestDrive
            // Tablets, which show a dialog, get a close icon, while phones get a back arrow; both
            // dismiss or finish.
            toolbar.setNavigationIcon(if (deviceUtil.isTablet()) R.drawable.close_darkblue else R.drawable.back_darkblue)
            toolbar.setNavigationOnClickListener { finishOrDismiss() }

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
            rowCustomerEmail.emailAddressEditText.addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChanged(s: String) {
                    viewModel.emailAddressChanged(s)
                }
            })
            rowCustomerEmail.deleteRow.setOnClickListener {
                rowCustomerEmail.emailAddressEditText.setText(null)
                // The model is told of the empty address directly, and the field text is cleared
                // as well.
                viewModel.emailAddressChanged("")
            }
            // Only digits reach the view model, e.g. "(555) 123-4567" becomes "5551234567".
            mobileNumberEditText.formatAsPhoneNumber {
                viewModel.phoneNumberChanged(clearNonNumericCharacters(it))
            }
            // Save stays disabled until an AllowCreateCustomerUpdated state enables it.
            saveButton.isEnabled = false
            // Save calls creation without the overwrite choice; that choice is passed only after a
            // conflict.
            saveButton.setOnClickListener { viewModel.createCustomer() }
        }

        // Each collect suspends until it is cancelled, so each flow gets its own coroutine.
        // repeatOnLifecycle cancels both when the fragment drops below RESUMED and restarts them
        // when it returns.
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
    }

    override fun getTheme(): Int = R.style.PayAnywhere_Dialog_MinWidth

    companion object {
        /** The fragment-result key CreateCustomerActivity and CustomerListDialogFragment listen on. */
        const val REQUEST_KEY = "requestCreateCustomer"
        const val RESULT_SUCCESS = "success"

        @JvmStatic
        fun newInstance() = CreateCustomerDialogFragment()
    }
}
