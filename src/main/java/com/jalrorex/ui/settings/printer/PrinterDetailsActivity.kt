/*
 * Shows a printer-details fragment under a toolbar and guards leaving the screen. The toolbar's
 * back icon and the system back button both go through one check that asks the fragment whether
 * anything changed. If something changed, a dialog that can't be cancelled offers to save or to
 * discard. Saving runs a suspending commit and closes the screen only if the commit succeeds.
 */
package com.jalrorex.ui.settings.printer

import android.app.AlertDialog
import android.app.Dialog
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import com.google.android.material.appbar.MaterialToolbar
import com.jalrorex.core.BaseActivity
import kotlinx.coroutines.launch

class PrinterDetailsActivity : BaseActivity() {

    companion object {
        const val EXTRA_PRINTER = "printerMac"
    }

    private val toolbar by lazy { findViewById<MaterialToolbar>(R.id.toolbar) }
    internal lateinit var printerDetailsFragment: PrinterDetailsFragment
    private var dialog: Dialog? = null

    private fun handleBackPressed() {
        if (printerDetailsFragment.isChanged) {
            showUnsavedDialog()
        } else finish()
    }

    override fun onCreateActions() {
        setContentView(R.layout.empty_activity_with_toolbar)

        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.back_darkblue)
        toolbar.setNavigationOnClickListener { handleBackPressed() }

        onBackPressedDispatcher.addCallback {
            handleBackPressed()
        }

        // A missing intent or extra falls back to a non-null value, so the fragment always
        // receives a String.
        val printerMac = intent?.getStringExtra(EXTRA_PRINTER) ?: ""
        // After recreation the fragment manager has already restored the fragment. Reusing it
        // keeps its edits and avoids stacking a second instance. Both branches must assign the
        // lateinit field before any back handling reads it.
        val restored = supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? PrinterDetailsFragment
        if (restored != null) {
            printerDetailsFragment = restored
        } else supportFragmentManager.beginTransaction().apply {
            printerDetailsFragment = PrinterDetailsFragment.newInstance(printerMac)
            replace(R.id.fragmentContainer, printerDetailsFragment)
            commit()
        }
    }

    private fun showUnsavedDialog() {
        dialog = AlertDialog.Builder(this)
            .setTitle(R.string.unsaved_data)
            .setMessage(R.string.update_data_msg)
            .setCancelable(false)
            .setPositiveButton(R.string.yes) { _, _ ->
                lifecycleScope.launch {
                    // The commit runs in lifecycleScope. If it returns false, the activity stays
                    // open with the edits still pending.
                    if (printerDetailsFragment.commitChanges()) {
                        finish()
                    }
                }
            }
            .setNegativeButton(R.string.no) { _, _ -> finish() }
            .show()
    }

    override fun onPause() {
        // Dropping the dialog on pause keeps it from outliving the window. The next back press
        // builds a new one.
        dialog?.dismiss()
        dialog = null
        super.onPause()
    }
}
