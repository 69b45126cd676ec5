/*
 * Hosts the add-to-cart fragment in an empty layout. When the launching intent carries an
 * inventory id, the item is fetched through the injected inventory API and wrapped, and its
 * primary key is handed to the fragment. Without an id, the fragment gets an empty bundle.
 */
package com.jalrorex.ui.sale

import android.os.Bundle
import ban.card.payanywhere.R
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.core.BaseActivity
import org.koin.java.KoinJavaComponent

/**
 * It is used for create AddItemToCartFragment and show all its content
 */
class AddItemToCartActivity: BaseActivity() {

    companion object {
        const val FRAGMENT_TAG = "addItemToCartFragment"
    }

    override fun onCreateActions() {
        setContentViewNoMargin(R.layout.empty_activity)

        val dbItem = intent.extras?.takeIf { it.containsKey("inventoryId") }?.getLong("inventoryId")
                ?.let {
                    val getItem = KoinJavaComponent.get<InventoryApi>(InventoryApi::class.java).getItem(it)
                    // A null lookup returns from onCreateActions via finish(), so no fragment is
                    // created for a missing item.
                    getItem?.let { item -> InventoryItem(item) } ?: return finish()
                }

        val fragment = AddItemToCartFragment()
        fragment.arguments = Bundle().apply {
            dbItem?.let {
                putLong("itemPK", it.pk)
            }
        }

        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment, FRAGMENT_TAG).commit()
    }
}
