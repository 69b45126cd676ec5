/*
 * Turns the fragment's root view into its generated view binding, exposed as a function object
 * with one shared instance.
 */
package com.jalrorex.ui.transaction

import android.view.View
import ban.card.payanywhere.databinding.FragmentCompletePreauthBinding

internal class CompletePreAuthBinder : (View) -> FragmentCompletePreauthBinding {
    /**
     * Each call binds afresh and the binder keeps no state, so one instance can serve every view.
     */
    override fun invoke(view: View): FragmentCompletePreauthBinding {
        return FragmentCompletePreauthBinding.bind(view)
    }

    companion object {
        // Single shared binder, handed out on every call
        private val INSTANCE = CompletePreAuthBinder()

        fun instance(): CompletePreAuthBinder {
            return INSTANCE
        }
    }
}
