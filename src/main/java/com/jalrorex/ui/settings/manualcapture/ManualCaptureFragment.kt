/*
 * Shows the settings screen for closing out either manually or automatically at a chosen time, and
 * for printing the closing report. While the fragment is resumed it collects the ViewModel's UI
 * state, and each state with a manual-capture flag rebuilds the screen through
 * updateManualCaptureState. That method sets the texts, switches, role-based enabling and
 * last-report status, and attaches the listeners. The listeners write changes back through the
 * ViewModel, either to shared-preference keys or by saving the close time. The time picker
 * converts the stored close time for display, saves the picked time and, on smart terminals, moves
 * the alarm.
 */
package com.jalrorex.ui.settings.manualcapture

import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentManualCaptureBinding
import com.jalrorex.api.Util
import com.jalrorex.core.BaseFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.presentation.util.UiStateFlowCollector
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.settings.manualcapture.ManualCaptureViewModel.ManualCaptureUiState
import com.jalrorex.util.DeviceUtil
import java.text.SimpleDateFormat
import java.time.format.DateTimeParseException
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ManualCaptureFragment : BaseFragment(),
    UiStateFlowCollector<ManualCaptureUiState> {

    private val binding by viewBinding(FragmentManualCaptureBinding::bind)
    private val viewModel: ManualCaptureViewModel by viewModel()
    private val deviceUtil: DeviceUtil by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The collection is cancelled when the fragment drops below RESUMED and restarts on the
        // next resume, so views are only changed while the screen is in the foreground.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect(this@ManualCaptureFragment)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The root is not attached to the container (false) because the fragment manager adds the
        // returned view itself.
        val rootView = FragmentManualCaptureBinding.inflate(inflater, container, false).root
        return rootView
    }

    /**
     * Sets which report sections show. For example, with printing on and manual capture on, the
     * report type and its layout are hidden, while the device-only layout and most-recent-report
     * panel stay visible.
     */
    private fun updateReportSectionVisibility(isPrintingEnabled: Boolean, isManualCapture: Boolean) {
        binding.reportType.visibility =
            if (isPrintingEnabled && !isManualCapture) View.VISIBLE else View.GONE
        binding.reportTypeLayout.visibility =
            if (isPrintingEnabled && !isManualCapture) View.VISIBLE else View.GONE
        binding.deviceOnlyLayout.visibility = if (isPrintingEnabled) View.VISIBLE else View.GONE
        binding.mostRecentReportPanel.visibility = if (isPrintingEnabled) View.VISIBLE else View.GONE
    }

    /**
     * The two radios are kept mutually exclusive, and the choice is written to preferences on
     * every call, including the initial load, which writes the read value back.
     */
    private fun setReportTypeSelection(accountLevel: Boolean) {
        binding.accountLevelRadio.isChecked = accountLevel
        binding.deviceLevelRadio.isChecked = !accountLevel
        viewModel.updateSharedPreferenceBooleanValue(DEFAULT_REPORT_TYPE_ACCOUNT, accountLevel)
    }

    /**
     * The presence of selectedTimeText only chooses which explanation string is shown; its value
     * is never displayed here.
     */
    private fun updateManualCloseUi(isNotManualCapture: Boolean, selectedTimeText: String? = null) {
        with(binding) {
            dividingLine.visibility = if (isNotManualCapture) View.VISIBLE else View.GONE
            selectTime.visibility = if (isNotManualCapture) View.VISIBLE else View.GONE
            selectedTime.visibility = if (isNotManualCapture) View.VISIBLE else View.GONE

            // The auto-print layout is only toggled on PAX or Sunmi devices with a built-in
            // printer; on other devices it keeps whatever visibility it already had.
            if (deviceUtil.isPaxWithBuiltInPrinter() || deviceUtil.isSunmiWithBuiltInPrinter()) {
                binding.autoPrintLayout.visibility = if (isNotManualCapture) View.VISIBLE else View.GONE
            }

            if (isNotManualCapture) {
                closingType.text = getString(R.string.auto_close_title)

                selectedTimeText?.let {
                    closingExplanation.text = getString(R.string.manual_close_with_time)
                } ?: run {
                    closingExplanation.text = getString(R.string.auto_close_explanation_1)
                }
            } else {
                closingType.text = getString(R.string.manual_close_title)
                closingExplanation.text = getString(R.string.manual_close_explanation_1)
            }
        }
    }

    /**
     * Opens the picker at the stored close time converted to local 24-hour time, or at the current
     * time when nothing usable is stored.
     */
    private fun showManualCloseTimePicker() {
        val manualCloseCaptureTime = viewModel.getManualCloseCaptureTime()
        var hour: Int
        var minute: Int
        // Only a stored string longer than four characters is parsed. Shorter or empty values fall
        // back to the current hour and minute.
        if (manualCloseCaptureTime.isNotNullAndNotEmpty() && manualCloseCaptureTime != null && manualCloseCaptureTime.length > 4) {
            // Assigned before the try so that hour has a value if the conversion throws. A
            // DateTimeParseException then opens the picker at 00:00.
            hour = 0
            try {
                val eastern24HourTime = Util.getTimeIn24HourEasternToLocal24(
                    manualCloseCaptureTime
                )!!
                // Reads fixed positions from an "HH:mm…" string. For example, "14:30:00" gives
                // hour 14 and minute 30.
                hour = eastern24HourTime.take(2).toInt()
                minute = eastern24HourTime.substring(3, 5).toInt()
            } catch (e: DateTimeParseException) {
                NABLog.e(TAG, "Unable to parse time", e)
                minute = 0
            }
        } else {
            val calendar = Calendar.getInstance()
            hour = calendar[Calendar.HOUR_OF_DAY]
            minute = calendar[Calendar.MINUTE]
        }

        // The final false shows the picker in 12-hour mode.
        TimePickerDialog(
            context, R.style.ThemeOverlay_AppCompat_Dialog,
            { view, hourOfDay: Int, minuteOfHour: Int ->

                val time = Calendar.getInstance()
                // Sets only the hour and minute, so the date stays today. Adding 15 minutes below
                // therefore rolls into the next day when needed; for example, 23:50 becomes 00:05
                // and futureTime is "00:05:00".
                time[Calendar.HOUR_OF_DAY] = hourOfDay
                time[Calendar.MINUTE] = minuteOfHour
                // The alarm time is the picked time moved 15 minutes ahead.
                time.add(Calendar.MINUTE, 15)
                val hour = String.format("%02d", time[Calendar.HOUR_OF_DAY])
                val minute = String.format("%02d", time[Calendar.MINUTE])
                val futureTime = "$hour:$minute:00"
                // Only smart terminals reschedule the alarm, and they use the shifted time rather
                // than the picked one.
                if (deviceUtil.isSmartTerminal()) {
                    viewModel.changeAlarm(futureTime)
                }

                // The unshifted picked time is what is shown and saved, in 12-hour form. The
                // explanation text, however, is built from the shifted futureTime.
                val pickedTime = Util.convert24to12Hour("$hourOfDay:$minuteOfHour:00")
                binding.selectedTime.text = pickedTime
                viewModel.saveTimeForManualCloseCapture(pickedTime!!)
                binding.autoPrintExplanation.text = viewModel.reportTimeExplanation(futureTime)
            },
            hour, minute, false
        ).show()
    }

    /**
     * Called for every emitted state, so it resets texts and reattaches listeners each time.
     */
    private fun updateManualCaptureState(manualCaptureSwitch: Boolean) {
        with(binding) {
            // When the manual-capture flag is false, the screen shows the auto-close texts and the
            // current auto-print explanation.
            if (!manualCaptureSwitch) {
                autoPrintExplanation.text = viewModel.getAutoPrintExplanationText()
                closingType.text = getString(R.string.auto_close_title)
                closingExplanation.text = getString(R.string.auto_close_explanation_1)
                explanation.text = getString(R.string.auto_close_explanation_2)
            } else {
                setCloseTimeContainer.visibility = View.VISIBLE
                val manualCloseCaptureTime = viewModel.getManualCloseCaptureTime()

                // A stored close time turns the timer switch on and shows that time converted to
                // local time. Without one, auto printing and print-on-this-device are both turned
                // off and stored as off.
                if (manualCloseCaptureTime.isNotNullAndNotEmpty()) {
                    // Set before this call attaches its own listener below, so this call's
                    // listener does not run for this initial value.
                    enableManualCloseTimerSwitch.isChecked = true
                    updateManualCloseUi(true, manualCloseCaptureTime)
                    selectedTime.text = Util.convertEasternTimeToLocal(
                        Util.convert24to12Hour(manualCloseCaptureTime)
                    )
                    autoPrintExplanation.text = viewModel.reportTimeFromManualOverride()
                } else {
                    viewModel.setAutoPaxPrintClosingReport(false)
                    enablePrintingSwitch.isChecked = false
                    viewModel.updateDeviceSwitch(DEFAULT_PRINT_ON_THIS_DEVICE, false)
                    thisDeviceSwitch.isChecked = false

                    updateManualCloseUi(false)
                }
                // Toggling the timer updates the close UI and calls resetManualCloseCaptureTime.
                // Turning it off also clears the shown time and unchecks printing. In both cases
                // the report sections are hidden, and smart terminals reschedule the alarm with no
                // time given.
                enableManualCloseTimerSwitch.setOnCheckedChangeListener { _, manualEnabled ->
                    updateManualCloseUi(manualEnabled)
                    viewModel.resetManualCloseCaptureTime(manualEnabled)
                    if (!manualEnabled) {
                        enablePrintingSwitch.isChecked = false
                        selectedTime.text = ""
                        autoPrintExplanation.text = viewModel.reportTimeExplanation()
                    }
                    updateReportSectionVisibility(false, manualCaptureSwitch)
                    if (deviceUtil.isSmartTerminal()) {
                        viewModel.changeAlarm()
                    }
                }

                // When a close time exists, the generic explanation set here replaces the one set
                // from the manual override above.
                selectTime.setOnClickListener { showManualCloseTimePicker() }
                autoPrintExplanation.text = viewModel.reportTimeExplanation()
                reportType.visibility = View.GONE
                reportTypeLayout.visibility = View.GONE
                explanation.visibility = View.GONE
            }
        }

        // Runs for both manual-capture states: it loads the printing switch, report type and
        // device switch from storage, then applies role and device rules.
        with(binding) {

            enablePrintingSwitch.isChecked = viewModel.getPrintingSwitchEnabled()
            setReportTypeSelection(
                viewModel.getSharedPreferenceBooleanValue(DEFAULT_REPORT_TYPE_ACCOUNT, true)
            )
            accountZone.setOnClickListener {
                if (!accountLevelRadio.isChecked) {
                    setReportTypeSelection(true)
                }
            }
            deviceZone.setOnClickListener {
                if (!deviceLevelRadio.isChecked) {
                    setReportTypeSelection(false)
                }
            }
            thisDeviceSwitch.isChecked =
                viewModel.getSharedPreferenceBooleanValue(
                    DEFAULT_PRINT_ON_THIS_DEVICE,
                    false
                )

            // Printing controls can only be changed on a smart terminal with a printer online, by
            // a merchant admin or owner. Managers see the current settings with every control
            // disabled. All other users and devices have the auto-print layout and report sections
            // hidden.
            if (deviceUtil.isSmartTerminal() && viewModel.isAnyPrinterOnline()) {
                if (loginApi.isMerchantAdmin || loginApi.isMerchantOwner) {
                    enablePrintingSwitch.isEnabled = true
                    enablePrintingSwitch.setOnCheckedChangeListener { _, isChecked ->
                        viewModel.setAutoPaxPrintClosingReport(isChecked)
                        updateReportSectionVisibility(isChecked, manualCaptureSwitch)
                    }
                    thisDeviceSwitch.setOnCheckedChangeListener { _, isChecked ->
                        viewModel.updateDeviceSwitch(DEFAULT_PRINT_ON_THIS_DEVICE, isChecked)
                    }
                    updateReportSectionVisibility(
                        enablePrintingSwitch.isChecked,
                        manualCaptureSwitch
                    )
                } else if (viewModel.isManager()) {
                    updateReportSectionVisibility(
                        enablePrintingSwitch.isChecked,
                        manualCaptureSwitch
                    )
                    enablePrintingSwitch.isEnabled = false
                    deviceLevelRadio.isEnabled = false
                    deviceZone.isEnabled = false
                    accountLevelRadio.isEnabled = false
                    accountZone.isEnabled = false
                    thisDeviceSwitch.isEnabled = false
                } else {
                    autoPrintLayout.visibility = View.GONE
                    updateReportSectionVisibility(false, manualCaptureSwitch)
                }
            } else {
                autoPrintLayout.visibility = View.GONE
                updateReportSectionVisibility(false, manualCaptureSwitch)
            }

            // A value of 0 means no report has been recorded. Any other value is read as epoch
            // milliseconds and formatted on a 12-hour clock with an AM/PM marker.
            val reportGenerated = viewModel.getSharedPreferenceLongValue(
                "reportGenerated",
                0L
            )
            if (reportGenerated == 0L) {
                reportStatus.text = getString(R.string.auto_report_not_generated)
            } else {
                val reportGenerationTime = SimpleDateFormat(
                    "MM/dd/yy hh:mm a",
                    Locale.getDefault()
                ).format(Date(reportGenerated))
                val reportError = viewModel.getSharedPreferenceStringValue(
                    "reportError",
                    ""
                )
                // An empty stored error means the report succeeded. Otherwise the stored error
                // text is shown in place of the success string, followed by the same timestamp.
                if (reportError.isEmpty()) {
                    reportStatus.text = getString(R.string.auto_report_success) +
                            " " +
                            reportGenerationTime
                } else {
                    reportStatus.text =
                        reportError + " " + reportGenerationTime
                }
            }
        }
    }

    /**
     * States whose manual-capture flag is null leave the screen unchanged.
     */
    override suspend fun emit(value: ManualCaptureUiState) {
        value.isManualCaptureEnabled?.let { updateManualCaptureState(it) }
    }

    companion object {
        /**
         * Used as the log tag when the close time cannot be parsed.
         */
        val TAG = ManualCaptureFragment::class.java.simpleName

        /**
         * Preference key holding the report type: true means account level and false means device
         * level. It defaults to true when read.
         */
        const val DEFAULT_REPORT_TYPE_ACCOUNT = "default_print_report_type"

        /**
         * Preference key for printing the report on this device, which defaults to false.
         */
        const val DEFAULT_PRINT_ON_THIS_DEVICE = "default_print_on_this_device"

        private const val ACCOUNT_LEVEL_CODE = 2
        private const val DEVICE_LEVEL_CODE = 3
        private const val PRINT_DELAY_CODE = 4
        private const val CLOSE_TIME_MINUTES = 5

        /**
         * Creates the fragment with an empty arguments bundle.
         */
        @JvmStatic
        fun newInstance(): ManualCaptureFragment =
            ManualCaptureFragment().apply {
                arguments = Bundle()
            }
    }
}
