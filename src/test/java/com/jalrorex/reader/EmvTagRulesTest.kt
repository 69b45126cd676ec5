/*
 * Checks the EMV TLV parsing and the offline-PIN check on CVM results that the card readers rely
 * on. The first test feeds hex TLV strings to EmvTLVParserImpl and reads fields from the parsed
 * data. The second takes ReaderUtil from the Koin global context, so that context must already be
 * running when the test starts.
 */
package com.jalrorex.reader

import com.jalrorex.reader.utils.EmvTLVParserImpl
import com.jalrorex.reader.utils.ReaderUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner

/** The EMV tag rules the readers build a card from. */
@RunWith(RobolectricTestRunner::class)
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
        // Tags absent from the input come back as empty strings, not null.
        assertEquals("", data.cryptogram)
        assertEquals("", data.maskedPAN)

        // 4F and 50 win over 84 and 9F12 when both are there.
        val both = EmvTLVParserImpl().parseTlvData("4F01AA" + "8401BB" + "5001CC" + "9F1201DD")
        // Each value here is one byte long (length 01), so AA can only have come from 4F and BB
        // only from 84.
        assertEquals("AA", both.applicationId)
        assertEquals("CC", both.applicationLabel)
    }

    @Test
    fun onlyAnOfflinePinCvmMakesADebitCardCountAsPinVerified() {
        // ReaderUtil is resolved from the container rather than constructed, so this test checks
        // whatever binding Koin holds for it.
        val readerUtil = KoinJavaComponent.get<ReaderUtil>(ReaderUtil::class.java)
        // 9F34 CVM codes: 01 plaintext offline PIN, 05 enciphered offline PIN and signature, 00 failed CVM.
        assertEquals(listOf(true, true, false), listOf("410302", "450302", "000001").map(readerUtil::isOfflinePINCVMPerformed))
    }
}
