/*
 * Holds a paged customer list for the customer screen and publishes it through updateUiState.
 * refresh checks connectivity and can reset the list. It then starts either a search or an
 * all-customers fetch on the IO dispatcher, and the result goes to handleResponse on the main
 * dispatcher. handleResponse replaces or appends to customers depending on isListAppend. An empty
 * page sets receivedAllCustomers so later refreshes stop early. searchCustomers stores the query
 * and always forces a clearing refresh.
 */
package com.jalrorex.ui.customer

import android.content.Context
import androidx.lifecycle.viewModelScope
import ban.card.payanywhere.R
import com.jalrorex.api.helpers.CustomersHelper
import com.jalrorex.api.interfaces.CustomerInterface
import com.jalrorex.api.model.Customer
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.usecase.customer.CustomerSearchUseCase
import com.jalrorex.presentation.usecase.customer.GetAllCustomerUseCase
import com.jalrorex.presentation.viewmodels.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CustomerListViewModel(
    context: Context,
    coroutineDispatchers: CoroutineDispatchers,
    private val getAllCustomerUseCase: GetAllCustomerUseCase,
    private val searchCustomerUseCase: CustomerSearchUseCase,
    private val connectivityVerifier: ConnectivityVerifier,
    private val customersHelper: CustomerInterface
) : BaseViewModel<CustomerListState>(context, coroutineDispatchers) {

    /**
     * When null or empty, refresh fetches all customers instead of running a search.
     */
    private var searchQuery: String? = null

    /**
     * Holds the most recent fetch; it is cancelled only by a clearing refresh.
     */
    private var loadJob: Job? = null

    companion object {
        val TAG = CustomerListViewModel::class.java.name
    }

    /**
     * This same list instance is passed as matchingCustomerList, so the UI state and this view
     * model share one mutable list.
     */
    val customers: MutableList<Customer> = mutableListOf()

    /**
     * Set when a fetch returns an empty list and reset only by a clearing refresh; while set,
     * refresh returns without fetching.
     */
    var receivedAllCustomers = false
        private set

    /**
     * One-shot flag: handleResponse resets it after every non-empty result, so callers must set it
     * again before each page they want appended.
     */
    var isListAppend = false

    var filterValidContactInfo: Boolean = false

    fun handleResponse(result: List<Customer>?) {
        NABLog.d(TAG, "Handling response($result). isListAppend=$isListAppend")
        when {
            // A null result returns before any state update, so the progress dialog shown by
            // refresh is not dismissed here.
            result == null -> {
                NABLog.d(TAG,"Customer fetch result is null")
                return
            }
            result.isNotEmpty() -> {
                if (!isListAppend) {
                    NABLog.d(TAG, "Clearing customers...")
                    customers.clear()
                }
                // Example: isListAppend true and 10 results means the 10 are added to the existing
                // list, and the next page replaces the list unless the flag is set again.
                isListAppend = false
                customers.addAll(result)
            }
            else -> {
                NABLog.d(TAG,"Received all customers!")
                receivedAllCustomers = true
            }
        }

        // Also runs for an empty result, so an exhausted list still dismisses the dialog and
        // reports an update.
        updateUiState { copy(
            matchingCustomerList = customers,
            processingContent = DialogContent.DismissDialogContent,
            isListUpdated = true,
            isInternetAvailable = true
        )}
    }

    override fun onCleared() {
        (customersHelper as? CustomersHelper)?.clearCustomerListState()
    }

    @JvmOverloads
    fun refresh(clearCurrent: Boolean = false) {
        NABLog.d(TAG, "refresh(clear=$clearCurrent)")
        // Stops an older fetch before the list is reset, so its result does not land in the new
        // list.
        if (clearCurrent) loadJob?.cancel()
        updateUiState { copy(
            processingContent = DialogContent.ProgressDialogContent(stringRes(R.string.loading)),
            isListUpdated = false
        )}

        // When offline, the dialog is dismissed and the list, query and flags stay as they were.
        if (!connectivityVerifier.isConnectedToInternet) {
            updateUiState { copy(
                processingContent = DialogContent.DismissDialogContent,
                isListUpdated = false,
                isInternetAvailable = false
            ) }
            return
        }

        // Start over with an empty list when a clear is requested
        if (clearCurrent) {
            (customersHelper as? CustomersHelper)?.clearCustomerListState()
            NABLog.d(TAG, "refresh: clearing customer ${customers}")
            customers.clear()
            receivedAllCustomers = false
        }

        // Example: after an empty page, scrolling to load more only dismisses the dialog until a
        // clearing refresh resets this flag.
        if (receivedAllCustomers) {
            NABLog.d(TAG, "Already received all customers from API, ignoring request to load more customers")
            updateUiState { copy(
                processingContent = DialogContent.DismissDialogContent,
                isListUpdated = false,
                isInternetAvailable = true
            )}
            return
        }

        if (isNotNullAndNotEmpty(searchQuery)) {
            NABLog.d(TAG, "refresh: fetching customer with search string $searchQuery")
            // The lambda reads customers when it runs, so the page size depends on whether the
            // list is empty at that moment.
            loadJob = viewModelScope.launch(dispatchers.io) {
                val result = searchCustomerUseCase.run(
                    CustomerSearchUseCase.CustomerSearchUseCaseParams(
                        query = searchQuery ?: "",
                        // 25 while the list is still empty, 1 afterwards
                        minimumValidCustomers = if (customers.isNotEmpty()) 1 else 25,
                        filterValidContactInfo = filterValidContactInfo
                    )
                )
                // Switches back to main because handleResponse changes customers and the UI state.
                withContext(dispatchers.main) {
                    handleResponse(result)
                }
            }
        } else {
            NABLog.d(TAG, "refresh: fetching all customers")
            loadJob = viewModelScope.launch(dispatchers.io) {
                val result = getAllCustomerUseCase.run(
                    GetAllCustomerUseCase.GetAllCustomerUseCaseParams(
                        // 25 while the list is still empty, 1 afterwards
                        minimumValidCustomers = if (customers.isNotEmpty()) 1 else 25,
                        filterValidContactInfo = filterValidContactInfo
                    )
                )
                withContext(dispatchers.main) {
                    handleResponse(result)
                }
            }
        }
    }

    fun searchCustomers(query: String?) {
        searchQuery = query
        refresh(true)
    }

    fun setListUpdated(listUpdated: Boolean) {
        updateUiState { copy(isListUpdated = listUpdated) }
    }

    override fun initialState() = CustomerListState()
}
