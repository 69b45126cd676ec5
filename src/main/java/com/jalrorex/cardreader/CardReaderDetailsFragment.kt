/*
 * Shows the connected card reader's name, type, battery state and per-component versions, and lets
 * the user start a firmware update or disconnect. Each resume reloads the reader's details from
 * the repository's driver. While the view is resumed, the view model's uiState flow feeds emit,
 * which sends battery, firmware-update and disconnect states to handlers that drive one shared
 * progress dialog and a reconnect countdown timer. The fragment listens for reader status only
 * between onStart and onStop. It raises a disconnect alert only when no progress dialog is open
 * and the address matches the reader it last displayed.
 */
package com.jalrorex.cardreader

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.VersionUtil
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.FragmentCardReaderDetailsBinding
import com.jalrorex.presentation.model.SnackbarContent
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.string.textOnly
import com.jalrorex.presentation.util.UiStateFlowCollector
import com.jalrorex.presentation.util.showAlertDialog
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.cardreader.CardReaderViewModel.CardReaderUiState
import com.jalrorex.cardreader.CardReaderViewModel.FirmwareUpdate
import com.jalrorex.reader.CardReaderDeviceInfo
import com.jalrorex.reader.CardReaderDevice
import com.jalrorex.reader.CardReaderRepository
import com.jalrorex.reader.CardReaderResponse
import com.jalrorex.reader.CardReaderStatusListener
import com.jalrorex.reader.core.UniversalReaderFactory
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.java.KoinJavaComponent.inject

@SuppressLint("MissingPermission")
class CardReaderDetailsFragment : Fragment(R.layout.fragment_card_reader_details), CardReaderStatusListener,
    UiStateFlowCollector<CardReaderUiState> {
    /**
     * The view model is shared with the host activity through Koin, so other screens of that
     * activity see the same update and disconnect state.
     */
    private val viewModel by sharedViewModel<CardReaderViewModel>()
    private val cardReaderRepository: CardReaderRepository by inject(CardReaderRepository::class.java)
    private val dispatchers: CoroutineDispatchers by inject(CoroutineDispatchers::class.java)

    /**
     * The single progress dialog used for loading, firmware progress and reconnect countdown; null
     * means none is open, and onReaderDisconnected relies on that to stay silent during an update.
     */
    private var progressDialog: ProgressStatusDialog? = null

    private val binding by viewBinding(FragmentCardReaderDetailsBinding::bind)
    /**
     * Cleared and refilled on every refresh; the adapter receives this same list instance.
     */
    private val configUpdateDevices = arrayListOf<ConfigUpdateDevice>()
    /**
     * Address of the reader last shown by refreshDeviceInfo, compared in onReaderDisconnected;
     * disconnectDevice clears it before asking the view model to disconnect.
     */
    private var deviceAddress = ""
    /**
     * Non-null only while a reconnect countdown runs; the timer task checks it before each tick
     * and the handlers clear it to stop the countdown.
     */
    private var progressTimer: Timer? = null
    /**
     * Wall-clock time of the last failure alert shown, used by onFirmwareFailed to drop repeats.
     */
    private var lastErrorTime = 0L

    /**
     * Runs in the fragment's lifecycleScope and keeps the loading dialog open until
     * refreshDeviceInfo returns, including its early returns.
     */
    private fun startDeviceRefresh() {
        lifecycleScope.launch {
            showProgress(getString(R.string.loading), "")
            refreshDeviceInfo()
            dismissProgressDialog()
        }
    }

    @SuppressLint("MissingPermission")
    private suspend fun refreshDeviceInfo() {
        val driver = cardReaderRepository.externalDriver
        if (driver == null) {
            NABLog.e(
                TAG,
                "No driver for wireless reader: ${UniversalReaderFactory.readerBrand}"
            )
            return
        }

        val cardReader = driver.connectedDevice
        if (cardReader == null) {
            NABLog.e(TAG, "No CardReaderDevice instance available on driver.")
            return
        }

        val deviceInfo = driver.deviceInfo(cardReader)

        if (deviceInfo == null) {
            NABLog.e(TAG, "Failed to get device info for wireless cardReader=$cardReader")
            return
        }

        // Fall back to the paired Bluetooth device name when the reader reports none.
        var name = cardReader.name
        // For example, a blank reported name with a bonded device of the same address takes that
        // device's name. With no such device, the name becomes empty. With no Bluetooth adapter,
        // the blank reported name is kept.
        if (name.isBlank()) {
            val bluetoothManager =
                context?.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
            val bluetoothAdapter = bluetoothManager?.getAdapter()
            val pairedDevices = bluetoothAdapter?.bondedDevices
            NABLog.d(TAG, "Found ${pairedDevices?.size ?: -1} paired devices")
            name = if (pairedDevices != null) {
                pairedDevices.find { it.address == cardReader.address }?.name ?: ""
            } else {
                cardReader.name
            }
        }

        // Recorded here so a later disconnect callback can be matched to the reader this screen is
        // showing.
        deviceAddress = cardReader.address
        binding.connectedDevice.deviceName.text = name
        binding.connectedDevice.deviceType.text = cardReader.deviceType

        // Battery data goes through the view model rather than straight to the views.
        viewModel.updateBatteryViews(deviceInfo)
        updateConfigurationList(deviceInfo)
    }


    /**
     * Updates the texts of an existing dialog, or creates one under PROGRESS_DIALOG_TAG in the
     * child fragment manager. Does nothing when the fragment is detached or the activity is
     * finishing. If show throws, progressDialog stays null, so the next call tries again.
     */
    private fun showProgress(statusText: String, progressText: String) {
        val act = activity
        if (isAdded
            && act != null
            && !act.isFinishing
        ) {
            try {
                if (progressDialog == null) {
                    NABLog.d(TAG, "We need a new progress dialog for $statusText $progressText")
                    progressDialog = ProgressStatusDialog().apply {
                        show(childFragmentManager, PROGRESS_DIALOG_TAG)
                        this.statusText = statusText
                        this.progressText = progressText
                    }
                } else {
                    NABLog.d(TAG, "Using existing dialog for $statusText $progressText")
                    progressDialog?.statusText = statusText
                    progressDialog?.progressText = progressText
                }
            } catch (ex: Exception) {
                NABLog.e(TAG, "Unable to handle progress dialog", ex)
            }
        } else {
            NABLog.d(TAG, "Did not show progress dialog due to dead activity")
        }
    }

    /**
     * Each reported component version becomes one row, marked NeedsUpdate when
     * VersionUtil.isVersionOld judges the current version older than the server version. The
     * update card's visibility comes from deviceInfo.needsUpdate(), not from these rows.
     */
    private fun updateConfigurationList(deviceInfo: CardReaderDeviceInfo) {
        configUpdateDevices.clear()
        deviceInfo.updateVersions.forEach { version ->
            val isOld = VersionUtil.isVersionOld(version.serverVersion, version.currentVersion)
            val status = if (isOld) DeviceUpdateStatus.NeedsUpdate else DeviceUpdateStatus.Current
            configUpdateDevices.add(
                ConfigUpdateDevice(
                    name = version.name,
                    currentVersion = version.currentVersion,
                    newVersion = version.serverVersion,
                    isUpdatable = version.isUpdatable,
                    reconnect = version.requiresReconnect,
                    reconnectDelayMs = version.reconnectDelayMs,
                    updatedStatus = status
                )
            )
        }

        // A new adapter is set on each refresh instead of notifying the old one.
        binding.configurationRecycler.adapter = CardReaderConfigurationAdapter(configUpdateDevices)
        binding.updateCard.isVisible = deviceInfo.needsUpdate()
    }

    /**
     * Checks the connection again at click time and shows an alert if there is no device or no
     * info. Otherwise it hands the info to the view model, whose progress then comes back through
     * emit.
     */
    private fun startFirmwareUpdate() {
        lifecycleScope.launch {
            val device = cardReaderRepository.externalDriver?.connectedDevice
            if (device == null) {
                NABLog.d(TAG, "The repository does not think there is a connected device")
                withContext(dispatchers.main) {
                    requireContext().showAlertDialog(
                        R.string.card_reader_details_title,
                        messageRes = R.string.card_reader_message_disconnected
                    )
                }
                return@launch
            }
            val deviceInfo = cardReaderRepository.externalDriver?.deviceInfo(device)
            if (deviceInfo == null) {
                NABLog.d(TAG, "Never Found a device for update configuration")
                requireContext().showAlertDialog(
                    R.string.card_reader_details_title,
                    messageRes = R.string.card_reader_message_connection_failed
                )
                return@launch
            }
            NABLog.d(
                TAG,
                "Starting reader configuration update ${deviceInfo.serialNumber} ${deviceInfo.macAddress}"
            )
            viewModel.startUpdateFirmware(deviceInfo)
        }
    }

    /**
     * Without a coordinator layout the details are hidden at once. Otherwise a "disconnecting"
     * snackbar is shown, and its dismissal hides them.
     */
    private fun disconnectDevice() {
        deviceAddress = ""
        viewModel.disconnectDevice()
        when (requireActivity().findViewById<View>(R.id.coordinatorLayout)) {
            // Without a coordinator layout there is no snackbar; hide the details directly.
            null -> viewModel.hideDeviceDetails()
            else -> SnackbarContent(
                message = stringRes(R.string.card_reader_progress_firmware_disconnecting),
                maxLines = 5,
                callback = object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                        super.onDismissed(transientBottomBar, event)
                        viewModel.hideDeviceDetails()
                    }
                }
            ).display(binding)
        }
    }


    /**
     * Shows the disconnect result in a snackbar, or hides the device details when there is
     * no coordinator layout to host it.
     */
    private fun handleDisconnectUiUpdate(disconnectResponse: CardReaderResponse) {
        if (requireActivity().findViewById<View>(R.id.coordinatorLayout) == null) {
            viewModel.hideDeviceDetails()
        } else {
            // A successful response shows the disconnected message. A failure shows the driver's
            // error string, or a generic message when that string is null.
            val message = when {
                disconnectResponse.isSuccess -> getString(R.string.card_reader_message_disconnected)
                else -> disconnectResponse.driverErrorString
                    ?: getString(R.string.card_reader_message_unable_to_disconnect_successfully)
            }

            SnackbarContent(
                message = textOnly(message),
                maxLines = 5
            ).display(binding)
        }
    }

    /**
     * Refreshing on every resume means returning to this screen always reloads the reader's
     * details.
     */
    override fun onResume() {
        super.onResume()
        startDeviceRefresh()
    }

    override fun onStart() {
        super.onStart()
        // Paired with removal in onStop, so status callbacks arrive only while the fragment is
        // started.
        cardReaderRepository.addDeviceStatusListener(this)
    }

    override fun onStop() {
        super.onStop()
        cardReaderRepository.removeDeviceStatusListener(this)
    }

    override fun onDestroyView() {
        // Stops the countdown before the view goes away, because its ticks launch into the view
        // lifecycle scope.
        cancelProgressTimer()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collection runs only while the view is RESUMED and restarts on each resume, so states
        // are not handled in the background.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect(this@CardReaderDetailsFragment)
            }
        }
        binding.updateReader.setOnClickListener { startFirmwareUpdate() }
        binding.disconnect.setOnClickListener {
            lifecycleScope.launch { disconnectDevice() }
        }
    }

    /**
     * Handle the view state updates
     */
    override suspend fun emit(value: CardReaderUiState) {
        // Each kind of UI state is routed to its handler; firmware states are split further by
        // their updateState.
        when (value) {
            is CardReaderViewModel.BatteryStatus -> {
                // Battery updates are dropped once the activity is finishing.
                if (activity?.isFinishing == true) return
                viewLifecycleOwner.lifecycleScope.launch {
                    updateBatteryViews(value)
                }
            }

            is CardReaderViewModel.FirmwareUpdateState -> {
                NABLog.d(
                    TAG,
                    "Firmware update state of ${value.updateState}"
                )
                when (value.updateState) {
                    FirmwareUpdate.Progress -> {
                        showFirmwareProgress(value.updateFileName, value.progressPercent)
                    }

                    FirmwareUpdate.ProgressComplete -> {
                        onFirmwareProgressComplete(value.updateFileName)
                    }

                    FirmwareUpdate.Started -> {
                        onFirmwareStarted()
                    }

                    FirmwareUpdate.Complete -> {
                        onFirmwareComplete()
                    }

                    FirmwareUpdate.Failed -> {
                        onFirmwareFailed(value.errorMessage)
                    }

                    FirmwareUpdate.Cancelled -> {
                        onFirmwareCancelled()
                    }

                    // ReconnectStarted starts the seconds countdown. ReconnectComplete only stops
                    // the timer and leaves the dialog for the next state to update or dismiss.
                    FirmwareUpdate.ReconnectStarted -> {
                        startReconnectCountdown(value.reconnectTimeMs)
                    }

                    FirmwareUpdate.ReconnectComplete -> {
                        cancelProgressTimer()
                    }

                    FirmwareUpdate.ReaderInfoUpdate -> {
                        onReaderInfoUpdated()
                    }

                    FirmwareUpdate.Idle -> {}
                }
            }

            is CardReaderViewModel.DisconnectDevice -> handleDisconnectUiUpdate(value.cardReaderResponse)
        }
    }

    private fun updateBatteryViews(batteryStatus: CardReaderViewModel.BatteryStatus) {
        CardReaderCommonUI.setupCardReaderBatteryViews(
            activeCardReaderUi = binding.connectedDevice,
            percent = batteryStatus.batteryLevel,
            isCharging = batteryStatus.isCharging
        )
    }

    /**
     * Seconds left in the reconnect countdown shown in the progress dialog.
     */
    private var reconnectCountdown = 0

    /**
     * The countdown starts at whole seconds, truncated: 7500 ms gives 7. The task runs at once and
     * then every 1000 ms on the timer's thread, showing 7, 6, 5… on the main thread. It keeps
     * ticking until a later state cancels the timer.
     */
    private fun startReconnectCountdown(reconnectTimeMs: Long) {
        NABLog.d(TAG, "Firmware update starting reconnect for $reconnectTimeMs ms")
        progressTimer?.cancel()
        reconnectCountdown = reconnectTimeMs.div(1000).toInt()
        val timer = Timer()
        progressTimer = timer
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Skips posting a tick once progressTimer has been cleared, even if this run was
                // already underway.
                progressTimer?.let {
                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                        showProgress(
                            getString(R.string.card_reader_progress_firmware_reconnecting),
                            getString(R.string.card_reader_proress_reconnect, reconnectCountdown)
                        )
                        // Decremented after display on the main thread, so the first tick shows
                        // the full starting value.
                        reconnectCountdown--
                    }
                }
            }
        }, 0, 1000)
    }

    /**
     * Dismisses the progress dialog and clears the reference to it.
     */
    private fun dismissProgressDialog() {
        // dismissAllowingStateLoss lets this work after the state has been saved. Clearing the
        // reference makes the next showProgress create a new dialog. If dismissal throws, the
        // reference is kept.
        try {
            progressDialog?.dismissAllowingStateLoss()
            progressDialog = null
        } catch (ex: Exception) {
            // Ignored
        }
    }

    private fun cancelProgressTimer() {
        progressTimer?.cancel()
        progressTimer = null
    }

    private fun onReaderInfoUpdated() {
        // Refresh the displayed reader information.
        startDeviceRefresh()
    }

    /**
     * Opens or reuses the dialog with an empty status and 0% before any file progress arrives.
     */
    private fun onFirmwareStarted() {
        NABLog.d(
            TAG,
            "Firmware update started"
        )
        lifecycleScope.launch(Dispatchers.Main) {
            showProgress("", "0%")
        }
    }

    /**
     * Shows the progress of the file currently being updated.
     */
    private fun showFirmwareProgress(updateFileName: String, progressPercent: Int) {
        // Stops any reconnect countdown so its ticks cannot overwrite the file progress text.
        progressTimer?.cancel()
        progressTimer = null
        lifecycleScope.launch(Dispatchers.Main) {
            showProgress(updateFileName, getString(R.string.card_reader_progress_firmware_pct, progressPercent))
        }
    }

    /**
     * Shows the error message from the card reader. Further failures arriving within
     * ERROR_DEBOUNCE_MS of the last shown one are not shown.
     */
    private fun onFirmwareFailed(errorMessage: String?) {
        // The dialog is always dismissed, but the alert appears only when more than
        // ERROR_DEBOUNCE_MS has passed. For example, with the last alert at 5000 ms, a failure at
        // 5800 is dropped (6000 < 5800 is false) and one at 6100 is shown. The timer is only
        // stopped when the alert is shown.
        val currentTime = System.currentTimeMillis()
        dismissProgressDialog()
        if (lastErrorTime + ERROR_DEBOUNCE_MS < currentTime) {
            lastErrorTime = currentTime
            NABLog.d(TAG, "Firmware update failed due to $errorMessage")
            requireContext().showAlertDialog(
                R.string.card_reader_title,
                message = errorMessage
            )
            progressTimer?.cancel()
            progressTimer = null
        }
    }

    /**
     * Completion and cancellation are handled the same way: stop the countdown, close the dialog,
     * then reload the reader's details.
     */
    private fun onFirmwareComplete() {
        NABLog.d(TAG, "Firmware update complete")
        progressTimer?.cancel()
        progressTimer = null
        lifecycleScope.launch(Dispatchers.Main) {
            dismissProgressDialog()
            refreshDeviceInfo()
        }
    }

    private fun onFirmwareCancelled() {
        NABLog.d(TAG, "Firmware update cancelled")
        progressTimer?.cancel()
        progressTimer = null
        lifecycleScope.launch(Dispatchers.Main) {
            dismissProgressDialog()
            refreshDeviceInfo()
        }
    }

    /**
     * One file has finished, so the dialog is reset to 0% for the next file.
     */
    private fun onFirmwareProgressComplete(currentFirmwareFile: String) {
        NABLog.d(TAG, "Firmware file progress complete for $currentFirmwareFile")
        progressTimer?.cancel()
        progressTimer = null
        lifecycleScope.launch(Dispatchers.Main) {
            showProgress("", "0%")
        }
    }

    override fun onReaderConnected(cardReaderDeviceInfo: CardReaderDeviceInfo) {
    }

    /**
     * Alerts only when no progress dialog is open and the address matches the displayed reader.
     * Pressing OK hides the details.
     */
    override fun onReaderDisconnected(device: CardReaderDevice) {
        if (progressDialog == null) {
            if (deviceAddress == device.address) {
                viewLifecycleOwner.lifecycleScope.launch {
                    requireContext().showAlertDialog(
                        R.string.card_reader_details_title,
                        messageRes = R.string.card_reader_message_disconnected,
                        positiveButtonRes = R.string.ok,
                        onPositiveClick = {
                            viewModel.hideDeviceDetails()
                        }
                    )
                }
            }
        }
    }

    override fun onReaderConnectionFailed(response: CardReaderResponse) {
        // Ignored.
    }

    companion object {
        private val TAG = CardReaderDetailsFragment::class.java.simpleName
        private const val PROGRESS_DIALOG_TAG = "FirmwareProgress"
        private const val RETRY_LIMIT = 5
        private const val ERROR_DEBOUNCE_MS = 1000L
    }
}
