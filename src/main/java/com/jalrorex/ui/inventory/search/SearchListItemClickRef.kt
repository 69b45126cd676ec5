/*
 * Wraps the fragment's list item click handler as a (SearchListItem) -> Unit callback, forwarding
 * each clicked item unchanged.
 */
package com.jalrorex.ui.inventory.search

import com.jalrorex.util.list.SearchListItem

/**
 * Forwards list item clicks to [ItemSearchFragment.onSearchListItemClicked].
 */
internal class SearchListItemClickRef(private val receiver: ItemSearchFragment) : (SearchListItem) -> Unit {
    override fun invoke(item: SearchListItem) = receiver.onSearchListItemClicked(item)
}
