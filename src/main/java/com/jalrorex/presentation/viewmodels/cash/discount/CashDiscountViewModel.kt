/*
 * Builds and updates the screen state for cash discount settings and for enrolling in or leaving
 * the edge program. initialState reads settingsApi and loginApi into one CashDiscountState. The
 * public handlers change that state through updateUiState, using small private extension functions
 * that copy it. Toggle edits stay in memory until saveCashDiscountSettings writes them back to
 * settingsApi. Edge enrollment and unenrollment either open the terms or set a contact-prompt
 * flag. These flags stay set until the UI calls the matching reset function.
 */
package com.jalrorex.presentation.viewmodels.cash.discount

import android.content.Context

import androidx.lifecycle.viewModelScope

import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.settings.EdgePreferredStatus
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.util.getCompatColor
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.presentation.viewmodels.UiState

import java.math.BigDecimal

import kotlinx.coroutines.launch

/**
 * context and dispatchers go to BaseViewModel, which holds _uiState; settingsApi and loginApi are
 * read live on each call, not cached.
 */
class CashDiscountViewModel(
    context: Context,
    dispatchers: CoroutineDispatchers,
    val settingsApi: SettingsApi,
    val loginApi: LoginApi,
) : BaseViewModel<CashDiscountViewModel.CashDiscountState>(context, dispatchers) {
    // ******************************* Properties ***********************************************************************

    companion object {
        /**
         * Log tag for the NABLog.d calls; it takes the state class's simple name.
         */
        private val TAG: String = CashDiscountState::class.java.simpleName

        /**
         * Turns cashDiscountFixedAmount into an Int, e.g. 1.50 becomes 150; toInt drops any
         * fraction left, so 1.505 becomes 150.
         */
        private const val CENTS_PER_DOLLAR = 100
        /**
         * Scales cashDiscountAmountByPercent before toInt, e.g. 3.5 becomes 3500 and 0.0355
         * becomes 35.
         */
        private const val PERCENT_SCALE = 1000
    }

    /**
     * Read from the current state, so it changes only when initialState runs again, e.g. through
     * refresh.
     */
    val allowEnrollOrUnenrollFromEdgeProgram: Boolean
        get() = _uiState.value.edgeProgramState.allowEnrollOrUnenrollFromEdgeProgram

    /**
     * Read live from settingsApi, so it can differ from edgeProgramState.edgeProgramEnabled until
     * the state is rebuilt.
     */
    val enrolledInEdgeProgram: Boolean
        get() = settingsApi.isPreferredEdge

    // ******************************* Enums and Data Classes ***********************************************************

    data class EdgeProgramState(
        val displayEdgeProgramLayout: Boolean = false,

        val displayEdgeProgramStatusLabel: Boolean = false,
        val displayUpdateToEdge: Boolean = false,

        val edgeProgramEnabled: Boolean = false,

        val edgeProgramStatusLabelString: String? = null,
        val edgeProgramStatusLabelStringColor: Int? = null,
        val allowEnrollOrUnenrollFromEdgeProgram: Boolean = false,
    ) : UiState

    /**
     * The prompt flags and openEdgeProgramTerms act as one-shot events: they stay true until
     * resetDisplayEdgeNonEligibleDialog, resetDisplayOptOutDialog or resetOpenEdgeProgramTerms
     * clears them. settingsSaved goes true only in saveCashDiscountSettings and back to false only
     * through initialState.
     */
    data class CashDiscountState(
        val cashDiscountingEnabled: Boolean = false,
        val cashDiscountingFixedAmount: Int? = null,
        val cashDiscountingPercentAmount: Int? = null,
        val displayCashDiscountingLinearLayoutViews: Boolean = false,
        val displayCashDiscountingRelativeLayoutViews: Boolean = false,
        val displayCashPriceEnabled: Boolean = false,
        val displayCashPriceEnableToggle: Boolean = false,
        val promptContactSalesPartnerToOptIn: Boolean = false,
        val promptContactSalesPartnerToOptOut: Boolean = false,
        val displaySignageViews: Boolean = false,
        val enablePerCheckoutEnabled: Boolean = false,

        val openEdgeProgramTerms: Boolean = false,

        /**
         * True - displays the Enable Edge terms,
         * False - displays the Disable Edge terms
         */
        val edgeProgramEnableTerms: Boolean = false,

        val settingsSaved: Boolean = false,

        val edgeProgramState: EdgeProgramState = EdgeProgramState(),
    ) : UiState

    /**
     * withEdgeProgramTerms turns this into the edgeProgramEnableTerms Boolean; Enrollment gives
     * true.
     */
    enum class EdgeProgramTermsKind {
        Enrollment, Unenrollment
    }

    // ******************************* Public Functions *****************************************************************

    fun cashDiscountingStateChanged(
        enabled: Boolean,
    ) {
        // Runs on the IO dispatcher because settingsApi is read here.
        viewModelScope.launch(dispatchers.io) {
            if (enabled) {
                if (settingsApi.cashDiscountAgreementAccepted) {
                    updateUiState {
                        // Sets the enabled flag, shows both view groups and the signage, and
                        // reloads the per-checkout and display-cash-price values from settingsApi,
                        // dropping unsaved edits to them.
                        applyCashDiscountAccepted()
                    }
                } else {
                    updateUiState {
                        // Without an accepted agreement, only cashDiscountingEnabled flips; the
                        // views, signage and per-checkout values keep their current values.
                        enableCashDiscountingOnly()
                    }
                }
            } else {
                updateUiState {
                    // Clears every dependent flag too. Nothing is written here, but a later save
                    // will store false for per-checkout and display cash price.
                    disableCashDiscounting()
                }
            }
        }
    }

    fun displayCashPriceStateChanged(
        enabled: Boolean,
    ) {
        // Unlike most handlers here, this runs on the caller's thread; the value is stored only by
        // saveCashDiscountSettings.
        updateUiState { withDisplayCashPriceEnabled(enabled) }
    }

    fun enablePerCheckoutStateChanged(
        enabled: Boolean,
    ) {
        // Same as above: in-memory only until saved.
        updateUiState { withEnablePerCheckoutEnabled(enabled) }
    }

    // ********************************** Edge Program ******************************************************************

    fun enrollInEdgeProgram() {
        NABLog.d(TAG, "onEnrollIntoEdgeProgramClicked()")

        // Enrolling while already enrolled logs an IllegalStateException and returns without
        // changing state.
        if (settingsApi.isPreferredEdge) {
            NABLog.e(
                IllegalStateException("Tried to enroll in edge program, but already enrolled!"),
                true,
            )
            return
        }

        // Eligible merchants see the enrollment terms. Others get
        // promptContactSalesPartnerToOptIn, which stays true until
        // resetDisplayEdgeNonEligibleDialog.
        if (settingsApi.canSwitchToPreferredEdge) {
            showEdgeProgramTerms(EdgeProgramTermsKind.Enrollment)
        } else {
            updateUiState { withOptInPrompt() }
        }
    }

    fun refresh() {
        viewModelScope.launch(dispatchers.io) {
            // Replaces the whole state. Unsaved toggle edits and pending prompt or terms flags are
            // lost.
            _uiState.value = initialState()
        }
    }

    /**
     * The UI calls this after showing the opt-in prompt so the prompt does not fire again.
     */
    fun resetDisplayEdgeNonEligibleDialog() {
        viewModelScope.launch(dispatchers.io) {
            updateUiState {
                clearEdgeNonEligibleDialog()
            }
        }
    }

    /**
     * Clears the opt-out prompt once shown, like the one above.
     */
    fun resetDisplayOptOutDialog() {
        viewModelScope.launch(dispatchers.io) {
            updateUiState {
                clearOptOutDialog()
            }
        }
    }

    /**
     * Clears both terms flags so an old Enrollment or Unenrollment choice does not carry over.
     */
    fun resetOpenEdgeProgramTerms() {
        viewModelScope.launch(dispatchers.io) {
            updateUiState { clearOpenEdgeProgramTerms() }
        }
    }

    fun saveCashDiscountSettings() {
        viewModelScope.launch(dispatchers.io) {
            // The per-checkout value goes to two settings: serviceFeeEnabledPerCheckout and
            // setCashDiscountTransactionEnabled. cashDiscountingEnabled itself is not written
            // here.
            settingsApi.serviceFeeEnabledPerCheckout = uiState.value.enablePerCheckoutEnabled
            settingsApi.setCashDiscountTransactionEnabled(uiState.value.enablePerCheckoutEnabled)
            settingsApi.setDiscountedCashDisplayEnabled(uiState.value.displayCashPriceEnabled)

            // Set only after the three writes return, so the UI sees settingsSaved after the
            // values are stored.
            updateUiState { markSettingsSaved() }
        }
    }

    fun unenrollFromEdgeProgram() {
        NABLog.d(TAG, "onUnenrollFromEdgeProgramClicked()")

        // Mirror of the enroll guard: unenrolling when not enrolled logs and returns.
        if (!settingsApi.isPreferredEdge) {
            NABLog.e(
                IllegalStateException("Tried to unenroll from edge program, but not enrolled!"),
                true,
            )
            return
        }

        // When pricing can switch back, the unenrollment terms open (edgeProgramEnableTerms
        // false). Otherwise promptContactSalesPartnerToOptOut is raised until
        // resetDisplayOptOutDialog.
        if (settingsApi.canSwitchPricingBack) {
            showEdgeProgramTerms(EdgeProgramTermsKind.Unenrollment)
        } else {
            updateUiState { withOptOutPrompt() }
        }
    }

    /**
     * Every one-shot flag starts false. The amounts and view flags follow
     * settingsApi.cashDiscountEnabled.
     */
    override fun initialState(): CashDiscountState {
        val cashDiscountTransactionEnabled = settingsApi.cashDiscountTransactionEnabled

        // Null when cash discount is off, so the UI has no amount to show, e.g. 2.00 gives 200
        // only while it is enabled.
        val cashDiscountingFixedAmount = if (settingsApi.cashDiscountEnabled) {
            settingsApi.cashDiscountFixedAmount.multiply(
                BigDecimal(CENTS_PER_DOLLAR)
            ).toInt()
        } else null

        val cashDiscountingPercentAmount = if (settingsApi.cashDiscountEnabled) {
            settingsApi.cashDiscountAmountByPercent.multiply(
                BigDecimal(PERCENT_SCALE)
            ).toInt()
        } else null

        // Also reads context resources for the status label, so it needs a live context.
        val edgeProgramState = computeEdgeProgramState()

        val displayCashDiscountingLinearLayoutViews = settingsApi.cashDiscountEnabled
        val displayCashDiscountingRelativeLayoutViews = settingsApi.cashDiscountEnabled

        // Starts from eligibility, whereas applyCashDiscountAccepted uses
        // discountedCashDisplayEnabled.
        val displayCashPriceEnabled = settingsApi.isDiscountedCashDisplayEligible
        // Only merchant owners get the toggle.
        val displayCashPriceEnableToggle = loginApi.isMerchantOwner

        return CashDiscountState(
            cashDiscountingEnabled = settingsApi.cashDiscountEnabled,
            cashDiscountingFixedAmount = cashDiscountingFixedAmount,
            cashDiscountingPercentAmount = cashDiscountingPercentAmount,
            displayCashDiscountingLinearLayoutViews = displayCashDiscountingLinearLayoutViews,
            displayCashDiscountingRelativeLayoutViews = displayCashDiscountingRelativeLayoutViews,
            displayCashPriceEnabled = displayCashPriceEnabled,
            displayCashPriceEnableToggle = displayCashPriceEnableToggle,
            promptContactSalesPartnerToOptIn = false,
            promptContactSalesPartnerToOptOut = false,
            displaySignageViews = false,
            enablePerCheckoutEnabled = cashDiscountTransactionEnabled,
            openEdgeProgramTerms = false,
            edgeProgramEnableTerms = false,
            settingsSaved = false,
            edgeProgramState = edgeProgramState,
        )
    }

    // ******************************* Private Functions ****************************************************************

    private fun CashDiscountState.applyCashDiscountAccepted() =
        enableCashDiscountingOnly()
            .showCashDiscountingViews()
            .showDisplaySignageViews()
            .withEnablePerCheckoutEnabled(settingsApi.cashDiscountTransactionEnabled)
            .withDisplayCashPriceEnabled(settingsApi.discountedCashDisplayEnabled)

    private fun CashDiscountState.clearEdgeNonEligibleDialog() =
        copy(promptContactSalesPartnerToOptIn = false)

    private fun CashDiscountState.clearOptOutDialog() =
        copy(promptContactSalesPartnerToOptOut = false)

    private fun CashDiscountState.clearOpenEdgeProgramTerms(): CashDiscountState =
        copy(edgeProgramEnableTerms = false, openEdgeProgramTerms = false)

    /**
     * Turns currentEdgeStatus plus the merchant type into the edge part of the state.
     */
    private fun computeEdgeProgramState(): EdgeProgramState {
        val merchant = loginApi.currentMerchant
        // HBT / Salido merchants never get the edge layout or the upgrade option
        val allowEnrollOrUnenrollFromSequence =
            if (merchant?.isHbtOrSalido() == true) false else null

        // Example: an HBT/Salido merchant gives false, so displayEdgeProgramLayout is false. A
        // null merchant or any other merchant gives null, which `?: true` turns into true.
        return when (settingsApi.currentEdgeStatus) {
            // The only status that sets allowEnrollOrUnenrollFromEdgeProgram true. It shows the
            // approved label in orange.
            EdgePreferredStatus.IS_EDGE_CAN_SWITCH_BACK -> {
                val allowEnrollOrUnenrollFrom = allowEnrollOrUnenrollFromSequence ?: true

                EdgeProgramState(
                    displayEdgeProgramLayout = allowEnrollOrUnenrollFrom,
                    displayEdgeProgramStatusLabel = true,
                    edgeProgramEnabled = settingsApi.isPreferredEdge,
                    edgeProgramStatusLabelString = context.getString(
                        R.string.edge_request_approved
                    ),
                    edgeProgramStatusLabelStringColor = context.getCompatColor(R.color.orange),
                    allowEnrollOrUnenrollFromEdgeProgram = true,
                )
            }

            // Same approved label, plus displayUpdateToEdge, but switching is not allowed.
            EdgePreferredStatus.IS_EDGE_CANNOT_SWITCH_BACK -> {
                val allowEnrollOrUnenrollFrom = allowEnrollOrUnenrollFromSequence ?: true

                EdgeProgramState(
                    displayEdgeProgramLayout = allowEnrollOrUnenrollFrom,
                    displayEdgeProgramStatusLabel = true,
                    displayUpdateToEdge = true,
                    edgeProgramEnabled = settingsApi.isPreferredEdge,
                    edgeProgramStatusLabelString = context.getString(
                        R.string.edge_request_approved
                    ),
                    edgeProgramStatusLabelStringColor = context.getCompatColor(R.color.orange),
                    allowEnrollOrUnenrollFromEdgeProgram = false,
                )
            }

            // Enable request pending: red label, and no enroll or unenroll allowed.
            EdgePreferredStatus.PENDING_ENABLE_EDGE -> {
                val allowEnrollOrUnenrollFrom = allowEnrollOrUnenrollFromSequence ?: true

                EdgeProgramState(
                    displayEdgeProgramLayout = allowEnrollOrUnenrollFrom,
                    displayEdgeProgramStatusLabel = true,
                    edgeProgramEnabled = settingsApi.isPreferredEdge,
                    edgeProgramStatusLabelString = context.getString(
                        R.string.edge_request_pending
                    ),
                    edgeProgramStatusLabelStringColor = context.getCompatColor(
                        R.color.red
                    ),
                    allowEnrollOrUnenrollFromEdgeProgram = false,
                )
            }

            // Cancel pending: red label, and switching is blocked like the pending enable case.
            EdgePreferredStatus.PENDING_DISABLE_EDGE -> {
                val allowEnrollOrUnenrollFrom = allowEnrollOrUnenrollFromSequence ?: true

                EdgeProgramState(
                    displayEdgeProgramLayout = allowEnrollOrUnenrollFrom,
                    displayEdgeProgramStatusLabel = true,
                    edgeProgramEnabled = settingsApi.isPreferredEdge,
                    edgeProgramStatusLabelString = context.getString(
                        R.string.edge_request_cancel_pending
                    ),
                    edgeProgramStatusLabelStringColor = context.getCompatColor(
                        R.color.red
                    ),
                    allowEnrollOrUnenrollFromEdgeProgram = false,
                )
            }

            // No layout and no label. Only displayUpdateToEdge follows the merchant rule, so
            // HBT/Salido merchants get false.
            EdgePreferredStatus.CAN_UPGRADE -> {
                val allowEnrollOrUnenrollFrom = allowEnrollOrUnenrollFromSequence ?: true

                EdgeProgramState(
                    displayUpdateToEdge = allowEnrollOrUnenrollFrom,
                    edgeProgramEnabled = settingsApi.isPreferredEdge,
                )
            }

            // Ignores both the merchant check and isPreferredEdge: displayUpdateToEdge is always
            // true and edgeProgramEnabled is always false.
            EdgePreferredStatus.CANNOT_UPGRADE -> {
                EdgeProgramState(
                    displayUpdateToEdge = true,
                    edgeProgramEnabled = false,
                    allowEnrollOrUnenrollFromEdgeProgram = false,
                )
            }
        }
    }

    /**
     * Shows both view groups together; disableCashDiscounting hides both.
     */
    private fun CashDiscountState.showCashDiscountingViews(): CashDiscountState =
        copy(
            displayCashDiscountingLinearLayoutViews = true,
            displayCashDiscountingRelativeLayoutViews = true,
        )

    private fun CashDiscountState.showDisplaySignageViews(): CashDiscountState =
        copy(displaySignageViews = true)

    /**
     * Runs on the caller's thread, as enroll and unenroll are not launched on a dispatcher.
     */
    private fun showEdgeProgramTerms(kind: EdgeProgramTermsKind) {
        updateUiState { withEdgeProgramTerms(kind) }
    }

    /**
     * Resets every dependent flag so no cash discount view or value stays active while it is off.
     */
    private fun CashDiscountState.disableCashDiscounting(): CashDiscountState =
        copy(
            cashDiscountingEnabled = false,
            displayCashDiscountingLinearLayoutViews = false,
            displayCashDiscountingRelativeLayoutViews = false,
            displaySignageViews = false,
            displayCashPriceEnabled = false,
            enablePerCheckoutEnabled = false,
        )

    private fun CashDiscountState.enableCashDiscountingOnly(): CashDiscountState =
        copy(cashDiscountingEnabled = true)

    private fun CashDiscountState.markSettingsSaved() =
        copy(settingsSaved = true)

    private fun CashDiscountState.withDisplayCashPriceEnabled(enabled: Boolean) =
        copy(displayCashPriceEnabled = enabled)

    private fun CashDiscountState.withEnablePerCheckoutEnabled(enabled: Boolean) =
        copy(enablePerCheckoutEnabled = enabled)

    /**
     * Enrollment gives edgeProgramEnableTerms true; Unenrollment gives false, and the UI shows the
     * disable terms.
     */
    private fun CashDiscountState.withEdgeProgramTerms(kind: EdgeProgramTermsKind): CashDiscountState {
        return copy(
            edgeProgramEnableTerms = kind == EdgeProgramTermsKind.Enrollment,
            openEdgeProgramTerms = true,
        )
    }

    /**
     * Used by enrollInEdgeProgram when the merchant cannot switch to preferred edge.
     */
    private fun CashDiscountState.withOptInPrompt() =
        showEdgeNotEligibleDialog()

    /**
     * Used by unenrollFromEdgeProgram when pricing cannot switch back.
     */
    private fun CashDiscountState.withOptOutPrompt() =
        showOptOutDialog()

    private fun CashDiscountState.showOptOutDialog() =
        copy(promptContactSalesPartnerToOptOut = true)

    private fun CashDiscountState.showEdgeNotEligibleDialog() =
        copy(promptContactSalesPartnerToOptIn = true)
}
