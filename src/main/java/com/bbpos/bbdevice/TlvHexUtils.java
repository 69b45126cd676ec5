/*
 * Static helpers that translate between the controller's public enums and the protocol layer's
 * code enums, and that build and inspect the hex strings sent to and from the device. Hex text is
 * the common format: hexToBytes and bytesToHex convert to and from byte arrays, toTlvLengthHex
 * produces BER length fields, and buildTlv, encodeTlvField and buildTransactionTlv join tag,
 * length and value hex into TLV strings. The only shared state is the currency-exponent table,
 * filled once by the static initializer and read by buildTransactionTlv, plus the HEX_DIGITS
 * lookup array. Other helpers validate CAPK data and tag bytes, mask card numbers in TLV and table
 * dumps, format values for logging, and query Android system properties and installed packages.
 */
package com.bbpos.bbdevice;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Holds only static members, so callers use the class name directly and no instance state exists.
 */
final class TlvHexUtils {

	// number of decimal places (currency exponent) by numeric currency code
	private static final Hashtable<String, Integer> decimalPlacesByCode = new Hashtable<>();

	/**
	 * Upper-case digit table indexed by a nibble value from 0 to 15. bytesToHexLimited and
	 * byteToHex both use it, so every hex string they produce is upper-case.
	 */
	static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	static {
		// Each group reuses one boxed Integer for its place count. Hashtable.put replaces earlier
		// values, so a code listed in two groups would keep only the later count. Each code must
		// therefore appear in exactly one group.
		Integer noDecimals = 0;
		decimalPlacesByCode.put("0108", noDecimals);
		decimalPlacesByCode.put("0152", noDecimals);
		decimalPlacesByCode.put("0174", noDecimals);
		decimalPlacesByCode.put("0218", noDecimals);
		decimalPlacesByCode.put("0262", noDecimals);
		decimalPlacesByCode.put("0324", noDecimals);
		decimalPlacesByCode.put("0352", noDecimals);
		decimalPlacesByCode.put("0392", noDecimals);
		decimalPlacesByCode.put("0410", noDecimals);
		decimalPlacesByCode.put("0548", noDecimals);
		decimalPlacesByCode.put("0600", noDecimals);
		decimalPlacesByCode.put("0646", noDecimals);
		decimalPlacesByCode.put("0704", noDecimals);
		decimalPlacesByCode.put("0800", noDecimals);
		decimalPlacesByCode.put("0940", noDecimals);
		decimalPlacesByCode.put("0950", noDecimals);
		decimalPlacesByCode.put("0952", noDecimals);
		decimalPlacesByCode.put("0953", noDecimals);
		decimalPlacesByCode.put("0974", noDecimals);
		decimalPlacesByCode.put("0990", noDecimals);
		Integer twoDecimals = 2;
		decimalPlacesByCode.put("0008", twoDecimals);
		decimalPlacesByCode.put("0012", twoDecimals);
		decimalPlacesByCode.put("0032", twoDecimals);
		decimalPlacesByCode.put("0036", twoDecimals);
		decimalPlacesByCode.put("0044", twoDecimals);
		decimalPlacesByCode.put("0050", twoDecimals);
		decimalPlacesByCode.put("0051", twoDecimals);
		decimalPlacesByCode.put("0052", twoDecimals);
		decimalPlacesByCode.put("0060", twoDecimals);
		decimalPlacesByCode.put("0064", twoDecimals);
		decimalPlacesByCode.put("0068", twoDecimals);
		decimalPlacesByCode.put("0072", twoDecimals);
		decimalPlacesByCode.put("0084", twoDecimals);
		decimalPlacesByCode.put("0090", twoDecimals);
		decimalPlacesByCode.put("0096", twoDecimals);
		decimalPlacesByCode.put("0104", twoDecimals);
		decimalPlacesByCode.put("0116", twoDecimals);
		decimalPlacesByCode.put("0124", twoDecimals);
		decimalPlacesByCode.put("0132", twoDecimals);
		decimalPlacesByCode.put("0136", twoDecimals);
		decimalPlacesByCode.put("0144", twoDecimals);
		decimalPlacesByCode.put("0156", twoDecimals);
		decimalPlacesByCode.put("0170", twoDecimals);
		decimalPlacesByCode.put("0188", twoDecimals);
		decimalPlacesByCode.put("0191", twoDecimals);
		decimalPlacesByCode.put("0192", twoDecimals);
		decimalPlacesByCode.put("0203", twoDecimals);
		decimalPlacesByCode.put("0208", twoDecimals);
		decimalPlacesByCode.put("0214", twoDecimals);
		decimalPlacesByCode.put("0222", twoDecimals);
		decimalPlacesByCode.put("0230", twoDecimals);
		decimalPlacesByCode.put("0232", twoDecimals);
		decimalPlacesByCode.put("0238", twoDecimals);
		decimalPlacesByCode.put("0242", twoDecimals);
		decimalPlacesByCode.put("0270", twoDecimals);
		decimalPlacesByCode.put("0292", twoDecimals);
		decimalPlacesByCode.put("0320", twoDecimals);
		decimalPlacesByCode.put("0328", twoDecimals);
		decimalPlacesByCode.put("0332", twoDecimals);
		decimalPlacesByCode.put("0340", twoDecimals);
		decimalPlacesByCode.put("0344", twoDecimals);
		decimalPlacesByCode.put("0348", twoDecimals);
		decimalPlacesByCode.put("0356", twoDecimals);
		decimalPlacesByCode.put("0360", twoDecimals);
		decimalPlacesByCode.put("0364", twoDecimals);
		decimalPlacesByCode.put("0376", twoDecimals);
		decimalPlacesByCode.put("0388", twoDecimals);
		decimalPlacesByCode.put("0398", twoDecimals);
		decimalPlacesByCode.put("0404", twoDecimals);
		decimalPlacesByCode.put("0408", twoDecimals);
		decimalPlacesByCode.put("0417", twoDecimals);
		decimalPlacesByCode.put("0418", twoDecimals);
		decimalPlacesByCode.put("0422", twoDecimals);
		decimalPlacesByCode.put("0426", twoDecimals);
		decimalPlacesByCode.put("0428", twoDecimals);
		decimalPlacesByCode.put("0430", twoDecimals);
		decimalPlacesByCode.put("0440", twoDecimals);
		decimalPlacesByCode.put("0446", twoDecimals);
		decimalPlacesByCode.put("0454", twoDecimals);
		decimalPlacesByCode.put("0458", twoDecimals);
		decimalPlacesByCode.put("0462", twoDecimals);
		decimalPlacesByCode.put("0478", twoDecimals);
		decimalPlacesByCode.put("0480", twoDecimals);
		decimalPlacesByCode.put("0484", twoDecimals);
		decimalPlacesByCode.put("0496", twoDecimals);
		decimalPlacesByCode.put("0498", twoDecimals);
		decimalPlacesByCode.put("0504", twoDecimals);
		decimalPlacesByCode.put("0516", twoDecimals);
		decimalPlacesByCode.put("0524", twoDecimals);
		decimalPlacesByCode.put("0532", twoDecimals);
		decimalPlacesByCode.put("0533", twoDecimals);
		decimalPlacesByCode.put("0554", twoDecimals);
		decimalPlacesByCode.put("0558", twoDecimals);
		decimalPlacesByCode.put("0566", twoDecimals);
		decimalPlacesByCode.put("0578", twoDecimals);
		decimalPlacesByCode.put("0586", twoDecimals);
		decimalPlacesByCode.put("0590", twoDecimals);
		decimalPlacesByCode.put("0598", twoDecimals);
		decimalPlacesByCode.put("0604", twoDecimals);
		decimalPlacesByCode.put("0608", twoDecimals);
		decimalPlacesByCode.put("0634", twoDecimals);
		decimalPlacesByCode.put("0643", twoDecimals);
		decimalPlacesByCode.put("0654", twoDecimals);
		decimalPlacesByCode.put("0678", twoDecimals);
		decimalPlacesByCode.put("0682", twoDecimals);
		decimalPlacesByCode.put("0690", twoDecimals);
		decimalPlacesByCode.put("0694", twoDecimals);
		decimalPlacesByCode.put("0702", twoDecimals);
		decimalPlacesByCode.put("0706", twoDecimals);
		decimalPlacesByCode.put("0710", twoDecimals);
		decimalPlacesByCode.put("0728", twoDecimals);
		decimalPlacesByCode.put("0748", twoDecimals);
		decimalPlacesByCode.put("0752", twoDecimals);
		decimalPlacesByCode.put("0756", twoDecimals);
		decimalPlacesByCode.put("0760", twoDecimals);
		decimalPlacesByCode.put("0764", twoDecimals);
		decimalPlacesByCode.put("0776", twoDecimals);
		decimalPlacesByCode.put("0780", twoDecimals);
		decimalPlacesByCode.put("0784", twoDecimals);
		decimalPlacesByCode.put("0807", twoDecimals);
		decimalPlacesByCode.put("0818", twoDecimals);
		decimalPlacesByCode.put("0826", twoDecimals);
		decimalPlacesByCode.put("0834", twoDecimals);
		decimalPlacesByCode.put("0840", twoDecimals);
		decimalPlacesByCode.put("0858", twoDecimals);
		decimalPlacesByCode.put("0860", twoDecimals);
		decimalPlacesByCode.put("0882", twoDecimals);
		decimalPlacesByCode.put("0886", twoDecimals);
		decimalPlacesByCode.put("0901", twoDecimals);
		decimalPlacesByCode.put("0928", twoDecimals);
		decimalPlacesByCode.put("0931", twoDecimals);
		decimalPlacesByCode.put("0932", twoDecimals);
		decimalPlacesByCode.put("0934", twoDecimals);
		decimalPlacesByCode.put("0936", twoDecimals);
		decimalPlacesByCode.put("0937", twoDecimals);
		decimalPlacesByCode.put("0938", twoDecimals);
		decimalPlacesByCode.put("0941", twoDecimals);
		decimalPlacesByCode.put("0943", twoDecimals);
		decimalPlacesByCode.put("0944", twoDecimals);
		decimalPlacesByCode.put("0946", twoDecimals);
		decimalPlacesByCode.put("0947", twoDecimals);
		decimalPlacesByCode.put("0948", twoDecimals);
		decimalPlacesByCode.put("0949", twoDecimals);
		decimalPlacesByCode.put("0951", twoDecimals);
		decimalPlacesByCode.put("0967", twoDecimals);
		decimalPlacesByCode.put("0968", twoDecimals);
		decimalPlacesByCode.put("0969", twoDecimals);
		decimalPlacesByCode.put("0970", twoDecimals);
		decimalPlacesByCode.put("0971", twoDecimals);
		decimalPlacesByCode.put("0972", twoDecimals);
		decimalPlacesByCode.put("0973", twoDecimals);
		decimalPlacesByCode.put("0975", twoDecimals);
		decimalPlacesByCode.put("0976", twoDecimals);
		decimalPlacesByCode.put("0977", twoDecimals);
		decimalPlacesByCode.put("0978", twoDecimals);
		decimalPlacesByCode.put("0979", twoDecimals);
		decimalPlacesByCode.put("0980", twoDecimals);
		decimalPlacesByCode.put("0981", twoDecimals);
		decimalPlacesByCode.put("0984", twoDecimals);
		decimalPlacesByCode.put("0985", twoDecimals);
		decimalPlacesByCode.put("0986", twoDecimals);
		decimalPlacesByCode.put("0997", twoDecimals);
		decimalPlacesByCode.put("0998", twoDecimals);
		decimalPlacesByCode.put("0933", twoDecimals);
		Integer threeDecimals = 3;
		decimalPlacesByCode.put("0048", threeDecimals);
		decimalPlacesByCode.put("0368", threeDecimals);
		decimalPlacesByCode.put("0400", threeDecimals);
		decimalPlacesByCode.put("0414", threeDecimals);
		decimalPlacesByCode.put("0434", threeDecimals);
		decimalPlacesByCode.put("0512", threeDecimals);
		decimalPlacesByCode.put("0788", threeDecimals);
	}

	/**
	 * Converts each element by name into a new array of the same length. A null array returns null
	 * instead of an empty array.
	 */
	static DeviceProtocol.CurrencyCharacterCode[] toSdkCurrencyCharacters(BBDeviceController.CurrencyCharacter[] characters) {
		if (characters == null) return null;
		DeviceProtocol.CurrencyCharacterCode[] ret = new DeviceProtocol.CurrencyCharacterCode[characters.length];
		for (int i = 0; i < characters.length; i++) {
			// Switching on a null element throws NullPointerException, so the input array must not
			// contain null entries.
			switch (characters[i]) {
				case A:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.A;
					break;
				case B:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.B;
					break;
				case C:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.C;
					break;
				case D:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.D;
					break;
				case DIRHAM:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.DIRHAM;
					break;
				case DOLLAR:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.DOLLAR;
					break;
				case DOT:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.DOT;
					break;
				case E:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.E;
					break;
				case EURO:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.EURO;
					break;
				case F:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.F;
					break;
				case G:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.G;
					break;
				case H:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.H;
					break;
				case I:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.I;
					break;
				case J:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.J;
					break;
				case K:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.K;
					break;
				case L:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.L;
					break;
				case M:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.M;
					break;
				case N:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.N;
					break;
				case O:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.O;
					break;
				case P:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.P;
					break;
				case POUND:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.POUND;
					break;
				case Q:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.Q;
					break;
				case R:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.R;
					break;
				case RIYAL:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.RIYAL;
					break;
				case RIYAL_2:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.RIYAL_2;
					break;
				case RUPEE:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.RUPEE;
					break;
				case S:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.S;
					break;
				case SLASH_AND_DOT:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.SLASH_AND_DOT;
					break;
				case SPACE:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.SPACE;
					break;
				case T:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.T;
					break;
				case U:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.U;
					break;
				case V:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.V;
					break;
				case W:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.W;
					break;
				case WON:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.WON;
					break;
				case X:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.X;
					break;
				case Y:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.Y;
					break;
				case YEN:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.YEN;
					break;
				case YUAN:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.YUAN;
					break;
				case Z:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.Z;
					break;
				case NEW_SHEKEL:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.NEW_SHEKEL;
					break;
				case DONG:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.DONG;
					break;
				case RUPIAH:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.RUPIAH;
					break;
				case SOL:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.SOL;
					break;
				case PESO:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.PESO;
					break;
				case FORINT:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.FORINT;
					break;
				case KRONA:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.KRONA;
					break;
				case KRONE:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.KRONE;
					break;
				case LEI:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.LEI;
					break;
				case REAL:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.REAL;
					break;
				case ZLOTY:
					ret[i] = DeviceProtocol.CurrencyCharacterCode.ZLOTY;
					break;
				// A constant with no matching case throws away the whole conversion. The method
				// returns null rather than a partly filled array.
				default:
					return null;
			}
		}
		return ret;
	}

	/**
	 * Maps by constant name. A null input, or a constant with no case, falls through to a null
	 * result, so callers have to treat null as "unsupported".
	 */
	static DeviceProtocol.ControllerTransactionType toSdkTransactionType(BBDeviceController.TransactionType t) {
		if (t == null) return null;
		switch (t) {
			case CASHBACK:
				return DeviceProtocol.ControllerTransactionType.CASHBACK;
			case GOODS:
				return DeviceProtocol.ControllerTransactionType.GOODS;
			case INQUIRY:
				return DeviceProtocol.ControllerTransactionType.INQUIRY;
			case PAYMENT:
				return DeviceProtocol.ControllerTransactionType.PAYMENT;
			case REFUND:
				return DeviceProtocol.ControllerTransactionType.REFUND;
			case CASH:
				return DeviceProtocol.ControllerTransactionType.CASH;
			case REVERSAL:
				return DeviceProtocol.ControllerTransactionType.REVERSAL;
			case SERVICES:
				return DeviceProtocol.ControllerTransactionType.SERVICES;
			case TRANSFER:
				return DeviceProtocol.ControllerTransactionType.TRANSFER;
			case VOID:
				return DeviceProtocol.ControllerTransactionType.VOID;
			default:
				break;
		}
		return null;
	}

	/**
	 * Most constants keep their names. BOOTLOADER_NOT_SUPPORTED, INVALID_TLV_FORMAT and
	 * INVALID_LENGTH become BOOTLOADER_NOT_SUPPORT, TLV_INCORRECT and LENGTH_INCORRECT.
	 * sortTagTable, sortAndConvertTable and toTerminalSettingStatusTable all reuse this mapping.
	 */
	static BBDeviceController.TerminalSettingStatus toTerminalSettingStatus(DeviceProtocol.TerminalSettingStatusCode c) {
		if (c == null) return null;
		switch (c) {
			case BOOTLOADER_NOT_SUPPORTED:
				return BBDeviceController.TerminalSettingStatus.BOOTLOADER_NOT_SUPPORT;
			case SUCCESS:
				return BBDeviceController.TerminalSettingStatus.SUCCESS;
			case TAG_NOT_ALLOWED_TO_ACCESS:
				return BBDeviceController.TerminalSettingStatus.TAG_NOT_ALLOWED_TO_ACCESS;
			case INVALID_VALUE:
				return BBDeviceController.TerminalSettingStatus.INVALID_VALUE;
			case INVALID_TLV_FORMAT:
				return BBDeviceController.TerminalSettingStatus.TLV_INCORRECT;
			case TAG_NOT_FOUND:
				return BBDeviceController.TerminalSettingStatus.TAG_NOT_FOUND;
			case TAG_NOT_WRITTEN_CORRECTLY:
				return BBDeviceController.TerminalSettingStatus.TAG_NOT_WRITTEN_CORRECTLY;
			case INVALID_LENGTH:
				return BBDeviceController.TerminalSettingStatus.LENGTH_INCORRECT;
			case TAG_NOT_UPDATED:
				return BBDeviceController.TerminalSettingStatus.TAG_NOT_UPDATED;
			case USER_DEFINED_DATA_NOT_ENALBLED:
				return BBDeviceController.TerminalSettingStatus.USER_DEFINED_DATA_NOT_ENALBLED;
			case UNKNOWN:
				return BBDeviceController.TerminalSettingStatus.UNKNOWN;
			default:
				break;
		}
		return null;
	}

	/**
	 * Name-for-name mapping of card-entry modes. Unlike encodeTypedValue, which has wire bytes for
	 * only four modes, this covers all nine constants listed.
	 */
	static DeviceProtocol.CheckCardModeCode toSdkCheckCardMode(BBDeviceController.CheckCardMode m) {
		if (m == null) return null;
		switch (m) {
			case INSERT:
				return DeviceProtocol.CheckCardModeCode.INSERT;
			case MANUAL_PAN_ENTRY:
				return DeviceProtocol.CheckCardModeCode.MANUAL_PAN_ENTRY;
			case QR_CODE:
				return DeviceProtocol.CheckCardModeCode.QR_CODE;
			case SWIPE:
				return DeviceProtocol.CheckCardModeCode.SWIPE;
			case SWIPE_OR_INSERT:
				return DeviceProtocol.CheckCardModeCode.SWIPE_OR_INSERT;
			case SWIPE_OR_INSERT_OR_TAP:
				return DeviceProtocol.CheckCardModeCode.SWIPE_OR_INSERT_OR_TAP;
			case INSERT_OR_TAP:
				return DeviceProtocol.CheckCardModeCode.INSERT_OR_TAP;
			case SWIPE_OR_TAP:
				return DeviceProtocol.CheckCardModeCode.SWIPE_OR_TAP;
			case TAP:
				return DeviceProtocol.CheckCardModeCode.TAP;
			default:
				break;
		}
		return null;
	}

	/**
	 * Name-for-name mapping. Null input, or a constant without a case, gives null.
	 */
	static DeviceProtocol.EncryptionKeySourceCode toSdkEncryptionKeySource(BBDeviceController.EncryptionKeySource s) {
		if (s == null) return null;
		switch (s) {
			case BOTH:
				return DeviceProtocol.EncryptionKeySourceCode.BOTH;
			case BY_DEVICE_16_BYTES_RANDOM_NUMBER:
				return DeviceProtocol.EncryptionKeySourceCode.BY_DEVICE_16_BYTES_RANDOM_NUMBER;
			case BY_DEVICE_8_BYTES_RANDOM_NUMBER:
				return DeviceProtocol.EncryptionKeySourceCode.BY_DEVICE_8_BYTES_RANDOM_NUMBER;
			case BY_SERVER_16_BYTES_WORKING_KEY:
				return DeviceProtocol.EncryptionKeySourceCode.BY_SERVER_16_BYTES_WORKING_KEY;
			case BY_SERVER_8_BYTES_WORKING_KEY:
				return DeviceProtocol.EncryptionKeySourceCode.BY_SERVER_8_BYTES_WORKING_KEY;
			case STORED_IN_DEVICE_16_BYTES_KEY:
				return DeviceProtocol.EncryptionKeySourceCode.STORED_IN_DEVICE_16_BYTES_KEY;
			default:
				break;
		}
		return null;
	}

	static DeviceProtocol.EncryptionKeyUsageCode toSdkEncryptionKeyUsage(BBDeviceController.EncryptionKeyUsage u) {
		if (u == null) return null;
		switch (u) {
			case TAK:
				return DeviceProtocol.EncryptionKeyUsageCode.TAK;
			case TEK:
				return DeviceProtocol.EncryptionKeyUsageCode.TEK;
			case TPK:
				return DeviceProtocol.EncryptionKeyUsageCode.TPK;
			default:
				break;
		}
		return null;
	}

	static DeviceProtocol.EncryptionMethodCode toSdkEncryptionMethod(BBDeviceController.EncryptionMethod m) {
		if (m == null) return null;
		switch (m) {
			case AES_CBC:
				return DeviceProtocol.EncryptionMethodCode.AES_CBC;
			case AES_ECB:
				return DeviceProtocol.EncryptionMethodCode.AES_ECB;
			case AES_CMAC:
				return DeviceProtocol.EncryptionMethodCode.AES_CMAC;
			case MAC_ANSI_X9_19:
				return DeviceProtocol.EncryptionMethodCode.MAC_ANSI_X9_19;
			case MAC_ANSI_X9_9:
				return DeviceProtocol.EncryptionMethodCode.MAC_ANSI_X9_9;
			case MAC_METHOD_1:
				return DeviceProtocol.EncryptionMethodCode.MAC_METHOD_1;
			case MAC_METHOD_2:
				return DeviceProtocol.EncryptionMethodCode.MAC_METHOD_2;
			case TDES_CBC:
				return DeviceProtocol.EncryptionMethodCode.TDES_CBC;
			case TDES_ECB:
				return DeviceProtocol.EncryptionMethodCode.TDES_ECB;
			default:
				break;
		}
		return null;
	}

	static DeviceProtocol.EncryptionPaddingMethodCode toSdkEncryptionPaddingMethod(BBDeviceController.EncryptionPaddingMethod m) {
		if (m == null) return null;
		switch (m) {
			case PKCS7:
				return DeviceProtocol.EncryptionPaddingMethodCode.PKCS7;
			case ZERO_PADDING:
				return DeviceProtocol.EncryptionPaddingMethodCode.ZERO_PADDING;
			default:
				break;
		}
		return null;
	}

	static DeviceProtocol.NdefRecordCode toSdkNdefRecord(BBDeviceController.ReadNdefRecord r) {
		if (r == null) return null;
		switch (r) {
			case READ_1ST:
				return DeviceProtocol.NdefRecordCode.READ_1ST;
			case READ_NEXT:
				return DeviceProtocol.NdefRecordCode.READ_NEXT;
			default:
				break;
		}
		return null;
	}

	/**
	 * Removes the SessionError_ prefix and converts the remainder to upper snake case; for
	 * example, SessionError_InvalidVendorToken becomes INVALID_VENDOR_TOKEN. Any other code gives
	 * null.
	 */
	static BBDeviceController.SessionError toSessionError(DeviceProtocol.SessionErrorCode c) {
		if (c == null) return null;
		switch (c) {
			case SessionError_FirmwareNotSupported:
				return BBDeviceController.SessionError.FIRMWARE_NOT_SUPPORTED;
			case SessionError_InvalidSession:
				return BBDeviceController.SessionError.INVALID_SESSION;
			case SessionError_InvalidVendorToken:
				return BBDeviceController.SessionError.INVALID_VENDOR_TOKEN;
			case SessionError_SessionNotInitialized:
				return BBDeviceController.SessionError.SESSION_NOT_INITIALIZED;
			default:
				break;
		}
		return null;
	}

	static BBDeviceController.NfcDetectCardResult toNfcDetectCardResult(DeviceProtocol.NfcDetectCardStatus s) {
		if (s == null) return null;
		switch (s) {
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
				break;
		}
		return null;
	}

	static BBDeviceController.ContactlessStatus toContactlessStatus(DeviceProtocol.ReaderStatus2 s) {
		if (s == null) return null;
		switch (s) {
			case CARD_READ_SUCCESS:
				return BBDeviceController.ContactlessStatus.CARD_READ_SUCCESS;
			case IDLE:
				return BBDeviceController.ContactlessStatus.IDLE;
			case NOT_READY:
				return BBDeviceController.ContactlessStatus.NOT_READY;
			case PROCESSING:
				return BBDeviceController.ContactlessStatus.PROCESSING;
			case PROCESSING_ERROR_OR_CARD_NOT_REMOVED:
				return BBDeviceController.ContactlessStatus.PROCESSING_ERROR_OR_CARD_NOT_REMOVED;
			case READY_TO_READ:
				return BBDeviceController.ContactlessStatus.READY_TO_READ;
			default:
				break;
		}
		return null;
	}

	/**
	 * Only ALERT and SUCCESS have counterparts. Every other alert type maps to null.
	 */
	static BBDeviceController.ContactlessStatusTone toContactlessStatusTone(DeviceProtocol.AlertType t) {
		if (t == null) return null;
		switch (t) {
			case ALERT:
				return BBDeviceController.ContactlessStatusTone.ALERT;
			case SUCCESS:
				return BBDeviceController.ContactlessStatusTone.SUCCESS;
			default:
				break;
		}
		return null;
	}

	static BBDeviceController.AccountSelectionResult toAccountSelectionResult(DeviceProtocol.AccountSelectionStatus s) {
		if (s == null) return null;
		switch (s) {
			case INVALID_SELECTION:
				return BBDeviceController.AccountSelectionResult.INVALID_SELECTION;
			case SUCCESS:
				return BBDeviceController.AccountSelectionResult.SUCCESS;
			case CANCEL:
				return BBDeviceController.AccountSelectionResult.CANCEL;
			case TIMEOUT:
				return BBDeviceController.AccountSelectionResult.TIMEOUT;
			default:
				break;
		}
		return null;
	}

	static DeviceProtocol.LedModeCode toSdkLedMode(BBDeviceController.LEDMode m) {
		if (m == null) return null;
		switch (m) {
			case DEFAULT:
				return DeviceProtocol.LedModeCode.DEFAULT;
			case ON:
				return DeviceProtocol.LedModeCode.ON;
			case OFF:
				return DeviceProtocol.LedModeCode.OFF;
			case FLASH:
				return DeviceProtocol.LedModeCode.FLASH;
			default:
				break;
		}
		return null;
	}

	static DeviceProtocol.VasTerminalModeCode toSdkVasTerminalMode(BBDeviceController.VASTerminalMode m) {
		if (m == null) return null;
		switch (m) {
			case VAS:
				return DeviceProtocol.VasTerminalModeCode.VAS;
			case DUAL:
				return DeviceProtocol.VasTerminalModeCode.DUAL;
			case SINGLE:
				return DeviceProtocol.VasTerminalModeCode.SINGLE;
			case PAYMENT:
				return DeviceProtocol.VasTerminalModeCode.PAYMENT;
			default:
				break;
		}
		return null;
	}

	static BBDeviceController.VASResult toVasResult(DeviceProtocol.VasResultCode c) {
		if (c == null) return null;
		switch (c) {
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
				break;
		}
		return null;
	}

	static DeviceProtocol.AmountInputTypeCode toSdkAmountInputType(BBDeviceController.AmountInputType t) {
		if (t == null) return null;
		switch (t) {
			case AMOUNT_ONLY:
				return DeviceProtocol.AmountInputTypeCode.AMOUNT_ONLY;
			case AMOUNT_AND_TIPS:
				return DeviceProtocol.AmountInputTypeCode.AMOUNT_AND_TIPS;
			case AMOUNT_AND_CASHBACK:
				return DeviceProtocol.AmountInputTypeCode.AMOUNT_AND_CASHBACK;
			case CASHBACK_ONLY:
				return DeviceProtocol.AmountInputTypeCode.CASHBACK_ONLY;
			case TIPS_ONLY:
				return DeviceProtocol.AmountInputTypeCode.TIPS_ONLY;
			case AMOUNT_AND_TIPS_IN_PERCENTAGE:
				return DeviceProtocol.AmountInputTypeCode.AMOUNT_AND_TIPS_IN_PERCENTAGE;
			default:
				break;
		}
		return null;
	}

	/**
	 * The protocol enum is DisplayMode even though the public option is named DisplayPromptOption;
	 * the constants match name for name.
	 */
	static DeviceProtocol.DisplayMode toSdkDisplayPromptOption(BBDeviceController.DisplayPromptOption o) {
		if (o == null) return null;
		switch (o) {
			case DISPLAY_ONLY:
				return DeviceProtocol.DisplayMode.DISPLAY_ONLY;
			case DISPLAY_WITH_CONFIRM_BUTTONS:
				return DeviceProtocol.DisplayMode.DISPLAY_WITH_CONFIRM_BUTTONS;
			case DISPLAY_ONLY_WITHOUT_TIMEOUT:
				return DeviceProtocol.DisplayMode.DISPLAY_ONLY_WITHOUT_TIMEOUT;
			default:
				break;
		}
		return null;
	}

	static DeviceProtocol.DisplayPromptIconCode toSdkDisplayPromptIcon(BBDeviceController.DisplayPromptIcon i) {
		if (i == null) return null;
		switch (i) {
			case CHECK_MARK:
				return DeviceProtocol.DisplayPromptIconCode.CHECK_MARK;
			case CROSS_MARK:
				return DeviceProtocol.DisplayPromptIconCode.CROSS_MARK;
			case EXCLAMATION_MARK:
				return DeviceProtocol.DisplayPromptIconCode.EXCLAMATION_MARK;
			default:
				break;
		}
		return null;
	}

	static BBDeviceController.DisplayPromptResult toDisplayPromptResult(DeviceProtocol.DisplayEvent e) {
		if (e == null) return null;
		switch (e) {
			case CANCEL_BUTTON_PRESSED:
				return BBDeviceController.DisplayPromptResult.CANCEL_BUTTON_PRESSED;
			case CONFIRM_BUTTON_PRESSED:
				return BBDeviceController.DisplayPromptResult.CONFIRM_BUTTON_PRESSED;
			case BUTTON_CONFIRMATION_TIMEOUT:
				return BBDeviceController.DisplayPromptResult.BUTTON_CONFIRMATION_TIMEOUT;
			case DISPLAY_END:
				return BBDeviceController.DisplayPromptResult.DISPLAY_END;
			case CANCELLED_BY_COMMAND:
				return BBDeviceController.DisplayPromptResult.CANCELLED_BY_COMMAND;
			default:
				break;
		}
		return null;
	}

	static BBDeviceController.FunctionKey toFunctionKey(DeviceProtocol.FunctionKeyCode k) {
		if (k == null) return null;
		switch (k) {
			case F1:
				return BBDeviceController.FunctionKey.F1;
			case F2:
				return BBDeviceController.FunctionKey.F2;
			case F3:
				return BBDeviceController.FunctionKey.F3;
			case F4:
				return BBDeviceController.FunctionKey.F4;
			default:
				break;
		}
		return null;
	}

	static DeviceProtocol.PinEntryOrientationCode toSdkPinOrientation(BBDeviceController.PinEntryOrientation o) {
		if (o == null) return null;
		switch (o) {
			case ROTATION_0:
				return DeviceProtocol.PinEntryOrientationCode.ROTATION_0;
			case ROTATION_180:
				return DeviceProtocol.PinEntryOrientationCode.ROTATION_180;
			case ROTATION_270:
				return DeviceProtocol.PinEntryOrientationCode.ROTATION_270;
			case ROTATION_90:
				return DeviceProtocol.PinEntryOrientationCode.ROTATION_90;
			default:
				break;
		}
		return null;
	}

	/**
	 * The data must be a non-empty string of '0' and '1' characters, because each group of eight
	 * is parsed in base 2. An empty string makes the division throw ArithmeticException, and any
	 * other character makes parseInt throw NumberFormatException.
	 */
	static byte[] buildBarcodeBytes(String data, int barcodeType) {
		String barcodeDataHex = "";
		// Widens each input bit to a run of identical bits so the total approaches 384 bit
		// characters. For "101" the repeat count is 384 / 3 = 128, giving 384 characters. For five
		// characters it is 76, giving 380 characters.
		int repeats = (8 * 48) / data.length();
		for (int i = 0; i < data.length(); i++) {
			for (int j = 0; j < repeats; j++) {
				barcodeDataHex = barcodeDataHex + data.charAt(i);
			}
		}
		// Right-pads with zero bits to a multiple of eight so the parse loop below always has a
		// full substring. For example, 380 characters become 384.
		while (barcodeDataHex.length() % 8 != 0) {
			barcodeDataHex = barcodeDataHex + "0";
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] heads = HexConverter.hexToBytes("1D6B21");
		baos.write(heads, 0, 3);
		// After the three fixed header bytes comes the caller's type code.
		// ByteArrayOutputStream.write(int) keeps only the low eight bits.
		baos.write((byte) barcodeType);
		// Writes the count of bit characters, not bytes, low byte first. For 384 = 0x180 this
		// writes 0x80 and then 0x01, followed by 48 data bytes.
		baos.write((byte) barcodeDataHex.length());
		baos.write((byte) (barcodeDataHex.length() >> 8));

		int index = 0;
		while (index < barcodeDataHex.length()) {
			baos.write(Integer.parseInt(barcodeDataHex.substring(index, index + 8), 2));
			index += 8;
		}

		return baos.toByteArray();
	}

	/**
	 * Produces "{A, B, C}" using each constant's toString. A null or empty array gives "{}".
	 */
	static String currencyCharsToString(BBDeviceController.CurrencyCharacter[] characters) {
		String ret = "{";
		if (characters != null) {
			for (int i = 0; i < characters.length; i++) {
				ret = ret + characters[i];
				if (i < characters.length - 1) {
					ret = ret + ", ";
				}
			}
		}
		ret = ret + "}";
		return ret;
	}

	/**
	 * Parses the TLV string and rebuilds it entry by entry, masking only the two card-number tags.
	 * buildTlv recomputes each length from the possibly changed value, so the masked value must
	 * keep its original length for the output to describe the same data.
	 */
	static String maskTlvPan(String data){
		StringBuilder ret = new StringBuilder();
		List<TlvEntry> tlvEntries = TlvParser.parse(data);
		for (int i = 0; i < tlvEntries.size(); i++) {
			TlvEntry tlvEntry = tlvEntries.get(i);
			if (tlvEntry.tag.equalsIgnoreCase("5A") || tlvEntry.tag.equalsIgnoreCase("DF03")) { // tags holding a PAN
				try {
					// Values of ten characters or fewer are copied unchanged. If an exception is
					// thrown in this block, the catch swallows it and the entry is left out of the
					// result entirely.
					if (tlvEntry.value.length() > 10) {
						// A trailing F filler nibble is kept visible. Only values longer than
						// eleven characters are masked; an eleven-character value ending in F
						// passes through as is.
						if (tlvEntry.value.substring(tlvEntry.value.length() - 1).equalsIgnoreCase("F")) {
							if (tlvEntry.value.length() > 11) {
								// Keeps the first six and last five characters (including the F)
								// and fills the middle with F. For example, "123456789012345F" (16
								// characters) becomes "123456" + five F + "2345F", which is still
								// 16 characters.
								StringBuilder panBuilder = new StringBuilder(tlvEntry.value.substring(0, 6) + repeatString("F", (tlvEntry.value.length() - 11)));
								panBuilder.append(tlvEntry.value.substring(tlvEntry.value.length() - 5));
								ret.append(TlvHexUtils.buildTlv(tlvEntry.tag, panBuilder.toString()));
							} else {
								ret.append(TlvHexUtils.buildTlv(tlvEntry.tag, tlvEntry.value));
							}
						} else {
							// Keeps the first six and last four characters. For example,
							// "1234567890123456" becomes "123456FFFFFF3456": six F characters
							// replace the middle, so the length stays 16.
							StringBuilder panBuilder = new StringBuilder(tlvEntry.value.substring(0, 6) + repeatString("F", (tlvEntry.value.length() - 10)));
							panBuilder.append(tlvEntry.value.substring(tlvEntry.value.length() - 4));
							ret.append(TlvHexUtils.buildTlv(tlvEntry.tag, panBuilder.toString()));
						}
					} else {
						ret.append(TlvHexUtils.buildTlv(tlvEntry.tag, tlvEntry.value));
					}
				} catch (Exception ignored) {
				}
			} else {
				ret.append(TlvHexUtils.buildTlv(tlvEntry.tag, tlvEntry.value));
			}
		}
		return ret.toString();
	}

	/**
	 * Runs the getprop command and scans its whole listing. Each line that contains propName
	 * anywhere, not only as the exact key, adds its value to the result. Several matching lines
	 * are therefore concatenated, and no match gives "".
	 */
	static String getSystemPropertyValue(String propName) {
		java.lang.Process process = null;
		try {
			process = new ProcessBuilder()
					.command("/system/bin/getprop")
					.redirectErrorStream(true)
					.start();
		} catch (IOException ignored) {
		}

		InputStream inputStream = process.getInputStream();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

		StringBuilder value = new StringBuilder();
		String line = "";
		try {
			while ((line = bufferedReader.readLine()) != null) {
				if (line.contains(propName)) {
					// Expects lines shaped like "[key]: [value]". It takes the text after "]: ["
					// and drops the final character, so "[a.b]: [xyz]" yields "xyz".
					line = line.substring(line.indexOf("]: [") + 4);
					value.append(line.substring(0, line.length() - 1));
				}
			}
		} catch (IOException e1) {
		}
		System.out.println(inputStream);
		process.destroy();
		return value.toString();
	}

	/**
	 * Calls the hidden static SystemProperties.get(key, def) through reflection, with a null
	 * default. It returns the value when one comes back. If the call gives null, or reflection
	 * fails for any reason (class missing, access denied), it returns defaultValue.
	 */
	static String getSystemProperty(String key, String defaultValue) {
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			// Passing the Class object as the receiver is harmless because Method.invoke ignores
			// the receiver for static methods.
			String value = (String) systemProperties.getMethod("get", String.class, String.class).invoke(systemProperties, key, null);
			if (value != null) {
				return value;
			}
		} catch (Throwable ignored) {
		}
		return defaultValue;
	}

	static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	/**
	 * One-line summary of the Android Build fields, formatted for log output.
	 */
	static String getDeviceInfo() {
		return "Build.MANUFACTURER : " + Build.MANUFACTURER
				+ ", Build.MODEL : " + Build.MODEL
				+ ", Build.VERSION.RELEASE : " + Build.VERSION.RELEASE
				+ ", Build.DEVICE : " + Build.DEVICE
				+ ", Build.FINGERPRINT : " + Build.FINGERPRINT;
	}

	/**
	 * XORs byte by byte over the shorter of the two inputs, so extra bytes in the longer one are
	 * dropped. For example, "0F0F" XOR "FF" gives "F0". A null or empty side gives "", and non-hex
	 * or odd-length input throws from hexToBytes.
	 */
	static String xorHex(String a, String b) {
		byte[] aBytes = hexToBytes(a);
		byte[] bBytes = hexToBytes(b);
		if (aBytes == null || bBytes == null || aBytes.length == 0 || bBytes.length == 0)
			return "";
		int length = aBytes.length;
		if (bBytes.length < length)
			length = bBytes.length;
		byte[] ret = new byte[length];
		for (int i = 0; i < length; i++) {
			ret[i] = (byte) (aBytes[i] ^ bBytes[i]);
		}
		return bytesToHex(ret);
	}

	/**
	 * Splits a run of concatenated BER tag bytes, with no lengths or values between them, into one
	 * hex string per tag. For example, "9F025A" becomes ["9F02", "5A"]. Bytes of a tag that is
	 * still open at the end of the input are discarded.
	 */
	static List<String> splitBerTlvValues(String data){
		List<String> ret = new ArrayList<>();
		byte[] bytes= hexToBytes(data);
		String temp="";
		int tlvLevel=0;
		for (int i=0;i<bytes.length;i++){
			temp+=byteToHex(bytes[i]);
			// A first byte whose low five bits are all set opens a multi-byte tag. After that,
			// each byte with bit 8 set continues the tag, and the first byte with bit 8 clear ends
			// it.
			if((tlvLevel==0 && (bytes[i]&0x1F)==0x1F) || (tlvLevel>0 && (bytes[i]&0x80)==0x80)){
				tlvLevel++;
			}else{ // end of tag
				ret.add(temp);
				temp="";
				tlvLevel=0;
			}
		}
		return ret;
	}

	/**
	 * Every f or F is replaced by X, including ones in the middle, and then trailing X characters
	 * are removed. So "1234F" becomes "1234", while "AF12F" becomes "AX12".
	 */
	static String stripTrailingFillers(String input) {
		String ret = input.replaceAll("f", "X").replaceAll("F", "X");
		while (ret.endsWith("X")) {
			ret = ret.substring(0, ret.length() - 1);
		}
		return ret;
	}

	/**
	 * Checks a CAPK given as a string map, in sorted key order. Known keys must be hex strings of
	 * exactly the required byte length, modulus only needs to be valid hex, and unrecognised keys
	 * are ignored. The first failing key returns false.
	 */
	static boolean isValidCapkMap(Hashtable<String, String> aid) {
		Object[] keys = MapUtils.keys(aid).toArray();
		Arrays.sort(keys);
		int minLen = 1; // expected value length in bytes
		for (Object objKey : keys) {
			String key = (String) objKey;
			String value = (String) aid.get(key);
			boolean checkHex = true;
			// The required lengths in bytes are location 1, rid 5, exponent 1, checksum 20, size 2
			// and index 1. A checksum therefore needs exactly 40 hex characters.
			if (key.equalsIgnoreCase("location")) {
				minLen = 1;
			} else if (key.equalsIgnoreCase("rid")) {
				minLen = 5;
			} else if (key.equalsIgnoreCase("exponent")) {
				minLen = 1;
			} else if (key.equalsIgnoreCase("checksum")) {
				minLen = 20;
			} else if (key.equalsIgnoreCase("size")) {
				minLen = 2;
			} else if (key.equalsIgnoreCase("index")) {
				minLen = 1;
			} else if (key.equalsIgnoreCase("modulus")) {
				if (!TlvHexUtils.isHexString(value)) {
					return false;
				}
				checkHex = false;
			} else {
				checkHex = false;
			}
			// minLen is set on every checked branch before this test, so a value left over from an
			// earlier key never applies to a later one.
			if (checkHex) {
				if (value.length() != 2 * minLen || !TlvHexUtils.isHexString(value)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Validates the encoding of a BER tag. A one-byte tag is accepted unless it is 00 or FF, even
	 * when its low five bits announce that more bytes follow.
	 */
	static boolean isValidTagBytes(String tagHex) {
		if (!TlvHexUtils.isHexString(tagHex)) return false;
		byte[] tag = TlvHexUtils.hexToBytes(tagHex);

		if (tag.length == 1) {
			if (tag[0] == (byte) 0x00) return false;
			if (tag[0] == (byte) 0xFF) return false;
			return true;
		}
		// For longer tags, the first byte must have all five low bits set. The second byte cannot
		// have zero in its low seven bits, every middle byte must have bit 8 set, and the last
		// byte must have it clear. "9F02" and "DF8318" pass; "9F80" fails on the second byte.
		if ((tag[0] & 0x1F) != 0x1F) return false;
		for (int i = 1; i < tag.length; i++) {
			if (i == 1 && (tag[i] & 0x7F) == 0) return false;
			if (i == (tag.length - 1)) {
				if ((tag[i] & 0x80) != 0) return false;
			} else {
				if ((tag[i] & 0x80) == 0) return false;
			}
		}
		return true;
	}

	/**
	 * Turns each hex pair into one char with that code (0–255), after removing spaces. For
	 * example, "414243" gives "ABC". Null or odd-length input gives "", and non-hex pairs throw
	 * NumberFormatException.
	 */
	static String hexToString(String hex) {
		if (hex == null) return "";
		if (hex.contains(" ")) {
			hex = hex.replaceAll(" ", "");
		}
		if (hex.length() % 2 != 0) return "";
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < hex.length(); i += 2) {
			ret.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
		}
		return ret.toString();
	}

	/**
	 * Null is treated as empty and gives an empty array. Both cases and digits are accepted. Any
	 * other character throws IllegalArgumentException, and an odd length throws
	 * StringIndexOutOfBoundsException when it reads the missing low nibble.
	 */
	static byte[] hexToBytes(String hex) {
		hex = (hex != null ? hex : "");
		int len = hex.length();
		byte[] ret = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			int m = hex.charAt(i);
			int l = hex.charAt(i + 1);

			// Subtracting 0x41 - 10 maps 'A' (0x41) to 10; the lower-case branch does the same for
			// 'a'.
			if (m >= 0x30 && m <= 0x39)
				m -= 0x30;
			else if (m >= 0x41 && m <= 0x46)
				m -= 0x41 - 10;
			else if (m >= 0x61 && m <= 0x66)
				m -= 0x61 - 10;
			else
				throw new IllegalArgumentException();

			if (l >= 0x30 && l <= 0x39)
				l -= 0x30;
			else if (l >= 0x41 && l <= 0x46)
				l -= 0x41 - 10;
			else if (l >= 0x61 && l <= 0x66)
				l -= 0x61 - 10;
			else
				throw new IllegalArgumentException();
			// The high nibble is shifted into the top half, so "1F" gives 0x1F.
			ret[i >> 1] = (byte) ((m << 4) | l);
		}
		return ret;
	}

	/**
	 * True only for non-empty, even-length strings made entirely of hex digits. It relies on
	 * hexToBytes throwing for any other character.
	 */
	static boolean isHexString(String hexString) {
		try {
			if (hexString == null || hexString.length() == 0 || hexString.length() % 2 != 0)
				return false;
			hexToBytes(hexString);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Accepts anything Integer.parseInt accepts, including a leading sign such as "+5" or "-3".
	 * Values outside the int range return false.
	 */
	static boolean isIntegerString(String s) {
		try {
			if (s == null || s.length() == 0)
				return false;
			Integer.parseInt(s);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	static boolean isNotEmpty(String s) {
		return (s != null && !s.equalsIgnoreCase(""));
	}

	/**
	 * Parses as base 16 and returns defaultValue for null, empty or non-hex input. A value above
	 * the int range, such as "FFFFFFFF", also overflows parseInt and returns the default.
	 */
	static int parseHexOrDefault(String hex, int defaultValue) {
		int ret;
		try {
			ret = Integer.parseInt(hex, 16);
		} catch (Exception e) {
			ret = defaultValue;
		}
		return ret;
	}

	static int parseHexInt(String hex) {
		return Integer.parseInt(hex, 16);
	}

	/**
	 * Zero-padded, upper-case, at least eight digits. A negative int prints in two's-complement
	 * form, so -1 becomes "FFFFFFFF".
	 */
	static String formatHex8(int value) {
		return String.format("%08X", value);
	}

	/**
	 * Pads to at least four digits but never truncates, so 0x12345 prints as "12345".
	 */
	static String formatHex4(int value) {
		return String.format("%04X", value);
	}

	/**
	 * A count of zero or less gives an empty string.
	 */
	static String repeatString(String s, int count) {
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < count; i++) {
			ret.append(s);
		}
		return ret.toString();
	}

	/**
	 * Right-pads with '0' or cuts from the end; for example, ("ABC", 5) gives "ABC00" and
	 * ("ABCDEF", 4) gives "ABCD".
	 */
	static String padOrTruncate(String s, int length) {
		if (s.length() > length) {
			return s.substring(0, length);
		}
		while (s.length() < length) {
			s = s + "0";
		}
		return s;
	}

	/**
	 * The length field counts bytes, as value.length() / 2, so an odd-length value is counted one
	 * nibble short. For example, ("9F02", "000000001000") gives "9F0206000000001000". A null tag
	 * returns null.
	 */
	static String buildTlv(String tag, String value) {
		if (tag == null) return null;
		value = (value != null ? value : "");
		return tag + toTlvLengthHex(value.length() / 2) + value;
	}

	/**
	 * Unlike toTlvLengthHex this produces lower-case hex; for example, 255 gives "ff" and 256
	 * gives "0100". Negative input gives "".
	 */
	static String toEvenHexString(int n) {
		if (n < 0) return "";
		String ret = Integer.toHexString(n);
		while (ret.length() % 2 != 0) {
			ret = "0" + ret;
		}
		return ret;
	}

	/**
	 * Encodes a BER length in upper case. Below 0x80 it is a single byte (6 gives "06"). Larger
	 * lengths get a prefix of 0x80 plus the count of length bytes: 200 gives "81C8" and 300 gives
	 * "82012C".
	 */
	static String toTlvLengthHex(int len) {
		if (len < 0) {
			throw new IllegalArgumentException("TLV length is less than 0");
		}
		String lengthHex = Integer.toString(len, 16);
		while (lengthHex.length() % 2 != 0) {
			lengthHex = "0" + lengthHex;
		}
		if (len < 0x80) {
			return lengthHex.toUpperCase(Locale.ROOT);
		}
		int lengthOfLength = lengthHex.length() / 2;
		String lengthLengthHex = Integer.toString(lengthOfLength | 0x80, 16);
		return (lengthLengthHex + lengthHex).toUpperCase(Locale.ROOT);
	}

	static String bytesToHex(byte[] bytes) {
		if (bytes == null)
			return "";
		return bytesToHexLimited(bytes, bytes.length);
	}

	/**
	 * Converts at most maxLength bytes. A negative maxLength yields an empty string because both
	 * the array size and the loop bound clamp to zero.
	 */
	static String bytesToHexLimited(byte[] bytes, int maxLength) {
		int n = Math.min(bytes.length, maxLength);
		final char[] hexChars = new char[2 * (Math.max(n, 0))];
		for (int i = 0; i < bytes.length && i < maxLength; i++) {
			final int v = bytes[i] & 0xFF;
			hexChars[2 * i] = HEX_DIGITS[v >>> 4];
			hexChars[2 * i + 1] = HEX_DIGITS[v & 0x0F];
		}
		return new String(hexChars);
	}

	static String byteToHex(byte b) {
		final int v = b & 0xFF;
		char[] hexChars = new char[2];
		hexChars[0] = HEX_DIGITS[v >>> 4];
		hexChars[1] = HEX_DIGITS[v & 0x0F];
		return new String(hexChars);
	}

	/**
	 * Turns one value into value hex according to the requested type. An unsupported object type
	 * or dataType returns null. A non-numeric String for Integer throws NumberFormatException
	 * instead of returning null.
	 */
	static <T> String encodeTypedValue(Object object, Class<T> dataType) {
		String ret = null;
		if (dataType == Integer.class) {
			int l;
			if (object instanceof String) {
				String strObject = (String) object;
				l = Integer.parseInt(strObject);
			} else if (object instanceof Integer) {
				l = (int) (Integer) object;
			} else {
				return null;
			}

			if (l < 0)
				return null;
			// Lower-case hex padded to an even length, so 300 gives "012c" and 5 gives "05". Zero
			// gives "00".
			ret = Integer.toHexString(l);
			while (ret.length() % 2 != 0) {
				ret = "0" + ret;
			}
		} else if (dataType == String.class) {
			if (object instanceof String) {
				ret = (String) object;
			}
		} else if (dataType == byte[].class) {
			// Odd-length hex text is left-padded to whole bytes, so "ABC" becomes "0ABC". Text
			// that is not hex after padding leaves the result null.
			if (object instanceof String) {
				String strObject = (String) object;
				while (strObject.length() % 2 != 0) {
					strObject = "0" + strObject;
				}
				if (isHexString(strObject)) {
					ret = strObject;
				}
			} else if (object instanceof byte[]) {
				ret = bytesToHex((byte[]) object);
			}
		} else if (dataType == BBDeviceController.CheckCardMode.class) {
			if (object instanceof BBDeviceController.CheckCardMode) {
				BBDeviceController.CheckCardMode cardMode = (BBDeviceController.CheckCardMode) object;
				// Only these four modes have wire bytes here. Every other mode encodes to null.
				switch (cardMode) {
					case SWIPE:
						ret = "01";
						break;
					case INSERT:
						ret = "02";
						break;
					case SWIPE_OR_INSERT:
						ret = "03";
						break;
					case TAP:
						ret = "04";
						break;
					default:
						ret = null;
						break;
				}
			}
		} else if (dataType == BBDeviceController.CurrencyCharacter[].class) {
			if (object instanceof BBDeviceController.CurrencyCharacter[]) {
				BBDeviceController.CurrencyCharacter[] strObject = (BBDeviceController.CurrencyCharacter[]) object;
				// An empty array is treated as a single SPACE character, so the field is never
				// sent empty.
				if (strObject.length == 0) {
					strObject = new BBDeviceController.CurrencyCharacter[]{
							BBDeviceController.CurrencyCharacter.SPACE
					};
				}
				String tlvValue = "";
				for (int i = 0; i < strObject.length; i++) {
					// Each character is looked up in CurrencyCodes.codes and its text converted to
					// hex. A missing entry contributes "" through stringToHex, and if every lookup
					// is empty the method returns null.
					tlvValue += stringToHex(CurrencyCodes.codes.get(strObject[i]));
				}
				if (tlvValue.equals("")) {
					return null;
				} else {
					ret = tlvValue;
				}
			}
		} else if (dataType == BBDeviceController.CardScheme.class) {
			if (object instanceof BBDeviceController.CardScheme) {
				BBDeviceController.CardScheme cardScheme = (BBDeviceController.CardScheme) object;
				switch (cardScheme) {
					case VISA:
						ret = "01";
						break;
					case MASTER:
						ret = "02";
						break;
					case UNIONPAY:
						ret = "03";
						break;
					default:
						ret = null;
						break;
				}
			}
		} else if (dataType == Boolean.class) {
			// A decimal string counts as true when greater than zero. Any other string goes to
			// Boolean.parseBoolean, which is true only for "true" in any letter case.
			if (object instanceof String) {
				int i = 0;
				String strObject = (String) object;
				try {
					i = Integer.parseInt(strObject);
					if (i > 0) {
						ret = "01";
					} else {
						ret = "00";
					}
				} catch (Exception e) {
					boolean b = Boolean.parseBoolean(strObject);
					if (b) {
						ret = "01";
					} else {
						ret = "00";
					}
				}
			} else if (object instanceof Boolean) {
				if ((Boolean) object) {
					ret = "01";
				} else {
					ret = "00";
				}
			} else if (object instanceof Integer) {
				int i = (Integer) object;
				if (i > 0) {
					ret = "01";
				} else {
					ret = "00";
				}
			}
		} else if (dataType == BoolFlag.class) {
			// This encoding is inverted: true becomes "00" and false becomes "01". Objects that
			// are not Boolean give null.
			if (object instanceof Boolean) {
				if ((Boolean) object) {
					ret = "00";
				} else {
					ret = "01";
				}
			}
		}
		return ret;
	}

	/**
	 * Chooses a value encoding by tag, then wraps the value as tag + BER length + value with the
	 * tag text exactly as the caller passed it. Unknown tags and values that fail validation
	 * return null. For example, DF39 with 300 gives "DF3902012c"; the value stays lower-case
	 * because Integer.toHexString produces lower case.
	 */
	static String encodeTlvField(Object object, String tlvDataHex) {
		String ret = null;
		if (tlvDataHex.equalsIgnoreCase("DF0E")) { // check card mode
			ret = encodeTypedValue(object, BBDeviceController.CheckCardMode.class);
		} else if (tlvDataHex.equalsIgnoreCase("DF65")
				|| tlvDataHex.equalsIgnoreCase("DF60")
				|| tlvDataHex.equalsIgnoreCase("DF68")
				|| tlvDataHex.equalsIgnoreCase("DF67")
				|| tlvDataHex.equalsIgnoreCase("DF61")
				|| tlvDataHex.equalsIgnoreCase("DF64")
				|| tlvDataHex.equalsIgnoreCase("DF62")
				|| tlvDataHex.equalsIgnoreCase("DF63")) { // decimal number padded to 4 digits
			// These tags carry decimal digits, not hex, so 30 is sent as "0030" in two bytes.
			// Negative values, or values above 9999, give null. A non-numeric string throws
			// NumberFormatException.
			Integer i = null;
			if (object instanceof String) {
				String strObject = (String) object;
				i = Integer.parseInt(strObject);
			} else if (object instanceof Integer) {
				i = (Integer) object;
			} else {
				return null;
			}

			if (i < 0)
				return null;
			ret = "" + i;
			while (ret.length() < 4) {
				ret = "0" + ret;
			}
			if (ret.length() > 4) {
				return null;
			}
		} else if (tlvDataHex.equalsIgnoreCase("DF8318")) { // card scheme
			ret = encodeTypedValue(object, BBDeviceController.CardScheme.class);
		} else if (tlvDataHex.equalsIgnoreCase("DF8234")) {
			// Same decimal-digit scheme, limited to two digits: 0–99 fits in one byte, and
			// anything larger returns null.
			Integer i = null;
			if (object instanceof String) {
				String strObject = (String) object;
				i = Integer.parseInt(strObject);
			} else if (object instanceof Integer) {
				i = (Integer) object;
			} else {
				return null;
			}

			if (i < 0)
				return null;
			ret = "" + i;
			while (ret.length() < 2) {
				ret = "0" + ret;
			}
			if (ret.length() > 2) {
				return null;
			}
		} else if (tlvDataHex.equalsIgnoreCase("DF8729")
				|| tlvDataHex.equalsIgnoreCase("DF874F")) {
			// Accepts 0–255, so the value fits in one byte. encodeTypedValue already pads to an
			// even length, so the padding loop below never runs.
			ret = encodeTypedValue(object, Integer.class);
			if (ret == null || ret.length() > 2)
				return null;
			while (ret.length() % 2 != 0) {
				ret = "0" + ret;
			}
		} else if (tlvDataHex.equalsIgnoreCase("DF39")) {
			// Up to two bytes of hex, left-padded to four characters; 5 becomes "0005", and values
			// above 0xFFFF return null.
			ret = encodeTypedValue(object, Integer.class);
			if (ret == null)
				return null;
			if (ret.length() > 4) {
				return null;
			}
			while (ret.length() < 4) {
				ret = "0" + ret;
			}
		} else if (tlvDataHex.equalsIgnoreCase("DF8236")) {
			ret = encodeTypedValue(object, String.class);
		} else if (tlvDataHex.equalsIgnoreCase("DF826C")) {
			ret = encodeTypedValue(object, String.class);
		} else if (tlvDataHex.equalsIgnoreCase("DF826D")) {
			ret = encodeTypedValue(object, String.class);
		} else if (tlvDataHex.equalsIgnoreCase("DF8235")) {
			ret = encodeTypedValue(object, String.class);
		} else if (tlvDataHex.equalsIgnoreCase("DF32")) {
			ret = encodeTypedValue(object, BBDeviceController.CurrencyCharacter[].class);
		} else if (tlvDataHex.equalsIgnoreCase("DF14") || tlvDataHex.equalsIgnoreCase("DF21")
				|| tlvDataHex.equalsIgnoreCase("CA")
				|| tlvDataHex.equalsIgnoreCase("DF824B")
				|| tlvDataHex.equalsIgnoreCase("9F22")
				|| tlvDataHex.equalsIgnoreCase("DF824F")
				|| tlvDataHex.equalsIgnoreCase("DF824D")
				|| tlvDataHex.equalsIgnoreCase("DF824A")
				|| tlvDataHex.equalsIgnoreCase("DF824E")
				|| tlvDataHex.equalsIgnoreCase("DF8250")
				|| tlvDataHex.equalsIgnoreCase("DF8254")
				|| tlvDataHex.equalsIgnoreCase("DF8255")
				|| tlvDataHex.equalsIgnoreCase("DF8256")
				|| tlvDataHex.equalsIgnoreCase("DF5C")
				|| tlvDataHex.equalsIgnoreCase("DF1E")
				|| tlvDataHex.equalsIgnoreCase("DF1D")
				|| tlvDataHex.equalsIgnoreCase("DF827D")
				|| tlvDataHex.equalsIgnoreCase("DF8303")
				|| tlvDataHex.equalsIgnoreCase("DF6F")
				|| tlvDataHex.equalsIgnoreCase("DF8666")
				|| tlvDataHex.equalsIgnoreCase("DF6C")) {
			// Any non-empty hex, or a byte array of any length, is accepted for this group of
			// tags.
			ret = encodeTypedValue(object, byte[].class);
			if (ret == null || ret.length() == 0)
				return null;
		} else if (tlvDataHex.equalsIgnoreCase("DF872B")) {
			// The value must be exactly three bytes (six hex characters).
			ret = encodeTypedValue(object, byte[].class);
			if (ret == null || ret.length() != 6)
				return null;
		} else if (tlvDataHex.equalsIgnoreCase("DF872F")) {
			ret = null;
			if (object instanceof String) {
				String strObject = (String) object;
				if (strObject == null)
					return null;
				// Lower-cases the text and encodes its bytes in the platform default charset.
				// Objects that are not Strings leave the result null.
				ret = stringToHex(strObject.toLowerCase(Locale.ROOT));
			}
		} else if (tlvDataHex.equalsIgnoreCase("DF875A")) {
			ret = encodeTypedValue(object, Boolean.class);
			if (ret == null)
				return null;
		} else if (tlvDataHex.equalsIgnoreCase("DF875C")) { // each byte must be 00 or 01
			// The value must be exactly four bytes, each 00 or 01; for example, "00010100" passes
			// and "00020000" fails.
			ret = encodeTypedValue(object, byte[].class);
			if (ret == null || ret.length() != 8)
				return null;
			byte[] bytes = hexToBytes(ret);
			for (int i = 0; i < bytes.length; i++) {
				if (bytes[i] != 0 && bytes[i] != 1)
					return null;
			}
		} else if (tlvDataHex.equalsIgnoreCase("DF875D") || tlvDataHex.equalsIgnoreCase("DF877E") || tlvDataHex.equalsIgnoreCase("DF8762")) {
			ret = encodeTypedValue(object, Integer.class);
			if (ret == null)
				return null;
		} else if (tlvDataHex.equalsIgnoreCase("DF03")) { // 13 to 19 digit PAN as ASCII hex
			ret = null;
			if (object instanceof String) {
				String strObject = (String) object;
				// Only 13 to 19 decimal digits are accepted. The digits are sent as their
				// character bytes, so "4000000000000002" becomes "34303030..." hex.
				if (!Pattern.matches("\\d{13,19}", strObject)) {
					return null;
				}
				ret = bytesToHex(strObject.getBytes());
			}
		} else if (tlvDataHex.equalsIgnoreCase("DF2F") || tlvDataHex.equalsIgnoreCase("DF30")) {
			ret = encodeTypedValue(object, byte[].class);
			if (ret == null || ret.length() == 0)
				return null;
		} else if (tlvDataHex.equalsIgnoreCase("DE")) {
			// Uses the inverted flag encoding, so true is sent as "00".
			ret = encodeTypedValue(object, BoolFlag.class);
			if (ret == null)
				return null;
		}
		if (ret != null) {
			ret = tlvDataHex + toTlvLengthHex(ret.length() / 2) + ret;
		}
		return ret;
	}

	/**
	 * Builds the amount, other amount, currency code, currency exponent and transaction type TLVs
	 * as one hex string. It returns null on any invalid input, on a currency code missing from the
	 * exponent table, or when cardTransactionType is not a TransactionType.
	 */
	static String buildTransactionTlv(Object amount, Object otherAmount, Object currencyCode, Object cardTransactionType) {
		if (currencyCode == null
				|| cardTransactionType == null) {
			return null;
		}

		// A missing amount becomes "0" later on. Any non-numeric, non-String type is rejected
		// here. The text form comes from ByteUtil.numberToString and must then match the decimal
		// pattern below.
		String amountHex = "";
		if (amount == null) {
		} else {
			if (amount instanceof Float
					|| amount instanceof Double
					|| amount instanceof Short
					|| amount instanceof Integer
					|| amount instanceof Long
					|| amount instanceof String) {
				amountHex = ByteUtil.numberToString(amount);
			} else {
				return null;
			}
		}

		String otherAmountHex = "";
		if (otherAmount == null) {
		} else {
			if (otherAmount instanceof Float
					|| otherAmount instanceof Double
					|| otherAmount instanceof Short
					|| otherAmount instanceof Integer
					|| otherAmount instanceof Long
					|| otherAmount instanceof String) {
				otherAmountHex = ByteUtil.numberToString(otherAmount);
			} else {
				return null;
			}
		}

		// The currency code may be hex text or raw bytes. It must be non-empty, at most four
		// characters, and valid hex after left-padding; "840" becomes "0840".
		String currencyCodeHex = "";
		if (currencyCode instanceof String || currencyCode instanceof byte[]) {
			if (currencyCode instanceof String) {
				currencyCodeHex = (String) currencyCode;
			} else if (currencyCode instanceof byte[]) {
				currencyCodeHex = TlvHexUtils.bytesToHex((byte[]) currencyCode);
			} else {
				return null;
			}

			if (currencyCodeHex.equalsIgnoreCase("")) {
				return null;
			} else {
				if (currencyCodeHex.length() > 4) {
					return null;
				} else {
					while (currencyCodeHex.length() < 4) {
						currencyCodeHex = "0" + currencyCodeHex;
					}
				}
			}

			if (!isHexString(currencyCodeHex)) {
				return null;
			}
		} else {
			return null;
		}

		String ret = null;
		if (cardTransactionType instanceof BBDeviceController.TransactionType) {
			BBDeviceController.TransactionType type = (BBDeviceController.TransactionType) cardTransactionType;
			if (amountHex.equals("")) {
				amountHex = "0";
			}
			if (otherAmountHex.equals("")) {
				otherAmountHex = "0";
			}

			double amountValue = 0;
			double otherAmountValue = 0;
			Hashtable<String, Integer> decimalDigits = TlvHexUtils.decimalPlacesByCode;
			// Table keys contain digits only, so a code with hex letters passes the hex check but
			// never matches here, and the method returns null.
			if (decimalDigits.containsKey(currencyCodeHex)) {
				int digitPlaces = decimalDigits.get(currencyCodeHex);
				// With no decimal places, up to 12 integer digits are allowed. With two places the
				// pattern becomes \d{1,10}(\.\d{1,2})?, so the integer and fraction parts together
				// never exceed 12 digits.
				String validStringRegEx = "\\d{1,12}";
				if (digitPlaces > 0) {
					validStringRegEx = "\\d{1," + (12 - digitPlaces) + "}(\\.\\d{1," + digitPlaces + "})?";
				}

				if (!Pattern.matches(validStringRegEx, amountHex)) {
					return null;
				}
				if (!Pattern.matches(validStringRegEx, otherAmountHex)) {
					return null;
				}
				amountValue = Double.parseDouble(amountHex);
				otherAmountValue = Double.parseDouble(otherAmountHex);

				// These types need a positive main amount. CASHBACK needs a positive other amount.
				// INQUIRY, VOID and REVERSAL accept zero amounts.
				if (type == BBDeviceController.TransactionType.GOODS
						|| type == BBDeviceController.TransactionType.SERVICES
						|| type == BBDeviceController.TransactionType.TRANSFER
						|| type == BBDeviceController.TransactionType.PAYMENT
						|| type == BBDeviceController.TransactionType.REFUND
						|| type == BBDeviceController.TransactionType.CASH) {
					if (amountValue <= 0) {
						return null;
					}
				} else if (type == BBDeviceController.TransactionType.CASHBACK) {
					if (otherAmountValue <= 0) {
						return null;
					}
				}

				// build amount string (9f02)
				String tlvValue = "";
				String tlvAmountValue = "";
				// Splits off the fraction, left-pads the integer part to 12 minus the decimal
				// places and right-pads the fraction. With two places, "12.5" becomes "0000000012"
				// + "50", giving the 12-digit value "000000001250" and the TLV
				// "9F0206000000001250".
				String[] split = amountHex.split("\\.");
				String left = "";
				String right = "";
				if (split.length == 2) {
					left = split[0];
					right = split[1];
				} else {
					left = amountHex;
				}
				while (left.length() < 12 - digitPlaces) {
					left = "0" + left;
				}
				while (right.length() < digitPlaces) {
					right += "0";
				}
				tlvAmountValue = left + right;
				tlvAmountValue = "9F02" + toTlvLengthHex(tlvAmountValue.length() / 2) + tlvAmountValue;

				// build other amount string (9f03)
				String tlvOtherAmountValue = "";
				// The same padding applies to the other amount, so "0" becomes twelve zeros and
				// "9F0306000000000000".
				split = otherAmountHex.split("\\.");
				left = "";
				right = "";
				if (split.length == 2) {
					left = split[0];
					right = split[1];
				} else {
					left = otherAmountHex;
				}
				while (left.length() < 12 - digitPlaces) {
					left = "0" + left;
				}
				while (right.length() < digitPlaces) {
					right += "0";
				}
				tlvOtherAmountValue = left + right;

				// build currency code string (5f2a)
				tlvOtherAmountValue = "9F03" + toTlvLengthHex(tlvOtherAmountValue.length() / 2) + tlvOtherAmountValue;
				String tlvCurrencyCodeValue = currencyCodeHex;
				tlvCurrencyCodeValue = "5F2A" + toTlvLengthHex(tlvCurrencyCodeValue.length() / 2) + tlvCurrencyCodeValue;

				// build currency exponent string (5f36)
				String tlvExponentValue = encodeTypedValue(digitPlaces, Integer.class);
				tlvExponentValue = "5F36" + toTlvLengthHex(tlvExponentValue.length() / 2) + tlvExponentValue;
				tlvValue = tlvAmountValue + tlvOtherAmountValue + tlvCurrencyCodeValue + tlvExponentValue;

				// build transaction type string (9c)
				String cardTransactionTypeValue = "";
				// A type without a branch here leaves the value empty, which produces "9C00".
				if (type == BBDeviceController.TransactionType.GOODS) {
					cardTransactionTypeValue = "04";
				} else if (type == BBDeviceController.TransactionType.SERVICES) {
					cardTransactionTypeValue = "08";
				} else if (type == BBDeviceController.TransactionType.CASHBACK) {
					cardTransactionTypeValue = "02";
				} else if (type == BBDeviceController.TransactionType.INQUIRY) {
					cardTransactionTypeValue = "06";
				} else if (type == BBDeviceController.TransactionType.TRANSFER) {
					cardTransactionTypeValue = "10";
				} else if (type == BBDeviceController.TransactionType.PAYMENT) {
					cardTransactionTypeValue = "12";
				} else if (type == BBDeviceController.TransactionType.REFUND) {
					cardTransactionTypeValue = "14";
				} else if (type == BBDeviceController.TransactionType.CASH) {
					cardTransactionTypeValue = "17";
				} else if (type == BBDeviceController.TransactionType.VOID) {
					cardTransactionTypeValue = "5A";
				} else if (type == BBDeviceController.TransactionType.REVERSAL) {
					cardTransactionTypeValue = "5B";
				}
				cardTransactionTypeValue = "9C" + toTlvLengthHex(cardTransactionTypeValue.length() / 2) + cardTransactionTypeValue;
				tlvValue += cardTransactionTypeValue;
				// For GOODS, amount "12.5" and currency "840", the result concatenates
				// 9F0206000000001250, 9F0306000000000000, 5F2A020840, 5F360102 and 9C0104, in that
				// order.
				ret = tlvValue;
			}
		}
		return ret;
	}

	/**
	 * Copies every key-value pair into a new Hashtable, so later changes to the copy do not affect
	 * the caller's table. The keys must be Strings for the sort and cast to work.
	 */
	static Hashtable<String, String> copySortedTable(Hashtable<String, String> table) {
		Hashtable<String, String> ret = new Hashtable<String, String>();
		Object[] sortedKeys = MapUtils.keys(table).toArray();
		Arrays.sort(sortedKeys);
		for (Object objKey : sortedKeys) {
			ret.put((String) objKey, table.get(objKey));
		}
		return ret;
	}

	/**
	 * Copies a settings table one level deep. String values are kept. Protocol status codes are
	 * converted with toTerminalSettingStatus. Public status values are kept.
	 */
	static Hashtable<String, Object> sortTagTable(Hashtable<String, Object> source) {
		Hashtable<String, Object> aid = new Hashtable<>();
		Object[] sortedKeys = MapUtils.keys(source).toArray();
		Arrays.sort(sortedKeys);
		for (Object objKey : sortedKeys) {
			if (source.get(objKey) instanceof String) {
				aid.put((String) objKey, source.get(objKey));
			} else if (source.get(objKey) instanceof DeviceProtocol.TerminalSettingStatusCode) {
				aid.put((String) objKey, toTerminalSettingStatus((DeviceProtocol.TerminalSettingStatusCode) source.get(objKey)));
			} else if (source.get(objKey) instanceof BBDeviceController.TerminalSettingStatus) {
				aid.put((String) objKey, (BBDeviceController.TerminalSettingStatus) source.get(objKey));
			} else {
				// Any other value is assumed to be a nested Hashtable<String, Object>; another
				// type throws ClassCastException. Inside it, status codes are converted, and other
				// values, including deeper tables, are copied by reference.
				Hashtable<String, Object> contents = (Hashtable<String, Object>) source.get(objKey);
				Hashtable<String, Object> contentsAid = new Hashtable<>();
				Object[] sortedContentKeys = MapUtils.keys(contents).toArray();
				Arrays.sort(sortedContentKeys);
				for (Object objContentKey : sortedContentKeys) {
					if (contents.get(objContentKey) instanceof String) {
						contentsAid.put((String) objContentKey, contents.get(objContentKey));
					} else if (contents.get(objContentKey) instanceof DeviceProtocol.TerminalSettingStatusCode) {
						contentsAid.put((String) objContentKey, toTerminalSettingStatus((DeviceProtocol.TerminalSettingStatusCode) contents.get(objContentKey)));
					} else if (contents.get(objContentKey) instanceof BBDeviceController.TerminalSettingStatus) {
						contentsAid.put((String) objContentKey, contents.get(objContentKey));
					} else {
						contentsAid.put((String) objContentKey, contents.get(objContentKey));
					}
				}
				aid.put((String) objKey, contentsAid);
			}
		}
		return aid;
	}

	/**
	 * Like sortTagTable but flat: only protocol status codes are converted, and every other value,
	 * nested tables included, is copied unchanged.
	 */
	static Hashtable<String, Object> sortAndConvertTable(Hashtable<String, Object> source) {
		Hashtable<String, Object> field63 = new Hashtable<>();
		Object[] sortedKeys = MapUtils.keys(source).toArray();
		Arrays.sort(sortedKeys);
		for (Object objKey : sortedKeys) {
			if (source.get(objKey) instanceof DeviceProtocol.TerminalSettingStatusCode) {
				field63.put((String) objKey, toTerminalSettingStatus((DeviceProtocol.TerminalSettingStatusCode) source.get(objKey)));
			} else {
				field63.put((String) objKey, source.get(objKey));
			}
		}
		return field63;
	}

	/**
	 * Field lengths are counted in hex characters: location 1 byte, rid 5, exponent 1 or 3,
	 * checksum 20, size 2, index 1. The modulus only needs to be non-empty, even-length hex. A
	 * null CAPK or null field throws NullPointerException.
	 */
	static boolean isValidCapk(CAPK capk) {
		if (capk.location.length() != 2)
			return false;
		if (capk.rid.length() != 10)
			return false;
		if (capk.exponent.length() != 2 && capk.exponent.length() != 6)
			return false;
		if (capk.checksum.length() != 40)
			return false;
		if (capk.size.length() != 4)
			return false;
		if (capk.index.length() != 2)
			return false;

		if (!isHexString(capk.location))
			return false;
		if (!isHexString(capk.rid))
			return false;
		if (!isHexString(capk.exponent))
			return false;
		if (!isHexString(capk.checksum))
			return false;
		if (!isHexString(capk.size))
			return false;
		if (!isHexString(capk.index))
			return false;
		if (!isHexString(capk.modulus))
			return false;
		return true;
	}

	/**
	 * Field-for-field copy of the same seven String fields into the other CAPK type; toCapk is the
	 * reverse. Null gives null.
	 */
	static CapkData toCapkData(CAPK capk) {
		if (capk == null)
			return null;
		CapkData capkData = new CapkData();
		capkData.checksum = capk.checksum;
		capkData.exponent = capk.exponent;
		capkData.index = capk.index;
		capkData.location = capk.location;
		capkData.modulus = capk.modulus;
		capkData.rid = capk.rid;
		capkData.size = capk.size;
		return capkData;
	}

	static CAPK toCapk(CapkData capkData) {
		if (capkData == null)
			return null;
		CAPK capk = new CAPK();
		capk.checksum = capkData.checksum;
		capk.exponent = capkData.exponent;
		capk.index = capkData.index;
		capk.location = capkData.location;
		capk.modulus = capkData.modulus;
		capk.rid = capkData.rid;
		capk.size = capkData.size;
		return capk;
	}

	/**
	 * Scans the full installed-package list for an exact name match. A null context gives false.
	 * Any exception, including the NullPointerException from a null packagename, is caught and
	 * also gives false.
	 */
	static boolean isPackageInstalled(String packagename, Context context) {
		if (context == null) {
			return false;
		}
		try {
			List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
			if (pinfo != null && pinfo.size() != 0) {
				for (int i = 0; i < pinfo.size(); i++) {
					if (packagename.equals((pinfo.get(i)).packageName))
						return true;
				}
			}
			return false;
		} catch (Exception ignored) {
		}
		return false;
	}

	/**
	 * Log string of all seven fields, or "" for null.
	 */
	static String capkToString(CAPK capk) {
		String str = "";
		if (capk != null) {
			str = "location : " + capk.location
					+ ", rid : " + capk.rid
					+ ", index : " + capk.index
					+ ", exponent : " + capk.exponent
					+ ", modulus : " + capk.modulus
					+ ", checksum : " + capk.checksum
					+ ", size : " + capk.size;
		}
		return str;
	}

	/**
	 * Wraps each entry in braces and separates them with ", "; a null element shows as "{}". A
	 * null list throws NullPointerException.
	 */
	static String capkListToString(List<CAPK> capkList) {
		String ret = "{";
		for (int i = 0; i < capkList.size(); i++) {
			ret = ret + "{" + capkToString(capkList.get(i)) + "}";
			if (i < capkList.size() - 1) {
				ret += ", ";
			}
		}
		ret += "}";
		return ret;
	}

	/**
	 * Wall-clock time with milliseconds, for example "14:03:07.042", formatted with fixed
	 * root-locale rules.
	 */
	static String currentTimeString() {
		Calendar now = Calendar.getInstance();
		return new SimpleDateFormat("HH:mm:ss.SSS", Locale.ROOT).format(now.getTime());
	}

	static String bluetoothDeviceToString(BluetoothDevice device) {
		String ret = "{";
		// The identity hash code tells apart different objects for the same device. The trailing
		// ", " means each entry renders as "{[name, address, type, hash], }".
		ret = ret + "[" + device.getName() + ", " + device.getAddress() + ", " + device.getType() + ", " + System.identityHashCode(device) + "]";
		ret = ret + ", ";
		ret = ret + "}";
		return ret;
	}

	/**
	 * Entries are joined with no separator, because each one already ends with ", }".
	 */
	static String bluetoothDeviceListToString(List<BluetoothDevice> deviceList) {
		String stringTable = "{";
		for (int i = 0; i < deviceList.size(); i++) {
			stringTable = stringTable + bluetoothDeviceToString(deviceList.get(i));
		}
		stringTable = stringTable + "}";
		return stringTable;
	}

	/**
	 * Renders the table with keys sorted and values formatted by type. Array types get
	 * Arrays.toString, currency arrays use currencyCharsToString, and other values use their
	 * toString.
	 */
	static String toDisplayString(Hashtable<String, Object> table) {
		String stringTable = "{";
		if (table != null) {
			Object[] sortedKeys = MapUtils.keys(table).toArray();
			Arrays.sort(sortedKeys);
			for (int i = 0; i < sortedKeys.length; i++) {
				stringTable = stringTable + sortedKeys[i] + "=";
				Object value = table.get(sortedKeys[i]);
				try {
					// A "pan" key (any letter case) with a String value longer than ten characters
					// shows only its first six and last four characters. For example,
					// "1234567890123456" becomes "123456XXXXXX3456".
					if (((String) sortedKeys[i]).equalsIgnoreCase("pan") && value instanceof String && ((String) value).length() > 10) {
						value = ((String) value).substring(0, 6) + repeatString("X", ((String) value).length() - 10) + ((String) value).substring(((String) value).length() - 4);
					}
					if (value instanceof BBDeviceController.CurrencyCharacter[]) {
						stringTable = stringTable + currencyCharsToString((BBDeviceController.CurrencyCharacter[]) value);
					} else if (value instanceof String[]) {
						stringTable = stringTable + Arrays.toString((String[]) value);
					} else if (value instanceof int[]) {
						stringTable = stringTable + Arrays.toString((int[]) value);
					} else if (value instanceof float[]) {
						stringTable = stringTable + Arrays.toString((float[]) value);
					} else if (value instanceof double[]) {
						stringTable = stringTable + Arrays.toString((double[]) value);
					} else if (value instanceof short[]) {
						stringTable = stringTable + Arrays.toString((short[]) value);
					} else if (value instanceof long[]) {
						stringTable = stringTable + Arrays.toString((long[]) value);
					} else if (value.getClass().isArray()) {
						stringTable = stringTable + Arrays.toString((Object[]) value);
					} else {
						stringTable = stringTable + value;
					}
				} catch (Exception ignored) {
				}
				if (i < sortedKeys.length - 1) {
					stringTable += ", ";
				}
			}
		}
		stringTable += "}";
		return stringTable;
	}

	/**
	 * String-only version of toDisplayString with the same masking of a "pan" key longer than ten
	 * characters. Shorter card numbers are printed in full.
	 */
	static String toMaskedDisplayString(Hashtable<String, String> table) {
		String stringTable = "{";
		if (table != null) {
			Object[] sortedKeys = MapUtils.keys(table).toArray();
			Arrays.sort(sortedKeys);
			for (int i = 0; i < sortedKeys.length; i++) {
				stringTable += sortedKeys[i] + "=";
				String value = table.get(sortedKeys[i]);
				if (((String) sortedKeys[i]).equalsIgnoreCase("pan")) {
					try {
						if (value.length() > 10) {
							value = value.substring(0, 6) + repeatString("X", value.length() - 10) + value.substring(value.length() - 4);
							stringTable = stringTable + value;
						} else {
							stringTable = stringTable + value;
						}
					} catch (Exception ignored) {
					}
				} else {
					stringTable = stringTable + value;
				}
				if (i < sortedKeys.length - 1) {
					stringTable += ", ";
				}
			}
		}
		stringTable += "}";
		return stringTable;
	}

	/**
	 * Swaps braces for parentheses and commas for semicolons, so a value cannot inject the
	 * delimiters that the table formatters in this class use. A null value throws
	 * NullPointerException.
	 */
	static String escapeBracesAndCommas(String value) {
		String ret = value;
		ret = ret.replace("{", "(");
		ret = ret.replace("}", ")");
		ret = ret.replace(",", ";");
		return ret;
	}

	/**
	 * Converts each status code with toTerminalSettingStatus. If a code maps to null,
	 * Hashtable.put throws NullPointerException, so every code in the table must have a mapping.
	 */
	static Hashtable<String, BBDeviceController.TerminalSettingStatus> toTerminalSettingStatusTable(Hashtable<String, DeviceProtocol.TerminalSettingStatusCode> table) {
		Hashtable<String, BBDeviceController.TerminalSettingStatus> ret = new Hashtable<>();
		Object[] sortedKeys = MapUtils.keys(table).toArray();
		Arrays.sort(sortedKeys);
		for (int i = 0; i < sortedKeys.length; i++) {
			ret.put((String) sortedKeys[i], toTerminalSettingStatus(table.get((String) sortedKeys[i])));
		}
		return ret;
	}

	/**
	 * Uses the platform default charset and upper-case hex; for example, "AB" gives "4142". Null
	 * gives "".
	 */
	static String stringToHex(String text) {
		return text == null ? "" : bytesToHex(text.getBytes());
	}

	/**
	 * Packs the image as 1-bit columns in bands 16 pixels tall. Each short holds one column of one
	 * band, with the top pixel in bit 15. A pixel counts as set unless its red, green and blue are
	 * all 255; alpha is ignored.
	 */
	static String bitmapToRasterHex(Bitmap bitmap) {
		// The array is sized from width times height, but the loop only covers full 16-row bands.
		// For an 8x20 bitmap the array holds 10 shorts, only 8 are filled, and the last 2 stay
		// zero.
		int imageShortCount = bitmap.getWidth() * bitmap.getHeight() / 16;
		short[] imageShorts = new short[imageShortCount];

		int shortArrayPointer = 0;
		for (int y = 0; y <= bitmap.getHeight() - 16; y += 16) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				short combinedBitMap = 0;
				for (int bitIndex = 0; bitIndex < 16; bitIndex++) {
					int pixel = bitmap.getPixel(x, y + bitIndex);
					int r = (pixel >> 16) & 0xFF;
					int g = (pixel >> 8) & 0xFF;
					int b = (pixel >> 0) & 0xFF;
					if (r != 255 || g != 255 || b != 255) {
						combinedBitMap |= (1 << (15 - bitIndex));
					}
				}
				// This bound keeps the write inside the array; the band loop already stops before
				// running past it.
				if (shortArrayPointer < imageShorts.length) {
					imageShorts[shortArrayPointer++] = combinedBitMap;
				}
			}
		}

		// ByteBuffer is big-endian by default, so each short is written high byte first and the
		// hex holds four characters per short.
		ByteBuffer imageByteBuffer = ByteBuffer.allocate(imageShorts.length * 2);
		for (short s : imageShorts) {
			imageByteBuffer.putShort(s);
		}
		return bytesToHex(imageByteBuffer.array());
	}

	/**
	 * Any exception is swallowed, including InterruptedException and the IllegalArgumentException
	 * for a negative delay. When sleep throws InterruptedException, the thread's interrupt flag is
	 * already cleared.
	 */
	static void sleepMillis(int millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Works on a copy and renames each key found in keyMapping to its mapped name; keys not in the
	 * mapping stay as they are. A mapped name that already exists is overwritten. A null mapped
	 * name throws NullPointerException.
	 */
	static Hashtable<String, String> remapTableKeys(Hashtable<String, String> table, HashMap<String, String> keyMapping) {
		Hashtable<String, String> aid = copySortedTable(table);
		// HashMap iteration order decides the order of renames. With chained mappings such as a→b
		// and b→c, the final key for a's value depends on that order.
		for (String oldKey : keyMapping.keySet()) {
			if (aid.containsKey(oldKey)) {
				String value = aid.get(oldKey);
				aid.remove(oldKey);
				aid.put(keyMapping.get(oldKey), value);
			}
		}
		return aid;
	}

}
