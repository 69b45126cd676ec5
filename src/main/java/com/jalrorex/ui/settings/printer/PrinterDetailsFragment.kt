/*
 * Shows and edits the settings of one printer, which is looked up once by the MAC address that
 * newInstance stores in the arguments. onCreateView fills the views from that Printer and then
 * wires the listeners. If the lookup finds nothing, the views stay unbound, and onResume shows a
 * non-cancelable dialog that finishes the activity. The switch listeners write straight to the
 * same Printer instance. The PIN switch makes a round trip through PinActivity that
 * onActivityResult settles. Save runs commitChanges, which stores the copy count, alias and
 * default-printer choice on the IO dispatcher and finishes the activity only on success.
 */
package com.jalrorex.ui.settings.printer

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import com.jalrorex.api.model.Printer
import com.jalrorex.core.BaseFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.device.PrinterConnectionType
import com.jalrorex.domain.device.PrinterStatusCode
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.enums.PinMode
import com.jalrorex.presentation.usecase.UploadPrintersUseCase
import com.jalrorex.presentation.usecase.UploadPrintersUseCaseParams
import com.jalrorex.presentation.util.DebouncedClickListener
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.printer.listeners.OnPrinterChangedListener
import com.jalrorex.ui.settings.security.PinActivity
import com.jalrorex.util.Consts
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

class PrinterDetailsFragment : BaseFragment() {

    /**
     * Evaluated on first access only, so every read returns the same instance. The switch
     * listeners mutate this object, and commitChanges persists it.
     */
    val printer: Printer? by lazy { mPrinterApi.getPrinter(macAddress) }

    /**
     * A missing argument becomes an empty string rather than null, so the lookup always receives a
     * non-null key.
     */
    private val macAddress by lazy {
        arguments?.getString(ARG_PRINTER_MAC_ADDRESS).orEmpty()
    }

    /**
     * These lateinit views are assigned only when bindViews finds a printer. setUpListeners and
     * commitChanges also return before touching them when printer is null.
     */
    private lateinit var printerAddressLayout: View
    private lateinit var buttonSave: Button
    private lateinit var requirePinLayout: View
    private lateinit var allowOpenCashDrawerLayout: View
    private lateinit var buttonCheckStatus: Button
    private lateinit var buttonPrintSampleReceipt: Button
    private lateinit var buttonTestCashDrawer: Button
    private lateinit var printerNameEditText: EditText
    private lateinit var numOfCopiesEditText: EditText
    private lateinit var deletePrinterName: ImageView
    private lateinit var allowOpenCashDrawerSwitch: SwitchCompat
    private lateinit var requirePinSwitch: SwitchCompat
    /**
     * Starts as the stored count read in bindViews and is overwritten by the parsed field value in
     * commitChanges.
     */
    private var numOfCopies: Int = 0

    /**
     * Set to true by any printer-name edit or any change of the cash drawer switch. Copy-count and
     * PIN changes never set it. It can be read from outside but is only written here.
     */
    var isChanged = false
        private set

    private val uploadPrintersUseCase: UploadPrintersUseCase by inject()
    private val dispatchers: CoroutineDispatchers by inject()
    /**
     * Held so that showPrinterNotFoundDialog creates at most one dialog. onPause dismisses it and
     * clears the field, so the next onResume can build a new one.
     */
    private var errorDialog: Dialog? = null
    /**
     * True only while setPinSwitchSilently changes the switch, so the checked-change listener
     * returns early instead of opening the PIN screen.
     */
    private var resettingPinSwitch = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_device_details, container, false)

        bindViews(rootView)

        return rootView
    }

    override fun onPause() {
        errorDialog?.dismiss()
        errorDialog = null
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume. Because onPause drops the dialog, a missing printer shows the
        // dialog again after each pause/resume cycle.
        printer ?: showPrinterNotFoundDialog()
    }

    private fun bindViews(rootView: View) {
        // Returning here leaves every lateinit view unassigned, but the inflated layout is still
        // returned from onCreateView.
        printer ?: return

        val activity = activity
        if (activity is AppCompatActivity) {
            activity.supportActionBar?.setTitle(R.string.printer_settings)
        }

        printerNameEditText = rootView.findViewById(R.id.printerNameEditText)
        printerNameEditText.setText(printer?.alias)
        deletePrinterName = rootView.findViewById(R.id.deletePrinterName)
        val printerModel = rootView.findViewById<TextView>(R.id.printerModelName)
        printerModel.text = printer!!.starNicProductName
        val printerAddressLabel = rootView.findViewById<TextView>(R.id.printerAddressLabel)
        val printerAddressValue = rootView.findViewById<TextView>(R.id.printerAddressTextView)
        // Chooses the address label and formatted value by connection type. UNKNOWN is shown the
        // same way as NETWORK, and any other type leaves both views as inflated.
        when (this.printer!!.connectionType) {
            PrinterConnectionType.USB -> {
                printerAddressLabel.setText(R.string.usb)
                val usbDevice = this.printer!!.usbDevice
                printerAddressValue.text = getString(R.string.usb_s, usbDevice?.deviceName)
            }

            PrinterConnectionType.NETWORK -> {
                printerAddressLabel.setText(R.string.ip)
                printerAddressValue.text = getString(R.string.tcp_s, this.printer!!.ipAddress)
            }

            PrinterConnectionType.BLUETOOTH -> {
                printerAddressLabel.setText(R.string.bluetooth_caps)
                printerAddressValue.text = getString(R.string.mac_s, this.printer!!.macAddress)
            }

            PrinterConnectionType.UNKNOWN -> {
                printerAddressLabel.setText(R.string.ip)
                printerAddressValue.text = getString(R.string.tcp_s, this.printer!!.ipAddress)
            }

            else -> {}
        }

        numOfCopiesEditText = rootView.findViewById(R.id.numOfCopiesValue)
        numOfCopies = mPrinterApi.getNumberCopies()
        // Formatting with Locale.US keeps ASCII digits, so the later toInt() calls can parse the
        // text.
        numOfCopiesEditText.setText(String.format(Locale.US, "%d", numOfCopies))
        numOfCopiesEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Clamps the field as the user types. Calling setText re-enters this callback, but the
            // replacement is already in range, so the second pass changes nothing. For example,
            // "0" becomes DEFAULT_NO_OF_COPIES, and any value above MAX_NUM_OF_COPIES becomes the
            // maximum. Empty text is left alone, and commitChanges fills it in on save.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (numOfCopiesEditText.text.toString().length > 0) {
                    if (numOfCopiesEditText.text.toString().toInt() == 0) {
                        numOfCopiesEditText.setText(Consts.DEFAULT_NO_OF_COPIES.toString())
                    } else if (numOfCopiesEditText.text.toString().toInt() > Consts.MAX_NUM_OF_COPIES) {
                        numOfCopiesEditText.setText(Consts.MAX_NUM_OF_COPIES.toString())
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        buttonCheckStatus = rootView.findViewById(R.id.checkStatusButton)
        buttonPrintSampleReceipt = rootView.findViewById(R.id.printSampleReceiptButton)
        buttonTestCashDrawer = rootView.findViewById(R.id.testCashDrawerButton)
        allowOpenCashDrawerLayout = rootView.findViewById(R.id.allowOpenCashDrawerOnSellScreen)
        allowOpenCashDrawerSwitch = rootView.findViewById(R.id.allowOpenCashDrawerOnSellScreenSwitch)
        // For cashiers only the test button is hidden, and the sell-screen row and switch keep
        // their layout state. For everyone else, the row and the test button appear only when a
        // cash drawer is selected, and the switch is checked only if opening from the sell screen
        // is also allowed.
        if (loginApi.isMerchantCashier) {
            buttonTestCashDrawer.visibility = View.GONE
        } else {
            allowOpenCashDrawerLayout.visibility = if (printer!!.isCashDrawerSelected) View.VISIBLE else View.GONE
            allowOpenCashDrawerSwitch.isChecked = printer!!.isCashDrawerSelected && printer!!.canOpenCashDrawerFromSellScreen()

            buttonTestCashDrawer.visibility = if (printer!!.isCashDrawerSelected) View.VISIBLE else View.GONE
        }

        printerAddressLayout = rootView.findViewById(R.id.printerIPLayout)
        requirePinLayout = rootView.findViewById(R.id.requirePINLayout)
        requirePinSwitch = rootView.findViewById(R.id.requirePINSwitch)

        // The require-PIN row is shown only when all three conditions hold. Otherwise it keeps the
        // visibility set in the layout.
        if (printer!!.canOpenCashDrawerFromSellScreen() && !mGeneralApi.isTestDrive && printer!!.isCashDrawerSelected) {
            requirePinLayout.visibility = View.VISIBLE
            requirePinSwitch.isChecked = printer!!.isCashDrawerPinRequired
        }

        buttonSave = rootView.findViewById(R.id.saveChanges)

        // Built-in printers lose the address row and, unless they support a cash drawer, the test
        // button.
        if (printer!!.isBuiltInPrinter) {
            hideUnsupportedViews()
        }

        // Listeners are attached after the initial setText and isChecked calls, so filling the
        // views triggers neither isChanged nor the PIN flow.
        setUpListeners()
    }

    private fun showPrinterNotFoundDialog() {
        if (errorDialog == null) {
            // The dialog cannot be cancelled, so the Close button, which finishes the host
            // activity, is the only way out.
            errorDialog = AlertDialog.Builder(requireContext())
                .setTitle(R.string.error)
                .setMessage(R.string.printer_not_connecting)
                .setPositiveButton(R.string.close) { _: DialogInterface?, _: Int -> activity?.finish() }
                .setCancelable(false)
                .show()
        }
    }

    private fun setUpListeners() {
        printer ?: return

        // Returning false lets the normal touch handling (focus, cursor placement) continue. The
        // cursor is shown on touch and hidden again on Done.
        printerNameEditText.setOnTouchListener { _: View?, _: MotionEvent? ->
            printerNameEditText.isCursorVisible = true
            false
        }
        printerNameEditText.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                printerNameEditText.isCursorVisible = false
                printerNameEditText.clearFocus()
                hideSoftKeyboard(printerNameEditText, 1)
            }
            // Returning false keeps the default editor-action processing.
            false
        }
        printerNameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Any change counts as an edit. A name that is blank after trimming, for example "
            // ", shows an error and disables Save until non-blank text is entered.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                isChanged = true
                if (printerNameEditText.text.toString().trim().isNotEmpty()) {
                    printerNameEditText.error = null
                    buttonSave.isEnabled = true
                } else {
                    printerNameEditText.error = getString(R.string.enter_printer_name)
                    buttonSave.isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        deletePrinterName.setOnClickListener { printerNameEditText.setText("") }
        buttonCheckStatus.setOnClickListener(DebouncedClickListener({
            appendMappedUserAction(UserActions.ACTION_CHECK_STATUS)
            checkPrinterStatus()
        }))
        buttonPrintSampleReceipt.setOnClickListener { printSampleReceipt() }

        allowOpenCashDrawerLayout.setOnClickListener { allowOpenCashDrawerSwitch.toggle() }
        // Turning the switch off, or running in test drive, also clears the PIN requirement and
        // unchecks the PIN switch silently, so no PIN screen opens. Turning it on in normal mode
        // only reveals the PIN row.
        allowOpenCashDrawerSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            printer!!.setCanOpenCashDrawerFromSellScreen(isChecked)
            if (isChecked && !mGeneralApi.isTestDrive) {
                requirePinLayout.visibility = View.VISIBLE
            } else {
                printer!!.isCashDrawerPinRequired = false
                setPinSwitchSilently(false)
                requirePinLayout.visibility = View.GONE
            }
            isChanged = true
        }
        // Tapping the row toggles the switch, which fires the switch's own listener.
        requirePinLayout.setOnClickListener { requirePinSwitch.toggle() }
        // Each toggle, on or off, sends the user through the PIN screen; the new checked state is
        // not written here but applied in onActivityResult from the switch's checked state.
        requirePinSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (resettingPinSwitch) return@setOnCheckedChangeListener
            // With PIN enabled and a secured user, the normal PIN screen opens. Otherwise PIN is
            // enabled first. If the user is then secured, the normal path is used; if not,
            // PinActivity is started directly in new-PIN mode. Every branch uses the same request
            // code, so onActivityResult handles them all.
            if (mSettingsApi.pinEnabled && mSettingsApi.isSecured(loginApi.currentUser)) {
                startPinActivity()
            } else {
                mSettingsApi.setPinEnabled(true)
                if (mSettingsApi.isSecured(loginApi.currentUser)) {
                    startPinActivity()
                } else {
                    val intent = Intent(activity, PinActivity::class.java)
                    intent.putExtra("accessMode", PinActivity.MODE_UNLOCK)
                    intent.putExtra(PinMode.NEW_PRINTER_SETTINGS.toString(), true)
                    intent.putExtra("FROM_SELL_ACTIVITY", false)
                    intent.putExtra("forCashDrawer", true)
                    startActivityForResult(intent, PinMode.PRINTER_SETTINGS.index)
                }
            }
        }
        buttonTestCashDrawer.setOnClickListener { openCashDrawer(printer!!) }
        // Runs in the view lifecycle scope and finishes the activity only when commitChanges
        // reports success. On failure the screen stays open behind the error dialog.
        buttonSave.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch {
                if (commitChanges()) {
                    activity?.finish()
                }
            }
        }
    }

    /**
     * Relies on CompoundButton calling its checked-change listener synchronously inside the
     * isChecked setter, so the flag is still true when the listener checks it.
     */
    private fun setPinSwitchSilently(checked: Boolean) {
        resettingPinSwitch = true
        requirePinSwitch.isChecked = checked
        resettingPinSwitch = false
    }

    /**
     * Counts any other printer, compared by equality, that is selected and has the given
     * connection type.
     */
    private fun isOtherPrinterSelected(p: Printer, type: PrinterConnectionType): Boolean =
        mPrinterApi.getPrinters().any { it != p && it.isSelected && it.connectionType === type }

    private fun startPinActivity() {
        val intent = Intent(activity, PinActivity::class.java)
        intent.putExtra("accessMode", PinActivity.MODE_UNLOCK)
        // An empty stored PIN opens new-PIN mode. A null PIN makes the comparison false, so it
        // gets PRINTER_SETTINGS mode, as a non-empty PIN does.
        if (mSettingsApi.getPin(loginApi.currentUser)?.isEmpty() == true) {
            intent.putExtra(PinMode.NEW_PRINTER_SETTINGS.toString(), true)
        } else {
            intent.putExtra(PinMode.PRINTER_SETTINGS.toString(), true)
        }
        intent.putExtra("forCashDrawer", true)
        intent.putExtra("FROM_SELL_ACTIVITY", false)

        // This request code is the one onActivityResult matches on.
        startActivityForResult(intent, PinMode.PRINTER_SETTINGS.index)
    }

    /**
     * Returns true without saving when there is no printer. View text is read on the calling
     * thread before switching to IO. The result is false only when the QSR-mode upload reports
     * failure; in that case a sync error dialog is shown on the main dispatcher and the caller
     * keeps the screen open.
     */
    suspend fun commitChanges(
    ): Boolean {
        val p = printer
        p ?: return true
        val newName = printerNameEditText.text.toString()
        // Replaces an empty field with the default so the following toInt() has digits to parse.
        if (numOfCopiesEditText.text.isEmpty()) {
            numOfCopiesEditText.setText(Consts.DEFAULT_NO_OF_COPIES.toString())
        }
        numOfCopies = numOfCopiesEditText.text.toString().toInt()

        val result = withContext(dispatchers.io) {
            mPrinterApi.setNumberCopies(numOfCopies)
            p.alias = newName
            // NETWORK printers are written to the database. A selected Bluetooth or built-in
            // printer becomes the default, and other selected Bluetooth printers are deselected so
            // at most one stays selected. When this printer is not selected and no other printer
            // of its type is, the defaults are cleared, along with the Bluetooth cash drawer MAC.
            // Other types get only the copy count and alias.
            when (p.connectionType) {
                PrinterConnectionType.NETWORK -> {
                    mPrinterApi.updatePrinterIntoDatabase(p)
                }

                PrinterConnectionType.BLUETOOTH -> {
                    if (p.isSelected) {
                        for (otherBt in mPrinterApi.getPrinters()) {
                            if (otherBt != p && otherBt.isSelected && otherBt.connectionType === PrinterConnectionType.BLUETOOTH) {
                                otherBt.isSelected = false
                            }
                        }
                        mPrinterApi.setDefaultBluetoothPrinter(p)
                    } else if (!isOtherPrinterSelected(p, PrinterConnectionType.BLUETOOTH)) {
                        mPrinterApi.clearDefaultBluetoothPrinter()
                        mPrinterApi.clearDefaultBluetoothCashDrawerMac()
                    }
                }

                PrinterConnectionType.BUILT_IN -> {
                    if (p.isSelected) {
                        mPrinterApi.setDefaultBuiltInPrinter(p)
                    } else if (!isOtherPrinterSelected(p, PrinterConnectionType.BUILT_IN)) {
                        mPrinterApi.clearDefaultBuiltInPrinter()
                    }
                }

                else -> {}
            }
            // The upload result becomes the value of withContext. Outside QSR mode, saving counts
            // as successful.
            if (mSettingsApi.qsrMode) {
                uploadPrintersUseCase.run(UploadPrintersUseCaseParams(mPrinterApi.availablePrinters))
            } else {
                true
            }
        }
        if (!result) {
            withContext(dispatchers.main) {
                val context = requireContext()
                dialogCreator.showBasicDialog(context, getString(R.string.printer_sync_error), true, null)
            }
        }
        return result
    }

    /**
     * The address row is always hidden. The test button is also hidden whenever cash drawer
     * support is not confirmed true, which includes a null printer.
     */
    private fun hideUnsupportedViews() {
        printerAddressLayout.visibility = View.GONE
        if (printer?.isCashDrawerSupported() != true) {
            buttonTestCashDrawer.visibility = View.GONE
        }
    }

    private fun printSampleReceipt() {
        appendMappedUserAction(UserActions.ACTION_TEST_PRINTER)

        // Disabled so repeated taps cannot start overlapping prints. handleResponse enables it
        // again.
        buttonPrintSampleReceipt.isEnabled = false

        CoroutineScope(dispatchers.main).launch {
            showProcessingDialog(R.string.printing)
            withContext(dispatchers.io) {
                // A null printer counts as a failed print. The result is passed back on the main
                // dispatcher so the views can be updated.
                val success = printer?.printSampleReceipt(context) == true
                withContext(dispatchers.main) {
                    closeProgressDialog()
                    handleResponse(success)
                }
            }
        }
    }

    private fun checkPrinterStatus() {
        printer?.let {
            mPrinterApi.checkConnectionStatus(it, object : OnPrinterChangedListener {
                // The alert is built in lifecycleScope, which runs on the main thread, and only
                // while the activity is neither destroyed nor finishing.
                override fun onUpdate(printer: Printer?) {
                    NABLog.d(TAG, "onUpdate $printer")
                    val activity = activity
                    if (activity?.isDestroyed == false && !activity.isFinishing) {
                        lifecycleScope.launch {
                            AlertDialog.Builder(activity).setTitle(R.string.printer)
                                .setPositiveButton(android.R.string.ok, null)
                                .setMessage(getStatusMessage(printer, activity))
                                .show()
                        }
                    }
                }

                override fun onRefreshStarted() {}
                override fun onRefreshCompleted() {}
            })
        }
    }

    /**
     * Always re-enables the print button. A failure with an attached activity shows a snackbar and
     * then runs a status check, which reports the printer state in a dialog.
     */
    fun handleResponse(result: Boolean) {
        buttonPrintSampleReceipt.isEnabled = true

        if (result) {
            showSnackBarMessage(R.string.print_success)
        } else if (activity != null) {
            showSnackBarMessage(R.string.check_printer)
            checkPrinterStatus()
        }
    }

    /**
     * Offline reasons are appended to the offline text; for example, COVER_OPEN gives the offline
     * string followed by the cover-open string. A null printer or any other status maps to the
     * not-connecting message.
     */
    fun getStatusMessage(printer: Printer?, context: Context): String {
        return when (printer?.status) {
            PrinterStatusCode.ONLINE -> context.getString(R.string.printer_online)
            PrinterStatusCode.COVER_OPEN -> context.getString(R.string.printer_offline) + context.getString(R.string.printer_cover_open)
            PrinterStatusCode.NO_PAPER -> context.getString(R.string.printer_offline) + context.getString(R.string.printer_paper_empty)
            PrinterStatusCode.UNKNOWN -> context.getString(R.string.printer_unknown_error)
            else -> context.getString(R.string.printer_not_connecting)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result code of 1 for the PIN request stores the switch state; every other result
        // leaves the stored PIN requirement untouched and puts the switch back to match it.
        if (PinMode.PRINTER_SETTINGS.index == requestCode) {
            printer?.let {
                if (1 == resultCode) {
                    it.isCashDrawerPinRequired = requirePinSwitch.isChecked
                } else {
                    // The silent setter keeps the listener from reopening the PIN screen while the
                    // switch is being reset.
                    setPinSwitchSilently(it.isCashDrawerPinRequired)
                }
            }
        }
    }

    companion object {
        private val TAG: String = PrinterDetailsFragment::class.java.simpleName

        /**
         * The same key is used by newInstance to write the argument and by macAddress to read it.
         */
        private const val ARG_PRINTER_MAC_ADDRESS = "arg_printer_mac_address"

        /**
         * Use this factory method to create a new instance
         * of this fragment using the provided parameters.
         *
         * @return A new instance of fragment PrinterDetailsFragment.
         */
        @JvmStatic
        fun newInstance(printerMacAddress: String): PrinterDetailsFragment {
            // Stores the MAC in the arguments, where the lazy macAddress reads it on first use.
            return PrinterDetailsFragment().apply {
                arguments = Bundle().apply { putString(ARG_PRINTER_MAC_ADDRESS, printerMacAddress) }
            }
        }
    }


}
