package com.jalrorex.kds.displayselect.vm

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.viewModelScope
import com.j256.ormlite.dao.Dao
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.category.UploadKdsCategorySettingUseCase
import com.jalrorex.data.category.UploadKdsCategorySettingUseCaseParams
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.kds.displayselect.SelectableKitchenDisplay
import com.jalrorex.kds.manager.KitchenDisplayManager
import com.jalrorex.kds.model.KitchenDisplay
import com.jalrorex.presentation.viewmodels.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn

/**
 * ViewModel for handling logic to select a kitchen display from a list.  Kitchen displays are loaded from the local
 * database and from the discovery service while it is started.  The ViewModel takes care of merging the displays into
 * a single list for display to the user.  Selecting a display for categories uploads the category setting.
 *
 * @param ctx The context used to initialize the base viewmodel.
 * @param dispatchers The coroutine dispatchers
 * @param kdsManager KitchenDisplayManager for managing device discovery
 * @param kitchenDisplayDao The data access object for Kitchen Display persistence.
 * @param uploadKdsCategorySettingUseCase The use case for uploading category settings.
 */
class KitchenDisplaySelectViewModel(
    ctx: Context,
    dispatchers: CoroutineDispatchers,
    private val kdsManager: KitchenDisplayManager,
    private val kitchenDisplayDao: Dao<KitchenDisplay, Long>,
    private val uploadKdsCategorySettingUseCase: UploadKdsCategorySettingUseCase,
) :
    BaseViewModel<KitchenDisplaySelectUiState>(context = ctx, dispatchers = dispatchers) {

    // Displays found by the discovery service, without consecutive duplicates.
    private val displaysFlow = kdsManager.discoveredDisplays()
        .distinctUntilChanged()
        .flowOn(dispatchers.compute)

    // Discovery service job for collecting merged Discovered and local displays.
    private var discoveryJob: Job? = null

    // The state of discovery.  Just used to decide whether a discovery start or stop is ignored.
    private var discoveryState: DiscoveryState = DiscoveryState.None

    /**
     * Moves the state to loading.
     */
    private fun KitchenDisplaySelectUiState.toLoadingState(): KitchenDisplaySelectUiState {
        return Loading
    }

    /**
     * Updates the state with the provided KitchenDisplays
     */
    private fun KitchenDisplaySelectUiState.withDisplays(displays: List<SelectableKitchenDisplay>): KitchenDisplaySelectUiState {
        return DisplaysUpdated(
            displays = displays,
        )
    }

    private fun KitchenDisplaySelectUiState.withUploadResults(successful: Boolean): KitchenDisplaySelectUiState {
        return UploadAllCategoriesResults(successful)
    }

    /**
     * Initializes viewmodel with Kitchen Displays
     */
    fun initializeDisplays() {
        // Loading is set before the query, so the discovery merge leaves the state alone until the
        // stored displays arrive.
        updateUiState { toLoadingState() }
        viewModelScope.launch {
            val displays = withContext(dispatchers.io) {
                // Every stored display starts with the flag set to true. Displays that only come
                // from discovery get false in combineDisplays.
                kitchenDisplayDao.queryForAll()
                    .map { SelectableKitchenDisplay(it, true) }
            }
            updateUiState { withDisplays(displays) }
        }
    }

    override fun onCleared() {
        try {
            // Discovery is cancelled with a direct call rather than a coroutine, because the
            // ViewModel is being torn down and launched work may never run. Any throwable is
            // swallowed so teardown always reaches super.onCleared().
            kdsManager.cancelDiscoveryNow()
        } catch (e: Throwable) {
            // Failures while cancelling discovery are ignored.
        }
        // The collector is cancelled and cleared so it no longer writes states for a cleared
        // ViewModel.
        discoveryJob?.cancel()
        discoveryJob = null
        discoveryState = DiscoveryState.Stopped
        super.onCleared()
    }

    /**
     * We start the discovery service via KitchenDisplayManager.
     */
    fun startDiscovery() {
        // Repeated starts are skipped only when discoveryState is Started. That value is read here
        // but is not assigned in this class.
        if (discoveryState == DiscoveryState.Started) {
            NABLog.d(TAG, "Ignoring Discovery start as it is already started")
            return
        }
        // The collecting job is created only once. Later starts reuse it and only ask the manager
        // to start discovery again.
        if (discoveryJob == null) {
            discoveryJob = viewModelScope.launch {
                // Because _uiState is one of the inputs, every state this collector writes is fed
                // back into combine and merged again with the latest discovered list.
                combine(
                    _uiState,
                    displaysFlow
                ) { currentState, displayInformation ->
                    NABLog.d(TAG, "Combining(state:$currentState, displays:$displayInformation")
                    // Discovered displays are merged only once the state is DisplaysUpdated, that
                    // is after initializeDisplays has loaded them. Loading and upload-result
                    // states pass through unchanged.
                    when (currentState) {
                        is DisplaysUpdated -> DisplaysUpdated(
                            combineDisplays(currentState.displays, displayInformation)
                        )
                        else -> currentState
                    }
                }
                    .collect { newState -> updateUiState { newState } }
            }
        }
        viewModelScope.launch {
            kdsManager.startDiscovery()
        }
    }

    /**
     * Transforms the provided displays in the display state and the discovered display information into an updated list.
     */
    @VisibleForTesting
    fun combineDisplays(
        stateDisplays: List<SelectableKitchenDisplay>,
        discoveredDisplays: List<KitchenDisplay>,
    ): List<SelectableKitchenDisplay> {
        val results: MutableList<SelectableKitchenDisplay> = mutableListOf()
        // Only discovered displays go into the result, so a stored display not reported by
        // discovery is dropped from the merged list. Displays are matched by identifier.
        discoveredDisplays.forEach { discoveredDisplay ->
            stateDisplays.firstOrNull { stateDisplay -> discoveredDisplay.identifier == stateDisplay.kitchenDisplay.identifier }
                ?.let {
                    // A display whose discovered data differs from the stored entry is rebuilt
                    // with the flag set to false. An identical one keeps its existing entry, flag
                    // included.
                    if (discoveredDisplay != it.kitchenDisplay) {
                        results.add(SelectableKitchenDisplay(discoveredDisplay, false))
                    } else {
                        results.add(it)
                    }
                }
                ?: results.add(SelectableKitchenDisplay(discoveredDisplay, false))
        }
        // Sorting by name keeps the order stable whatever order discovery reports displays in.
        return results.sortedBy { it.kitchenDisplay.name }
    }

    /**
     * Stop the discovery flow.
     */
    fun stopDiscovery() {
        // A stop is skipped only once onCleared has set the state to Stopped.
        if (discoveryState == DiscoveryState.Stopped) {
            NABLog.d(TAG, "Ignoring Discovery stop as it is already stopped")
            return
        }
        viewModelScope.launch {
            kdsManager.stopDiscovery()
        }
    }

    companion object {

        private val TAG = KitchenDisplaySelectViewModel::class.java.name

    }

    /**
     * Uploads all categories for the provided kitchen display.
     * @param kdsId identifier of the selected kitchen display
     */
    fun updateCategoriesPreference(kdsId: String) {
        // The upload runs on the IO dispatcher. Only the state update is switched back to the main
        // dispatcher.
        viewModelScope.launch(dispatchers.io) {
            val results = uploadKdsCategorySettingUseCase.run(UploadKdsCategorySettingUseCaseParams(
                kdsId = kdsId
            ))
            withContext(dispatchers.main) {
                updateUiState { withUploadResults(results) }
            }
        }
    }

    override fun initialState(): KitchenDisplaySelectUiState {
        // Loading is also the starting state, so nothing is merged until initializeDisplays
        // completes.
        return Loading
    }

    /**
     * Indicates states of discovery
     */
    sealed class DiscoveryState {

        data object None : DiscoveryState()

        data object Started : DiscoveryState()

        data object Stopped : DiscoveryState()

    }
}
