/*
 * Shows the help screen. The activity sets a layout with a toolbar as its content and makes that
 * toolbar the action bar. It gives the toolbar a back icon that closes the activity, then loads a
 * new HelpFragment into the container.
 */
package com.jalrorex.ui.settings.help

import android.view.View
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.EmptyActivityWithToolbarBinding
import com.jalrorex.core.BaseActivity
import com.jalrorex.presentation.util.viewBinding

class HelpActivity : BaseActivity() {

    val binding by viewBinding { inflateBinding() }

    override fun onCreateActions() {
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        setTitle(R.string.help)
        binding.toolbar.setNavigationIcon(R.drawable.back_darkblue)
        // Back only finishes the activity; nothing is saved or cancelled first.
        binding.toolbar.setNavigationOnClickListener { onBackClick(it) }

        val helpFragment = HelpFragment()
        with(supportFragmentManager.beginTransaction()) {
            replace(R.id.fragmentContainer, helpFragment)
            commit()
        }
    }

    private fun inflateBinding() = EmptyActivityWithToolbarBinding.inflate(layoutInflater)

    private fun onBackClick(view: View) {
        finish()
    }
}
