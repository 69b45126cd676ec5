/*
 * A SoldByUiState update carrying the employee list, which defaults to null.
 */
package com.jalrorex.ui.sale

import com.jalrorex.domain.user.model.Employee

data class EmployeesUpdated(val employeesList: List<Employee>? = null) : SoldByUiState
