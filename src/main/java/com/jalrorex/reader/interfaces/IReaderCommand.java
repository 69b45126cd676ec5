package com.jalrorex.reader.interfaces;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suspend-style method: the caller passes a Continuation and the result comes back through it.
 */
public interface IReaderCommand {
	@Nullable
	Object execute(@NotNull Continuation<? super Unit> $completion);
}
