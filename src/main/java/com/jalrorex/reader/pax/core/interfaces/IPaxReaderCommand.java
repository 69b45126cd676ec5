package com.jalrorex.reader.pax.core.interfaces;

import com.jalrorex.api.model.CreditCard;
import com.jalrorex.reader.interfaces.IReaderCommand;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IPaxReaderCommand extends IReaderCommand {
	/**
	 Parse card data and return the credit card if available.
	 */
	@Nullable
	Object parseCardData(@NotNull Continuation<? super CreditCard> $completion);
	
	
	/**
	 * Returns true when the given KSN is considered invalid; ksn may be null.
	 */
	boolean invalidKsn( @Nullable String ksn );
	
}
