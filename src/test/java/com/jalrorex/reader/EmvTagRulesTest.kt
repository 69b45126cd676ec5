package com.jalrorex.reader

import com.jalrorex.domain.device.ResponseCode
import com.jalrorex.reader.pax.core.commands.PaxNfcCommand
import com.jalrorex.reader.utils.EmvTLVParserImpl
import com.jalrorex.reader.utils.getResponseCodeFromResultCodeAndText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Hashtable

/** The EMV tag and terminal result rules the readers build a card and a result from. */
class EmvTagRulesTest {

    @Test
    fun tlvParserReadsTagsAndFallsBackToTheSecondTag() {
        // 5F20 name, 84 (no 4F) for the AID, 9F12 (no 50) for the label, 9F34 CVM results.
        val tlv = "5F2003414243" + "8407A0000000041010" + "9F120456495341" + "9F3403420300"
        val data = EmvTLVParserImpl().parseTlvData(tlv)
        assertEquals("414243", data.cardHolderName)
        assertEquals("A0000000041010", data.applicationId)
        assertEquals("56495341", data.applicationLabel)
        assertEquals("420300", data.cvmResults)
        assertEquals("", data.cryptogram)
        assertEquals("", data.maskedPAN)

        // 4F and 50 win over 84 and 9F12 when both are there.
        val both = EmvTLVParserImpl().parseTlvData("4F01AA" + "8401BB" + "5001CC" + "9F1201DD")
        assertEquals("AA", both.applicationId)
        assertEquals("CC", both.applicationLabel)
    }

    @Test
    fun cvmResultsWinAndCvmMethodsDecideTheSignature() {
        val withResult = PaxNfcCommand.extractCVMResults(tags("9F34" to "1E0300", "9F6C" to "4000"))
        assertEquals("1E0300", withResult.cvmResult)
        assertNull(withResult.isSignatureRequired)

        assertTrue(PaxNfcCommand.extractCVMResults(tags("9F6C" to "4000")).isSignatureRequired!!)
        assertFalse(PaxNfcCommand.extractCVMResults(tags("9F6C" to "8000")).isSignatureRequired!!)
        assertFalse(PaxNfcCommand.extractCVMResults(tags()).isSignatureRequired!!)
    }

    @Test
    fun paymentInitChannelOnlyForMastercardAndMaestro() {
        assertTrue(PaxNfcCommand.shouldIncludePaymentInitChannel(tags("9F06" to "A0000000041010")))
        assertTrue(PaxNfcCommand.shouldIncludePaymentInitChannel(tags("84" to "A0000000043060")))
        // 9F06 decides when present, even if 84 names a Mastercard application.
        assertFalse(PaxNfcCommand.shouldIncludePaymentInitChannel(tags("9F06" to "A0000000031010", "84" to "A0000000041010")))
        assertFalse(PaxNfcCommand.shouldIncludePaymentInitChannel(tags()))
    }

    @Test
    fun terminalResultCodesMapToResponseCodes() {
        assertEquals(ResponseCode.OK, getResponseCodeFromResultCodeAndText("000000", null))
        assertEquals(ResponseCode.DECLINE, getResponseCodeFromResultCodeAndText("000100", null))
        assertEquals(ResponseCode.CANCEL, getResponseCodeFromResultCodeAndText("100002", null))
        assertEquals(ResponseCode.MULTI_CARD, getResponseCodeFromResultCodeAndText("101107", null))
        // 100003 is decided by the text; an unknown text is an error.
        assertEquals(ResponseCode.CHIP_ERROR, getResponseCodeFromResultCodeAndText("100003", "2-Chip Read Error"))
        assertEquals(ResponseCode.TRY_INSERT_CARD, getResponseCodeFromResultCodeAndText("100003", "please try insert"))
        assertEquals(ResponseCode.ERROR, getResponseCodeFromResultCodeAndText("100003", null))
        assertEquals(ResponseCode.NOT_SET, getResponseCodeFromResultCodeAndText("", "OK"))
        assertEquals(ResponseCode.NOT_SET, getResponseCodeFromResultCodeAndText("999999", null))
    }

    private fun tags(vararg pairs: Pair<String, String>) = Hashtable<String, String>().apply { putAll(pairs) }
}
