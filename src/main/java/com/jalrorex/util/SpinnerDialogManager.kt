/*
 * Shows a modal dialog with a spinner for picking one Employee, listed by full name, and gives the
 * pick to a callback only when save is pressed. The selection listener keeps a local selected
 * employee in step with the list, and cancel just dismisses. Each call builds a fresh dialog and
 * binding.
 */
package com.jalrorex.util

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import ban.card.payanywhere.databinding.SoldByDialogBinding
import com.jalrorex.domain.user.model.Employee

class SpinnerDialogManager(private val context: Context) {

    fun showSpinnerDialog(
        items: List<Employee>,
        initialSelection: Employee? = null,
        onPositiveClick: (Employee) -> Unit
    ) {
        val builder = AlertDialog.Builder(context)
        val binding: SoldByDialogBinding = SoldByDialogBinding.inflate(LayoutInflater.from(context))
        builder.setView(binding.root)

        val dialog: AlertDialog = builder.create()

        val adapter = ArrayAdapter(
            context,
            android.R.layout.simple_spinner_item,
            items.map(Employee::fullName)
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.soldBySpinner.adapter = adapter

        // Employees are matched by id. An unknown selection makes indexOfFirst return -1, which is
        // raised to 0 so the first employee is used.
        val initEmployeePosition = initialSelection?.let { selection ->
            items.indexOfFirst { it.id == selection.id }.coerceAtLeast(0)
        } ?: 0
        // This indexing throws on an empty list, so items must hold at least one employee.
        var selectedItem: Employee? = items[initEmployeePosition]
        binding.soldBySpinner.setSelection(initEmployeePosition)

        binding.soldBySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The adapter lists names in the same order as items, so the spinner position
                // indexes items directly.
                selectedItem = items[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        binding.saveSoldByButton.setOnClickListener {
            // The callback runs before the dialog is dismissed.
            selectedItem?.let { onPositiveClick(it) }
            dialog.dismiss()
        }

        binding.cancelButton.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }
}
