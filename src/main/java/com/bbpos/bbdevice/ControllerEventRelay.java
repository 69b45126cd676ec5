/*
 * ControllerEventRelay takes every callback of the device-layer DeviceListener interface and
 * passes the ones it handles on to a single EmvSwipeController, turning device-layer enums into
 * the matching EmvSwipeController2 constants through switch statements. Structured results such as
 * CAPK data, AID tables and terminal settings are converted by static CurrencyTable helpers before
 * they are forwarded. Many callbacks only call the log helper or have an empty body, so those
 * events go no further than this class. Loss of USB, some USB and audio errors, and auto-config
 * progress also change static state on EmvSwipeController (isExternalMode, pendingData, amount),
 * which every instance shares.
 */
package com.bbpos.bbdevice;

import android.bluetooth.BluetoothDevice;

import com.bbpos.bbdevice.BBDeviceController.AmountInputResult;
import com.bbpos.bbdevice.BBDeviceController.AmountInputType;
import com.bbpos.bbdevice.BBDeviceController.BatteryStatus;
import com.bbpos.bbdevice.BBDeviceController.DeviceResetReason;
import com.bbpos.bbdevice.BBDeviceController.ManualPanEntryType;
import com.bbpos.bbdevice.BBDeviceController.PowerSource;
import com.bbpos.bbdevice.DeviceController.AutoConfigError;
import com.bbpos.bbdevice.DeviceController.CardReadMode;
import com.bbpos.bbdevice.DeviceController.CheckCardType;
import com.bbpos.bbdevice.DeviceController.ConnectionState;
import com.bbpos.bbdevice.DeviceController.DeviceListener;
import com.bbpos.bbdevice.DeviceController.DeviceState;
import com.bbpos.bbdevice.DeviceController.DisplayText;
import com.bbpos.bbdevice.DeviceController.ErrorCode;
import com.bbpos.bbdevice.DeviceController.LowBatteryLevel;
import com.bbpos.bbdevice.DeviceController.NfcDetectCardResult;
import com.bbpos.bbdevice.DeviceController.PinEntryRequest;
import com.bbpos.bbdevice.DeviceController.PinEntryResult;
import com.bbpos.bbdevice.DeviceController.PinEntryResult2;
import com.bbpos.bbdevice.DeviceController.PrinterStatus;
import com.bbpos.bbdevice.DeviceController.ProductionTestResultType;
import com.bbpos.bbdevice.DeviceController.ProductionTestType;
import com.bbpos.bbdevice.DeviceController.ReaderMode;
import com.bbpos.bbdevice.DeviceController.ReaderStatus2;
import com.bbpos.bbdevice.DeviceController.RecordCode;
import com.bbpos.bbdevice.DeviceController.ResultType;
import com.bbpos.bbdevice.DeviceController.SessionError;
import com.bbpos.bbdevice.DeviceController.TerminalSettingItem;
import com.bbpos.bbdevice.DeviceController.TransactionResult;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements the full listener interface so that it can be registered with the device layer, but
 * carries events to the controller only where a method body makes the call; a method that is empty
 * or only logs ends the event here.
 */
final class ControllerEventRelay implements DeviceListener {

	private static final String listenerName = DeviceListener.class.getName();

	/**
	 * Every forwarding call goes through this reference. It is set once in the constructor and is
	 * never checked for null, so a relay built with a null controller throws NullPointerException
	 * in the first callback that forwards.
	 */
	EmvSwipeController controller;
	/**
	 * Set to true in onUsbConnected and onDevicePlugged. No method in this class assigns false, so
	 * once set it stays true for the life of the relay.
	 */
	boolean pluggedIn = false;

	/**
	 * Only stores the controller, so the relay can forward as soon as it is constructed; it does
	 * not register itself as a listener.
	 */
	ControllerEventRelay(EmvSwipeController controller) {
		this.controller = controller;
	}

	/**
	 * Callbacks pass a bracketed tag to this method, and the body ignores it, so these calls have
	 * no effect. Several tags differ from the method they appear in (for example
	 * "[onRequestDisplayAsterix]" or "[onReturnCheckCardResult]"), so search for a handler by its
	 * method name, not by its tag.
	 */
	private void log(String msg) {
		// Debug logging is disabled.
	}

	/**
	 * The print-flow callbacks here and further down (print cancelled, print end, print data
	 * request, print result) only log, so the controller never learns of any printer activity.
	 */
	@Override
	public void onWaitingReprintOrPrintNext() {
		log("[onWaitingReprintOrPrintNext]");
	}

	@Override
	public void onNoDeviceDetected() {
		log("[onNoDeviceDetected]");
		controller.notifyNoDeviceDetected();
	}

	/**
	 * The boolean is passed to notifyDeviceHere2 unchanged, without a log step or conversion.
	 */
	@Override
	public void onDeviceHere(boolean arg0) {
		log("[onDeviceHere]");
		controller.notifyDeviceHere2(arg0);

	}

	/**
	 * The reset, standby, power-button and power callbacks from here to onPowerDisconnected
	 * forward their arguments as they arrive and keep the BBDeviceController enum types rather
	 * than mapping them to EmvSwipeController2 types.
	 */
	@Override
	public void onDeviceReset(final boolean isResetSuccessful, DeviceResetReason resetReason) {
		controller.onDeviceReset(isResetSuccessful, resetReason);
	}

	@Override
	public void onDeviceResetAlert(final int countdown) {
		controller.notifyDeviceResetAlert2(countdown);
	}

	@Override
	public void onEnterStandbyMode() {
		controller.notifyEnterStandbyMode();
	}

	@Override
	public void onPowerButtonPressed() {
		controller.notifyPowerButtonPressed2();
	}

	@Override
	public void onPowerConnected(PowerSource powerSource, BatteryStatus batteryStatus) {
		controller.onPowerConnected(powerSource, batteryStatus);
	}

	@Override
	public void onPowerDisconnected(PowerSource powerSource) {
		controller.onPowerDisconnected(powerSource);
	}

	@Override
	public void onPowerDown() {
		log("[onPowerDown]");
		controller.notifyPowerDown2();
	}

	@Override
	public void onPrintDataCancelled() {
		log("[onPrintDataCancelled]");
	}

	@Override
	public void onPrintDataEnd() {
		log("[onPrintDataEnd]");
	}

	/**
	 * The same Hashtable reference is handed on and is not copied, so the controller and the
	 * caller share one table.
	 */
	@Override
	public void onRequestAmountConfirm(java.util.Hashtable<String, String> data) {
		log("[onRequestAmountConfirm]");
		controller.notifyAmountConfirm2(data);

	}

	@Override
	public void onRequestClearDisplay() {
		log("[onRequestClearDisplay]");
		controller.notifyClearDisplay2();
	}

	/**
	 * Both the message and the asterisk count are discarded; nothing reaches the controller for
	 * asterisk display requests.
	 */
	@Override
	public void onRequestDisplayAsterisk(String dispMsg, int numberOfAsterisk) {
		log("[onRequestDisplayAsterix]");
	}

	@Override
	public void onRequestFinalConfirm() {
		log("[onRequestFinalConfirm]");
		controller.notifyFinalConfirm2();
	}

	/**
	 * The ManualPanEntryType value goes through as the device-layer type, unlike display text or
	 * check-card types, which are mapped first.
	 */
	@Override
	public void onRequestManualPanEntry(ManualPanEntryType manualPanEntryType) {
		log("[onRequestManualPanEntry]");
		controller.onRequestManualPanEntry(manualPanEntryType);
	}

	/**
	 * The TLV string is forwarded without being parsed or checked, so an empty or null string
	 * reaches the controller as it is.
	 */
	@Override
	public void onRequestOnlineProcess(String tlv) {
		log("[onRequestOnlineProcess]");
		controller.notifyRequestOnlineProcess(tlv);
	}

	/**
	 * Requests for another amount are dropped after the log call, and the AmountInputType is not
	 * used.
	 */
	@Override
	public void onRequestOtherAmount(AmountInputType amountInputType) {
		log("[onRequestOtherAmount]");
	}

	@Override
	public void onRequestPrintData(int index, boolean isEmv) {
		log("[onRequestPrintData]");
	}

	@Override
	public void onRequestSelectAccountType() {
		log("[onRequestSelectAccountType]");
		controller.notifySelectAccountType2();
	}

	@Override
	public void onRequestSetAmount() {
		log("[onRequestSetAmount]");
		controller.notifySetAmount2();
	}

	/**
	 * Volume changes are ignored completely, without even a log call.
	 */
	@Override
	public void onVolumeChanged(int volume) {
	}

	/**
	 * Forwarded without a log call, unlike most of the request callbacks around it.
	 */
	@Override
	public void onRequestStartEmv() {
		controller.notifyStartEmv2();
	}

	@Override
	public void onRequestTerminalTime() {
		log("[onRequestTerminalTime]");
		controller.notifyTerminalTime2();
	}

	/**
	 * Neither the amount result nor its data table is forwarded, so amount input results stop at
	 * this class.
	 */
	@Override
	public void onReturnAmount(final AmountInputResult resultDetail,
			final java.util.Hashtable<String, String> data) {
		log("[onReturnAmount]");
	}

	@Override
	public void onReturnAmountConfirmResult(boolean isSuccess) {
		log("[onReturnAmountConfirmResult]");
	}

	/**
	 * Converts the device's APDU table into three plain arguments (success flag, APDU string,
	 * length), so the controller never has to read the table keys "apdu" and "apduLength" itself.
	 */
	@Override
	public void onReturnApduResult(boolean isSuccess,
			java.util.Hashtable<String, String> hashtable) {
		log("[onReturnApduResult]");
		// A null table becomes an empty APDU with length 0, so the controller still gets a call
		// and never receives a null string from this method.
		if (hashtable == null) {
			controller.onReturnApduResult(isSuccess, "", 0);
		} else {
			String apdu = hashtable.get("apdu");
			// A table without the "apdu" key is treated the same as an empty APDU, so the length
			// fallback below can safely call apdu.length().
			if (apdu == null) {
				apdu = "";
			}
			int apduLength = 0;

			// Integer.parseInt throws NumberFormatException both for a missing key (null) and for
			// text that is not a number, and the broad catch also traps any other exception; in
			// every one of those cases the length of the APDU string is used instead. Example:
			// {"apdu":"9000"} gives length 4, while {"apdu":"9000","apduLength":"2"} gives 2,
			// because a parsed value is used even when it does not match the string.
			try {
				apduLength = Integer.parseInt(hashtable.get("apduLength"));
			} catch (Exception e) {
				apduLength = apdu.length();
			}
			controller.onReturnApduResult(isSuccess, apdu, apduLength);
		}
	}

	@Override
	public void onReturnBatchData(String tlv) {
		log("[onReturnBatchData]");
		controller.notifyBatchData2(tlv);
	}

	/**
	 * Builds a new list in the same order as the input, holding one converted AdviceResult for
	 * each CapkData. An empty input still produces a call, with an empty list.
	 */
	@Override
	public void onReturnCAPKList(List<CapkData> arg0) {
		log("[onReturnCAPKList]");
		List<AdviceResult> capkList = new ArrayList<AdviceResult>();
		AdviceResult result;
		for (int i = 0; i < arg0.size(); i++) {
			// Uses the CapkData overload of CurrencyTable.convert, which onCapkDetailReceived also
			// uses for a single entry.
			result = CurrencyTable.convert(arg0.get(i));
			capkList.add(result);
		}
		controller.onReturnCapkList(capkList);
	}

	@Override
	public void onReturnCAPKLocation(String capkLocation) {
		log("[onReturnCAPKLocation]");
		controller.notifyCapkLocation2(capkLocation);
	}

	@Override
	public void onReturnCancelCheckCardResult(boolean isSuccess) {
		log("[onReturnCancelCheckCardResult]");
		controller.notifyCancelCheckCardResult2(isSuccess);
	}

	/**
	 * The device info table is forwarded as the same reference, with no keys added or removed.
	 */
	@Override
	public void onReturnDeviceInfo(java.util.Hashtable<String, String> deviceInfo) {
		log("[onReturnDeviceInfo]");
		controller.notifyDeviceInfo2(deviceInfo);
	}

	@Override
	public void onReturnDisableInputAmountResult(boolean isSuccess) {
		log("[onReturnDisableInputAmountResult]");
	}

	@Override
	public void onReturnEmvCardDataResult(boolean isSuccess, String brand) {
		log("[onReturnEmvCardDataResult]");
		controller.notifyEmvCardData2(isSuccess, brand);
	}

	@Override
	public void onReturnEmvCardNumber(boolean isSuccess, String cardNumber) {
		log("[onReturnEmvCardNumber]");
		controller.notifyCardNumber(isSuccess, cardNumber);
	}

	@Override
	public void onReturnEmvReport(String emvReport) {
		log("[onReturnEmvReport]");
		controller.notifyEmvReport2(emvReport);
	}

	@Override
	public void onReturnEmvReportList(java.util.Hashtable<String, String> emvReport) {
		log("[onReturnEmvReportList]");
		controller.notifyEmvReportList2(emvReport);
	}

	@Override
	public void onReturnEnableInputAmountResult(boolean arg0) {
		log("[onReturnEnableInputAmountResult]");

	}

	/**
	 * The encrypted-data table and the KSN table in the next method are passed through as they
	 * are; this class reads no key from either.
	 */
	@Override
	public void onReturnEncryptDataResult(boolean isSuccess,
			java.util.Hashtable<String, String> encryptedData) {
		log("[onReturnEncryptDataResult]");
		controller.notifyEncryptDataResult(isSuccess, encryptedData);
	}

	@Override
	public void onReturnEncryptPinResult(boolean isSuccess,
			java.util.Hashtable<String, String> ksnValue) {
		log("[onReturnEncryptPinResult]");
		controller.notifyEncryptPinResult2(isSuccess, ksnValue);
	}

	/**
	 * Session key injection results are dropped after logging; the flag and the table are not
	 * used.
	 */
	@Override
	public void onReturnInjectSessionKeyResult(boolean arg0,
			java.util.Hashtable<String, String> arg1) {
		log("[onReturnInjectSessionKeyResult]");
	}

	@Override
	public void onReturnNfcDataExchangeResult(boolean isSuccess,
			java.util.Hashtable<String, String> nfcData) {
		log("[onReturnNfcDataExchangeResult]");
		controller.notifyNfcDataExchange(isSuccess, nfcData);
	}

	@Override
	public void onReturnPowerOffIccResult(boolean arg0) {
		log("[onReturnPowerOffIccResult]");
		controller.notifyPowerOffIccResult2(arg0);
	}

	/**
	 * The Object-valued AID table is converted by CurrencyTable.toReadResult before it is
	 * forwarded, the same helper onTerminalSettingsRead uses; this callback has no log call.
	 */
	@Override
	public void onReturnReadAIDResult(java.util.Hashtable<String, Object> arg0) {
		controller.notifyReadAidResult2(CurrencyTable.toReadResult(arg0));
	}

	@Override
	public void onReturnReadDisplayStringResult(boolean arg0,
			java.util.Hashtable<String, String> arg1) {
		log("[onReturnReadDisplayStringResult]");
	}

	@Override
	public void onReturnReversalData(String tlv) {
		log("[onReturnReversalData]");
		controller.notifyReversalData2(tlv);
	}

	@Override
	public void onReturnSetPinPadButtonsResult(boolean arg0) {
		log("[onReturnSetPinPadButtonsResult]");
	}

	@Override
	public void onReturnSetPinPadOrientationResult(boolean arg0) {
		log("[onReturnSetPinPadOrientationResult]");
	}

	/**
	 * AID update results go through CurrencyTable.toUpdateResult, not toReadResult, before
	 * reaching the controller.
	 */
	@Override
	public void onReturnUpdateAIDResult(java.util.Hashtable<String, Object> arg0) {
		controller.notifyUpdateAidResult2(CurrencyTable.toUpdateResult(arg0));
	}

	@Override
	public void onReturnUpdateCAPKResult(boolean isSuccess) {
		log("[onReturnUpdateCAPKResult]");
		controller.notifyCapkUpdateResult(isSuccess);
	}

	@Override
	public void onReturnUpdateDisplayStringResult(boolean arg0, String arg1) {
		log("[onReturnUpdateDisplayStringResult]");
	}

	/**
	 * Uses the overload of CurrencyTable.convert that takes a whole table of TerminalSettingItem
	 * values, unlike onTerminalSettingUpdated, which converts a single item.
	 */
	@Override
	public void onReturnUpdateTerminalSettingsResult(
			java.util.Hashtable<String, TerminalSettingItem> arg0) {
		controller.notifyTerminalSettingsResult(CurrencyTable.convert(arg0));
	}

	/**
	 * Serial connect and disconnect only log, unlike the USB callbacks, which change pluggedIn or
	 * static controller state.
	 */
	@Override
	public void onSerialConnected() {
		log("[onSerialConnected]");
	}

	@Override
	public void onSerialDisconnected() {
		log("[onSerialDisconnected]");
	}

	@Override
	public void onSessionInitialized() {
		log("[onSessionInitialized]");
		controller.notifySessionInitialized2();
	}

	/**
	 * pluggedIn is set before the controller is notified, so any code that reads it while the
	 * notification is running already sees true.
	 */
	@Override
	public void onUsbConnected() {
		log("[onUsbConnected]");
		pluggedIn = true;
		controller.notifyUsbConnected2();
	}

	/**
	 * Teardown happens before listeners are told: the shared static isExternalMode and pendingData
	 * are cleared first, then resetMode and release run, and notifyUsbDisconnected2 comes last, so
	 * listeners see a controller that has already been reset. pluggedIn is left unchanged.
	 */
	@Override
	public void onUsbDisconnected() {
		log("[onUsbDisconnected]");
		EmvSwipeController.isExternalMode = false;
		EmvSwipeController.pendingData = null;

		controller.resetMode();
		controller.release();
		controller.notifyUsbDisconnected2();
	}

	/**
	 * The CardReadMode is converted by CurrencyTable.convert before forwarding, so the controller
	 * gets its own mode type rather than the device-layer enum.
	 */
	@Override
	public void onWaitingForCard(CardReadMode arg0) {
		log("[onWaitingForCard]");
		controller.notifyWaitingForCard(CurrencyTable.convert(arg0));
	}

	@Override
	public void onViposExchangeResult(String arg0) {
		log("[onReturnViposExchangeApduResult]");
		controller.notifyViposApduResult(arg0);
	}

	/**
	 * This table is keyed by Integer, unlike the String-keyed tables elsewhere, and it is
	 * forwarded without conversion.
	 */
	@Override
	public void onViposBatchResultReceived(java.util.Hashtable<Integer, String> arg0) {
		log("[onReturnViposBatchExchangeApduResult]");
		controller.notifyBatchExchangeApduResult(arg0);
	}

	/**
	 * The record-code and flag callbacks have empty bodies, so those values are not kept or passed
	 * on.
	 */
	@Override
	public void onRecordCodeReceived(RecordCode recordCode, int flagsValue) {
	}

	@Override
	public void onFlagUpdated(boolean value) {
	}

	@Override
	public void onFlagChanged(boolean value) {
	}

	@Override
	public void onReversalDetected() {
		log("[onReversalDataDetected]");
		controller.notifyReversalDataDetected();
	}

	/**
	 * The Bluetooth v4 and v2 connection callbacks and the device list refresh below only log; the
	 * BluetoothDevice arguments and the device list are discarded.
	 */
	@Override
	public void onBTv4Disconnected() {
		log("[onBTv4Disconnected]");

	}

	@Override
	public void onBTv4Connected(BluetoothDevice foundDevice) {
		log("[onBTv4Connected]");

	}

	@Override
	public void onBTv2Disconnected() {
		log("[onBTv2Disconnected]");

	}

	@Override
	public void onBTv2Connected(BluetoothDevice arg0) {
		log("[onBTv2Connected]");

	}

	@Override
	public void onBTv2DeviceListRefreshed(List<BluetoothDevice> arg0) {
		log("[onBTv2DeviceListRefresh]");

	}

	/**
	 * Only the fact that batch data was detected is reported; the data itself arrives through
	 * onReturnBatchData or onBatchByteDataReceived.
	 */
	@Override
	public void onBatchDataDetected() {
		log("[onBatchDataDetected]");
		controller.notifyBatchDataDetected();

	}

	@Override
	public void onOnlineProcessDataDetected() {
		log("[onOnlineProcessDataDetected]");
		controller.notifyOnlineProcessData();

	}

	/**
	 * The Bluetooth event, connection state, device state and reader mode callbacks around here
	 * are ignored, so state changes reported by the device layer are not tracked by this class.
	 */
	@Override
	public void onBluetoothEvent(ReaderStatus2 arg0) {

	}

	@Override
	public void onConnectionStateChanged(ConnectionState arg0) {
	}

	@Override
	public void onBluetoothEnableResult(boolean arg0) {
		log("[onReturnEnableBluetoothResult]");

	}

	@Override
	public void onDeviceStateChanged(DeviceState arg0) {
	}

	@Override
	public void onReaderModeChanged(ReaderMode arg0) {
	}

	/**
	 * The list is cast to ArrayList before forwarding, so the device layer has to deliver an
	 * ArrayList or the cast throws ClassCastException. The boolean second argument is not used.
	 */
	@Override
	public void onApplicationSelectRequested(List<String> arg0, boolean arg1) {
		log("[onRequestSelectApplication]");
		controller.notifyAppSelection((ArrayList<String>) arg0);

	}

	@Override
	public void onAutoConfigCompleted(boolean isSuccess, String message) {
		log("[onAutoConfigCompleted]");
		// On failure the message is stored with DeviceConfig.recordFailure before the controller
		// is notified, so it is recorded even if the notification throws. Success skips that step,
		// and the controller is told in both cases with the same message.
		if (!isSuccess)
			DeviceConfig.recordFailure(message);
		controller.notifyAutoConfigCompleted(isSuccess, message);

	}

	@Override
	public void onAutoConfigErrorReceived(AutoConfigError configError) {
		log("[onAutoConfigError]");
		// Only INTERRUPTED and PHONE_NOT_SUPPORTED are mapped to
		// EmvSwipeController2.UnavailableReason values; every other AutoConfigError falls to the
		// default and produces no call.
		switch (configError) {
		case INTERRUPTED:
			controller.onAutoConfigError(EmvSwipeController2.UnavailableReason.INTERRUPTED);
			break;
		case PHONE_NOT_SUPPORTED:
			controller.onAutoConfigError(EmvSwipeController2.UnavailableReason.PHONE_NOT_SUPPORTED);
			break;
		default:
			break;
		}
	}

	/**
	 * The shared static EmvSwipeController.amount tracks the last value sent. A report at or above
	 * amount is forwarded unchanged and amount is not updated, so later lower reports are still
	 * compared with the older amount.
	 */
	@Override
	public void onAutoConfigProgress(double percentage) {
		log("[onAutoConfigProgressUpdate]");
		// Keep the reported progress from going backwards, capped below 100
		if (percentage < EmvSwipeController.amount) {
			// Example: with amount at 40 and a report of 30, amount becomes 41 and 41 is sent;
			// with amount at 99 and a report of 50, amount reaches 100, is stepped back to 99, and
			// 99 is sent, so this branch never reports 100.
			EmvSwipeController.amount += 1.0;
			if (EmvSwipeController.amount >= 100) {
				EmvSwipeController.amount -= 1.0;
			}
			controller.onAutoConfigProgressUpdate(EmvSwipeController.amount);
		} else
			controller.onAutoConfigProgressUpdate(percentage);

	}

	@Override
	public void onVerifyIdRequested(String arg0) {
		log("[onRequestVerifyID]");
		controller.notifyVerifyId(arg0);
	}

	/**
	 * The byte-array callbacks here and below pass the same array reference to the controller, so
	 * changes to the array on either side are seen by both.
	 */
	@Override
	public void onBatchByteDataReceived(byte[] arg0) {
		log("[onReturnBatchDataByteArray]");
		controller.notifyBatchDataBytes(arg0);
	}

	@Override
	public void onOnlineByteDataRequested(byte[] arg0) {
		log("[onRequestOnlineProcessByteArray]");
		controller.notifyOnlineProcessBytes(arg0);

	}

	@Override
	public void onReversalByteDataReceived(byte[] arg0) {
		log("[onReturnReversalDataByteArray]");
		controller.notifyReversalDataByteArray(arg0);
	}

	@Override
	public void onEmvTransactionLogReceived(String[] arg0) {
		log("[onReturnEmvTransactionLog]");
		controller.notifyEmvTransactionLog(arg0);
	}

	/**
	 * Only CRITICALLY_LOW and LOW reach onBatteryLow as EmvSwipeController2.BatteryLevel values;
	 * any other level ends at the default without a call.
	 */
	@Override
	public void onBatteryLevelChanged(LowBatteryLevel arg0) {
		log("[onBatteryLow]");

		switch (arg0) {
		case CRITICALLY_LOW:
			controller.onBatteryLow(EmvSwipeController2.BatteryLevel.CRITICALLY_LOW);
			break;
		case LOW:
			controller.onBatteryLow(EmvSwipeController2.BatteryLevel.LOW);
			break;
		default:
			break;
		}
	}

	/**
	 * Converts a single CapkData with the same CurrencyTable.convert overload that
	 * onReturnCAPKList applies to each list entry.
	 */
	@Override
	public void onCapkDetailReceived(CapkData arg0) {
		log("[onReturnCAPKDetail]");
		controller.notifyCapkDetail(CurrencyTable.convert(arg0));

	}

	@Override
	public void onCheckCardResult(CheckCardType checkCardType, Hashtable<String, String> hashtable) {
		log("[onReturnCheckCardResult]");
		EmvSwipeController2.SwipeResult mswStatus;
		// NO_CARD is the only value given a different name, SwipeResult.NONE; every other listed
		// type maps to the SwipeResult constant with the same name. Any unlisted type returns
		// before notifyCheckCardResult, so the controller gets no result for it, and the hashtable
		// is forwarded as it is, null included.
		switch (checkCardType) {
		case BAD_SWIPE:
			mswStatus = EmvSwipeController2.SwipeResult.BAD_SWIPE;
			break;
		case MAG_HEAD_FAIL:
			mswStatus = EmvSwipeController2.SwipeResult.MAG_HEAD_FAIL;
			break;
		case NO_CARD:
			mswStatus = EmvSwipeController2.SwipeResult.NONE;
			break;
		case TAP_CARD_DETECTED:
			mswStatus = EmvSwipeController2.SwipeResult.TAP_CARD_DETECTED;
			break;
		case NOT_ICC:
			mswStatus = EmvSwipeController2.SwipeResult.NOT_ICC;
			break;
		case INSERTED_CARD:
			mswStatus = EmvSwipeController2.SwipeResult.INSERTED_CARD;
			break;
		case CARD_NOT_SUPPORTED:
					mswStatus = EmvSwipeController2.SwipeResult.CARD_NOT_SUPPORTED;
			break;
		case MCR:
			mswStatus = EmvSwipeController2.SwipeResult.MCR;
			break;
		case MANUAL_PAN_ENTRY:
			mswStatus = EmvSwipeController2.SwipeResult.MANUAL_PAN_ENTRY;
			break;
		default:
			return;
		}
		controller.notifyCheckCardResult(mswStatus, hashtable);
	}

	/**
	 * The byte-array form of the check-card result is dropped, so only onCheckCardResult delivers
	 * card-check outcomes.
	 */
	@Override
	public void onCheckCardByteResult(CheckCardType arg0, byte[] arg1) {
		log("[onReturnCheckCardResultByteArray]");

	}

	/**
	 * The data-table result is reported to the controller through notifyInjectMasterKeyResult; the
	 * flag and table go through unchanged and without a log call.
	 */
	@Override
	public void onDataTableResult(boolean arg0, java.util.Hashtable<String, String> arg1) {
		controller.notifyInjectMasterKeyResult(arg0, arg1);
	}

	/**
	 * Changes only pluggedIn and does not notify the controller, unlike onUsbConnected.
	 */
	@Override
	public void onDevicePlugged() {
		log("[onDevicePlugged]");
		pluggedIn = true;
	}

	@Override
	public void onDeviceUnplugged() {
		log("[onDeviceUnplugged]");
		pluggedIn = true;
	}

	/**
	 * Disable-inject-master-key results are dropped after logging.
	 */
	@Override
	public void onDisableInjectMasterKeyResult(boolean arg0) {
		log("[onReturnDisableInjectMasterKey]");

	}

	/**
	 * Each DisplayText value is mapped to the EmvSwipeController2.DisplayMessage constant with the
	 * same name, and the text argument is passed along unchanged. The switch has no default, so a
	 * DisplayText value without a case here produces no call at all; a new value needs its own
	 * case.
	 */
	@Override
	public void onDisplayTextRequested(DisplayText arg0, String arg1) {
		log("[onRequestDisplayText]");
		switch (arg0) {
		case AMOUNT:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.AMOUNT, arg1);
			break;
		case AMOUNT_OK_OR_NOT:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.AMOUNT_OK_OR_NOT, arg1);
			break;
		case APPROVED:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.APPROVED, arg1);
			break;
		case CALL_YOUR_BANK:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.CALL_YOUR_BANK, arg1);
			break;
		case CANCEL_OR_ENTER:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.CANCEL_OR_ENTER, arg1);
			break;
		case CAPK_LOADING_FAILED:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.CAPK_LOADING_FAILED, arg1);
			break;
		case CARD_ERROR:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.CARD_ERROR, arg1);
			break;
		case DECLINED:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.DECLINED, arg1);
			break;
		case ENTER_AMOUNT:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.ENTER_AMOUNT, arg1);
			break;
		case ENTER_PIN:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.ENTER_PIN, arg1);
			break;
		case INCORRECT_PIN:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.INCORRECT_PIN, arg1);
			break;
		case INSERT_CARD:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.INSERT_CARD, arg1);
			break;
		case LAST_PIN_TRY:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.LAST_PIN_TRY, arg1);
			break;
		case NOT_ACCEPTED:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.NOT_ACCEPTED, arg1);
			break;
		case ONLINE_REQUIRED:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.ONLINE_REQUIRED, arg1);
			break;
		case PIN_OK:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.PIN_OK, arg1);
			break;
		case PLEASE_WAIT:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.PLEASE_WAIT, arg1);
			break;
		case PRESENT_ONLY_ONE_CARD:
			controller
					.onRequestDisplayText(EmvSwipeController2.DisplayMessage.PRESENT_ONLY_ONE_CARD, arg1);
			break;
		case PROCESSING:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.PROCESSING, arg1);
			break;
		case PROCESSING_ERROR:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.PROCESSING_ERROR, arg1);
			break;
		case REFER_TO_YOUR_PAYMENT_DEVICE:
			controller.onRequestDisplayText(
					EmvSwipeController2.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE, arg1);
			break;
		case REMOVE_CARD:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.REMOVE_CARD, arg1);
			break;
		case TRANSACTION_TERMINATED:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.TRANSACTION_TERMINATED,
					arg1);
			break;
		case TRY_AGAIN:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.TRY_AGAIN, arg1);
			break;
		case TRY_ANOTHER_INTERFACE:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.TRY_ANOTHER_INTERFACE,
					arg1);
			break;
		case USE_CHIP_READER:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.USE_CHIP_READER, arg1);
			break;
		case USE_MAG_STRIPE:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.USE_MAG_STRIPE, arg1);
			break;
		case WELCOME:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.WELCOME, arg1);
			break;
		case INSERT_OR_TAP_CARD:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.INSERT_OR_TAP_CARD, arg1);
			break;
		case SELECT_ACCOUNT:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.SELECT_ACCOUNT, arg1);
			break;
		case APPROVED_PLEASE_SIGN:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.APPROVED_PLEASE_SIGN,
					arg1);
			break;
		case TAP_CARD_AGAIN:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.TAP_CARD_AGAIN, arg1);
			break;
		case AUTHORISING:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.AUTHORISING, arg1);
			break;
		case INSERT_SWIPE_OR_TRY_ANOTHER_CARD:
			controller.onRequestDisplayText(
					EmvSwipeController2.DisplayMessage.INSERT_SWIPE_OR_TRY_ANOTHER_CARD, arg1);
			break;
		case INSERT_OR_SWIPE_CARD:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.INSERT_OR_SWIPE_CARD,
					arg1);
			break;
		case MULTIPLE_CARDS_DETECTED:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.MULTIPLE_CARDS_DETECTED,
					arg1);
			break;
		case TIMEOUT:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.TIMEOUT, arg1);
			break;
		case APPLICATION_EXPIRED:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.APPLICATION_EXPIRED,
					arg1);
			break;
		case FINAL_CONFIRM:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.FINAL_CONFIRM, arg1);
			break;
		case SHOW_THANK_YOU:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.SHOW_THANK_YOU, arg1);
			break;
		case PIN_TRY_LIMIT_EXCEEDED:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.PIN_TRY_LIMIT_EXCEEDED,
					arg1);
			break;
		case NOT_ICC_CARD:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.NOT_ICC_CARD, arg1);
			break;
		case CARD_INSERTED:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.CARD_INSERTED, arg1);
			break;
		case CARD_REMOVED:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.CARD_REMOVED, arg1);
			break;
		case NO_EMV_APPS:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.NO_EMV_APPS, arg1);
			break;
		case CTL_NO_EMV_APPS:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.CTL_NO_EMV_APPS, arg1);
			break;
		case CTL_APP_NOT_SUPPORTED:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.CTL_APP_NOT_SUPPORTED, arg1);
			break;
		case CTL_TRANSACTION_LIMIT_EXCEEDED:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.CTL_TRANSACTION_LIMIT_EXCEEDED, arg1);
			break;
		case INVALID_INPUT:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.INVALID_INPUT, arg1);
			break;
		case TOO_MANY_TAPS:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.TOO_MANY_TAPS, arg1);
			break;
		case INCORRECT_CARD_DATA:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.INCORRECT_CARD_DATA, arg1);
			break;
		case ERROR_STATUS_WORD:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.ERROR_STATUS_WORD, arg1);
			break;
		case CARD_IS_STILL_INSERTED:
			controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.CARD_IS_STILL_INSERTED, arg1);
			break;
		}
	}

	@Override
	public void onEmvCardBalanceResult(boolean arg0, String arg1) {
		log("[onReturnEmvCardBalance]");
		controller.notifyEmvCardBalance(arg0, arg1);

	}

	/**
	 * The log array is forwarded as the same reference through notifyEmvLoadLog, as the
	 * transaction log is through notifyEmvTransactionLog.
	 */
	@Override
	public void onEmvLogReceived(String[] arg0) {
		log("[onReturnEmvLoadLog]");
		controller.notifyEmvLoadLog(arg0);

	}

	@Override
	public void onKsnReceived(Hashtable<String, String> arg0) {
		log("[onReturnKsn]");
		controller.notifyKsn(arg0);
	}

	/**
	 * Device info flow tables are dropped after logging; only onReturnDeviceInfo forwards device
	 * info.
	 */
	@Override
	public void onDeviceInfoFlowReceived(Hashtable<String, String> arg0) {
		log("[onReturnDeviceInfoFlow1]");
	}

	@Override
	public void onErrorReceived(ErrorCode arg0, String arg1) {
		log("[onError]");
		// Most codes map to the DeviceErrorCode with the same name, but CMD_NOT_SUPPORT is
		// reported as CMD_NOT_AVAILABLE and WAITING_FOR_DEVICE as DEVICE_BUSY, so listeners cannot
		// tell those pairs apart. There is no default, so a code without a case produces no call.
		switch (arg0) {
		case CMD_NOT_AVAILABLE:
			controller.onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, arg1);
			break;
		case CMD_NOT_SUPPORT:
			controller.onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, arg1);
			break;
		case COMM_ERROR:
			controller.onError(EmvSwipeController2.DeviceErrorCode.COMM_ERROR, arg1);
			break;
		case COMM_LINK_UNINITIALIZED:
			controller.onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, arg1);
			break;
		case DEVICE_BUSY:
			controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, arg1);
			break;
		case INPUT_INVALID:
			controller.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, arg1);
			break;
		case INVALID_FUNCTION_IN_CURRENT_MODE:
			controller.onError(EmvSwipeController2.DeviceErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE,
					arg1);
			break;
		case UNKNOWN:
			controller.onError(EmvSwipeController2.DeviceErrorCode.UNKNOWN, arg1);
			break;
		case VOLUME_WARNING_NOT_ACCEPTED:
			controller.onError(EmvSwipeController2.DeviceErrorCode.VOLUME_WARNING_NOT_ACCEPTED, arg1);
			break;
		case WAITING_FOR_DEVICE:
			controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, arg1);
			break;
		case FAIL_TO_START_AUDIO:
			// Leaves external mode and resets the mode before reporting, but unlike the USB cases
			// below it keeps pendingData and does not call release.
			EmvSwipeController.isExternalMode = false;
			controller.resetMode();
			controller.onError(EmvSwipeController2.DeviceErrorCode.FAIL_TO_START_AUDIO, arg1);
			break;
		case USB_DEVICE_NOT_FOUND:
			// The three USB error cases repeat the teardown of onUsbDisconnected in the same order
			// (clear the static flags, resetMode, release), and only then report the error, so any
			// handler of the error sees the released controller.
			EmvSwipeController.isExternalMode = false;
			EmvSwipeController.pendingData = null;
			controller.resetMode();
			controller.release();
			controller.onError(EmvSwipeController2.DeviceErrorCode.USB_DEVICE_NOT_FOUND, arg1);
			break;
		case USB_DEVICE_PERMISSION_DENIED:
			EmvSwipeController.isExternalMode = false;
			EmvSwipeController.pendingData = null;
			controller.resetMode();
			controller.release();
			controller.onError(EmvSwipeController2.DeviceErrorCode.USB_DEVICE_PERMISSION_DENIED, arg1);
			break;
		case USB_NOT_SUPPORTED:
			EmvSwipeController.isExternalMode = false;
			EmvSwipeController.pendingData = null;
			controller.resetMode();
			controller.release();
			controller.onError(EmvSwipeController2.DeviceErrorCode.USB_NOT_SUPPORTED, arg1);

			break;
		case CASHBACK_NOT_SUPPORTED:
			controller.onError(EmvSwipeController2.DeviceErrorCode.CASHBACK_NOT_SUPPORTED, arg1);
			break;
		case HARDWARE_NOT_SUPPORTED:
			controller.onError(EmvSwipeController2.DeviceErrorCode.HARDWARE_NOT_SUPPORTED, arg1);
			break;
		case TAMPER:
			controller.onError(EmvSwipeController2.DeviceErrorCode.TAMPER, arg1);
			break;
		case PCI_ERROR:
			controller.onError(EmvSwipeController2.DeviceErrorCode.PCI_ERROR, arg1);
			break;
		case CONTACTLESS_ERROR:
			controller.onError(EmvSwipeController2.DeviceErrorCode.CONTACTLESS_ERROR, arg1);
			break;
		case NOT_COMPATIBLE_ERROR:
			controller.onError(EmvSwipeController2.DeviceErrorCode.NOT_COMPATIBLE_ERROR, arg1);
			break;
		case INTEGRITY_CHECK_ERROR:
			controller.onError(EmvSwipeController2.DeviceErrorCode.INTEGRITY_CHECK_ERROR, arg1);
			break;
		}
	}

	/**
	 * The generic key, message, table, data, record, status, event, notice and signal callbacks
	 * have empty bodies and forward nothing.
	 */
	@Override
	public void onKeyValueReceived(String arg0, String arg1) {
	}

	@Override
	public void onMessageReceived(String arg0) {
	}

	@Override
	public void onTableReceived(Hashtable<String, String> arg0) {
	}

	@Override
	public void onDataReceived(String arg0) {
	}

	@Override
	public void onRecordReceived(String arg0) {
	}

	@Override
	public void onStatusReceived(String arg0) {
	}

	@Override
	public void onEventRaised() {
	}

	@Override
	public void onNoticeReceived(String arg0) {
	}

	@Override
	public void onSignalRaised() {
	}

	/**
	 * The production test callbacks here and below only log; test types, results and messages are
	 * not forwarded.
	 */
	@Override
	public void onProductionTestReceived(ProductionTestType arg0, String arg1) {
		log("[onProductionTest]");

	}

	@Override
	public void onProductionTestResultReceived(ProductionTestType arg0,
			ProductionTestResultType arg1, String arg2) {
		log("[onProductionTestResult]");

	}

	@Override
	public void onProductionTestCancelled(ProductionTestType arg0, boolean arg1) {
		log("[onProductionTestCancel]");

	}

	/**
	 * Magnetic-stripe card numbers are dropped after logging, while EMV card numbers are forwarded
	 * through onReturnEmvCardNumber.
	 */
	@Override
	public void onMagStripeCardNumberReceived(CheckCardType arg0, String arg1) {
		log("[onReturnMagStripeCardNumber]");
	}

	/**
	 * The key exchange flag and table are forwarded unchanged.
	 */
	@Override
	public void onKeyExchangeResult(boolean arg0, Hashtable<String, String> arg1) {
		log("[onReturnKeyExchangeResult]");
		controller.notifyKeyExchangeResult(arg0, arg1);
	}

	@Override
	public void onHardwareFunctionalTestResult(int arg0, int arg1, String arg2) {

	}

	/**
	 * The phone number result and its PinEntryResult2 status are dropped after logging.
	 */
	@Override
	public void onPhoneNumberReceived(PinEntryResult2 arg0, String arg1) {
		log("[onReturnPhoneNumber]");

	}

	@Override
	public void onIntegrityCheckResult(boolean arg0) {
		log("[onReturnIntegrityCheckResult]");
		controller.notifyIntegrityCheckResult(arg0);

	}

	/**
	 * The detect result is converted by CurrencyTable.convert, and the Object-valued table is
	 * passed through unchanged.
	 */
	@Override
	public void onNfcDetectCardResult(NfcDetectCardResult arg0, Hashtable<String, Object> arg1) {
		log("[onReturnNfcDetectCardResult]");
		controller.onReturnNfcDetectCardResult(CurrencyTable.convert(arg0), arg1);

	}

	/**
	 * The SessionError is converted before forwarding, and the message string goes through as it
	 * is.
	 */
	@Override
	public void onSessionErrorReceived(SessionError arg0, String arg1) {
		log("[onSessionError]");
		controller.onSessionError(CurrencyTable.convert(arg0), arg1);
	}

	/**
	 * The ResultType is converted and the table is passed through; this callback has no log call.
	 */
	@Override
	public void onResultReceived(ResultType arg0, Hashtable<String, Object> arg1) {
		controller.notifyResult(CurrencyTable.convert(arg0), arg1);
	}

	/**
	 * PIN entry results are dropped after logging, while PIN entry requests in onRequestPinEntry
	 * are forwarded.
	 */
	@Override
	public void onPinEntryResult(PinEntryResult arg0, Hashtable<String, String> arg1) {
		log("[onReturnPinEntryResult]");

	}

	@Override
	public void onPrintResultReceived(PrinterStatus arg0) {
		log("[onReturnPrintResult]");

	}

	@Override
	public void onRequestKeypadResponse() {

	}

	/**
	 * The PinEntryRequest argument is not passed on; the controller is only told that PIN entry
	 * has been requested.
	 */
	@Override
	public void onRequestPinEntry(PinEntryRequest arg0) {
		log("[onRequestPinEntry]");
		controller.notifyPinEntry();

	}

	@Override
	public void onRequestVirtuCryptPEDIResponse(boolean arg0, Hashtable<String, String> arg1) {

	}

	@Override
	public void onRequestVirtuCryptPEDKResponse(boolean arg0, Hashtable<String, String> arg1) {

	}

	@Override
	public void onReturnControlLEDResult(boolean arg0, String arg1) {

	}

	@Override
	public void onReturnDisableAccountSelectionResult(boolean arg0) {

	}

	@Override
	public void onReturnEnableAccountSelectionResult(boolean arg0) {

	}

	/**
	 * Splits the power-on table into KSN, ATR and ATR length so the controller receives plain
	 * values rather than the table keys "ksn", "atr" and "atrLength".
	 */
	@Override
	public void onReturnPowerOnIccResult(boolean arg0, Hashtable<String, String> arg1) {
		log("[onReturnPowerOnIccResult]");
		// A null table is reported with null KSN, null ATR and length 0, and the method returns
		// early so no key lookup is made on null.
		if (arg1 == null) {
			controller.onReturnPowerOnIccResult(arg0, null, null, 0);
			return;
		}
		String atr = arg1.get("atr");
		int atrLength;

		// Only NumberFormatException is caught, which Integer.parseInt throws both for a missing
		// atrLength (null) and for text that is not a number. The fallback is the ATR's character
		// count, or 0 when the ATR is also missing. Example: {"atr":"3B6E00"} gives length 6,
		// while an empty table gives null ATR, null KSN and 0.
		try {
			atrLength = Integer.parseInt(arg1.get("atrLength"));
		} catch (NumberFormatException e) {
			atrLength = atr == null ? 0 : atr.length();
		}
		// The KSN is null when the key is absent and is passed through without a check.
		String ksn = arg1.get("ksn");
		controller.onReturnPowerOnIccResult(arg0, ksn, atr, atrLength);
	}

	@Override
	public void onReturnReadGprsSettingsResult(boolean arg0, Hashtable<String, Object> arg1) {

	}

	/**
	 * The TerminalSettingItem is converted before forwarding, and the value string goes through
	 * unchanged.
	 */
	@Override
	public void onReturnReadTerminalSettingResult(TerminalSettingItem arg0, String arg1) {
		log("[onReturnReadTerminalSettingResult]");
		controller.onReturnReadTerminalSettingResult(CurrencyTable.convert(arg0), arg1);

	}

	@Override
	public void onTransactionResultReceived(TransactionResult arg0) {
		log("[onReturnTransactionResult]");
		// A new empty table is built on every call, so the controller always receives a non-null
		// table with no entries from this method.
		Hashtable<String, String> nullTable = new Hashtable<String, String>();
		EmvSwipeController2.TransactionResult2 transResult = null;
		// Maps each listed TransactionResult to the TransactionResult2 constant with the same
		// name; results without a case reach the default and return with no call.
		switch (arg0) {
		case APPLICATION_BLOCKED:
			transResult = EmvSwipeController2.TransactionResult2.APPLICATION_BLOCKED;
			break;
		case APPROVED:
			transResult = EmvSwipeController2.TransactionResult2.APPROVED;
			break;
		case CANCELED_OR_TIMEOUT:
			transResult = EmvSwipeController2.TransactionResult2.CANCELED_OR_TIMEOUT;
			break;
		case CAPK_FAIL:
			transResult = EmvSwipeController2.TransactionResult2.CAPK_FAIL;
			break;
		case CARD_BLOCKED:
			transResult = EmvSwipeController2.TransactionResult2.CARD_BLOCKED;
			break;
		case CARD_NOT_SUPPORTED:
					transResult = EmvSwipeController2.TransactionResult2.CARD_NOT_SUPPORTED;
			break;
		case CONDITION_NOT_SATISFIED:
			transResult = EmvSwipeController2.TransactionResult2.CONDITION_NOT_SATISFIED;
			break;
		case DECLINED:
			transResult = EmvSwipeController2.TransactionResult2.DECLINED;
			break;
		case DEVICE_ERROR:
			transResult = EmvSwipeController2.TransactionResult2.DEVICE_ERROR;
			break;
		case ICC_CARD_REMOVED:
			transResult = EmvSwipeController2.TransactionResult2.ICC_CARD_REMOVED;
			break;
		case INVALID_ICC_DATA:
			transResult = EmvSwipeController2.TransactionResult2.INVALID_ICC_DATA;
			break;
		case MISSING_MANDATORY_DATA:
			transResult = EmvSwipeController2.TransactionResult2.MISSING_MANDATORY_DATA;
			break;
		case NOT_ACCEPTED:
			transResult = EmvSwipeController2.TransactionResult2.APPROVED;
			return;
		case NOT_ICC:
			transResult = EmvSwipeController2.TransactionResult2.NOT_ICC;
			break;
		case NO_EMV_APPS:
			transResult = EmvSwipeController2.TransactionResult2.NO_EMV_APPS;
			break;
		case TERMINATED:
			transResult = EmvSwipeController2.TransactionResult2.TERMINATED;
			break;
		case CANCELED:
			transResult = EmvSwipeController2.TransactionResult2.CANCELED;
			break;
		case TIMEOUT:
			transResult = EmvSwipeController2.TransactionResult2.TIMEOUT;
			break;
		default:
			return;
		}
		controller.onReturnTransactionResult(transResult, nullTable);

	}

	/**
	 * Uses the same name-for-name mapping as onTransactionResultReceived, but forwards the string
	 * argument through onReturnTransactionAuthCode and builds no table. The two switches are
	 * separate, so a mapping change in one has to be repeated in the other.
	 */
	@Override
	public void onTransactionResultWithData(TransactionResult arg0, String arg1) {
		log("[onReturnTransactionResult]");
		EmvSwipeController2.TransactionResult2 transResult = null;
		switch (arg0) {
		case APPLICATION_BLOCKED:
			transResult = EmvSwipeController2.TransactionResult2.APPLICATION_BLOCKED;
			break;
		case APPROVED:
			transResult = EmvSwipeController2.TransactionResult2.APPROVED;
			break;
		case CANCELED_OR_TIMEOUT:
			transResult = EmvSwipeController2.TransactionResult2.CANCELED_OR_TIMEOUT;
			break;
		case CAPK_FAIL:
			transResult = EmvSwipeController2.TransactionResult2.CAPK_FAIL;
			break;
		case CARD_BLOCKED:
			transResult = EmvSwipeController2.TransactionResult2.CARD_BLOCKED;
			break;
		case CARD_NOT_SUPPORTED:
					transResult = EmvSwipeController2.TransactionResult2.CARD_NOT_SUPPORTED;
			break;
		case CONDITION_NOT_SATISFIED:
			transResult = EmvSwipeController2.TransactionResult2.CONDITION_NOT_SATISFIED;
			break;
		case DECLINED:
			transResult = EmvSwipeController2.TransactionResult2.DECLINED;
			break;
		case DEVICE_ERROR:
			transResult = EmvSwipeController2.TransactionResult2.DEVICE_ERROR;
			break;
		case ICC_CARD_REMOVED:
			transResult = EmvSwipeController2.TransactionResult2.ICC_CARD_REMOVED;
			break;
		case INVALID_ICC_DATA:
			transResult = EmvSwipeController2.TransactionResult2.INVALID_ICC_DATA;
			break;
		case MISSING_MANDATORY_DATA:
			transResult = EmvSwipeController2.TransactionResult2.MISSING_MANDATORY_DATA;
			break;
		case NOT_ACCEPTED:
			transResult = EmvSwipeController2.TransactionResult2.APPROVED;
			return;
		case NOT_ICC:
			transResult = EmvSwipeController2.TransactionResult2.NOT_ICC;
			break;
		case NO_EMV_APPS:
			transResult = EmvSwipeController2.TransactionResult2.NO_EMV_APPS;
			break;
		case TERMINATED:
			transResult = EmvSwipeController2.TransactionResult2.TERMINATED;
			break;
		case CANCELED:
			transResult = EmvSwipeController2.TransactionResult2.CANCELED;
			break;
		case TIMEOUT:
			transResult = EmvSwipeController2.TransactionResult2.TIMEOUT;
			break;
		default:
			return;
		}
		controller.onReturnTransactionAuthCode(transResult, arg1);

	}

	/**
	 * The terminal settings table is converted by CurrencyTable.toReadResult, the helper also used
	 * for AID reads, and its log tag is the same as that of onReturnReadTerminalSettingResult.
	 */
	@Override
	public void onTerminalSettingsRead(Hashtable<String, Object> arg0) {
		log("[onReturnReadTerminalSettingResult]");
		controller.notifyReadTerminalSettingsResult(CurrencyTable.toReadResult(arg0));
	}

	/**
	 * A single updated TerminalSettingItem is converted and forwarded through
	 * onReturnUpdateTerminalSettingResult.
	 */
	@Override
	public void onTerminalSettingUpdated(TerminalSettingItem arg0) {
		log("[onReturnUpdateTerminalSettingResult]");
		controller.onReturnUpdateTerminalSettingResult(CurrencyTable.convert(arg0));
	}

	/**
	 * The triple, quad, pair and state-change callbacks have empty bodies and forward nothing.
	 */
	@Override
	public void onTripleResultReceived(boolean arg0, String arg1, String arg2) {
	}

	@Override
	public void onTripleReceived(String arg0, String arg1, String arg2) {
	}

	@Override
	public void onQuadReceived(String arg0, String arg1, String arg2, String arg3) {
	}

	@Override
	public void onPairReceived(String arg0, String arg1) {
	}

	@Override
	public void onStateChanged(boolean arg0) {
	}

	@Override
	public void onEnabledChanged(boolean arg0) {
	}

	@Override
	public void onReadyChanged(boolean arg0) {
	}

	/**
	 * Wi-Fi and GPRS settings results, both updates and reads, are ignored, so the controller gets
	 * no network settings from this class.
	 */
	@Override
	public void onReturnUpdateWiFiSettingsResult(boolean arg0,
			Hashtable<String, TerminalSettingItem> arg1) {
	}

	@Override
	public void onReturnUpdateGprsSettingsResult(boolean arg0,
			Hashtable<String, TerminalSettingItem> arg1) {
	}

	@Override
	public void onReturnReadWiFiSettingsResult(boolean arg0,
			Hashtable<String, Object> arg1) {
	}

	/**
	 * The text and prompt callbacks from here to onPromptUpdated have empty bodies; none of their
	 * strings reach the controller.
	 */
	@Override
	public void onResultTextReceived(String arg0) {
	}

	@Override
	public void onErrorTextReceived(String arg0) {
	}

	@Override
	public void onStatusTextChanged(boolean arg0, String arg1) {

	}

	@Override
	public void onPromptReceived(boolean arg0, String arg1) {
	}

	@Override
	public void onPromptUpdated(boolean arg0, String arg1) {
	}

	/**
	 * The random value, PAN confirmation and display settings callbacks from here only log; their
	 * arguments are not used.
	 */
	@Override
	public void onRandomReceived(String arg0) {
		log("[onReturnRandom]");

	}

	@Override
	public void onPanConfirmRequested() {
		log("[onRequestPanConfirm]");
	}

	@Override
	public void onPanConfirmResult(boolean arg0) {
		log("[onReturnPanConfirmResult]");

	}

	@Override
	public void onDisplaySettingsReadResult(boolean arg0, String arg1, String arg2, int arg3,
			String arg4) {
		log("[onReturnReadDisplaySettingsResult]");
	}

	@Override
	public void onDisplaySettingsResult(boolean arg0, String arg1) {
		log("[onReturnUpdateDisplaySettingsResult]");

	}

	/**
	 * The remaining callbacks to the end of the class, including the VirtuCrypt command results,
	 * the named flag and the operation key result, are ignored or only logged.
	 */
	@Override
	public void onFourValueResult(boolean arg0, String arg1, String arg2, int arg3) {

	}

	@Override
	public void onReturnVirtuCryptPEDICommandResult(boolean arg0, Hashtable<String, String> arg1) {

	}

	@Override
	public void onReturnVirtuCryptPEDKCommandResult(boolean arg0, Hashtable<String, String> arg1) {

	}

	@Override
	public void onNamedFlagReceived(String arg0, boolean arg1) {

	}

	@Override
	public void onReturnEncryptDecryptOpKeyResult(boolean arg0, String arg1, String arg2, int arg3,
			int arg4, String arg5) {
		log("[onReturnEncryptDecryptOpKeyResult]");

	}

	@Override
	public void onDeviceDisplayingPrompt() {
	}

}
