/*
 * Backs a settings screen for the closing report time. It reads the manual capture flag and times
 * from SettingsApi, builds the explanation text shown to the user, and schedules or cancels the
 * report alarm through ReportAlarmManager. Times move as "HH:mm:ss" strings. Manual times are
 * saved as 12-hour input converted to 24-hour Eastern time, and read back as local 24-hour time,
 * with "03:00:00" as the fallback. Settings writes run on the io dispatcher in viewModelScope,
 * while device switches go straight to the default SharedPreferences.
 */
package com.jalrorex.ui.settings.manualcapture

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import ban.card.payanywhere.R
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.Util
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.domain.interfaces.ReportAlarmManager
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.presentation.viewmodels.UiState
import com.jalrorex.printer.interfaces.IPrinterApi
import java.util.Calendar
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ManualCaptureViewModel(
    context: Context,
    dispatchers: CoroutineDispatchers,
    private val settingsApi: SettingsApi,
    private val loginApi: LoginApi,
    private val printerApi: IPrinterApi,
    private val reportAlarmManager: ReportAlarmManager
) : BaseViewModel<ManualCaptureViewModel.ManualCaptureUiState>(
    context,
    dispatchers
) {
    /**
     * The default SharedPreferences hold the device switches that the generic getters and
     * updateSharedPreferenceBooleanValue read and write.
     */
    private var preferences: SharedPreferences =
        context.let {
            PreferenceManager.getDefaultSharedPreferences(it)
        }

    init {
        // The UI state takes the manual capture flag only here, at construction, so later changes
        // to the setting are not pushed into it.
        _uiState.update { currentState ->
            currentState.copy(isManualCaptureEnabled = settingsApi.manualCaptureEnabled)
        }
    }

    companion object {
        private const val HOUR_DIGITS = 2
        private const val MINUTE_START_INDEX = 3
        private const val TIME_LENGTH = 5
        private const val HOURS_PER_HALF_DAY = 12
        private const val MIDNIGHT_HOUR = 0
        private const val AM_SUFFIX = "AM"
        private const val PM_SUFFIX = "PM"
        private const val MINUTE_END_INDEX = 5
        private const val MERIDIEM_MARKER = "M"
    }

    /**
     * Expects a "HH:mm..." string and returns a time already ending in "M" unchanged. For example,
     * "15:30:00" gives hour 15, which maps to PM and 3, then substring(2,5) adds ":30", giving
     * "3:30 PM". "00:05" gives "12:05 AM". The hour is not zero-padded. Non-numeric hour digits or
     * input shorter than five characters throw.
     */
    private fun formatTo12Hour(time: String): String {
        if (time.endsWith(MERIDIEM_MARKER)) {
            return time
        }
        val hour = time.take(HOUR_DIGITS).toInt()
        val amPm = when {
            hour > HOURS_PER_HALF_DAY -> PM_SUFFIX
            hour == MIDNIGHT_HOUR -> AM_SUFFIX
            hour == HOURS_PER_HALF_DAY -> PM_SUFFIX
            else -> AM_SUFFIX
        }
        val hour12 = when {
            hour > HOURS_PER_HALF_DAY -> hour - HOURS_PER_HALF_DAY
            hour == MIDNIGHT_HOUR -> HOURS_PER_HALF_DAY
            else -> hour
        }
        return "$hour12${time.substring(HOUR_DIGITS, TIME_LENGTH)} $amPm"
    }

    /**
     * The default argument is evaluated on each call, so the alarm uses whatever reportTime()
     * resolves to at that moment.
     */
    fun changeAlarm(time: String = reportTime()) {
        reportAlarmManager.setAlarm(time)
    }

    /**
     * Passes autoClosePrintTime explicitly, so the text shows that time even though
     * reportTimeExplanation still picks the wording from the current settings.
     */
    fun getAutoPrintExplanationText(): String = reportTimeExplanation(
        formatTo12Hour(settingsApi.autoClosePrintTime)
    )

    fun getManualCloseCaptureTime(): String = settingsApi.manualCloseCaptureTime

    fun getPrintingSwitchEnabled(): Boolean = settingsApi.autoPaxPrintClosingReportEnabled

    fun getSharedPreferenceBooleanValue(
        sharedPreferenceName: String,
        defaultValue: Boolean
    ): Boolean = preferences.getBoolean(sharedPreferenceName, defaultValue)

    fun getSharedPreferenceLongValue(
        sharedPreferenceName: String,
        defaultValue: Long
    ): Long = preferences.getLong(sharedPreferenceName, defaultValue)

    /**
     * The getter returns a non-null String, mapping a null result from getString to an empty
     * string.
     */
    fun getSharedPreferenceStringValue(
        sharedPreferenceName: String,
        defaultValue: String
    ): String = preferences.getString(sharedPreferenceName, defaultValue) ?: ""

    /**
     * True for merchant admin or owner accounts; the manager role is checked separately by
     * isManager.
     */
    fun isAdminOrManager(): Boolean = loginApi.isMerchantAdmin || loginApi.isMerchantOwner

    fun isAnyPrinterOnline(): Boolean = printerApi.isAnyPrinterOnlineAndSelected()

    fun isManager(): Boolean = loginApi.isMerchantManager

    @VisibleForTesting
    fun reportTime(): String {
        val manualCloseCaptureTime = settingsApi.manualCloseCaptureTime
        return when {
            !settingsApi.manualCaptureEnabled -> settingsApi.autoClosePrintTime
            manualCloseCaptureTime.isNotNullAndNotEmpty() ->
                Util.getTimeIn24HourEasternToLocal24(manualCloseCaptureTime) ?: "03:00:00"
            else -> "03:00:00"
        }
    }

    /**
     * The time is always formatted, even in the last branch whose string takes no argument, so a
     * malformed time still throws there.
     */
    fun reportTimeExplanation(time: String? = null): String {
        val closeReportTime = formatTo12Hour(time ?: reportTime())
        return when {
            !settingsApi.manualCaptureEnabled ->
                context.getString(R.string.auto_print_auto_explanation, closeReportTime)
            settingsApi.manualCloseCaptureTime.isNotNullAndNotEmpty() ->
                context.getString(R.string.auto_print_manual_explanation_debug, closeReportTime)
            else -> context.getString(R.string.auto_print_manual_explanation)
        }
    }

    /**
     * Shows the manual override time plus 15 minutes. For example, a local "23:50:00" becomes
     * 00:05, then "00:05:00", and the text shows "12:05 AM".
     */
    fun reportTimeFromManualOverride(): String {
        val reportTime = getManualCloseCaptureTime()
        val defaultReportTime = Util.getTimeIn24HourEasternToLocal24(reportTime) ?: "03:00:00"
        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, defaultReportTime.take(HOUR_DIGITS).toInt())
            set(
                Calendar.MINUTE,
                defaultReportTime.substring(
                    MINUTE_START_INDEX,
                    MINUTE_END_INDEX
                ).toInt()
            )
        }
        // Calendar.add carries minutes into the hour and day. Only the hour and minute are read
        // afterwards, so a date rollover does not matter.
        calendar.add(Calendar.MINUTE, 15)
        val time = "${String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY))}"
        val fin = "$time:${String.format("%02d", calendar.get(Calendar.MINUTE))}:00"
        return reportTimeExplanation(fin)
    }

    /**
     * Disabling clears the stored manual time with an empty string, so reportTime falls back to
     * its default.
     */
    fun resetManualCloseCaptureTime(enabled: Boolean) {
        viewModelScope.launch(dispatchers.io) {
            settingsApi.setAutoPaxPrintClosingReportEnabled(enabled)

            if (enabled.not()) settingsApi.setManualCloseCaptureTime("", loginApi)
        }
    }

    /**
     * The time is stored in Eastern time to match the Eastern-to-local conversion in reportTime.
     */
    fun saveTimeForManualCloseCapture(time: String) {
        viewModelScope.launch(dispatchers.io) {
            settingsApi.setManualCloseCaptureTime(
                Util.convertTimeToEasternTime(
                    Util.convert12to24Hour(time)
                ), loginApi
            )
        }
    }

    fun setAutoPaxPrintClosingReport(enabled: Boolean) {
        viewModelScope.launch(dispatchers.io) {
            settingsApi.setAutoPaxPrintClosingReportEnabled(enabled)
        }
    }

    /**
     * The preference is written before the alarm changes. Enabling schedules the alarm at the
     * current reportTime().
     */
    fun updateDeviceSwitch(sharedPreferenceName: String, value: Boolean) {
        updateSharedPreferenceBooleanValue(sharedPreferenceName, value)
        if (value) {
            changeAlarm()
        } else {
            reportAlarmManager.cancelAlarm()
        }
    }

    fun updateSharedPreferenceBooleanValue(sharedPreferenceName: String, newValue: Boolean) {
        // apply() commits to disk asynchronously, but the preferences getters see the new value at
        // once.
        preferences.edit().apply {
            putBoolean(sharedPreferenceName, newValue)
            apply()
        }
    }

    override fun initialState(): ManualCaptureUiState = ManualCaptureUiState()
    /**
     * isManualCaptureEnabled stays null only until the init block fills it from settings.
     */
    data class ManualCaptureUiState(
        val isManualCaptureEnabled: Boolean? = null,
        ) : UiState
}
