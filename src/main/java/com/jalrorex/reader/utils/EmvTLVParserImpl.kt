package com.jalrorex.reader.utils

import com.bbpos.bbdevice.BBDeviceController
import com.jalrorex.api.model.reader.EmvTLVData

/**
 * Parses TLV data received from an EMV card reader.
 *
 * Uses [BBDeviceController.decodeTlv] to decode the raw TLV string into a key-value map,
 * then maps EMV tags to the corresponding fields.
 */
class EmvTLVParserImpl : EmvTLVParser {
    override fun parseTlvData(tlvData: String): EmvTLVData {
        // Keys in the result are tag strings such as "5F20"; every field falls back to an empty
        // string, so a missing tag never yields null.
        val hash = BBDeviceController.decodeTlv(tlvData)

        return EmvTLVData(
            cardHolderName = hash.get("5F20") ?: "",
            maskedPAN = hash.get("C4") ?: hash["maskedPAN"] ?: "",
            expiryDate = hash.get("5F24") ?: "",
            encryptedTrackData = hash.get("C8") ?: hash["encTrack2Eq"] ?: "",
            encryptedTrackKsn = hash.get("C7") ?: hash["track2EqKsn"] ?: "",
            encOnlineMessage = hash.get("C2") ?: hash["encOnlineMessage"] ?: "",
            encOnlineMessageKsn = hash.get("C0") ?: hash["onlineMessageKsn"] ?: "",
            encryptedPinData = hash.get("99") ?: "",
            encryptedPinKsn = hash.get("C1") ?: "",
            applicationId = hash.get("4F") ?: hash["84"] ?: "",
            applicationLabel = hash.get("50") ?: hash["9F12"] ?: "",
            cryptogram = hash.get("9F26") ?: "",
            cvm = hash.get("9F34") ?: "",
            cardInputType = hash.get("9F39") ?: "",
            cvmResults = hash.get("9F34") ?: ""
        )
    }
}
