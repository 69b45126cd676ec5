/*
 * Builds the UI state for the category editor, which lists kitchen displays and printers a
 * category can be routed to, each marked as selected or not. Everything depends on
 * settingsApi.qsrMode. When it is off, the state is an immediate CategoryState with empty lists.
 * When it is on, the state starts as Loading and is replaced only after refreshDisplaysAndPrinters
 * loads both lists on the IO dispatcher. The two change flags are separate mutable state whose
 * reads and writes are logged.
 */
package com.jalrorex.ui.inventory

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.j256.ormlite.dao.Dao
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.model.Category
import com.jalrorex.core.log.NABLog
import com.jalrorex.di.util.LegacyKoinProvider
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.kds.displayselect.SelectableKitchenDisplay
import com.jalrorex.kds.model.KitchenDisplay
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.presentation.views.qsrprinters.SelectablePrinter
import com.jalrorex.printer.interfaces.IPrinterApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddCategoryViewModel(
    context: Context,
    dispatchers: CoroutineDispatchers,
    private val settingsApi: SettingsApi,
    private val kitchenDisplayDao: Dao<KitchenDisplay, Long>,
    private val category: Category?,
    val printerApi: IPrinterApi
) : BaseViewModel<AddCategoryUiState>(context, dispatchers) {

    companion object {
        val TAG = AddCategoryViewModel::class.simpleName
    }

    /**
     * Plain flag with no effect inside this class. Both its getter and its setter log under TAG.
     */
    var isKdsChangeDetected = false
        get() {
            NABLog.d(TAG, "KdsChange - is KDS change detected?: $field")
            return field
        }
        set(value) {
            NABLog.d(TAG, "KdsChange - Performing KDS update: $value")
            field = value
        }

    var isPrinterChangeDetected = false
        get() {
            NABLog.d(TAG,"is Printer change detected? ${field}")
            return field
        }
        set(value) {
            NABLog.d(TAG, " Performing Printer update: $value")
            field = value
        }

    override fun initialState(): AddCategoryUiState {
        // if qsrMode is true - send Loading status (the selectables of KDS and
        // printers are populated by refreshDisplaysAndPrinters) else
        // send CategoryState with empty Selectable lists
        return if (settingsApi.qsrMode) Loading.INSTANCE
        else CategoryState(
            displays = emptyList(),
            printers = emptyList()
        )
    }

    /**
     * Returns without touching state when QSR mode is off, so the initial CategoryState with empty
     * lists remains.
     */
    fun refreshDisplaysAndPrinters() {

        if (!settingsApi.qsrMode) {
            NABLog.d(TAG,"QSR mode disabled, not refreshing kitchen displays and printers")
            return
        }

        viewModelScope.launch {
            val selectableKDS = withContext(dispatchers.io) {
                // let also runs when category is null, in which case categoryDisplays is null and
                // every display is unselected.
                category?.kitchenDisplays
                    .let { categoryDisplays ->
                        kitchenDisplayDao.queryForAll()
                            .orEmpty()
                            .sortedBy { it.name }
                            .map {
                                // A display is selected when the category's list contains its
                                // identifier. For example, a list holding 7 marks only the display
                                // whose identifier is 7. Displays are sorted by name first.
                                SelectableKitchenDisplay(
                                    it,
                                    categoryDisplays?.contains(it.identifier) == true
                                )
                            }
                    }
            }

            // This lookup starts only after the display lookup returns, because the two
            // withContext calls run one after the other. Printers keep the order of
            // availableQsrPrinters and are not sorted.
            val selectablePrinters = withContext(dispatchers.io) {
                category?.printers
                    .let { categoryPrinters ->
                        printerApi.availableQsrPrinters
                            .map {
                                SelectablePrinter(
                                    it,
                                    categoryPrinters?.contains(
                                        if (it.isBuiltInPrinter) LegacyKoinProvider.deviceUtil.getDeviceSerialNumber()
                                        else it.macAddress
                                    ) == true
                                )
                            }
                    }
            }

            // A single state update is made after both lists are ready, so the UI goes straight
            // from Loading to a complete CategoryState.
            updateUiState {
                CategoryState(
                    displays = selectableKDS,
                    printers = selectablePrinters
                )
            }
        }
    }

}
