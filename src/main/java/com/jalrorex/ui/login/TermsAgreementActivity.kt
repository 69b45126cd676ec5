package com.jalrorex.ui.login

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityTermsAgreementBinding
import com.jalrorex.core.BaseActivity
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.tasks.login.AgreeTermsConditionsTask
import com.jalrorex.util.showConfirmLogoutDialog
import com.jalrorex.view.CustomWebView.OnBottomReachedListener

/**
 * The merchant's pending terms and conditions, shown after login (or after switching account) when
 * they are not yet accepted. Agree is enabled once the terms are read to the end; agreeing submits
 * the acceptance and goes on to the home screen. Leaving without agreeing offers to log out.
 */
class TermsAgreementActivity : BaseActivity(), TaskCallBackWithResponse, OnBottomReachedListener {

    val binding by viewBinding { ActivityTermsAgreementBinding.inflate(layoutInflater) }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateActions() {
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        setTitle(R.string.terms_and_conditions)

        // The notice only appears after a failed acceptance. Agree waits for the bottom of the
        // terms.
        binding.notice.visibility = View.GONE
        binding.agree.isEnabled = false
        // The task reports back through taskStart, handleResponse and taskComplete or
        // taskCancelled below.
        binding.agree.setOnClickListener { AgreeTermsConditionsTask(this).execute() }

        binding.termsAgreementWebView.apply {
            settings.javaScriptEnabled = true
            mOnBottomReachedListener = this@TermsAgreementActivity
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String?) {
                    // Terms short enough to fit never scroll, so they count as read.
                    if (!view.canScrollVertically(1)) onBottomReached(view)
                }
            }
            // The terms come as an HTML string with no base URL.
            loadDataWithBaseURL(null, loginApi.getTCVerbiage(), "text/html", "utf-8", null)
        }

        // Back never closes this screen. The merchant either agrees or logs out.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                dialogCreator.showConfirmLogoutDialog(this@TermsAgreementActivity)
            }
        })
    }

    override fun onBottomReached(view: View?) {
        binding.agree.isEnabled = true
    }

    override fun taskStart() {
        // Stops a second submission while one is running.
        binding.agree.isEnabled = false
        showProgressDialog(getString(R.string.please_wait))
    }

    override fun taskComplete() {
        dialogCreator.dismissCurrentDialog()
    }

    override fun taskCancelled() {
        dialogCreator.dismissCurrentDialog()
        binding.agree.isEnabled = true
    }

    /** The task hands back a one-element vector holding whether the acceptance was stored. */
    override fun handleResponse(response: Any?) {
        // Anything else counts as refused, e.g. null, an empty list or a non-list.
        val accepted = (response as? List<*>)?.firstOrNull() == true
        if (accepted) {
            // Stored before leaving. finish() keeps back from returning to the terms.
            loginApi.isTCAccepted = true
            startHomeActivityClearTop()
            finish()
        } else {
            binding.agree.isEnabled = true
            binding.notice.visibility = View.VISIBLE
            binding.noticeText.setText(R.string.verify_terms_error)
        }
    }
}
