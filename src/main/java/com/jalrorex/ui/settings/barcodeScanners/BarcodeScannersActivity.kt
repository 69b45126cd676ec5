/*
 * Hosts the barcode scanner list screen: onCreateActions sets a toolbar layout as the content,
 * makes its back icon close the activity, and places the scanner list fragment in the container.
 */
package com.jalrorex.ui.settings.barcodeScanners

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.EmptyActivityWithToolbarBinding

import com.jalrorex.core.BaseActivity
import com.jalrorex.presentation.util.viewBinding

class BarcodeScannersActivity : BaseActivity() {
    private val binding by viewBinding { EmptyActivityWithToolbarBinding.inflate(layoutInflater) }
    override fun onCreateActions() {
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        with(binding) {
            toolbar.setNavigationIcon(R.drawable.back_darkblue)
            toolbar.setNavigationOnClickListener { finish() }
            // Replace removes any fragment already in the container, so only this newly created
            // instance is shown.
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragmentContainer, BarcodeScannersFragment())
                .commit()
        }
    }
}
