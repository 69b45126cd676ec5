package com.jalrorex.reader.interfaces;

import android.graphics.Bitmap;

import androidx.annotation.StringRes;

import com.jalrorex.data.interfaces.SecondScreenUpdater;
import com.jalrorex.domain.util.Try;
import com.jalrorex.reader.enums.SecondScreenInputType;
import com.jalrorex.reader.model.ReceiptPromptInfo;

import java.io.File;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ISecondScreenService extends SecondScreenUpdater {
	
	/**
	 * The Boolean delivered through the Continuation reports whether the image was set.
	 */
	@Nullable
	Object setBackgroundImage(
		@NotNull Bitmap bitmap,
		@NotNull Continuation<? super Boolean> $completion
	);
	
	@Nullable
	Object setPhoneNumberText(
		@NotNull String phoneNumber,
		@NotNull Continuation<? super Unit> $completion
	);
	
	@Nullable
	Object showApprovedView(
		@Nullable String line1,
		@Nullable String line2,
		@Nullable String line3,
		int timeoutSeconds,
		@NotNull Continuation<? super Unit> $completion
	);
	
	/**
	 * The choice comes back as a Try of Integer, so a timeout or cancel can surface as a failure
	 * instead of an index.
	 */
	@Nullable
	Object showInputOption(
		@Nullable String title,
		@Nullable String message,
		@Nullable String button1Text,
		@Nullable String button2Text,
		@Nullable String button3Text,
		int timeoutSeconds,
		@NotNull Continuation<? super Try<Integer>> $completion
	);
	
	@Nullable
	Object showProcessing(
		@StringRes @Nullable Integer titleRes,
		@StringRes @Nullable Integer messageRes,
		@NotNull Continuation<? super Unit> $completion
	);
	
	@Nullable
	Object showThankYouView(
		@Nullable String line1,
		@Nullable String line2,
		@Nullable String line3,
		int timeoutSeconds,
		@NotNull Continuation<? super Unit> $completion
	);
	
	@Nullable
	Object showDeclineView(
		@Nullable String line1,
		@Nullable String line2,
		@Nullable String line3,
		int timeoutSeconds,
		@NotNull Continuation<? super Unit> $completion
	);
	
	@Nullable
	Object showTransactionSummary(
		@Nullable String line1,
		@Nullable String line2,
		@Nullable String line3,
		@Nullable String line4,
		int timeoutSeconds,
		@NotNull Continuation<? super Unit> $completion
	);
	
	@Nullable
	Object showTransactionSummary(
		@Nullable String line1,
		@Nullable String line2,
		@Nullable String line3,
		@Nullable String line4,
		@Nullable String line5,
		@Nullable String line6,
		@Nullable String line7,
		@Nullable String line8,
		int timeoutSeconds,
		@NotNull Continuation<? super Unit> $completion
	);
	
	@Nullable
	Object showGiftCardBalanceView(
		@Nullable String line1,
		@Nullable String line2,
		@Nullable String line3,
		int timeoutSeconds,
		@NotNull Continuation<? super Unit> $completion
	);
	
	/**
	 * Amounts are longs; the caller decides the unit, and all three tip options must be given.
	 */
	@Nullable
	Object showQ10TipChooser(
		long baseTransAmt,
		long tipAmount1,
		long tipAmount2,
		long tipAmount3,
		@NotNull Continuation<? super Try<String>> $completion
	);
	
	@Nullable
	Object showQ10ReceiptTypeChooser(
		@NotNull ReceiptPromptInfo info,
		@NotNull Continuation<? super Try<String>> $completion
	);
	
	/**
	 * SecondScreenDialogDefaults can pass null for line4 to line6 when those lines are left out.
	 */
	@Nullable
	Object showDialog(
		@Nullable String line1,
		@Nullable String line2,
		@Nullable String line3,
		@Nullable String line4,
		@Nullable String line5,
		@Nullable String line6,
		int timeoutSeconds,
		@NotNull Continuation<? super Try<Integer>> $completion
	);
	
	/* For signature screen... */
	@Nullable
	Object getSignature(
		int timeOutSeconds,
		@NotNull Continuation<? super Try<Bitmap>> $completion
	);
	
	/* For getting any message from customer. */
	@Nullable
	Object getText(
		@Nullable String message,
		@Nullable SecondScreenInputType inputType,
		@Nullable String hint,
		int timeOutSeconds,
		@NotNull Continuation<? super Try<String>> $completion
	);
	
	/* For scanning barcodes. */
	@Nullable
	Object scanQ10BarCode(
		@NotNull Continuation<? super Try<String>> $completion
	);
	
	
	/**
	 * The Boolean delivered through the Continuation reports whether the file was sent.
	 */
	@Nullable
	Object sendConfigurationFile(
		@NotNull File file,
		@NotNull Continuation<? super Boolean> $completion
	);
	
	
	@Nullable
	Object showContactlessSeePhoneView(
		@NotNull String line1,
		@NotNull String line2,
		@NotNull Continuation<? super Unit> $completion
	);
	
	@Nullable
	Object initScreen(
		@NotNull Continuation<? super Unit> $completion
	);
	
	/**
	 * Screen size in pixels, which callers can use to size bitmaps passed to setBackgroundImage.
	 */
	int getWidth();
	
	int getHeight();
	
	public void    reboot();
	public void    resetAndCancel();
	public void    cancel();
	/**
	 * Passing null detaches the callback; the getter can then return null.
	 */
	public void    setSecondScreenCallback( @Nullable ISecondScreenCallback callback );
	public void    setReaderListener( @Nullable IReaderListener listener );
	@Nullable
	public IReaderListener    getReaderListener();
	
	@Nullable
	public ISecondScreenCallback    getSecondScreenCallback();
	
	
	
}
