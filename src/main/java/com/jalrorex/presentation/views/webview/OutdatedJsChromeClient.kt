/*
 * Watches the WebView's console for messages containing "Unexpected token". When one arrives, it
 * stops the page load and shows a dialog through DialogCreator, and the dialog's callback finishes
 * the hosting activity.
 */
package com.jalrorex.presentation.views.webview

import android.app.Activity
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.panywhere.presentation.R

internal class OutdatedJsChromeClient(private val activity: Activity,
                                      private val webView: WebView,
                                      private val dialogCreator: DialogCreator,
                                      private val message: String = activity.getString(R.string.general_js_error)): WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        val errorMessage = consoleMessage?.message()
        // A null message, or any message without that text, gets only the default handling.
        if (errorMessage == null || !errorMessage.contains("Unexpected token")) return super.onConsoleMessage(consoleMessage)

        webView.stopLoading()
        // Every matching message reaches this step, and the activity closes only when the dialog
        // callback runs.
        dialogCreator.showBasicDialog(activity, message, false) { _, _ ->
            activity.finish()
        }

        return super.onConsoleMessage(consoleMessage)
    }
}
