/*
 * Hosts ReceiptPreviewFragment in a toolbar layout: onCreateActions sets the inflated view as
 * content, installs the toolbar as the action bar with a close icon that finishes the activity,
 * then puts the fragment into fragmentContainer.
 */
package com.jalrorex.ui.settings.receipt

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.EmptyActivityWithToolbarBinding
import com.jalrorex.core.BaseActivity
import com.jalrorex.presentation.util.viewBinding

class ReceiptPreviewActivity : BaseActivity() {

    private val bindingDelegate = viewBinding { inflateBinding() }
    private val binding: EmptyActivityWithToolbarBinding by bindingDelegate

    override fun onCreateActions() {
        setContentView(binding.root)

        val toolbar = binding.toolbar
        setSupportActionBar(toolbar)
        toolbar.apply {
            setNavigationIcon(R.drawable.close_darkblue)
            setNavigationOnClickListener { closeOnNavigation() }
        }

        // Using replace rather than add leaves one preview fragment in the container.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, ReceiptPreviewFragment())
            .commit()
    }

    private fun inflateBinding() = EmptyActivityWithToolbarBinding.inflate(
        layoutInflater
    )

    private fun closeOnNavigation() {
        finish()
    }

}
