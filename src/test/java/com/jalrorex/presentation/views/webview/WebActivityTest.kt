/*
 * Checks WebActivity in two cases: when the device reports the WebView feature it loads the URL in
 * its intent, and when it doesn't it shows the intent's error message in a dialog. Each test
 * builds the activity through an ActivityController and stores it so teardown can end it.
 * shownTexts reads the texts of the latest dialog only while that dialog is showing.
 */
package com.jalrorex.presentation.views.webview

import com.jalrorex.ui.login.texts
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.jalrorex.panywhere.presentation.R
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The web screen loads the page it is given; with no WebView on the device it shows the caller's message instead. */
@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Stays null if a test never opens the screen, and the teardown skips it then.
     */
    private var controller: ActivityController<WebActivity>? = null

    /** Ends the screen, and with it its 20 s load timer, which would otherwise show its dialog in a later test. */
    @After
    fun close() {
        // The safe calls turn this into a no-op when no activity was built.
        controller?.pause()?.stop()?.destroy()
    }

    private fun open(url: String, webViewInstalled: Boolean): WebActivity {
        // Robolectric's package manager reports the WebView feature as set here.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, webViewInstalled)
        val intent = Intent(app, WebActivity::class.java).putExtra(WebActivity.EXTRA_URL, url)
            .putExtra(WebActivity.EXTRA_UNABLE_TO_LOAD_PAGE_ERROR, "This page needs a web browser.")
        // setup() takes the activity through create, start and resume before the test reads it.
        return Robolectric.buildActivity(WebActivity::class.java, intent).setup().also { controller = it }.get()
    }


    /**
     * A dismissed dialog yields an empty list, so stale dialogs from earlier steps cannot match.
     */
    private fun shownTexts() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { texts(it) }.orEmpty()

    @Test
    fun theGivenPageIsLoadedAndAMailLinkWithNoMailAppIsRefused() {
        val activity = open("https://example.com/terms", webViewInstalled = true)
        val webView = checkNotNull(activity.webView)
        // The shadow records the last URL given to loadUrl.
        assertEquals("https://example.com/terms", shadowOf(webView).lastLoadedUrl)

        // A true result means the app handled the mailto link itself rather than loading it. No
        // app for mailto is registered here, so the app shows its start-error message.
        assertTrue(activity.webViewClient.shouldOverrideUrlLoading(webView, "mailto:help@example.com"))
        assertEquals("https://example.com/terms", shadowOf(webView).lastLoadedUrl)
        // The first argument prints the dialog texts if the assertion fails.
        assertTrue(shownTexts().toString(), activity.getString(R.string.error_activity_start) in shownTexts())
    }

    @Test
    fun withNoWebViewTheCallersMessageIsShown() {
        val activity = open("https://example.com/terms", webViewInstalled = false)
        // The error dialog is shown through the looper, so the test idles before reading it.
        shadowOf(Looper.getMainLooper()).idle()
        // With the feature off, no WebView is created.
        assertEquals(null, activity.webView)
        assertTrue(shownTexts().toString(), "This page needs a web browser." in shownTexts())
    }
}
