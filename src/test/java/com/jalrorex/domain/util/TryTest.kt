/*
 * Checks Try. map turns a thrown exception into Try.Fail instead of throwing it. For a failure,
 * the accessors give a default, give null, or rethrow. Try { } catches whatever its block throws.
 * The second test checks that PerformGiftCardSale fails with InvalidMerchantNabPkException when
 * the merchant provider has no NAB pk. Its repository proxy throws on any call, so reaching the
 * repository would end in a different error.
 */
package com.jalrorex.domain.util

import com.jalrorex.domain.common.CartData
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.exceptions.InvalidMerchantNabPkException
import com.jalrorex.domain.giftcard.GiftCardRepository
import com.jalrorex.domain.giftcard.usecases.PerformGiftCardSale
import com.jalrorex.domain.payments.InputType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.lang.reflect.Proxy
import java.math.BigDecimal.ONE
import java.math.BigDecimal.ZERO

class TryTest {

    @Test
    fun failuresAreCarriedNotThrown() {
        // "12" maps to 12, then 12 / 0 throws ArithmeticException inside map, and that exception
        // is what the Fail carries.
        val parsed = Try.Success("12").map { it.toInt() }.map { it / 0 }
        assertTrue((parsed as Try.Fail).throwable is ArithmeticException)
        assertEquals(7, parsed.getOrDefault(7))
        assertNull(parsed.getOrNull())
        // A Success holding null becomes a Fail under filterNull.
        assertTrue(Try.Success<String?>(null).filterNull() is Try.Fail)
        var logged: Throwable? = null
        // onFailure passes the caught exception to its block and returns the Try, so read can
        // still be rethrown below.
        val read = Try { error("no reader") }.onFailure { logged = it }
        assertEquals("no reader", logged?.message)
        assertEquals("no reader", runCatching { read.getOrThrow() }.exceptionOrNull()?.message)
    }

    @Test
    fun saleWithoutMerchantFailsBeforeTheRepositoryIsCalled() = runBlocking {
        val noMerchant = object : MerchantIdProvider {
            override val merchantMid: String? = null
            override val merchantNabPk: Long? = null
        }
        val repo = Proxy.newProxyInstance(
            javaClass.classLoader, arrayOf(GiftCardRepository::class.java)
        ) { _, method, _ -> throw AssertionError("${method.name} called") } as GiftCardRepository
        val params = PerformGiftCardSale.GiftCardSaleParams(
            inputType = InputType.KEYED,
            cartData = CartData(ONE, ONE, ZERO, null, ONE, ZERO),
        )
        // Both provider values are null, so the use case has to stop before using the repository.
        val result = PerformGiftCardSale(noMerchant, repo).run(params)
        assertTrue((result as Try.Fail).throwable is InvalidMerchantNabPkException)
    }
}
