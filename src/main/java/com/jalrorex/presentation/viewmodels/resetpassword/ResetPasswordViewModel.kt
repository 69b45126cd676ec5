/*
 * Drives a reset-password screen. sendResetPasswordLink checks the email locally and, only if it
 * passes, shows processing and calls the API on the IO dispatcher, then stores either the response
 * or a general error in ResetPasswordState. Every change goes through updateUiState with a copy
 * lambda built by a private with* helper, so each transition touches only the fields it names. The
 * UI clears errors, dismisses the processing dialog or resets everything through the public clear
 * and dismiss methods, and reads resentLinkResult after a request finishes.
 */
package com.jalrorex.presentation.viewmodels.resetpassword

import android.content.Context

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.viewModelScope

import com.jalrorex.api.Validator
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.network.retrofit.ResetPasswordRequest
import com.jalrorex.data.network.retrofit.ResetPasswordResponse
import com.jalrorex.data.network.retrofit.ResetPasswordRetrofitApi
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.string.ContextString
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.presentation.viewmodels.UiState

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ResetPasswordViewModel(
    val resetPasswordRetrofitApi: ResetPasswordRetrofitApi,
    context: Context,
    dispatchers: CoroutineDispatchers,
) : BaseViewModel<ResetPasswordViewModel.ResetPasswordState>(context, dispatchers) {

    companion object {
        private val logTag: String = ResetPasswordViewModel::class.java.simpleName
    }

    /**
     * showProcessing and dismissProcessingDialog are separate flags, so finishing a request sets
     * the first to false and the second to true rather than just toggling one.
     */
    data class ResetPasswordState(
        val emailAddressError: ContextString? = null,
        val resetPasswordResponse: ResetPasswordResponse? = null,
        val displayResetLinkSent: Boolean = false,
        val displayGeneralError: Boolean = false,
        val showProcessing: Boolean = false,
        val dismissProcessingDialog: Boolean = false,
    ) : UiState

    override fun initialState(): ResetPasswordState = ResetPasswordState()

    /**
     * The returned Job lets a caller wait for the whole flow. A failed local check returns before
     * any network call and leaves the processing flags as they were.
     */
    fun sendResetPasswordLink(emailAddress: String): Job = viewModelScope.launch {
        val clientValidation = checkEmailAddress(emailAddress)
        if (clientValidation != null) {
            updateUiState(withEmailAddressError(clientValidation))
            return@launch
        }

        // This also clears any email error left from an earlier attempt.
        updateUiState(withProcessingShown())

        try {
            val response =
                withContext(dispatchers.io) { resetPasswordRetrofitApi.sendLink(ResetPasswordRequest(emailAddress)) }
            updateUiState(withResetLinkSent(response))
        } catch (ex: Exception) {
            NABLog.e(logTag, ex)
            updateUiState(withRequestFailed())
        }
    }

    /**
     * This is Success only when a response is stored and its data is exactly true. A null response
     * gives Failed, as it is before any call, after a failure or after dismissal. Data that is
     * false or null also gives Failed.
     */
    val resentLinkResult: ResetPasswordResult
        get() = if (_uiState.value.resetPasswordResponse?.data == true) {
            ResetPasswordResult.Success
        } else {
            ResetPasswordResult.Failed
        }

    private fun withEmailAddressError(emailAddressError: ContextString): ResetPasswordState.() -> ResetPasswordState =
        {
            copy(emailAddressError = emailAddressError)
        }

    private fun withEmailAddressErrorCleared(): ResetPasswordState.() -> ResetPasswordState = {
        copy(emailAddressError = null)
    }

    fun clearEmailAddressError() {
        updateUiState(withEmailAddressErrorCleared())
    }

    private fun withGeneralErrorCleared(): ResetPasswordState.() -> ResetPasswordState = {
        copy(displayGeneralError = false)
    }

    fun clearGeneralError() {
        updateUiState(withGeneralErrorCleared())
    }

    /**
     * This sets every field back to its default, giving the same state as initialState().
     */
    private fun withBottomSheetDismissed(): ResetPasswordState.() -> ResetPasswordState = {
        copy(
            emailAddressError = null,
            resetPasswordResponse = null,
            displayResetLinkSent = false,
            displayGeneralError = false,
            showProcessing = false,
            dismissProcessingDialog = false,
        )
    }

    fun dismissBottomSheet() {
        updateUiState(withBottomSheetDismissed())
    }

    private fun withProcessingShown(): ResetPasswordState.() -> ResetPasswordState = {
        copy(emailAddressError = null, showProcessing = true)
    }

    private fun withProcessingDialogDismissed(): ResetPasswordState.() -> ResetPasswordState = {
        copy(showProcessing = false, dismissProcessingDialog = true)
    }

    fun dismissingProcessingDialog() {
        updateUiState(withProcessingDialogDismissed())
    }

    /**
     * This clears displayGeneralError so that a success after an earlier failure does not still
     * show the error.
     */
    private fun withResetLinkSent(response: ResetPasswordResponse): ResetPasswordState.() -> ResetPasswordState = {
        copy(
            resetPasswordResponse = response,
            displayResetLinkSent = true, displayGeneralError = false,
            showProcessing = false,
            dismissProcessingDialog = true
        )
    }

    private fun withRequestFailed(): ResetPasswordState.() -> ResetPasswordState = {
        copy(
            resetPasswordResponse = null,
            displayResetLinkSent = false, displayGeneralError = true,
            showProcessing = false,
            dismissProcessingDialog = true
        )
    }

    sealed class ResetPasswordResult {
        object Success : ResetPasswordResult()
        object Failed : ResetPasswordResult()
    }

    /**
     * The blank check runs first, so "   " yields add_email rather than invalid_email. A null
     * result means the address passed and the request may go ahead.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun checkEmailAddress(emailAddress: String): ContextString? =
        when {
            emailAddress.isBlank() -> { stringRes(R.string.add_email) }
            !Validator.isEmailAddress(emailAddress) -> {
                stringRes(R.string.invalid_email)
            }
            else -> null
        }
}
