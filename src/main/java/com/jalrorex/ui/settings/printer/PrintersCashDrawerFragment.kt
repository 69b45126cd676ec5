/*
 * Drives a settings screen that lists discovered printers, turns receipt printing on or off, and
 * picks the printer to use and the one that opens the cash drawer. Each time the view resumes, a
 * coroutine fetches the merchant's registered printers (QSR mode only) and restarts the printer
 * search, and onPause stops that search. The search callbacks drive the pull-to-refresh spinner
 * and refill PrintersAdapter from mPrinterApi.printers. When a search completes, registered names
 * are copied onto matching printers and the available printers are uploaded. Row switches write
 * straight into the shared Printer objects and into the defaults kept by mPrinterApi.
 */
package com.jalrorex.ui.settings.printer

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ban.card.payanywhere.R
import ban.card.payanywhere.R.string
import ban.card.payanywhere.databinding.FragmentManagePrintersBinding
import com.jalrorex.api.model.Printer
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.BaseFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.category.UploadPrinterCategorySettingUseCase
import com.jalrorex.data.category.UploadPrinterCategorySettingUseCaseParams
import com.jalrorex.data.kitchenprinter.KPrinterItemDataModel
import com.jalrorex.data.network.retrofit.QsrPrintersRetrofitApi
import com.jalrorex.di.util.LegacyKoinProvider
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.device.PrinterConnectionType
import com.jalrorex.domain.device.PrinterStatusCode
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.interfaces.OnPopupMenuClickedListener
import com.jalrorex.kds.R as KdsR
import com.jalrorex.presentation.usecase.UploadPrintersUseCase
import com.jalrorex.presentation.usecase.UploadPrintersUseCaseParams
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.printer.listeners.OnPrinterChangedListener
import extensions.finishedOrFinishing
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.getDefaultScope
import org.koin.android.ext.android.inject
import java.util.ArrayList

/**
 *  <code>PrintersCashDrawerFragment</code> provides a way to handle printers operations for a settings screen.
 */
class PrintersCashDrawerFragment :
    BaseFragment(),
    OnPopupMenuClickedListener,
    OnPrinterChangedListener {
    /**
     * Delegated binding built with PrintersBindingFactory, which binds an existing View;
     * setupViews and the spinner helpers read it, so they need the fragment's view to exist.
     */
    private val binding by viewBinding(PrintersBindingFactory)
    /**
     * Created in setupViews; until then the ?. calls in restartPrinterSearch,
     * stopRefreshingIndicator and refreshAdapterOnUi do nothing.
     */
    private var adapter: PrintersAdapter? = null
    private val dispatchers: CoroutineDispatchers by inject()
    private val uploadPrintersUseCase: UploadPrintersUseCase by inject()
    private val uploadCategoryUseCase: UploadPrinterCategorySettingUseCase by inject()
    private val qsrPrintersApi: QsrPrintersRetrofitApi by inject()

    /**
     * Printers registered for this merchant, loaded in QSR mode.
     */
    private var knownPrinters: Set<KPrinterItemDataModel>? = null
    /**
     * MAC of the stored default Bluetooth cash drawer. It is read on the IO dispatcher in
     * onViewCreated and compared against each Bluetooth row in getView. onCashDrawerSwitchChanged
     * sets it to the printer's MAC when the switch turns on and to null when it turns off.
     */
    private var cashDrawerMac: String? = null

    @Suppress("UNUSED_PARAMETER")
    private fun ignoreDialogClick(
        di: DialogInterface,
        i: Int,
    ) {
    }

    /**
     * Does nothing when detached. Otherwise it replaces any open dialog with the category
     * instructions, and the click handler passed in closes the host activity with result code 112.
     */
    private fun showSelectCategoriesDialog() {
        val context = context ?: return
        dialogCreator.dismissCurrentDialog()
        dialogCreator.showBasicDialog(
            context,
            getString(string.kitchen_printer),
            getString(string.select_categories_instructions),
            getString(KdsR.string.edit_mode),
            getString(KdsR.string.ok),
            false,
            { di, i -> finishWithResult(this, di, i) },
            null,
        )
    }

    /**
     * Key that matches a Printer to KPrinterItemDataModel.printerId. Built-in printers use the
     * device serial number and all others use their MAC, which must be non-null or !! throws.
     */
    private fun getPrinterIdentifier(printer: Printer): String = if (printer.isBuiltInPrinter) {
        LegacyKoinProvider.getDeviceUtil().getDeviceSerialNumber()
    } else {
        printer.macAddress!!
    }

    /**
     * The dialog arguments are not read; the host activity gets result code 112 and finishes,
     * unlike the 111 set after a successful category upload.
     */
    private fun finishWithResult(
        fragment: PrintersCashDrawerFragment,
        di: DialogInterface,
        i: Int,
    ) {
        fragment.requireActivity().setResult(112)
        fragment.requireActivity().finish()
    }

    /**
     * Replaces any open dialog with the generic error text and returns without showing anything
     * when there is no context.
     */
    private fun showGeneralError() {
        val context = context ?: return
        dialogCreator.dismissCurrentDialog()
        dialogCreator.showBasicDialog(
            context,
            getString(string.kitchen_printer),
            getString(string.general_error),
            getString(KdsR.string.ok),
            false,
        ) { di, i -> ignoreDialogClick(di, i) }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = FragmentManagePrintersBinding.inflate(layoutInflater).root

    /**
     * Stops the search that restartPrinterSearch started; the RESUMED block in onViewCreated
     * starts it again on the next resume.
     */
    override fun onPause() {
        (activity as BaseActivity?)?.stopPrinterSearch(mPrinterApi)
        super.onPause()
    }

    @SuppressLint("NonConstantResourceId")
    private fun onPullToRefresh(
        fragment: PrintersCashDrawerFragment,
        binding: FragmentManagePrintersBinding,
    ) {
        // A pull restarts the search only while printer support is on and the switch is checked.
        if (fragment.mSettingsApi.isPrinterSupportEnabled && binding.enableReceiptPrintingSwitch.isChecked) {
            fragment.restartPrinterSearch()
        }
    }

    /**
     * Uploads the all-categories setting for printerId on the IO dispatcher. Back on main, it
     * either closes the host activity with result code 111 or shows the general error. Returns the
     * launched Job.
     */
    private fun applyCategorySetting(printerId: String) =
        lifecycleScope.launch(dispatchers.io) {
            val result =
                uploadCategoryUseCase.run(UploadPrinterCategorySettingUseCaseParams(printerId = printerId))

            withContext(dispatchers.main) {
                if (result) {
                    requireActivity().setResult(111)
                    requireActivity().finish()
                } else {
                    showGeneralError()
                }
            }
        }

    /**
     * Returns true for the two known menu items so the click counts as handled, and false for any
     * other item.
     */
    @SuppressLint("NonConstantResourceId")
    private fun onCategoryMenuItemSelected(
        fragment: PrintersCashDrawerFragment,
        printerId: String,
        item: MenuItem,
    ) = when (item.itemId) {
        R.id.allCategories -> {
            fragment.applyCategorySetting(printerId)
            true
        }
        R.id.selectCategories -> {
            fragment.showSelectCategoriesDialog()
            true
        }
        else -> false
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        lifecycleScope.launch(dispatchers.io) {
            cashDrawerMac = mPrinterApi.defaultBluetoothCashDrawerMac
        }

        // repeatOnLifecycle starts this block each time the view reaches RESUMED and cancels it
        // when the view drops below that state. The registered printers are therefore refetched
        // and the search restarted on every resume, mirroring the stop in onPause.
        viewLifecycleOwner.lifecycleScope.launch(dispatchers.io) {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // In QSR mode, load the printers registered for this merchant
                if (mSettingsApi.qsrMode) {
                    val printersApi = qsrPrintersApi
                    knownPrinters =
                        runCatching {
                            printersApi
                                .getRegisteredPrinters(
                                    getDefaultScope().get<MerchantIdProvider>().requireMerchantNabPk,
                                ).printers
                                .toSet()
                        }.getOrNull()
                    NABLog.d(PrintersCashDrawerFragment::class.simpleName, "knownPrinters: $knownPrinters")
                }

                if (mSettingsApi.isPrinterSupportEnabled) {
                    withContext(dispatchers.main) {
                        restartPrinterSearch()
                    }
                }
            }
        }

        setupViews()
    }

    /**
     * Registers this fragment as the listener for the new search. notifyDataSetChanged only
     * redraws the adapter's current copy; new printers reach the list through refresh.
     */
    private fun restartPrinterSearch() {
        (activity as? BaseActivity)?.startPrinterSearch(mPrinterApi, this)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Returning false lets the list handle the event normally after the request to its parents.
     */
    private fun onListTouch(
        view: View,
        event: MotionEvent,
    ): Boolean {
        view.parent.requestDisallowInterceptTouchEvent(true)
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupViews() {
        val binding = binding
        // In test drive the switch is locked by setupTestDriveSwitch; otherwise it shows the
        // stored setting. Either way isChecked is set before the listener is attached further
        // down, so this neither writes the setting nor starts a search.
        if (mGeneralApi.isTestDrive) {
            setupTestDriveSwitch()
        } else {
            binding.enableReceiptPrintingSwitch.isChecked = mSettingsApi.isPrinterSupportEnabled
        }

        // Keeps the parent views from intercepting the list's touch events.
        binding.list.setOnTouchListener { view, event -> onListTouch(view, event) }

        binding.pullDownToRefreshMainLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light)

        // Test drive gets no pull-to-refresh: the spinner is cleared and the layout disabled.
        if (!mGeneralApi.isTestDrive) {
            binding.pullDownToRefreshMainLayout.setOnRefreshListener { onPullToRefresh(this, binding) }
        } else {
            binding.pullDownToRefreshMainLayout.isRefreshing = false
            binding.pullDownToRefreshMainLayout.isEnabled = false
        }

        if (mSettingsApi.isPrinterSupportEnabled && !mGeneralApi.isTestDrive) {
            binding.list.visibility = View.VISIBLE
        } else {
            binding.list.visibility = View.INVISIBLE
        }

        binding.enableReceiptPrintingSwitch.setOnCheckedChangeListener { button, isChecked -> onEnableReceiptPrintingChanged(this, binding, button, isChecked) }

        adapter = PrintersAdapter(this)
        binding.list.adapter = adapter
    }

    /**
     * Persists the switch on the IO dispatcher and logs the enable or disable action. Turning it
     * on restarts the search and shows the list, while turning it off only hides the list and
     * leaves any running search alone.
     */
    private fun onEnableReceiptPrintingChanged(
        fragment: PrintersCashDrawerFragment,
        binding: FragmentManagePrintersBinding,
        button: CompoundButton,
        isChecked: Boolean,
    ) {
        fragment.lifecycleScope.launch(fragment.dispatchers.io) {
            fragment.mSettingsApi.setPrinterSupportEnabled(isChecked)
        }

        fragment.setActionIdentifierByState(
            isChecked,
            UserActions.ACTION_ENABLE_PRINTING,
            UserActions.ACTION_DISABLE_PRINTING,
        )

        if (isChecked) {
            fragment.restartPrinterSearch()
            binding.list.visibility = View.VISIBLE
        } else {
            binding.list.visibility = View.INVISIBLE
        }
    }

    private fun refreshAdapterOnUi(fragment: PrintersCashDrawerFragment) {
        fragment.adapter?.refresh()
    }

    private fun startRefreshingIndicator(fragment: PrintersCashDrawerFragment) {
        fragment.binding.pullDownToRefreshMainLayout.isRefreshing = true
    }

    /**
     * Besides hiding the spinner, this reloads the rows from mPrinterApi.printers, so they pick up
     * the aliases that syncKnownPrinterAliases set just before.
     */
    private fun stopRefreshingIndicator(fragment: PrintersCashDrawerFragment) {
        fragment.adapter?.refresh()
        fragment.binding.pullDownToRefreshMainLayout.isRefreshing = false
    }

    /**
     * In QSR mode, gives each discovered printer the name of the registered printer with the same
     * identifier. Unmatched printers keep their alias, and so do all printers when knownPrinters
     * is null. For example, a Bluetooth printer with MAC A and a registered entry with printerId A
     * named Bar gets the alias Bar.
     */
    private fun syncKnownPrinterAliases() {
        if (mSettingsApi.qsrMode) {
            mPrinterApi.printers.forEach { printer ->
                knownPrinters
                    ?.find { printerModel ->
                        val printerId = getPrinterIdentifier(printer)
                        printerModel.printerId == printerId
                    }?.let { knownPrinter -> printer.alias = knownPrinter.name }
            }
        }
    }

    /**
     * A null printer and EXCEPTION both read as not connecting. COVER_OPEN and NO_PAPER join the
     * offline string directly to the detail string, and any status not listed gives null, leaving
     * the row's status text empty.
     */
    private fun getPrinterStatusText(printer: Printer?): String? =
        when {
            printer == null -> activity?.getString(string.printer_not_connecting)
            printer.status == PrinterStatusCode.ONLINE -> activity?.getString(string.printer_online)
            printer.status == PrinterStatusCode.EXCEPTION -> activity?.getString(string.printer_not_connecting)
            printer.status == PrinterStatusCode.COVER_OPEN ->
                "${activity?.getString(string.printer_offline)}" +
                    activity?.getString(string.printer_cover_open)
            printer.status == PrinterStatusCode.NO_PAPER ->
                "${activity?.getString(string.printer_offline)}" +
                    activity?.getString(string.printer_paper_empty)
            printer.status == PrinterStatusCode.UNKNOWN -> activity?.getString(string.printer_unknown_error)
            else -> null
        }

    /**
     * Called on the IO dispatcher from onRefreshCompleted and returns at once outside QSR mode. It
     * sends mPrinterApi.availablePrinters, and only a false result shows an error dialog, which
     * appears on main.
     */
    private suspend fun uploadPrinters() {
        if (!mSettingsApi.qsrMode) {
            return
        }

        val params =
            UploadPrintersUseCaseParams(
                mPrinterApi.availablePrinters,
            )
        val result =
            uploadPrintersUseCase.run(params)

        if (!result) {
            withContext(dispatchers.main) {
                dialogCreator.showBasicDialog(requireContext(),
                    getString(R.string.printer_sync_error),
                    true,
                    null)
            }
        }
    }

    /**
     * Updates may arrive off the UI thread, so the reload goes through runOnUiThread. The guard
     * skips it when the fragment is detached or its activity is finishing or destroyed.
     */
    override fun onUpdate(printer: Printer?) {
        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
            requireActivity().runOnUiThread { refreshAdapterOnUi(this) }
        }
    }

    /**
     * Called by PrintersAdapter with a printer identifier; the popup passes that same id to
     * onCategoryMenuItemSelected, which may upload it through applyCategorySetting.
     */
    override fun onPopupMenuOptionClicked(
        anchorView: View,
        id: String,
    ) {
        val popup = PopupMenu(requireContext(), anchorView, Gravity.TOP or Gravity.END)
        popup.menuInflater.inflate(R.menu.categories_popup_menu, popup.menu)
        popup.setOnMenuItemClickListener { item -> onCategoryMenuItemSelected(this, id, item) }
        popup.show()
    }

    // OnPrinterChangedListener interface methods
    override fun onRefreshStarted() {
        // The spinner is only touched while resumed, and post runs the change on the layout's UI
        // queue whatever thread the callback came from.
        if (lifecycle.currentState == Lifecycle.State.RESUMED) {
            binding.pullDownToRefreshMainLayout.post { startRefreshingIndicator(this) }
        }
    }

    /**
     * Aliases are synced before the posted adapter reload, so the rows show registered names. The
     * upload is launched in any lifecycle state, whereas the spinner stop and the reload happen
     * only when resumed.
     */
    override fun onRefreshCompleted() {
        syncKnownPrinterAliases()
        lifecycleScope.launch(dispatchers.io) { uploadPrinters() }
        if (lifecycle.currentState == Lifecycle.State.RESUMED) {
            binding.pullDownToRefreshMainLayout.post { stopRefreshingIndicator(this) }
        }
    }

    // Helper methods
    private fun showCashDrawerDialog(
        defaultPrinter: Printer?,
        printer: Printer,
        compoundButton: SwitchCompat,
    ) {
        if (finishedOrFinishing()) {
            return
        }

        // No unchecks the switch that was just turned on, which fires its cash-drawer listener and
        // clears the stored drawer MAC.
        AlertDialog.Builder(activity)
            .setTitle(string.default_cash_drawer)
            .setMessage(string.cashdrawer_enable_dialog_msg)
            .setNegativeButton(string.no) { _, _ -> compoundButton.isChecked = false }
            .setPositiveButton(string.yes) { dialog, _ ->
                printer.isCashDrawerSelected = true
                // Yes marks the printer. When a different default Bluetooth printer exists, that
                // default is cleared and the flag is set back to false and persisted. With no
                // default, or when the default is this printer, the flag stays true and nothing is
                // written to the database here.
                if (defaultPrinter != null && defaultPrinter != printer) {
                    mPrinterApi.clearDefaultBluetoothPrinter()
                    printer.isCashDrawerSelected = false
                    mPrinterApi.updatePrinterIntoDatabase(printer)
                }
                dialog.dismiss()
            }.show()
    }

    private fun hideCashDrawerIfUnsupported(printer: Printer, layout: RelativeLayout) {
        if (!printer.isCashDrawerSupported) {
            layout.visibility = View.GONE
        }
    }

    /**
     * A smart terminal mirrors the stored setting and any other device shows off; the switch is
     * disabled on both.
     */
    private fun setupTestDriveSwitch() {
        binding.enableReceiptPrintingSwitch.apply {
            isChecked =
                if (LegacyKoinProvider.getDeviceUtil().isSmartTerminal) {
                    mSettingsApi.isPrinterSupportEnabled
                } else {
                    false
                }
            isEnabled = false
        }
    }

    /**
     * Adapter over a private copy of mPrinterApi.printers, and only refresh changes that copy. It
     * reads the fragment's settings on every bind and hands option-menu clicks to
     * popupMenuListener, which is the fragment itself.
     */
    private inner class PrintersAdapter(private val popupMenuListener: OnPopupMenuClickedListener) : BaseAdapter() {
        private val printers: MutableList<Printer> = ArrayList()
        /**
         * A null activity fails the non-null cast, so the adapter can only be built while the
         * fragment is attached, as in setupViews.
         */
        private val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount() = printers.size

        override fun getItem(position: Int): Any = printers[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup,
        ): View {
            // Rows are recycled, so the listeners and switch states below are set again on every
            // bind.
            val view: View = convertView ?: inflater.inflate(R.layout.settings_device_row, parent, false)
            val printer = printers[position]

            view.setOnClickListener { view -> onRowClicked(this@PrintersCashDrawerFragment, printer, view) }

            val qsrMode = mSettingsApi.qsrMode
            val kitchenPrinterEnabled = mSettingsApi.kitchenPrinterEnabled

            // The category options button is shown only when both QSR mode and kitchen printing
            // are on.
            if (qsrMode && kitchenPrinterEnabled) {
                val optionsMenuButton = view.findViewById<ImageButton>(R.id.optionsMenu)
                optionsMenuButton?.visibility = View.VISIBLE
                optionsMenuButton?.setOnClickListener { view -> onOptionsClicked(printer, this, optionsMenuButton, view) }
            }

            val usePrinterSwitch = view.findViewById<SwitchCompat>(R.id.usePrinterSwitch)
            val useCashDrawerSwitch = view.findViewById<SwitchCompat>(R.id.useCashDrawerSwitch)

            // Setting isChecked while the previous listener is still attached fires that listener
            // for the printer the row showed before, so that listener is removed first.
            usePrinterSwitch?.apply {
                visibility = View.VISIBLE
                setOnCheckedChangeListener(null)
                isChecked = printer.isSelected
                setOnCheckedChangeListener { button, isChecked -> onUsePrinterChanged(this@PrintersCashDrawerFragment, printer, useCashDrawerSwitch, button, isChecked) }
            }

            // Hide the cash drawer option for built-in printers without cash drawer support
            val useCashDrawerLayout = view.findViewById<RelativeLayout>(R.id.useCashDrawerLayout)
            if (printer.isBuiltInPrinter && useCashDrawerLayout != null) {
                hideCashDrawerIfUnsupported(printer, useCashDrawerLayout)
            }

            // Setup and behavior for Cash Drawer switch and sets the current printer
            // as the default printer to which to send commands.
            useCashDrawerSwitch?.let { switch ->
                switch.setOnCheckedChangeListener(null)
                // Bluetooth rows are checked when the MAC is non-empty and equals cashDrawerMac,
                // so MAC A is checked with cashDrawerMac A and unchecked with null. Built-in rows
                // follow isCashDrawerSelected, and network and unknown rows are unchecked. The !!
                // throws for a Bluetooth printer with no MAC.
                when (printer.connectionType) {
                    PrinterConnectionType.BLUETOOTH -> {
                        // If this printer's MAC address is the MAC address of the default cash drawer,
                        // changes this Cash Drawer switch to checked state to reflect this.
                        switch.isChecked =
                            printer.macAddress!!.isNotEmpty() && printer.macAddress == cashDrawerMac
                    }
                    PrinterConnectionType.BUILT_IN -> {
                        switch.isChecked = printer.isCashDrawerSelected
                    }
                    PrinterConnectionType.NETWORK, PrinterConnectionType.UNKNOWN -> switch.isChecked = false
                    PrinterConnectionType.USB -> Unit
                }

                // Make sure the "model" is in sync with the current UI state
                printer.isCashDrawerSelected = switch.isChecked

                // Reattached only after the state and model are set, so binding a row never
                // triggers the handler.
                switch.setOnCheckedChangeListener { button, isChecked -> onCashDrawerSwitchChanged(this@PrintersCashDrawerFragment, printer, usePrinterSwitch, switch, button, isChecked) }
            }

            // Printer's name
            view.findViewById<TextView>(R.id.deviceNameTextView).apply { text = printer.alias }

            // Printer's status
            view.findViewById<TextView>(R.id.deviceCDStatusTextView).apply { text = getPrinterStatusText(printer) }

            return view
        }

        private fun onRowClicked(fragment: PrintersCashDrawerFragment, printer: Printer, view: View) {
            fragment.appendMappedUserAction(UserActions.ACTION_SELECT_PRINTER)

            fragment.startActivity(
                Intent(fragment.getActivity(), PrinterDetailsActivity::class.java)
                    .putExtra("printerMac", printer.address),
            )
        }

        /**
         * Builds the same identifier as getPrinterIdentifier and hands it, with the button as
         * anchor, to the fragment's popup menu.
         */
        private fun onOptionsClicked(printer: Printer, adapter: PrintersAdapter, button: ImageButton, view: View) {
            val id =
                if (printer.isBuiltInPrinter) {
                    LegacyKoinProvider.getDeviceUtil().getDeviceSerialNumber()
                } else {
                    printer.macAddress!!
                }
            adapter.popupMenuListener.onPopupMenuOptionClicked(button, id)
        }

        /**
         * Stores the use-printer choice in the shared Printer and applies it by connection type;
         * unknown and USB printers change only the in-memory flag.
         */
        private fun onUsePrinterChanged(fragment: PrintersCashDrawerFragment, printer: Printer, useCashDrawerSwitch: SwitchCompat?, button: CompoundButton, isChecked: Boolean) {
            fragment.setActionIdentifierByState(isChecked, UserActions.ACTION_ENABLE_USE_PRINTER, UserActions.ACTION_DISABLE_USE_PRINTER)

            printer.isSelected = isChecked

            when (printer.connectionType) {
                PrinterConnectionType.NETWORK -> {
                    fragment.mPrinterApi.updatePrinterIntoDatabase(printer)
                }
                PrinterConnectionType.BLUETOOTH -> {
                    // Keeps at most one selected Bluetooth printer: the other selected Bluetooth
                    // entries in mPrinterApi.printers are deselected in memory, then this printer
                    // becomes the default.
                    if (printer.isSelected) {
                        fragment.mPrinterApi.printers.forEach {
                            if (it != printer &&
                                it.isSelected &&
                                it.connectionType == PrinterConnectionType.BLUETOOTH
                            ) {
                                it.isSelected = false
                            }
                        }
                        fragment.mPrinterApi.defaultBluetoothPrinter = printer
                    } else {
                        // Reset default printer and cash drawer
                        fragment.mPrinterApi.clearDefaultBluetoothPrinter()
                        fragment.mPrinterApi.clearDefaultBluetoothCashDrawerMac()
                        // If the drawer switch was checked, this fires onCashDrawerSwitchChanged
                        // with false, which also clears cashDrawerMac and the printer's flag.
                        useCashDrawerSwitch?.isChecked = false
                    }
                }
                PrinterConnectionType.BUILT_IN -> {
                    if (printer.isSelected) {
                        fragment.mPrinterApi.setDefaultBuiltInPrinter(printer)
                    } else {
                        // Reset built-in printer
                        fragment.mPrinterApi.clearDefaultBuiltInPrinter()
                    }
                }
                PrinterConnectionType.UNKNOWN, PrinterConnectionType.USB -> Unit
            }
        }

        /**
         * Turning off clears the printer's flag, the stored drawer MAC and cashDrawerMac. Turning
         * on needs the row's use-printer switch to be on; if it is off, a snackbar shows and the
         * switch is reverted, which re-enters this handler with false.
         */
        private fun onCashDrawerSwitchChanged(fragment: PrintersCashDrawerFragment, printer: Printer, usePrinterSwitch: SwitchCompat?, useCashDrawerSwitch: SwitchCompat, compoundButton: CompoundButton, isChecked: Boolean) {
            fragment.setActionIdentifierByState(isChecked, UserActions.ACTION_ENABLE_USE_CD, UserActions.ACTION_DISABLE_USE_CD)

            if (!isChecked) {
                printer.isCashDrawerSelected = false
                // Make sure the stored default cash drawer MAC address is removed.
                fragment.mPrinterApi.clearDefaultBluetoothCashDrawerMac()
                fragment.cashDrawerMac = null
            } else if (usePrinterSwitch != null) {
                if (!usePrinterSwitch.isChecked) {
                    fragment.showSnackBarMessage(string.printer_cd_toast)
                    compoundButton.isChecked = false
                } else {
                    // Becomes true when some printer already holds the drawer; a dialog is then
                    // shown for each such printer, and this printer is not flagged here. For
                    // example, if A holds the drawer and the user turns on B, the dialog is built
                    // for A.
                    var cdAsSwitch = false
                    fragment.mPrinterApi.printers.forEach { p ->
                        if (p.isCashDrawerSelected) {
                            fragment.showCashDrawerDialog(
                                fragment.mPrinterApi.defaultBluetoothPrinter,
                                p,
                                useCashDrawerSwitch,
                            )
                            cdAsSwitch = true
                        }
                    }
                    if (!cdAsSwitch) {
                        printer.isCashDrawerSelected = true
                        fragment.mPrinterApi.updatePrinterIntoDatabase(printer)
                    }

                    // Runs right after any dialogs are shown, without waiting for an answer. A
                    // Bluetooth printer's MAC becomes the stored drawer MAC, a built-in printer
                    // becomes the built-in default, and network and unknown types clear the stored
                    // MAC.
                    when (printer.connectionType) {
                        PrinterConnectionType.BLUETOOTH -> {
                            fragment.cashDrawerMac = printer.macAddress
                            fragment.mPrinterApi.setDefaultBluetoothCashDrawerMac(fragment.cashDrawerMac)
                        }
                        PrinterConnectionType.BUILT_IN -> {
                            fragment.mPrinterApi.setDefaultBuiltInPrinter(printer)
                        }
                        PrinterConnectionType.NETWORK, PrinterConnectionType.UNKNOWN -> {
                            fragment.mPrinterApi.clearDefaultBluetoothCashDrawerMac()
                        }
                        PrinterConnectionType.USB -> Unit
                    }
                }
            }
        }

        /**
         * Replaces the rows with a snapshot of mPrinterApi.printers and redraws; later changes to
         * that list appear only after the next refresh.
         */
        fun refresh() {
            printers.clear()
            printers.addAll(mPrinterApi.printers)
            notifyDataSetChanged()
        }
    }
}
