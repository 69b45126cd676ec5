/*
 * Provides the employees a QSR sale can be credited to and records the one picked. A load runs
 * only when QSR mode allows overriding sold-by and the user is not a merchant cashier. It reads
 * employees on the IO dispatcher and puts CURRENT_EMPLOYEE first. It removes the logged-in user
 * and publishes EmployeesUpdated. Until then the state is an empty EmployeesUpdated.
 */
package com.jalrorex.ui.sale

import android.content.Context

import androidx.lifecycle.viewModelScope

import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.domain.user.UserRepository
import com.jalrorex.domain.user.model.CURRENT_EMPLOYEE
import com.jalrorex.domain.user.model.Employee
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.kds.transactionstate.QsrTransactionState
import com.jalrorex.presentation.viewmodels.BaseViewModel

import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent

class SoldByViewModel(
    context: Context,
    dispatchers: CoroutineDispatchers,
    private val settingsApi: SettingsApi,
    private val loginApi: LoginApi,
    private val userRepo: UserRepository,
    private val qsrTransactionState: QsrTransactionState
) : BaseViewModel<SoldByUiState>(context, dispatchers), KoinComponent {

    var soldBy: Employee? = null

    fun getSoldByList() {
        if (!settingsApi.qsrMode || !settingsApi.allowOverrideSoldBy || loginApi.isMerchantCashier)
            return

        viewModelScope.launch(dispatchers.io) {
            val soldByList = userRepo.getEmployees().toMutableList()
            // Employees [A, B] with B matching the logged-in user end up as [CURRENT_EMPLOYEE, A].
            soldByList.add(0, CURRENT_EMPLOYEE)
            updateUiState { this.excludeCurrentUser(soldByList) }
        }
    }

    /**
     * The receiver state is not read; a new EmployeesUpdated replaces it.
     */
    private fun SoldByUiState.excludeCurrentUser(employees: List<Employee>): SoldByUiState =
        employees
            .filterNot { it.id == loginApi.currentUser?.nabPk }
            .let { withoutCurrentEmployees ->
                EmployeesUpdated(withoutCurrentEmployees)
            }

    /**
     * The choice is stored both here and in the shared QSR transaction state, so the two always
     * match after this call.
     */
    fun updateSoldBy(employee: Employee) {
        soldBy = employee
        qsrTransactionState.soldBy = employee
    }

    override fun initialState(): SoldByUiState {
        return EmployeesUpdated()
    }
}
