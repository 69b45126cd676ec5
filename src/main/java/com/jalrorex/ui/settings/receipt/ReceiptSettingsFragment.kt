/*
 * Fills a receipt settings form from stored values and saves each user edit as it happens.
 * onViewCreated runs three steps in order. showReceiptInfo loads the business details, switches
 * and logo from ReceiptInfoApi, and showSettings loads the switches and spinners held by the
 * settings API. Only then does setUpListeners attach watchers, so values set while filling the
 * form are not written back. Text fields store only while focused, switches only when pressed, and
 * spinners only when the position changes. A new logo arrives through onActivityResult, from a
 * gallery pick written to a cache file.
 */
package com.jalrorex.ui.settings.receipt

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentReceiptSettingsBinding
import com.jalrorex.api.ReceiptInfoApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.interfaces.IFileApi
import com.jalrorex.core.BaseFragment
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.util.loadImage
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.image.ImageHandler
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

/**
 * The receipt settings that ReceiptSettingsActivity hosts: the business details printed on
 * receipts (stored in [ReceiptInfoApi] as they are typed), the logo, and the receipt switches kept
 * in [SettingsApi]. The activity reads [companyName], [companyPhone], [emailAddress] and
 * [bccEmail] to check the form before it closes and uploads the changes.
 */
class ReceiptSettingsFragment : BaseFragment() {

    private var _binding: FragmentReceiptSettingsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. The public getters read _binding instead,
     * so they return null or false when there is no view.
     */
    private val binding get() = _binding!!

    private val receiptInfoApi: ReceiptInfoApi by inject()
    private val fileApi: IFileApi by inject()
    private val deviceUtil: DeviceUtil by inject()
    private val coroutineDispatchers: CoroutineDispatchers by inject()

    /**
     * The cache file the gallery writes to and onActivityResult reads back. It is resolved on
     * first use.
     */
    private val logoFile: File by lazy { fileApi.getCacheFile(LOGO_FILE_NAME, true) }

    /**
     * Read by the hosting activity. Each returns what is currently typed, or null once the view is
     * gone.
     */
    val companyName: String? get() = _binding?.companyNameEditText?.text?.toString()
    val companyPhone: String? get() = _binding?.telephoneEditText?.text?.toString()
    val emailAddress: String? get() = _binding?.emailAddressEditText?.text?.toString()
    val bccEmail: String? get() = _binding?.bccEmailEditText?.text?.toString()
    val isBCCEnabled: Boolean get() = _binding?.emailBCCSwitch?.isChecked == true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentReceiptSettingsBinding.inflate(inflater, container, false).also { _binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listeners are attached only after every field has been filled, because all three
        // steps run in order in one coroutine.
        lifecycleScope.launch {
            showReceiptInfo()
            showSettings()
            setUpListeners()
        }
    }

    override fun onDestroyView() {
        // Cleared so the fragment holds no view once it is destroyed; binding throws after this.
        _binding = null
        super.onDestroyView()
    }

    private suspend fun showReceiptInfo() = with(binding) {
        companyNameEditText.setText(receiptInfoApi.getReceiptMerchantNameSafely())
        telephoneEditText.setText(receiptInfoApi.getReceiptPhoneSafely())
        emailAddressEditText.setText(receiptInfoApi.getReceiptEmailSafely())
        websiteURLEditText.setText(receiptInfoApi.getReceiptWebsiteSafely())
        addressLineOneEditText.setText(receiptInfoApi.getReceiptAddress1Safely())
        cityEditText.setText(receiptInfoApi.getReceiptCitySafely())
        stateEditText.setText(receiptInfoApi.getReceiptStateSafely())
        zipCodeEditText.setText(receiptInfoApi.getReceiptZipSafely())
        footerEditText.setText(receiptInfoApi.getDisclaimerSafely())
        displayLogoSwitch.isChecked = receiptInfoApi.getDisplayCompanyLogoSafely()
        displaySocialMediaSwitch.isChecked = receiptInfoApi.getDisplaySocialMediaSafely()
        soldBySwitch.isChecked = receiptInfoApi.getDisplaySoldBySafely()
        customerRatingSwitch.isChecked = receiptInfoApi.getCustomerRatingEnabledSafely()
        // The logo file is decoded off the main thread. A null path or an undecodable file leaves
        // the image view as it was.
        receiptInfoApi.getReceiptMerchantLogoSafely()?.let { path ->
            withContext(coroutineDispatchers.io) { BitmapFactory.decodeFile(path) }?.let {
                loadImage(receiptLogoImageView, it)
            }
        }
    }

    private fun showSettings() = with(binding) {
        val settings = mSettingsApi
        displaySaleLocationSwitch.isChecked = settings.receiptMapEnabled
        emailBCCSwitch.isChecked = settings.receiptCopyEnabled
        bccEmailEditText.setText(settings.receiptCopyEmails)
        // The BCC address field is shown only while the copy switch is on, as the emailBCCSwitch
        // listener also keeps it.
        bccEmailInputLayout.isVisible = settings.receiptCopyEnabled
        enableESNSwitch.isChecked = settings.esnEnabled
        enableReceiptOptionsSwitch.isChecked = settings.isReceiptOptionsScreenDefault
        showCustomInvoice.isChecked = settings.showInvoiceEnabled

        // After a sale: show the receipt options, or print the receipt on its own.
        receiptOptionsSettingToggleRL.isVisible = settings.isPrinterSupportEnabled
        receiptOptionSettingsSpinner.setEntries(R.string.receipt_options, R.string.print_receipt)
        // Position 1 is print_receipt, in the entry order set just above, and the listener stores
        // position == 1 back.
        receiptOptionSettingsSpinner.setSelection(if (settings.receiptAutoPrintEnabled) 1 else 0)

        // The customer copy: always printed, asked for each sale, or never printed.
        customerCopyReceiptOptions.isVisible = isCustomerCopyFeatureEnabled(settings, deviceUtil)
        customerCopyReceiptOptions.setEntries(R.string.print, R.string.customer_receipt_prompt_title, R.string.no_receipt)
        customerCopyReceiptOptions.setSelection(
            when {
                // If both stored flags are set, always-print wins. If neither is set, COPY_NEVER
                // is selected.
                settings.isCustomerCopyReceiptAlwaysPrint -> COPY_ALWAYS
                settings.isCustomerCopyReceiptAskEachTransaction -> COPY_ASK
                else -> COPY_NEVER
            }
        )
    }

    private fun Spinner.setEntries(vararg labels: Int) {
        // Labels are string resource ids resolved in order, so a spinner position equals the
        // label's index in the arguments.
        adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, labels.map { getString(it) })
    }

    private fun setUpListeners() = with(binding) {
        companyNameEditText.onTextChanged { receiptInfoApi.setReceiptMerchantName(it) }
        telephoneEditText.onTextChanged { receiptInfoApi.setReceiptPhone(it) }
        emailAddressEditText.onTextChanged { receiptInfoApi.setReceiptEmail(it) }
        websiteURLEditText.onTextChanged { receiptInfoApi.setReceiptWebsite(it) }
        addressLineOneEditText.onTextChanged { receiptInfoApi.setReceiptAddress1(it) }
        cityEditText.onTextChanged { receiptInfoApi.setReceiptCity(it) }
        stateEditText.onTextChanged { receiptInfoApi.setReceiptState(it) }
        zipCodeEditText.onTextChanged { receiptInfoApi.setReceiptZip(it) }
        footerEditText.onTextChanged { receiptInfoApi.setDisclaimer(it) }
        // BCC addresses and all the settings switches below are saved through updateSettings, not
        // through ReceiptInfoApi.
        bccEmailEditText.onTextChanged { value -> updateSettings { setReceiptCopyEmails(value) } }

        displayLogoSwitch.onChecked { receiptInfoApi.setDisplayCompanyLogo(it) }
        displaySocialMediaSwitch.onChecked { receiptInfoApi.setDisplaySocialMedia(it) }
        soldBySwitch.onChecked { receiptInfoApi.setDisplaySoldBy(it) }
        customerRatingSwitch.onChecked { receiptInfoApi.setCustomerRatingEnabled(it) }
        displaySaleLocationSwitch.onChecked { checked -> updateSettings { setReceiptMapEnabled(checked) } }
        enableESNSwitch.onChecked { checked -> updateSettings { setEsnEnabled(checked) } }
        enableReceiptOptionsSwitch.onChecked { checked -> updateSettings { setReceiptOptionsScreenDefault(checked) } }
        showCustomInvoice.onChecked { checked -> updateSettings { setShowInvoiceEnabled(checked) } }
        emailBCCSwitch.onChecked { checked ->
            bccEmailInputLayout.isVisible = checked
            updateSettings { setReceiptCopyEnabled(checked) }
        }

        receiptOptionSettingsSpinner.onSelected { position ->
            updateSettings { setReceiptAutoPrintEnabled(position == 1) }
        }
        customerCopyReceiptOptions.onSelected { position ->
            updateSettings {
                // Each position sets at most one flag, and COPY_NEVER stores both flags as false.
                setCustomerCopyReceiptAlwaysPrint(position == COPY_ALWAYS)
                setCustomerCopyReceiptAskEachTransaction(position == COPY_ASK)
            }
        }

        // The gallery is given the logo file's Uri, and the picked image comes back through
        // onActivityResult.
        logoCamera.setOnClickListener { ImageHandler.startGallery(requireActivity(), Uri.fromFile(logoFile)) }
        manageSocialMediaView.setOnClickListener { startActivity(Intent(requireContext(), ReceiptSocialMediaActivity::class.java)) }
        previewReceiptView.setOnClickListener { startActivity(Intent(requireContext(), ReceiptPreviewActivity::class.java)) }
    }

    private fun updateSettings(block: SettingsApi.() -> Unit) {
        // Each change saves in its own coroutine on the lifecycle scope. A save still running when
        // the fragment is destroyed is cancelled with that scope.
        lifecycleScope.launch { mSettingsApi.updateSettings(block) }
    }

    private fun EditText.onTextChanged(store: (String) -> Unit) = addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) {
            // Only edits made while the field has focus are stored, so setText during filling
            // writes nothing. A cleared field stores an empty string.
            if (hasFocus()) store(s?.toString().orEmpty())
        }
    })

    /** Only the user's own flips are stored, not the states set while the screen fills in. */
    private fun CompoundButton.onChecked(store: (Boolean) -> Unit) =
        setOnCheckedChangeListener { view, checked -> if (view.isPressed) store(checked) }

    private fun Spinner.onSelected(store: (Int) -> Unit) {
        // The position at attach time is the baseline. A selection callback for that same position
        // is ignored, and only real changes are stored.
        val initial = selectedItemPosition
        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            private var last = initial
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position != last) {
                    last = position
                    store(position)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    /**
     * ReceiptSettingsActivity hands on the gallery's result: the picture the logo button chose is in
     * [logoFile].
     */
    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Anything other than a successful gallery result whose file exists is ignored.
        if (requestCode != ImageHandler.GALLERY || resultCode != Activity.RESULT_OK || !logoFile.exists()) return
        lifecycleScope.launch {
            val bytes = withContext(coroutineDispatchers.io) { logoFile.readBytes() }
            // The logo is stored by path and bytes. The display switch is then set in code, which
            // does not count as pressed, so ReceiptInfoApi is told directly as well.
            receiptInfoApi.setReceiptMerchantLogo(logoFile.absolutePath, bytes)
            binding.displayLogoSwitch.isChecked = true
            receiptInfoApi.setDisplayCompanyLogo(true)
            loadImage(binding.receiptLogoImageView, BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
        }
    }

    companion object {
        const val FRAGMENT_TAG = "ReceiptSettingsFragment"
        private const val LOGO_FILE_NAME = "receipt_logo.jpg"
        /**
         * Positions in customerCopyReceiptOptions, matching the order in which its entries are
         * set.
         */
        private const val COPY_ALWAYS = 0
        private const val COPY_ASK = 1
        private const val COPY_NEVER = 2

        /**
         * A separate customer copy is printed only where receipts are printed on the device itself:
         * printing is turned on and the terminal has its own printer.
         */
        @JvmStatic
        fun isCustomerCopyFeatureEnabled(settingsApi: SettingsApi, deviceUtil: DeviceUtil): Boolean =
            settingsApi.isPrinterSupportEnabled && deviceUtil.isPaxWithBuiltInPrinter()
    }
}
