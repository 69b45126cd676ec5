/*
 * Static helpers that pick second-screen background settings by asking the UniversalReaderFactory
 * singleton which reader model is attached. All four filename constants hold the same value, so
 * the file name does not vary by branch. The image type is "png" and the archive type is "zip" for
 * every reader, and the background size comes from the reader's second-screen service.
 */
package com.jalrorex.api;

import android.graphics.Point;

import com.jalrorex.reader.core.UniversalReaderFactory;
import com.jalrorex.reader.interfaces.ISecondScreenService;

public class SecondScreenUtil {
	public static final String BG_IMAGE_FILENAME_E500 = "mt30_ad1.r";
	public static final String BG_IMAGE_FILENAME_E600 = "mt30_ad1.r";
	public static final String BG_IMAGE_FILENAME_E700 = "mt30_ad1.r";
	public static final String BG_IMAGE_FILENAME_E_SERIES = "mt30_ad1.r";

	public static String getSecondScreenBGImageFileName() {
		String filename;
		if (UniversalReaderFactory.getInstance().isPaxE500Reader()) {
			filename = BG_IMAGE_FILENAME_E500;
		} else if (UniversalReaderFactory.getInstance().isPaxE600Reader()) {
			filename = BG_IMAGE_FILENAME_E600;
		} else if (UniversalReaderFactory.getInstance().isPaxE600MReader()) {
			// The E600M reader maps to the E700 constant.
			filename = BG_IMAGE_FILENAME_E700;
		} else {
			filename = BG_IMAGE_FILENAME_E_SERIES;
		}
		return filename;
	}

	/**
	 * Returns "png" for every reader.
	 */
	public static String getSecondScreenBGImageType() {
		UniversalReaderFactory.getInstance().isPaxE500Reader();
		return "png";
	}

	/**
	 * Stays at (0, 0) when the reader reports no second-screen support.
	 */
	public static Point getSecondScreenBGSize() {
		Point point = new Point();
		if (UniversalReaderFactory.getInstance().isSecondScreenSupported()) {
			ISecondScreenService service = UniversalReaderFactory.getInstance().getSecondScreenService();
			point.set(service.getWidth(), service.getHeight());
		}
		return point;
	}

	/**
	 * Returns "zip" for every reader.
	 */
	public static String getSecondScreenBGZipType() {
		UniversalReaderFactory.getInstance().isPaxE500Reader();
		return "zip";
	}

}
