package com.jalrorex.presentation.views.webview;

/**
 * Empty class with no members.
 */
public final class WebViewPlaceholderOne {
}
