/*
 * Hosts a ManualCaptureFragment in a bare toolbar layout, using the toolbar as the action bar with
 * a back icon that finishes the activity; the toolbar lookup is nullable, so the icon and back
 * handler are skipped if it is absent.
 */
package com.jalrorex.ui.settings.manualcapture

import ban.card.payanywhere.R
import com.google.android.material.appbar.MaterialToolbar
import com.jalrorex.core.BaseActivity

class ManualCaptureActivity : BaseActivity() {

    override fun onCreateActions() {
        setContentViewNoMargin(R.layout.empty_activity_with_toolbar)

        window.setBackgroundDrawable(null)

        val toolbar: MaterialToolbar? = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar?.setNavigationIcon(R.drawable.back_darkblue)
        toolbar?.setNavigationOnClickListener { finish() }

        supportFragmentManager.beginTransaction().run {
            replace(R.id.fragmentContainer, ManualCaptureFragment.newInstance())
            commit()
        }
    }
}
