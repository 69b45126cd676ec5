package com.jalrorex.api

import androidx.annotation.VisibleForTesting
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.settings.EdgeSettings
import com.jalrorex.domain.settings.Feedback
import com.jalrorex.domain.settings.FundingSettings
import com.jalrorex.domain.settings.Loyalty
import com.jalrorex.domain.settings.SettingKey
import org.koin.core.component.KoinComponent

// Copies the edge, feedback, funding and loyalty settings from the server models into the
// local database and settings store.
class SettingsApi(private val loginApi: LoginApi) : KoinComponent {

    /**
     * Stores the given edge settings in the local database.
     *
     * @return true when the edge settings were stored, false when they are null or storing failed.
     */
    @VisibleForTesting
    fun loadEdgeSettings(settings: EdgeSettings?): Boolean {
        // A null settings object counts as a failure, so callers can't tell "nothing sent" apart
        // from "storing failed".
        settings ?: return false

        return try {
            // Each field is written only when present, so a null field keeps whatever value is
            // already stored. A failure partway leaves the earlier fields written.
            settings.isEdge?.also { dbSettings.setIsEdge(it) }
            settings.isPreferredEdge?.also { dbSettings.setIsPreferredEdge(it) }
            settings.canSwitchToPreferredEdge?.also { dbSettings.setCanSwitchToPreferredEdge(it) }
            settings.canSwitchPricingBack?.also { dbSettings.setCanSwitchPricingBack(it) }
            settings.hasPendingPricingChange?.also { dbSettings.setHasPendingPricingChange(it) }
            true
        } catch (e: Exception) {
            NABLog.e(TAG, "edgeSettings", e)
            false
        }
    }

    @VisibleForTesting
    fun loadFeedbackSettings(feedback: Feedback?, loginApi: LoginApi) {
        try {
            // A null date leaves the stored value as it is, while a blank date clears it.
            feedback?.createdDate?.also {
                if (it.isNotBlank()) {
                    setRatingLastShown(it, loginApi)
                    NABLog.wtf("feedback date", it)
                } else {
                    setRatingLastShown(null, loginApi)
                }
            }
        } catch (e: Exception) {
            NABLog.e(TAG, "loadFeedbackSettings", e)
        }
    }

    @VisibleForTesting
    fun loadFundingSettings(settings: FundingSettings?, loginApi: LoginApi) {
        try {
            // Every funding field is optional and skipped when null. An exception stops the
            // remaining writes but is only logged.
            settings?.nextDayFundingQualified?.also {
                setNextDayFundingQualified(it)
            }
            settings?.sameDayFundingQualified?.also {
                setSameDayFundingQualified(it)
            }
            settings?.instantFundingQualified?.also {
                setInstantFundingQualified(it)
            }
            settings?.nextDayFundingEnabled?.also {
                setNextDayFundingEnabled(it)
            }
            settings?.sameDayFundingEnabled?.also {
                setSameDayFundingEnabled(it)
            }
            settings?.instantFundingEnabled?.also {
                setInstantFundingEnabled(it)
            }
            settings?.fundingCardName?.also {
                setFundingCardName(it, loginApi)
            }
            settings?.fundingCardNumberLast4?.also {
                setFundingCardNo(it, loginApi)
            }
            settings?.fundingCardExpiryDate?.also {
                setFundingCardExpiryDate(it, loginApi)
            }

        } catch (e: Exception) {
            NABLog.e(TAG, "loadFundingSettings", e)
        }
    }

    @VisibleForTesting
    fun loadLoyaltySettings(loyalty: Loyalty?) {
        // A null loyalty object leaves every loyalty setting unchanged and only leaves a
        // breadcrumb.
        if (loyalty == null) {
            NABLog.breadcrumb("Expected Loyalty Program User Settings to non-null")
            return
        }
        NABLog.d(TAG, "Loyalty settings: $loyalty")
        // A program name counts as a previous enrolment even when the program is currently
        // disabled.
        setBooleanSetting(SettingKey.LOYALTY_PREVIOUSLY_ENABLED, loyalty.programName != null)
        setBooleanSetting(SettingKey.LOYALTY_ENABLED, loyalty.enabled)

        // When the program is enabled, all three strings must be present. A missing one throws out
        // of this method, because nothing here catches it. Any values written before it stay
        // stored.
        if (loyalty.enabled) {
            setStringSetting(
                SettingKey.LOYALTY_MINIMUM_TO_SPEND,
                loyalty.minimumToSpend
                    ?: throw NullPointerException("Expected minimum to spend to be non-null"),
                loginApi
            )
            setStringSetting(
                SettingKey.LOYALTY_PROGRAM_NAME,
                loyalty.programName
                    ?: throw NullPointerException("Expected loyalty program name to be non-null"),
                loginApi
            )
            setStringSetting(
                SettingKey.LOYALTY_POINTS_NAME,
                loyalty.pointsName
                    ?: throw NullPointerException("Expected loyalty points name to be non-null"),
                loginApi
            )
        }
    }

    companion object {
        private val TAG = SettingsApi::class.java.simpleName
    }

}
