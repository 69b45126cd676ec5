/*
 * Adapts the DeviceCore.Listener callbacks into calls on one BBDeviceController, so that device
 * events reach the controller's handle methods. Most callbacks pass their arguments straight
 * through. Others first translate a DeviceCore enum into the matching BBDeviceController enum,
 * either in a switch here or through TypeConverter, and a code with no mapping produces no call at
 * all. A few payloads are reshaped before forwarding: the ATR and APDU tables, and the CAPK lists.
 * On the USB failure and disconnect paths, the static usbStarted and usbDevice fields on
 * BBDeviceController are cleared before the error or disconnect is reported, so the controller
 * sees an idle USB state when its handler runs.
 */
package com.bbpos.bbdevice;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * The adapter keeps no state of its own besides the controller reference. Every non-empty callback
 * finishes with at most one handle call, and each of those calls runs on whatever thread
 * DeviceCore uses to deliver the event.
 */
final class ControllerEventForwarder implements DeviceCore.Listener {
    /**
     * This is the only target of every forwarded event. It is assigned once in the constructor and
     * is not null-checked anywhere, so a null controller would fail with a NullPointerException on
     * the first non-empty callback.
     */
    BBDeviceController controller;

    /**
     * Only stores the reference. It does not register this listener with DeviceCore, so that has
     * to be done by the code that builds it.
     */
    ControllerEventForwarder(BBDeviceController controller) {
        this.controller = controller;
    }

    @Override
    public void onAckResult(boolean z) {
        this.controller.handleAckResult(z);
    }

    @Override
    public void onAtrResult(boolean z, Hashtable<String, String> table) {
        // A null table still produces an ATR callback, with null KSN, null ATR and length 0, so
        // the controller is never left waiting for a result.
        if (table == null) {
            this.controller.handleAtrResult(z, null, null, 0);
            return;
        }
        // A missing "atr" key yields null here. That null is passed on unchanged and only matters
        // for the length fallback below.
        String str = table.get("atr");
        int atrLength;
        try {
            // The length comes from the "atrLength" entry when that entry is a decimal integer.
            // Integer.parseInt also throws NumberFormatException for a null argument, so a missing
            // key lands in the catch as well.
            atrLength = Integer.parseInt(table.get("atrLength"));
        } catch (NumberFormatException e) {
            // The fallback uses the character length of the ATR string. For example, atr "3B6F00"
            // with a missing or non-numeric atrLength gives 6, and a missing atr as well gives 0.
            atrLength = str == null ? 0 : str.length();
        }
        // The KSN is read straight from the table and may be null if the key is absent. Its
        // position comes before the ATR string in the controller call.
        this.controller.handleAtrResult(z, table.get("ksn"), str, atrLength);
    }

    @Override
    public void onBatteryStatus(DeviceCore.BatteryLevel batteryLevel) {
        // Only the two low levels are reported. Any other BatteryLevel reaches the default branch
        // and the controller hears nothing, so a return to a normal level is never signalled
        // through this path.
        switch (batteryLevel) {
            case LOW:
                this.controller.handleBatteryStatus(BBDeviceController.BatteryStatus.LOW);
                return;
            case CRITICALLY_LOW:
                this.controller.handleBatteryStatus(BBDeviceController.BatteryStatus.CRITICALLY_LOW);
                return;
            default:
                return;
        }
    }

    @Override
    public void onBluetoothDeviceConnected(BluetoothDevice bluetoothDevice) {
        this.controller.handleBluetoothDeviceConnected(bluetoothDevice);
    }

    @Override
    public void onBluetoothDeviceFound(BluetoothDevice bluetoothDevice) {
        this.controller.handleBluetoothDeviceFound(bluetoothDevice);
    }

    @Override
    public void onCapkRecord(CapkData capkData) {
        // Each CapkData is converted to the controller's CAPK type by TypeConverter before
        // forwarding. The same conversion is used element by element in onReturnCAPKList.
        this.controller.handleCapkRecord(TypeConverter.toCapk(capkData));
    }

    @Override
    public void onCardData(boolean z, String str, String str2, int i) {
        this.controller.handleCardData(z, str, str2, i);
    }

    /**
     * Card presence changes are dropped here, and the controller receives no event for them.
     */
    @Override
    public void onCardPresenceChanged(boolean z) {
    }

    @Override
    public void onCheckCardMode(DeviceCore.CardReadMode cardReadMode) {
        // There is a one-to-one mapping from DeviceCore read modes to
        // BBDeviceController.CheckCardMode for the seven listed modes. Any other mode is ignored,
        // so a new DeviceCore mode needs a case here before the controller can see it.
        switch (cardReadMode) {
            case SWIPE:
                this.controller.handleCheckCardMode(BBDeviceController.CheckCardMode.SWIPE);
                return;
            case SWIPE_OR_INSERT:
                this.controller.handleCheckCardMode(BBDeviceController.CheckCardMode.SWIPE_OR_INSERT);
                return;
            case SWIPE_OR_TAP:
                this.controller.handleCheckCardMode(BBDeviceController.CheckCardMode.SWIPE_OR_TAP);
                return;
            case INSERT_OR_TAP:
                this.controller.handleCheckCardMode(BBDeviceController.CheckCardMode.INSERT_OR_TAP);
                return;
            case INSERT:
                this.controller.handleCheckCardMode(BBDeviceController.CheckCardMode.INSERT);
                return;
            case TAP:
                this.controller.handleCheckCardMode(BBDeviceController.CheckCardMode.TAP);
                return;
            case SWIPE_OR_INSERT_OR_TAP:
                this.controller.handleCheckCardMode(BBDeviceController.CheckCardMode.SWIPE_OR_INSERT_OR_TAP);
                return;
            default:
                return;
        }
    }

    @Override
    public void onCheckCardResultBytes(DeviceCore.CheckCardResultCode checkCardResultCode, byte[] data) {
        BBDeviceController.CheckCardResult checkCardResult;
        // The switch translates the DeviceCore result code into a CheckCardResult and then
        // forwards it together with the raw bytes. Keep this mapping in step with
        // onCheckCardResultTable, which repeats the same cases for table payloads.
        switch (checkCardResultCode) {
            case NO_CARD:
                checkCardResult = BBDeviceController.CheckCardResult.NO_CARD;
                break;
            case INSERTED_CARD:
                checkCardResult = BBDeviceController.CheckCardResult.INSERTED_CARD;
                break;
            case NOT_ICC:
                checkCardResult = BBDeviceController.CheckCardResult.NOT_ICC;
                break;
            case BAD_SWIPE:
                checkCardResult = BBDeviceController.CheckCardResult.BAD_SWIPE;
                break;
            case MCR:
                // The DeviceCore code MCR is reported to the controller as CheckCardResult.MSR.
                checkCardResult = BBDeviceController.CheckCardResult.MSR;
                break;
            case USE_ICC_CARD:
                checkCardResult = BBDeviceController.CheckCardResult.USE_ICC_CARD;
                break;
            case TAP_CARD_DETECTED:
                checkCardResult = BBDeviceController.CheckCardResult.TAP_CARD_DETECTED;
                break;
            case MAG_HEAD_FAIL:
                checkCardResult = BBDeviceController.CheckCardResult.MAG_HEAD_FAIL;
                break;
            // KEY_ERROR is not a card result. It is turned into an INPUT_INVALID error with empty
            // text, and the method returns before the check card handler is called, so the data
            // bytes are not delivered.
            case KEY_ERROR:
                this.controller.handleErrorWithText(BBDeviceController.Error.INPUT_INVALID, "");
                return;
            case MANUAL_PAN_ENTRY:
                checkCardResult = BBDeviceController.CheckCardResult.MANUAL_PAN_ENTRY;
                break;
            case CARD_NOT_SUPPORTED:
                checkCardResult = BBDeviceController.CheckCardResult.CARD_NOT_SUPPORTED;
                break;
            // Unlisted codes return without any controller call, and the payload is discarded.
            default:
                return;
        }
        // This is reached only after a break in the switch above, so checkCardResult is always
        // assigned here.
        this.controller.handleCheckCardResultBytes(checkCardResult, data);
    }

    @Override
    public void onCheckCardResultTable(DeviceCore.CheckCardResultCode checkCardResultCode, Hashtable<String, String> table) {
        BBDeviceController.CheckCardResult checkCardResult;
        // This is the same code-to-result mapping as onCheckCardResultBytes, including MCR to MSR,
        // but the payload here is a string table forwarded as given.
        switch (checkCardResultCode) {
            case NO_CARD:
                checkCardResult = BBDeviceController.CheckCardResult.NO_CARD;
                break;
            case INSERTED_CARD:
                checkCardResult = BBDeviceController.CheckCardResult.INSERTED_CARD;
                break;
            case NOT_ICC:
                checkCardResult = BBDeviceController.CheckCardResult.NOT_ICC;
                break;
            case BAD_SWIPE:
                checkCardResult = BBDeviceController.CheckCardResult.BAD_SWIPE;
                break;
            case MCR:
                checkCardResult = BBDeviceController.CheckCardResult.MSR;
                break;
            case USE_ICC_CARD:
                checkCardResult = BBDeviceController.CheckCardResult.USE_ICC_CARD;
                break;
            case TAP_CARD_DETECTED:
                checkCardResult = BBDeviceController.CheckCardResult.TAP_CARD_DETECTED;
                break;
            case MAG_HEAD_FAIL:
                checkCardResult = BBDeviceController.CheckCardResult.MAG_HEAD_FAIL;
                break;
            // As with the byte variant, KEY_ERROR becomes an INPUT_INVALID error with empty text,
            // and the table is dropped.
            case KEY_ERROR:
                this.controller.handleErrorWithText(BBDeviceController.Error.INPUT_INVALID, "");
                return;
            case MANUAL_PAN_ENTRY:
                checkCardResult = BBDeviceController.CheckCardResult.MANUAL_PAN_ENTRY;
                break;
            case CARD_NOT_SUPPORTED:
                checkCardResult = BBDeviceController.CheckCardResult.CARD_NOT_SUPPORTED;
                break;
            default:
                return;
        }
        this.controller.handleCheckCardResultTable(checkCardResult, table);
    }

    @Override
    public void onCheckCardResultText(DeviceCore.CheckCardResultCode checkCardResultCode, String str) {
        // Because the switch below works on ordinal(), the mapping depends on the declaration
        // order of DeviceCore.CheckCardResultCode. Inserting or reordering constants in that enum
        // silently changes which result each case produces, which does not happen with the
        // name-based switches above.
        BBDeviceController.CheckCardResult checkCardResult;
        // Mapped by ordinal; codes not listed here are ignored.
        switch (checkCardResultCode.ordinal()) {
            case 0:
                checkCardResult = BBDeviceController.CheckCardResult.NO_CARD;
                break;
            case 1:
                checkCardResult = BBDeviceController.CheckCardResult.INSERTED_CARD;
                break;
            case 2:
                checkCardResult = BBDeviceController.CheckCardResult.NOT_ICC;
                break;
            case 3:
                checkCardResult = BBDeviceController.CheckCardResult.BAD_SWIPE;
                break;
            case 4:
                checkCardResult = BBDeviceController.CheckCardResult.MSR;
                break;
            case 5:
                checkCardResult = BBDeviceController.CheckCardResult.MAG_HEAD_FAIL;
                break;
            case 9:
                checkCardResult = BBDeviceController.CheckCardResult.MANUAL_PAN_ENTRY;
                break;
            case 10:
                checkCardResult = BBDeviceController.CheckCardResult.CARD_NOT_SUPPORTED;
                break;
            default:
                return;
        }
        // The text is forwarded unchanged with the mapped result. It is reached only for the
        // listed ordinals.
        this.controller.handleCheckCardResultText(checkCardResult, str);
    }

    @Override
    public void onCommandResult(boolean z, String str) {
        this.controller.handleCommandResult(z, str);
    }

    @Override
    public void onCompleted() {
        this.controller.handleCompleted();
    }

    @Override
    public void onCompletionResult(boolean z) {
        this.controller.handleCompletionResult(z);
    }

    @Override
    public void onConfirmResult(boolean z) {
        this.controller.handleConfirmResult(z);
    }

    @Override
    public void onDataReceived(String str) {
        this.controller.handleDataReceived(str);
    }

    @Override
    public void onDataResult(DeviceCore.DataResult dataResult, Hashtable<String, Object> table) {
        // TypeConverter maps the result enum, while the Object-valued table is passed through
        // without conversion.
        this.controller.handleDataResult(TypeConverter.toDataResult(dataResult), table);
    }

    @Override
    public void onDataTableResult(boolean flag, Hashtable<String, String> table) {
        this.controller.handleDataTableResult(flag, table);
    }

    /**
     * Debug messages stop here and are not passed to the controller.
     */
    @Override
    public void onDebugMessage(String str) {
    }

    @Override
    public void onDeviceDisplayingPrompt() {
        this.controller.handleDeviceDisplayingPrompt();
    }

    @Override
    public void onDeviceHere(boolean z) {
        this.controller.handleDeviceHere(z);
    }

    @Override
    public void onDeviceIdle() {
    }

    /**
     * The device list callback is ignored, so discovered Bluetooth devices reach the controller
     * only one at a time through onBluetoothDeviceFound.
     */
    @Override
    public void onDeviceList(List<BluetoothDevice> list) {
    }

    @Override
    public void onDeviceReady() {
        this.controller.handleDeviceReady();
    }

    @Override
    public void onDeviceReset(boolean z, BBDeviceController.DeviceResetReason reason) {
        // The reset reason already uses the controller's own enum type, so no translation step is
        // needed.
        this.controller.handleDeviceReset(z, reason);
    }

    @Override
    public void onDeviceResetAlert(int i) {
        this.controller.handleDeviceResetAlert(i);
    }

    @Override
    public void onDeviceSetupDone() {
        this.controller.handleDeviceSetupDone();
    }

    @Override
    public void onDisplayMessage(String str) {
        this.controller.handleDisplayMessage(str);
    }

    @Override
    public void onDisplayStatus(DeviceCore.DisplayStatus displayStatus) {
        // Unlike onDisplayText, the display status is converted by TypeConverter rather than by a
        // local switch.
        this.controller.handleDisplayStatus(TypeConverter.toDisplayStatus(displayStatus));
    }

    @Override
    public void onDisplayText(DeviceCore.DisplayTextCode displayTextCode, String str) {
        BBDeviceController.DisplayText displayText;
        // Most DeviceCore prompt codes map to the BBDeviceController.DisplayText constant of the
        // same name. The exceptions are the two card presentation prompts below, and any code
        // missing from this list produces no display call.
        switch (displayTextCode) {
            case ENTER_AMOUNT:
                displayText = BBDeviceController.DisplayText.ENTER_AMOUNT;
                break;
            case PLEASE_WAIT:
                displayText = BBDeviceController.DisplayText.PLEASE_WAIT;
                break;
            case DECLINED:
                displayText = BBDeviceController.DisplayText.DECLINED;
                break;
            case APPROVED:
                displayText = BBDeviceController.DisplayText.APPROVED;
                break;
            case ENTER_PIN:
                displayText = BBDeviceController.DisplayText.ENTER_PIN;
                break;
            case CARD_ERROR:
                displayText = BBDeviceController.DisplayText.CARD_ERROR;
                break;
            case INSERT_CARD:
                displayText = BBDeviceController.DisplayText.INSERT_CARD;
                break;
            case REMOVE_CARD:
                displayText = BBDeviceController.DisplayText.REMOVE_CARD;
                break;
            case PROCESSING:
                displayText = BBDeviceController.DisplayText.PROCESSING;
                break;
            case USE_MAG_STRIPE:
                displayText = BBDeviceController.DisplayText.USE_MAG_STRIPE;
                break;
            case TRY_AGAIN:
                displayText = BBDeviceController.DisplayText.TRY_AGAIN;
                break;
            case CALL_YOUR_BANK:
                displayText = BBDeviceController.DisplayText.CALL_YOUR_BANK;
                break;
            case PIN_OK:
                displayText = BBDeviceController.DisplayText.PIN_OK;
                break;
            case LAST_PIN_TRY:
                displayText = BBDeviceController.DisplayText.LAST_PIN_TRY;
                break;
            case INCORRECT_PIN:
                displayText = BBDeviceController.DisplayText.INCORRECT_PIN;
                break;
            case NOT_ACCEPTED:
                displayText = BBDeviceController.DisplayText.NOT_ACCEPTED;
                break;
            case TRANSACTION_TERMINATED:
                displayText = BBDeviceController.DisplayText.TRANSACTION_TERMINATED;
                break;
            case REFER_TO_YOUR_PAYMENT_DEVICE:
                displayText = BBDeviceController.DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE;
                break;
            case SELECT_ACCOUNT:
                displayText = BBDeviceController.DisplayText.SELECT_ACCOUNT;
                break;
            case APPROVED_PLEASE_SIGN:
                displayText = BBDeviceController.DisplayText.APPROVED_PLEASE_SIGN;
                break;
            // INSERT_OR_TAP_CARD is reported under the controller's more general name
            // PRESENT_CARD.
            case INSERT_OR_TAP_CARD:
                displayText = BBDeviceController.DisplayText.PRESENT_CARD;
                break;
            // In the same way, TAP_CARD_AGAIN becomes PRESENT_CARD_AGAIN.
            case TAP_CARD_AGAIN:
                displayText = BBDeviceController.DisplayText.PRESENT_CARD_AGAIN;
                break;
            case AUTHORISING:
                displayText = BBDeviceController.DisplayText.AUTHORISING;
                break;
            case INSERT_SWIPE_OR_TRY_ANOTHER_CARD:
                displayText = BBDeviceController.DisplayText.INSERT_SWIPE_OR_TRY_ANOTHER_CARD;
                break;
            case INSERT_OR_SWIPE_CARD:
                displayText = BBDeviceController.DisplayText.INSERT_OR_SWIPE_CARD;
                break;
            case MULTIPLE_CARDS_DETECTED:
                displayText = BBDeviceController.DisplayText.MULTIPLE_CARDS_DETECTED;
                break;
            case TIMEOUT:
                displayText = BBDeviceController.DisplayText.TIMEOUT;
                break;
            case APPLICATION_EXPIRED:
                displayText = BBDeviceController.DisplayText.APPLICATION_EXPIRED;
                break;
            case FINAL_CONFIRM:
                displayText = BBDeviceController.DisplayText.FINAL_CONFIRM;
                break;
            case SHOW_THANK_YOU:
                displayText = BBDeviceController.DisplayText.SHOW_THANK_YOU;
                break;
            case PIN_TRY_LIMIT_EXCEEDED:
                displayText = BBDeviceController.DisplayText.PIN_TRY_LIMIT_EXCEEDED;
                break;
            case NOT_ICC_CARD:
                displayText = BBDeviceController.DisplayText.NOT_ICC_CARD;
                break;
            case CARD_INSERTED:
                displayText = BBDeviceController.DisplayText.CARD_INSERTED;
                break;
            case CARD_REMOVED:
                displayText = BBDeviceController.DisplayText.CARD_REMOVED;
                break;
            case NO_EMV_APPS:
                displayText = BBDeviceController.DisplayText.NO_EMV_APPS;
                break;
            case CTL_NO_EMV_APPS:
                displayText = BBDeviceController.DisplayText.CTL_NO_EMV_APPS;
                break;
            case CTL_APP_NOT_SUPPORTED:
                displayText = BBDeviceController.DisplayText.CTL_APP_NOT_SUPPORTED;
                break;
            case CTL_TRANSACTION_LIMIT_EXCEEDED:
                displayText = BBDeviceController.DisplayText.CTL_TRANSACTION_LIMIT_EXCEEDED;
                break;
            case INVALID_INPUT:
                displayText = BBDeviceController.DisplayText.INVALID_INPUT;
                break;
            case TOO_MANY_TAPS:
                displayText = BBDeviceController.DisplayText.TOO_MANY_TAPS;
                break;
            case CARD_IS_STILL_INSERTED:
                displayText = BBDeviceController.DisplayText.CARD_IS_STILL_INSERTED;
                break;
            // Display codes without a case are dropped, together with their accompanying text.
            default:
                return;
        }
        // The optional text from the device travels with the mapped prompt. It is not inspected
        // here.
        this.controller.handleDisplayText(displayText, str);
    }

    @Override
    public void onEmvTransactionData(boolean z, String str, String str2, int i, int i2, String str3) {
        // All six values are forwarded in their original order. The controller's parameter order
        // must match DeviceCore's.
        this.controller.handleEmvTransactionData(z, str, str2, i, i2, str3);
    }

    @Override
    public void onEnterStandbyMode() {
        this.controller.handleEnterStandbyMode();
    }

    @Override
    public void onErrorWithText(DeviceCore.ErrorCode errorCode, String str) {
        // Most error codes keep their name, but several DeviceCore codes collapse onto one
        // controller error, so the controller cannot tell those causes apart. Each branch passes
        // the device's text through unchanged.
        switch (errorCode) {
            case INPUT_INVALID:
                this.controller.handleErrorWithText(BBDeviceController.Error.INPUT_INVALID, str);
                return;
            case CMD_NOT_AVAILABLE:
                this.controller.handleErrorWithText(BBDeviceController.Error.CMD_NOT_AVAILABLE, str);
                return;
            // CMD_NOT_SUPPORT is reported as CMD_NOT_AVAILABLE, the same as the case above.
            case CMD_NOT_SUPPORT:
                this.controller.handleErrorWithText(BBDeviceController.Error.CMD_NOT_AVAILABLE, str);
                return;
            case INVALID_FUNCTION_IN_CURRENT_MODE:
                this.controller.handleErrorWithText(BBDeviceController.Error.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE, str);
                return;
            case DEVICE_BUSY:
                this.controller.handleErrorWithText(BBDeviceController.Error.DEVICE_BUSY, str);
                return;
            // WAITING_FOR_DEVICE is reported as DEVICE_BUSY.
            case WAITING_FOR_DEVICE:
                this.controller.handleErrorWithText(BBDeviceController.Error.DEVICE_BUSY, str);
                return;
            // ILLEGAL_STATE is reported under FAIL_TO_START_BT, as is FAIL_TO_START_BTV2 below.
            case ILLEGAL_STATE:
                this.controller.handleErrorWithText(BBDeviceController.Error.FAIL_TO_START_BT, str);
                return;
            case FAIL_TO_START_SERIAL:
                // The static USB fields are shared by every BBDeviceController user. They are
                // cleared before the handler runs so that code reacting to the error sees no
                // started USB device.
                BBDeviceController.usbStarted = false;
                BBDeviceController.usbDevice = null;
                this.controller.handleErrorWithText(BBDeviceController.Error.FAIL_TO_START_SERIAL, str);
                return;
            // In the USB start-failure branches the order is: clear the static started flag, clear
            // the device, call resetUsbState on the instance, then report. The same sequence is
            // repeated for the three USB error codes below and in onUsbDisconnected.
            case FAIL_TO_START_USB:
                BBDeviceController.usbStarted = false;
                BBDeviceController.usbDevice = null;
                this.controller.resetUsbState();
                this.controller.handleErrorWithText(BBDeviceController.Error.FAIL_TO_START_USB, str);
                return;
            case FAIL_TO_START_BTV2:
                this.controller.handleErrorWithText(BBDeviceController.Error.FAIL_TO_START_BT, str);
                return;
            case COMM_LINK_UNINITIALIZED:
                this.controller.handleErrorWithText(BBDeviceController.Error.COMM_LINK_UNINITIALIZED, str);
                return;
            case UNKNOWN:
                this.controller.handleErrorWithText(BBDeviceController.Error.UNKNOWN, str);
                return;
            case VOLUME_WARNING_NOT_ACCEPTED:
                this.controller.handleErrorWithText(BBDeviceController.Error.VOLUME_WARNING_NOT_ACCEPTED, str);
                return;
            case CASHBACK_NOT_SUPPORTED:
                this.controller.handleErrorWithText(BBDeviceController.Error.CASHBACK_NOT_SUPPORTED, str);
                return;
            // A missing device, a permission denial and a lack of USB support all reset the USB
            // state in the same way before their distinct errors are reported.
            case USB_DEVICE_NOT_FOUND:
                BBDeviceController.usbStarted = false;
                BBDeviceController.usbDevice = null;
                this.controller.resetUsbState();
                this.controller.handleErrorWithText(BBDeviceController.Error.USB_DEVICE_NOT_FOUND, str);
                return;
            case USB_DEVICE_PERMISSION_DENIED:
                BBDeviceController.usbStarted = false;
                BBDeviceController.usbDevice = null;
                this.controller.resetUsbState();
                this.controller.handleErrorWithText(BBDeviceController.Error.USB_DEVICE_PERMISSION_DENIED, str);
                return;
            case USB_NOT_SUPPORTED:
                BBDeviceController.usbStarted = false;
                BBDeviceController.usbDevice = null;
                this.controller.resetUsbState();
                this.controller.handleErrorWithText(BBDeviceController.Error.USB_NOT_SUPPORTED, str);
                return;
            case COMM_ERROR:
                this.controller.handleErrorWithText(BBDeviceController.Error.COMM_ERROR, str);
                return;
            case CHANNEL_BUFFER_FULL:
                this.controller.handleErrorWithText(BBDeviceController.Error.CHANNEL_BUFFER_FULL, str);
                return;
            case BLUETOOTH_PERMISSION_DENIED:
                this.controller.handleErrorWithText(BBDeviceController.Error.BLUETOOTH_PERMISSION_DENIED, str);
                return;
            case HARDWARE_NOT_SUPPORTED:
                this.controller.handleErrorWithText(BBDeviceController.Error.HARDWARE_NOT_SUPPORTED, str);
                return;
            case TAMPER:
                this.controller.handleErrorWithText(BBDeviceController.Error.TAMPER, str);
                return;
            case PCI_ERROR:
                this.controller.handleErrorWithText(BBDeviceController.Error.PCI_ERROR, str);
                return;
            case PAIRING_ERROR:
                this.controller.handleErrorWithText(BBDeviceController.Error.PAIRING_ERROR, str);
                return;
            case PAIRING_ERROR_INCORRECT_PASSKEY:
                this.controller.handleErrorWithText(BBDeviceController.Error.PAIRING_ERROR_INCORRECT_PASSKEY, str);
                return;
            case PAIRING_ERROR_ALREADY_PAIRED_WITH_ANOTHER_DEVICE:
                this.controller.handleErrorWithText(BBDeviceController.Error.PAIRING_ERROR_ALREADY_PAIRED_WITH_ANOTHER_DEVICE, str);
                return;
            case BLE_SECURE_CONNECTION_NOT_SUPPORTED:
                this.controller.handleErrorWithText(BBDeviceController.Error.BLE_SECURE_CONNECTION_NOT_SUPPORTED, str);
                return;
            case CONTACTLESS_ERROR:
                this.controller.handleErrorWithText(BBDeviceController.Error.CONTACTLESS_ERROR, str);
                return;
            case NOT_COMPATIBLE_ERROR:
                this.controller.handleErrorWithText(BBDeviceController.Error.NOT_COMPATIBLE_ERROR, str);
                return;
            case INTEGRITY_CHECK_ERROR:
                this.controller.handleErrorWithText(BBDeviceController.Error.INTEGRITY_CHECK_ERROR, str);
                return;
            // Error codes without a case produce no controller call, so an unmapped DeviceCore
            // error is silent.
            default:
                return;
        }
    }

    @Override
    public void onEventType(DeviceCore.EventType eventType) {
        // The event type is translated by TypeConverter. Whatever it returns, including any value
        // it gives for an unknown type, is forwarded as is.
        this.controller.handleEventType(TypeConverter.toEventType(eventType));
    }

    @Override
    public void onExtendedCardData(boolean z, String str, String str2, int i, String str3) {
        this.controller.handleExtendedCardData(z, str, str2, i, str3);
    }

    /**
     * None of the three fault callbacks forward anything to the controller.
     */
    @Override
    public void onFault(DeviceCore.FaultType faultType, String str) {
    }

    @Override
    public void onFaultState(DeviceCore.FaultType faultType, boolean flag) {
    }

    @Override
    public void onFaultWithText(DeviceCore.FaultType faultType, DeviceCore.FaultDetail faultDetail, String str) {
    }

    @Override
    public void onFinished() {
        this.controller.handleFinished();
    }

    @Override
    public void onFlagResult(boolean flag) {
        this.controller.handleFlagResult(flag);
    }

    @Override
    public void onHardwareFunctionalTestResult(int i, int i2, String str) {
        this.controller.handleHardwareFunctionalTestResult(i, i2, str);
    }

    @Override
    public void onInfoText(String str) {
        this.controller.handleInfoText(str);
    }

    @Override
    public void onInputStatus(DeviceCore.InputStatus inputStatus) {
        this.controller.handleInputStatus(TypeConverter.toInputStatus(inputStatus));
    }

    @Override
    public void onIntEvent(int i) {
        this.controller.handleIntEvent(i);
    }

    @Override
    public void onIntTable(Hashtable<Integer, String> table) {
        this.controller.handleIntTable(table);
    }

    /**
     * Link lost and link ready are not forwarded here. The controller learns of connection changes
     * through the transport-specific callbacks such as onUsbDisconnected and onSerialDisconnected.
     */
    @Override
    public void onLinkLost() {
    }

    @Override
    public void onLinkReady() {
    }

    @Override
    public void onMessageReceived(String str) {
        this.controller.handleMessageReceived(str);
    }

    /**
     * Mode change notifications are ignored.
     */
    @Override
    public void onModeChanged(boolean flag) {
    }

    @Override
    public void onNfcDetectCardResult(DeviceCore.NfcDetectCardResult nfcDetectCardResult, Hashtable<String, Object> table) {
        // Only the result enum is converted. The Object table is handed over as received.
        this.controller.handleNfcDetectCardResult(TypeConverter.toNfcDetectCardResult(nfcDetectCardResult), table);
    }

    @Override
    public void onObjectTable(Hashtable<String, Object> table) {
        // The table passes through TypeConverter.convertTable before the controller sees it, so
        // the handler receives the converted form rather than the raw DeviceCore table.
        this.controller.handleObjectTable(TypeConverter.convertTable(table));
    }

    @Override
    public void onOutcomeText(boolean z, String str) {
        this.controller.handleOutcomeText(z, str);
    }

    @Override
    public void onPacketData(byte[] bArr) {
        this.controller.handlePacketData(bArr);
    }

    @Override
    public void onPhoneEntryResult(DeviceCore.PhoneEntryResultCode phoneEntryResultCode, String str) {
        BBDeviceController.PhoneEntryResult phoneEntryResult;
        // The five phone entry outcomes map by name. Any other code returns without a callback,
        // and the entered text is discarded.
        switch (phoneEntryResultCode) {
            case ENTERED:
                phoneEntryResult = BBDeviceController.PhoneEntryResult.ENTERED;
                break;
            case TIMEOUT:
                phoneEntryResult = BBDeviceController.PhoneEntryResult.TIMEOUT;
                break;
            case CANCEL:
                phoneEntryResult = BBDeviceController.PhoneEntryResult.CANCEL;
                break;
            case WRONG_LENGTH:
                phoneEntryResult = BBDeviceController.PhoneEntryResult.WRONG_LENGTH;
                break;
            case BYPASS:
                phoneEntryResult = BBDeviceController.PhoneEntryResult.BYPASS;
                break;
            default:
                return;
        }
        this.controller.handlePhoneEntryResult(phoneEntryResult, str);
    }

    @Override
    public void onPinEntryResult(DeviceCore.PinEntryResultCode pinEntryResultCode, Hashtable<String, String> table) {
        BBDeviceController.PinEntryResult pinEntryResult;
        // The PIN entry results map by name, and the table is forwarded untouched.
        switch (pinEntryResultCode) {
            case WRONG_PIN_LENGTH:
                pinEntryResult = BBDeviceController.PinEntryResult.WRONG_PIN_LENGTH;
                break;
            case TIMEOUT:
                pinEntryResult = BBDeviceController.PinEntryResult.TIMEOUT;
                break;
            case CANCEL:
                pinEntryResult = BBDeviceController.PinEntryResult.CANCEL;
                break;
            case INCORRECT_PIN:
                pinEntryResult = BBDeviceController.PinEntryResult.INCORRECT_PIN;
                break;
            // KEY_ERROR is again reported as INPUT_INVALID with empty text, and the PIN table is
            // not forwarded in that case.
            case KEY_ERROR:
                this.controller.handleErrorWithText(BBDeviceController.Error.INPUT_INVALID, "");
                return;
            case ENTERED:
                pinEntryResult = BBDeviceController.PinEntryResult.ENTERED;
                break;
            case BYPASS:
                pinEntryResult = BBDeviceController.PinEntryResult.BYPASS;
                break;
            case ICC_REMOVED:
                pinEntryResult = BBDeviceController.PinEntryResult.ICC_REMOVED;
                break;
            default:
                return;
        }
        this.controller.handlePinEntryResult(pinEntryResult, table);
    }

    @Override
    public void onPinEntrySource(DeviceCore.PinEntrySourceCode pinEntrySourceCode) {
        // Only KEYPAD, PHONE and SMARTPOS are reported. Other sources produce no callback.
        switch (pinEntrySourceCode) {
            case KEYPAD:
                this.controller.handlePinEntrySource(BBDeviceController.PinEntrySource.KEYPAD);
                return;
            case PHONE:
                this.controller.handlePinEntrySource(BBDeviceController.PinEntrySource.PHONE);
                return;
            case SMARTPOS:
                this.controller.handlePinEntrySource(BBDeviceController.PinEntrySource.SMARTPOS);
                return;
            default:
                return;
        }
    }

    @Override
    public void onPowerButtonPressed() {
        this.controller.handlePowerButtonPressed();
    }

    @Override
    public void onPowerConnected(BBDeviceController.PowerSource powerSource, BBDeviceController.BatteryStatus batteryStatus) {
        // The power source and battery status already use controller types, so both pass straight
        // through.
        this.controller.handlePowerConnected(powerSource, batteryStatus);
    }

    @Override
    public void onPowerDisconnected(BBDeviceController.PowerSource powerSource) {
        this.controller.handlePowerDisconnected(powerSource);
    }

    @Override
    public void onPowerDown() {
        this.controller.handlePowerDown();
    }

    @Override
    public void onPrintDataCancelled() {
        this.controller.handlePrintDataCancelled();
    }

    @Override
    public void onPrintDataEnd() {
        this.controller.handlePrintDataEnd();
    }

    @Override
    public void onPrintResult(DeviceCore.PrinterStatus printerStatus) {
        BBDeviceController.PrintResult printResult;
        // The five printer statuses map by name onto PrintResult. An unmapped status means the
        // controller never gets a print result for that job.
        switch (printerStatus) {
            case NO_PAPER_OR_COVER_OPENED:
                printResult = BBDeviceController.PrintResult.NO_PAPER_OR_COVER_OPENED;
                break;
            case OVERHEAT:
                printResult = BBDeviceController.PrintResult.OVERHEAT;
                break;
            case SUCCESS:
                printResult = BBDeviceController.PrintResult.SUCCESS;
                break;
            case WRONG_PRINTER_COMMAND:
                printResult = BBDeviceController.PrintResult.WRONG_PRINTER_COMMAND;
                break;
            case PRINTER_ERROR:
                printResult = BBDeviceController.PrintResult.PRINTER_ERROR;
                break;
            default:
                return;
        }
        this.controller.handlePrintResult(printResult);
    }

    @Override
    public void onPromptCleared() {
        this.controller.handlePromptCleared();
    }

    @Override
    public void onRawData(byte[] bArr) {
        this.controller.handleRawData(bArr);
    }

    @Override
    public void onReady() {
        this.controller.handleReady();
    }

    /**
     * Ready state changes and report tables are dropped. Only onReady and onReportText reach the
     * controller.
     */
    @Override
    public void onReadyStateChanged(boolean flag) {
    }

    @Override
    public void onReportTable(Hashtable<String, String> map) {
    }

    @Override
    public void onReportText(String str) {
        this.controller.handleReportText(str);
    }

    @Override
    public void onRequestAmountConfirm(Hashtable<String, String> table) {
        this.controller.handleRequestAmountConfirm(table);
    }

    @Override
    public void onRequestClearDisplay() {
        this.controller.handleRequestClearDisplay();
    }

    @Override
    public void onRequestDisplayAsterisk(String str, int i) {
        // The text and count are passed through. Any formatting of asterisks is left to the
        // controller.
        this.controller.handleRequestDisplayAsterisk(str, i);
    }

    @Override
    public void onRequestFinalConfirm() {
        this.controller.handleRequestFinalConfirm();
    }

    @Override
    public void onRequestKeypadResponse() {
        this.controller.handleRequestKeypadResponse();
    }

    @Override
    public void onRequestManualPanEntry(BBDeviceController.ManualPanEntryType manualPanEntryType) {
        this.controller.handleRequestManualPanEntry(manualPanEntryType);
    }

    @Override
    public void onRequestOnlineProcess(String str) {
        this.controller.handleRequestOnlineProcess(str);
    }

    @Override
    public void onRequestOtherAmount(BBDeviceController.AmountInputType amountInputType) {
        this.controller.handleRequestOtherAmount(amountInputType);
    }

    @Override
    public void onRequestPrintData(int i, boolean z) {
        // Both values are forwarded without checks.
        this.controller.handleRequestPrintData(i, z);
    }

    @Override
    public void onRequestSelectAccountType() {
        this.controller.handleRequestSelectAccountType();
    }

    @Override
    public void onRequestSetAmount() {
        this.controller.handleRequestSetAmount();
    }

    @Override
    public void onRequestStartEmv() {
        this.controller.handleRequestStartEmv();
    }

    @Override
    public void onRequestTerminalTime() {
        this.controller.handleRequestTerminalTime();
    }

    @Override
    public void onRequestVirtuCryptPEDIResponse(boolean z, Hashtable<String, String> table) {
        this.controller.handleRequestVirtuCryptPEDIResponse(z, table);
    }

    @Override
    public void onRequestVirtuCryptPEDKResponse(boolean z, Hashtable<String, String> table) {
        this.controller.handleRequestVirtuCryptPEDKResponse(z, table);
    }

    @Override
    public void onResponseBytes(byte[] bArr) {
        this.controller.handleResponseBytes(bArr);
    }

    @Override
    public void onResponseData(String str) {
        this.controller.handleResponseData(str);
    }

    @Override
    public void onResponseText(String str) {
        this.controller.handleResponseText(str);
    }

    @Override
    public void onResultStatus(DeviceCore.ResultStatus resultStatus) {
        // The result status is converted by TypeConverter before forwarding.
        this.controller.handleResultStatus(TypeConverter.toResultStatus(resultStatus));
    }

    @Override
    public void onResultTable(boolean flag, Hashtable<String, String> table) {
        this.controller.handleResultTable(flag, table);
    }

    @Override
    public void onResultText(boolean z, String str) {
        this.controller.handleResultText(z, str);
    }

    @Override
    public void onResultWithTexts(boolean flag, String str, String str1) {
        this.controller.handleResultWithTexts(flag, str, str1);
    }

    @Override
    public void onReturnAmount(BBDeviceController.AmountInputResult amountInputResult, Hashtable<String, String> table) {
        this.controller.handleReturnAmount(amountInputResult, table);
    }

    @Override
    public void onReturnAmountConfirmResult(boolean z) {
        this.controller.handleReturnAmountConfirmResult(z);
    }

    @Override
    public void onReturnApduResult(boolean success, Hashtable<String, String> table) {
        // A null table still produces a callback, with an empty Object table, so the handler can
        // rely on receiving a non-null map.
        if (table == null) {
            this.controller.handleReturnApduResult(success, new Hashtable<String, Object>());
            return;
        }
        String str = table.get("apdu");
        // A missing "apdu" entry becomes an empty string. This default is needed because
        // Hashtable.put throws NullPointerException for a null value.
        if (str == null) {
            str = "";
        }
        int i;
        boolean z;
        try {
            // Any exception from parsing, including the NumberFormatException from a null or
            // non-numeric "apduLength", selects the fallback branch. The flag z records whether a
            // parsed length exists.
            i = Integer.parseInt(table.get("apduLength"));
            z = true;
        } catch (Exception e) {
            // The fallback length is computed, but it is never stored, because z is false in this
            // branch.
            i = str.length();
            z = false;
        }
        // A new table is built with Object values, so the length is stored as a boxed Integer
        // rather than the device's string. For example, {"apdu":"9000","apduLength":"2"} becomes
        // {"apdu":"9000","apduLength":2}, while a non-numeric length leaves only the "apdu" key.
        Hashtable<String, Object> map2 = new Hashtable<String, Object>();
        map2.put("apdu", str);
        if (z) {
            map2.put("apduLength", i);
        }
        this.controller.handleReturnApduResult(success, map2);
    }

    @Override
    public void onReturnBatchData(String str) {
        this.controller.handleReturnBatchData(str);
    }

    @Override
    public void onReturnCAPKList(List<CapkData> list) {
        // The list is copied into a new ArrayList, converting each entry with TypeConverter.toCapk
        // and keeping the original order. A null list would throw a NullPointerException at
        // iterator(), and an empty list forwards an empty list.
        List<CAPK> arrayList = new ArrayList<>();
        Iterator<CapkData> it = list.iterator();
        while (it.hasNext()) {
            arrayList.add(TypeConverter.toCapk(it.next()));
        }
        this.controller.handleReturnCAPKList(arrayList);
    }

    @Override
    public void onReturnCAPKLocation(String str) {
        this.controller.handleReturnCAPKLocation(str);
    }

    @Override
    public void onReturnCancelCheckCardResult(boolean z) {
        this.controller.handleReturnCancelCheckCardResult(z);
    }

    @Override
    public void onReturnControlLEDResult(boolean z, String str) {
        this.controller.handleReturnControlLEDResult(z, str);
    }

    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> table) {
        this.controller.handleReturnDeviceInfo(table);
    }

    @Override
    public void onReturnDisableAccountSelectionResult(boolean z) {
        this.controller.handleReturnDisableAccountSelectionResult(z);
    }

    @Override
    public void onReturnDisableInputAmountResult(boolean z) {
        this.controller.handleReturnDisableInputAmountResult(z);
    }

    @Override
    public void onReturnEmvCardDataResult(boolean z, String str) {
        this.controller.handleReturnEmvCardDataResult(z, str);
    }

    @Override
    public void onReturnEmvCardNumber(boolean z, String str) {
        this.controller.handleReturnEmvCardNumber(z, str);
    }

    @Override
    public void onReturnEmvReport(String str) {
        this.controller.handleReturnEmvReport(str);
    }

    @Override
    public void onReturnEmvReportList(Hashtable<String, String> table) {
        this.controller.handleReturnEmvReportList(table);
    }

    @Override
    public void onReturnEnableAccountSelectionResult(boolean z) {
        this.controller.handleReturnEnableAccountSelectionResult(z);
    }

    @Override
    public void onReturnEnableInputAmountResult(boolean z) {
        this.controller.handleReturnEnableInputAmountResult(z);
    }

    @Override
    public void onReturnEncryptDataResult(boolean z, Hashtable<String, String> table) {
        this.controller.handleReturnEncryptDataResult(z, table);
    }

    @Override
    public void onReturnEncryptPinResult(boolean z, Hashtable<String, String> table) {
        this.controller.handleReturnEncryptPinResult(z, table);
    }

    @Override
    public void onReturnInjectSessionKeyResult(boolean z, Hashtable<String, String> table) {
        this.controller.handleReturnInjectSessionKeyResult(z, table);
    }

    @Override
    public void onReturnNfcDataExchangeResult(boolean z, Hashtable<String, String> table) {
        this.controller.handleReturnNfcDataExchangeResult(z, table);
    }

    @Override
    public void onReturnPowerOffIccResult(boolean z) {
        this.controller.handleReturnPowerOffIccResult(z);
    }

    @Override
    public void onReturnReadAIDResult(Hashtable<String, Object> table) {
        // The AID table is converted by TypeConverter.convertTable.
        this.controller.handleReturnReadAIDResult(TypeConverter.convertTable(table));
    }

    @Override
    public void onReturnReadDisplayStringResult(boolean z, Hashtable<String, String> table) {
        this.controller.handleReturnReadDisplayStringResult(z, table);
    }

    @Override
    public void onReturnReadGprsSettingsResult(boolean z, Hashtable<String, Object> table) {
        this.controller.handleReturnReadGprsSettingsResult(z, table);
    }

    @Override
    public void onReturnReadWiFiSettingsResult(boolean z, Hashtable<String, Object> table) {
        this.controller.handleReturnReadWiFiSettingsResult(z, table);
    }

    @Override
    public void onReturnReversalData(String str) {
        this.controller.handleReturnReversalData(str);
    }

    @Override
    public void onReturnSetPinPadButtonsResult(boolean z) {
        this.controller.handleReturnSetPinPadButtonsResult(z);
    }

    @Override
    public void onReturnSetPinPadOrientationResult(boolean z) {
        this.controller.handleReturnSetPinPadOrientationResult(z);
    }

    @Override
    public void onReturnUpdateAIDResult(Hashtable<String, Object> table) {
        // The update result uses convertUpdateTable, a separate conversion from the read path's
        // convertTable.
        this.controller.handleReturnUpdateAIDResult(TypeConverter.convertUpdateTable(table));
    }

    @Override
    public void onReturnUpdateCAPKResult(boolean z) {
        this.controller.handleReturnUpdateCAPKResult(z);
    }

    @Override
    public void onReturnUpdateDisplayStringResult(boolean z, String str) {
        this.controller.handleReturnUpdateDisplayStringResult(z, str);
    }

    @Override
    public void onReturnUpdateGprsSettingsResult(boolean z, Hashtable<String, DeviceCore.TerminalSettingStatus> table) {
        // The per-setting statuses in the table are converted to controller types by
        // toTerminalSettingTable. The same conversion is used for the terminal and Wi-Fi update
        // results below.
        this.controller.handleReturnUpdateGprsSettingsResult(z, TypeConverter.toTerminalSettingTable(table));
    }

    @Override
    public void onReturnUpdateTerminalSettingsResult(Hashtable<String, DeviceCore.TerminalSettingStatus> table) {
        this.controller.handleReturnUpdateTerminalSettingsResult(TypeConverter.toTerminalSettingTable(table));
    }

    @Override
    public void onReturnUpdateWiFiSettingsResult(boolean z, Hashtable<String, DeviceCore.TerminalSettingStatus> table) {
        this.controller.handleReturnUpdateWiFiSettingsResult(z, TypeConverter.toTerminalSettingTable(table));
    }

    @Override
    public void onReturnVirtuCryptPEDICommandResult(boolean z, Hashtable<String, String> table) {
        this.controller.handleReturnVirtuCryptPEDICommandResult(z, table);
    }

    @Override
    public void onReturnVirtuCryptPEDKCommandResult(boolean z, Hashtable<String, String> table) {
        this.controller.handleReturnVirtuCryptPEDKCommandResult(z, table);
    }

    @Override
    public void onSelectionResult(DeviceCore.SelectionResult selectionResult, int i) {
        // The selection result is converted, and the index is forwarded unchanged.
        this.controller.handleSelectionResult(TypeConverter.toSelectionResult(selectionResult), i);
    }

    @Override
    public void onSerialConnected() {
        this.controller.handleSerialConnected();
    }

    @Override
    public void onSerialDisconnected() {
        this.controller.handleSerialDisconnected();
    }

    /**
     * Session start, end and event callbacks are ignored. Only session errors and initialization
     * reach the controller.
     */
    @Override
    public void onSessionEnd() {
    }

    @Override
    public void onSessionError(DeviceCore.SessionError sessionError, String str) {
        // The session error is converted by TypeConverter, and its text is passed on.
        this.controller.handleSessionError(TypeConverter.toSessionError(sessionError), str);
    }

    @Override
    public void onSessionEvent(DeviceCore.SessionEvent sessionEvent) {
    }

    @Override
    public void onSessionInitialized() {
        this.controller.handleSessionInitialized();
    }

    @Override
    public void onSessionStart() {
    }

    @Override
    public void onSettingResult(boolean flag, String str) {
        this.controller.handleSettingResult(flag, str);
    }

    @Override
    public void onStatusMessage(String str) {
        this.controller.handleStatusMessage(str);
    }

    @Override
    public void onStatusResult(boolean flag) {
        this.controller.handleStatusResult(flag);
    }

    /**
     * Status tables and status text are dropped. onStatusWithText and onStatusResult carry status
     * to the controller instead.
     */
    @Override
    public void onStatusTable(Hashtable<String, String> map) {
    }

    @Override
    public void onStatusText(boolean z, String str) {
    }

    @Override
    public void onStatusWithText(boolean flag, String str) {
        this.controller.handleStatusWithText(flag, str);
    }

    @Override
    public void onStringArray(String[] strArr) {
        this.controller.handleStringArray(strArr);
    }

    @Override
    public void onStringArrayResult(String[] strArr) {
        this.controller.handleStringArrayResult(strArr);
    }

    @Override
    public void onStringFlag(String str, boolean z) {
        this.controller.handleStringFlag(str, z);
    }

    @Override
    public void onStringListFlag(List<String> list, boolean z) {
        // The boolean flag is not forwarded. The cast requires the runtime list to be an
        // ArrayList, and any other List implementation throws ClassCastException here.
        this.controller.handleStringList((ArrayList<String>) list);
    }

    @Override
    public void onStringPair(String str, String str1) {
        this.controller.handleStringPair(str, str1);
    }

    @Override
    public void onStringQuad(String str, String str1, String str2, String str3) {
        this.controller.handleStringQuad(str, str1, str2, str3);
    }

    @Override
    public void onStringTriple(String str, String str1, String str2) {
        this.controller.handleStringTriple(str, str1, str2);
    }

    @Override
    public void onSuccessResult(boolean flag) {
        this.controller.handleSuccessResult(flag);
    }

    @Override
    public void onTableResult(Hashtable<String, String> map) {
        this.controller.handleTableResult(map);
    }

    @Override
    public void onTerminalSetting(DeviceCore.TerminalSettingStatus terminalSettingStatus) {
        // The status is converted by TypeConverter, in the same way as for onTerminalSettingText.
        this.controller.handleTerminalSetting(TypeConverter.toTerminalSettingStatus(terminalSettingStatus));
    }

    @Override
    public void onTerminalSettingText(DeviceCore.TerminalSettingStatus terminalSettingStatus, String str) {
        this.controller.handleTerminalSettingText(TypeConverter.toTerminalSettingStatus(terminalSettingStatus), str);
    }

    @Override
    public void onTextPair(String str, String str1) {
        this.controller.handleTextPair(str, str1);
    }

    /**
     * Trace messages are not forwarded.
     */
    @Override
    public void onTraceMessage(String str) {
    }

    @Override
    public void onTransactionResult(DeviceCore.TransactionResultCode transactionResultCode) {
        // A new empty table is created for every call and handed to the controller with the
        // result. No entries are ever added to it in this method.
        Hashtable<String, String> table = new Hashtable<String, String>();
        BBDeviceController.TransactionResult transactionResult;
        // Transaction codes map by name onto TransactionResult. Unmapped codes return without a
        // callback.
        switch (transactionResultCode) {
            case CANCELED:
                transactionResult = BBDeviceController.TransactionResult.CANCELED;
                break;
            case APPROVED:
                transactionResult = BBDeviceController.TransactionResult.APPROVED;
                break;
            case DECLINED:
                transactionResult = BBDeviceController.TransactionResult.DECLINED;
                break;
            case CANCELED_OR_TIMEOUT:
                transactionResult = BBDeviceController.TransactionResult.CANCELED_OR_TIMEOUT;
                break;
            case CAPK_FAIL:
                transactionResult = BBDeviceController.TransactionResult.CAPK_FAIL;
                break;
            case NOT_ACCEPTED:
                {
                    // NOT_ACCEPTED returns without calling the controller. The APPROVED value read
                    // into the local is never forwarded.
                    BBDeviceController.TransactionResult unused = BBDeviceController.TransactionResult.APPROVED;
                    return;
                }
            case TERMINATED:
                transactionResult = BBDeviceController.TransactionResult.TERMINATED;
                break;
            case CARD_NOT_SUPPORTED:
                transactionResult = BBDeviceController.TransactionResult.CARD_NOT_SUPPORTED;
                break;
            case MISSING_MANDATORY_DATA:
                transactionResult = BBDeviceController.TransactionResult.MISSING_MANDATORY_DATA;
                break;
            case CARD_BLOCKED:
                transactionResult = BBDeviceController.TransactionResult.CARD_BLOCKED;
                break;
            case INVALID_ICC_DATA:
                transactionResult = BBDeviceController.TransactionResult.INVALID_ICC_DATA;
                break;
            case APPLICATION_BLOCKED:
                transactionResult = BBDeviceController.TransactionResult.APPLICATION_BLOCKED;
                break;
            case NO_EMV_APPS:
                transactionResult = BBDeviceController.TransactionResult.NO_EMV_APPS;
                break;
            case CONDITION_NOT_SATISFIED:
                transactionResult = BBDeviceController.TransactionResult.CONDITION_NOT_SATISFIED;
                break;
            case ICC_CARD_REMOVED:
                transactionResult = BBDeviceController.TransactionResult.ICC_CARD_REMOVED;
                break;
            case NOT_ICC:
                transactionResult = BBDeviceController.TransactionResult.NOT_ICC;
                break;
            case TIMEOUT:
                transactionResult = BBDeviceController.TransactionResult.TIMEOUT;
                break;
            case DEVICE_ERROR:
                transactionResult = BBDeviceController.TransactionResult.DEVICE_ERROR;
                break;
            default:
                return;
        }
        // This is reached only through a break, so transactionResult is always set here.
        this.controller.handleTransactionResult(transactionResult, table);
    }

    @Override
    public void onTransactionResultText(DeviceCore.TransactionResultCode transactionResult, String str) {
        BBDeviceController.TransactionResult transactionResult2;
        // This is the same code mapping as onTransactionResult, including the early return for
        // NOT_ACCEPTED, but the device text is forwarded instead of an empty table.
        switch (transactionResult) {
            case CANCELED:
                transactionResult2 = BBDeviceController.TransactionResult.CANCELED;
                break;
            case APPROVED:
                transactionResult2 = BBDeviceController.TransactionResult.APPROVED;
                break;
            case DECLINED:
                transactionResult2 = BBDeviceController.TransactionResult.DECLINED;
                break;
            case CANCELED_OR_TIMEOUT:
                transactionResult2 = BBDeviceController.TransactionResult.CANCELED_OR_TIMEOUT;
                break;
            case CAPK_FAIL:
                transactionResult2 = BBDeviceController.TransactionResult.CAPK_FAIL;
                break;
            case NOT_ACCEPTED:
                {
                    BBDeviceController.TransactionResult unused = BBDeviceController.TransactionResult.APPROVED;
                    return;
                }
            case TERMINATED:
                transactionResult2 = BBDeviceController.TransactionResult.TERMINATED;
                break;
            case CARD_NOT_SUPPORTED:
                transactionResult2 = BBDeviceController.TransactionResult.CARD_NOT_SUPPORTED;
                break;
            case MISSING_MANDATORY_DATA:
                transactionResult2 = BBDeviceController.TransactionResult.MISSING_MANDATORY_DATA;
                break;
            case CARD_BLOCKED:
                transactionResult2 = BBDeviceController.TransactionResult.CARD_BLOCKED;
                break;
            case INVALID_ICC_DATA:
                transactionResult2 = BBDeviceController.TransactionResult.INVALID_ICC_DATA;
                break;
            case APPLICATION_BLOCKED:
                transactionResult2 = BBDeviceController.TransactionResult.APPLICATION_BLOCKED;
                break;
            case NO_EMV_APPS:
                transactionResult2 = BBDeviceController.TransactionResult.NO_EMV_APPS;
                break;
            case CONDITION_NOT_SATISFIED:
                transactionResult2 = BBDeviceController.TransactionResult.CONDITION_NOT_SATISFIED;
                break;
            case ICC_CARD_REMOVED:
                transactionResult2 = BBDeviceController.TransactionResult.ICC_CARD_REMOVED;
                break;
            case NOT_ICC:
                transactionResult2 = BBDeviceController.TransactionResult.NOT_ICC;
                break;
            case TIMEOUT:
                transactionResult2 = BBDeviceController.TransactionResult.TIMEOUT;
                break;
            case DEVICE_ERROR:
                transactionResult2 = BBDeviceController.TransactionResult.DEVICE_ERROR;
                break;
            default:
                return;
        }
        // The device text passes through unchanged with the mapped result.
        this.controller.handleTransactionResultText(transactionResult2, str);
    }

    @Override
    public void onUsbConnected() {
        this.controller.handleUsbConnected();
    }

    @Override
    public void onUsbDisconnected() {
        // The shared static USB state is cleared and the instance is reset before the connection
        // state is checked. Code triggered by either outcome below therefore sees no active USB
        // device.
        BBDeviceController.usbStarted = false;
        BBDeviceController.usbDevice = null;
        this.controller.resetUsbState();
        // A disconnect that arrives while the controller is still connecting is reported as a
        // FAIL_TO_START_USB error instead of a disconnect. The text is passed verbatim.
        if (this.controller.getConnectionState() == BBDeviceController.ConnectionState.CONNECTING) {
            this.controller.handleErrorWithText(BBDeviceController.Error.FAIL_TO_START_USB, "USB error code - 6001");
        } else {
            // A disconnect that arrives in any other connection state is reported as an ordinary
            // USB disconnect.
            this.controller.handleUsbDisconnected();
        }
    }

    /**
     * Voltage reports are ignored.
     */
    @Override
    public void onVoltageReport(double d) {
    }

    @Override
    public void onWaitingReprintOrPrintNext() {
        // The prompt to reprint or print the next receipt is forwarded with no arguments.
        this.controller.handleWaitingReprintOrPrintNext();
    }
}
