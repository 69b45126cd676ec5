/*
 * Runs a card reader screen: it keeps a private CardReaderState (known devices and connected
 * device) plus a details-showing flag, and turns user actions and reader events into
 * CardReaderUiState objects sent through updateUiState. Scan results are merged into a sorted,
 * name-unique list that leaves out the connected reader. connectDevice shows a progress dialog,
 * connects on the compute dispatcher, dismisses the dialog and publishes the result.
 * startUpdateFirmware passes this object to the repository as its listener, so firmware callbacks
 * come back as FirmwareUpdateState values.
 */
package com.jalrorex.cardreader

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.model.DialogContent.AlertDialogContent
import com.jalrorex.presentation.model.DialogContent.ProgressDialogContent
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.presentation.viewmodels.UiState
import com.jalrorex.reader.CardReaderCode
import com.jalrorex.reader.CardReaderDevice
import com.jalrorex.reader.CardReaderDeviceInfo
import com.jalrorex.reader.CardReaderRepository
import com.jalrorex.reader.CardReaderResponse
import com.jalrorex.reader.CardReaderUpdateFirmwareListener
import com.jalrorex.reader.utils.ReaderUtil
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements CardReaderUpdateFirmwareListener so it can hand itself to the repository as the
 * firmware update listener.
 */
class CardReaderViewModel(
    cardReaderRepository: CardReaderRepository,
    readerUtil: ReaderUtil,

    context: Context,
    dispatchers: CoroutineDispatchers,
) : BaseViewModel<CardReaderViewModel.CardReaderUiState>(context, dispatchers),
    CardReaderUpdateFirmwareListener {

    private val repository = cardReaderRepository
    private val readerUtil = readerUtil

    /**
     * Before any event the screen sees an idle firmware update state.
     */
    override fun initialState(): CardReaderUiState = FirmwareUpdateState(FirmwareUpdate.Idle)

    /**
     * Seeded from the driver at construction; if externalDriver or its connected device is null,
     * no device counts as connected.
     */
    private var cardReaderState = CardReaderState(connectedDevice = repository.externalDriver?.connectedDevice)
    /**
     * Set by showDeviceDetails and hideDeviceDetails and read only by toolbarBackPressed.
     */
    private var exitOrBackAllowed = ExitOrBackAllowed()

    fun refreshDeviceList() {
        viewModelScope.launch {
            // A true refresh flag asks the screen to reload its list; deviceListRefreshed then
            // sends the default false to clear the request.
            updateUiState { RefreshList(true) }
        }
    }

    fun deviceListRefreshed() {
        viewModelScope.launch {
            updateUiState { RefreshList() }
        }
    }

    fun showDeviceDetails() {
        viewModelScope.launch {
            updateUiState { ShowDetails(true) }
            // The flag changes only after the ShowDetails state has been sent.
            exitOrBackAllowed = ExitOrBackAllowed(true)
        }
    }

    fun hideDeviceDetails() {
        viewModelScope.launch {
            updateUiState { ShowDetails(false) }
            exitOrBackAllowed = ExitOrBackAllowed(false)
        }
    }

    fun addDevices(newDevices: List<CardReaderDevice>) {
        viewModelScope.launch(dispatchers.compute) {
            // Merge example: stored [B, A] plus new [A, C] keeps the first A seen, which is the
            // stored one, then sorts by name to [A, B, C].
            var devices = (cardReaderState.deviceList + newDevices).distinctBy { it.name }.sortedBy { it.name }

            // The connected reader is removed by name so it is not offered again; with B connected
            // the list becomes [A, C].
            repository.externalDriver?.connectedDevice?.run {
                devices = devices.filter { this.name != it.name }
            }

            // The stored copy keeps deviceListUpdated false; only the copy sent on the next line
            // carries true.
            cardReaderState =
                cardReaderState.copy(
                    deviceList = devices,
                )
            updateUiState { cardReaderState.copy(deviceListUpdated = true) }
        }
    }


    fun clearDevices() {
        viewModelScope.launch {
            cardReaderState =
                cardReaderState.copy(
                    deviceList = emptyList(),
                )
            // Sends a new CardReaderState rather than a copy, so the sent state has a null
            // connectedDevice whatever is stored.
            updateUiState { CardReaderState(deviceList = cardReaderState.deviceList, deviceListUpdated = true) }
        }
    }

    fun progressDialogDismissed() {
        // Sends an empty, non-dismissing dialog state after the screen reports that the dialog
        // closed.
        updateUiState { ShowProgressDialog() }
    }

    /**
     * Suspend so connectDevice can call it in order inside its own coroutine.
     */
    suspend fun dismissProgressDialog() {
        updateUiState { ShowProgressDialog(dismissProgressDialog = true) }
    }

    suspend fun showConnectingCardReaderProgressDialog() {
        updateUiState {
            // The false argument is dismissProgressDialog, so this state opens the dialog.
            ShowProgressDialog(
                ProgressDialogContent(message = stringRes(R.string.card_reader_progress_connecting)),
                false
            )
        }
    }

    suspend fun showCardReaderVerifyProgressDialog() {
        updateUiState {
            ShowProgressDialog(
                ProgressDialogContent(message = stringRes(R.string.card_reader_verify)),
                false
            )
        }
    }

    /**
     * Returns the Job from launch, so callers can wait for or cancel the connect.
     */
    fun connectDevice(cardReaderDevice: CardReaderDevice) =
        viewModelScope.launch {
            // When any reader is already connected, the requested device is ignored and an alert
            // offers a disconnect instead.
            repository.externalDriver?.connectedDevice?.let {
                // already connected: offer to disconnect
                updateUiState {
                    // The positive button runs resetConnection, which clears the UI and then
                    // disconnects.
                    ShowAlertDialog(
                        AlertDialogContent(
                            title = stringRes(R.string.card_reader_title),
                            message = stringRes(R.string.card_reader_message_device_connected),
                            positiveButtonText = stringRes(R.string.disconnect),
                            positiveAction = {
                                resetConnection()
                            },
                        ),
                    )
                }
                // Skips the connect path and leaves the state untouched until the user chooses.
                return@launch
            }

            showConnectingCardReaderProgressDialog()

            // Any exception is turned into a Failure response carrying its message, so the code
            // below still runs and the dialog is always dismissed.
            val response = withContext(dispatchers.compute) {
                try {
                    repository.connect(cardReaderDevice)
                } catch (e: Exception) {
                    CardReaderResponse(cardReaderCode = CardReaderCode.Failure, driverErrorString = e.message)
                }
            }

            // Runs on success and failure alike, before any alert is shown.
            dismissProgressDialog()

            val connectedDevice =
                if (response.isSuccess) {
                    // On success the device is read back from the driver, not taken from the
                    // argument; it is null if the driver is null.
                    repository.externalDriver?.connectedDevice
                } else {
                    updateUiState {
                        ShowAlertDialog(
                            AlertDialogContent(
                                title = stringRes(R.string.card_reader_title),
                                message = stringRes(R.string.card_reader_message_connection_failed)
                            ),
                        )
                    }

                    // A failed connect stores no connected device.
                    null
                }

            cardReaderState =
                cardReaderState.copy(
                    connectedDevice = connectedDevice,
                )

            // Like clearDevices, this sends a new state, so its deviceList is empty while the
            // stored list is kept.
            updateUiState {
                CardReaderState(connectedDevice = cardReaderState.connectedDevice, connectedDeviceUpdated = true)
            }
        }

    /**
     * Updates the UI first and only then disconnects, so the screen shows no device before the
     * driver call finishes.
     */
    private fun resetConnection() {
        viewModelScope.launch {
            cardReaderState =
                cardReaderState.copy(
                    connectedDevice = null,
                )

            updateUiState {
                CardReaderState(
                    connectedDevice = cardReaderState.connectedDevice,
                    connectedDeviceUpdated = true,
                )
            }

            // Asks the screen to reload the list now that no reader is connected.
            updateUiState { RefreshList(true) }

            // Disconnect in IO
            withContext(dispatchers.io) {
                // Clears the saved Bluetooth reader address so the old reader is not reused.
                readerUtil.setBluetoothReaderMacAddress("")
                repository.disconnect()
            }
        }
    }

    /**
     * Unlike resetConnection, this also clears the stored list and waits for the disconnect
     * response before sending it on in DisconnectDevice.
     */
    fun disconnectDevice() {
        viewModelScope.launch {
            cardReaderState =
                cardReaderState.copy(
                    deviceList = emptyList(),
                    connectedDevice = null,
                )

            val response = withContext(dispatchers.io) {
                readerUtil.setBluetoothReaderMacAddress("")
                repository.disconnect()
            }

            updateUiState { DisconnectDevice(response) }
        }
    }

    /**
     * Each listener callback sends one new FirmwareUpdateState, so fields it does not set go back
     * to their defaults, such as progressPercent 0.
     */
    override fun onReconnectStart(reconnectTimeMs: Long) {
        viewModelScope.launch {
            updateUiState { FirmwareUpdateState(FirmwareUpdate.ReconnectStarted, reconnectTimeMs = reconnectTimeMs) }
        }
    }

    override fun onReconnectCompleted() {
        viewModelScope.launch {
            updateUiState { FirmwareUpdateState(FirmwareUpdate.ReconnectComplete) }
        }
    }

    override fun onFirmwareUpdateStarted() {
        viewModelScope.launch {
            updateUiState { FirmwareUpdateState(FirmwareUpdate.Started) }
        }
    }

    override fun onFirmwareFileProgressCompleted(fileName: String) {
        viewModelScope.launch {
            updateUiState { FirmwareUpdateState(FirmwareUpdate.ProgressComplete, updateFileName = fileName) }
        }
    }

    override fun onFirmwareUpdateProgress(fileName: String, progressPercent: Int) {
        viewModelScope.launch {
            // Passes the file name and percent on unchanged; ProgressComplete later reports the
            // same file as done.
            updateUiState { FirmwareUpdateState(FirmwareUpdate.Progress, progressPercent = progressPercent, updateFileName = fileName) }
        }
    }

    override fun onFirmwareUpdateComplete() {
        viewModelScope.launch {
            updateUiState { FirmwareUpdateState(FirmwareUpdate.Complete) }
        }
    }

    override fun onReaderInfoUpdated() {
        viewModelScope.launch {
            updateUiState { FirmwareUpdateState(FirmwareUpdate.ReaderInfoUpdate) }
        }
    }

    fun updateBatteryViews(deviceInfo: CardReaderDeviceInfo) {
        viewModelScope.launch {
            // The device's batteryLevelPercent goes into BatteryStatus.batteryLevel, a Float.
            updateUiState { BatteryStatus(deviceInfo.isCharging, deviceInfo.batteryLevelPercent) }
        }
    }
    /**
     * The driver's message is kept in errorMessage for the screen to show.
     */
    override fun onFirmwareUpdateFailed(errorMessage: String) {
        viewModelScope.launch {
            updateUiState {
                FirmwareUpdateState(
                    FirmwareUpdate.Failed,
                    errorMessage = errorMessage,
                )
            }
        }
    }

    override fun onFirmwareUpdateCancelled() {
        viewModelScope.launch {
            updateUiState {
                FirmwareUpdateState(FirmwareUpdate.Cancelled)
            }
        }
    }

    fun startUpdateFirmware(cardReaderDeviceInfo: CardReaderDeviceInfo) {
        // Runs on the caller's thread with no launch; progress comes back only through the
        // listener callbacks above.
        repository.startFirmwareUpdate(cardReaderDeviceInfo = cardReaderDeviceInfo, listener = this)
    }

    fun toolbarBackPressed() {
        // Sends the details flag last set by showDeviceDetails or hideDeviceDetails.
        updateUiState { ExitOrBackAllowed(exitOrBackAllowed.detailsShowing) }
    }

    /**
     * Common type for every state the screen receives from updateUiState.
     */
    interface CardReaderUiState : UiState
    /**
     * Used both as stored state and as a sent state; the two Updated flags tell the screen which
     * part changed.
     */
    data class CardReaderState(
        val deviceList: List<CardReaderDevice> = emptyList(),
        val connectedDevice: CardReaderDevice? = null,
        val deviceListUpdated: Boolean = false,
        val connectedDeviceUpdated: Boolean = false,
    ) : CardReaderUiState

    /**
     * One value for each listener callback, plus Idle for the starting state.
     */
    enum class FirmwareUpdate {
        Idle,
        Started,
        Complete,
        Cancelled,
        Failed,
        Progress,
        ProgressComplete,
        ReconnectStarted,
        ReconnectComplete,
        ReaderInfoUpdate,
    }

    /**
     * Only the fields that belong to the current updateState are set; the rest keep their
     * defaults.
     */
    data class FirmwareUpdateState(
        val updateState: FirmwareUpdate,
        val progressPercent: Int = 0,
        val updateFileName: String = "",

        val reconnectTimeMs: Long = 0,
        val errorMessage: String = "",
    ) : CardReaderUiState

    data class RefreshList(val refresh: Boolean = false) : CardReaderUiState
    /**
     * Content with dismiss false opens a dialog; null content with dismiss true closes it.
     */
    data class ShowProgressDialog(
        val progressStatusDialog: ProgressDialogContent? = null,
        val dismissProgressDialog: Boolean = false,
    ) : CardReaderUiState
    data class BatteryStatus(val isCharging: Boolean = false, val batteryLevel: Float = 0f) : CardReaderUiState

    data class ShowDetails(val show: Boolean = false) : CardReaderUiState
    data class ShowAlertDialog(val alertDialog: AlertDialogContent? = null) : CardReaderUiState
    data class DisconnectDevice(val cardReaderResponse: CardReaderResponse) : CardReaderUiState

    /**
     * Carries only the details flag; the screen decides what a back press does with it.
     */
    data class ExitOrBackAllowed(val detailsShowing: Boolean = false) : CardReaderUiState
}
