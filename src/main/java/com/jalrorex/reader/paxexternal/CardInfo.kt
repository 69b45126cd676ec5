/*
 * Holds one card read's results: PIN, PAN and its masked forms, KSN, track data, expiry, network,
 * amount, EMV tags and chip data.
 */
package com.jalrorex.reader.paxexternal

/**
 * Every field defaults to null, so an empty instance can be filled in step by step, though
 * emvTagsMap and iccData are val and are fixed at construction or copy.
 */
data class CardInfo(
    var pin: String? = null,
    var pan: String? = null,
    var panMask: String? = null,
    var lastFour: String? = null,

    var ksn: String? = null,

    var track1: String? = null,
    var track2: String? = null,

    var data: String? = null,

    var cvm: String? = null, //verification method
    var expDate: String? = null,
    var cardNetwork: String? = null,

    var amount: String? = null,

    var rawName: String? = null,
    var terminalSerialNumber: String? = null,

    val emvTagsMap: Map<String, ByteArray>? = null,

    //ICC (chip) data
    val iccData: String? = null,

    )
