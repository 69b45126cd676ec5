/*
 * Shows a screen for entering a custom tip, switchable between dollar and percent entry.
 * onCreateActions inflates the binding, keeps the keyboard visible, then sets up the toolbar,
 * shared views and the toggle buttons. The base class supplies dollarWatcher, isPercentMode and
 * the common setup. Each toggle restyles both buttons through setSelectedButtons, so the last one
 * tapped looks selected.
 */
package com.jalrorex.ui.sale

import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.widget.Button

import androidx.core.content.ContextCompat

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityTipSelectionBinding

import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.tipssignature.BaseOtherTipActivity
import com.jalrorex.util.listeners.DollarPercentTextWatcher

class OtherTipSelectionActivity : BaseOtherTipActivity() {
    private val binding: ActivityTipSelectionBinding by viewBinding {
        ActivityTipSelectionBinding.inflate(layoutInflater)
    }

    /**
     * The setup calls run after setContentView, so they configure views that are already on
     * screen.
     */
    override fun onCreateActions() {
        super.onCreateActions()
        setContentView(binding.root)
        // Keeps the keyboard showing whenever this window has focus, so the amount can be typed at
        // once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        setUpToolbar()
        setUpCommonViews()
        setUpListeners()
    }

    private fun setUpToolbar() {
        with(binding.toolbar) {
            // A blank title leaves only the close icon in the toolbar.
            title = ""
            setSupportActionBar(this)
            setNavigationIcon(R.drawable.close_white)
            setNavigationContentDescription(R.string.close)
            setNavigationOnClickListener { onNavigationClick(it) }
        }
    }

    /**
     * Closing sets no result here; the typed amount is simply dropped.
     */
    private fun onNavigationClick(view: View) = finish()

    private fun setUpListeners() {
        // The dollar and percent buttons each set the watcher mode and isPercentMode together, so
        // input parsing and the flag never disagree.
        binding.buttonDollar.setOnClickListener {
            dollarWatcher?.setMode(DollarPercentTextWatcher.EditMode.MODE_DOLLAR)
            isPercentMode = false
            binding.buttonDollar.apply {
                setSelectedButtons(this, binding.buttonPercent)
            }
        }

        binding.buttonPercent.setOnClickListener {
            dollarWatcher?.setMode(DollarPercentTextWatcher.EditMode.MODE_PERCENT)
            isPercentMode = true
            binding.buttonPercent.apply {
                setSelectedButtons(this, binding.buttonDollar)
            }
        }

        setUpCommonListeners()
    }

    /**
     * Styling only: the selected button gets the brand-colored dot and white text, and the other
     * gets a transparent background and dark gray text.
     */
    private fun setSelectedButtons(selectedButton: Button, otherButton: Button) {
        selectedButton.apply {
            background = ContextCompat.getDrawable(this@OtherTipSelectionActivity, R.drawable.dot_brand_color)
            setTextColor(Color.WHITE)
        }
        otherButton.apply {
            setBackgroundColor(Color.TRANSPARENT)
            setTextColor(ContextCompat.getColor(this@OtherTipSelectionActivity, R.color.dark_gray))
        }
    }
}
