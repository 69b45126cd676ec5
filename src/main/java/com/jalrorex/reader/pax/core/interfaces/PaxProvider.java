package com.jalrorex.reader.pax.core.interfaces;

import com.jalrorex.reader.pax.poslinkseries.wrapper.PosLinkAuthorizeCardWrapper;
import com.jalrorex.reader.pax.poslinkseries.wrapper.PosLinkGetPINBockWrapper;
import com.jalrorex.reader.pax.poslinkseries.wrapper.PosLinkInputAccountWrapper;
import com.pax.poslink.CommSetting;

import org.jetbrains.annotations.NotNull;

// Provides the common dependencies for classes involved in the Pax Api.

public interface PaxProvider {
	/** Provides the communication setting for the connection. */
	@NotNull
	CommSetting getCommSetting();
	
	/** Provides the ability to authorize the card. */
	@NotNull
	PosLinkAuthorizeCardWrapper getAuthorizeCardWrapper();
	
	/** Provides the ability to get PIN BLOCK data. */
	@NotNull
	PosLinkGetPINBockWrapper getPinBlockWrapper();
	
	/** Provides the ability to input an account. */
	@NotNull
	PosLinkInputAccountWrapper getInputAccountWrapper();
	
}
