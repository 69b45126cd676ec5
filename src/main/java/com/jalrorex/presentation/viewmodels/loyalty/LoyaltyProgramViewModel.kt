/*
 * Drives the loyalty discount screen by checking a code, applying it, removing it, and copying the
 * loyalty program's discount flow into the view state. Each request runs on the IO dispatcher: it
 * shows a progress dialog, dismisses it, and then either updates the state or shows an alert whose
 * buttons call back into this view model. Boolean flags drop a second apply or verify while one is
 * running. QR scanning and complimentary sales are passed to host callbacks, which are cleared in
 * onCleared.
 */
package com.jalrorex.presentation.viewmodels.loyalty

import android.content.Context
import android.content.DialogInterface
import androidx.lifecycle.viewModelScope
import com.jalrorex.api.GeneralApi
import com.jalrorex.core.log.BugTracker
import com.jalrorex.data.loyalty.ApplyDiscountResult
import com.jalrorex.data.loyalty.LoyaltyProgram
import com.jalrorex.data.loyalty.LoyaltyProgramDiscount
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.viewmodels.BaseViewModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector

class LoyaltyProgramViewModel(
    private val loyaltyProgram: LoyaltyProgram,
    private val generalApi: GeneralApi,
    private val bugTracker: BugTracker,
    context: Context,
    coroutineDispatchers: CoroutineDispatchers,
) : BaseViewModel<LoyaltyProgramViewState>(context, coroutineDispatchers) {
    /**
     * Set before the coroutine starts and reset after the result is handled, so taps made while a
     * request runs return early.
     */
    private var isApplyingDiscount = false
    private var isVerifyingDiscount = false
    private var discountApplied = false
    /**
     * Set by the host and invoked on the main dispatcher from onScanLoyaltyRewardCodeClicked.
     */
    var onScanQRCode: (() -> Unit)? = null
    /**
     * Invoked from the IO coroutine when applying returns ComplimentarySale.
     */
    var onProcessComplimentarySale: (() -> Unit)? = null

    /**
     * Takes each emission of the program's discount flow. A non-null discount locks code entry,
     * shows its description, marks it applied and blocks adding a reward. Null clears the applied
     * mark and reopens code entry only when the program allows redeeming rewards.
     */
    private val discountCollector = FlowCollector<LoyaltyProgramDiscount?> { discount ->
        if (discount != null) {
            updateUiState {
                this.copy(
                    allowDiscountCodeEntry = false,
                    discountDescription = stringRes(
                        R.string.loyalty_discount_description_dollar_amount,
                        listOf(discount.description)
                    ),
                    discountApplied = true,
                    allowAddReward = false
                )
            }
        } else {
            updateUiState {
                this.copy(
                    discountApplied = false,
                    allowDiscountCodeEntry = loyaltyProgram.allowRedeemRewards
                )
            }
        }
    }

    /**
     * Built once and shared by the progress dialogs of both apply and verify.
     */
    private val processingMessage = stringRes(R.string.processing)

    /**
     * Both flags follow allowRedeemRewards, so when it is false, loyalty is shown disabled and
     * code entry is closed from the start.
     */
    override fun initialState() = LoyaltyProgramViewState(
        loyaltyEnabled = loyaltyProgram.allowRedeemRewards,
        allowDiscountCodeEntry = loyaltyProgram.allowRedeemRewards
    )

    /**
     * Built once and reused by both the apply and verify failure paths; the OK button closes the
     * platform dialog and then clears the stored dialog state.
     */
    private val verificationFailedDialogContent =
        DialogContent.AlertDialogContent(
            message = stringRes(R.string.loyalty_discount_failure_code_verification_dialog_message),
            title = stringRes(R.string.loyalty_discount_failure_dialog_title),
            positiveButtonText = stringRes(R.string.okay),
            positiveAction = { dialog -> onVerificationFailedDismissed(dialog) }
        )

    private val preauthNotAllowedDialogContent =
        DialogContent.AlertDialogContent(
            message = stringRes(R.string.loyalty_discount_failure_preauth_not_allowed_dialog_message),
            title = stringRes(R.string.loyalty_discount_failure_dialog_title),
            positiveButtonText = stringRes(R.string.okay),
            positiveAction = { dialog -> onPreauthNotAllowedDismissed(dialog) }
        )

    init {
        if (loyaltyProgram.allowRedeemRewards) {
            // The flow is only collected when redeeming is allowed, so otherwise discount
            // emissions never reach the state; collection runs until viewModelScope is cancelled.
            viewModelScope.launch { loyaltyProgram.loyaltyProgramDiscount.collect(discountCollector) }
        }
    }

    private fun onVerificationFailedDismissed(dialog: DialogInterface) {
        dialog.dismiss()
        // Replaces the stored alert with DismissDialogContent so the state no longer holds the
        // closed dialog.
        showDialog(DialogContent.DismissDialogContent)
    }

    private fun onPreauthNotAllowedDismissed(dialog: DialogInterface) {
        dialog.dismiss()
        showDialog(DialogContent.DismissDialogContent)
    }

    private fun mapUserActions(action: UserActions) {
        // Overwrites whatever action identifier was recorded before.
        generalApi.mappedUserActions = action.actionIdentifier
    }

    private fun showDialog(content: DialogContent) {
        updateUiState { this.copy(dialogContent = content) }
    }

    fun applyDiscount(code: String, allowComplimentarySale: Boolean = false) {
        // Logging and action mapping come before the guard, so ignored repeat taps are still
        // recorded.
        bugTracker.breadcrumb("Apply Loyalty Discount. code=$code allowComplimentarySale=$allowComplimentarySale")
        mapUserActions(UserActions.ACTION_LOYALTY_APPLY_DISCOUNT)
        if (isApplyingDiscount) return
        isApplyingDiscount = true
        viewModelScope.launch(dispatchers.io) {
            showDialog(DialogContent.ProgressDialogContent(processingMessage))
            val response = loyaltyProgram.applyDiscount(
                code,
                allowComplimentarySale,
                false
            )
            // The progress dialog is dismissed before branching, so each result dialog replaces it
            // instead of stacking on it.
            showDialog(DialogContent.DismissDialogContent)
            when (response) {
                is ApplyDiscountResult.Fail -> {
                    showDialog(loyaltyDiscountVerificationFailedDialogContent)
                }
                is ApplyDiscountResult.PreauthNotAllowed -> {
                    showDialog(loyaltyPreauthNotAllowedDialogContent)
                }
                is ApplyDiscountResult.DiscountComplimentsSale -> {
                    // The result needs confirmation: Yes calls applyDiscount again with
                    // allowComplimentarySale true, and No removes the discount.
                    val confirmApplyDiscountWithComplimentarySaleDialog =
                        DialogContent.AlertDialogContent(
                            message = stringRes(R.string.complimentary_sale),
                            negativeButtonText = stringRes(R.string.no),
                            positiveButtonText = stringRes(R.string.yes),
                            positiveAction = { dialog -> applyDiscountConfirmed(code, dialog) },
                            negativeAction = { dialog -> removeDiscountConfirmed(dialog) }
                        )
                    showDialog(confirmApplyDiscountWithComplimentarySaleDialog)
                }
                is ApplyDiscountResult.ComplimentarySale -> {
                    onProcessComplimentarySale?.invoke()
                }
                else -> {
                    // Any other result only blocks adding a reward; the discount description
                    // arrives through discountCollector.
                    updateUiState { this.copy(allowAddReward = false) }
                }
            }
            // Reset after the confirmation dialog is posted, so a later Yes tap can start a new
            // apply.
            isApplyingDiscount = false
        }
    }

    /**
     * Expose the fixed failure dialogs, which are built once in the fields above.
     */
    val loyaltyDiscountVerificationFailedDialogContent get() = verificationFailedDialogContent
    val loyaltyPreauthNotAllowedDialogContent get() = preauthNotAllowedDialogContent

    override fun onCleared() {
        // Drops the host callbacks so the cleared view model no longer invokes or holds them.
        onScanQRCode = null
        onProcessComplimentarySale = null
    }

    fun onScanLoyaltyRewardCodeClicked() {
        viewModelScope.launch(dispatchers.main) { onScanQRCode?.invoke() }
    }

    private fun applyDiscountConfirmed(code: String, dialog: DialogInterface) {
        // Clears the dialog state, starts the confirmed apply, and then closes the platform
        // dialog.
        showDialog(DialogContent.DismissDialogContent)
        applyDiscount(code, true)
        dialog.dismiss()
    }

    private fun removeDiscountConfirmed(dialog: DialogInterface) {
        showDialog(DialogContent.DismissDialogContent)
        removeDiscount()
        dialog.dismiss()
    }

    /**
     * Has no in-progress guard. It resets the program's discount state and then reopens code entry
     * whether or not the program allows redeeming rewards.
     */
    fun removeDiscount() {
        bugTracker.breadcrumb("Remove Discount")
        mapUserActions(UserActions.ACTION_LOYALTY_REMOVE_DISCOUNT)
        viewModelScope.launch(dispatchers.io) {
            loyaltyProgram.resetDiscountState()
            updateUiState {
                this.copy(
                    allowDiscountCodeEntry = true,
                    discountDescription = null,
                    verifiedDiscountCode = null,
                    allowAddReward = false,
                    dialogContent = DialogContent.DismissDialogContent
                )
            }
        }
    }

    fun verifyDiscount(code: String) {
        bugTracker.breadcrumb("Verify Loyalty discount. code=$code")
        mapUserActions(UserActions.ACTION_LOYALTY_VERIFY_DISCOUNT)
        if (isVerifyingDiscount) return
        // An empty code returns before any request, but after logging and action mapping.
        if (code.isEmpty()) return
        isVerifyingDiscount = true
        viewModelScope.launch(dispatchers.io) {
            showDialog(DialogContent.ProgressDialogContent(processingMessage))

            val discount = loyaltyProgram.getDiscount(code)
            showDialog(DialogContent.DismissDialogContent)
            // A verified code is stored and adding a reward is allowed, unlike the apply path,
            // which blocks it.
            if (discount != null) {
                updateUiState {
                    this.copy(
                        allowDiscountCodeEntry = false,
                        discountDescription = stringRes(
                            R.string.loyalty_discount_description_dollar_amount,
                            listOf(discount.description)
                        ),
                        verifiedDiscountCode = discount.code,
                        allowAddReward = true
                    )
                }
                discountApplied = true
            } else {
                // A null lookup shows the same failure dialog as a failed apply.
                showDialog(loyaltyDiscountVerificationFailedDialogContent)
            }
            isVerifyingDiscount = false
        }
    }
}
