/*
 * Lets the user choose how a recurring invoice series ends (never, on a date, or after a number of
 * occurrences) and reports the choice as an EndSeriesSelectedEvent on the default EventBus. Three
 * mutable fields, seeded by newInstance, hold the mode, date and count. Row clicks switch the
 * mode, the date picker and the text watcher fill in the values, and updateCheckMarks redraws
 * visibility from the mode. An incoming date arrives as MM/dd/yy and is rewritten to a
 * year-month-day form that both the picker and the display formatter read.
 */
package com.jalrorex.ui.sale.invoice

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentRecurringEndPickerBinding
import com.jalrorex.api.Util
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.enums.RecurringEndSeriesMode
import com.jalrorex.events.EndSeriesSelectedEvent
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.viewBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus

class RecurringInvoiceEndPickerFragment : BaseDialogFragment() {

    private val binding by viewBinding(FragmentRecurringEndPickerBinding::bind)

    /**
     * Starts at NEVER with empty strings. newInstance overwrites these before the view exists, and
     * keeps NEVER when it is given a null mode.
     */
    private var recurringEndMode = RecurringEndSeriesMode.NEVER
    private var endDate = ""
    private var endOccurrences = ""
    /**
     * Both patterns use Locale.US, so parsing and formatting do not follow the device locale.
     * dateParser reads the incoming MM/dd/yy value and dateFormatter writes yyyy-MM-dd.
     */
    private val dateParser = SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.US)
    private val dateFormatter = SimpleDateFormat(ISO_DATE_FORMAT, Locale.US)
    @JvmField
    var isBackPressed = false
    private var dateSetListener: DatePickerDialog.OnDateSetListener? = null

    ///////////////////////////////// Private Functions /////////////////////////////////////////

    private fun showDatePicker() {
        Calendar.getInstance().let { calendar ->
            var year: Int
            var month: Int
            var day: Int
            // With no date yet, the picker opens on today. Otherwise the stored year-month-day
            // string is split, so a stored month 4 and day 9 open at month index 3, day 9.
            if (endDate.isEmpty()) {
                year = calendar[Calendar.YEAR]
                month = calendar[Calendar.MONTH]
                day = calendar[Calendar.DAY_OF_MONTH]
            } else {
                val dateParts = endDate.split("-")
                year = dateParts[0].toInt()
                // DatePickerDialog months are zero-based while the stored string is one-based,
                // hence the minus one here and the plus one in the date listener.
                month = dateParts[1].toInt() - 1
                day = dateParts[2].toInt()

            }
            val dpd = dateSetListener.let {
                DatePickerDialog(
                    requireActivity(),
                    it, year, month, day
                )
            }
            // The calendar is still at the current time, so days before today cannot be picked.
            dpd.datePicker.minDate = calendar.timeInMillis
            dpd.show()
        }
    }

    private fun showEndDate() {

        binding.onDateValueTV.let {
            it.visibility = View.VISIBLE
            // formatEndDate turns the stored year-month-day value back into MM/dd/yy for the
            // label.
            it.text = formatEndDate(endDate)
        }
    }

    private fun updateCheckMarks() {
        binding.apply {
            when (recurringEndMode) {
                // This branch leaves onDateValueTV alone; showEndDate makes it visible once a date
                // exists.
                RecurringEndSeriesMode.ON_DATE -> {
                    neverCheckMark.visibility = View.GONE
                    onDateCheckMark.visibility = View.VISIBLE
                    afterCheckMark.visibility = View.GONE
                    afterOccurrencesRL.visibility = View.GONE
                }
                RecurringEndSeriesMode.NEVER -> {
                    neverCheckMark.visibility = View.VISIBLE
                    onDateCheckMark.visibility = View.GONE
                    onDateValueTV.visibility = View.GONE
                    afterCheckMark.visibility = View.GONE
                    afterOccurrencesRL.visibility = View.GONE
                }
                RecurringEndSeriesMode.AFTER -> {
                    neverCheckMark.visibility = View.GONE
                    onDateCheckMark.visibility = View.GONE
                    onDateValueTV.visibility = View.GONE
                    afterCheckMark.visibility = View.VISIBLE
                    afterOccurrencesRL.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            visibility = View.VISIBLE
            setTitle(R.string.end_series)
            setNavigationIcon(R.drawable.back_darkblue)
            setNavigationOnClickListener {
                onDonePressed()
            }
        }
    }

    private fun setupViews() {
        setupToolbar()
        updateCheckMarks()

        // Normalizing must come before showEndDate, since formatEndDate reads endDate with the
        // yyyy-MM-dd pattern.
        if (endDate.isNotEmpty()) {
            normalizeEndDate()
            showEndDate()
        }
        if (endOccurrences.isNotEmpty()) {
            binding.afterOccurrencesET.setText(endOccurrences)
        }
        binding.afterOccurrencesET.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                endOccurrences = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    private fun setUpListeners() {
        // Stores the pick as year, month and day joined by the hyphen string resource, with the
        // zero-based month raised by one and no zero padding. For example, month index 2 and day 7
        // give year-3-7. showDatePicker later splits this string on "-".
        dateSetListener = DatePickerDialog.OnDateSetListener { _,
                                                               year,
                                                               monthOfYear,
                                                               dayOfMonth ->
            endDate = year
                .toString() + getString(R.string.hyphen) + (monthOfYear + 1) +
                    getString(R.string.hyphen) +
                    dayOfMonth
            showEndDate()
        }

        // Each row click switches the mode and clears the value that belongs to the other modes,
        // so right after a click at most one of date and count is non-empty.
        binding.neverRL.setOnClickListener {
            recurringEndMode = RecurringEndSeriesMode.NEVER
            endOccurrences = ""
            endDate = ""
            updateCheckMarks()
        }

        binding.onDateRL.setOnClickListener {
            recurringEndMode = RecurringEndSeriesMode.ON_DATE
            endOccurrences = ""
            updateCheckMarks()
            showDatePicker()
        }
        binding.afterRL.setOnClickListener {
            recurringEndMode = RecurringEndSeriesMode.AFTER
            endDate = ""
            updateCheckMarks()
        }
    }

    // Converts an incoming MM/dd/yy date into the yyyy-MM-dd form used internally
    private fun normalizeEndDate() {
        // Rewrites the incoming MM/dd/yy value in yyyy-MM-dd form with zero-padded month and day.
        // SimpleDateFormat.parse throws ParseException on text it cannot read.
        val parsedDate = dateParser.parse(endDate)
        endDate = parsedDate?.let {
            dateFormatter.format(it)
        }.toString()
    }

    private fun onDonePressed() {
        // The flag is set before validation, so it stays true even when an alert keeps the screen
        // open.
        isBackPressed = true
        // Validation checks the text field for AFTER but the endDate field for ON_DATE. NEVER
        // always passes.
        if (recurringEndMode == RecurringEndSeriesMode.AFTER && binding.afterOccurrencesET.text.toString().isEmpty()) {
            showAlertDialog(R.string.enter_occurrences)
        } else if (recurringEndMode == RecurringEndSeriesMode.ON_DATE && endDate.isEmpty()) {
            showAlertDialog(R.string.select_on_date)
        } else {
            setRecurringEndDetails()
            binding.afterOccurrencesET.hideSoftKeyboard()
            finishOrDismiss()
        }
    }

    ///////////////////////////////// Instance Functions /////////////////////////////////////////


    private fun formatEndDate(date: String, shouldFormatShort: Boolean = true): String {
        // Reads the input as yyyy-MM-dd and writes it as MM/dd/yy by default, or as MMM dd, yyyy
        // when shouldFormatShort is false.
        return Util.getDateFormatted(
            date,
            ISO_DATE_FORMAT,
            if (shouldFormatShort) DISPLAY_DATE_FORMAT
            else LONG_DATE_FORMAT
        )
    }

    ///////////////////////////////// Override Functions /////////////////////////////////////////

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentRecurringEndPickerBinding.inflate(inflater, container, false)
        setTabletWindowSpecs()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setUpListeners()
    }

    ///////////////////////////////// Constants / Public Functions and Companion Object ///////////////////////////

    fun setRecurringEndDetails() {
        // Public so the hosting activity's back handler can post the current fields. It runs no
        // validation itself.
        EventBus.getDefault().post(
            EndSeriesSelectedEvent(
                recurringEndMode,
                endDate,
                endOccurrences
            )
        )
    }

    companion object {
        ///////////////////////////////// Constants /////////////////////////////////////////
        private const val DISPLAY_DATE_FORMAT = "MM/dd/yy"
        private const val LONG_DATE_FORMAT = "MMM dd, yyyy"

        private const val ISO_DATE_FORMAT = "yyyy-MM-dd"

        ///////////////////////////////// Companion Object  /////////////////////////////////////////

        @JvmStatic
        fun newInstance(
            recurringEndMode: RecurringEndSeriesMode?,
            endDate: String?,
            endOccurrences: String?
        ) = RecurringInvoiceEndPickerFragment().apply {
            // A null mode falls back to NEVER and null strings keep the empty defaults, so none of
            // the three fields is ever null.
            this.recurringEndMode = recurringEndMode ?: RecurringEndSeriesMode.NEVER
            endDate?.let {
                this.endDate = it
            }
            endOccurrences?.let {
                this.endOccurrences = it
            }
        }

    }
}
