package com.jalrorex.reader.interfaces;

import com.jalrorex.api.model.CreditCard;
import com.jalrorex.reader.enums.CardReadResult;
import com.jalrorex.reader.enums.PinEntryResult;
import com.jalrorex.reader.enums.ReaderStatus;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 A simple interface providing the reader with a callback to the rest of the app.
 */
public interface IReaderListener {

	/**
	 Called when the status of a reader changes

	 @param status
	 An enum with current status
	 */
	void onReaderStatusChanged(@Nullable ReaderStatus status);

	/** Called when no reader device is detected. */
	void onNoDeviceDetected();

	/**
	 Called when a card read operation has completed. May or may not contain card
	 data.

	 @param result An enum with the read result.
	 @param card   The card data, if passed by card reader.
	 */
	void onCardRead(@NotNull CardReadResult result, @Nullable CreditCard card);

	/**
	 Called when reversal data is received from card reader
	 */
	void onReversalData();

	/**
	 Called by the reader to request the amount expected.
	 */
	@Nullable
	String getTransactionAmountForReader();

	/**
	 Called by the reader to request pin entry be sent to the reader.
	 */
	void onRequestPinEntry();

	/**
	 Called by the reader to deliver component key entry.
	 */
	void onPinKeyEntered(@NotNull String key);

	/**
	 Called by the reader to deliver results of pin entry.
	 */
	void onReturnPinEntryResult(
		@Nullable final PinEntryResult result,
		@Nullable final Map<String, String> map
	);

	/**
	 Called by the reader when the device needs to choose an application
	 to process the payment.
	 */
	void onRequestSelectApplication(@Nullable List<String> list);

	/**
	 Called by the readers when reader information is returned.

	 @param type     The type of reader information.
	 @param code     The code for the information
	 @param response A map containing the response.
	 */
	void onReaderInfoReturned(
		@Nullable String type,
		@Nullable String code,
		@Nullable Map<String, String> response
	);

}
