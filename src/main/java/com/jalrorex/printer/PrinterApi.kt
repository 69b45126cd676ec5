/*
 * Keeps the in-memory list of known printers, fills it from several sources, and sends print and
 * cash-drawer commands to the printers marked selected. Printers come from the terminal itself,
 * bonded bluetooth devices, USB, the printer database, StarPrinterUdpBroadcastThread broadcasts
 * and the Epson Discovery API. Each goes through addPrinter, which gives it a unique provided
 * name. Several search paths then either call finishRefreshingType for their connection type or
 * start checkConnectionStatusForType, which checks each printer of that type on its own thread and
 * finishes the type once all have answered. When printerTypesRefreshing becomes empty, the
 * listener gets onRefreshCompleted and IDeviceMonitorService is told. Default bluetooth, network
 * and built-in choices and the copy count are kept in SharedPreferences and copied onto Printer
 * objects by the loadDefault...Settings methods.
 */
package com.jalrorex.printer

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.usb.UsbDevice
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.android.print.sdk.usb.USBPort
import com.epson.epos2.discovery.DeviceInfo
import com.epson.epos2.discovery.Discovery
import com.epson.epos2.discovery.FilterOption
import com.j256.ormlite.dao.CloseableWrappedIterable
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.UsbDeviceHelper
import com.jalrorex.api.helpers.CoreDbHelper
import com.jalrorex.api.interfaces.IHardwareApi
import com.jalrorex.api.model.Printer
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.ticketstabs.TicketTab
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.devicemonitor.interfaces.IDeviceMonitorService
import com.jalrorex.domain.device.PrinterBrand
import com.jalrorex.domain.device.PrinterConnectionType
import com.jalrorex.domain.device.PrinterStatusCode
import com.jalrorex.domain.device.PrinterType
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.printer.core.PrinterActionFactory
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.printer.listeners.OnPrinterChangedListener
import com.jalrorex.printer.model.ReceiptOptionInfo
import com.jalrorex.printer.pos.POSPrinterHandler
import com.jalrorex.printer.star.StarDatagramPacket
import com.jalrorex.printer.star.StarPrinterBroadcastListener
import com.jalrorex.printer.star.StarPrinterUdpBroadcastThread
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.getPrinterDao
import com.jalrorex.util.getPrinterIterable
import java.sql.SQLException
import java.util.Collections
import java.util.Locale
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * Abstract base for the printer API. It takes its collaborators through a protected constructor
 * and pulls Context, SharedPreferences and IDeviceMonitorService from Koin. MissingPermission is
 * suppressed for the whole class. Only findBluetoothPrinters checks hasBluetoothPermission first;
 * isBluetoothPrinterPaired reads bonded devices without that check.
 */
@SuppressLint("MissingPermission")
abstract class PrinterApi protected constructor(
    generalApi: GeneralApi,
    hardwareApi: IHardwareApi,
    deviceUtil: DeviceUtil,
    printerActionFactory: PrinterActionFactory,
    printerFunctions: PrinterFunctions,
    dispatchers: CoroutineDispatchers
) : IPrinterApi,
    KoinComponent {

    /**
     * MAC addresses passed to addChangedPrinter while no sync is running, in call order and with
     * duplicates kept. The list is only emptied by clearChangedPrinters, and nothing in this class
     * reads it.
     */
    private val changedMacAddresses: MutableList<String> = mutableListOf()

    /**
     * The single list of known printers. Whether two Printer objects count as one entry depends on
     * Printer's equals and hashCode. Iterating a synchronized set requires holding its lock, which
     * is why readers go through getPrinters, which copies the set under that lock.
     */
    private val printers: MutableSet<Printer> =
        Collections.synchronizedSet(HashSet<Printer>())

    /**
     * Maps a lower-cased provided name to the next suffix number that addPrinter will append.
     * Nothing in this class removes entries, not even clearPrinters. A printer that is removed and
     * added again therefore gets the next number, not its old one.
     */
    private val providedNameCounts = HashMap<String, Int>()

    /**
     * Connection types whose refresh has not finished yet. This class only removes entries, in
     * finishRefreshingType. Subclasses reach the same set object through PRINTER_TYPES_REFRESHING.
     * The set being empty after a removal is what signals that the whole refresh is complete.
     */
    private val printerTypesRefreshing: MutableSet<PrinterConnectionType> =
        Collections.synchronizedSet(HashSet<PrinterConnectionType>())

    /**
     * Outside listener that receives per-printer updates and onRefreshCompleted. It is replaced by
     * setOnPrinterChangedListener and cleared by reset.
     */
    private var onPrinterChangedListener: OnPrinterChangedListener? = null

    /**
     * Resolved lazily from Koin on first use and read through the preferences getter.
     */
    private val sharedPreferences: SharedPreferences by inject()

    /**
     * Name prefixes of bluetooth devices that are never treated as printers.
     */
    private val ignoredBluetoothNamePrefixes =
        listOf("SOCKET", "Socket", "WPC", "CHB")

    /**
     * Constructor arguments kept for subclasses. Only mHardwareApi can be replaced later, through
     * setHardwareApi. runConnectionCheck reads mPrinterActionFactory to pick the action that tests
     * a printer.
     */
    protected val mGeneralApi: GeneralApi = generalApi
    protected var mHardwareApi: IHardwareApi = hardwareApi
    protected val mPrinterActionFactory: PrinterActionFactory = printerActionFactory
    protected val mPrinterFunctions: PrinterFunctions = printerFunctions
    protected val mDeviceUtil: DeviceUtil = deviceUtil
    protected val dispatchers: CoroutineDispatchers = dispatchers

    /**
     * Whether the bluetooth permissions needed for the printer search are granted:
     * BLUETOOTH_CONNECT and BLUETOOTH_SCAN from Android 12, BLUETOOTH from Android 6, none before.
     */
    private val hasBluetoothPermission: Boolean
        get() {
            // Context is looked up in Koin on every read, so the check always uses the current
            // permission state.
            val mContext = get<Context>()
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    (
                            ContextCompat.checkSelfPermission(
                                mContext,
                                Manifest.permission.BLUETOOTH_CONNECT
                            ) ==
                                    PackageManager.PERMISSION_GRANTED
                            &&
                            ContextCompat.checkSelfPermission(
                                mContext,
                                Manifest.permission.BLUETOOTH_SCAN
                            ) ==
                            PackageManager.PERMISSION_GRANTED
                            )
                } else {
                    (
                            ContextCompat.checkSelfPermission(
                                mContext,
                                Manifest.permission.BLUETOOTH
                            ) ==
                                    PackageManager.PERMISSION_GRANTED
                            )
                }
            } else {
                // Before API 23 permissions are granted at install time, so there is nothing to
                // check at run time.
                true
            }
        }

    private var starUdpBroadcastThread: StarPrinterUdpBroadcastThread? = null
    /**
     * Set only after Discovery.start returns without throwing, and cleared only after
     * Discovery.stop succeeds. If stop throws, the flag stays true and the next stopEpsonDiscovery
     * tries again.
     */
    private var epsonDiscoveryRunning = false
    /**
     * Set to true by every branch of findBuiltInPrinter that adds a printer, and set to false by
     * reset.
     */
    protected var mIsBuiltInPrinterAdded = false

    /**
     * Returns the selected built in printer; if there is none, the selected and connected USB
     * printer; if there is none, the printer saved as default network printer; and if no network
     * printer is saved, the default bluetooth printer when it is paired.
     *
     * @return The default printer.
     */
    override fun getDefaultPrinter(): Printer? {
        // Tries the sources in a fixed order, and the first non-null result wins. The bluetooth
        // default is only tried when no network address is saved at all. If an address is saved
        // but no listed printer has that MAC, the result is null even when a paired bluetooth
        // default exists.
        var printer: Printer? = connectedAndSelectedBuiltInPrinter
        if (printer == null) {
            printer = connectedAndSelectedUsbPrinter
        }
        if (printer == null) {
            val defaultNetworkAddress = preferences.getString(DEFAULT_NETWORK_ADDRESS, null)
            if (defaultNetworkAddress != null) {
                // Looking the printer up also copies the saved network settings onto it, which
                // marks it selected.
                for (p in getPrinters()) {
                    if (p.macAddress == defaultNetworkAddress) {
                        printer = p
                        loadDefaultNetworkPrinterSettings(printer)
                        break
                    }
                }
            } else {
                printer = defaultBluetoothPrinter
                // A saved bluetooth printer counts only while the device is still bonded. An
                // unpaired one gives null.
                if (!isBluetoothPrinterPaired(printer)) {
                    printer = null
                }
            }
        }
        return printer
    }

    /**
     * @return The Bluetooth Mac Address corresponding to the default bluetooth cash drawer.
     */
    override fun getDefaultBluetoothCashDrawerMac(): String? = preferences.getString(DEFAULT_BLUETOOTH_CASH_DRAWER_ADDRESS, "")

    /**
     * @return The Bluetooth Mac Address corresponding to the default bluetooth printer.
     */
    override fun getDefaultBluetoothPrinterMacAddress(): String? = preferences.getString(DEFAULT_BLUETOOTH_ADDRESS, "")

    /**
     * Returns an empty string, not null, when no default network printer is saved.
     * updatePrinterIntoDatabase compares this value with a printer's MAC.
     */
    override fun getDefaultNetworkPrinterMacAddress(): String? = preferences.getString(DEFAULT_NETWORK_ADDRESS, "")

    /**
     * @return The connected and selected built in printer.
     */
    override fun getConnectedAndSelectedBuiltInPrinter(): Printer? {
        // Walks an unordered snapshot, so if several built-in printers are selected, which one is
        // returned is not defined.
        for (printer in getPrinters()) {
            if (printer.isBuiltInPrinter && printer.isSelected) {
                return printer
            }
        }
        return null
    }

    /**
     * @return Whether the printers are free, as reported by [PrinterFunctions].
     */
    override fun getArePrintersFree(): Boolean = mPrinterFunctions.isPrinterFree

    /**
     * @return The connected and selected usb printer.
     */
    override fun getConnectedAndSelectedUsbPrinter(): Printer? {
        // isUsbPrinterConnected lists the attached USB devices again for each selected USB
        // candidate, so a printer that was unplugged after the last search is skipped.
        for (printer in getPrinters()) {
            if (printer.isUsbPrinter && printer.isSelected && isUsbPrinterConnected(printer)) {
                return printer
            }
        }
        return null
    }

    /**
     * @return The default Bluetooth printer
     */
    override fun getDefaultBluetoothPrinter(): Printer? {
        // Only finds printers already in the list. As a side effect it applies the saved bluetooth
        // settings to the match, which sets it selected and overwrites its alias with the stored
        // one.
        val defaultBluetoothPrinterAddress =
            preferences.getString(DEFAULT_BLUETOOTH_ADDRESS, null)
        if (!TextUtils.isEmpty(defaultBluetoothPrinterAddress)) {
            for (printer in getPrinters()) {
                if (printer.macAddress == defaultBluetoothPrinterAddress) {
                    loadDefaultBluetoothPrinterSettings(printer)
                    return printer
                }
            }
        }
        return null
    }

    /**
     * @return The first printer that is selected and online.
     */
    override fun getSelectedAndConnectedPrinter(): Printer? {
        // Returns the first match in an unordered snapshot, using the printer's own
        // isSelectedAndOnline.
        for (printer in getPrinters()) {
            if (printer.isSelectedAndOnline) {
                return printer
            }
        }
        return null
    }

    /**
     * @return A list of printers that are available for printing.
     */
    override fun getAvailablePrinters(): List<Printer> {
        // Selection is not required here. A printer is skipped if its status is UNKNOWN or
        // EXCEPTION or it is offline. A bluetooth printer must also still be bonded.
        NABLog.d(TAG, "getAvailablePrinters")
        val p: MutableList<Printer> = mutableListOf()
        for (printer in getPrinters()) {
            if (printer.status === PrinterStatusCode.UNKNOWN || printer.status === PrinterStatusCode.EXCEPTION || !printer.isOnline()) {
                continue
            }
            if (printer.connectionType === PrinterConnectionType.BLUETOOTH) {
                if (isBluetoothPrinterPaired(printer)) {
                    p.add(printer)
                }
            } else {
                p.add(printer)
            }
        }
        return p
    }

    override fun getAvailableQsrPrinters(): List<Printer> {
        // Reads the availablePrinters property, i.e. getAvailablePrinters, so the result is
        // already online, non-failed and, for bluetooth, paired. It is then narrowed to selected
        // kitchen or built-in printers.
        val availablePrinters = availablePrinters
        val printers: MutableList<Printer> = mutableListOf()
        for (printer in availablePrinters) {
            if ((printer.isTypeKitchen() || printer.isBuiltInPrinter()) && printer.isSelected() && printer.isOnline()) {
                printers.add(printer)
            }
        }
        return printers
    }

    override fun isDefaultPrinterOfTypeKitchen(): Boolean {
        // Resolves the whole getDefaultPrinter chain, with its side effects, just to test the
        // type.
        val p: Printer? = defaultPrinter
        return p != null && p.isTypeKitchen()
    }

    /**
     * @return True if there's at least one available printer.
     */
    override fun isAnyPrinterOnline(): Boolean {
        // Any printer in the list counts, selected or not.
        for (printer in getPrinters()) {
            if (printer.isOnline()) {
                return true
            }
        }
        return false
    }

    /**
     * @return True if there's at least one available and selected printer.
     */
    override fun isAnyPrinterOnlineAndSelected(): Boolean {
        for (printer in getPrinters()) {
            if (printer.isSelectedAndOnline) {
                return true
            }
        }
        return false
    }

    /**
     * @return True if there's at least one selected printer.
     */
    override fun isAnyPrinterSelected(): Boolean {
        // Selection alone is enough here; status and connection are not checked.
        for (printer in getPrinters()) {
            if (printer.isSelected()) {
                return true
            }
        }
        return false
    }

    /**
     * @return True if there's at least one printer present.
     */
    override fun isPrinterExists(): Boolean = getPrinters().isNotEmpty()

    /**
     * @return True if there's at least one USB printer present.
     */
    override fun isUsbPrinterExists(): Boolean {
        // Checks only what is in the list, not what is physically attached. isUsbPrinterConnected
        // is the live check.
        for (printer in getPrinters()) {
            if (printer.isUsbPrinter) {
                return true
            }
        }
        return false
    }

    /**
     * @return True if there's at least one cash drawer selected.
     */
    override fun isCashDrawerReady(): Boolean {
        // True if any selected printer has a cash drawer enabled. It does not test whether the
        // drawer or printer is reachable.
        for (printer in getPrinters()) {
            if (printer.isSelected() && printer.isCashDrawerSelected) {
                return true
            }
        }
        return false
    }

    /**
     * @return The number of copies of the receipt that will be printed.
     */
    private var copies: Int = 0

    override fun getNumberCopies(): Int {
        // On the first call this reads the preference, which defaults to 1. If setNumberCopies(0)
        // was called, the cache stays 0, so every later call reads the stored 0 again and returns
        // 0.
        if (copies == 0) {
            copies = preferences.getInt(RECEIPT_COPIES_KEY, 1)
        }
        return copies
    }

    override fun setNumberCopies(numberCopies: Int) {
        // Updates the cache and the stored value together, so the next getNumberCopies does not
        // need to read preferences.
        copies = numberCopies
        preferences.edit().run {
            putInt(RECEIPT_COPIES_KEY, numberCopies)
            apply()
        }
    }

    override fun getPrinters(): List<Printer> {
        // Returns a copy taken under the set's lock. Callers can loop over it without locking, and
        // adds or removes after the copy do not show in it. The Printer objects themselves are
        // shared, though, so changes to them are visible both ways.
        synchronized(printers) {
            return printers.toList()
        }
    }

    override fun getPrinter(macAddress: String?): Printer? {
        synchronized(printers) {
            for (p in printers) {
                // MACs are compared ignoring case, so "AA:BB" matches "aa:bb". A null argument
                // never matches this test.
                if (p.macAddress != null && p.macAddress.equals(macAddress, true)) {
                    return p
                }

                // For USB printers the device name stands in for the MAC, compared exactly. With a
                // null argument, a USB printer whose usbDevice is null also matches, because null
                // == null.
                if (p.isUsbPrinter && p.usbDevice?.deviceName == macAddress) {
                    return p
                }
            }
        }
        return null
    }

    override fun getPrinter(usbDevice: UsbDevice?): Printer? {
        synchronized(printers) {
            for (p in printers) {
                // Matches by device name only. The usbDevice null check on the listed printer
                // keeps a null argument from matching printers that have no device.
                if (p.usbDevice != null && p.usbDevice?.deviceName == usbDevice?.deviceName) {
                    return p
                }
            }
        }
        return null
    }

    /**
     * Returns the live set, not a copy, so a subclass that adds a type here is what later makes
     * finishRefreshingType wait for that type.
     */
    protected val PRINTER_TYPES_REFRESHING: MutableSet<PrinterConnectionType>
        get() = printerTypesRefreshing

    override fun getOnPrinterChangedListener(): OnPrinterChangedListener? {
        return onPrinterChangedListener
    }

    override fun getSelectedAndAvailableKitchenPrinters(): List<Printer> {
        val printers: MutableList<Printer> = ArrayList()
        // Unlike getAvailablePrinters, the list this filters does not require the printer to be
        // online, only selected and not UNKNOWN or EXCEPTION.
        val allPrinters: List<Printer> = selectedAndAvailablePrinters
        for (printer in allPrinters) {
            if (printer.isTypeKitchen()) {
                printers.add(printer)
            }
        }
        return printers
    }

    override fun getSelectedAndAvailableMainPrinters(): List<Printer> {
        val printers: MutableList<Printer> = ArrayList()
        val allPrinters: List<Printer> = selectedAndAvailablePrinters
        for (printer in allPrinters) {
            if (printer.isTypeMain()) {
                printers.add(printer)
            }
        }
        return printers
    }

    override fun getSelectedAndAvailablePrinters(): List<Printer> {
        // Selected printers whose status is neither UNKNOWN nor EXCEPTION. Bluetooth ones must
        // also still be bonded. Whether a printer is online is not checked here.
        val p: MutableList<Printer> = mutableListOf()
        for (printer in getPrinters()) {
            if (!printer.isSelected() || printer.status === PrinterStatusCode.UNKNOWN || printer.status === PrinterStatusCode.EXCEPTION) {
                continue
            }
            if (printer.connectionType === PrinterConnectionType.BLUETOOTH) {
                if (isBluetoothPrinterPaired(printer)) {
                    p.add(printer)
                }
            } else {
                p.add(printer)
            }
        }
        return p
    }

    override fun getAllSelectedAndConnectedPrinters(): List<Printer> {
        NABLog.d(TAG, "getAllSelectedAndConnectedPrinters")
        // Any connection type qualifies, built-in printers included. The only rule is selected and
        // online.
        val printers = getPrinters()
        val sansBuiltInPrinters: MutableList<Printer> = ArrayList<Printer>()
        for (printer in printers) {
            if (printer.isSelected() && printer.isOnline()) {
                sansBuiltInPrinters.add(printer)
            }
        }
        return sansBuiltInPrinters
    }

    fun setHardwareApi(hardwareApi: IHardwareApi) {
        // Replaces the hardware API for later calls; nothing already running is affected.
        mHardwareApi = hardwareApi
    }

    override fun setIsBuiltInPrinterAdded(isAdded: Boolean) {
        mIsBuiltInPrinterAdded = false
    }

    // region Found Printers
    override fun addChangedPrinter(mac: String) {
        // Changes reported during a sync are dropped, so they are never added to
        // changedMacAddresses.
        if (!mGeneralApi.isSyncing) {
            changedMacAddresses.add(mac)
        }
    }

    override fun clearChangedPrinters() {
        changedMacAddresses.clear()
    }

    /**
     * This method checks if the specified `printer` is still connected. It is important to
     * note that this method runs on a different thread.
     *
     * @param printer  instance of a Printer to be checked for connectivity.
     * @param listener listener that handles the status result of the `printer`.
     */
    override fun checkConnectionStatus(printer: Printer, listener: OnPrinterChangedListener?) {
        NABLog.d(TAG, "checkConnectionStatus " + printer)
        // Makes sure the calling thread has a Looper before POSPrinterHandler is built on it.
        // prepare is called only when none exists, because preparing twice on one thread throws.
        if (Looper.myLooper() == null) {
            Looper.prepare()
        }
        val posPrinterHandler = POSPrinterHandler(printer)
        // The check runs on a new plain thread for each call. The listener is therefore called
        // from that worker thread, not the main thread, and callers must switch threads themselves
        // for UI work.
        Thread {
            runConnectionCheck(this, printer, posPrinterHandler, listener)
        }.start()
    }

    override fun clearDefaultBluetoothCashDrawerMac() {
        // The drawer-enabled, PIN and open-from-sell-screen keys are the same ones the bluetooth
        // printer uses. Clearing the drawer therefore also clears those flags for the default
        // bluetooth printer.
        preferences.edit().run {
            remove(DEFAULT_BLUETOOTH_CASH_DRAWER_ADDRESS)
            remove(DEFAULT_BLUETOOTH_CASH_DRAWER_ENABLED)
            remove(DEFAULT_BLUETOOTH_CASH_DRAWER_REQUIRES_PIN)
            remove(DEFAULT_BLUETOOTH_CASH_DRAWER_OPEN_FROM_SELL_SCREEN)
            apply()
        }
    }

    override fun clearDefaultBluetoothPrinter() {
        // Shares the drawer flag keys with the bluetooth cash drawer, so clearing the printer
        // resets those drawer options as well. The drawer's own address key is left in place.
        preferences.edit().run {
            remove(DEFAULT_BLUETOOTH_ADDRESS)
            remove(DEFAULT_BLUETOOTH_ALIAS)
            remove(DEFAULT_BLUETOOTH_CASH_DRAWER_ENABLED)
            remove(DEFAULT_BLUETOOTH_CASH_DRAWER_REQUIRES_PIN)
            remove(DEFAULT_BLUETOOTH_CASH_DRAWER_OPEN_FROM_SELL_SCREEN)
            apply()
        }
    }

    override fun clearDefaultBuiltInPrinter() {
        // The built-in printer has no address key, because it is identified by being built in.
        // Only its alias and drawer options are stored.
        preferences.edit().run {
            remove(DEFAULT_BUILT_IN_ALIAS)
            remove(DEFAULT_BUILT_IN_CASH_DRAWER_ENABLED)
            remove(DEFAULT_BUILT_IN_CASH_DRAWER_REQUIRES_PIN)
            remove(DEFAULT_BUILT_IN_CASH_DRAWER_OPEN_FROM_SELL_SCREEN)
            apply()
        }
    }

    override fun clearDefaultNetworkPrinter() {
        // Removes every stored field of the default network printer. updatePrinterIntoDatabase
        // calls this when the default printer is deselected.
        preferences.edit().run {
            remove(DEFAULT_NETWORK_ADDRESS)
            remove(DEFAULT_NETWORK_ALIAS)
            remove(DEFAULT_NETWORK_CASH_DRAWER_ENABLED)
            remove(DEFAULT_NETWORK_CASH_DRAWER_REQUIRES_PIN)
            remove(DEFAULT_NETWORK_CASH_DRAWER_OPEN_FROM_SELL_SCREEN)
            apply()
        }
    }

    protected fun findBluetoothPrinters() {
        // Returns without touching the adapter or the refresh state when the bluetooth permissions
        // are missing.
        if (!hasBluetoothPermission) {
            return
        }

        NABLog.d(TAG, "findBluetoothPrinters")
        // Reading defaultBluetoothPrinter copies the saved settings onto the printer, so if it is
        // re-added here it is already selected.
        val defaultPrinter: Printer? = defaultBluetoothPrinter
        if (defaultPrinter != null && isBluetoothPrinterPaired(defaultPrinter) &&
            !isPrinterAlreadyInTheList(
                defaultPrinter.macAddress
            )
        ) {
            // Show the saved bluetooth printer in the printer list
            addPrinter(defaultPrinter)
            NABLog.d(
                TAG, "Bluetooth printer from shared pref added into list "
                        + defaultPrinter
            )
        }
        // Null on hardware without bluetooth. That case, and the no-bonded-devices case, finish
        // the BLUETOOTH refresh straight away.
        val mAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

        // showing paired devices
        if (mAdapter != null) {
            // Only bonded devices are considered. No discovery scan is started, so an unpaired
            // printer never appears.
            val devices: Set<BluetoothDevice> = mAdapter.bondedDevices
            if (devices.isNotEmpty()) {
                NABLog.d(TAG, "found bluetooth paired devices")
                for (device in devices) {
                    // Printers already listed, matched by address ignoring case, are skipped
                    // before the slower class and name tests.
                    if (!isPrinterAlreadyInTheList(device.address)) {
                        if (isBluetoothPrinterDevice(device)) {
                            var printer: Printer
                            val savedPrinter = defaultBluetoothPrinter
                            if (savedPrinter != null && device.address.equals(
                                    savedPrinter.macAddress,
                                    true
                                )
                            ) {
                                printer = savedPrinter
                                if (savedPrinter.alias.isBlank()) {
                                    printer.setAlias(device.name)
                                    printer.setProvidedName(device.name)
                                }
                            } else {
                                // A newly found device starts with its bluetooth name as both
                                // alias and provided name. addPrinter may then append a number to
                                // the provided name.
                                printer = Printer()
                                printer.setConnectionType(PrinterConnectionType.BLUETOOTH)
                                printer.setMacAddress(device.address)
                                printer.setAlias(device.name)
                                printer.setProvidedName(device.name)
                            }
                            NABLog.d(TAG, "Bluetooth printer found from search $printer")

                            // Checked again because the saved default may have been added at the
                            // top of this method under the same address.
                            if (!isPrinterAlreadyInTheList(printer.macAddress)) {
                                // Applies the saved settings only when this device's address
                                // equals the saved default address exactly. Other devices keep
                                // their plain defaults.
                                loadDefaultBluetoothPrinterSettings(printer)
                                if (mDeviceUtil.isSunmiTerminal) {
                                    // On Sunmi terminals the inner printer is not shown in the printer list.
                                    addPrinterIfNotInnerPrinter(printer)
                                } else {
                                    addPrinter(printer)
                                    NABLog.d(TAG, "Bluetooth printer added into list $printer")
                                }
                            }
                        }
                    } else {
                        NABLog.d(TAG, "Bluetooth printer is already in the list")
                    }
                }
                // Starts a check for every listed bluetooth printer, not only the ones added now.
                // The BLUETOOTH refresh ends once all of them have answered.
                checkConnectionStatusForType(PrinterConnectionType.BLUETOOTH)
            } else {
                finishRefreshingType(PrinterConnectionType.BLUETOOTH)
            }
        } else {
            finishRefreshingType(PrinterConnectionType.BLUETOOTH)
        }
    }

    /**
     * @param device A bluetooth Device that needs to be tested to determine if it is a printer or not.
     * @return True if it is a bluetooth printer, false otherwise.
     */
    private fun isBluetoothPrinterDevice(device: BluetoothDevice): Boolean {
        try {
            NABLog.d(TAG, "checkBluetoothDeviceTypeForPrinter " + device.name)
            // A null device name makes this call throw. The catch below then reports the device as
            // not a printer.
            if ((device.name).startsWith("D135")) {
                NABLog.d(
                    TAG, "checkBluetoothDeviceTypeForPrinter " + device.name
                            + " is a D135, not a printer"
                )
                return false
            }
            val majorDeviceClass: Int = device.bluetoothClass.majorDeviceClass
            // Only the IMAGING and UNCATEGORIZED major classes can be printers. Headsets, phones
            // and other classes are rejected here.
            if ((majorDeviceClass != BluetoothClass.Device.Major.IMAGING.toInt() && majorDeviceClass != BluetoothClass.Device.Major.UNCATEGORIZED.toInt())) {
                NABLog.d(TAG, device.name + " is not a Printer")
                return false
            }

            // Because of the isNotBlank guard, a blank-named device in an accepted class passes
            // this test and is reported as a printer. The blank rule inside isIgnoredBluetoothName
            // is never reached from here.
            if (device.name.isNotBlank() && isIgnoredBluetoothName(device.name)) {
                NABLog.d(TAG, device.name + " is not a bluetooth printer. Ignoring it")
                return false
            }
            NABLog.d(TAG, device.name + " is a Printer")
            return true
        } catch (ex: Exception) {
            NABLog.e(TAG, "Checking for BT Printer Device Type Error", ex)
        }
        return false
    }

    private fun isIgnoredBluetoothName(bluetoothName: String): Boolean {
        // Blank names count as ignored when this is called directly.
        if (bluetoothName.isBlank()) {
            return true
        }
        for (ignoredName in ignoredBluetoothNamePrefixes) {
            // The comparison is case-sensitive, which is why both "SOCKET" and "Socket" are
            // listed. "socket" would not be ignored.
            if (bluetoothName.startsWith(ignoredName)) {
                return true
            }
        }
        return false
    }

    /**
     * Checks the terminal models in a fixed order, and the first match wins, so at most one
     * built-in printer is added per call. Each match adds the printer, starts a BUILT_IN
     * connection check and sets mIsBuiltInPrinterAdded. When nothing matches, builtInPrinter is
     * null and the settings call at the end does nothing.
     */
    protected fun findBuiltInPrinter() {
        NABLog.d(TAG, "findBuiltInPrinter")
        var builtInPrinter: Printer?
        if (mDeviceUtil.isPaxA920Terminal || mDeviceUtil.isPaxA920ProTerminal) {
            builtInPrinter = Printer(
                true,
                "PAX A920 Printer",
                "PAX",
                "A920 Printer",
                "A920 Printer",
                PrinterBrand.PAX_A920,
                PrinterConnectionType.BUILT_IN
            )
            addPrinter(builtInPrinter)
            NABLog.d(TAG, "Built In Pax A920 printer added into list $builtInPrinter")
            checkConnectionStatusForType(PrinterConnectionType.BUILT_IN)
            mIsBuiltInPrinterAdded = true
        } else if (mDeviceUtil.isPaxA80Terminal) {
            builtInPrinter = Printer(
                true,
                "PAX A80 Printer",
                "PAX",
                "A80 Printer",
                "A80 Printer",
                PrinterBrand.PAX_A80,
                PrinterConnectionType.BUILT_IN
            )
            addPrinter(builtInPrinter)
            NABLog.d(TAG, "Built In Pax A80 printer added into list $builtInPrinter")
            checkConnectionStatusForType(PrinterConnectionType.BUILT_IN)
            mIsBuiltInPrinterAdded = true
        } else if (mDeviceUtil.isPaxE500Terminal) {
            builtInPrinter = Printer(
                true, "PAX E500 Printer",
                "PAX", "E500 Printer", "E500 Printer", PrinterBrand.PAX_E500,
                PrinterConnectionType.BUILT_IN
            )
            addPrinter(builtInPrinter)
            NABLog.d(TAG, "Built In Pax E500 printer added into list $builtInPrinter")
            checkConnectionStatusForType(PrinterConnectionType.BUILT_IN)
            mIsBuiltInPrinterAdded = true
        } else if (mDeviceUtil.isPaxE600Terminal) {
            builtInPrinter = Printer(
                true, "PAX E600 Printer",
                "PAX", "E600 Printer", "E600 Printer", PrinterBrand.PAX_E600,
                PrinterConnectionType.BUILT_IN
            )
            addPrinter(builtInPrinter)
            NABLog.d(TAG, "Built In Pax E600 printer added into list $builtInPrinter")
            checkConnectionStatusForType(PrinterConnectionType.BUILT_IN)
            mIsBuiltInPrinterAdded = true
        } else if (mDeviceUtil.isPaxE600MTerminal) {
            builtInPrinter = Printer(
                true, "PAX E600M Printer",
                "PAX", "E600M Printer", "E600M Printer", PrinterBrand.PAX_E600M,
                PrinterConnectionType.BUILT_IN
            )
            addPrinter(builtInPrinter)
            NABLog.d(TAG, "Built In Pax E600M printer added into list $builtInPrinter")
            checkConnectionStatusForType(PrinterConnectionType.BUILT_IN)
            mIsBuiltInPrinterAdded = true
        } else if (mDeviceUtil.isPaxE700Terminal) {
            builtInPrinter = Printer(
                true, "PAX E700 Printer",
                "PAX", "E700 Printer", "E700 Printer", PrinterBrand.PAX_E700,
                PrinterConnectionType.BUILT_IN
            )
            addPrinter(builtInPrinter)
            NABLog.d(TAG, "Built In Pax E700 printer added into list $builtInPrinter")
            checkConnectionStatusForType(PrinterConnectionType.BUILT_IN)
            mIsBuiltInPrinterAdded = true
        } else if (UniversalReaderFactory.getInstance()
                .readerSubBrand == ReaderBrand.WISEPAD2PLUS
        ) {
            builtInPrinter = Printer(
                true, "Wisepad2 Plus Printer", "BBPOS", "Wisepad2 Plus Printer",
                "Wisepad2 Plus Printer", PrinterBrand.BBPOS,
                PrinterConnectionType.BUILT_IN
            )
            addPrinter(builtInPrinter)
            NABLog.d(TAG, "Built In Wisepad2 Plus printer added into list $builtInPrinter")
            checkConnectionStatusForType(PrinterConnectionType.BUILT_IN)
            mIsBuiltInPrinterAdded = true
        } else if (mDeviceUtil.isSunmiP2Terminal || mDeviceUtil.isSunmiP3Terminal) {
            builtInPrinter = Printer(
                true, "Sunmi Printer",
                "Sunmi", "Sunmi Printer", "Sunmi Printer", PrinterBrand.SUNMI,
                PrinterConnectionType.BUILT_IN
            )
            // Goes straight into the set instead of through addPrinter, so the provided name gets
            // no running number, providedNameCounts is not updated and no breadcrumb is logged.
            printers.add(builtInPrinter)
            NABLog.d(TAG, "Built In Sunmi P2 printer added into list $builtInPrinter")
            checkConnectionStatusForType(PrinterConnectionType.BUILT_IN)
            mIsBuiltInPrinterAdded = true
        } else {
            builtInPrinter = null
        }
        // The saved built-in settings are applied after the printer is already listed and its
        // connection check has started. The printer is always marked selected, and the alias is
        // replaced only when a non-blank one is saved.
        loadDefaultBuiltInPrinterSettings(builtInPrinter)
    }

    /**
     * Search for Epson printers using Network
     */
    protected fun findEpsonNetworkPrinter(context: Context?) {
        NABLog.d(TAG, "findEpsonNetworkPrinter")
        // Stops any discovery still running from an earlier call first, so only one discovery runs
        // at a time.
        stopEpsonDiscovery()
        val filterOption = FilterOption()
        filterOption.setDeviceType(1)
        filterOption.setEpsonFilter(0)
        filterOption.setPortType(1)
        try {
            NABLog.d(TAG, "Epson Discovery start")
            // Each device the library reports is handed to onEpsonDeviceDiscovered, which updates
            // a known printer's IP or creates and stores a new printer. This search is not stopped
            // by a timer here; only stopPrinterSearch or the next call ends it.
            Discovery.start(context, filterOption) { deviceInfo: DeviceInfo ->
                onEpsonDeviceDiscovered(this, deviceInfo)
            }
            epsonDiscoveryRunning = true
        } catch (e: Exception) {
            NABLog.e(TAG, "findEpsonNetworkPrinter", e)
        }

    }

    protected fun findPrintersFromDatabase() {
        NABLog.d(TAG, "findPrintersFromDatabase")
        // The database helper comes from the current app running mode scope, so each call uses
        // that mode's database.
        val dbHelper: CoreDbHelper = AppRunningModeScope.get(CoreDbHelper::class.java)
        var changed = false
        try {
            val printerIterable: CloseableWrappedIterable<Printer> = dbHelper.getPrinterIterable()
            try {
                for (printer in printerIterable) {
                    // Every stored row is treated as a network printer. The type is forced before
                    // the test, so only the in-list check below decides whether the printer is
                    // added.
                    printer.connectionType = PrinterConnectionType.NETWORK
                    NABLog.d(TAG, "Network Printer found from database $printer")
                    if (!isPrinterAlreadyInTheList(printer.macAddress) &&
                        printer.connectionType === PrinterConnectionType.NETWORK
                    ) {
                        printer.connectionType = PrinterConnectionType.NETWORK
                        // Applies the saved default network settings when this row's MAC is the
                        // saved default address, which marks it selected.
                        loadDefaultNetworkPrinterSettings(printer)
                        addPrinter(printer)
                        NABLog.d(TAG, "Network Printer added into list $printer")
                        changed = true
                    } else {
                        NABLog.d(TAG, "Network printer is already in the list")
                    }
                }
                // Starts a NETWORK connection check only when at least one new printer was added
                // in this pass.
                if (changed) {
                    checkConnectionStatusForType(PrinterConnectionType.NETWORK)
                }
            } finally {
                // Closes the database cursor behind the iterable even when adding a printer
                // throws.
                printerIterable.close()
            }
        } catch (se: SQLException) {
            NABLog.e(TAG, "SQL Error occurred", se)
        } catch (np: NullPointerException) {
            NABLog.e(TAG, "Null pointer issue", np)
        }
    }

    /**
     * Search for Star printers using Network
     */
    protected fun findStarNetworkPrinters() {
        NABLog.d(TAG, "findStarNetworkPrinters")
        // Drops any previous broadcast thread before creating and starting a new one. A thread
        // object can only be started once, so a fresh one is needed for each search.
        cancelStarBroadcastThread()
        createStarBroadcastThread()
        startStarBroadcastThread()
        // The broadcast request is sent from a worker thread, keeping the network send off the
        // caller's thread.
        Thread {
            requestStarBroadcast(
                this
            )
        }.start()
        // The search lasts SEARCH_TIMEOUT_MS, 3000 ms. After that, whatever broadcast thread is
        // current is cancelled on the main looper.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                cancelStarBroadcastThread()
            }, SEARCH_TIMEOUT_MS
        )
    }

    /**
     * Search for the USB printers
     */
    protected fun findUsbPrinters() {
        NABLog.d(TAG, "findUsbPrinters")
        try {
            // Device name to UsbDevice for everything attached right now.
            val usbDeviceHashMap: HashMap<String, UsbDevice> =
                UsbDeviceHelper.getConnectedUsbDevices()
            // With nothing attached, every listed USB printer is dropped. Otherwise only the
            // listed ones whose device is no longer attached are removed.
            if (usbDeviceHashMap.isEmpty() && isUsbPrinterExists) {
                removeAllUsbPrinters()
            } else {
                if (isUsbPrinterExists) {
                    removeDisconnectedUsbPrinters(usbDeviceHashMap)
                }
            }

            for (device in usbDeviceHashMap.values) {
                if (USBPort.isUsbPrinter(device)) {
                    // Every new USB printer gets the same fixed names. addPrinter tells them apart
                    // by suffix, for example "POS80 USB" then "POS80 USB(1)".
                    if (getPrinter(device) == null) {
                        val posPrinter = Printer(
                            true, "POS80 USB", "POS",
                            "POS80", "POS80 USB", PrinterBrand.POS,
                            PrinterConnectionType.USB, device
                        )
                        addPrinter(posPrinter)
                        NABLog.d(TAG, "Usb printer added into list $posPrinter")
                    } else {
                        NABLog.d(TAG, "Usb printer is already in the list")
                    }
                }
            }
            // With no USB devices attached the USB refresh ends at once. Otherwise it ends when
            // every listed USB printer has answered its connection check.
            if (usbDeviceHashMap.isEmpty()) {
                finishRefreshingType(PrinterConnectionType.USB)
            } else {
                checkConnectionStatusForType(PrinterConnectionType.USB)
            }
        } catch (ex: Exception) {
            // If anything above throws, the USB refresh is neither finished nor checked in this
            // call.
            NABLog.e(TAG, "find usb printer error ", ex)
        }
    }

    /**
     * No built in printers are loaded here.
     */
    override fun loadBuiltInPrinters() {}

    // endregion
    override fun isBluetoothPrinterPaired(printer: Printer?): Boolean {
        if (printer != null) {
            // Compares the bonded address with the printer's MAC exactly, so a case difference
            // counts as not paired. getPrinter and isPrinterAlreadyInTheList ignore case.
            val mAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            val devices: Set<BluetoothDevice> = mAdapter.bondedDevices
            for (device in devices) {
                if (device.address == printer.macAddress) {
                    return true
                }
            }
        }
        return false
    }

    override fun isUsbPrinterConnected(printer: Printer?): Boolean {
        if (printer != null) {
            // Lists the attached devices again on every call, so the answer reflects the current
            // USB state.
            val usbDevices: HashMap<String, UsbDevice> =
                UsbDeviceHelper.getConnectedUsbDevices()
            for (usbDevice in usbDevices.values) {
                if (USBPort.isUsbPrinter(usbDevice)) {
                    // The printer's device name is compared with each attached device the USB port
                    // accepts as a printer. A null printer or a printer without a usbDevice gives
                    // false.
                    if (usbDevice.deviceName == printer.usbDevice?.deviceName) {
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun loadDefaultBuiltInPrinterSettings(defaultBuildInPrinter: Printer?) {
        if (defaultBuildInPrinter != null) {
            val alias = preferences.getString(DEFAULT_BUILT_IN_ALIAS, null)
            val hasDrawer =
                preferences.getBoolean(DEFAULT_BUILT_IN_CASH_DRAWER_ENABLED, false)
            val pinRequired =
                preferences.getBoolean(DEFAULT_BUILT_IN_CASH_DRAWER_REQUIRES_PIN, false)
            val buildInCashDrawerOpenFromSell =
                preferences.getBoolean(DEFAULT_BUILT_IN_CASH_DRAWER_OPEN_FROM_SELL_SCREEN, false)
            // Any printer passed here is marked selected, whatever is stored. Only the alias and
            // drawer options come from preferences.
            defaultBuildInPrinter.setSelected(true)
            // A missing or blank saved alias keeps the printer's current alias.
            if (alias != null && !alias.isBlank()) {
                defaultBuildInPrinter.setAlias(alias)
            }
            defaultBuildInPrinter.setCashDrawerSelected(hasDrawer)
            defaultBuildInPrinter.setCashDrawerPinRequired(pinRequired)
            defaultBuildInPrinter.setCanOpenCashDrawerFromSellScreen(buildInCashDrawerOpenFromSell)
        }
    }

    override fun loadDefaultBluetoothPrinterSettings(defaultBluetoothPrinter: Printer?) {
        val bluetoothAddress = preferences.getString(DEFAULT_BLUETOOTH_ADDRESS, null)
        val bluetoothAlias = preferences.getString(DEFAULT_BLUETOOTH_ALIAS, null)
        val hasDrawer = preferences.getBoolean(DEFAULT_BLUETOOTH_CASH_DRAWER_ENABLED, false)
        val pinRequired =
            preferences.getBoolean(DEFAULT_BLUETOOTH_CASH_DRAWER_REQUIRES_PIN, false)
        val bluetoothCashDrawerOpenFromSell =
            preferences.getBoolean(DEFAULT_BLUETOOTH_CASH_DRAWER_OPEN_FROM_SELL_SCREEN, false)
        // Settings are applied only when an address is saved and it equals this printer's MAC
        // exactly. All other printers, and null, are left untouched.
        if (bluetoothAddress != null && !bluetoothAddress.isBlank()) {
            if (defaultBluetoothPrinter?.getMacAddress() == bluetoothAddress) {
                defaultBluetoothPrinter.setSelected(true)
                // The stored alias is copied as is. It can be null if the printer was saved while
                // its alias was null.
                defaultBluetoothPrinter.setAlias(bluetoothAlias)
                defaultBluetoothPrinter.setCashDrawerSelected(hasDrawer)
                defaultBluetoothPrinter.setCashDrawerPinRequired(pinRequired)
                defaultBluetoothPrinter.setCanOpenCashDrawerFromSellScreen(
                    bluetoothCashDrawerOpenFromSell
                )
            }
        }
    }

    override fun loadDefaultNetworkPrinterSettings(defaultNetworkPrinter: Printer?) {
        val networkAddress = preferences.getString(DEFAULT_NETWORK_ADDRESS, null)
        val networkAlias = preferences.getString(DEFAULT_NETWORK_ALIAS, null)
        val hasDrawer = preferences.getBoolean(DEFAULT_NETWORK_CASH_DRAWER_ENABLED, false)
        val pinRequired =
            preferences.getBoolean(DEFAULT_NETWORK_CASH_DRAWER_REQUIRES_PIN, false)
        val networkCashDrawerOpenFromSell =
            preferences.getBoolean(DEFAULT_NETWORK_CASH_DRAWER_OPEN_FROM_SELL_SCREEN, false)
        // Same matching rule as the bluetooth version: exact MAC equality with the saved address.
        // On a match the printer is selected and given the stored alias and drawer flags.
        if (networkAddress != null && !networkAddress.isBlank()) {
            if (defaultNetworkPrinter?.getMacAddress() == networkAddress) {
                defaultNetworkPrinter.setSelected(true)
                defaultNetworkPrinter.setAlias(networkAlias)
                defaultNetworkPrinter.setCashDrawerSelected(hasDrawer)
                defaultNetworkPrinter.setCashDrawerPinRequired(pinRequired)
                defaultNetworkPrinter.setCanOpenCashDrawerFromSellScreen(
                    networkCashDrawerOpenFromSell
                )
            }
        }
    }

    /**
     * Opens at most one drawer: the first selected printer with a drawer enabled, in unordered
     * snapshot order. The result is that printer's return value, or false if none qualified.
     */
    override fun openDefaultCashDrawers(): Boolean {
        NABLog.d(TAG, "openDefaultCashDrawers")
        var status = false
        for (p in getPrinters()) {
            if (p.isSelected() && p.isCashDrawerSelected()) {
                status = p.openCashDrawer()
                break
            }
        }
        return status
    }

    override fun printToDefaultPrinters(
        context: Context?,
        transaction: ReceiptTransaction?,
        receipt: Receipt?,
        isDeclinedTransaction: Boolean,
        isOfflineTransaction: Boolean,
        isFromReceiptOptions: Boolean,
        ticketTab: TicketTab?
    ): Boolean {
        NABLog.d(TAG, "printToDefaultPrinters")
        // Holds only the last attempted printer's result. With three selected printers returning
        // true, false, true the method returns true, and an earlier failure does not show.
        var result = false
        //filter out QSR Printer whenever ticketTab is null
        for (p in getPrinters()) {
            if (p.isSelected() && p.isOnline()) {
                // Kitchen printers print only when a ticket tab is given, so a plain receipt never
                // reaches them. Every other selected online printer always prints.
                if (p.getPrinterType() == PrinterType.KITCHEN) {
                    if (ticketTab != null) {
                        result = p.print(
                            context, transaction, receipt, numberCopies,
                            isDeclinedTransaction, isOfflineTransaction, isFromReceiptOptions, ticketTab
                        )
                    }
                } else {
                    result = p.print(
                        context, transaction, receipt, numberCopies,
                        isDeclinedTransaction, isOfflineTransaction, isFromReceiptOptions, ticketTab
                    )
                }
            }
        }
        return result
    }

    override fun printToDefaultPrinters(
        context: Context?,
        transaction: ReceiptTransaction?,
        receipt: Receipt?,
        options: ReceiptOptionInfo?,
        ticketTab: TicketTab?
    ): Boolean {
        NABLog.d(TAG, "printToDefaultPrinters")
        // Same routing and last-result rule as the overload above. A null options turns every
        // receipt flag, the merchant-copy flags included, into false.
        var result = false
        for (p in getPrinters()) {
            if (p.isSelected() && p.isOnline()) {
                if (p.getPrinterType() == PrinterType.KITCHEN) {
                    if (ticketTab != null) {
                        result = p.print(
                            context, transaction, receipt, numberCopies,
                            options != null && options.isDeclineReceipt, options != null && options.isOfflineReceipt,
                            options != null && options.isFromReceiptOptions, ticketTab,
                            options != null && options.isMerchantCopy, options != null && options.shouldSplitCustomerVsMerchantCopy
                        )
                    }
                } else {
                    result = p.print(
                        context, transaction, receipt, numberCopies,
                        options != null && options.isDeclineReceipt, options != null && options.isOfflineReceipt,
                        options != null && options.isFromReceiptOptions, ticketTab,
                        options != null && options.isMerchantCopy, options != null && options.shouldSplitCustomerVsMerchantCopy
                    )
                }
            }
        }
        return result
    }

    override fun printToDefaultPrinters(
        context: Context?,
        bitmap: Bitmap?,
        receipt: Receipt?,
        options: ReceiptOptionInfo?,
        ticketTab: TicketTab?
    ): Boolean {
        NABLog.d(TAG, "printToDefaultPrinters")
        // Prints an already rendered bitmap with the same kitchen and ticket-tab rule. This
        // overload passes no merchant-copy flags.
        var result = false
        for (p in getPrinters()) {
            if (p.isSelected() && p.isOnline()) {
                if (p.getPrinterType() == PrinterType.KITCHEN) {
                    if (ticketTab != null) {
                        result = p.print(
                            context, bitmap, receipt, numberCopies,
                            options != null && options.isDeclineReceipt, options != null && options.isOfflineReceipt,
                            options != null && options.isFromReceiptOptions, ticketTab
                        )
                    }
                } else {
                    result = p.print(
                        context, bitmap, receipt, numberCopies,
                        options != null && options.isDeclineReceipt, options != null && options.isOfflineReceipt,
                        options != null && options.isFromReceiptOptions, ticketTab
                    )
                }
            }
        }
        return result
    }

    override fun printToDefaultPrinters(printRequest: PrintRequest?): Boolean {
        // Unlike the other overloads, kitchen printers are not filtered out here. The request goes
        // to every selected, online printer, and only the last result is returned.
        var result = false
        for (p in getPrinters()) {
            if (p.isSelectedAndOnline) {
                result = p.print(printRequest)
            }
        }
        return result
    }

    /**
     * Sets the listener that is told about printer updates and the end of a refresh.
     *
     * @param listener the listener, or null to remove it
     */
    override fun setOnPrinterChangedListener(listener: OnPrinterChangedListener?) {
        // Only one listener is kept. Setting a new one replaces the old one, and null stops all
        // outside notifications.
        onPrinterChangedListener = listener
    }

    override fun setDefaultBluetoothCashDrawerMac(bluetoothDrawerMacAddress: String?) {
        // Writes only the drawer address. The drawer flags use the shared bluetooth keys written
        // by setDefaultBluetoothPrinter.
        preferences.edit().run {
            putString(DEFAULT_BLUETOOTH_CASH_DRAWER_ADDRESS, bluetoothDrawerMacAddress)
            apply()
        }
    }

    override fun setDefaultBluetoothPrinter(printer: Printer?) {
        // For a null printer the string keys are removed, since putString with null acts as
        // remove, and every flag is written as false.
        preferences.edit().run {
            putString(DEFAULT_BLUETOOTH_ADDRESS, printer?.getMacAddress())
            putString(DEFAULT_BLUETOOTH_ALIAS, printer?.getAlias())
            putBoolean(
                DEFAULT_BLUETOOTH_CASH_DRAWER_ENABLED,
                printer != null && printer.isCashDrawerSelected()
            )
            putBoolean(
                DEFAULT_BLUETOOTH_CASH_DRAWER_REQUIRES_PIN,
                printer != null && printer.isCashDrawerPinRequired()
            )
            putBoolean(
                DEFAULT_BLUETOOTH_CASH_DRAWER_OPEN_FROM_SELL_SCREEN,
                printer != null && printer.canOpenCashDrawerFromSellScreen()
            )
            apply()
        }
        // The listener is told after apply. apply updates the in-memory preferences at once and
        // writes to disk later, so a listener that reads the settings sees the new values.
        val listener: OnPrinterChangedListener? = getOnPrinterChangedListener()
        listener?.onUpdate(printer)
    }

    override fun setDefaultBuiltInPrinter(printer: Printer?) {
        // The built-in printer is stored by alias and drawer options only.
        // loadDefaultBuiltInPrinterSettings later applies them to whichever built-in printer is
        // found.
        preferences.edit().run {
            putString(DEFAULT_BUILT_IN_ALIAS, printer?.alias)
            putBoolean(
                DEFAULT_BUILT_IN_CASH_DRAWER_ENABLED,
                printer != null && printer.isCashDrawerSelected
            )
            putBoolean(
                DEFAULT_BUILT_IN_CASH_DRAWER_REQUIRES_PIN,
                printer != null && printer.isCashDrawerPinRequired
            )
            putBoolean(
                DEFAULT_BUILT_IN_CASH_DRAWER_OPEN_FROM_SELL_SCREEN,
                printer != null && printer.canOpenCashDrawerFromSellScreen()
            )
            apply()
        }
        val listener: OnPrinterChangedListener? = getOnPrinterChangedListener()
        listener?.onUpdate(printer)
    }

    /**
     * Stops printer search
     */
    override fun stopPrinterSearch() {
        // Ends both network searches. Bluetooth, USB, built-in and database lookups finish on
        // their own and need no stopping.
        cancelStarBroadcastThread()
        stopEpsonDiscovery()
    }

    // region Private Methods
    private val preferences: SharedPreferences
        get() {
            // Always the single Koin-injected SharedPreferences instance.
            return sharedPreferences
        }

    /**
     * The only path, apart from the built-in terminal-printer case, by which printers enter the
     * list. It logs a breadcrumb and makes the provided name unique ignoring case. A null printer
     * is only logged.
     */
    private fun addPrinter(printer: Printer?) {
        if (printer != null) {
            NABLog.d(TAG, "add printer with the name: " + printer.getProvidedName())

            val msg = "Adding following printer:" + "\n" +
                "Brand: " + printer.brand + "\n" +
                "ConnectionType: " + printer.connectionType + "\n" +
                "Status: " + printer.status + "\n"
            NABLog.breadcrumb(msg)
            NABLog.d(TAG, msg)

            // Worked example: adding "Kitchen", then "kitchen", then "KITCHEN" gives "Kitchen",
            // "kitchen(1)" and "KITCHEN(2)", because the count key is lower-cased. A blank name is
            // treated as "Printer".
            val name = printer.getProvidedName().ifBlank { DEFAULT_PRINTER_NAME }
            val nameKey = name.lowercase(Locale.ROOT)
            // Printers with the same name get a running number appended
            val printerName = if (providedNameCounts.containsKey(nameKey)) {
                val i = providedNameCounts.getOrDefault(nameKey, 1)
                (name + "(" + i + ")").also {
                    providedNameCounts.put(nameKey, i + 1)
                }
            } else {
                providedNameCounts.put(nameKey, 1)
                name
            }
            NABLog.d(TAG, "adding printer final name: " + printerName)
            // The new name is written onto the printer before it is added, so the object's name
            // changes even if the set already holds an equal printer.
            printer.setProvidedName(printerName)

            // A duplicate is only logged. The add below does not insert a second entry for an
            // equal printer.
            if (printers.contains(printer)) {
                NABLog.e(TAG, "Adding duplicate printer!")
            }
            printers.add(printer)
        } else {
            val msg = "Adding printer: null"
            NABLog.breadcrumb(msg)
        }
    }

    private fun addPrinterIfNotInnerPrinter(mPrinter: Printer?) {
        // Drops the terminal's own bluetooth printer, whose alias is "InnerPrinter" in any case,
        // so it does not also appear as an external bluetooth printer.
        if (mPrinter != null && !mPrinter.getAlias().equals("InnerPrinter", true)) {
            addPrinter(mPrinter)
            NABLog.d(TAG, "Sunmi Bluetooth printer added into list $mPrinter")
        }
    }

    /**
     * Checks the connection of every listed printer of the given type and finishes the refresh
     * of that type once all of them have answered.
     */
    private fun checkConnectionStatusForType(type: PrinterConnectionType) {
        // Collects the printers of the given type under the set's lock, and finishes the type at
        // once when there are none. Otherwise it starts one check per printer, all sharing a
        // counting listener, and finishes the type when the count equals the number of printers
        // collected.
        NABLog.d(TAG, "checkConnectionStatus for printer type " + type)
        var wantedPrinters: MutableList<Printer> = ArrayList()
        synchronized(printers) {
            for (p in printers.toMutableList()) {
                if (p.connectionType === type) {
                    wantedPrinters.add(p)
                }
            }
        }
        if (wantedPrinters.isEmpty()) {
            finishRefreshingType(type)
            return
        }
        val listener: OnPrinterChangedListener =
            object : OnPrinterChangedListener {
                // Counts onUpdate calls, not distinct printers, and is guarded by this listener
                // object's own lock.
                var responses = 0
                override fun onUpdate(printer: Printer?) {
                    NABLog.d(TAG, "checkConnectionStatus result " + printer)
                    val count = synchronized(this) { ++responses }
                    // Only non-null results are passed on to the outside listener. A null result
                    // still counts toward the total.
                    if (printer != null) {
                        val l = getOnPrinterChangedListener()
                        l?.onUpdate(printer)
                    }
                    // the last printer of this type has answered
                    if (count == wantedPrinters.size) {
                        finishRefreshingType(type)
                    }
                }

                override fun onRefreshStarted() {
                    // Not used here
                }

                override fun onRefreshCompleted() {
                    // Not used here
                }
            }
        for (p in wantedPrinters) {
            checkConnectionStatus(p, listener)
        }
    }

    private fun cancelStarBroadcastThread() {
        synchronized(this) {
            // Cancels and forgets the thread under the same lock create and start use, so a cancel
            // cannot slip in between a create and its start.
            if (starUdpBroadcastThread != null) {
                starUdpBroadcastThread!!.cancel()
                starUdpBroadcastThread = null
            }
        }
    }

    private fun stopEpsonDiscovery() {
        // Nothing is called when no discovery is marked running.
        if (epsonDiscoveryRunning) {
            try {
                NABLog.d(TAG, "Epson Discovery stop")
                Discovery.stop()
                epsonDiscoveryRunning = false
            } catch (e: Exception) {
                NABLog.e(TAG, "Epson Discovery stop error", e)
            }

        }
    }

    private fun createStarBroadcastThread() {
        synchronized(this) {
            // The thread's listener turns each broadcast reply into an IP update for a known
            // printer or a new stored printer. When no reply arrives, it ends or checks the
            // NETWORK refresh.
            starUdpBroadcastThread = StarPrinterUdpBroadcastThread(
                object : StarPrinterBroadcastListener {
                    override fun handleBroadcastResponse(packet: StarDatagramPacket) {
                        NABLog.d(
                            TAG,
                            "Star network printer found from search " + packet.nicProductName
                        )
                        // Looks the printer up by the MAC in the reply, ignoring case.
                        val printer = getPrinter(packet.macAddress)
                        val remoteIp = packet.remoteIp
                        if (printer != null && printer.ipAddress != null && remoteIp != null) {
                            // A known printer whose IP has changed is saved again, which also
                            // tells the listener and records the MAC as changed.
                            if (printer.ipAddress != remoteIp) {
                                printer.ipAddress = remoteIp
                                updatePrinterIntoDatabase(printer)
                            } else {
                                NABLog.d(TAG, printer.toString() + " is already in the list")
                            }
                        } else {
                            // The reply's product name is used as alias and name, and the brand is
                            // left UNKNOWN. newPrinter stores the printer in the database before
                            // listing it.
                            newPrinter(
                                false, false, false, false, packet.nicProductName,
                                packet.macAddress, packet.manufacturer, packet.model,
                                packet.nicProductName, packet.remoteIp,
                                packet.protocolName, packet.responseVersion,
                                packet.nicFirmwareVersion, packet.nicBootloaderFirmwareVersion,
                                packet.nicPldVersion, packet.ipVersion, packet.ipProtocol,
                                packet.commandType, packet.printerClass,
                                PrinterBrand.UNKNOWN, PrinterConnectionType.NETWORK
                            )
                        }
                    }

                    override fun handleNoResponse() {
                        // Tests the whole list, not just network printers. If any printer is
                        // listed, checkConnectionStatusForType still finishes NETWORK at once when
                        // none of them is a network printer.
                        if (printers.isEmpty()) {
                            finishRefreshingType(PrinterConnectionType.NETWORK)
                        } else {
                            checkConnectionStatusForType(
                                PrinterConnectionType.NETWORK
                            )
                        }
                    }
                }
            )
        }
    }

    @Synchronized
    private fun startStarBroadcastThread() {
        starUdpBroadcastThread?.let {
            // Thread.start may only be called once, so only a thread still in the NEW state is
            // started. Any other state is left alone.
            if (it.getState() == Thread.State.NEW && !it.isAlive) {
                it.start()
            }
        }
    }

    @Synchronized
    private fun requestStarSearch() {
        // Sends a search request through the broadcast thread
        starUdpBroadcastThread?.request()
    }

    /**
     * Adds a printer to the system based on all the values that represent a printer
     *
     * @param builtInPrinter        Is this a built in printer
     * @param idleStatus            Is the hardware idle
     * @param noPaperStatus         Is there no paper or printer
     * @param ok                    Is the printer ok or not
     * @param alias                 The name of the printer by default
     * @param macAddress            The unique identifier of the printer
     * @param manufacturer          The manufacturer of the printer
     * @param model                 The model of the printer
     * @param name                  The name of the printer
     * @param ipAddress             The IP address of the printer
     * @param printerBrand          The brand of the printer
     * @param printerConnectionType The type of Printer from [PrinterConnectionType]
     */
    protected fun newPrinter(
        builtInPrinter: Boolean, idleStatus: Boolean, noPaperStatus: Boolean, ok: Boolean,
        alias: String, macAddress: String, manufacturer: String,
        model: String, name: String, ipAddress: String,
        printerBrand: PrinterBrand, printerConnectionType: PrinterConnectionType
    ): Printer? {
        // Printers found without protocol details get null for all nine protocol and firmware
        // fields.
        return newPrinter(
            builtInPrinter,
            idleStatus,
            noPaperStatus,
            ok,
            alias,
            macAddress,
            manufacturer,
            model,
            name,
            ipAddress,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            printerBrand,
            printerConnectionType
        )
    }

    protected fun newPrinter(
        builtInPrinter: Boolean,
        idleStatus: Boolean,
        noPaperStatus: Boolean,
        ok: Boolean,
        alias: String,
        macAddress: String,
        manufacturer: String,
        model: String,
        name: String,
        ipAddress: String,
        protocolName: String?,
        responseVersion: String?,
        nicFirmwareVersion: String?,
        nicBootloaderFirmwareVersion: String?,
        nicPldVersion: String?,
        ipVersion: String?,
        ipProtocol: String?,
        commandType: String?,
        printerClass: String?,
        printerBrand: PrinterBrand,
        printerConnectionType: PrinterConnectionType
    ): Printer? {
        // Building the Printer only fills fields. It touches neither the list nor the database.
        var printer =
            Printer(
                builtInPrinter,
                idleStatus,
                noPaperStatus,
                ok,
                alias,
                macAddress,
                manufacturer,
                model,
                name,
                ipAddress,
                protocolName,
                responseVersion,
                nicFirmwareVersion,
                nicBootloaderFirmwareVersion,
                nicPldVersion,
                ipVersion,
                ipProtocol,
                commandType,
                printerClass,
                printerBrand,
                printerConnectionType
            )
        NABLog.d(TAG, "Creating new printer into database $printer")
        val dbHelper: CoreDbHelper = AppRunningModeScope.get(CoreDbHelper::class.java)
        return try {
            // The database row is created first. Only on success is the printer given the saved
            // default network settings, listed, recorded as changed and reported to the listener.
            // An SQLException leaves it unlisted and returns null.
            dbHelper.getPrinterDao().create(printer)
            loadDefaultNetworkPrinterSettings(printer)
            addPrinter(printer)
            addChangedPrinter(printer.getMacAddress())
            val listener: OnPrinterChangedListener? = getOnPrinterChangedListener()
            listener?.onUpdate(printer)
            printer
        } catch (se: SQLException) {
            NABLog.e(TAG, "newPrinter error", se)
            null
        }
    }

    override fun updatePrinterIntoDatabase(printer: Printer): Boolean {
        NABLog.d(TAG, "Saving printer changes into database $printer")
        // Only network printers are stored in the database. Any other type returns false without
        // saving anything or telling the listener.
        if (printer.getConnectionType() !== PrinterConnectionType.NETWORK) {
            return false
        }
        val dbHelper: CoreDbHelper = AppRunningModeScope.get(CoreDbHelper::class.java)
        return try {
            val context = get<Context>()

            // Selecting a network printer makes it the saved default network printer, replacing
            // any earlier default. Deselecting the current default clears the saved default.
            if (printer.isSelected()) {
                // This uses PreferenceManager's default preferences for the context, not the
                // injected preferences instance that getters such as
                // getDefaultNetworkPrinterMacAddress read.
                val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
                sharedPrefs.edit().run {
                    putString(DEFAULT_NETWORK_ADDRESS, printer.macAddress)
                    putString(DEFAULT_NETWORK_ALIAS, printer.alias)
                    putBoolean(DEFAULT_NETWORK_CASH_DRAWER_ENABLED, printer.isCashDrawerSelected)
                    putBoolean(
                        DEFAULT_NETWORK_CASH_DRAWER_REQUIRES_PIN, printer.isCashDrawerPinRequired
                    )
                    putBoolean(
                        DEFAULT_NETWORK_CASH_DRAWER_OPEN_FROM_SELL_SCREEN,
                        printer.canOpenCashDrawerFromSellScreen()
                    )
                    apply()
                }
            } else if (defaultNetworkPrinterMacAddress == printer.macAddress) {
                clearDefaultNetworkPrinter()
            }
            // The preferences are written before the database update. If the update throws, the
            // new default stays saved while the method returns false.
            dbHelper.getPrinterDao().update(printer)
            addChangedPrinter(printer.getMacAddress())
            val listener: OnPrinterChangedListener? = getOnPrinterChangedListener()
            listener?.onUpdate(printer)
            true
        } catch (se: SQLException) {
            NABLog.e(TAG, "Printer DB update failed", se)
            false
        }
    }

    protected fun removeDisconnectedUsbPrinters(usbDevices: Map<String, UsbDevice>) {
        NABLog.d(TAG, "removeDisconnectedUsbPrinters")
        try {
            // Removals go through iteratePrinters so each one is logged as a breadcrumb.
            val iterator: MutableIterator<Printer> = iteratePrinters()
            while (iterator.hasNext()) {
                val p = iterator.next()
                if (p.isUsbPrinter) {
                    // A listed USB printer with no usbDevice is never removed here.
                    if (p.usbDevice != null) {
                        var connected = false
                        // Matches by device name only. For example, a printer on "dev-2" is kept
                        // when "dev-2" is among the attached devices.
                        for (usbDevice in usbDevices.values) {
                            if (usbDevice.deviceName == p.usbDevice?.deviceName) {
                                connected = true
                            }
                        }

                        if (!connected) {
                            iterator.remove()
                            NABLog.d(TAG, "removed $p")
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            NABLog.e(TAG, "removeDisconnectedUsbPrinters error ", ex)
        }
    }

    protected fun removeAllUsbPrinters() {
        NABLog.d(TAG, "removeAllUsbPrinters")
        try {
            // Removes every listed USB printer regardless of its device. findUsbPrinters calls
            // this when nothing is attached.
            val iterator: MutableIterator<Printer> = iteratePrinters()
            while (iterator.hasNext()) {
                val p = iterator.next()
                if (p.isUsbPrinter) {
                    iterator.remove()
                    NABLog.d(TAG, "removed $p")
                }
            }
        } catch (ex: Exception) {
            NABLog.e(TAG, "removeAllUsbPrinters error ", ex)
        }
    }

    private fun iteratePrinters(): MutableIterator<Printer> {
        val backingIterator: MutableIterator<Printer>
        // The iterator is taken under the set's lock. Stepping through it and removing happen
        // after that lock is released.
        synchronized(printers) {
            backingIterator = printers.iterator()
        }
        // Wraps the set's iterator so remove can log the brand of the printer last returned by
        // next.
        return object : MutableIterator<Printer> {
            var lastPrinter: Printer? = null
            override fun hasNext(): Boolean {
                return backingIterator.hasNext()
            }

            override fun next(): Printer {
                val next = backingIterator.next()
                lastPrinter = next
                return next
            }

            override fun remove() {
                // If remove is called before next, the message says so, and the backing iterator's
                // own remove decides what happens.
                val name = lastPrinter?.brand ?: "lastPrinter not set"
                val msg = "Removing printer: $name"
                NABLog.breadcrumb(msg)
                NABLog.d(TAG, msg)
                backingIterator.remove()
            }
        }
    }

    override fun isPrinterAlreadyInTheList(macAddress: String?): Boolean {
        // Same matching as getPrinter, ignoring case for MACs and using the exact device name for
        // USB printers, but run over a snapshot.
        for (p in getPrinters()) {
            if (p.macAddress != null && p.macAddress.equals(macAddress, true)) {
                return true
            }
            if (p.isUsbPrinter && p.usbDevice?.deviceName == macAddress) {
                return true
            }
        }
        return false
    }

    override fun reset() {
        // The listener is cleared before the list so that nothing is notified during the reset.
        // providedNameCounts is kept, so later names continue the numbering.
        setOnPrinterChangedListener(null)
        starUdpBroadcastThread = null
        mIsBuiltInPrinterAdded = false
        clearPrinters()
    }

    private fun clearPrinters() {
        NABLog.breadcrumb("Clearing Printers!")
        NABLog.d(TAG, "Clearing Printers!")
        // Empties the shared set in place, so snapshots taken earlier keep their printers.
        printers.clear()
    }

    private fun finishRefreshingType(type: PrinterConnectionType) {
        NABLog.d(TAG, "removeTypeRefreshing $type")
        // Removing the type and testing for emptiness under one lock lets exactly one finishing
        // type see the transition to empty. A repeat call when the set is already empty also
        // returns true and repeats both notifications.
        val allFinished = synchronized(printerTypesRefreshing) {
            printerTypesRefreshing.remove(type)
            printerTypesRefreshing.isEmpty()
        }
        if (allFinished) {
            NABLog.d(TAG, "onRefreshCompleted")
            getOnPrinterChangedListener()?.onRefreshCompleted()
        }
        if (allFinished) {
            // The device monitor is told on a new thread, after the listener has already had
            // onRefreshCompleted.
            Thread {
                notifyHardwareSearchCompleted(
                    this
                )
            }.start()
        }
    }

    private fun notifyListener(printer: Printer?, listener: OnPrinterChangedListener?) {
        // runConnectionCheck calls this after every check, so the check's listener gets at least
        // this one onUpdate per printer.
        listener?.onUpdate(printer)
    }

    companion object {
        /**
         * Log tag taken from the class's simple name, shared by all log calls in this file.
         */
        val TAG: String? = PrinterApi::class.simpleName

        /**
         * Used by addPrinter when a printer's provided name is blank.
         */
        private const val DEFAULT_PRINTER_NAME = "Printer"

        /**
         * Searching time out in ms
         */
        private const val SEARCH_TIMEOUT_MS = 3000L

        /**
         * Preference keys for the default bluetooth printer. The three drawer flag keys below are
         * shared with the bluetooth cash drawer, which only adds its own address key.
         */
        protected const val DEFAULT_BLUETOOTH_ADDRESS = "default_bluetooth_printer_address"

        protected const val DEFAULT_BLUETOOTH_ALIAS = "default_bluetooth_printer_alias"

        protected const val DEFAULT_BLUETOOTH_CASH_DRAWER_ENABLED =
            "default_bluetooth_cash_drawer_enabled"
        protected const val DEFAULT_BLUETOOTH_CASH_DRAWER_REQUIRES_PIN =
            "default_bluetooth_cash_drawer_requires_pin"
        protected const val DEFAULT_BLUETOOTH_CASH_DRAWER_ADDRESS =
            "default_bluetooth_cash_drawer_address"
        protected const val DEFAULT_BLUETOOTH_CASH_DRAWER_OPEN_FROM_SELL_SCREEN =
            "default_bluetooth_cash_drawer_open_from_sell_screen"
        /**
         * Preference keys for the default network printer. They are written by
         * updatePrinterIntoDatabase and read by loadDefaultNetworkPrinterSettings.
         */
        protected const val DEFAULT_NETWORK_ADDRESS = "default_network_printer_address"
        protected const val DEFAULT_NETWORK_ALIAS = "default_network_printer_alias"

        protected const val DEFAULT_NETWORK_CASH_DRAWER_ENABLED = "default_network_cash_drawer_enabled"
        protected const val DEFAULT_NETWORK_CASH_DRAWER_REQUIRES_PIN =
            "default_network_cash_drawer_requires_pin"
        protected const val DEFAULT_NETWORK_CASH_DRAWER_OPEN_FROM_SELL_SCREEN =
            "default_network_cash_drawer_open_from_sell_screen"

        /**
         * Built-in printer keys are public only so tests can reach them; elsewhere they are meant
         * to be used as protected.
         */
        @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
        const val DEFAULT_BUILT_IN_ALIAS = "default_built_in_printer_alias"

        @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
        const val DEFAULT_BUILT_IN_CASH_DRAWER_ENABLED =
            "default_built_in_cash_drawer_enabled"

        @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
        const val DEFAULT_BUILT_IN_CASH_DRAWER_REQUIRES_PIN =
            "default_built_in_cash_drawer_requires_pin"

        @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
        const val DEFAULT_BUILT_IN_CASH_DRAWER_OPEN_FROM_SELL_SCREEN =
            "default_built_in_cash_drawer_open_from_sell_screen"
        /**
         * Stored number of receipt copies. getNumberCopies falls back to 1 when it is absent.
         */
        private const val RECEIPT_COPIES_KEY = "receipt_copies"

        private fun notifyHardwareSearchCompleted(instance: PrinterApi) {
            // Resolves the device monitor from Koin at the time of the call.
            instance.get<IDeviceMonitorService>()
                .onHardwareSearchCompleted()
        }

        private fun onEpsonDeviceDiscovered(instance: PrinterApi, deviceInfo: DeviceInfo) {
            NABLog.d(TAG, "Epson printer found from search onDiscovery " + deviceInfo.deviceName)
            // Known printers are matched by MAC ignoring case.
            val printer = instance.getPrinter(deviceInfo.macAddress)
            if (printer != null) {
                // update the IP address of a known printer
                val ipAddress = printer.ipAddress
                // Only a printer that already has a non-blank IP is updated. One with a blank IP
                // is only logged as already listed, even if the discovered IP differs.
                if (ipAddress.isNotBlank() && printer.ipAddress != deviceInfo.ipAddress) {
                    printer.ipAddress = deviceInfo.ipAddress
                    instance.updatePrinterIntoDatabase(printer)
                    NABLog.d(TAG, "Printer IP Address Changed $printer")
                } else {
                    NABLog.d(TAG, printer.toString() + " is already in the list")
                }
            } else {
                val connectionType: PrinterConnectionType =
                    if ((deviceInfo.ipAddress.isBlank() || deviceInfo.target.contains("BT:"))) {
                        PrinterConnectionType.BLUETOOTH
                    } else {
                        if (!(deviceInfo.ipAddress.isBlank()) && (deviceInfo.target.contains(
                                ":TCP:"
                            ))
                        ) {
                            PrinterConnectionType.NETWORK
                        } else PrinterConnectionType.UNKNOWN
                    }
                // The manufacturer string is the brand enum's toString, and the device name is
                // used as alias, model and name. The printer is stored in the database whatever
                // connection type was found.
                instance.newPrinter(
                    false, false, false, false, deviceInfo.deviceName,
                    deviceInfo.macAddress, PrinterBrand.EPSON.toString(), deviceInfo.deviceName,
                    deviceInfo.deviceName, deviceInfo.ipAddress, PrinterBrand.EPSON, connectionType
                )
            }
        }

        private fun requestStarBroadcast(instance: PrinterApi) {
            // Runs on the worker thread started by findStarNetworkPrinters and takes the
            // instance's lock through requestStarSearch.
            instance.requestStarSearch()
        }

        private fun runConnectionCheck(
            instance: PrinterApi,
            printer: Printer,
            posHandler: POSPrinterHandler,
            listener: OnPrinterChangedListener?
        ) {
            // The factory picks the action for this printer. With no action, no check is made, but
            // the listener is still notified below, so a pending type refresh still advances.
            val action = instance.mPrinterActionFactory.getPrinterAction(printer)

            if (action != null) {
                // A failed check is retried once, and the retry's result is not tested.
                if (!action.isConnected(printer, posHandler, listener)) {
                    NABLog.d(TAG, "isConnected retry")
                    action.isConnected(printer, posHandler, listener);
                }
            }
            // Always runs after the check, whatever its outcome, and reports the printer object
            // itself to the listener.
            instance.notifyListener(printer, listener)
        }
    }
}
