/*
 * Adapts device-layer callbacks into calls on a BBDeviceController. Most methods forward their
 * arguments unchanged. Others first convert EmvSwipeController2 enums or raw tables into the
 * controller's types through ApiTypeConverter. Four deprecated callbacks are empty, so those
 * events stop here. The one piece of state is a cached device-info table. It holds a device-info
 * report that lacks an EMV KSN until onReturnDeviceInfoExtra delivers the rest, and the two are
 * then merged into a single handleDeviceInfo call.
 */
package com.bbpos.bbdevice;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

final class DeviceEventForwarder implements DeviceCommunicator.DeviceListener {
	/**
	 * Every forwarded event goes to this controller; it is set once in the constructor and never
	 * reassigned here.
	 */
	private BBDeviceController controller;
	/**
	 * Starts as an empty table, not null, so an extra-info event that arrives before any device
	 * info is still forwarded, merged with nothing. It is set to null once a merge has been sent,
	 * and after that further extra-info events are ignored until another incomplete report is
	 * cached.
	 */
	private Hashtable<String, String> cachedDeviceInfo = new Hashtable<String, String>();
	
	protected DeviceEventForwarder(BBDeviceController controller) {
		this.controller = controller;
	}
	
	/**
	 * This, onTerminalInfo, onSessionInfo and onSessionStatus are deliberately empty, so the
	 * controller never learns of these events from this class.
	 */
	@Deprecated
	@Override
	public void onOperationResult(EmvSwipeController2.OperationResult result, String message) { }
	@Override
	public void onDeviceReady() {
		controller.handleDeviceReady();
	}
	@Deprecated
	@Override
	public void onTerminalInfo(String info) { }
	@Deprecated
	@Override
	public void onSessionInfo(String info) { }
	@Deprecated
	@Override
	public void onSessionStatus(String status) { }
	@Override
	public void onRequestOperationEnd() {
		controller.handleRequestOperationEnd();
	}
	/**
	 * Deprecated but still forwarded, unlike the empty deprecated callbacks above.
	 */
	@Deprecated
	@Override
	public void onRequestStopCheckCard() {
		controller.handleRequestStopCheckCard();
	}
	@Deprecated
	@Override
	public void onRequestCheckCardStart() {
		// The argument is fixed to true, so the controller cannot tell from this path what flag
		// the device side intended.
		controller.handleCheckCardStart(true);
	}
	@Override
	public void onDeviceHere(boolean isHere) {
		controller.handleDeviceHere(isHere);
	}
	@Override
	public void onDeviceReset(boolean isSuccess, BBDeviceController.DeviceResetReason reason) {
		controller.handleDeviceReset(isSuccess, reason);
	}
	@Override
	public void onDeviceResetAlert(int remainingTime) {
		controller.handleDeviceResetAlert(remainingTime);
	}
	@Override
	public void onEnterStandbyMode() {
		controller.handleEnterStandbyMode();
	}
	@Override
	public void onPowerButtonPressed() {
		controller.handlePowerButtonPressed();
	}
	@Override
	public void onPowerConnected(BBDeviceController.PowerSource powerSource, BBDeviceController.BatteryStatus batteryStatus) {
		controller.handlePowerConnected(powerSource, batteryStatus);
	}
	@Override
	public void onPowerDisconnected(BBDeviceController.PowerSource powerSource) {
		controller.handlePowerDisconnected(powerSource);
	}
	@Override
	public void onPowerDown() {
		controller.handlePowerDown();
	}
	@Override
	public void onRequestAmountConfirm(Hashtable<String, String> data) {
		controller.handleRequestAmountConfirm(data);
	}
	@Override
	public void onRequestClearDisplay() {
		controller.handleRequestClearDisplay();
	}
	@Override
	public void onRequestFinalConfirm() {
		controller.handleRequestFinalConfirm();
	}
	@Override
	public void onRequestManualPanEntry(BBDeviceController.ManualPanEntryType entryType) {
		controller.handleRequestManualPanEntry(entryType);
	}
	@Override
	public void onRequestOnlineProcess(String tlv) {
		controller.handleRequestOnlineProcess(tlv);
	}
	@Override
	public void onRequestSelectAccountType() {
		controller.handleRequestSelectAccountType();
	}
	@Override
	public void onRequestSelectApplication(ArrayList<String> applications) {
		controller.handleRequestSelectApplication(applications);
	}
	@Override
	public void onRequestSetAmount() {
		controller.handleRequestSetAmount();
	}
	@Override
	public void onRequestStartEmv() {
		controller.handleRequestStartEmv();
	}
	@Override
	public void onRequestTerminalTime() {
		controller.handleRequestTerminalTime();
	}
	@Override
	public void onReturnBatchData(String tlv) {
		controller.handleBatchData(tlv);
	}
	@Override
	public void onReturnCAPKList(List<AdviceResult> capks) {
		// Builds a new list in the same order as the input, converting each AdviceResult to a
		// CAPK. An empty input gives an empty list, which is still passed on.
		List<CAPK> capkList = new ArrayList<CAPK>();
		for (int i=0;i<capks.size();i++) {
			capkList.add(ApiTypeConverter.toCapk(capks.get(i)));
		}
		
		controller.handleCapkList(capkList);
	}
	@Override
	public void onReturnCAPKLocation(String location) {
		controller.handleCapkLocation(location);
	}
	@Override
	public void onReturnCancelCheckCardResult(boolean isSuccess) {
		controller.handleCancelCheckCardResult(isSuccess);
	}
	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
		// The "emvKsn" entry decides completeness. A missing key and an empty string are both
		// treated as absent.
		String formatID = deviceInfo.get("emvKsn");
		
		// Device info without an EMV KSN is held until the extra info arrives
		if(formatID == null || formatID.equals("")){
			// This stores a reference to the caller's table, not a copy, and replaces any earlier
			// cached report that was never completed. If two incomplete reports arrive before one
			// extra-info event, only the second is merged.
			cachedDeviceInfo = deviceInfo;
			controller.handleIncompleteDeviceInfo();
		}
		else{
			// Complete reports bypass the cache entirely and leave it unchanged, so a stale
			// incomplete report can still be merged by a later extra-info event.
			controller.handleDeviceInfo(deviceInfo);
		}
	}
	@Override
	public void onReturnEmvCardDataResult(boolean isSuccess, String tlv) {
		controller.handleEmvCardDataResult(isSuccess, tlv);
	}
	@Override
	public void onReturnEmvCardNumber(boolean isSuccess, String cardNumber) {
		controller.handleEmvCardNumber(isSuccess, cardNumber);
	}
	@Override
	public void onReturnEmvReport(String tlv) {
		controller.handleEmvReport(tlv);
	}
	@Override
	public void onReturnEmvReportList(Hashtable<String, String> data) {
		controller.handleEmvReportList(data);
	}
	@Override
	public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data) {
		controller.handleEncryptDataResult(isSuccess, data);
	}
	@Override
	public void onReturnEncryptPinResult(boolean isSuccess, Hashtable<String, String> data) {
		controller.handleEncryptPinResult(isSuccess, data);
	}
	@Override
	public void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> data) {
		controller.handleNfcDataExchangeResult(isSuccess, data);
	}
	@Override
	public void onReturnPowerOffIccResult(boolean isSuccess) {
		controller.handlePowerOffIccResult(isSuccess);
	}
	@Override
	public void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength) {
		controller.handlePowerOnIccResult(isSuccess, ksn, atr, atrLength);
	}
	@Override
	public void onReturnReadAIDResult(Hashtable<String, Object> data) {
		// onReturnAidInfo uses the same conversion and handler, so the controller cannot tell
		// which device callback produced the result.
		controller.handleReadAidResult(ApiTypeConverter.toSortedParameterMap(data));
	}
	@Override
	public void onReturnReversalData(String tlv) {
		controller.handleReversalData(tlv);
	}
	@Override
	public void onReturnUpdateAIDResult(Hashtable<String, Object> data) {
		// The update result is converted with toSortedSimpleMap rather than the parameter-map
		// conversion used for read results, so the two reach the controller in different shapes.
		controller.handleUpdateAidResult(ApiTypeConverter.toSortedSimpleMap(data));
	}
	@Override
	public void onReturnUpdateCAPKResult(boolean isSuccess) {
		controller.handleUpdateCapkResult(isSuccess);
	}
	@Override
	public void onReturnUpdateTerminalSettingsResult(Hashtable<String, EmvSwipeController2.TerminalSettingStatus> data) {
		controller.handleUpdateTerminalSettingsResult(ApiTypeConverter.toTerminalSettingStatusTable(data));
	}
	@Override
	public void onSessionInitialized() {
		controller.handleSessionInitialized();
	}
	@Override
	public void onUsbConnected() {
		controller.handleUsbConnected();
	}
	@Override
	public void onUsbDisconnected() {
		controller.handleUsbDisconnected();
	}
	@Override
	public void onRequestConfirm(boolean isSuccess, String message) {
		controller.handleRequestConfirm(isSuccess, message);
	}
	@Override
	public void onRequestPinEntryResult(boolean isSuccess, String message) {
		controller.handlePinEntryResult(isSuccess, message);
	}
	@Override
	public void onRequestSessionInit() {
		controller.handleRequestSessionInit();
	}
	@Override
	public void onRequestEmvCancel() {
		controller.handleRequestEmvCancel();
	}
	@Override
	public void onRequestCancel() {
		controller.handleRequestCancel();
	}
	/**
	 * The device-side reason is translated into the audio auto-config error type before
	 * forwarding.
	 */
	@Override
	public void onUnavailable(EmvSwipeController2.UnavailableReason reason) {
		controller.handleUnavailable(ApiTypeConverter.toAudioAutoConfigError(reason));
	}
	@Override
	public void onRequestSelectApplicationList(String[] applications) {
		controller.handleSelectApplicationList(applications);
	}
	@Override
	public void onReturnBytes(byte[] data) {
		controller.handleBytes(data);
	}
	@Override
	public void onRequestAmountValue(double amount) {
		controller.handleAmountValue(amount);
	}
	@Override
	public void onReturnAidInfo(Hashtable<String, Object> data) {
		controller.handleReadAidResult(ApiTypeConverter.toSortedParameterMap(data));
	}
	@Override
	public void onReturnApduResult(boolean isSuccess, String apdu) {
		// Wraps the single APDU string under the key "apdu" so it shares handleApduResult with
		// onReturnApduWithLength. Tables from this path never contain "apduLength".
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("apdu", apdu);
		controller.handleApduResult(isSuccess, data);
	}
	@Override
	public void onBatteryStatus(EmvSwipeController2.BatteryLevel batteryLevel) {
		controller.handleBatteryStatus(ApiTypeConverter.toBatteryStatus(batteryLevel));
	}
	@Override
	public void onReturnDataBytes(byte[] data) {
		controller.handleDataBytes(data);
	}
	@Override
	public void onRequestAudio() {
		controller.handleRequestAudio();
	}
	@Override
	public void onReturnStringData(String data) {
		controller.handleStringData(data);
	}
	@Override
	public void onError(EmvSwipeController2.DeviceErrorCode errorCode, String message) {
		// The device error code is mapped to the controller's error type. The message is passed
		// through unchanged.
		controller.handleError(ApiTypeConverter.toError(errorCode), message);
	}
	@Override
	public void onReturnConfigResult(boolean isSuccess, Hashtable<String, String> data) {
		controller.handleConfigResult(isSuccess, data);
	}
	@Override
	public void onReturnDeviceInfoExtra(Hashtable<String, String> extraInfo) {
		// A null cache means the last incomplete report was already completed, so this extra info
		// is dropped without notifying the controller.
		if(cachedDeviceInfo != null){
			Hashtable<String, String> info = new Hashtable<String, String>();
			info.putAll(cachedDeviceInfo);
			// Extra info is added second, so it wins on duplicate keys. For example, cached
			// {"a":"1","b":"2"} plus extra {"b":"3","c":"4"} gives {"a":"1","b":"3","c":"4"}.
			// Hashtable rejects null keys and values, so putAll throws if either table contains
			// one.
			info.putAll(extraInfo);
			
			controller.handleDeviceInfo(info);
			// Clearing after delivery stops a repeated extra-info event from sending the same
			// merged report twice.
			cachedDeviceInfo = null;
		}
	}
	@Override
	public void onDisplayText(EmvSwipeController2.DisplayMessage displayMessage, String text) {
		controller.handleDisplayText(ApiTypeConverter.toDisplayText(displayMessage), text);
	}
	@Override
	public void onReturnString(String data) {
		controller.handleString(data);
	}
	@Override
	public void onReturnApduWithLength(boolean isSuccess, String apdu, int apduLength) {
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("apdu", apdu);
		// The int length is autoboxed to an Integer, which is why the shared table is typed
		// Hashtable<String, Object>.
		data.put("apduLength", apduLength);
		controller.handleApduResult(isSuccess, data);
	}
	@Override
	public void onReturnBytesNoTag(byte[] data) {
		controller.handleBytesNoTag(data);
	}
	@Override
	public void onReturnAdvice(AdviceResult advice) {
		// A single advice result goes through the same CAPK conversion used for each element of
		// the CAPK list.
		controller.handleAdvice(ApiTypeConverter.toCapk(advice));
	}
	@Override
	public void onSwipeResult(EmvSwipeController2.SwipeResult swipeResult, Hashtable<String, String> data) {
		// Swipe outcomes are reported to the controller as check-card results, using the converted
		// result type.
		controller.handleCheckCardResult(ApiTypeConverter.toCheckCardResult(swipeResult), data);
	}
	@Override
	public void onRequestSelectAidList(String[] aids) {
		controller.handleSelectAidList(aids);
	}
	@Override
	public void onCardDetection(EmvSwipeController2.CardDetectionState state, Hashtable<String, Object> data) {
		// Card-detection states are routed to the NFC detect-card handler, and the data table is
		// passed through unconverted.
		controller.handleNfcDetectCardResult(ApiTypeConverter.toNfcDetectCardResult(state), data);
	}
	@Override
	public void onReturnTerminalSettingString(EmvSwipeController2.TerminalSettingStatus status, String value) {
		controller.handleTerminalSettingString(ApiTypeConverter.toTerminalSettingStatus(status), value);
	}
	@Override
	public void onTransactionResultString(EmvSwipeController2.TransactionResult2 result, String message) {
		// onTransactionResultString and onTransactionResultTable share the same result conversion
		// but reach different controller handlers. One carries a message and the other a data
		// table.
		controller.handleTransactionResult(ApiTypeConverter.toTransactionResult(result), message);
	}
	@Override
	public void onTransactionResultTable(EmvSwipeController2.TransactionResult2 result, Hashtable<String, String> data) {
		controller.handleTransactionResultTable(ApiTypeConverter.toTransactionResult(result), data);
	}
	@Override
	public void onTerminalSettingStatus(EmvSwipeController2.TerminalSettingStatus status) {
		controller.handleTerminalSettingStatus(ApiTypeConverter.toTerminalSettingStatus(status));
	}
	@Override
	public void onCardInputMode(EmvSwipeController2.CardInputMode mode) {
		controller.handleCardInputMode(ApiTypeConverter.toCheckCardMode(mode));
	}
	@Override
	public void onReturnTagValues(Hashtable<Integer, String> tagValues) {
		controller.handleTagValues(tagValues);
	}
	@Override
	public void onReturnBoolean(boolean value) {
		controller.handleBooleanResult(value);
	}
	@Override
	public void onReturnBooleanTable(boolean isSuccess, Hashtable<String, String> data) {
		controller.handleBooleanTableResult(isSuccess, data);
	}
	@Override
	public void onSessionError(EmvSwipeController2.SessionError sessionError, String message) {
		controller.handleSessionError(ApiTypeConverter.toSessionError(sessionError), message);
	}
	@Override
	public void onVasResult(EmvSwipeController2.VasStatus vasStatus, Hashtable<String, Object> data) {
		// The VAS status is converted, while the data table goes through as received.
		controller.handleVasResult(ApiTypeConverter.toVasResult(vasStatus), data);
	}
		
	
}
