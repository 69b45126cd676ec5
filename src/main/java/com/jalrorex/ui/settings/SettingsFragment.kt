/*
 * Shows the point-of-sale settings and stores the user's changes in mSettingsApi. Switches are
 * stored the moment the user flips them, but the tax rate and the three tip presets are read from
 * their fields only in onPause, stored then, and pushed to the cloud in live mode. setUpViews
 * fills every control from mSettingsApi, first in onViewCreated and again after each sync.
 * Listeners skip any change whose view is not pressed, so switches that setUpViews sets from code
 * are never written back. The top-level extension functions hold the steps that listeners, sync
 * and onPause run in lifecycleScope coroutines.
 */
package com.jalrorex.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.AmountTypeToggleBinding
import ban.card.payanywhere.databinding.FragmentSettingsBinding
import com.bumptech.glide.Glide
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.TaxRateService
import com.jalrorex.cardreader.CardReaderActivity
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.BaseFragment
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.settings.SettingsResponse
import com.jalrorex.domain.settings.TipPresetType
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.kds.displayselect.KitchenDisplayActivity
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.settings.barcodeScanners.BarcodeScannersActivity
import com.jalrorex.ui.settings.cashDiscount.CashDiscountActivity
import com.jalrorex.ui.settings.funding.FundingActivity
import com.jalrorex.ui.settings.manualcapture.ManualCaptureActivity
import com.jalrorex.ui.settings.printer.PrintersCashDrawerActivity
import com.jalrorex.ui.settings.reader.E500FirmwareUpdateActivity
import com.jalrorex.ui.settings.receipt.ReceiptSettingsActivity
import com.jalrorex.ui.settings.secondscreen.SecondScreenSettingsActivity
import com.jalrorex.ui.settings.security.PinSettingsActivity
import com.jalrorex.ui.settings.tickets.TicketSettingsActivity
import com.jalrorex.util.DeviceUtil
import com.jalrorex.view.CustomDiscountEditText
import java.math.BigDecimal
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

/**
 * Blocks enabling when the tax field is blank or reads zero once "%" is removed. The check uses
 * compareTo, so "0.000" also counts as zero, because scale is ignored. When blocked, false is
 * stored, the switch is unchecked and the disable action is recorded. Otherwise the requested
 * state is stored together with its matching action.
 */
private suspend fun SettingsFragment.expressTaxUpdateTask(enable: Boolean) {
    // Express tax cannot be enabled while no tax value (or a zero one) is set
    if (enable && (binding.setTaxValue.text.isNullOrBlank()
                || BigDecimal(binding.setTaxValue.text.toString().replace("%", ""))
            .compareTo(BigDecimal.ZERO) == 0)
    ) {
        showAlertDialog(R.string.express_tax_not_allowed_note)
        mSettingsApi.updateSettings { setExpressItemTaxEnabled(false) }
        // Unchecking from code leaves the view unpressed, so the switch's listener does not run
        // this task again.
        binding.expressTaxSwitch.isChecked = false
        setActionIdentifierByState(
            false,
            UserActions.ACTION_ENABLE_ES_TAX,
            UserActions.ACTION_DISABLE_ES_TAX
        )
    } else {
        mSettingsApi.updateSettings { setExpressItemTaxEnabled(enable) }
        setActionIdentifierByState(
            enable,
            UserActions.ACTION_ENABLE_ES_TAX,
            UserActions.ACTION_DISABLE_ES_TAX
        )
    }
}

/**
 * Drops Glide's in-memory image cache, so images drawn after a sync are not served from memory.
 */
private fun SettingsFragment.clearMemoryCacheTask() {
    Glide.get(requireContext()).clearMemory()
}

/**
 * Stores locally first so the cloud push carries the new tax and tips. onPause calls this on the
 * io dispatcher.
 */
private suspend fun SettingsFragment.saveSettingsTask(
    tax: BigDecimal,
    tipPresets: List<Pair<BigDecimal, TipPresetType>>
) {
    // The tax field and the three tip rows are stored locally first.
    saveTipsAndTax(
        tax,
        tipPresets
    )
    // Outside live mode the settings stay local only.
    if (mGeneralApi.isLiveMode) {
        mSettingsApi.saveToCloud(loginApi)
    }
}

/**
 * Test drive returns OK without contacting the server, so syncSettings shows no error and only
 * redraws the stored settings.
 */
private suspend fun SettingsFragment.loadSettingsTask(): SettingsResponse {
    return if (mGeneralApi.isTestDrive) {
        SettingsResponse.OK
    } else {
        mSettingsApi.loadSettings(loginApi)
    }
}

private fun SettingsFragment.showRatingDialogTask(
    baseActivity: BaseActivity,
    identifier: String
) {
    baseActivity.displayRatingDialog(identifier)
}

/**
 * Runs on the main thread after loading: it closes the dialog, stops the sync icon's spin, then
 * redraws the controls from the settings just loaded.
 */
private fun SettingsFragment.refreshViewsTask() {
    closeProgressDialog()
    binding.syncIcon.clearAnimation()
    setUpViews()
}

/**
 * The settings screen that SettingsActivity hosts: the tax, tip and signature switches, which are
 * stored in [com.jalrorex.api.SettingsApi] as they change, and one row for each settings page.
 * Syncing reloads the settings from the server; leaving the screen stores the tax rate and the
 * tip presets and pushes the settings to the cloud.
 */
class SettingsFragment : BaseFragment() {

    /** Why the automatic tax rate could not be looked up. */
    enum class ErrorType { CONNECTION_ERROR, LOCATION_ERROR }

    /**
     * Bound to the root that onCreateView inflates. It is not private because the top-level
     * extension functions above read it, and an extension cannot reach private members.
     */
    val binding by viewBinding(FragmentSettingsBinding::bind)

    private val taxRateService: TaxRateService by inject()
    private val deviceUtil: DeviceUtil by inject()
    /**
     * Its io dispatcher runs the load in syncSettings and the save in onPause.
     */
    private val coroutineDispatchers: CoroutineDispatchers by inject()

    /** A theme change rebuilds the home screen, which is laid out per theme. */
    private val themeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == THEME_CHANGED_RESULT) {
            // Any other result code, a cancel included, leaves the current screen as it is.
            startHomeActivityClearTopAndTask()
        }
    }

    /**
     * Builds a fresh list from binding on each access. Index 0, 1 and 2 stand for presets 1, 2 and
     * 3, an order that setUpViews, setUpListeners and onPause all rely on.
     */
    private val tipRows: List<Triple<LinearLayout, AmountTypeToggleBinding, CustomDiscountEditText>>
        get() = with(binding) {
            listOf(
                Triple(tip1Row, tip1Toggle, tip1Value),
                Triple(tip2Row, tip2Toggle, tip2Value),
                Triple(tip3Row, tip3Toggle, tip3Value),
            )
        }

    /**
     * Inflated without attaching; the binding delegate binds to this root.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentSettingsBinding.inflate(inflater, container, false).root

    /**
     * Views are filled before the listeners are attached, so the initial isChecked values cannot
     * trigger any store.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
        setUpListeners()
    }

    /** Shows the stored settings in the switches, fields and rows. */
    fun setUpViews() = with(binding) {
        val settings = mSettingsApi
        appBusinessThemeSelected.text = settings.appBusinessTheme.toString()
        ignoreAVSSwitch.isChecked = settings.ignoreAVSAlertEnabled
        requireSignatureSwitch.isChecked = settings.signatureRequiredEnabled
        paperSignSwitch.isChecked = settings.signAndTipOnPaperEnabled
        autoTaxSwitch.isChecked = settings.taxAutoEnabled
        enablePerTransSwitch.isChecked = settings.taxPerTransactionEnabled
        expressTaxSwitch.isChecked = settings.expressItemTaxEnabled
        // The field holds thousandths of a percent, e.g. 8.25 times 1000 gives 8250. toInt drops
        // smaller fractions, so 8.2555 becomes 8255. onPause moves the point back three places.
        setTaxValue.setAmount(settings.taxPercent.multiply(BigDecimal(1000)).toInt())
        // With auto tax on, the rate comes from the lookup, so the field is read-only.
        setTaxValue.isEnabled = !settings.taxAutoEnabled
        tipRows.forEachIndexed { index, (_, toggle, value) ->
            val preset = index + 1
            // Any type other than TYPE_PERCENT shows the row as a dollar amount.
            val isPercent = settings.getTipPresetType(preset) == TipPresetType.TYPE_PERCENT
            // The toggle and the input mode are set before the stored value is placed in the
            // field.
            showTipType(toggle, value, isPercent)
            value.setValue(
                when (preset) {
                    1 -> settings.tipPreset1
                    2 -> settings.tipPreset2
                    else -> settings.tipPreset3
                }
            )
        }
        enableTipsSwitch.isChecked = settings.tipEnabled
        tipBeforeTransaction.isChecked = settings.tipBeforeTransaction
        combineTipSignSwitch.isChecked = settings.combineTipSignEnabled
        // Presets show only when tips are on and not taken on paper. For example, tipEnabled true
        // with paper signing true hides them.
        setTipRowsVisible(settings.tipEnabled && !settings.signAndTipOnPaperEnabled)

        // Pages that only apply to some devices, themes or roles.
        firmwareUpdate.isVisible = deviceUtil.isPaxE500Terminal()
        kitchenDisplays.isVisible = settings.qsrMode
        secondScreen.isVisible = mReaderFactory.isSecondScreenSupported
        // Cashiers do not get the permissions page.
        permissionsView.isVisible = !loginApi.isMerchantCashier
    }

    /** Shows or hides the tip presets and the tip options that go with them. */
    fun setTipRowsVisible(visible: Boolean) = with(binding) {
        // Hides each whole row, toggle and field included, not only the value.
        tipRows.forEach { (row, _, _) -> row.isVisible = visible }
        combineTipSignLayout.isVisible = visible
        tipBeforeTransaction.isVisible = visible
    }

    /**
     * onPause reads back only buttonPercent.isSelected to decide each preset's type, so both
     * buttons are always set as opposites.
     */
    private fun showTipType(toggle: AmountTypeToggleBinding, value: CustomDiscountEditText, isPercent: Boolean) {
        toggle.buttonPercent.isSelected = isPercent
        toggle.buttonDollar.isSelected = !isPercent
        value.setMode(if (isPercent) CustomDiscountEditText.MoneyPickerMode.PERCENT else CustomDiscountEditText.MoneyPickerMode.AMOUNT)
    }

    /**
     * Both pinSettings and security open PinSettingsActivity.
     */
    private fun setUpListeners() = with(binding) {
        openOnClick(appBusinessThemeLayout) { themeLauncher.launch(Intent(requireContext(), BusinessThemeSettingsActivity::class.java)) }
        openOnClick(bluetoothBarcodeScanners) { start(BarcodeScannersActivity::class.java) }
        openOnClick(bluetoothCardReader) { start(CardReaderActivity::class.java) }
        openOnClick(cashDiscountTV) { start(CashDiscountActivity::class.java) }
        openOnClick(defaultSaleOptions) { start(DefaultSaleOptionsActivity::class.java) }
        openOnClick(firmwareUpdate) { start(E500FirmwareUpdateActivity::class.java) }
        openOnClick(fundingSettings) { start(FundingActivity::class.java) }
        openOnClick(kitchenDisplays) { start(KitchenDisplayActivity::class.java) }
        openOnClick(manualcapture) { start(ManualCaptureActivity::class.java) }
        openOnClick(paymentTypesRow) { start(PaymentTypesActivity::class.java) }
        openOnClick(permissionsView) { start(PermissionsActivity::class.java) }
        openOnClick(pinSettings) { start(PinSettingsActivity::class.java) }
        openOnClick(security) { start(PinSettingsActivity::class.java) }
        openOnClick(printerCashDrawers) { start(PrintersCashDrawerActivity::class.java) }
        openOnClick(receiptSettings) { start(ReceiptSettingsActivity::class.java) }
        openOnClick(secondScreen) { start(SecondScreenSettingsActivity::class.java) }
        openOnClick(ticketsRow) { start(TicketSettingsActivity::class.java) }
        // Replaces this fragment and adds it to the back stack, so Back returns here. Replacing it
        // also runs onPause, which saves the tax and tips.
        openOnClick(invoiceNumberTextView) {
            parentFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, InvoiceNumberingFragment.newInstance())
                .addToBackStack(null)
                .commit()
        }
        sync.setOnClickListener { syncSettings() }

        onChecked(ignoreAVSSwitch) { setIgnoreAVSAlertEnabled(it) }
        onChecked(requireSignatureSwitch) { setSignatureRequiredEnabled(it) }
        onChecked(enablePerTransSwitch) { setTaxPerTransactionEnabled(it) }
        onChecked(combineTipSignSwitch) { setCombineTipSignEnabled(it) }
        onChecked(tipBeforeTransaction) { setTipBeforeTransaction(it) }
        // Unlike onChecked, this runs syncTipSettings in the same coroutine, after the store has
        // finished.
        paperSignSwitch.setOnCheckedChangeListener { view, checked ->
            if (!view.isPressed) return@setOnCheckedChangeListener
            lifecycleScope.launch {
                mSettingsApi.updateSettings { setSignAndTipOnPaperEnabled(checked) }
                syncTipSettings(binding)
            }
        }
        enableTipsSwitch.setOnCheckedChangeListener { view, checked ->
            if (!view.isPressed) return@setOnCheckedChangeListener
            lifecycleScope.launch {
                mSettingsApi.updateSettings { setTipEnabled(checked) }
                syncTipSettings(binding)
                // Reads the paper setting from storage, which already holds its latest value.
                setTipRowsVisible(checked && !mSettingsApi.signAndTipOnPaperEnabled)
            }
        }
        // When checked, the rate is looked up after the flag is stored. Unchecking only stores the
        // flag.
        autoTaxSwitch.setOnCheckedChangeListener { view, checked ->
            if (!view.isPressed) return@setOnCheckedChangeListener
            lifecycleScope.launch {
                mSettingsApi.updateSettings { setTaxAutoEnabled(checked) }
                if (checked) {
                    enableAutoTax(binding, taxRateService)
                }
                // Uses the switch's state at the end of the coroutine rather than checked, so both
                // views follow the switch as it then stands.
                setTax.isEnabled = !autoTaxSwitch.isChecked
                setTaxValue.isEnabled = !autoTaxSwitch.isChecked
            }
        }
        expressTaxSwitch.setOnCheckedChangeListener { view, checked ->
            if (view.isPressed) lifecycleScope.launch { expressTaxUpdateTask(checked) }
        }
        // The toggles only change the display. The chosen type is stored in onPause.
        tipRows.forEach { (_, toggle, value) ->
            toggle.buttonDollar.setOnClickListener { showTipType(toggle, value, false) }
            toggle.buttonPercent.setOnClickListener { showTipType(toggle, value, true) }
        }
    }

    private fun openOnClick(row: View, open: () -> Unit) = row.setOnClickListener { open() }

    /**
     * Starts the page with no extras, so each page reads its own settings.
     */
    private fun start(screen: Class<*>) = startActivity(Intent(requireContext(), screen))

    /** Stores a switch the moment the user flips it; changes made from code are not stored. */
    private fun onChecked(switch: CompoundButton, store: SettingsApi.(Boolean) -> Unit) =
        switch.setOnCheckedChangeListener { view, checked ->
            if (view.isPressed) lifecycleScope.launch { mSettingsApi.updateSettings { store(checked) } }
        }

    /** Reloads the settings from the server and shows them again. */
    private fun syncSettings() {
        (activity as? SettingsActivity)?.isSyncFromSettings = true
        // The icon keeps spinning until refreshViewsTask clears its animation.
        binding.syncIcon.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.rotate_counterclockwise))
        showProcessingDialog(R.string.syncing_settings)
        lifecycleScope.launch {
            // Only the load runs on io. lifecycleScope resumes on the main thread, where the views
            // are redrawn.
            val response = withContext(coroutineDispatchers.io) { loadSettingsTask() }
            (activity as? SettingsActivity)?.isSyncFromSettings = false
            clearMemoryCacheTask()
            refreshViewsTask()
            // The error appears after the redraw, so the stored settings are still shown when the
            // load fails.
            if (response != SettingsResponse.OK) {
                showErrorDialog(ErrorType.CONNECTION_ERROR)
            }
        }
    }

    /**
     * Each ErrorType maps to the error title plus its own message.
     */
    fun showErrorDialog(type: ErrorType) {
        when (type) {
            ErrorType.CONNECTION_ERROR -> showAlertDialog(R.string.error, R.string.connection_error)
            // Without the device location no tax rate can be looked up.
            ErrorType.LOCATION_ERROR -> showAlertDialog(R.string.error, R.string.auto_tax_not_found)
        }
    }

    /** Stores the tax rate (the field holds thousandths of a percent) and the three tip presets. */
    suspend fun saveTipsAndTax(tax: BigDecimal, tipPresets: List<Pair<BigDecimal, TipPresetType>>) {
        // The block runs with SettingsApi as receiver, so taxAutoEnabled here is the stored flag.
        mSettingsApi.updateSettings {
            // While auto tax is on, the disabled field is not stored, so it cannot overwrite the
            // rate from the lookup.
            if (!taxAutoEnabled) {
                setTaxPercent(tax)
            }
            // getOrNull leaves a preset untouched when the list is shorter. An empty list stores
            // only the tax.
            tipPresets.getOrNull(0)?.let { (value, type) -> setTipPreset1(value); setTipPreset1Type(type) }
            tipPresets.getOrNull(1)?.let { (value, type) -> setTipPreset2(value); setTipPreset2Type(type) }
            tipPresets.getOrNull(2)?.let { (value, type) -> setTipPreset3(value); setTipPreset3Type(type) }
        }
    }

    override fun onPause() {
        super.onPause()
        // Cashiers cannot change the tax rate or the tip presets.
        if (loginApi.isMerchantCashier) return
        // For example, 8250 becomes 8.250.
        val tax = BigDecimal(binding.setTaxValue.amount).movePointLeft(3)
        // An empty field saves as zero. An unselected percent button saves the preset as
        // TYPE_MONEY.
        val tipPresets = tipRows.map { (_, toggle, value) ->
            (value.value ?: BigDecimal.ZERO) to
                if (toggle.buttonPercent.isSelected) TipPresetType.TYPE_PERCENT else TipPresetType.TYPE_MONEY
        }
        // All values are read from the views on the main thread before the coroutine starts, so
        // the io work touches no views.
        lifecycleScope.launch(coroutineDispatchers.io) { saveSettingsTask(tax, tipPresets) }
    }

    companion object {
        /**
         * The class's simple name, computed once when the companion loads.
         */
        val logTag: String = SettingsFragment::class.java.simpleName

        /** The result BusinessThemeSettingsActivity sets when the theme was changed. */
        private const val THEME_CHANGED_RESULT = 111
    }
}
