/*
 * Hosts the printers and cash drawer fragment under a toolbar whose back icon just finishes the
 * activity.
 */
package com.jalrorex.ui.settings.printer

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.EmptyActivityWithToolbarBinding
import com.jalrorex.core.BaseActivity
import com.jalrorex.presentation.util.viewBinding

class PrintersCashDrawerActivity : BaseActivity() {

    private val binding by viewBinding { EmptyActivityWithToolbarBinding.inflate(layoutInflater) }

    override fun onCreateActions() {
        setContentView(binding.root)

        val toolbar = binding.toolbar
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.back_darkblue)
        toolbar.setNavigationOnClickListener { finish() }

        supportFragmentManager.beginTransaction().also {
            // No restored fragment is looked up, so each call replaces the container with a fresh
            // fragment.
            it.replace(R.id.fragmentContainer, PrintersCashDrawerFragment())
            it.commit()
        }
    }
}
