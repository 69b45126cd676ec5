package com.jalrorex.domain.payments

import org.junit.Assert.assertEquals
import org.junit.Test

/** A network's display name, like its short code, names its network. */
class CreditCardNetworkTest {

    @Test
    fun theDiscoverDisplayNameIsDiscover() {
        assertEquals(CreditCardNetwork.DISCOVER, "DI".toCreditCardNetwork())
        assertEquals(CreditCardNetwork.DISCOVER, "Discover".toCreditCardNetwork())
    }
}
