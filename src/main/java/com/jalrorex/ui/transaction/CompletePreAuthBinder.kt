package com.jalrorex.ui.transaction

import android.view.View
import ban.card.payanywhere.databinding.FragmentCompletePreauthBinding

/**
 * Stateless function object that binds an already inflated view to its generated binding; one
 * shared instance serves every caller.
 */
internal class CompletePreAuthBinder : (View) -> FragmentCompletePreauthBinding {
    override fun invoke(p1: View): FragmentCompletePreauthBinding {
        return FragmentCompletePreauthBinding.bind(p1)
    }

    companion object {
        // Single shared binder, handed out on every call
        private val INSTANCE = CompletePreAuthBinder()

        fun instance(): CompletePreAuthBinder {
            return INSTANCE
        }
    }
}
