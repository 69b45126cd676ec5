/*
 * Shared base for screens that enter a custom tip. Subclasses must call setUpCommonViews before
 * setUpCommonListeners, because the listener setup reads the views found there. Pressing the add
 * button sends the typed value and the percent flag back as an activity result.
 */
package com.jalrorex.ui.tipssignature

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import ban.card.payanywhere.R
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.util.listeners.DollarPercentTextWatcher

abstract class BaseOtherTipActivity : BaseReaderActivity() {
    /**
     * Sent back under "mIsPercent" so the caller knows whether the stripped number is dollars or a
     * percent; this class only reads it.
     */
    var isPercentMode = false

    var dollarWatcher: DollarPercentTextWatcher? = null
    var tipAmountTextView: TextView? = null
    var buttonAdd: Button? = null

    private fun onDoneClicked(view: View) {
        hideSoftKeyboard(view)
        val intent = Intent()
        intent.putExtra("mIsPercent", isPercentMode)
        // The "$" and "%" signs are removed, so "$5.00" returns "5.00" and "15%" returns "15".
        intent.putExtra(
            "tipResponse",
            tipAmountTextView?.text.toString()
                .replace("\$", "")
                .replace("%", ""))
        setResult(RESULT_OK, intent)
        finish()
    }

    fun setUpCommonListeners() {

        // The watcher always starts in dollar mode; if tipAmountTextView is null, it stays null
        // and no listener is attached.
        val watcher = tipAmountTextView?.let {
            DollarPercentTextWatcher(
                it,
                DollarPercentTextWatcher.EditMode.MODE_DOLLAR
            )
        }
        dollarWatcher = watcher
        tipAmountTextView?.addTextChangedListener(watcher)
        buttonAdd?.setOnClickListener(android.view.View.OnClickListener { view ->
            onDoneClicked(view)
        })
    }

    fun setUpCommonViews() {
        tipAmountTextView = findViewById(R.id.tipAmount)
        buttonAdd = findViewById(R.id.buttonAdd)
    }
}
