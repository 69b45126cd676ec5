/*
 * Hosts ManageAccountsFragment in a bare toolbar layout: the toolbar becomes the action bar with a
 * back icon that finishes the activity, and the fragment replaces whatever is in the container
 * when the activity is created.
 */
package com.jalrorex.ui.settings.manageaccount

import ban.card.payanywhere.R
import com.google.android.material.appbar.MaterialToolbar
import com.jalrorex.core.BaseActivity

class ManageAccountsActivity : BaseActivity() {

    override fun onCreateActions() {
        setContentViewNoMargin(R.layout.empty_activity_with_toolbar)

        window.setBackgroundDrawable(null)

        val toolbar: MaterialToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.back_darkblue)
        toolbar.setNavigationOnClickListener { finish() }

        supportFragmentManager.beginTransaction().run {
            replace(R.id.fragmentContainer, ManageAccountsFragment())
            commit()
        }
    }
}
