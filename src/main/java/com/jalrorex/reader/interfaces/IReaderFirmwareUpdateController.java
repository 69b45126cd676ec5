/*
 * Starts reader firmware or configuration updates as Kotlin suspend calls taking a Continuation,
 * supports stopping, and reports progress and outcome through an optional update listener.
 */
package com.jalrorex.reader.interfaces;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IReaderFirmwareUpdateController {
	@Nullable
	Object startFirmwareUpdate(@NotNull Continuation<? super Unit> $completion);
	
	@Nullable
	Object startConfigUpdate(@NotNull Continuation<? super Unit> $completion);
	
	void stop();
	
	void setReaderUpdateListener(@Nullable IReaderFirmwareUpdateListener reader);
}
