/*
 * Holds card-read values as plain strings, every field defaulting to empty, so an instance can be
 * built naming only the known values.
 */
package com.jalrorex.api.model.reader

/**
 * A missing value shows up as an empty string, never null.
 */
data class EmvTLVData(
    val cardHolderName: String = "",
    val maskedPAN: String = "",
    val expiryDate: String = "",
    val encryptedTrackData: String = "",
    val encryptedTrackKsn: String = "",
    val encOnlineMessage: String = "",
    val encOnlineMessageKsn: String = "",
    val encryptedPinData: String = "",
    val encryptedPinKsn: String = "",
    val applicationId: String = "",
    val applicationLabel: String = "",
    val cryptogram: String = "",
    val cvm: String = "",
    val cardInputType: String = "",
    val cvmResults: String = ""
)
