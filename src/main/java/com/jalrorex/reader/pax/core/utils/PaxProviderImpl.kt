/*
 * Holds a PosLink CommSetting and three PosLink wrappers given at construction, and each
 * PaxProvider getter returns its instance unchanged, so every caller of a getter reaches the same
 * object.
 */
package com.jalrorex.reader.pax.core.utils

import com.jalrorex.reader.pax.core.interfaces.PaxProvider
import com.jalrorex.reader.pax.poslinkseries.wrapper.PosLinkAuthorizeCardWrapper
import com.jalrorex.reader.pax.poslinkseries.wrapper.PosLinkGetPINBockWrapper
import com.jalrorex.reader.pax.poslinkseries.wrapper.PosLinkInputAccountWrapper
import com.pax.poslink.CommSetting

/**
 * Nothing is built or wrapped here, so whoever constructs this class decides which setting and
 * wrapper instances all users share.
 */
class PaxProviderImpl(
    private val commSetting: CommSetting,
    private val inputAccountWrapper: PosLinkInputAccountWrapper,
    private val authorizeCardWrapper: PosLinkAuthorizeCardWrapper,
    private val pinBlockWrapper: PosLinkGetPINBockWrapper,
) : PaxProvider {
    override fun getCommSetting(): CommSetting = commSetting

    override fun getInputAccountWrapper(): PosLinkInputAccountWrapper = inputAccountWrapper

    override fun getAuthorizeCardWrapper(): PosLinkAuthorizeCardWrapper = authorizeCardWrapper

    override fun getPinBlockWrapper(): PosLinkGetPINBockWrapper = pinBlockWrapper
}
