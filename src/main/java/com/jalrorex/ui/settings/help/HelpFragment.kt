/*
 * Shows a help screen with the merchant account line, support contacts and app version, and sends
 * each row's tap to a web page, an email chooser, the tutorial flow or a license dialog.
 * onViewCreated fills the views first and then wires the listeners, both through the binding
 * property. On PAX or Sunmi terminals the email rows get no click handlers, the contact texts are
 * not linkified and the license links are not tappable. Every URL comes from Vault and opens
 * inside WebActivity.
 */
package com.jalrorex.ui.settings.help

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentHelpBinding
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.Vault
import com.jalrorex.paengine.core.PACoreFragment
import com.jalrorex.paengine.databinding.CustomDialogBinding
import com.jalrorex.paengine.helper.PATutorialHelper
import com.jalrorex.presentation.util.isValid
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.views.webview.WebActivity
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.Version
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class HelpFragment : PACoreFragment() {

    private val generalApi: GeneralApi by inject()
    private val deviceUtil: DeviceUtil by inject()

    private val binding by viewBinding(FragmentHelpBinding::bind)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This local binding only supplies the root; the binding property builds its own through
        // FragmentHelpBinding::bind, so it can only be read once this view exists.
        val binding = FragmentHelpBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
        setUpListeners()
    }

    private fun setUpListeners() {
        binding.run {
            faq.setOnClickListener(::onFaqClick)
            inAppTutorials.setOnClickListener(::onInAppTutorialsClick)

            // PAX and Sunmi terminals skip both email handlers, so on those devices the email rows
            // are plain text.
            if(!deviceUtil.isPaxTerminal()  && !deviceUtil.isSunmiTerminal()){
                custServEmail.setOnClickListener(::onCustServEmailClick)
                feedbackEmail.setOnClickListener(::onFeedbackEmailClick)
            }

            videos.setOnClickListener(::onVideosClick)
            termsOfService.setOnClickListener(::onTermsOfServiceClick)
            privacyPolicy.setOnClickListener(::onPrivacyPolicyClick)
            licensing.setOnClickListener(::onLicensingClick)
        }
    }

    private fun setUpViews() {
        binding.run {
            // A merchant with a non-empty mid shows that mid; otherwise test drive shows the
            // testdrive label, and anything else hides the row. For example, an empty mid during
            // test drive shows the label.
            if (loginApi.loggedInMerchant != null && loginApi.loggedInMerchant?.mid.isNullOrEmpty().not()) {
                accountNumberTV.text = loginApi.loggedInMerchant?.mid
            } else {
                if (generalApi.isTestDrive) {
                    accountNumberTV.text = getString(R.string.testdrive)
                } else {
                    accountNumberTV.visibility = View.GONE
                }
            }
            custServPhNum.text = generalApi.cSPhoneByBrand
            // The videos row is made visible here on every device.
            videos.visibility = View.VISIBLE
            custServEmail.text = generalApi.cSEmailByBrand
            feedbackEmail.text = generalApi.cSFeedbackEmailByBrand
            version.text = Version.getVersion(requireContext())

            // Linkify turns the phone and email texts into tappable links, and it is skipped on
            // the same terminals that get no email handlers.
            if(!deviceUtil.isPaxTerminal()  && !deviceUtil.isSunmiTerminal()){
                Linkify.addLinks(custServPhNum, Linkify.PHONE_NUMBERS)
                Linkify.addLinks(custServEmail, Linkify.EMAIL_ADDRESSES)
                Linkify.addLinks(feedbackEmail, Linkify.EMAIL_ADDRESSES)

            }
        }

    }

    // PRAGMA MARK - onClicks

    private fun onFaqClick(v: View) {
        openUrl(Vault.getFAQUrl())
    }

    private fun onInAppTutorialsClick(v: View) {
        openInAppTutorials()
    }

    private fun onCustServEmailClick(v: View) {
        sendEmail(arrayOf(generalApi.cSEmailByBrand))
    }

    private fun onFeedbackEmailClick(v: View) {
        sendEmail(arrayOf(generalApi.cSFeedbackEmailByBrand))
    }

    private fun onVideosClick(v: View) {
        openUrl(Vault.getVideosUrl())
    }

    private fun onTermsOfServiceClick(v: View) {
        // The terms URL depends on the PAX flag, so PAX terminals may get a different legal page.
        openUrl(Vault.getUserAcceptanceLegalUrl(deviceUtil.isPaxTerminal()))
    }

    private fun onPrivacyPolicyClick(v: View) {
        openUrl(Vault.getPrivacyUrl())
    }

    private fun onLicensingClick(v: View) {
        showLicenseDialog()
    }

    private fun showLicenseDialog() {
        // Launched in the view's lifecycle scope, so the work is cancelled if the view is
        // destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            val contentBinding = CustomDialogBinding.inflate(layoutInflater)

            // API 24 and later need an explicit mode flag; older releases only have the
            // one-argument fromHtml.
            contentBinding.messageView.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(
                    getString(R.string.license),
                    Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                Html.fromHtml(getString(R.string.license))
            }

            if (!deviceUtil.isPaxTerminal()  && !deviceUtil.isSunmiTerminal()) {
                // Without a movement method, links in the rendered HTML would not respond to taps.
                contentBinding.messageView.movementMethod = LinkMovementMethod.getInstance()
            }

            // The OK button has a null listener, so it only dismisses the dialog.
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.licensing)
                .setView(contentBinding.root)
                .setNeutralButton(android.R.string.ok, null)
                .show()
        }
    }

    // PRAGMA MARK - Helper

    private fun openInAppTutorials() {
        startTutorialActivity(PATutorialHelper.tutorialFromCurrentThemeSettings)
    }

    private fun openUrl(url: String) {
        // WebActivity receives the address under the "url" extra key.
        startActivity(
            Intent(activity, WebActivity::class.java)
                .putExtra("url", url)
                .setAction(Intent.ACTION_VIEW))
    }

    /**
     * The bare mailto: data limits matches to email apps, and the recipients travel in
     * EXTRA_EMAIL. Both callers pass one address and leave the subject empty.
     */
    private fun sendEmail(emails: Array<String>, subject: String = "") {
        try {
            val intent =
                Intent(Intent.ACTION_SENDTO)
                    .setData(Uri.parse("mailto:"))
                    .putExtra(Intent.EXTRA_EMAIL, emails)
                    .putExtra(Intent.EXTRA_SUBJECT, subject)

            // When isValid reports false, or when building or starting the chooser throws, the
            // user sees the no-email-client alert instead.
            if (intent.isValid(context)) {
                startActivity(Intent.createChooser(intent, "Send Email"))
            } else showAlertDialog(R.string.app_name, R.string.no_email_client)
        } catch (ex: Exception) {
            showAlertDialog(R.string.app_name, R.string.no_email_client)
        }
    }
}
