package com.jalrorex.printer.pax.core;

import android.graphics.Bitmap;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PaxPoslinkPrinterWrapper {
	@Nullable
	Object print(@NotNull Bitmap bitmap, int alignment, int printlines, @NotNull Continuation<? super PaxPrinterListenerResult> continuation);
	int getPrinterStatus();
}
