/*
 * A bottom sheet that lets the user edit the start and end date-times of a custom report range and
 * hands them back through OnUserActions. newInstance stores both LocalDateTime values as
 * Serializable arguments, onCreate reads them back, and onViewCreated fills the two fields and
 * wires the clicks only when both values are present. Tapping a field opens a DatePickerDialog
 * whose result opens a TimePickerDialog, and the combined value replaces startDateTime or
 * endDateTime along with the shown text. Apply blocks an end before the start by putting an error
 * on the end field; otherwise it reports both values and dismisses.
 */
package com.jalrorex.presentation.views.nativereports

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.os.BundleCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.nativereports.NativeReportsDateTimeCalculator
import com.jalrorex.data.nativereports.NativeReportsDateTimeCalculator.mapForReportsCustomRangeUIAmPm
import com.jalrorex.data.nativereports.NativeReportsDateTimeCalculator.toMilliSeconds
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.FragmentNativeReportsCustomDatesBinding
import com.jalrorex.presentation.util.viewBinding
import java.time.LocalDateTime
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NativeReportsCustomDatesFragment : BottomSheetDialogFragment(R.layout.fragment_native_reports_custom_dates) {

    private val binding: FragmentNativeReportsCustomDatesBinding
            by viewBinding(FragmentNativeReportsCustomDatesBinding::bind)

    /**
     * Both are nullable because they come from the arguments bundle, and they stay null when a key
     * is missing.
     */
    private var startDateTime: LocalDateTime? = null
    private var endDateTime: LocalDateTime? = null

    /**
     * Throws if the value is null, so it is used only from paths reached after onViewCreated has
     * confirmed both values are set.
     */
    private val requiredEndDateTime: LocalDateTime
        get() = endDateTime!!

    private val requiredStartDateTime: LocalDateTime
        get() = startDateTime!!

    /**
     * Set by newInstance but not stored in the arguments, so a fragment recreated by the system
     * has no listener until one is assigned again; every call through it is null-safe.
     */
    var userActionListener: OnUserActions? = null

    override fun getTheme() = R.style.PayAnywhereBottomSheetDialogStyle

    /**
     * Runs when the sheet is cancelled, for example by a back press or an outside touch; the
     * dismiss() in the apply handler does not pass through here.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        userActionListener?.cancelClicked()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Yields null when the key is absent or holds another type, which leaves the field
            // null.
            startDateTime = BundleCompat.getSerializable(it, START_DATE_KEY, LocalDateTime::class.java)
            endDateTime = BundleCompat.getSerializable(it, END_DATE_KEY, LocalDateTime::class.java)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Only the top two corners are rounded, both with the tens_large dimension as radius.
        val shapeAppearanceModel =
            ShapeAppearanceModel.builder().setTopLeftCorner(
                CornerFamily.ROUNDED,
                resources.getDimension(R.dimen.tens_large)
            )
                .setTopRightCorner(
                    CornerFamily.ROUNDED,
                    resources.getDimension(R.dimen.tens_large)
                ).build()

        val materialShapeDrawable = MaterialShapeDrawable(shapeAppearanceModel)
        // The rounded background is applied only once the sheet reaches STATE_EXPANDED; other
        // states keep the default sheet background.
        dialog.behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    ViewCompat.setBackground(bottomSheet, materialShapeDrawable)
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
        // After DELAY_MILLIS (200 ms) the sheet is forced open, which fires the callback above and
        // applies the rounded background. The coroutine is tied to the fragment's lifecycleScope,
        // so it is cancelled if the fragment is destroyed first.
        lifecycleScope.launch {
            delay(DELAY_MILLIS)
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        NABLog.d(TAG, "StartDate: $startDateTime")
        NABLog.d(TAG, "EndDate: $endDateTime")

        // if startDate or endDate is missing, the views and listeners are not set up
        if (startDateTime == null || endDateTime == null) return

        setUpViews()
        setUpListeners()
    }

    private fun setUpListeners() {
        with(binding) {
            // start date clicked
            startDate.setOnClickListener {
                // pick start date and time
                showDatePicker(isStartDate = true)
            }

            // end date clicked
            endDate.setOnClickListener {
                // pick end date and time
                showDatePicker(isStartDate = false)
            }

            // The check uses the strict isBefore, so an end equal to the start is accepted.
            applyButton.setOnClickListener {
                NABLog.d(
                    TAG,
                    "\n                             start date: $requiredStartDateTime\n                             end date: $requiredEndDateTime\n                             "
                )

                // For example, a start of 10:00 and an end of 09:30 on the same day set the error
                // and keep the sheet open, with no callback.
                if (requiredEndDateTime.isBefore(requiredStartDateTime)) {
                    endDateInputLayout.error = getString(R.string.custom_range_dateerror)
                    return@setOnClickListener
                }

                userActionListener?.datesApplied(requiredStartDateTime, requiredEndDateTime)
                dismiss()
            }
        }
    }

    private fun setUpViews() {
        with(binding) {
            startDate.setText(requiredStartDateTime.mapForReportsCustomRangeUIAmPm())
            endDate.setText(requiredEndDateTime.mapForReportsCustomRangeUIAmPm())
        }

    }

    /**
     * This function is used to show the date picker.
     * @param isStartDate: a boolean which we use to decide if to set start date pick or end date picker.
     */
    private fun showDatePicker(isStartDate: Boolean) {
        // The field's current value seeds the date the picker opens on.
        val usedDate = if (isStartDate) requiredStartDateTime else requiredEndDateTime

        // If the view is not resumed, the tap is dropped and no dialog is shown.
        runWhenResumed {
            showDatePickerDialog(
                getDateSetListener(isStartDate, usedDate),
                usedDate,
                isStartDate,
                this@NativeReportsCustomDatesFragment,
                this
            )
        }
    }

    /**
     * The time picker opens on the hour and minute of usedDate, captured when the date picker
     * opened, not on the newly chosen day.
     */
    private fun getDateSetListener(
        isStartDate: Boolean,
        usedDate: LocalDateTime,
    ) = DatePickerDialog.OnDateSetListener { _, year, month, day ->
        runWhenResumed {
            showTimePickerDialog(
                getTimeSetListener(isStartDate, year, month, day),
                usedDate,
                this
            )
        }
    }

    /**
     * month is the DatePicker's zero-based month, passed through unchanged to
     * getDateAndTimeFromCalendarValues.
     */
    private fun getTimeSetListener(
        isStartDate: Boolean,
        year: Int,
        month: Int,
        day: Int,
    ) = TimePickerDialog.OnTimeSetListener { _, hour, minute ->
        val date = NativeReportsDateTimeCalculator.getDateAndTimeFromCalendarValues(year, month, day, hour, minute)
        lifecycleScope.launch {
            if (isStartDate) {
                startDateTime = date
                binding.startDate.setText(requiredStartDateTime.mapForReportsCustomRangeUIAmPm())
            } else {
                endDateTime = date
                // Picking a new end clears an earlier range error; picking a new start does not
                // clear it.
                binding.endDateInputLayout.error = null
                binding.endDate.setText(requiredEndDateTime.mapForReportsCustomRangeUIAmPm())
            }
        }
    }

    /**
     * requireContext is called only after the RESUMED check, so the block always receives an
     * attached context.
     */
    private fun runWhenResumed(function: Context.() -> Unit) {
        if (this.viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
            function.invoke(requireContext())
    }

    /**
     * Callbacks for when the user applies the chosen dates or cancels the sheet.
     */
    interface OnUserActions {
        fun datesApplied(startDate: LocalDateTime, endDate: LocalDateTime)
        fun cancelClicked()
    }

    companion object {

        private const val START_DATE_KEY = "KEY_PARAM_START_DATE_AND_TIME"
        private const val END_DATE_KEY = "KEY_PARAM_END_DATE_AND_TIME"
        private const val DELAY_MILLIS = 200L

        private val TAG = NativeReportsCustomDatesFragment::class.java.simpleName


        /**
         * Keeps the listener on the instance and the two dates in the arguments, so onCreate can
         * restore them.
         */
        fun newInstance(
            startDateAndTime: LocalDateTime,
            endDateAndTime: LocalDateTime,
            userActions: OnUserActions,
        ) = NativeReportsCustomDatesFragment().apply {
            userActionListener = userActions
            arguments =
                Bundle().apply {
                    putSerializable(START_DATE_KEY, startDateAndTime)
                    putSerializable(END_DATE_KEY, endDateAndTime)
                }
        }

        private fun showDatePickerDialog(
            listener: DatePickerDialog.OnDateSetListener,
            reportDateAndTime: LocalDateTime,
            isStartDate: Boolean,
            nativeReportsCustomDatesFragment: NativeReportsCustomDatesFragment,
            validContext: Context,
        ) {
            // DatePickerDialog takes a zero-based month, so monthValue 3 (March) is passed as 2.
            with(
                DatePickerDialog(
                    validContext,
                    listener,
                    reportDateAndTime.year,
                    (reportDateAndTime.monthValue - 1),
                    reportDateAndTime.dayOfMonth
                )
            ) {
                // For the end picker, days before the start are blocked in the calendar. The time
                // picker has no such limit, so an end earlier on the same day can still be picked
                // and is caught by the apply check.
                if (!isStartDate) {
                    datePicker.minDate =
                        nativeReportsCustomDatesFragment.requiredStartDateTime.toMilliSeconds()
                }
                show()
            }
        }

        private fun showTimePickerDialog(
            listener: TimePickerDialog.OnTimeSetListener,
            reportDateAndTime: LocalDateTime,
            validContext: Context,
        ) {
            // The final false makes the dialog use a 12-hour clock with AM/PM.
            TimePickerDialog(
                validContext,
                listener,
                reportDateAndTime.hour,
                reportDateAndTime.minute,
                false
            ).show()
        }
    }

}
