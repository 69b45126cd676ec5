package com.jalrorex.reader.pax.core.utils

import com.jalrorex.reader.pax.core.interfaces.PaxProvider
import com.jalrorex.reader.pax.poslinkseries.wrapper.PosLinkAuthorizeCardWrapper
import com.jalrorex.reader.pax.poslinkseries.wrapper.PosLinkGetPINBockWrapper
import com.jalrorex.reader.pax.poslinkseries.wrapper.PosLinkInputAccountWrapper
import com.pax.poslink.CommSetting

/**
 * Bundles the PAX comm settings with the three POSLink wrappers so that callers get one
 * PaxProvider instead of four separate dependencies.
 */
class PaxProviderImpl(
    override val commSetting: CommSetting,
    override val inputAccountWrapper: PosLinkInputAccountWrapper,
    override val authorizeCardWrapper: PosLinkAuthorizeCardWrapper,
    override val pinBlockWrapper: PosLinkGetPINBockWrapper,
) : PaxProvider
