/*
 * Converts values between the public BBDeviceController types and the internal EmvSwipeController2
 * types, in both directions. Every converter is a static method with no shared state; a null
 * argument gives null, and a constant not listed in a switch falls to the default and also gives
 * null. Methods named toInternal turn public values into internal ones, and the rest turn internal
 * results into public ones; check card mode is the only enum with a converter each way. Most
 * constants pair with a public constant of the same name, but some internal constants collapse
 * onto one public constant, so those conversions cannot be reversed. The table helpers at the end
 * walk Hashtable keys in sorted order and swap internal terminal setting statuses for public ones.
 */
package com.bbpos.bbdevice;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * Only static methods and no fields, so no call depends on an earlier one. Being final and
 * package-private, it is reachable only from code in com.bbpos.bbdevice.
 */
final class ApiTypeConverter {

	// CAPK
	static AdviceResult toCapk(CAPK internalCapk) {
		// Returns null for null rather than an empty result, so callers must check the return
		// before reading fields.
		if (internalCapk == null) {
			return null;
		}
		// A fresh object is built on each call, and its seven fields are plain assignments with no
		// conversion or check. Any field value that is an object is the same instance in both
		// results.
		AdviceResult returnCapk = new AdviceResult();
		returnCapk.checksum = internalCapk.checksum;
		returnCapk.exponent = internalCapk.exponent;
		returnCapk.index = internalCapk.index;
		returnCapk.location = internalCapk.location;
		returnCapk.modulus = internalCapk.modulus;
		returnCapk.rid = internalCapk.rid;
		returnCapk.size = internalCapk.size;
		return returnCapk;
	}

	/**
	 * Exact inverse of toCapk over the same seven fields, so toInternalCapk(toCapk(c)) yields a
	 * new CAPK whose fields hold the same values as c.
	 */
	static CAPK toInternalCapk(AdviceResult capk) {
		if (capk == null) {
			return null;
		}
		CAPK internalCapk = new CAPK();
		internalCapk.checksum = capk.checksum;
		internalCapk.exponent = capk.exponent;
		internalCapk.index = capk.index;
		internalCapk.location = capk.location;
		internalCapk.modulus = capk.modulus;
		internalCapk.rid = capk.rid;
		internalCapk.size = capk.size;
		return internalCapk;
	}

	// key source
	static EmvSwipeController2.InternalKeySource toInternalKeySource(
			BBDeviceController.EncryptionKeySource keySource) {
		// A Java switch on a null enum reference throws NullPointerException, so this guard is
		// what lets null pass through as null; each converter below repeats it for the same
		// reason.
		if (keySource == null) {
			return null;
		}

		// All six key sources map to the internal constant of the same name.
		switch (keySource) {
			case BOTH:
				return EmvSwipeController2.InternalKeySource.BOTH;
			case BY_DEVICE_16_BYTES_RANDOM_NUMBER:
				return EmvSwipeController2.InternalKeySource.BY_DEVICE_16_BYTES_RANDOM_NUMBER;
			case BY_DEVICE_8_BYTES_RANDOM_NUMBER:
				return EmvSwipeController2.InternalKeySource.BY_DEVICE_8_BYTES_RANDOM_NUMBER;
			case BY_SERVER_16_BYTES_WORKING_KEY:
				return EmvSwipeController2.InternalKeySource.BY_SERVER_16_BYTES_WORKING_KEY;
			case BY_SERVER_8_BYTES_WORKING_KEY:
				return EmvSwipeController2.InternalKeySource.BY_SERVER_8_BYTES_WORKING_KEY;
			case STORED_IN_DEVICE_16_BYTES_KEY:
				return EmvSwipeController2.InternalKeySource.STORED_IN_DEVICE_16_BYTES_KEY;
			// Reached only by a public constant with no case above. The caller then gets null,
			// exactly as for a null argument, so a null result does not show which of the two
			// happened.
			default:
				return null;
		}
	}

	// key usage
	static EmvSwipeController2.InternalKeyUsage toInternalKeyUsage(
			BBDeviceController.EncryptionKeyUsage keyUsage) {
		if (keyUsage == null) {
			return null;
		}

		// Three usages, each mapped by name; any other value gives null.
		switch (keyUsage) {
			case TAK:
				return EmvSwipeController2.InternalKeyUsage.TAK;
			case TEK:
				return EmvSwipeController2.InternalKeyUsage.TEK;
			case TPK:
				return EmvSwipeController2.InternalKeyUsage.TPK;
			default:
				return null;
		}
	}

	// encryption method
	static EmvSwipeController2.InternalEncryptionMethod toInternalEncryptionMethod(
			BBDeviceController.EncryptionMethod encryptionMethod) {
		if (encryptionMethod == null) {
			return null;
		}

		// Nine methods, each mapped by name. For example, AES_CMAC becomes
		// InternalEncryptionMethod.AES_CMAC, while a public constant missing here would reach the
		// default and give null.
		switch (encryptionMethod) {
			case AES_CBC:
				return EmvSwipeController2.InternalEncryptionMethod.AES_CBC;
			case AES_ECB:
				return EmvSwipeController2.InternalEncryptionMethod.AES_ECB;
			case AES_CMAC:
				return EmvSwipeController2.InternalEncryptionMethod.AES_CMAC;
			case MAC_ANSI_X9_19:
				return EmvSwipeController2.InternalEncryptionMethod.MAC_ANSI_X9_19;
			case MAC_ANSI_X9_9:
				return EmvSwipeController2.InternalEncryptionMethod.MAC_ANSI_X9_9;
			case MAC_METHOD_1:
				return EmvSwipeController2.InternalEncryptionMethod.MAC_METHOD_1;
			case MAC_METHOD_2:
				return EmvSwipeController2.InternalEncryptionMethod.MAC_METHOD_2;
			case TDES_CBC:
				return EmvSwipeController2.InternalEncryptionMethod.TDES_CBC;
			case TDES_ECB:
				return EmvSwipeController2.InternalEncryptionMethod.TDES_ECB;
			default:
				return null;
		}
	}

	// padding method
	static EmvSwipeController2.InternalPaddingMethod toInternalPaddingMethod(
			BBDeviceController.EncryptionPaddingMethod paddingMethod) {
		if (paddingMethod == null) {
			return null;
		}

		// Only PKCS7 and ZERO_PADDING have internal counterparts; any other padding value gives
		// null.
		switch (paddingMethod) {
			case PKCS7:
				return EmvSwipeController2.InternalPaddingMethod.PKCS7;
			case ZERO_PADDING:
				return EmvSwipeController2.InternalPaddingMethod.ZERO_PADDING;
			default:
				return null;
		}
	}

	// transaction type
	static EmvSwipeController2.InternalTransactionType toInternalTransactionType(
			BBDeviceController.TransactionType transactionType) {
		if (transactionType == null) {
			return null;
		}

		// Eight transaction types, each mapped by name.
		switch (transactionType) {
			case CASHBACK:
				return EmvSwipeController2.InternalTransactionType.CASHBACK;
			case GOODS:
				return EmvSwipeController2.InternalTransactionType.GOODS;
			case INQUIRY:
				return EmvSwipeController2.InternalTransactionType.INQUIRY;
			case PAYMENT:
				return EmvSwipeController2.InternalTransactionType.PAYMENT;
			case REFUND:
				return EmvSwipeController2.InternalTransactionType.REFUND;
			case CASH:
				return EmvSwipeController2.InternalTransactionType.CASH;
			case SERVICES:
				return EmvSwipeController2.InternalTransactionType.SERVICES;
			case TRANSFER:
				return EmvSwipeController2.InternalTransactionType.TRANSFER;
			default:
				return null;
		}
	}

	// check card mode
	static EmvSwipeController2.InternalCheckCardMode toInternalCheckCardMode(
			BBDeviceController.CheckCardMode checkCardMode) {
		if (checkCardMode == null) {
			return null;
		}

		// Mirror of toCheckCardMode below, over the same nine constants.
		// toCheckCardMode(toInternalCheckCardMode(m)) returns m only for a constant listed in both
		// switches, so a mode added to one list must also be added to the other.
		switch (checkCardMode) {
			case INSERT:
				return EmvSwipeController2.InternalCheckCardMode.INSERT;
			case SWIPE:
				return EmvSwipeController2.InternalCheckCardMode.SWIPE;
			case SWIPE_OR_INSERT:
				return EmvSwipeController2.InternalCheckCardMode.SWIPE_OR_INSERT;
			case TAP:
				return EmvSwipeController2.InternalCheckCardMode.TAP;
			case SWIPE_OR_TAP:
				return EmvSwipeController2.InternalCheckCardMode.SWIPE_OR_TAP;
			case INSERT_OR_TAP:
				return EmvSwipeController2.InternalCheckCardMode.INSERT_OR_TAP;
			case SWIPE_OR_INSERT_OR_TAP:
				return EmvSwipeController2.InternalCheckCardMode.SWIPE_OR_INSERT_OR_TAP;
			case MANUAL_PAN_ENTRY:
				return EmvSwipeController2.InternalCheckCardMode.MANUAL_PAN_ENTRY;
			case QR_CODE:
				return EmvSwipeController2.InternalCheckCardMode.QR_CODE;
			default:
				return null;
		}
	}

	/**
	 * Reverse of toInternalCheckCardMode; the nine cases match it one for one.
	 */
	static BBDeviceController.CheckCardMode toCheckCardMode(
			EmvSwipeController2.InternalCheckCardMode checkCardMode) {
		if (checkCardMode == null) {
			return null;
		}

		switch (checkCardMode) {
			case INSERT:
				return BBDeviceController.CheckCardMode.INSERT;
			case SWIPE:
				return BBDeviceController.CheckCardMode.SWIPE;
			case SWIPE_OR_INSERT:
				return BBDeviceController.CheckCardMode.SWIPE_OR_INSERT;
			case TAP:
				return BBDeviceController.CheckCardMode.TAP;
			case SWIPE_OR_TAP:
				return BBDeviceController.CheckCardMode.SWIPE_OR_TAP;
			case INSERT_OR_TAP:
				return BBDeviceController.CheckCardMode.INSERT_OR_TAP;
			case SWIPE_OR_INSERT_OR_TAP:
				return BBDeviceController.CheckCardMode.SWIPE_OR_INSERT_OR_TAP;
			case MANUAL_PAN_ENTRY:
				return BBDeviceController.CheckCardMode.MANUAL_PAN_ENTRY;
			case QR_CODE:
				return BBDeviceController.CheckCardMode.QR_CODE;
			default:
				return null;
		}
	}

	// emv option
	static EmvSwipeController2.InternalEmvOption toInternalEmvOption(
			BBDeviceController.EmvOption emvOption) {
		if (emvOption == null) {
			return null;
		}

		// Only the two start options are mapped.
		switch (emvOption) {
			case START:
				return EmvSwipeController2.InternalEmvOption.START;
			case START_WITH_FORCE_ONLINE:
				return EmvSwipeController2.InternalEmvOption.START_WITH_FORCE_ONLINE;
			default:
				return null;
		}
	}

	// read ndef record
	static EmvSwipeController2.InternalReadNdefRecord toInternalReadNdefRecord(
			BBDeviceController.ReadNdefRecord readNdefRecord) {
		if (readNdefRecord == null) {
			return null;
		}

		// READ_1ST and READ_NEXT map by name; any other value gives null.
		switch (readNdefRecord) {
			case READ_1ST:
				return EmvSwipeController2.InternalReadNdefRecord.READ_1ST;
			case READ_NEXT:
				return EmvSwipeController2.InternalReadNdefRecord.READ_NEXT;
			default:
				return null;
		}
	}

	// audio auto config error
	static BBDeviceController.AudioAutoConfigError toAudioAutoConfigError(
			EmvSwipeController2.InternalAudioAutoConfigError internalError) {
		if (internalError == null) {
			return null;
		}

		// Only two internal audio configuration errors have a public counterpart; every other
		// internal value gives null.
		switch (internalError) {
			case INTERRUPTED:
				return BBDeviceController.AudioAutoConfigError.INTERRUPTED;
			case PHONE_NOT_SUPPORTED:
				return BBDeviceController.AudioAutoConfigError.PHONE_NOT_SUPPORTED;
			default:
				return null;
		}
	}

	// battery status
	static BBDeviceController.BatteryStatus toBatteryStatus(
			EmvSwipeController2.InternalBatteryStatus internalStatus) {
		if (internalStatus == null) {
			return null;
		}

		// Two battery levels are reported; any other internal status becomes null, not a public
		// value.
		switch (internalStatus) {
			case CRITICALLY_LOW:
				return BBDeviceController.BatteryStatus.CRITICALLY_LOW;
			case LOW:
				return BBDeviceController.BatteryStatus.LOW;
			default:
				return null;
		}
	}

	// error
	static BBDeviceController.Error toError(
			EmvSwipeController2.InternalError internalError) {
		if (internalError == null) {
			return null;
		}

		// Not one to one: several internal input errors share a public constant, so the public
		// error can be less specific than the internal one.
		switch (internalError) {
			case CASHBACK_NOT_SUPPORTED:
				return BBDeviceController.Error.CASHBACK_NOT_SUPPORTED;
			case CMD_NOT_AVAILABLE:
				return BBDeviceController.Error.CMD_NOT_AVAILABLE;
			case COMM_ERROR:
				return BBDeviceController.Error.COMM_ERROR;
			case DEVICE_BUSY:
				return BBDeviceController.Error.DEVICE_BUSY;
			case FAIL_TO_START_AUDIO:
				return BBDeviceController.Error.FAIL_TO_START_AUDIO;
			case INPUT_INVALID:
				return BBDeviceController.Error.INPUT_INVALID;
			// INPUT_INVALID_FORMAT, INPUT_OUT_OF_RANGE and INPUT_ZERO_VALUES all return
			// INPUT_INVALID, so public callers cannot tell these three apart.
			case INPUT_INVALID_FORMAT:
				return BBDeviceController.Error.INPUT_INVALID;
			case INPUT_OUT_OF_RANGE:
				return BBDeviceController.Error.INPUT_INVALID;
			case INPUT_ZERO_VALUES:
				return BBDeviceController.Error.INPUT_INVALID;
			case UNKNOWN:
				return BBDeviceController.Error.UNKNOWN;
			case VOLUME_WARNING_NOT_ACCEPTED:
				return BBDeviceController.Error.VOLUME_WARNING_NOT_ACCEPTED;
			case COMM_LINK_UNINITIALIZED:
				return BBDeviceController.Error.COMM_LINK_UNINITIALIZED;
			// The only case here whose public name differs from the internal one.
			case INVALID_FUNCTION_IN_CURRENT_MODE:
				return BBDeviceController.Error.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE;
			case USB_DEVICE_NOT_FOUND:
				return BBDeviceController.Error.USB_DEVICE_NOT_FOUND;
			case USB_DEVICE_PERMISSION_DENIED:
				return BBDeviceController.Error.USB_DEVICE_PERMISSION_DENIED;
			case USB_NOT_SUPPORTED:
				return BBDeviceController.Error.USB_NOT_SUPPORTED;
			case TAMPER:
				return BBDeviceController.Error.TAMPER;
			case INTEGRITY_CHECK_ERROR:
				return BBDeviceController.Error.INTEGRITY_CHECK_ERROR;
			default:
				return null;
		}
	}

	// display text
	static BBDeviceController.DisplayText toDisplayText(
			EmvSwipeController2.InternalDisplayText internalText) {
		if (internalText == null) {
			return null;
		}

		// Most texts keep their names; the cases below whose public names differ are the ones to
		// watch when either enum changes.
		switch (internalText) {
			case APPROVED:
				return BBDeviceController.DisplayText.APPROVED;
			case APPROVED_PLEASE_SIGN:
				return BBDeviceController.DisplayText.APPROVED_PLEASE_SIGN;
			case AUTHORISING:
				return BBDeviceController.DisplayText.AUTHORISING;
			case CALL_YOUR_BANK:
				return BBDeviceController.DisplayText.CALL_YOUR_BANK;
			case CARD_ERROR:
				return BBDeviceController.DisplayText.CARD_ERROR;
			case DECLINED:
				return BBDeviceController.DisplayText.DECLINED;
			case ENTER_AMOUNT:
				return BBDeviceController.DisplayText.ENTER_AMOUNT;
			case ENTER_PIN:
				return BBDeviceController.DisplayText.ENTER_PIN;
			case INCORRECT_PIN:
				return BBDeviceController.DisplayText.INCORRECT_PIN;
			case INSERT_CARD:
				return BBDeviceController.DisplayText.INSERT_CARD;
			case INSERT_OR_SWIPE_CARD:
				return BBDeviceController.DisplayText.INSERT_OR_SWIPE_CARD;
			case INSERT_SWIPE_OR_TRY_ANOTHER_CARD:
				return BBDeviceController.DisplayText.INSERT_SWIPE_OR_TRY_ANOTHER_CARD;
			// A prompt to insert or tap becomes the more general PRESENT_CARD.
			case INSERT_OR_TAP_CARD:
				return BBDeviceController.DisplayText.PRESENT_CARD;
			case LAST_PIN_TRY:
				return BBDeviceController.DisplayText.LAST_PIN_TRY;
			case MULTIPLE_CARDS_DETECTED:
				return BBDeviceController.DisplayText.MULTIPLE_CARDS_DETECTED;
			case NOT_ACCEPTED:
				return BBDeviceController.DisplayText.NOT_ACCEPTED;
			case PIN_OK:
				return BBDeviceController.DisplayText.PIN_OK;
			case PLEASE_WAIT:
				return BBDeviceController.DisplayText.PLEASE_WAIT;
			case PROCESSING:
				return BBDeviceController.DisplayText.PROCESSING;
			case REFER_TO_YOUR_PAYMENT_DEVICE:
				return BBDeviceController.DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE;
			case REMOVE_CARD:
				return BBDeviceController.DisplayText.REMOVE_CARD;
			case SELECT_ACCOUNT:
				return BBDeviceController.DisplayText.SELECT_ACCOUNT;
			// TAP_CARD_AGAIN becomes PRESENT_CARD_AGAIN, matching the renaming used for
			// INSERT_OR_TAP_CARD above.
			case TAP_CARD_AGAIN:
				return BBDeviceController.DisplayText.PRESENT_CARD_AGAIN;
			case TRANSACTION_TERMINATED:
				return BBDeviceController.DisplayText.TRANSACTION_TERMINATED;
			case TRY_AGAIN:
				return BBDeviceController.DisplayText.TRY_AGAIN;
			case USE_MAG_STRIPE:
				return BBDeviceController.DisplayText.USE_MAG_STRIPE;
			case NOT_ICC_CARD:
				return BBDeviceController.DisplayText.NOT_ICC_CARD;
			case CARD_INSERTED:
				return BBDeviceController.DisplayText.CARD_INSERTED;
			case CARD_REMOVED:
				return BBDeviceController.DisplayText.CARD_REMOVED;
			case NO_EMV_APPS:
				return BBDeviceController.DisplayText.NO_EMV_APPS;
			case TIMEOUT:
				return BBDeviceController.DisplayText.TIMEOUT;
			case APPLICATION_EXPIRED:
				return BBDeviceController.DisplayText.APPLICATION_EXPIRED;
			case FINAL_CONFIRM:
				return BBDeviceController.DisplayText.FINAL_CONFIRM;
			case SHOW_THANK_YOU:
				return BBDeviceController.DisplayText.SHOW_THANK_YOU;
			case PIN_TRY_LIMIT_EXCEEDED:
				return BBDeviceController.DisplayText.PIN_TRY_LIMIT_EXCEEDED;
			case CTL_NO_EMV_APPS:
				return BBDeviceController.DisplayText.CTL_NO_EMV_APPS;
			case CTL_APP_NOT_SUPPORTED:
				return BBDeviceController.DisplayText.CTL_APP_NOT_SUPPORTED;
			case CTL_TRANSACTION_LIMIT_EXCEEDED:
				return BBDeviceController.DisplayText.CTL_TRANSACTION_LIMIT_EXCEEDED;
			case INVALID_INPUT:
				return BBDeviceController.DisplayText.INVALID_INPUT;
			case TOO_MANY_TAPS:
				return BBDeviceController.DisplayText.TOO_MANY_TAPS;
			case INCORRECT_CARD_DATA:
				return BBDeviceController.DisplayText.CARD_IS_STILL_INSERTED;
			case ERROR_STATUS_WORD:
				return BBDeviceController.DisplayText.CARD_IS_STILL_INSERTED;
			case CARD_IS_STILL_INSERTED:
				return BBDeviceController.DisplayText.CARD_IS_STILL_INSERTED;
			default:
				return null;
		}
	}

	// check card results
	static BBDeviceController.CheckCardResult toCheckCardResult(
			EmvSwipeController2.InternalCheckCardResult internalResult) {
		if (internalResult == null) {
			return null;
		}

		// Not one to one: two internal magnetic stripe results share MSR, and NONE is renamed.
		switch (internalResult) {
			case BAD_SWIPE:
				return BBDeviceController.CheckCardResult.BAD_SWIPE;
			case INSERTED_CARD:
				return BBDeviceController.CheckCardResult.INSERTED_CARD;
			case MAG_HEAD_FAIL:
				return BBDeviceController.CheckCardResult.MAG_HEAD_FAIL;
			// MCR and TRACK2_ONLY, handled below, both return MSR, so a public caller cannot tell
			// a track 2 only read from any other stripe read.
			case MCR:
				return BBDeviceController.CheckCardResult.MSR;
			// NONE is reported to public callers as NO_CARD.
			case NONE:
				return BBDeviceController.CheckCardResult.NO_CARD;
			case NOT_ICC:
				return BBDeviceController.CheckCardResult.NOT_ICC;
			case TAP_CARD_DETECTED:
				return BBDeviceController.CheckCardResult.TAP_CARD_DETECTED;
			case TRACK2_ONLY:
				return BBDeviceController.CheckCardResult.MSR;
			case USE_ICC_CARD:
				return BBDeviceController.CheckCardResult.USE_ICC_CARD;
			case MANUAL_PAN_ENTRY:
				return BBDeviceController.CheckCardResult.MANUAL_PAN_ENTRY;
			default:
				return null;
		}
	}

	// terminal setting status
	static BBDeviceController.TerminalSettingStatus toTerminalSettingStatus(
			EmvSwipeController2.InternalTerminalSettingStatus internalStatus) {
		if (internalStatus == null) {
			return null;
		}

		// Eleven statuses, each mapped by name. The table helpers below call this for every status
		// value they convert.
		switch (internalStatus) {
			case LENGTH_INCORRECT:
				return BBDeviceController.TerminalSettingStatus.LENGTH_INCORRECT;
			case SUCCESS:
				return BBDeviceController.TerminalSettingStatus.SUCCESS;
			case TAG_NOT_FOUND:
				return BBDeviceController.TerminalSettingStatus.TAG_NOT_FOUND;
			case TLV_INCORRECT:
				return BBDeviceController.TerminalSettingStatus.TLV_INCORRECT;
			case BOOTLOADER_NOT_SUPPORT:
				return BBDeviceController.TerminalSettingStatus.BOOTLOADER_NOT_SUPPORT;
			case TAG_NOT_ALLOWED_TO_ACCESS:
				return BBDeviceController.TerminalSettingStatus.TAG_NOT_ALLOWED_TO_ACCESS;
			case USER_DEFINED_DATA_NOT_ENALBLED:
				return BBDeviceController.TerminalSettingStatus.USER_DEFINED_DATA_NOT_ENALBLED;
			case TAG_NOT_WRITTEN_CORRECTLY:
				return BBDeviceController.TerminalSettingStatus.TAG_NOT_WRITTEN_CORRECTLY;
			case INVALID_VALUE:
				return BBDeviceController.TerminalSettingStatus.INVALID_VALUE;
			case TAG_NOT_UPDATED:
				return BBDeviceController.TerminalSettingStatus.TAG_NOT_UPDATED;
			case UNKNOWN:
				return BBDeviceController.TerminalSettingStatus.UNKNOWN;
			default:
				return null;
		}
	}

	/**
	 * Builds a new table holding the same keys as internalTable, with each internal status
	 * replaced by its public counterpart; internalTable itself is not modified.
	 */
	static Hashtable<String, BBDeviceController.TerminalSettingStatus> toTerminalSettingStatusTable(
			Hashtable<String, EmvSwipeController2.InternalTerminalSettingStatus> internalTable) {
		Hashtable<String, BBDeviceController.TerminalSettingStatus> table =
				new Hashtable<String, BBDeviceController.TerminalSettingStatus>();
		Object[] keyArray = MapUtils.keySet(internalTable).toArray();
		// Keys are String, so the sort uses String natural order; for example keys "9F1A" and
		// "5F2A" are visited as "5F2A" then "9F1A".
		Arrays.sort(keyArray);
		for (Object key : keyArray) {
			// Hashtable.put throws NullPointerException for a null value, so an internal status
			// with no case in toTerminalSettingStatus makes this whole conversion throw instead of
			// storing null.
			table.put((String) key, toTerminalSettingStatus(internalTable.get(key)));
		}
		return table;
	}

	// transaction result
	static BBDeviceController.TransactionResult toTransactionResult(
			EmvSwipeController2.InternalTransactionResult internalResult) {
		if (internalResult == null) {
			return null;
		}

		// Each internal result has its own case here; CANCELED, TIMEOUT and CANCELED_OR_TIMEOUT
		// remain three separate public values.
		switch (internalResult) {
			case APPLICATION_BLOCKED:
				return BBDeviceController.TransactionResult.APPLICATION_BLOCKED;
			case APPROVED:
				return BBDeviceController.TransactionResult.APPROVED;
			case CANCELED_OR_TIMEOUT:
				return BBDeviceController.TransactionResult.CANCELED_OR_TIMEOUT;
			case CAPK_FAIL:
				return BBDeviceController.TransactionResult.CAPK_FAIL;
			case CARD_BLOCKED:
				return BBDeviceController.TransactionResult.CARD_BLOCKED;
			case CARD_NOT_SUPPORTED:
				return BBDeviceController.TransactionResult.CARD_NOT_SUPPORTED;
			case CONDITION_NOT_SATISFIED:
				return BBDeviceController.TransactionResult.CONDITION_NOT_SATISFIED;
			case DECLINED:
				return BBDeviceController.TransactionResult.DECLINED;
			case DEVICE_ERROR:
				return BBDeviceController.TransactionResult.DECLINED;
			case ICC_CARD_REMOVED:
				return BBDeviceController.TransactionResult.ICC_CARD_REMOVED;
			case INVALID_ICC_DATA:
				return BBDeviceController.TransactionResult.INVALID_ICC_DATA;
			case MISSING_MANDATORY_DATA:
				return BBDeviceController.TransactionResult.MISSING_MANDATORY_DATA;
			case NOT_ICC:
				return BBDeviceController.TransactionResult.NOT_ICC;
			case NO_EMV_APPS:
				return BBDeviceController.TransactionResult.NO_EMV_APPS;
			case TERMINATED:
				return BBDeviceController.TransactionResult.TERMINATED;
			case CANCELED:
				return BBDeviceController.TransactionResult.CANCELED;
			case TIMEOUT:
				return BBDeviceController.TransactionResult.TIMEOUT;
			default:
				return null;
		}
	}

	// nfc detect card result
	static BBDeviceController.NfcDetectCardResult toNfcDetectCardResult(
			EmvSwipeController2.InternalNfcDetectCardResult internalResult) {
		if (internalResult == null) {
			return null;
		}

		// Seven card detection states, each mapped by name.
		switch (internalResult) {
			case WAITING_FOR_CARD:
				return BBDeviceController.NfcDetectCardResult.WAITING_FOR_CARD;
			case CARD_DETECTED:
				return BBDeviceController.NfcDetectCardResult.CARD_DETECTED;
			case WAITING_CARD_REMOVAL:
				return BBDeviceController.NfcDetectCardResult.WAITING_CARD_REMOVAL;
			case CARD_REMOVED:
				return BBDeviceController.NfcDetectCardResult.CARD_REMOVED;
			case TIMEOUT:
				return BBDeviceController.NfcDetectCardResult.TIMEOUT;
			case CARD_NOT_SUPPORTED:
				return BBDeviceController.NfcDetectCardResult.CARD_NOT_SUPPORTED;
			case MULTIPLE_CARD_DETECTED:
				return BBDeviceController.NfcDetectCardResult.MULTIPLE_CARD_DETECTED;
			default:
				return null;
		}
	}

	// session error
	static BBDeviceController.SessionError toSessionError(
			EmvSwipeController2.InternalSessionError internalError) {
		if (internalError == null) {
			return null;
		}

		// Four session errors, each mapped by name; any other value gives null.
		switch (internalError) {
			case FIRMWARE_NOT_SUPPORTED:
				return BBDeviceController.SessionError.FIRMWARE_NOT_SUPPORTED;
			case INVALID_SESSION:
				return BBDeviceController.SessionError.INVALID_SESSION;
			case INVALID_VENDOR_TOKEN:
				return BBDeviceController.SessionError.INVALID_VENDOR_TOKEN;
			case SESSION_NOT_INITIALIZED:
				return BBDeviceController.SessionError.SESSION_NOT_INITIALIZED;
			default:
				return null;
		}
	}

	// VAS mode
	static EmvSwipeController2.InternalVasMode toInternalVasMode(
			BBDeviceController.VASTerminalMode vasMode) {
		if (vasMode == null) {
			return null;
		}

		// Four terminal modes map from the public VASTerminalMode to the internal VAS mode of the
		// same name.
		switch (vasMode) {
			case VAS:
				return EmvSwipeController2.InternalVasMode.VAS;
			case DUAL:
				return EmvSwipeController2.InternalVasMode.DUAL;
			case SINGLE:
				return EmvSwipeController2.InternalVasMode.SINGLE;
			case PAYMENT:
				return EmvSwipeController2.InternalVasMode.PAYMENT;
			default:
				return null;
		}
	}

	// VAS results
	static BBDeviceController.VASResult toVasResult(
			EmvSwipeController2.InternalVasResult internalResult) {
		if (internalResult == null) {
			return null;
		}

		// Seven VAS results, each mapped by name.
		switch (internalResult) {
			case SUCCESS:
				return BBDeviceController.VASResult.SUCCESS;
			case VAS_DATA_NOT_FOUND:
				return BBDeviceController.VASResult.VAS_DATA_NOT_FOUND;
			case VAS_DATA_NOT_ACTIVATED:
				return BBDeviceController.VASResult.VAS_DATA_NOT_ACTIVATED;
			case USER_INTERVENTION_REQUIRED:
				return BBDeviceController.VASResult.USER_INTERVENTION_REQUIRED;
			case INCORRECT_COMMAND_DATA:
				return BBDeviceController.VASResult.INCORRECT_COMMAND_DATA;
			case UNSUPPORTED_APP_VERSION:
				return BBDeviceController.VASResult.UNSUPPORTED_APP_VERSION;
			case NON_VAS_CARD_DETECTED:
				return BBDeviceController.VASResult.NON_VAS_CARD_DETECTED;
			default:
				return null;
		}
	}

	// these helpers sort keys and map internal enum constants to public ones

	static Hashtable<String, Object> toSortedParameterMap(Hashtable<String, Object> table) {
		// Converts a table at most two levels deep: each value is either a leaf or a nested
		// Hashtable of leaves.
		Hashtable<String, Object> sortedTable = new Hashtable<>();
		Object[] keyArray = MapUtils.keySet(table).toArray();
		Arrays.sort(keyArray);
		for (Object key: keyArray) {
			// The value type picks the branch: a String is kept, an internal status is converted,
			// a public status is kept, and anything else is taken to be a nested table.
			if (table.get(key) instanceof String) {
				sortedTable.put((String)key, (String)table.get(key));
			} else if (table.get(key) instanceof EmvSwipeController2.InternalTerminalSettingStatus) {
				// As in toTerminalSettingStatusTable, a status that converts to null makes
				// Hashtable.put throw NullPointerException.
				sortedTable.put((String)key, toTerminalSettingStatus((EmvSwipeController2.InternalTerminalSettingStatus)table.get(key)));
			} else if (table.get(key) instanceof BBDeviceController.TerminalSettingStatus) {
				sortedTable.put((String)key, (BBDeviceController.TerminalSettingStatus)table.get(key));
			} else {
				// Unchecked cast: a value that is not a String, a status or a Hashtable throws
				// ClassCastException here. A null value cannot reach this line, because a
				// Hashtable holds no null values.
				Hashtable<String, Object> h = (Hashtable<String, Object>)table.get(key);

				Hashtable<String, Object> innerSortedTable = new Hashtable<>();
				// The nested table's keys are sorted the same way as the outer ones.
				Object[] keyArray2 = MapUtils.keySet(h).toArray();
				Arrays.sort(keyArray2);
				for (Object key2: keyArray2) {
					if (h.get(key2) instanceof String) {
						innerSortedTable.put((String)key2, (String)h.get(key2));
					} else if (h.get(key2) instanceof EmvSwipeController2.InternalTerminalSettingStatus) {
						innerSortedTable.put((String)key2, toTerminalSettingStatus((EmvSwipeController2.InternalTerminalSettingStatus)h.get(key2)));
					} else if (h.get(key2) instanceof BBDeviceController.TerminalSettingStatus) {
						innerSortedTable.put((String)key2, (BBDeviceController.TerminalSettingStatus)h.get(key2));
					} else {
						// Values at the second level that are not strings or statuses, including
						// deeper tables, are stored as they are, so internal statuses below the
						// second level are left unconverted.
						innerSortedTable.put((String)key2, h.get(key2));
					}
				}
				// The rebuilt inner table replaces the original one. For example {"a": "x", "b":
				// {"c": internal SUCCESS}} becomes {"a": "x", "b": {"c": public SUCCESS}}.
				sortedTable.put((String)key, innerSortedTable);
			}
		}
		return sortedTable;
	}

	/**
	 * A single-level form of toSortedParameterMap: only top-level internal statuses are converted,
	 * and every other value, nested tables included, is passed through untouched.
	 */
	static Hashtable<String, Object> toSortedSimpleMap(Hashtable<String, Object> table) {
		Hashtable<String, Object> sortedTable = new Hashtable<>();
		Object[] keyArray = MapUtils.keySet(table).toArray();
		Arrays.sort(keyArray);
		for (Object key: keyArray) {
			// Top-level values that are already public statuses or strings take the else branch
			// and are stored as they are.
			if (table.get(key) instanceof EmvSwipeController2.InternalTerminalSettingStatus) {
				sortedTable.put((String)key, toTerminalSettingStatus((EmvSwipeController2.InternalTerminalSettingStatus)table.get(key)));
			} else {
				sortedTable.put((String)key, table.get(key));
			}
		}
		return sortedTable;
	}

}
