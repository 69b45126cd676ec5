/*
 * Shows a screen for choosing a Bluetooth card reader: it lists paired and discovered readers and
 * shows the connected one with its name, type, battery and update status. The shared view model
 * drives the screen through emit. A RefreshList state starts a timed scan, re-adds paired devices
 * and starts Bluetooth discovery, while the ACTION_FOUND receiver converts each found device
 * through the repository and hands it to the view model; CardReaderState emissions then swap the
 * list adapters. Repository status callbacks refresh the connected card or refresh the list again.
 * onViewCreated registers the status listener and locks the startup config, onDestroyView undoes
 * both, and the receiver is registered only between onStart and onStop.
 */
package com.jalrorex.cardreader

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.jalrorex.api.Vault
import com.jalrorex.api.util.PermissionProvider
import com.jalrorex.core.log.NABLog
import com.jalrorex.core_ui.util.CommonDialogCreator
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.FragmentCardReaderSelectionBinding
import com.jalrorex.presentation.util.SmartDividerItemDecoration
import com.jalrorex.presentation.util.UiStateFlowCollector
import com.jalrorex.presentation.util.isValid
import com.jalrorex.presentation.util.showAlertDialog
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.reader.CardReaderDevice
import com.jalrorex.reader.CardReaderDeviceInfo
import com.jalrorex.reader.CardReaderRepository
import com.jalrorex.reader.CardReaderResponse
import com.jalrorex.reader.CardReaderStatusListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The lint suppression covers Bluetooth calls such as reading device names, bondedDevices and
 * startDiscovery, none of which check permissions inline; only the RefreshList branch of emit
 * checks isBluetoothPermissionGranted before scanning.
 */
@SuppressLint("MissingPermission")
class CardReaderSelectionFragment : Fragment(R.layout.fragment_card_reader_selection),
    CardReaderDeviceClickListener, CardReaderStatusListener,
    UiStateFlowCollector<CardReaderViewModel.CardReaderUiState> {

    /**
     * True from startScanning until its discovery timer ends; emit reads it to pick the "scanning"
     * message when the device list is empty.
     */
    private var discovering: Boolean = false

    private val cardReaderRepository: CardReaderRepository by inject()
    private val dialogCreator: CommonDialogCreator by inject()
    private val viewModel by sharedViewModel<CardReaderViewModel>()
    private val dispatchers: CoroutineDispatchers = get()
    /**
     * Lazy because it needs requireContext, so the first access must come after the fragment is
     * attached; null when no BluetoothManager or adapter is available.
     */
    private val bluetoothAdapter: BluetoothAdapter? by lazy { bluetoothAdapter() }
    private val permissionProvider: PermissionProvider by inject()

    /**
     * Built lazily with this fragment as its click listener, so taps reach
     * onCardReaderDeviceClicked.
     */
    private val deviceAdapter: CardReaderDeviceAdapter by lazy { createDeviceAdapter() }
    /**
     * Shows a single message in place of the device list; its message is set before it is attached
     * to the recycler.
     */
    private val noDeviceAdapter = CardReaderNoDeviceAdapter()

    // Set while the enable Bluetooth prompt is pending.
    private val enableRequestPending = AtomicBoolean()

    private val binding by viewBinding(FragmentCardReaderSelectionBinding::bind)

    /**
     * Only ACTION_FOUND is handled; devices found while the fragment is stopped are missed because
     * the receiver is unregistered in onStop.
     */
    private val foundDeviceReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                when (it.action) {
                    BluetoothDevice.ACTION_FOUND -> {
                        IntentCompat.getParcelableExtra(
                            it,
                            BluetoothDevice.EXTRA_DEVICE,
                            BluetoothDevice::class.java
                        )?.let { device ->
                            onDeviceFound(device)
                        }
                    }
                }
            }
        }
    }

    /**
     * Devices the repository does not convert come back null and are skipped; each converted
     * device is added on its own, as a one-item list.
     */
    private fun onDeviceFound(device: BluetoothDevice) {
        viewLifecycleOwner.lifecycleScope.launch {
            NABLog.d(logTag, "(D135) Discovered device ${device.name} - ${device.address}")
            cardReaderRepository.blueToothDeviceToCardReaderDevice(device)?.let {
                viewModel.addDevices(listOf(it))
            }
        }
    }

    /**
     * Unlike onDeviceFound, conversions are gathered first and handed to the view model in one
     * call, and no call is made when nothing converts.
     */
    private fun addPairedDevices(set: Set<BluetoothDevice>) {
        viewLifecycleOwner.lifecycleScope.launch {
            NABLog.d(logTag, "Adding ${set.size} paired devices")
            val convertedDevices = mutableListOf<CardReaderDevice>()
            set.forEach {
                cardReaderRepository.blueToothDeviceToCardReaderDevice(it)?.let { device ->
                    convertedDevices.add(device)
                }
            }

            if (convertedDevices.isNotEmpty()) {
                viewModel.addDevices(convertedDevices)
            }
        }
    }

    /**
     * Shows the scanning message at once and clears the view model's devices; the launched timer
     * later stops discovery and refreshes the views.
     */
    private fun startScanning() {
        if (discovering) {
            return
        }

        discovering = true
        // Cancel discovery after so long
        viewLifecycleOwner.lifecycleScope.launch(dispatchers.compute) {
            // Discovery is cancelled after CARD_READER_DISCOVERY_TIMEOUT_MS, which is 100000 ms or
            // 100 seconds, or when the view is destroyed. Only then is discovering cleared, so
            // further startScanning calls are ignored until this timer ends.
            try {
                delay(CARD_READER_DISCOVERY_TIMEOUT_MS)
            } finally {
                bluetoothAdapter?.cancelDiscovery()
                discovering = false
            }

            NABLog.d(logTag, "Calling update view from refresh device list")
            withContext(dispatchers.main) {
                // With no adapter set, the next CardReaderState with deviceListUpdated always
                // assigns one, because the takeIf check in emit sees a different adapter.
                binding.discoveredRecycler.adapter = null
                updateViews()
            }
        }

        noDeviceAdapter.message = getString(R.string.card_reader_scanning_readers)
        binding.discoveredRecycler.adapter = noDeviceAdapter

        // Clear the devices
        viewModel.clearDevices()
    }

    private fun listPairedDevices() {
        val pairedDevices = bluetoothAdapter?.bondedDevices
        // Logs -1 when there is no Bluetooth adapter, so a missing adapter can be told apart from
        // zero paired devices.
        NABLog.d(logTag, "Found ${pairedDevices?.size ?: -1} paired devices")
        if (pairedDevices != null) {
            addPairedDevices(pairedDevices)
        }
    }

    /**
     * Registered as a property initialiser so it exists before the fragment is created, as the
     * Activity Result API requires.
     */
    private val enableBluetoothLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onEnableResult(it)
        }

    private fun onEnableResult(result: ActivityResult) {

        // The result is not used.
    }

    /**
     * Sets up the click listeners for the tutorial button and the connected device card.
     */
    private fun setupClickListeners() {
        // The tutorial opens in an external viewer when one can handle the URL.
        binding.watchTutorial.setOnClickListener {
            openVideoTutorial()
        }

        // The tap zone shows device details and the connected card itself hides them; both only
        // forward to the view model.
        binding.connectedDevice.connectTapZone.setOnClickListener {
            openDeviceDetails()
        }

        binding.connectedCard.setOnClickListener {
            viewModel.hideDeviceDetails()
        }
    }

    /**
     * The device info query runs on the io dispatcher and the views are updated on main; with no
     * external driver or no info nothing changes, so the progress dialog stays up.
     */
    private suspend fun showReaderDeviceInfo(connectedDevice: CardReaderDevice) {
        withContext(dispatchers.io) {
            cardReaderRepository.externalDriver?.deviceInfo(connectedDevice)?.let {
                NABLog.d(logTag, "update view has device info ${it.batteryLevelPercent}")
                withContext(dispatchers.main) {
                    val binding = binding

                    viewModel.updateBatteryViews(it)

                    // needsUpdate decides whether the "update available" badge is visible on the
                    // connected card.
                    if (it.needsUpdate()) {
                        binding.connectedDevice.updateAvailable.visibility = View.VISIBLE
                    } else {
                        binding.connectedDevice.updateAvailable.visibility = View.GONE
                    }

                    CardReaderCommonUI.setupCardReaderBatteryViews(
                        binding.connectedDevice,
                        it.batteryLevelPercent,
                        it.isCharging
                    )
                    // Only dismiss the progress dialog once a valid battery level is reported.
                    if( it.batteryLevelPercent > 0F) {
                        viewModel.dismissProgressDialog()
                    }
                }
            }
        }
    }

    private suspend fun showReaderInfo(connectedDevice: CardReaderDevice) {
        withContext(dispatchers.main) {
            NABLog.d(logTag, "update view has a connected reader")
            // A blank reader name falls back to the name of the discovered entry with the same
            // address, and to an empty string when there is none.
            val connectedDeviceName =
                connectedDevice.name.ifBlank {
                    deviceAdapter.currentList.find {
                        connectedDevice.address == it.address
                    }?.name ?: ""
                }
            binding.connectedDevice.deviceName.text = connectedDeviceName
            binding.connectedDevice.deviceType.text = connectedDevice.deviceType
        }
    }

    /**
     * Runs on the fragment's lifecycleScope with the io dispatcher; callers receive the Job and
     * may ignore it.
     */
    private fun clearDeviceList(): Job {
        // Clear the discovered devices list
        return lifecycleScope.launch(dispatchers.io) {
            viewModel.addDevices(listOf())
        }
    }

    /**
     * The verify progress dialog is shown first and dismissed on every path: at once without a
     * device, or after the connected card is filled in. For example, with a reader reporting 0%
     * battery, showReaderDeviceInfo skips dismissProgressDialog, but the dismissCurrentDialog call
     * at the end still closes it.
     */
    private suspend fun updateViews() {
        viewModel.showCardReaderVerifyProgressDialog()

        val connectedDevice = cardReaderRepository.externalDriver?.connectedDevice
        binding.connectedCard.isGone = connectedDevice == null

        // Without a connected device only the progress dialog is dismissed.
        connectedDevice?.let {
            withContext(dispatchers.io) {
                // Passes an empty list to the view model, the same call clearDeviceList uses for
                // the discovered list.
                viewModel.addDevices(listOf())
            }

            showReaderInfo(it)

            // Give the device a moment to respond before requesting the state of charge
            delay(500L)

            showReaderDeviceInfo(it)

        } ?: run {
            NABLog.d(logTag, "Hiding progress dialog in update views")
            viewModel.dismissProgressDialog()
            return
        }

        withContext(dispatchers.main) {
            dialogCreator.dismissCurrentDialog()
        }
        viewModel.progressDialogDismissed()
    }

    /**
     * When isValid rejects the intent, an alert asking for a video player is shown instead of
     * launching it.
     */
    private fun openVideoTutorial() {
        val url = Vault.getBluetoothCardReaderVideoTutorialUrl()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (intent.isValid(requireActivity())) {
            startActivity(intent)
        } else {
            NABLog.d(logTag, "Showing Alert -> ${getString(R.string.video_player_install)}")
            requireContext().showAlertDialog(
                R.string.payanywhere,
                messageRes = R.string.video_player_install
            )
        }
    }

    private fun bluetoothAdapter(): BluetoothAdapter? {
        return ContextCompat.getSystemService(requireContext(), BluetoothManager::class.java)?.adapter
    }

    private fun createDeviceAdapter(): CardReaderDeviceAdapter {
        return CardReaderDeviceAdapter(this)
    }

    /**
     * A null adapter means Bluetooth is unavailable, and the alert says so; a disabled adapter
     * shows the enable prompt instead.
     */
    private fun checkBluetoothState() {
        val adapter =
            (requireContext().getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

        adapter?.let {
            if (!adapter.isEnabled) {
                // Only show the enable prompt if it is not already pending.
                if (enableRequestPending.compareAndSet(false, true)) {
                    NABLog.d(
                        logTag,
                        "Showing Alert -> ${getString(R.string.card_reader_blue_tooth_disabled_message)}"
                    )
                    requireContext().showAlertDialog(
                        R.string.card_reader_title,
                        messageRes = R.string.card_reader_blue_tooth_disabled_message,
                        positiveButtonRes = R.string.card_reader_enable,
                        negativeButtonRes = R.string.cancel,
                        onPositiveClick = ::requestEnableBluetooth,
                        onNegativeClick = ::cancelEnableRequest
                    )
                }
            }
        } ?: run {
            // Suppresses the "no Bluetooth" alert while an enable prompt is still open.
            if (!enableRequestPending.get()) {
                NABLog.d(
                    logTag,
                    "Showing Alert -> ${getString(R.string.card_reader_no_bluetooth)}"
                )
                requireContext().showAlertDialog(
                    R.string.card_reader_title, messageRes = R.string.card_reader_no_bluetooth
                )
            }
        }
    }

    /**
     * The system enable request is launched and its result ignored; resetting the flag lets a
     * later check prompt again.
     */
    private fun requestEnableBluetooth() {
        // Always reset this first
        enableRequestPending.set(false)
        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        enableBluetoothLauncher.launch(intent)
    }

    private fun cancelEnableRequest() {
        // Always reset this first
        enableRequestPending.set(false)
    }

    private fun openDeviceDetails() {
        viewModel.showDeviceDetails()
    }

    /**
     * Only asks the view model to connect; the screen is updated through later UI states and
     * listener callbacks.
     */
    override fun onCardReaderDeviceClicked(cardReaderDevice: CardReaderDevice) {
        viewModel.connectDevice(cardReaderDevice)
    }

    override fun onDestroyView() {
        // Undoes the lock and listener registration from onViewCreated so the repository does not
        // keep this fragment after its view is gone.
        cardReaderRepository.isStartupConfigLocked.set(false)
        cardReaderRepository.removeDeviceStatusListener(this)
        super.onDestroyView()
    }

    /**
     * The connected card is refreshed first, then the discovered list is cleared, without waiting
     * for the returned Job.
     */
    override fun onReaderConnected(cardReaderDeviceInfo: CardReaderDeviceInfo) {
        lifecycleScope.launch {
            NABLog.d(logTag, "Calling update view from connected")
            updateViews()
            clearDeviceList()
        }
    }

    /**
     * Only the progress dialog is dismissed; the list and connected card are left as they are.
     */
    override fun onReaderConnectionFailed(response: CardReaderResponse) {
        NABLog.d(logTag, "Reader connection failed ${response.driverErrorString}")
        lifecycleScope.launch {
            viewModel.dismissProgressDialog()
        }
    }

    /**
     * Waits CARD_READER_RECONNECT_DELAY_MS, 2000 ms, before asking for a fresh list.
     */
    override fun onReaderDisconnected(device: CardReaderDevice) {
        NABLog.d(logTag, "Calling update view from disconnected")
        lifecycleScope.launch {
            delay(CARD_READER_RECONNECT_DELAY_MS)

            // The device disconnected. Get in touch with the view model and refresh the list
            // of devices to be sure that we can still see it.
            viewModel.refreshDeviceList()
        }
    }

    /**
     * Asks for a list refresh each time the fragment starts, before the receiver is registered for
     * found devices.
     */
    override fun onStart() {
        super.onStart()

        // Start polling for new devices
        viewModel.refreshDeviceList()

        // Listen for bluetooth events
        ContextCompat.registerReceiver(
            requireContext(),
            foundDeviceReceiver,
            IntentFilter(BluetoothDevice.ACTION_FOUND),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Pairs with the registration in onStart; onStart and onStop run in matching pairs, so the
     * receiver is unregistered only while registered.
     */
    override fun onStop() {
        super.onStop()

        // Unregister the broadcast receiver
        requireContext().unregisterReceiver(foundDeviceReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Lets the dialog creator follow the view lifecycle.
        viewLifecycleOwner.lifecycle.addObserver(dialogCreator)

        // Collection runs only while the fragment is resumed and is cancelled when it drops below
        // resumed, so emit never runs on a paused screen.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect(this@CardReaderSelectionFragment)
            }
        }

        // Setup button click listeners
        setupClickListeners()

        // Have the card reader driver scan for connected devices
        cardReaderRepository.scanConnectedDevices()

        // Make the list
        binding.discoveredRecycler.adapter = deviceAdapter
        // The same spacing value, 20, is passed for both spacing arguments of the divider.
        ContextCompat.getDrawable(requireContext(), R.drawable.recycler_divider)?.let {
            binding.discoveredRecycler.addItemDecoration(
                SmartDividerItemDecoration(it, DIVIDER_SPACING, DIVIDER_SPACING)
            )
        }

        // Hide the connected header
        binding.connectedCard.isGone = true

        // Registered after the list and connected card are set up, so listener callbacks find the
        // views ready.
        cardReaderRepository.addDeviceStatusListener(this)

        // Check the blue tooth state.
        checkBluetoothState()

        // Lock the startup configuration while this screen is shown.
        cardReaderRepository.isStartupConfigLocked.set(true)
    }

    /**
     * Handles each UI state from the view model on the main thread, returning early once the
     * activity is finishing.
     */
    override suspend fun emit(uiState: CardReaderViewModel.CardReaderUiState) {
        if (activity?.isFinishing == true) {
            return
        }

        when (uiState) {
            is CardReaderViewModel.CardReaderState -> {
                with(uiState) {
                    if (deviceListUpdated) {
                        // An empty list is submitted as null, which clears the adapter. With an
                        // empty list the message adapter is used: "scanning" while discovering,
                        // otherwise "no other discovered" when an external reader is connected, or
                        // "no discovered".
                        deviceAdapter.submitList(deviceList.ifEmpty { null })
                        val adapter: RecyclerView.Adapter<*>
                        if (deviceList.isEmpty()) {
                            adapter = noDeviceAdapter
                            val message = if (discovering) {
                                getString(R.string.card_reader_scanning_readers)
                            } else {
                                if (cardReaderRepository.isExternalDeviceConnected()) {
                                    getString(R.string.card_reader_no_other_discovered)
                                } else {
                                    getString(R.string.card_reader_no_discovered)
                                }
                            }
                            noDeviceAdapter.message = message
                        } else {
                            adapter = deviceAdapter
                        }

                        // Only replace the discovered recycler view's adapter if it is not
                        // already the one needed.
                        binding.discoveredRecycler.takeIf {
                            it.adapter != adapter
                        }?.let {
                            it.adapter = adapter
                        }
                    }

                    val connectedDevice = connectedDevice
                    if (connectedDevice == null) {
                        binding.connectedCard.isGone = true
                    } else {
                        // The card is only made visible when hidden; the name and battery are
                        // refreshed on every state that carries a connected device.
                        if (!binding.connectedCard.isVisible) {
                            binding.connectedCard.isVisible = true
                        }
                        showReaderInfo(connectedDevice)

                        // Give the device a moment to respond before requesting the state of charge
                        delay(500L)

                        showReaderDeviceInfo(connectedDevice)
                    }
                }
            }

            is CardReaderViewModel.ShowAlertDialog -> {
                // Returns from emit without showing anything when the fragment has no context.
                uiState.alertDialog?.display(context ?: return, dialogCreator)
            }

            is CardReaderViewModel.RefreshList -> {
                // Nothing happens unless refresh is set and Bluetooth permission is granted.
                if (uiState.refresh) {
                    if (permissionProvider.isBluetoothPermissionGranted()) {
                        startScanning()

                        // startScanning clears the view model's devices before this block adds the
                        // paired ones; deviceListRefreshed is only called after discovery has been
                        // started. While an earlier scan timer is still running, startScanning
                        // returns early, but paired devices are still re-added and discovery is
                        // started again.
                        viewLifecycleOwner.lifecycleScope.launch(dispatchers.io) {
                            listPairedDevices()
                            bluetoothAdapter?.startDiscovery()
                            viewModel.deviceListRefreshed()
                        }
                    }
                }
            }

            is CardReaderViewModel.ShowProgressDialog -> {
                // Any current dialog is dismissed before a new progress dialog is shown, so both
                // can be handled by one state.
                if (uiState.dismissProgressDialog) {
                    dialogCreator.dismissCurrentDialog()
                    viewModel.progressDialogDismissed()
                }
                uiState.progressStatusDialog?.display(context ?: return, dialogCreator)
            }
        }
    }

    companion object {
        private const val firmwareProgressTag = "FirmwareProgress"
        /**
         * Spacing passed to SmartDividerItemDecoration for the discovered list.
         */
        private const val DIVIDER_SPACING: Int = 20
        private const val CARD_READER_RECONNECT_DELAY = 500L
        private const val CARD_READER_DISCOVERY_TIMEOUT_MS = 100000L

        /**
         * Wait used by onReaderDisconnected before refreshing the device list.
         */
        private const val CARD_READER_RECONNECT_DELAY_MS: Long = 2000L
        internal val logTag = CardReaderSelectionFragment::class.simpleName
    }
}
