package com.jalrorex.reader.interfaces;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.jalrorex.domain.device.ResponseCode;
import com.jalrorex.reader.enums.SecondScreenTask;

import java.math.BigDecimal;
import java.util.Hashtable;

/**
 Interface for receiving input complete callbacks from various second screen activities.
 */
public interface ISecondScreenCallback {

	/**
	 Called when a button is clicked on the second screen.

	 @param buttonId The ID of the button that was clicked
	 */
	void onButtonClicked(int buttonId);

	/**
	 Called when an input is completed on the second screen.

	 @param input The input string that was entered by the user
	 */
	void onInputComplete(String input);

	/**
	 Called when a barcode is scanned on the second screen.

	 @param barCode The barcode string that was scanned
	 */
	void onBarCodeScanned(String barCode);

	/**
	 Called when a radio button is selected on the second screen.

	 @param selectedIndex The index of the selected radio button in a group
	 */
	void onRadioSelected(int selectedIndex);

	/**
	 Called when checkboxes are selected on the second screen.

	 @param selectedCheckboxes Array of booleans indicating which checkboxes are checked
	 */
	void onCheckboxSelected(boolean[] selectedCheckboxes);

	/**
	 Called when a tip is selected on the second screen.

	 @param selectedIndex   The index of the selected tip option
	 @param tipAmountCents  The tip amount
	 */
	void onTipSelected(int selectedIndex, BigDecimal tipAmountCents);

	/**
	 Called when a signature is completed on the second screen.

	 @param signature The signature bitmap that was captured
	 */
	void onSignatureComplete(Bitmap signature);

	/**
	 Called when a receipt type is selected on the second screen.

	 @param sendATReceipt Whether the send receipt option was selected
	 @param noPrintReceiptSelected Whether the print receipt option was selected
	 @param noReceiptSelected Whether the no receipt option was selected
	 */
	void onReceiptTypeSelected(
		boolean sendATReceipt,
		boolean noPrintReceiptSelected,
		boolean noReceiptSelected
	);

	/**
	 Called when a second screen pin pad returns data.
	 */
	void onPinEntered(Hashtable<String, String> map);

	/**
	 Called when a second-screen operation fully completes.

	 @param task The task that was executed. See {@link SecondScreenTask} for possible values.
	 @param code The result code. See {@link ResponseCode} for possible values.
	 @param msg  The message associated with the result code.
	 */
	void onComplete(
		@NonNull SecondScreenTask task,
		@NonNull ResponseCode code,
		String msg
	);

	/**
	 Called when the second-screen view is set and visible.
	 */
	void onImageSet();
}
