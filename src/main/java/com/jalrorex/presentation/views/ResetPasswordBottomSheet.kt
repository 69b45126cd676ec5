/*
 * Hosts a password-reset form in a bottom sheet that opens fully expanded and reacts to state from
 * a Koin view model shared with the hosting activity. The send button passes the typed email to
 * the view model, and each state collected while the sheet is resumed goes through emit. emit
 * shows field errors, a progress dialog or a result dialog. Result dialogs come from the injected
 * dialog creator, and their button dismisses the sheet. Calls such as clearGeneralError
 * acknowledge one-shot flags back to the view model.
 */
package com.jalrorex.presentation.views

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalrorex.core_ui.util.CommonDialogCreator
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.ResetPasswordBottomSheetBinding
import com.jalrorex.presentation.util.UiStateFlowCollector
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.resetpassword.ResetPasswordViewModel
import com.jalrorex.presentation.viewmodels.resetpassword.ResetPasswordViewModel.ResetPasswordState
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ResetPasswordBottomSheet : BottomSheetDialogFragment(R.layout.reset_password_bottom_sheet),
    UiStateFlowCollector<ResetPasswordState> {
    private val binding by viewBinding(ResetPasswordBottomSheetBinding::bind)
    private val dialogCreator: CommonDialogCreator by inject()
    private val viewModel: ResetPasswordViewModel by sharedViewModel()

    /**
     * Finds the Material internal sheet container, stretches it to full height and forces the
     * expanded state; if the container is not found nothing changes. The cast holds because
     * onCreateDialog always builds a BottomSheetDialog.
     */
    private fun expandSheet(di: DialogInterface) {
        val d = di as BottomSheetDialog
        val bottomSheetInternal: View? = d.findViewById(com.google.android.material.R.id.design_bottom_sheet)
        bottomSheetInternal?.let {
            val behaviour = BottomSheetBehavior.from(bottomSheetInternal)
            val params = bottomSheetInternal.layoutParams
            // Setting MATCH_PARENT before the state change lets the expanded sheet fill the screen
            // instead of wrapping its content.
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            bottomSheetInternal.layoutParams = params
            behaviour.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun showCheckEmailDialog() {
        // Acknowledges the processing flag and closes any open dialog so the progress dialog does
        // not stay beneath the result dialog.
        viewModel.dismissingProcessingDialog()
        dialogCreator.dismissCurrentDialog()

        context?.let {
            dialogCreator.showBasicDialog(
                context = it,
                title = getString(R.string.payanywhere),
                message = getString(R.string.reset_password_check_email),
                buttonText = getString(R.string.ok),
                cancelable = true,
            ) { _, _ ->
                dismissSheet()
            }
        }
    }

    private fun showGeneralErrorDialog() {
        // Clearing the error flag first keeps a later emission of the same state from opening this
        // dialog a second time.
        viewModel.clearGeneralError()
        viewModel.dismissingProcessingDialog()
        dialogCreator.dismissCurrentDialog()

        context?.let {
            dialogCreator.showBasicDialog(
                context = it,
                title = getString(R.string.payanywhere),
                message = getString(R.string.general_error),
                buttonText = getString(R.string.ok),
                cancelable = true,
            ) { _, _ ->
                dismissSheet()
            }
        }
    }

    private fun showProcessingDialog(message: String) {
        context?.let {
            dialogCreator.showProgressDialog(
                context = it,
                message = message,
            )
        }
    }

    /**
     * Tells the view model, closes any open dialog, then dismisses in a way that does not throw if
     * the fragment's state has already been saved.
     */
    private fun dismissSheet() {
        viewModel.dismissBottomSheet()
        dialogCreator.dismissCurrentDialog()
        dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        BottomSheetDialog(requireContext(), theme).apply {
            // The internal sheet view is looked up only once the dialog is shown.
            setOnShowListener { expandSheet(it) }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.sendButton.setOnClickListener {
            viewModel.sendResetPasswordLink(binding.emailEditText.text.toString())
        }

        // States are handled only while the fragment is resumed; collection stops on pause and
        // restarts on the next resume.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect(this@ResetPasswordBottomSheet)
            }
        }

        // Ties the dialog creator to the view's lifecycle so it receives that lifecycle's events.
        viewLifecycleOwner.lifecycle.addObserver(dialogCreator)
    }

    /**
     * Flags are checked in a fixed order: field error, dismiss, general error, processing, result.
     * So a state with both dismissProcessingDialog and showProcessing closes the old dialog before
     * opening the progress dialog.
     */
    override suspend fun emit(state: ResetPasswordState) {
        state.emailAddressError?.let {
            binding.emailEditText.error = it.getString(requireContext())
            viewModel.clearEmailAddressError()
        }

        if (state.dismissProcessingDialog)
            dialogCreator.dismissCurrentDialog()

        if (state.displayGeneralError)
            showGeneralErrorDialog()

        if (state.showProcessing)
            showProcessingDialog(getString(R.string.processing))

        if (state.displayResetLinkSent) {
            // Only Success shows the check-email dialog; any other result falls through to the
            // general error dialog.
            if (viewModel.resentLinkResult == ResetPasswordViewModel.ResetPasswordResult.Success)
                showCheckEmailDialog()
            else
                showGeneralErrorDialog()
        }
    }
}
