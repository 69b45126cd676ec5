/*
 * Shows a read-only preview of how a receipt will look, using ReceiptInfoApi settings,
 * GeneralApi's test-drive flag and the logged-in merchant data. Once the view exists, setUpViews
 * sets the action bar title, then launches one coroutine that reads each setting in turn and
 * applies it to the bound views.
 */
package com.jalrorex.ui.settings.receipt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentReceiptPreviewBinding
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.ReceiptInfoApi
import com.jalrorex.core.BaseFragment
import com.jalrorex.presentation.util.loadLogo
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.util.toFormattedPhone
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class ReceiptPreviewFragment():BaseFragment() {
    companion object {
        /**
         * Shown in the sold-by line when the logged-in user name is blank or whitespace only.
         */
        const val TEST_USER ="test user"
    }


    private val receiptInfoApi: ReceiptInfoApi by inject()
    private val generalApi: GeneralApi by inject()

    private val bindingDelegate = viewBinding(FragmentReceiptPreviewBinding::bind)
    private val binding: FragmentReceiptPreviewBinding by bindingDelegate

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentReceiptPreviewBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
    }

    private fun setUpViews() {
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.receipt_preview)

        // Tied to viewLifecycleOwner, so the coroutine is cancelled when the fragment's view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            binding.apply {
                // The logo is loaded only when a merchant logo exists and the display-logo flag is
                // true; both other cases use INVISIBLE, which keeps the logo's layout space.
                if(receiptInfoApi.getReceiptMerchantLogoSafely() == null)
                    receiptLogoImageView.visibility = View.INVISIBLE
                else {
                    if(receiptInfoApi.getDisplayCompanyLogoSafely()) {
                        loadLogo(receiptLogoImageView, generalApi.isTestDrive)
                    } else {
                        receiptLogoImageView.visibility = View.INVISIBLE
                    }
                }
                socialMediaPreview.isVisible = receiptInfoApi.getDisplaySocialMediaSafely()
                ratingView.isVisible = receiptInfoApi.getCustomerRatingEnabledSafely()
                // With no logged-in merchant, companyName keeps the text from the layout.
                if(loginApi.isLoggedInMerchantExist) {
                    companyName.text = loginApi.loggedInMerchantDBA
                }
                soldByName.isVisible = receiptInfoApi.getDisplaySoldBySafely()
                if(receiptInfoApi.getDisplaySoldBySafely())
                    soldByName.text = getString(R.string.sold_by_s, loginApi.getLoggedInUserName().ifBlank { TEST_USER })
                // Example: "1 Elm", "Austin", "TX", "78701" gives "1 Elm\n Austin, TX 78701", with
                // the second line starting with a space.
                previewAddressTextView.text = receiptInfoApi.getReceiptAddress1Safely() +
                        "\n " + receiptInfoApi.getReceiptCitySafely() +
                        ", " + receiptInfoApi.getReceiptStateSafely() +
                        " " + receiptInfoApi.getReceiptZipSafely()

                previewPhoneTextView.text = receiptInfoApi.getReceiptPhoneSafely().toFormattedPhone()
                previewWebsiteTextView.text = receiptInfoApi.getReceiptWebsiteSafely()
                previewEmailTextView.text = receiptInfoApi.getReceiptEmailSafely()

                customMessageFooterTV.text = receiptInfoApi.getDisclaimerSafely()
            }
        }
    }
}
