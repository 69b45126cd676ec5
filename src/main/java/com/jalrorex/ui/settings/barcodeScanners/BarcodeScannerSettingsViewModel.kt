/*
 * Backs the barcode scanner settings screen: it lists bonded Bluetooth scanners, pairs the one the
 * user taps, and turns the barcode lookup setting on or off, with test-drive and role checks.
 * initialize must run first. It stores two callbacks, registers the listener with the scanner
 * factory, connects, and builds the scanner list. The listener's connect, disconnect and error
 * events work out each row's selected flag again from scanHelper and push a snackbar and a
 * dismissed dialog into the UI state. One mutable list, barcodeScannerUiStates, is changed in
 * place and handed to the state as availableScanners.
 */
package com.jalrorex.ui.settings.barcodeScanners

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.lifecycle.viewModelScope
import ban.card.payanywhere.R
import com.jalrorex.BarcodeScannerFactory
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.barcodescanner.helper.ScanHelper
import com.jalrorex.barcodescanner.interfaces.BarcodeScanner
import com.jalrorex.barcodescanner.interfaces.BarcodeScannerListener
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.model.SnackbarContent
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.string.textOnly
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.ui.sale.CameraBarcodeCaptureActivity
import kotlinx.coroutines.launch

class BarcodeScannerSettingsViewModel(
    context: Context,
    dispatchers: CoroutineDispatchers,
    private val barcodeScannerApi: BarcodeScannerFactory,
    private val scanHelper: ScanHelper,
    private val generalApi: GeneralApi,
    private val loginApi: LoginApi,
    private val settings: SettingsApi
) : BaseViewModel<BarcodeScannerSettingsUiState>(context, dispatchers) {

    /**
     * Assigned only in initialize, before the listener is registered, so listener events can call
     * these callbacks. Reading one before initialize throws UninitializedPropertyAccessException.
     */
    private lateinit var broadcastNotifyBatteryLevelIntent: () -> Unit
    private lateinit var broadcastStopEzPairIntent: () -> Unit
    /**
     * The same list object is passed as availableScanners on every update. Refresh and listener
     * events change its contents and each row's selected flag in place.
     */
    private val barcodeScannerUiStates = mutableListOf<BarcodeScannerUiState>()

    /**
     * The positive action of this dialog, like the admin dialog below, swaps the shown dialog for
     * DismissDialogContent.
     */
    private val testDriveDialogContent = DialogContent.AlertDialogContent(
        message = stringRes(R.string.barcode_search_not_available_testdrive),
        positiveAction = { updateUiState { copy(dialogContent = DialogContent.DismissDialogContent) } }
    )

    private val notAdminDialogContent = DialogContent.AlertDialogContent(
        message = stringRes(R.string.msg_edit_settings_denied),
        title = stringRes(R.string.header_is_not_admin),
        positiveButtonText = stringRes(R.string.ok),
        positiveAction = { updateUiState { copy(dialogContent = DialogContent.DismissDialogContent) } }
    )

    /**
     * Registered through barcodeScannerApi.initialize. Scan success, cancel and initialize events
     * are only logged here; connect, disconnect and error events change the UI state.
     */
    private val barcodeScannerApiCallback = object : BarcodeScannerListener {
        override fun onBarcodeScanSuccessful(
            barcode: String?,
            barcodeScanner: BarcodeScanner?,
            fromBTScan: Boolean
        ) {
            NABLog.d(TAG, "onBarcodeScanSuccessful(barcodxze=$barcode, barcodeScanner=$barcodeScanner, fromBTScan=$fromBTScan)")
        }

        override fun onBarcodeScanCancelled() {
            NABLog.d(TAG, "onBarcodeScanCancelled()")
        }

        override fun onInitialize() {
            NABLog.d(TAG, "onInitialize()")
        }

        override fun onConnected() {
            NABLog.d(TAG, "onConnected()")

            // A connection can change which device counts as selected, so every row asks
            // scanHelper again instead of keeping its flag from the last refresh.
            barcodeScannerUiStates.forEach {
                it.selected =
                    scanHelper.isSelectedBluetoothScanner(it.bluetoothDevice)
            }

            updateUiState {
                copy(
                    dialogContent = DialogContent.DismissDialogContent,
                    snackbarContent = SnackbarContent(
                        message = stringRes(R.string.scanner_ready),
                        duration = 0
                    ),
                    availableScanners = barcodeScannerUiStates
                )
            }

            // Sends the battery-level callback on the main dispatcher, after the state update that
            // shows the ready snackbar.
            viewModelScope.launch(dispatchers.main) {
                broadcastNotifyBatteryLevelIntent()
            }
        }

        override fun onDisconnected() {
            NABLog.d(TAG, "onDisconnected()")

            barcodeScannerUiStates.forEach {
                it.selected =
                    scanHelper.isSelectedBluetoothScanner(it.bluetoothDevice)
            }

            updateUiState {
                copy(
                    dialogContent = DialogContent.DismissDialogContent,
                    snackbarContent = SnackbarContent(
                        message = stringRes(R.string.scanner_disconnected),
                        duration = 0
                    ),
                    availableScanners = barcodeScannerUiStates
                )
            }
        }

        override fun onError(errorMessage: String?) {
            NABLog.d(TAG, "onError(errorMessage=$errorMessage)")
            // Error codes -27 and -47 are shown with a generic message
            val snackbarContent = when {
                // The codes are matched as substrings, so "-270" also takes the generic branch.
                // Any other non-empty message is shown as is. A null or empty message gives a null
                // snackbar.
                !errorMessage.isNullOrEmpty() && (errorMessage.contains("-27") || errorMessage.contains(
                    "-47"
                )) -> {
                    SnackbarContent(
                        message = stringRes(R.string.generic_barocde_scanner_error),
                        duration = 0
                    )
                }

                errorMessage?.isNotEmpty() == true -> {
                    SnackbarContent(
                        message = textOnly(errorMessage),
                        duration = 0
                    )
                }

                else -> null
            }
            // The dialog is dismissed for every error. A null snackbar here also replaces any
            // snackbar already in the state.
            updateUiState { this.copy(dialogContent = DialogContent.DismissDialogContent, snackbarContent = snackbarContent) }

            // The stop-pairing callback runs after every error, whether or not a message was
            // shown.
            viewModelScope.launch(dispatchers.main) {
                broadcastStopEzPairIntent()
            }
        }
    }

    // The switch starts from the stored setting, as the fragment's setupViews does, so the first
    // render does not turn it off and save that.
    override fun initialState(): BarcodeScannerSettingsUiState =
        BarcodeScannerSettingsUiState(barcodeSearchEnabled = !generalApi.isTestDrive && settings.isBarcodeLookUpServiceEnabled)

    /**
     * The callbacks are stored before the listener is registered, so events fired during setup or
     * connection find them set. The list is then filled from the bonded devices.
     */
    fun initialize(
        broadcastNotifyBatteryLevelIntentCallback: () -> Unit,
        broadcastStopEzPairIntentCallback: () -> Unit
    ) {
        NABLog.d(TAG, "initialize()")
        this.broadcastNotifyBatteryLevelIntent = broadcastNotifyBatteryLevelIntentCallback
        this.broadcastStopEzPairIntent = broadcastStopEzPairIntentCallback

        barcodeScannerApi.initialize(
            true,
            CameraBarcodeCaptureActivity::class.java,
            barcodeScannerApiCallback,
            null
        )
        barcodeScannerApi.connectBluetoothScanner()
        onRefreshBarcodeScanners()
    }

    /**
     * The user action is logged before the gate, so a rejected toggle is still recorded.
     */
    fun onBarcodeSearchChanged(enabled: Boolean) {
        NABLog.d(TAG, "onBarcodeSearchChanged(enabled=$enabled)")
        if (enabled) {
            generalApi.appendMappedUserAction(UserActions.ACTION_ENABLE_BARCODE_SEARCH)
        } else {
            generalApi.appendMappedUserAction(UserActions.ACTION_DISABLE_BARCODE_SEARCH)
        }

        // In test drive, and for users who are not owner, admin or manager, the switch goes back
        // to !enabled and a dialog explains why; for example, a staff user turning search on sees
        // it stay off. Only the permitted branch saves the setting.
        if (generalApi.isTestDrive) {
            updateUiState { this.copy(dialogContent = testDriveDialogContent, barcodeSearchEnabled = !enabled) }
        } else {
            if (loginApi.isMerchantOwnerOrAdminOrManager) {
                settings.setBarcodeLookUpServiceEnabled(enabled)
                updateUiState { this.copy(barcodeSearchEnabled = enabled) }
            } else {
                updateUiState { this.copy(dialogContent = notAdminDialogContent, barcodeSearchEnabled = !enabled) }
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun onRefreshBarcodeScanners() {
        NABLog.d(TAG, "onRefreshBarcodeScanners()")
        updateUiState { this.copy(refreshing = true) }

        // Each bonded device becomes one row: its selected flag comes from scanHelper and its name
        // comes from the device.
        val scanners = scanHelper.bondedBluetoothSocketScanners.map {
            BarcodeScannerUiState(
                scanHelper.isSelectedBluetoothScanner(it),
                it.name,
                it
            )
        }
        // The list is cleared and refilled in place so that the reference the state already holds
        // also gets the new rows.
        barcodeScannerUiStates.clear()
        barcodeScannerUiStates.addAll(scanners)

        updateUiState { this.copy(refreshing = false, availableScanners = barcodeScannerUiStates) }
    }

    /**
     * Pairing starts only when the tapped row is not selected and the factory holds a scanner
     * instance. An already selected row, or no instance, only shows the disconnect hint.
     */
    fun onScannerClicked(scanner: BarcodeScannerUiState) {
        NABLog.d(TAG, "onScannerClicked(scanner=$scanner)")
        generalApi.appendMappedUserAction(UserActions.ACTION_PAIR_SCANNER)
        val barcodeScanner = barcodeScannerApi.barcodeScanner

        if (!scanner.selected && barcodeScanner != null) {
            // The tapped device's address is stored as the default before pairing starts.
            scanHelper.setDefaultBluetoothScannerMacAddress(scanner.bluetoothDevice.address)
            updateUiState {
                copy(
                    snackbarContent = SnackbarContent(
                        message = stringRes(
                            R.string.pairing
                        )
                    )
                )
            }

            // Passes this device's own Bluetooth address as the factory's scanner expects it,
            // taken from getDeviceBluetoothAddress.
            barcodeScanner.doPairing(scanner.name, getDeviceBluetoothAddress())
        } else {
            updateUiState {
                copy(
                    snackbarContent = SnackbarContent(
                        message = stringRes(
                            R.string.disconnect_scanner
                        )
                    )
                )
            }
        }
    }

    fun onStepOneClicked() {
        NABLog.d(TAG, "onStepOneClicked()")
        // Toggles based on the current _uiState value, not the copy receiver, so each tap flips
        // that step's instructions open or closed.
        updateUiState { this.copy(showFirstInstruction = !_uiState.value.showFirstInstruction) }
    }

    fun onStepTwoClicked() {
        NABLog.d(TAG, "onStepTwoClicked()")
        updateUiState { this.copy(showSecondInstruction = !_uiState.value.showSecondInstruction) }
    }

    /**
     * Only releases the scanner; the stored callbacks and the list stay as they are.
     */
    fun reset() {
        NABLog.d(TAG, "reset()")
        barcodeScannerApi.disconnectAndReleaseScanner()
    }

    /**
     * Returns "" when there is no default adapter. On API 22 and below, it returns the adapter
     * address as reported. On API 23 to 30, it reads the bluetooth_address secure setting with
     * colons removed, and a null read gives "". On API 31 and up, it returns "".
     */
    @SuppressLint("HardwareIds")
    private fun getDeviceBluetoothAddress(): String {
        return BluetoothAdapter.getDefaultAdapter()?.let {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                it.address ?: ""
            } else {
                val address = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    Settings.Secure.getString(context.contentResolver, "bluetooth_address")
                } else {
                    ""
                }
                address?.replace(":", "")
            }
        } ?: ""
    }

    companion object {
        private val TAG = BarcodeScannerSettingsViewModel::class.simpleName
    }
}
