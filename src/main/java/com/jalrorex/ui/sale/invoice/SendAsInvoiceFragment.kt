/*
 * Collects customer, due date, invoice details and optional recurring-series settings for sending
 * the current sale as an invoice, and submits them through the injected view model. Field edits,
 * date pickers, and event-bus events for customer, frequency and end-of-series choices update
 * fragment fields and then re-run isFormValid to enable or disable the send button. On send, the
 * form and recurring checks run, and a new customer is created first unless the selected one still
 * matches either entered name. handleResponse then continues to sendInvoice once creation returns.
 * The view model's states and effects are handled by UiStateCollector and ViewEffectCollector,
 * which reach into this fragment's internal members.
 */
package com.jalrorex.ui.sale.invoice

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.DatePicker
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentSendInvoiceBinding
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.Util
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.RecurringInvoice
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.core_ui.util.CommonDialogCreator
import com.jalrorex.domain.common.UserActions
import com.jalrorex.enums.RecurringEndSeriesMode
import com.jalrorex.events.CustomerSelectedEvent
import com.jalrorex.events.EndSeriesSelectedEvent
import com.jalrorex.events.RepeatFrequencySelectedEvent
import com.jalrorex.presentation.util.formatAsPhoneNumber
import com.jalrorex.presentation.util.isInteger
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.tasks.customer.CreateCustomerResult
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.transactionstate.TransactionState
import com.jalrorex.ui.customer.CustomerListActivity
import com.jalrorex.ui.customer.CustomerListDialogFragment
import com.jalrorex.ui.customer.CustomerSearchFragment
import com.jalrorex.ui.customer.promptShouldUpdateCustomer
import com.jalrorex.util.Consts
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

/**
 * Acts as the task callback for customer creation: createCustomer reports progress through
 * taskStart and taskComplete and the outcome through handleResponse. The event-bus subscription
 * lasts from onCreateView to onDestroyView.
 */
class SendAsInvoiceFragment : BaseDialogFragment(), TaskCallBackWithResponse {

    /**
     * Set only by newInstance and shown unchanged in amountDueTV; it is not parsed here.
     */
    private var amountDue = EMPTY_STRING
    private val binding by viewBinding(FragmentSendInvoiceBinding::bind)
    private val transactionState: TransactionState by inject()
    private val viewModel: SendAsInvoiceViewModel by inject()
    private val settingsApi: SettingsApi by inject()
    /**
     * Internal so ViewEffectCollector can pass it to dialog content; it is also added as a
     * view-lifecycle observer in onViewCreated.
     */
    internal val dialogCreator: CommonDialogCreator by inject()

    /**
     * Null until a customer is picked or created; sendInvoice sends nothing while it is null, and
     * sendOrCreateCustomer compares its names with the edit texts.
     */
    private var selectedCustomer: Customer? = null
    /**
     * Holds the end date in MM/dd/yy form as stored by the end-series event handler;
     * computeRecurringEndDate converts it back to yyyy-MM-dd.
     */
    private var endDate = EMPTY_STRING
    /**
     * Occurrence count kept as text; an empty value means no end-after-count choice is stored.
     */
    private var occurrences = EMPTY_STRING
    /**
     * Frequency text as received from the picker event; sendInvoice splits it on a space into a
     * number and a unit, so "2 Weeks" becomes 2 and Weeks.
     */
    private var repeatFrequency = EMPTY_STRING
    /**
     * Must match one of the unit constants exactly, since computeRecurringEndDate compares it
     * case-sensitively.
     */
    private var repeatUnit = EMPTY_STRING
    /**
     * Derived in sendInvoice before computeRecurringEndDate reads it; zero gives a span of 0, so
     * an after-count series ends on its start date.
     */
    private var repeatInterval = 0
    /**
     * Must be non-empty for isFormValid to pass; filled either by resolveDueDate for preset
     * choices or by startDateListener as unpadded year-month-day text from the picker.
     */
    private var dueDate = EMPTY_STRING
    /**
     * Written by UiStateCollector when a send succeeds and shown in its success alert.
     */
    internal var successMessage = EMPTY_STRING
    /**
     * Parsed from the recurring start label in sendInvoice and used as the base for after-count
     * end dates.
     */
    private var startDate: Date? = null
    private var endSeriesMode: RecurringEndSeriesMode? = null
    /**
     * Receives the due-date picker's result and writes it into dueDate and selectedDateView.
     */
    private var startDateListener: DatePickerDialog.OnDateSetListener? = null
    /**
     * Receives the recurring start-date picker's result and writes it, in MM/dd/yy form, to
     * recurringStartDateTV.
     */
    private var endDateListener: DatePickerDialog.OnDateSetListener? = null
    /**
     * Read once when the fragment object is constructed; it hides the toolbar close action and
     * makes an invoice number required unless a recurring series is on.
     */
    private var customInvoiceNumbering = settingsApi.customInvoiceNumberingRequiredEnabled

    /**
     * Opens the picker for the recurring start date on the captured day with earlier days blocked
     * through minDate; the chosen day goes to endDateListener.
     */
    private fun showStartDatePicker(year: Int, month: Int, day: Int, calendar: Calendar, view: View) {
        appendMappedUserAction(UserActions.ACTION_PICK_START_DATE)
        val datePickerDialog = DatePickerDialog(requireActivity(), endDateListener, year, month, day)
        datePickerDialog.datePicker.minDate = calendar.timeInMillis
        datePickerDialog.show()
    }

    /**
     * Captures the year, month, day and calendar once, so both pickers open on the day this setup
     * ran and block earlier days.
     */
    private fun setUpDueDateAndStartDatePickers() {
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]
        binding.dueDateSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, pos: Int, id: Long) {
                appendMappedUserAction(UserActions.ACTION_PICK_DUE_DATE)
                val dueDates = resources.getStringArray(R.array.invoice_due_dates)
                val chosenDueDateValue = parent.getItemAtPosition(pos).toString()
                // The last entry of the due-date array opens a picker instead of computing a date;
                // the other entries go through resolveDueDate.
                if (chosenDueDateValue == dueDates.last()) {
                    val datePickerDialog = DatePickerDialog(requireActivity(), startDateListener, year, month, day)
                    datePickerDialog.datePicker.minDate = calendar.timeInMillis
                    // Cancelling the picker moves the spinner back to its first entry, which
                    // re-enters this listener when the position changes.
                    datePickerDialog.setOnCancelListener { resetSpinnerSelection(parent, it) }
                    datePickerDialog.show()
                } else {
                    // Hides the custom date label, since a preset due date replaces any picked
                    // one.
                    binding.selectedDateView.isVisible = false
                    dueDate = resolveDueDate(chosenDueDateValue)
                }
                // Restyles the spinner's displayed item, its first child, after each selection
                // when it is a TextView.
                val itemSelectedView = parent.getChildAt(0)
                if(itemSelectedView is TextView) {
                    with(itemSelectedView) {
                        textSize = 14f
                        setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_gray))
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // Do nothing
            }
        }

        binding.startDateTv.setOnClickListener { showStartDatePicker(year, month, day, calendar, it) }
    }

    private fun resetSpinnerSelection(parent: AdapterView<*>, dialog: DialogInterface) {
        parent.setSelection(0)
    }

    /**
     * Must run before any picker opens, since each picker reads its listener field when it is
     * built and a null listener would drop the pick.
     */
    private fun setUpDateListeners() {
        startDateListener =
            DatePickerDialog.OnDateSetListener { _: DatePicker?, year: Int, month: Int, day: Int ->
                dueDate =
                    formatPickedDate(year, month, day)
                // Shows the long form, so a picked month index 2 and day 5 is stored as year-3-5
                // and displayed in MMM dd, yyyy form.
                with(binding.selectedDateView) {
                    this.isVisible = true
                    this.text = formatDisplayDate(dueDate, shortDate = false)
                }
            }
        endDateListener =
            DatePickerDialog.OnDateSetListener { _: DatePicker?, year: Int, month: Int, day: Int ->
                val pickedDate = formatPickedDate(year, month, day)
                binding.recurringStartDateTV.text = formatDisplayDate(pickedDate, shortDate = true)
            }
    }

    /**
     * Reparses a yyyy-MM-dd string and reformats it as MM/dd/yy when shortDate is true or as MMM
     * dd, yyyy otherwise, delegating both steps to Util.getDateFormatted.
     */
    private fun formatDisplayDate(pickedDate: String, shortDate: Boolean): String {
        val desiredFormat = if (shortDate) {
            DATE_FORMAT_SHORT
        } else {
            DATE_FORMAT_MEDIUM
        }
        return Util.getDateFormatted(pickedDate, DATE_FORMAT_ISO, desiredFormat)
    }

    /**
     * Turns the picker's zero-based month into a one-based month without zero padding, so month
     * index 0 and day 7 give year-1-7; formatDisplayDate then parses this with the yyyy-MM-dd
     * pattern.
     */
    private fun formatPickedDate(year: Int, month: Int, day: Int) = "${year}-${month + 1}-${day}"

    /**
     * Maps the first four due-date entries, compared case-insensitively, to today plus 0, 7, 14 or
     * 30 days; any other text yields an empty string, which keeps isFormValid false.
     */
    private fun resolveDueDate(selectedDate: String): String {
        val dueDateValues = resources.getStringArray(R.array.invoice_due_dates)
        val curDate = Date()
        return when {
            selectedDate.equals(dueDateValues[0], ignoreCase = true) -> Util.addDays(curDate, 0)
            selectedDate.equals(dueDateValues[1], ignoreCase = true) -> Util.addDays(curDate, 7)
            selectedDate.equals(dueDateValues[2], ignoreCase = true) -> Util.addDays(curDate, 14)
            selectedDate.equals(dueDateValues[3], ignoreCase = true) -> Util.addDays(curDate, 30)
            else -> EMPTY_STRING
        }
    }

    /**
     * One watcher is shared by the six edit texts, so any edit, including setText calls from
     * selectCustomer, re-checks the form and updates the send button.
     */
    private fun setUpTextWatchers() {
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Do nothing
            }

            override fun afterTextChanged(s: Editable) {
                updateSendButton()
            }
        }
        binding.run {
            firstNameEditText.addTextChangedListener(textWatcher)
            lastNameEditText.addTextChangedListener(textWatcher)
            emailAddressEditText.addTextChangedListener(textWatcher)
            this.invoiceNameEditText.addTextChangedListener(textWatcher)
            this.invoiceEditText.addTextChangedListener(textWatcher)
            phoneNumberEditText.addTextChangedListener(textWatcher)
        }
    }

    /**
     * Also installs the toolbar as the activity's support action bar; its navigation click calls
     * finishOrDismiss.
     */
    private fun setUpToolbar() {
        val toolbar = binding.toolbar
        toolbar.menu.clear()
        toolbar.visibility = View.VISIBLE
        toolbar.setTitle(R.string.send_as_invoice)
        toolbar.setTitleTextColor(ContextCompat.getColor(requireActivity(), R.color.navigation_drawer_gray))
        (activity as? AppCompatActivity)?.setSupportActionBar(toolbar)
        // With custom numbering the close icon is removed and the toolbar disabled until
        // updateInvoiceNumberingUi changes them when the recurring switch is toggled.
        if (customInvoiceNumbering) {
            toolbar.navigationIcon = null
            toolbar.isEnabled = false
        } else {
            toolbar.setNavigationIcon(R.drawable.close_darkblue)
        }

        toolbar.setNavigationOnClickListener {
            finishOrDismiss()
        }
    }

    /**
     * Watchers and date listeners are set up before the pickers and buttons that depend on them.
     */
    private fun setUpListeners() {
        setUpTextWatchers()
        setUpDateListeners()
        setUpDueDateAndStartDatePickers()

        with(binding) {
            customerLookUp.setOnClickListener {
                appendMappedUserAction(UserActions.ACTION_INVOICE_ADD_CUSTOMER)
                // Tablets get a dialog over this screen and phones a separate activity; apart from
                // the linked customer read in onViewCreated, a chosen customer reaches this
                // fragment only through onCustomerSelectedEvent.
                if (deviceUtil.isTablet()) {
                    CustomerListDialogFragment.newInstance(
                        true, false, false, true, false, true
                    ).show(
                        requireActivity().supportFragmentManager,
                        "CustomerListDialogFragment"
                    )
                } else {
                    startActivity(
                        Intent(activity, CustomerListActivity::class.java)
                            .putExtra("postCustomerPrimaryEmailAddress", true)
                            .putExtra("filterValidContactInfo", true)
                    )
                }
            }

            enableRecurringSeries.setOnCheckedChangeListener { _, isChecked ->
                appendMappedUserAction(UserActions.ACTION_CREATE_RECURRING_SERIES)
                // Turning the series on prefills the start label with today in MM/dd/yy; in both
                // directions the numbering UI and send button are refreshed, because a custom
                // invoice number is only required for non-recurring invoices.
                if (isChecked) {
                    recurringSeriesOptions.visibility = View.VISIBLE
                    recurringStartDateTV.text = LocalDate.now()
                        .format(DateTimeFormatter.ofPattern(DATE_FORMAT_SHORT)).toString()
                } else {
                    recurringSeriesOptions.visibility = View.GONE
                }
                updateInvoiceNumberingUi(customInvoiceNumbering, isChecked)
                updateSendButton()
            }

            endDateTv.setOnClickListener {
                appendMappedUserAction(UserActions.ACTION_PICK_END_DATE)
                // Passes the current end mode, end date and occurrences to the picker; on phones
                // the mode extra is added only when a mode exists, while date and occurrences are
                // always sent, possibly empty. The EndSeriesSelectedEvent subscriber stores the
                // new choice.
                if (deviceUtil.isTablet()) {
                    RecurringInvoiceEndPickerFragment.newInstance(
                        endSeriesMode, endDate, occurrences
                    ).show(requireActivity().supportFragmentManager, EMPTY_STRING)
                } else {
                    val intent =
                        Intent(activity, RecurringInvoiceEndPickerActivity::class.java).also {
                            val mode = endSeriesMode
                            if (mode != null) {
                                it.putExtra(
                                    "recurringEndMode",
                                    mode.toString()
                                )
                            }
                            it.putExtra("recurringEndDate", endDate)
                            it.putExtra(
                                "recurringEndOccurrences", occurrences
                            )
                        }
                    startActivity(intent)
                }
            }

            repeatSeriesTv.setOnClickListener {
                appendMappedUserAction(UserActions.ACTION_PICK_FREQUENCY)
                // Passes the current frequency text to the picker; the
                // RepeatFrequencySelectedEvent subscriber stores the new choice.
                if (deviceUtil.isTablet()) {
                    RecurringInvoiceRepeatPickerFragment.newInstance(repeatFrequency).show(
                        requireActivity().supportFragmentManager,
                        "RecurringInvoiceRepeatPickerFragment"
                    )
                } else {
                    startActivity(
                        Intent(activity, RecurringInvoiceRepeatPickerActivity::class.java)
                            .putExtra("recurringRepeatFrequency", repeatFrequency)
                    )
                }
            }

            sendButton.setOnClickListener {
                appendMappedUserAction(UserActions.ACTION_SEND_INVOICE)
                // Sending needs both checks; the send button's enabled state reflects only
                // isFormValid, so isRecurringValid is first applied here.
                if (isFormValid() && isRecurringValid()) {
                    sendOrCreateCustomer()
                } else {
                    showSnackBarMessage(R.string.invoice_toast_enter_customer)
                }
            }
            // Formats phone input as typed; the formatted length is what isContactValid compares
            // against the phone length constants.
            phoneNumberEditText.formatAsPhoneNumber()
        }
    }

    /**
     * Resets the recurring switch and hides its options, then computes the initial send-button
     * state; the tip option shows only when tips are enabled in settings.
     */
    private fun setUpViews() {
        with(binding) {
            amountDueTV.text = amountDue
            if (mSettingsApi.tipEnabled) {
                addTipsContainer.visibility = View.VISIBLE
            }
            enableRecurringSeries.isChecked = false
            recurringSeriesOptions.visibility = View.GONE
            updateSendButton()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = FragmentSendInvoiceBinding
            .inflate(inflater, container, false).root
        // Registered here and unregistered in onDestroyView, so picker and customer events reach
        // the fragment only while its view exists.
        eventBusWrapper.register(this)
        setTabletWindowSpecs()
        return view
    }

    /**
     * Setup runs before the linked customer is applied, so selectCustomer's setText calls reach
     * the text watchers and update the send button.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpToolbar()
        setUpViews()
        setUpListeners()
        collectUiStateAndViewEffects()
        
        // A customer already linked to the transaction is preselected and goes through the same
        // empty-customer check as a picked one.
        transactionState.linkedCustomer?.let(::selectCustomer)
        viewLifecycleOwner.lifecycle.addObserver(dialogCreator)
    }

    /**
     * UI states are collected only while the fragment is at least started, the default of
     * flowWithLifecycle; view effects are collected for as long as the view's lifecycle scope is
     * active.
     */
    private fun collectUiStateAndViewEffects() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState
                .flowWithLifecycle(lifecycle)
                .collect(UiStateCollector(this@SendAsInvoiceFragment))
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.viewEffects
                .collect(ViewEffectCollector(this@SendAsInvoiceFragment))
        }
    }

    /**
     * The invoice number is required only when custom numbering is on and no series is set; then
     * the alert is hidden and the toolbar close action removed. Otherwise the number is optional,
     * the alert shows and the close action is restored.
     */
    private fun updateInvoiceNumberingUi(isCustomNumberingEnabled: Boolean, isEnableRecurringSeries: Boolean) {
        if (isCustomNumberingEnabled && !isEnableRecurringSeries) {
            binding.invoiceEditText.hint = getString(R.string.invoice_numbering_enter_number)
            binding.customInvoiceNumberAlertTv.visibility = View.GONE
            binding.toolbar.navigationIcon = null
            binding.toolbar.isEnabled = false
        } else {
            binding.invoiceEditText.hint = getString(R.string.custom_invoice_number)
            binding.customInvoiceNumberAlertTv.visibility = View.VISIBLE
            binding.toolbar.setNavigationIcon(R.drawable.close_darkblue)
            binding.toolbar.isEnabled = true
        }
    }

    override fun onDestroyView() {
        eventBusWrapper.unregister(this)
        super.onDestroyView()
    }

    /**
     * Rejects a customer with no first name, last name, email or phone and closes the pickers;
     * otherwise copies the details into the form, filling and locking non-empty names and clearing
     * and unlocking empty ones.
     */
    private fun selectCustomer(customer: Customer) {
        if (customer.firstName.isEmpty() && customer.lastName.isEmpty()
            && customer.emails.isEmpty() && customer.phoneNumber.isEmpty()
        ) {
            NABLog.e(TAG, "Selected un-named customer! Rejecting selection")
            dismissCustomerPickers()
            return
        } else {
            NABLog.d(TAG, "Selected customer for invoice: $customer")
        }

        selectedCustomer = customer
        with(binding) {
            var shouldUpdateSend = false
            if (customer.firstName.isNotEmpty()) {
                firstNameEditText.setText(customer.firstName)
                firstNameEditText.isEnabled = false
            } else {
                firstNameEditText.setText("")
                firstNameEditText.isEnabled = true
            }

            if (customer.lastName.isNotEmpty()) {
                lastNameEditText.setText(customer.lastName)
                lastNameEditText.isEnabled = false
            } else {
                lastNameEditText.setText("")
                lastNameEditText.isEnabled = true
            }

            // Only the first email is used; if it is blank the field keeps the text it already
            // had.
            if (customer.emails.isEmpty()) {
                emailAddressEditText.setText("")
            } else {
                val primaryEmail = customer.emails[0]
                if (primaryEmail.isNotEmpty()) {
                    emailAddressEditText.setText(primaryEmail)
                    shouldUpdateSend = true
                }
            }

            if (customer.phoneNumber.isNotEmpty()) {
                phoneNumberEditText.setText(customer.phoneNumber)
                // For merchants flagged isCbdMerchant or isMJMerchant a phone alone can't make the
                // contact valid, matching isContactValid, so it does not set the refresh flag.
                if (!mSettingsApi.isCbdMerchant && !mSettingsApi.isMJMerchant) {
                    shouldUpdateSend = true
                }
            } else {
                phoneNumberEditText.setText("")
            }

            if (shouldUpdateSend) {
                updateSendButton()
            }
        }
    }

    /**
     * Dismisses each customer list or search fragment found in the activity's fragment manager,
     * whichever picker form was used.
     */
    private fun dismissCustomerPickers() {
        requireActivity().supportFragmentManager.fragments.forEach {
            when (it) {
                is CustomerListDialogFragment -> it.dismiss()
                is CustomerSearchFragment -> it.dismiss()
            }
        }
    }

    /**
     * Recurring off passes. Recurring on needs a frequency; then the end label decides: Never
     * passes, a label containing the occurrences text needs a count above zero, so "3" passes and
     * "0" fails, and any other non-empty label must form a valid range after the start label in
     * MM/dd/yy form. An empty end label passes.
     */
    private fun isRecurringValid(): Boolean {
        if (binding.enableRecurringSeries.isChecked && repeatFrequency.isBlank()) {
            return false
        }
        if (binding.enableRecurringSeries.isChecked
            && binding.recurringEndDateTV.text.toString().isNotEmpty()
        ) {
            if (binding.recurringEndDateTV.text.toString() == getString(R.string.never)) {
                return true
            }
            if (binding.recurringEndDateTV.text.toString().contains(getString(R.string.occurrences))) {
                val occur = occurrences.toIntOrNull()
                return occur != null && occur > 0
            }
        }
        return if (binding.enableRecurringSeries.isChecked
            && binding.recurringEndDateTV.text.toString().isNotEmpty()
        ) {
            Util.isDateRangeValid(
                binding.recurringStartDateTV.text.toString(),
                binding.recurringEndDateTV.text.toString(),
                DATE_FORMAT_SHORT
            )
        } else true
    }

    /**
     * Phone is valid when the formatted text has exactly one of the two allowed formatted lengths;
     * email is trimmed and must match the platform email pattern. Merchants flagged isMJMerchant
     * or isCbdMerchant need a valid email, others need email or phone.
     */
    private fun isContactValid(): Boolean {
        val phoneNumber = binding.phoneNumberEditText.text
        val phoneValid = (phoneNumber.length == Consts.MIN_FORMATTED_PHONE_NUMBER_LENGTH || phoneNumber.length == Consts.MAX_FORMATTED_PHONE_NUMBER_LENGTH)
        val email = binding.emailAddressEditText.text.trim()
        val emailValid =
            email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
        return if (mSettingsApi.isMJMerchant || mSettingsApi.isCbdMerchant) {
            emailValid
        } else emailValid || phoneValid
    }

    /**
     * Also sets error messages on the invoice fields, so each call from the text watcher can show
     * them. Those field checks run only after name, contact, due date and recurring choice pass,
     * and stop at the first failure in the order shown.
     */
    private fun isFormValid(): Boolean = with(binding) {
        val isNameMissing =
            firstNameEditText.text.isNullOrBlank() && lastNameEditText.text.isNullOrBlank()
        // With the series on, at least one of end date, occurrences or frequency must be set;
        // isRecurringValid checks them further at send time.
        val recurringEmpty =
            endDate.isEmpty() && occurrences.isEmpty() && repeatFrequency.isEmpty()
        // A recurring series doesn't require a custom invoice number, so an earlier error is cleared
        if (customInvoiceNumbering && binding.enableRecurringSeries.isChecked) {
            binding.invoiceEditText.error = null
        }
        if (isNameMissing || !isContactValid() || dueDate.isEmpty() ||
            (enableRecurringSeries.isChecked && recurringEmpty)
        ) {
            return false
        }
        // An invoice number of 50 or more characters is rejected, so 49 is the longest allowed.
        return if (invoiceNameEditText.text.isNullOrBlank()) {
            invoiceNameEditText.error = getString(R.string.invoice_name_required_message)
            false
        } else if (invoiceEditText.text.length >= MAX_INVOICE_NUMBER_LENGTH) {
            invoiceEditText.error = getString(R.string.invoice_invalid_length)
            false
        } else if (customInvoiceNumbering && !binding.enableRecurringSeries.isChecked && binding.invoiceEditText.text.toString().isBlank()) {
            // A blank number fails only when custom numbering is on and no recurring series is
            // set.
            invoiceEditText.error = getString(R.string.invoice_numbering_required_error)
            false
        } else true
    }

    /**
     * Enables sending from isFormValid alone, which may set field errors each time it runs.
     */
    private fun updateSendButton() {
        binding.sendButton.isEnabled = isFormValid()
    }

    /**
     * Returns an empty string when no end mode is set or the series is off. For the after mode the
     * span is interval times occurrences in the parsed unit, so 2 Weeks with 3 occurrences gives 6
     * weeks, added as 42 days to startDate. For the on-date mode the stored MM/dd/yy end date is
     * converted to yyyy-MM-dd; Never yields empty.
     */
    private fun computeRecurringEndDate(): String {
        if (endSeriesMode == null || binding.enableRecurringSeries.isChecked.not()) {
            return EMPTY_STRING
        }

        // A zero interval or a missing, non-numeric or zero count gives a span of 0;
        // repeatInterval and repeatUnit are read as last set by sendInvoice.
        val occurrencesInt = if (repeatInterval == 0 || occurrences.isEmpty()
            || !isInteger(occurrences) || occurrences.toInt() == 0
        ) {
            0
        } else repeatInterval * occurrences.toInt()

        // An unknown unit yields an empty end date.
        return when (endSeriesMode) {
            RecurringEndSeriesMode.AFTER ->
                when (repeatUnit) {
                    UNIT_DAYS -> Util.addDays(startDate, occurrencesInt)
                    UNIT_WEEKS -> Util.addDays(startDate, occurrencesInt * DAYS_PER_WEEK)
                    UNIT_MONTHS -> Util.addMonths(startDate, occurrencesInt)
                    UNIT_YEARS -> Util.addYears(startDate, occurrencesInt)
                    else -> EMPTY_STRING
                }
            RecurringEndSeriesMode.ON_DATE ->
                Util.getDateFormatted(endDate, DATE_FORMAT_SHORT, DATE_FORMAT_ISO)
            else -> EMPTY_STRING
        }
    }

    /**
     * Shows the processing dialog while customer creation runs; taskComplete closes it.
     */
    override fun taskStart() {
        showProcessingDialog(R.string.processing)
    }

    override fun taskCancelled() {
        // nothing to undo when the task is cancelled
    }

    override fun taskComplete() {
        closeProgressDialog()
    }

    /**
     * Builds the email list from the trimmed email field, leaving it empty when blank, and starts
     * customer creation with this fragment as the callback, so the outcome arrives in
     * handleResponse. Both flags are false on the first attempt and come from the update prompt
     * afterwards.
     */
    private fun submitWithCustomerCreation(
        promptForUpdate: Boolean,
        onlyCreateCustomer: Boolean
    ) =
        with(binding) {
            val emails = arrayListOf<String>()
            val primaryEmail = emailAddressEditText.text.toString().trim()
            if (primaryEmail.isNotEmpty()) {
                emails.add(primaryEmail)
            }
            createCustomer(
                this@SendAsInvoiceFragment, firstNameEditText.text.toString(),
                lastNameEditText.text.toString(), emails,
                phoneNumberEditText.text.toString(), promptForUpdate, onlyCreateCustomer
            )
        }

    /**
     * Reuses the selected customer when either its first or last name still matches the edit text,
     * so a picked customer whose last name was edited but whose first name is unchanged is sent as
     * is; otherwise a customer is created first.
     */
    private fun sendOrCreateCustomer() {
        with(binding) {
            if ((selectedCustomer != null
                  && selectedCustomer!!.firstName == firstNameEditText.text.toString()) ||
                (selectedCustomer != null
                        && selectedCustomer!!.lastName == lastNameEditText.text.toString())
            ) {
                sendInvoice()
            } else {
                submitWithCustomerCreation(false, false)
            }
        }
    }

    /**
     * Builds the recurring fields from the form, then asks the view model to create the receipt
     * for the selected customer, converting its ids to Int; without a selected customer nothing is
     * sent.
     */
    private fun sendInvoice() {
        var isAddTip = false
        var recurringStartDate = EMPTY_STRING
        with(binding) {
            // The customer tip choice counts only when the tip option is shown.
            if (addTipsContainer.isVisible) {
                isAddTip = enableCustomerAddTip.isChecked
            }

            if (enableRecurringSeries.isChecked) {
                if (repeatFrequency.isNotBlank()) {
                    // For "2 Weeks" this gives interval 2 and unit Weeks; a non-numeric first word
                    // leaves repeatInterval unchanged.
                    with(repeatFrequency.split(" ")) {
                        if (isInteger(this[0])) {
                            repeatInterval = this[0].toInt()
                        }
                        repeatUnit = this[1]
                    }
                }
                // The start label is parsed to a Date for computeRecurringEndDate and converted to
                // yyyy-MM-dd for the request; an empty label leaves both unset.
                if (recurringStartDateTV.text.isNotBlank()) {
                    val selectedStartDateFormatted = recurringStartDateTV.text.toString()
                    startDate = Util.changeDateFormat(selectedStartDateFormatted, DATE_FORMAT_SHORT)
                    selectedStartDateFormatted.let {
                        recurringStartDate = Util.getDateFormatted(
                            it, DATE_FORMAT_SHORT, DATE_FORMAT_ISO
                        )
                    }
                }
            }

            // Must follow the parsing above because it reads repeatInterval, repeatUnit and
            // startDate.
            val recurringEndDate = computeRecurringEndDate()
            // The unit is lowercased with the default locale for the request.
            val recurringInvoice =
                RecurringInvoice(
                    recurringStartDate,
                    recurringEndDate,
                    repeatInterval,
                    repeatUnit.lowercase(Locale.getDefault())
                )
            selectedCustomer?.let { customer ->
                viewModel.createReceipt(
                    invoiceNameEditText.text.toString(),
                    true,
                    dueDate,
                    customer.merchantCustomerId.toInt(),
                    customer.payAnywhereId.toInt(),
                    invoiceEditText.text.toString(),
                    enableRecurringSeries.isChecked,
                    recurringInvoice,
                    null, isAddTip,
                    mSettingsApi.serviceFeeEnabledPerCheckout
                )
            }
        }
    }

    /**
     * Clears the previous end choice before copying the new one, so switching mode leaves no old
     * date or count. The end date is parsed as yyyy-MM-dd and stored as MM/dd/yy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(endSeriesSelectedEvent: EndSeriesSelectedEvent) {
        with(binding) {
            endSeriesMode = null
            endDate = EMPTY_STRING
            occurrences = EMPTY_STRING

            endSeriesMode = endSeriesSelectedEvent.mode
            val selectedEndDate = endSeriesSelectedEvent.endDate
            if (!selectedEndDate.isNullOrEmpty()) {
                endDate = formatDisplayDate(selectedEndDate, shortDate = true)
            }
            val selectedOccurrences = endSeriesSelectedEvent.occurrences
            if (selectedOccurrences.isNotEmpty()) {
                occurrences = selectedOccurrences
            }

            // The label written here is what isRecurringValid later reads: a count gives the
            // occurrences text, a date gives the date, Never gives its text, and anything else
            // asks to pick a series. It changes only while the series is on, though the stored
            // values update regardless.
            if (enableRecurringSeries.isChecked) {
                if (endDate.isEmpty() && occurrences.isNotEmpty()) {
                    recurringEndDateTV.text = getString(R.string.occurrences_with_value, occurrences)
                } else if (endDate.isNotEmpty() && occurrences.isEmpty()) {
                    recurringEndDateTV.text = endDate
                } else if (endSeriesMode == RecurringEndSeriesMode.NEVER) {
                    recurringEndDateTV.setText(R.string.never)
                } else {
                    recurringEndDateTV.setText(R.string.pick_series)
                }
            }
            updateSendButton()
        }
    }

    /**
     * A null customer is rejected; both paths close any open customer picker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCustomerSelectedEvent(customerSelectedEvent: CustomerSelectedEvent) {
        val customer = customerSelectedEvent.customer
        if (customer == null) {
            NABLog.e(TAG, "Selected null customer! Rejecting selection")
            dismissCustomerPickers()
            return
        }
        selectCustomer(customer)
        dismissCustomerPickers()
    }

    /**
     * Stores the frequency even when the series is off but updates its label only when it is on; a
     * blank frequency shows the pick prompt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(repeatFrequencySelectedEvent: RepeatFrequencySelectedEvent) {
        with(binding) {
            repeatFrequency = repeatFrequencySelectedEvent.frequency
            if (enableRecurringSeries.isChecked) {
                if (repeatFrequency.isNotBlank()) {
                    recurringRepeatTV.text = repeatFrequency
                } else {
                    recurringRepeatTV.setText(R.string.pick_frequency)
                }
            }
            updateSendButton()
        }
    }

    /**
     * An existing customer triggers an update prompt: yes resubmits with promptForUpdate true and
     * onlyCreateCustomer false, no does the opposite. A returned customer becomes the selection
     * and the invoice is sent; otherwise a non-empty error is shown. Any other response type shows
     * a general error and is logged.
     */
    override fun handleResponse(response: Any) {
        if (response is CreateCustomerResult) {
            val (customer, errorMessage, customerAlreadyExists) = response

            if (customerAlreadyExists) {
                promptShouldUpdateCustomer(requireActivity()) {
                    submitWithCustomerCreation(it, it.not())
                }
            } else if (customer != null) {
                selectedCustomer = customer
                sendInvoice()
            } else if (errorMessage.isNotEmpty()) {
                showAlertDialog(getString(R.string.error), errorMessage)
            }
        } else {
            showAlertDialog(getString(R.string.error), getString(R.string.general_error))
            NABLog.breadcrumb("Couldn't cast to CreateCustomerResult, response was:$response")
        }
    }

    /**
     * The unit names must match the second word of the frequency text exactly; the date patterns
     * are shared by parsing and display.
     */
    companion object {
        private const val UNIT_DAYS = "Days"
        private const val UNIT_WEEKS = "Weeks"
        private const val UNIT_MONTHS = "Months"
        private const val UNIT_YEARS = "Years"
        private const val DAYS_PER_WEEK = 7

        private const val EMPTY_STRING = ""
        private const val MAX_INVOICE_NUMBER_LENGTH = 50

        private val TAG = SendAsInvoiceFragment::class.simpleName

        private const val DATE_FORMAT_SHORT = "MM/dd/yy"
        private const val DATE_FORMAT_MEDIUM = "MMM dd, yyyy"
        private const val DATE_FORMAT_ISO = "yyyy-MM-dd"

        /**
         * Copies amountDue into the field that setUpViews shows.
         */
        @JvmStatic
        fun newInstance(amountDue: String) = SendAsInvoiceFragment()
            .also { it.amountDue = amountDue }
    }
}
