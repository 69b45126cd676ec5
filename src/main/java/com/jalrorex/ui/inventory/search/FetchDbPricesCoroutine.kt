package com.jalrorex.ui.inventory.search

import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.SaleTransactionItem
import kotlinx.coroutines.withContext

/**
 * Loads the [DbPrices] for the price id of [item] on the IO dispatcher.
 */
internal suspend fun ItemSearchFragment.fetchDbPrices(item: SaleTransactionItem): DbPrices? =
    withContext(dispatchers.io) { mInventoryApi.getDbPriceByPk(item.priceId) }
