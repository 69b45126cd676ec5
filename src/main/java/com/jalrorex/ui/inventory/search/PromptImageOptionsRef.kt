/*
 * Wraps the fragment's image-options prompt as a (View) -> Unit callback, passing the clicked view
 * through unchanged.
 */
package com.jalrorex.ui.inventory.search

import android.view.View

/**
 * Forwards view clicks to [ItemSearchFragment.promptImageOptions].
 */
internal class PromptImageOptionsRef(private val receiver: ItemSearchFragment) : (View) -> Unit {
    override fun invoke(view: View) = receiver.promptImageOptions(view)
}
