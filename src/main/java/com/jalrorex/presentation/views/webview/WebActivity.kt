/*
 * Shows the page named by the launching intent's URL in a full-screen WebView, with a spinner
 * while pages load and a timeout that offers to wait longer or close. onCreate reads the extras,
 * checks that a WebView can be used, locks the orientation, builds and configures the WebView,
 * starts the timer, then loads the URL and attaches the client. The client sends mailto: and tel:
 * links to other apps and loads every other link in the same WebView. onPageStarted shows the
 * spinner, and onPageFinished hides it and cancels the timer job, which startTimeout and onDestroy
 * also read and reset. onDestroy stops the timer, detaches and destroys the WebView, and dismisses
 * the spinner.
 */
package com.jalrorex.presentation.views.webview

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withCreated

import com.jalrorex.core.log.NABLog
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.util.getSize
import com.jalrorex.presentation.util.isValid
import com.jalrorex.presentation.util.isWebViewAvailable
import com.jalrorex.util.DeviceUtil

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.android.ext.android.inject

class WebActivity : AppCompatActivity() {

    companion object {
        val TAG: String = WebActivity::class.java.simpleName
        const val EXTRA_URL = "url"
        const val EXTRA_ENABLE_OUTDATED_JAVASCRIPT_HANDLER = "enableOutdatedJavascriptHandler"
        const val EXTRA_UNABLE_TO_LOAD_PAGE_ERROR = "unableToLoadPageError"

        /**
         * Twenty seconds, counted from startTimeout. Only onPageFinished, onDestroy or the job
         * firing ends it, so redirects and new page starts do not restart the count.
         */
        private const val TIMEOUT_MILLIS = 20_000L
        const val TEL_PREFIX = "tel:"
        const val MAIL_PREFIX = "mailto:"
    }

    @VisibleForTesting
    var webView: WebView? = null

    private var progressDialog: ProgressDialog? = null
    private val dialogCreator by inject<DialogCreator>()
    private val deviceUtil by inject<DeviceUtil>()
    private val dispatchers by inject<CoroutineDispatchers>()
    private var job: Job? = null
    /**
     * Used as the default when the intent has no such extra, so the handler stays on unless the
     * caller turns it off.
     */
    private var outdatedJsHandlerEnabled = true
    /**
     * Assigned in onCreate before any path that can call showWebViewUnavailableDialog, so the
     * dialog never reads it uninitialized.
     */
    private lateinit var webviewUnavailableErrorMessage: String

    /**
     * Branches are checked in order, so a URL containing both "forgot-password" and "terms" gets
     * the forgot-password message. A null URL falls through to the general message.
     */
    private fun getErrorMessageForUrl(url: String?): String {
        return when {
            (url?.contains("forgot-password") == true) -> getString(R.string.forgot_password_web_error)
            (url?.contains("terms") == true) -> getString(R.string.terms_js_error)
            else -> getString(R.string.general_js_error)
        }
    }

    /**
     * Goes back in history only when the WebView has focus and has history. Otherwise it stops
     * loading and finishes without calling super. When webView is null, as on the unavailable
     * path, the default back behaviour applies.
     */
    override fun onBackPressed() {
        if (webView == null) {
            super.onBackPressed()
        } else {
            if (webView?.isFocused == true && webView?.canGoBack() == true) {
                webView?.goBack()
            } else {
                webView?.stopLoading()
                finish()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this runs before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_PROGRESS)
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(EXTRA_URL)
        outdatedJsHandlerEnabled =
            intent.getBooleanExtra(EXTRA_ENABLE_OUTDATED_JAVASCRIPT_HANDLER, outdatedJsHandlerEnabled)
        webviewUnavailableErrorMessage =
            intent.getStringExtra(EXTRA_UNABLE_TO_LOAD_PAGE_ERROR) ?: getString(R.string.webview_missing_error)
        // getIdentifier returns 0 when the platform has no status_bar_height resource. The second
        // argument is the app's own dimension, passed alongside it.
        val statusBarHeight = getSize(
            this.resources.getIdentifier("status_bar_height", "dimen", "android"),
            resources.getDimension(R.dimen.twenty_small).toInt()
        )

        // Registered before any dialog can be shown, because both error paths below go through
        // dialogCreator.
        lifecycle.addObserver(dialogCreator)

        // Returning here leaves webView and progressDialog null and starts no timer. onBackPressed
        // then uses the default behaviour, and onDestroy has nothing to tear down.
        if (!isWebViewAvailable(this)) {
            showWebViewUnavailableDialog()
            return
        }

        // Lock tablets to landscape and phones to portrait
        if (deviceUtil.isTablet()) {
            // The second request replaces the first, so the final setting is sensor landscape,
            // which allows either landscape direction. The portrait branch works the same way.
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        } else {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
        }

        try {
            webView = WebView(this)

            if (outdatedJsHandlerEnabled) {
                // The error message is picked once from the initial URL, so later navigations
                // inside the WebView keep that same message.
                webView!!.addOutdatedJSListener(this, dialogCreator, getErrorMessageForUrl(url))
            }

            webView?.settings?.let {
                it.javaScriptEnabled = true
                it.domStorageEnabled = true
            }

            setContentView(webView)
        } catch (exception: Exception) {
            // A failure while building or configuring the WebView takes the same path as an
            // unavailable WebView: log it, show the dialog, and stop before any loading starts.
            NABLog.e(exception)
            showWebViewUnavailableDialog()
            return
        }

        // Initialize progress dialog
        progressDialog = ProgressDialog(this).apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setMessage(getString(R.string.loading))
            // Cancelling the spinner, for example with the back key, stops the load and closes the
            // screen.
            setOnCancelListener(DialogInterface.OnCancelListener { stopLoadingAndFinish() })
        }

        // The timer starts even when url is null. In that case nothing loads, the spinner never
        // appears, and the timeout dialog still shows after 20 seconds.
        startTimeout()
        applyTopMargin(webView, statusBarHeight)

        url?.let {
            webView?.loadUrl(it)
        }

        webView?.webViewClient = webViewClient
    }

    private fun applyTopMargin(view: WebView?, margin: Int) {
        view?.let {
            // Must run after setContentView. Before that the view has no layout params, and this
            // cast would throw on null.
            val layoutParams = it.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = margin
            it.layoutParams = layoutParams
        }
    }

    @VisibleForTesting
    @Suppress("DEPRECATION")
    val webViewClient: WebViewClient = object : WebViewClient() {

        @Deprecated("Deprecated in Java", ReplaceWith("handleUrl(view, url)"))
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            NABLog.d(TAG, "shouldOverrideUrlLoading")
            handleUrl(view, url)
            return true
        }

        @TargetApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            NABLog.d(TAG, "shouldOverrideUrlLoading")
            val url = request.url.toString()
            handleUrl(view, url)
            return true
        }

        // For example, a "tel:" link becomes ACTION_DIAL, which opens the dialer without placing a
        // call, and a "mailto:" link becomes ACTION_SENDTO. Any other scheme is loaded in the
        // WebView.
        private fun handleUrl(view: WebView?, url: String) {
            if (url.startsWith(MAIL_PREFIX)) {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_SENDTO, uri)
                launchExternalIntent(intent)
            } else if (url.startsWith(TEL_PREFIX)) {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_DIAL, uri)
                launchExternalIntent(intent)
            } else {
                view?.loadUrl(url)
            }
        }

        override fun onPageFinished(view: WebView?, url: String) {
            NABLog.d(TAG, "onPageFinished $url")
            // Only dismiss if the activity is still alive
            if (!isDestroyed && !isFinishing && progressDialog?.isShowing == true) {
                try {
                    progressDialog?.dismiss()
                } catch (e: IllegalArgumentException) {
                    NABLog.e(TAG, "onPageFinished", e)
                }
            }
            // Any finished page ends the timeout. Later navigations then run with no timer until
            // the user chooses wait in a timeout dialog.
            job?.cancel()
            job = null
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            NABLog.d(TAG, "onPageStarted $url")
            // Shows the spinner only if it is not already visible, so redirect chains that start
            // several pages do not re-show it.
            if (!isDestroyed && !isFinishing && progressDialog?.isShowing == false) {
                progressDialog?.show()
            }
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            NABLog.d(TAG, "onReceivedError $description $errorCode")
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest, error: WebResourceError) {
            NABLog.d(TAG, "onReceivedError")
            super.onReceivedError(view, request, error)
            // WebResourceError's description and errorCode need API 23, so older devices log only
            // the bare message above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                NABLog.d(TAG, "onReceivedError ${error.description} ${error.errorCode}}")
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest,
            errorResponse: WebResourceResponse
        ) {
            NABLog.d(TAG, "onReceivedHttpError")
            super.onReceivedHttpError(view, request, errorResponse)
            NABLog.d(TAG, "onReceivedHttpError ${errorResponse.reasonPhrase} ${errorResponse.statusCode}")
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // The load is refused first, so it is blocked even when the activity is closing and no
            // dialog is shown.
            handler.cancel()
            if (isFinishing || isDestroyed) return
            NABLog.d(TAG, "onReceivedSslError ")
            val builder = AlertDialog.Builder(view.context)
            val message = StringBuilder(
                when (error.primaryError) {
                    SslError.SSL_NOTYETVALID -> getString(R.string.ssl_certificate_not_yet_valid)
                    SslError.SSL_EXPIRED -> getString(R.string.ssl_certificate_expired)
                    SslError.SSL_IDMISMATCH -> getString(R.string.ssl_certificate_id_mismatch)
                    SslError.SSL_UNTRUSTED -> getString(R.string.ssl_certificate_auth_not_trusted)
                    else -> getString(R.string.ssl_certificate_error)
                }
            )
            builder.setTitle(getString(R.string.ssl_certificate_error))
            builder.setMessage(message)

            builder.setPositiveButton(android.R.string.ok) { dialog, which -> dismissDialog(dialog, which) }

            val dialog = builder.create()
            dialog.show()
        }
    }

    private fun startTimeout() {
        // The delay runs on the io dispatcher and ends early if the job is cancelled. The UI work
        // and the reset of job switch to the main dispatcher. lifecycleScope also cancels this job
        // when the activity is destroyed.
        job = lifecycleScope.launch(dispatchers.io) {
            delay(TIMEOUT_MILLIS)
            if (!isActive) return@launch
            withContext(dispatchers.main) {
                // Cleared before the dialog appears, so a later onPageFinished does not cancel a
                // job that has already fired.
                job = null
                if (!isFinishing && !isDestroyed) {
                    fun tryAgain(dialogInterface: DialogInterface, which: Int) {
                        // Choosing wait starts a fresh 20-second timer and stores the new job in
                        // the shared field.
                        startTimeout()
                    }
                    fun stopLoadingAndFinish(dialogInterface: DialogInterface, which: Int) {
                        this@WebActivity.stopLoadingAndFinish()
                    }
                    dialogCreator.showBasicDialog(
                        this@WebActivity,
                        getString(R.string.webview_timed_out),
                        getString(R.string.timed_out_message),
                        getString(R.string.wait),
                        getString(R.string.cancel),
                        false,
                        DialogInterface.OnClickListener(::tryAgain),
                        DialogInterface.OnClickListener(::stopLoadingAndFinish)
                    )
                }
            }
        }
    }

    private fun stopLoadingAndFinish() {
        webView?.stopLoading()
        finish()
    }

    /** Called from onCreate, before the activity is CREATED, when the dialog creator shows nothing: so it waits for CREATED. */
    private fun showWebViewUnavailableDialog() {
        // Runs the dialog once the lifecycle is at least CREATED. Its button finishes the
        // activity.
        lifecycleScope.launch {
            lifecycle.withCreated {
                dialogCreator.showBasicDialog(
                    this@WebActivity,
                    webviewUnavailableErrorMessage,
                    false
                ) { _, _ -> finishActivity() }
            }
        }
    }

    private fun finishActivity() {
        finish()
    }

    private fun launchExternalIntent(intent: Intent) {
        // If the check fails, an alert is shown instead of starting the intent, and the user stays
        // on the page.
        if (intent.isValid(this)) {
            startActivity(intent)
        } else {
            AlertDialog.Builder(this)
                .setTitle(R.string.payanywhere)
                .setMessage(R.string.error_activity_start)
                .setPositiveButton(
                    android.R.string.ok
                ) { dialogInterface, which ->
                    dismissDialog(
                        dialogInterface,
                        which
                    )
                }
                .create().show()
        }
    }

    private fun dismissDialog(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }

    override fun onDestroy() {
        // The timer is cancelled first, so the timeout dialog cannot open during or after
        // teardown.
        job?.cancel()
        job = null

        // Detach and release the WebView
        webView?.let { wv ->
            try {
                // Remove from parent view hierarchy
                val parent = findViewById<View>(android.R.id.content)
                if (parent is ViewGroup) {
                    // The WebView is detached before it is destroyed. Its teardown runs inside
                    // try, so any exception is logged and the spinner cleanup and super.onDestroy
                    // still run.
                    parent.removeView(wv)
                }
                // Clear all state
                wv.removeAllViews()
                // The blank page and the cleared history and cache drop the loaded content before
                // destroy. destroy must be the last call on this WebView, because it cannot be
                // used afterwards.
                wv.loadUrl("about:blank")
                wv.clearHistory()
                wv.clearCache(true)
                wv.destroy()
            } catch (e: Exception) {
                NABLog.e(TAG, "Exception during WebActivity destroy", e)
            }
        }

        // Ensure progress dialog is dismissed
        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        progressDialog = null

        // Called last, after the WebView and dialog are released.
        super.onDestroy()
    }
}
