/*
 * Backs a single-choice list of comparison options where each row shows an option's name and a
 * check mark when it is selected. A tap clears every selection, selects the tapped option and
 * redraws all rows. The options list is the adapter's backing list, so the selection flags set on
 * it are what getView and getSelectedOption read.
 */
package com.jalrorex.presentation.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.jalrorex.core.log.NABLog
import com.jalrorex.panywhere.presentation.databinding.NativeReportsOptionsLayoutBinding
import com.jalrorex.presentation.viewmodels.nativereports.NativeReportsComparisonViewModel

class NativeReportsComparisonOptionsAdapter(
    context: Context,
    val options: ArrayList<NativeReportsComparisonViewModel.NativeReportsComparisonOption>
) :
    ArrayAdapter<NativeReportsComparisonViewModel.NativeReportsComparisonOption>(context, 0, options) {

    companion object {
        private const val logTag = "NativeReportsComparison"

        private fun onOptionClick(
            adapter: NativeReportsComparisonOptionsAdapter,
            option: NativeReportsComparisonViewModel.NativeReportsComparisonOption,
            binding: NativeReportsOptionsLayoutBinding,
            view: View
        ) {
            adapter.deselectAll()
            // deselectAll has just cleared this flag, so the toggle always leaves the tapped
            // option selected, and tapping it again keeps it selected.
            option.isSelected = !option.isSelected
            binding.optionSelected.visibility = if (option.isSelected) View.VISIBLE else View.GONE
            adapter.notifyDataSetChanged()
        }
    }

    private fun deselectAll() {
        options.forEach { it.isSelected = false }
    }

    /**
     * Returns null when nothing has been selected yet.
     */
    fun getSelectedOption() = options.firstOrNull { it.isSelected }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val binding = convertView?.let { NativeReportsOptionsLayoutBinding.bind(it) } ?: run {
            NativeReportsOptionsLayoutBinding.inflate(LayoutInflater.from(context), parent, false)
        }

        val option = getItem(position)
        if (option != null) {
            binding.optionText.text = option.displayName
            binding.optionSelected.visibility = if (option.isSelected) View.VISIBLE else View.GONE
            // The listener is reset on every call because a reused row can show a different
            // position.
            binding.root.setOnClickListener { onOptionClick(this, option, binding, it) }
        } else {
            NABLog.d(logTag, "Item option is null")
        }

        return binding.root
    }
}
