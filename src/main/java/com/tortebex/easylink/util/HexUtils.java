package com.tortebex.easylink.util;

import java.io.File;

public class HexUtils {
	private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	private static int hexDigitValue(byte b) {
		if (b >= 97 && b <= 122) {
			return b - 97 + 10;
		} else {
			return b >= 65 && b <= 90 ? b - 65 + 10 : b - 48;
		}
	}

	public static boolean deleteFile(File file) {
		if (file == null) {
			return false;
		} else {
			return !file.exists() || file.isFile() && file.delete();
		}
	}

	public static String toHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		} else {
			StringBuilder hexBuilder = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				hexBuilder.append(HEX_DIGITS[(b & 0xF0) >>> 4]).append(HEX_DIGITS[b & '\u000f']);
			}
			return hexBuilder.toString();
		}
	}

	public static String toHexStringWithLength(byte[] bytes, int length) {
		if (bytes == null) {
			return null;
		} else {
			StringBuilder hexBuilder = new StringBuilder(length * 2);
			for (int i = 0; i < length; ++i) {
				hexBuilder.append(HEX_DIGITS[(bytes[i] & 0xF0) >>> 4]).append(HEX_DIGITS[bytes[i] & '\u000f']);
			}
			return hexBuilder.toString();
		}
	}

	public static byte[] hexToBytes(String hexString) {
		if (hexString.length() % 2 != 0) {
			hexString = "0" + hexString;
		}

		int size = hexString.length();
		byte[] result = new byte[size >= 2 ? size / 2 : size];
		byte[] tmpChars = hexString.getBytes();
		for (int i = 0; i < hexString.length() / 2; i++) {
			result[i] = (byte) ((hexDigitValue(tmpChars[i * 2]) << 4) + hexDigitValue(tmpChars[(i * 2) + 1]));
		}
		return result;
	}

	public static boolean deleteRecursively(File toDelete) {
		if (toDelete == null) {
			return false;
		} else if (!toDelete.exists()) {
			return true;
		} else if (!toDelete.isDirectory()) {
			return false;
		} else {
			File[] files = toDelete.listFiles();

			if (files != null && files.length != 0) {
				for (File file : files) {
					if (file.isFile()) {
						if (!deleteFile(file)) {
							return false;
						}
					} else if (file.isDirectory()) {
						if (!deleteRecursively(file)) {
							return false;
						}
					}
				}
			}
			return toDelete.delete();
		}
	}
}
