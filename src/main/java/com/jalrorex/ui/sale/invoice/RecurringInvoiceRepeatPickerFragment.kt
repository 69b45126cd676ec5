/*
 * Lets the user pick how often a recurring invoice repeats, as an interval number plus a unit
 * chosen from a dropdown, and sends the choice out as one string. newInstance parses an incoming
 * "<interval> <unit>" string into two fields, and uses 1 Months when the string is blank.
 * onViewCreated then loads the unit labels from the frequency_selector array, prefills the views
 * from those fields, and wires up the toolbar and the dropdown. Dropdown position 0 hides the
 * interval row, and any other position shows it. A toolbar navigation click posts a
 * RepeatFrequencySelectedEvent on the default EventBus, unless the interval row is visible and its
 * field is empty.
 */
package com.jalrorex.ui.sale.invoice

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentRecurringRepeatPickerBinding

import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.events.RepeatFrequencySelectedEvent
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.viewBinding

import org.greenrobot.eventbus.EventBus

class RecurringInvoiceRepeatPickerFragment : BaseDialogFragment() {
    /**
     * Exposed to Java as a plain field. It is set to true on every toolbar navigation click,
     * including clicks that the empty-interval check rejects.
     */
    @JvmField
    var mIsBackPressed: Boolean = false
    /**
     * Both start empty and only newInstance fills them. An empty intervalValue makes setUpViews
     * hide the interval row.
     */
    private var intervalValue = ""
    private var unitValue = ""
    /**
     * Filled by loadFrequencyOptions from frequency_selector. The array needs at least four
     * entries, because indices 1 to 3 are read as the days, weeks and months labels.
     */
    private lateinit var frequencyList: Array<String>
    private lateinit var days: String
    private lateinit var weeks: String
    private lateinit var months: String
    internal val binding by viewBinding(FragmentRecurringRepeatPickerBinding::bind)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentRecurringRepeatPickerBinding.inflate(inflater, container, false)
        setTabletWindowSpecs()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? AppCompatActivity)?.setSupportActionBar(binding.toolbar)
        // loadFrequencyOptions must run before setUpViews, which reads the lateinit days, weeks
        // and months. Reading them earlier throws UninitializedPropertyAccessException.
        loadFrequencyOptions()
        setUpViews()
        setUpToolbar()
        setUpListeners()
    }

    private fun loadFrequencyOptions() {
        frequencyList = resources.getStringArray(R.array.frequency_selector)
        days = frequencyList[1]
        weeks = frequencyList[2]
        months = frequencyList[3]
    }

    private fun setUpViews() = with(binding) {
        // unitValue is matched by exact string equality against the resource labels. With the
        // defaults, the dropdown lands on position 3 only if frequency_selector[3] is exactly
        // Months, and any unmatched unit selects position 4.
        if (intervalValue.isNotEmpty()) {
            everyRL.visibility = View.VISIBLE
            when (unitValue) {
                days -> frequencyDropDown.setSelection(1)
                weeks -> frequencyDropDown.setSelection(2)
                months -> frequencyDropDown.setSelection(3)
                else -> frequencyDropDown.setSelection(4)
            }
            everyFrequencyET.setText(intervalValue)
            everyFrequencyValueTV.text = unitValue
        } else {
            everyRL.visibility = View.GONE
        }
    }

    private fun setUpToolbar() = with(binding) {
        toolbar!!.apply {
            visibility = View.VISIBLE
            setTitle(R.string.repeat)
            setNavigationIcon(R.drawable.close_darkblue)
            setNavigationOnClickListener {
                mIsBackPressed = true
                // Closing is blocked while the row is shown but the interval is empty. With the
                // row hidden (position 0), closing goes through even with no interval.
                if (everyRL.visibility == View.VISIBLE && everyFrequencyET.text.toString().isEmpty()) {
                    showAlertDialog(R.string.enter_frequency)
                } else {
                    setRecurringRepeatDetails()
                    everyFrequencyET.hideSoftKeyboard()
                    finishOrDismiss()
                }
            }
        }
    }

    private fun setUpListeners() = with(binding){
        frequencyDropDown.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
                // Position 0 clears both texts, so a later close posts a single space as the
                // frequency.
                if (position==0){
                    everyRL.visibility = View.GONE
                    everyFrequencyET.setText("")
                    everyFrequencyValueTV.setText("")
                }else{
                    everyRL.visibility = View.VISIBLE
                    // The unit text follows the dropdown label. For example, choosing position 2
                    // shows the weeks label beside the interval.
                    everyFrequencyValueTV.setText(adapterView.getItemAtPosition(position).toString())
                }
                (adapterView.getChildAt(0) as TextView).apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_SP,  14.0f);
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_gray));
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Joins interval and unit with one space. For example, "3" and "Months" give "3 Months", which
     * newInstance can split back into the same two fields.
     */
    fun setRecurringRepeatDetails() {
        EventBus.getDefault().post(
            RepeatFrequencySelectedEvent(
                binding.everyFrequencyET.text.toString() + " " + binding.everyFrequencyValueTV.text.toString()
            )
        )
    }

    companion object {
        private const val DEFAULT_INTERVAL = "1"
        private const val DEFAULT_UNIT = "Months"

        @JvmStatic
        fun newInstance(frequency: String): RecurringInvoiceRepeatPickerFragment {
            val fragment = RecurringInvoiceRepeatPickerFragment()

            // A blank string, including one made only of spaces, takes the defaults 1 and Months.
            if (frequency.isBlank()) {
                fragment.intervalValue = DEFAULT_INTERVAL
                fragment.unitValue = DEFAULT_UNIT
            } else {
                // Frequency text has the form "<interval> <unit>"
                val split = frequency.split(" ".toRegex()).filter { it.isNotBlank() }
                // Splitting on single spaces leaves empty tokens where spaces repeat, and the
                // filter drops them, so "2  Weeks" gives [2, Weeks]. With fewer than two tokens,
                // as with "2", both fields stay empty and the row starts hidden. Tokens after the
                // second are ignored.
                if (split.size >= 2) {
                    fragment.intervalValue = split[0]
                    fragment.unitValue = split[1]
                }
            }

            return fragment
        }
    }
}
