/*
 * Keeps the stock screen's editable values (item list, tracking flags and whether quantities may
 * be fractional) and republishes them as a ManageStockData state after each change. Leaving the
 * screen takes two steps: the current items are published, then a BackPress view effect is posted.
 * isPopulateStockDetails records whether the latest values have been published. Each update method
 * clears it, so the next back request publishes again before leaving.
 */
package com.jalrorex.ui.inventory

import android.content.Context
import com.jalrorex.api.model.PriceWithStock
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.viewmodels.BaseViewModel

class ManageStockViewModel(
    context: Context,
    dispatchers: CoroutineDispatchers
) : BaseViewModel<ManageStockUiState>(context, dispatchers) {

    var stockItemList: List<PriceWithStock> = emptyList()
    var trackItem: Boolean = false
    var allowOutOfStock: Boolean = false

    /**
     * True once populateStockDetails has published the current values and no update has happened
     * since.
     */
    var isPopulateStockDetails: Boolean = false

    /**
     * Stored here but not part of the emitted state.
     */
    var isFractionalQuantity: Boolean = false

    fun initValues(
        stockItemList: List<PriceWithStock>,
        trackItem: Boolean,
        allowOutOfStock: Boolean,
        fractionalQuantity: Boolean
    ) {
        this.allowOutOfStock = allowOutOfStock
        this.trackItem = trackItem
        this.stockItemList = stockItemList
        this.isFractionalQuantity = fractionalQuantity
        NABLog.d(
            TAG,
            """initValues():
            stockItemList: $stockItemList
            trackItem: $trackItem
            allowOutOfStock: $allowOutOfStock
            "
            """.trimMargin()
        )
        updateUiState {
            withStockItems(
                stockItemList = stockItemList,
                trackItem = trackItem,
                allowOutOfStock = allowOutOfStock,
                state = this
            )
        }
    }

    override fun initialState(): ManageStockUiState = ManageStockData()

    fun populateStockDetails(items: List<PriceWithStock>) {
        NABLog.d(TAG, "populateStockDetails: $items")
        stockItemList = items
        // Set before setBackPress is called; otherwise setBackPress would call back into this
        // method without end.
        isPopulateStockDetails = true
        updateUiState { withCurrentState(model = this@ManageStockViewModel, state = this) }
        setBackPress()
    }

    /**
     * With nothing published yet, this goes through populateStockDetails, which sets the flag and
     * calls back here to post BackPress. So a single call publishes the state and then requests
     * leaving.
     */
    fun setBackPress() {
        if (!isPopulateStockDetails) {
            populateStockDetails(stockItemList)
        } else {
            postViewEffect(BackPress.INSTANCE)
        }
    }

    fun updateAllowOutOfStock(allowOutOfStock: Boolean) {
        // Clearing the flag makes the next back request publish the changed value first.
        isPopulateStockDetails = false
        this.allowOutOfStock = allowOutOfStock
        // if allowOutOfStock is true, then we must set trackItem as true too
        if (allowOutOfStock && !trackItem) {
            // Example: with trackItem false, enabling allowOutOfStock reaches this branch and sets
            // trackItem true, so both flags are true in the state. Disabling allowOutOfStock takes
            // the other branch and leaves trackItem as it was.
            trackItem = true
            this.allowOutOfStock = true
            updateUiState {
                withTrackItemAndAllowOutOfStock(
                    model = this@ManageStockViewModel,
                    allowOutOfStock = allowOutOfStock,
                    state = this
                )
            }
        } else {
            updateUiState {
                withAllowOutOfStock(
                    model = this@ManageStockViewModel,
                    allowOutOfStock = allowOutOfStock,
                    state = this
                )
            }
        }
    }

    fun updateStockDetailsState() {
        // Marks the values as unpublished without changing any of them, so the next back request
        // republishes the item list.
        isPopulateStockDetails = false
    }

    fun updateTrackItem(trackItem: Boolean) {
        this.trackItem = trackItem
        isPopulateStockDetails = false
        // The state takes all three values from the fields, so it also carries any earlier item or
        // flag changes.
        updateUiState { withTrackItem(model = this@ManageStockViewModel, state = this) }
    }

    private fun withAllowOutOfStock(
        model: ManageStockViewModel,
        allowOutOfStock: Boolean,
        state: ManageStockUiState
    ): ManageStockUiState = ManageStockData(
        stockItemList = model.stockItemList,
        trackItem = model.trackItem,
        allowOutOfStock = allowOutOfStock
    )

    private fun withCurrentState(
        model: ManageStockViewModel,
        state: ManageStockUiState
    ): ManageStockUiState = ManageStockData(
        stockItemList = model.stockItemList,
        trackItem = model.trackItem,
        allowOutOfStock = model.allowOutOfStock
    )

    private fun withStockItems(
        stockItemList: List<PriceWithStock>,
        trackItem: Boolean,
        allowOutOfStock: Boolean,
        state: ManageStockUiState
    ): ManageStockUiState = ManageStockData(
        stockItemList = stockItemList,
        trackItem = trackItem,
        allowOutOfStock = allowOutOfStock
    )

    private fun withTrackItem(
        model: ManageStockViewModel,
        state: ManageStockUiState
    ): ManageStockUiState = ManageStockData(
        stockItemList = model.stockItemList,
        trackItem = model.trackItem,
        allowOutOfStock = model.allowOutOfStock
    )

    private fun withTrackItemAndAllowOutOfStock(
        model: ManageStockViewModel,
        allowOutOfStock: Boolean,
        state: ManageStockUiState
    ): ManageStockUiState = ManageStockData(
        stockItemList = model.stockItemList,
        trackItem = model.trackItem,
        allowOutOfStock = allowOutOfStock
    )

    companion object {
        private val TAG = ManageStockViewModel::class.simpleName
    }
}
