package com.jalrorex.presentation.views.webview

import android.app.Activity
import android.webkit.WebView

import com.jalrorex.core_ui.util.DialogCreator

/**
 * Replaces any WebChromeClient already set on this WebView, so call it before installing another
 * client or that one is lost.
 */
fun WebView.addOutdatedJSListener(activity: Activity, dialogCreator: DialogCreator, message: String) {
    // Monitor for unexpected token errors, which really just means unsupported JS
    webChromeClient = OutdatedJsChromeClient(activity, this, dialogCreator, message)
}
