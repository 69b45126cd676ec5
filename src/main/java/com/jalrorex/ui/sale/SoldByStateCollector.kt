/*
 * Shows the sold-by toolbar action once an EmployeesUpdated state carries a non-null employee
 * list; other states, null lists, or a menu without that item leave it unchanged.
 */
package com.jalrorex.ui.sale

import ban.card.payanywhere.R
import kotlinx.coroutines.flow.FlowCollector

class SoldByStateCollector(private val fragment: SellFragment) : FlowCollector<SoldByUiState> {
    override suspend fun emit(soldByState: SoldByUiState) {
        when (soldByState) {
            is EmployeesUpdated -> {
                val employeesList = soldByState.employeesList
                if (employeesList != null) {
                    fragment.binding.toolbar.menu.findItem(R.id.action_sold_by)?.isVisible = true
                }
            }
        }
    }
}
