/*
 * Holds one cart row that is either a priced sale item or a discount; each constructor sets type
 * to match the fields it fills and leaves the others null.
 */
package com.jalrorex.util.list

import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.Discount
import com.jalrorex.api.model.SaleTransactionItem

class CartListItem {

    var type: CartListItemType? = null
    var discount: Discount? = null
    var saleTransactionItem: SaleTransactionItem? = null
    var prices: List<DbPrices>? = null

    constructor(item: SaleTransactionItem, prices: List<DbPrices>) {
        this.type = CartListItemType.SaleItem
        this.saleTransactionItem = item
        this.prices = prices
    }

    constructor(discount: Discount) {
        this.type = CartListItemType.Discount
        this.discount = discount
    }
}
