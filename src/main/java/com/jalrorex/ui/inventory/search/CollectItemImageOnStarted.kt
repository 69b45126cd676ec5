/*
 * Reloads the item image each time the fragment reaches STARTED and cancels the load when it drops
 * below STARTED. The run call stays suspended until the fragment is destroyed.
 */
package com.jalrorex.ui.inventory.search

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import java.io.File

internal class CollectItemImageOnStarted(
    private val fragment: ItemSearchFragment,
    private val file: File?
) {
    suspend fun run() = fragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
        LoadItemImageAction(fragment, file).run()
    }
}
