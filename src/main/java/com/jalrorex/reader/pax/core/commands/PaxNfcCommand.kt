/*
 * Reads a contactless card through parseCardData on the compute dispatcher and reports the outcome
 * to the listener on the main dispatcher. The companion decodes an EMV TLV hex string into a table
 * keyed by tag. Its other helpers read tags from that table to find the application, the
 * cardholder verification result and whether a payment-init channel applies, so they expect the
 * table that decodeEMVData returns.
 */
package com.jalrorex.reader.pax.core.commands

import com.bbpos.bbdevice.BBDeviceController
import com.jalrorex.api.model.CreditCard
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.EmvApplication
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.interfaces.IReader
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.pax.core.interfaces.IPaxReaderCommand
import com.jalrorex.reader.pax.core.utils.PaxUtils
import java.util.Hashtable
import kotlinx.coroutines.withContext

abstract class PaxNfcCommand(
    val reader: IReader,
    val readerListener: IReaderListener? = null,
    val dispatchers: CoroutineDispatchers
) : IPaxReaderCommand {

    override suspend fun execute() {
        NABLog.d(TAG, "execute")
        // Without a listener there is nobody to report to, so parsing is skipped entirely.
        val listener = readerListener ?: return
        val card: CreditCard? =
            withContext(dispatchers.compute) {
                parseCardData()
            }
        // Outcomes map as follows: no card gives TERMINATED, a card failing isValidCard gives
        // NFC_ERROR, and a valid card gives SWIPE_SUCCESS together with the card.
        withContext(dispatchers.main) {
            if (card != null) {
                if (card.isValidCard()) {
                    listener.onCardRead(CardReadResult.SWIPE_SUCCESS, card)
                } else {
                    listener.onCardRead(CardReadResult.NFC_ERROR, null)
                }
            } else {
                listener.onCardRead(CardReadResult.TERMINATED, null)
            }
        }
    }

    companion object {
        const val ENC_TRACK_C2_TAG = 0xC2
        const val KSN_C0_TAG = 0xC0
        const val TRACK_2_DATA_57_TAG = 0x57
        val TAG: String = PaxNfcCommand::class.java.simpleName

        fun decodeEMVData(emvData: String): Hashtable<String, String> {
            val string = StringBuilder(emvData)
            return BBDeviceController.decodeTlv(string.toString())
        }

        fun extractAID(decodedData: Hashtable<String, String>): String {
            // An absent 4F gives the text "null", since toString on a null value does not throw.
            return decodedData["4F"].toString()
        }

        /**
         * A non-empty 9F34 wins and leaves the signature flag null; otherwise a present 9F6C
         * decides the flag, with an empty 9F6C giving false; with neither tag present, the flag is
         * false.
         */
        fun extractCVMResults(decodedData: Hashtable<String, String>): CVMResults {
            val cvmResult = decodedData["9F34"]
            val cvmMethods = decodedData["9F6C"]

            if (!cvmResult.isNullOrEmpty()) {
                return CVMResults(cvmResult = cvmResult, isSignatureRequired = null)
            }
            if (cvmMethods != null) {
                val cvmMethodsBytes = PaxUtils.str2Bcd(cvmMethods)
                // Bit 0x40 of the first 9F6C byte flags a required signature
                return CVMResults(
                    cvmResult = "",
                    isSignatureRequired = cvmMethods.isNotEmpty() && ((cvmMethodsBytes[0].toInt() and 0x40) == 0x40)
                )
            }
            return CVMResults(cvmResult = "", isSignatureRequired = false)
        }

        fun shouldIncludePaymentInitChannel(decodedData: Hashtable<String, String>): Boolean {
            val aidHex = decodedData["9F06"]
            val df = decodedData["84"]
            // An empty 9F06 falls through to tag 84; matching is exact string equality against the
            // three listed aids.
            if (!aidHex.isNullOrEmpty()) {
                return aidHex == EmvApplication.MASTERCARD_CREDIT.aid || aidHex == EmvApplication.MAESTRO.aid || aidHex == EmvApplication.MAESTRO_US_COMMON_DEBIT.aid
            }
            if(df != null) {
                return df == EmvApplication.MASTERCARD_CREDIT.aid || df == EmvApplication.MAESTRO.aid || df == EmvApplication.MAESTRO_US_COMMON_DEBIT.aid
            }

            return false
        }

        /**
         * cvmResult is empty whenever 9F34 was not used.
         */
        data class CVMResults(val cvmResult: String, val isSignatureRequired: Boolean?)
    }
}
