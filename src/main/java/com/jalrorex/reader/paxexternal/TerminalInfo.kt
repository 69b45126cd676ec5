package com.jalrorex.reader.paxexternal

/**
 * The BER-TLV tags the D135 driver reads from and writes to the reader over EasyLink
 * (configuration data and transaction data). Card data items use their EMV tags; the reader's own
 * settings and status items use private-class tags (DFxx). The two encryption entries are whole
 * TLVs, written as they stand to turn data encryption on with the development or production key
 * set.
 */
enum class TerminalInfo(val tag: ByteArray) {
    // Card data (EMV tags)
    Pan(bytes(0x5A)),
    TrackOne(bytes(0x56)),
    TrackTwo(bytes(0x57)),
    ExpDate(bytes(0x5F, 0x24)),
    NameOnCard(bytes(0x5F, 0x20)),
    /**
     * Same tag bytes as NameOnCard, so a lookup by tag can match either entry.
     */
    CardHolderName(bytes(0x5F, 0x20)),
    HolderVerification(bytes(0x9F, 0x34)),
    SerialNumber(bytes(0x9F, 0x1E)),
    Ksn(bytes(0xDF, 0x01)),
    PanMask(bytes(0xDF, 0x02)),
    CardNetwork(bytes(0xDF, 0x03)),
    CardType(bytes(0xDF, 0x04)),
    CardEntryMode(bytes(0xDF, 0x05)),
    OnlineResult(bytes(0xDF, 0x06)),
    Listener(bytes(0xDF, 0x07)),

    /** The EMV data request: this tag wraps the list of tags asked for (EpxEmv). */
    Emv(bytes(0xDF, 0x08)),
    EpxEmv(bytes(0xDF, 0x09)),

    // Reader settings and status
    BatteryLevel(bytes(0xDF, 0x10)),
    OsName(bytes(0xDF, 0x11)),
    OsVersion(bytes(0xDF, 0x12)),
    AppName(bytes(0xDF, 0x13)),
    AppVersion(bytes(0xDF, 0x14)),
    ConfigVersion(bytes(0xDF, 0x15)),
    MaskedPanSize(bytes(0xDF, 0x16)),
    FallbackAllowed(bytes(0xDF, 0x17)),
    PromptFallback(bytes(0xDF, 0x18)),
    PinEncryptionType(bytes(0xDF, 0x19)),
    PinEncryptionSlot(bytes(0xDF, 0x1A)),
    DataEncryptionType(bytes(0xDF, 0x1B)),
    DataEncryptionSlot(bytes(0xDF, 0x1C)),
    DesMode(bytes(0xDF, 0x1D)),
    TrackSentinelFlag(bytes(0xDF, 0x1E)),
    /**
     * The two encryption entries below start with this tag, then length 1 and the value.
     */
    EncryptionType(bytes(0xDF, 0x1F)),

    /** EncryptionType set to 1: encryption on with the development keys. */
    EnableEncryptionDev(bytes(0xDF, 0x1F, 0x01, 0x01)),

    /** EncryptionType set to 2: encryption on with the production keys. */
    EnableEncryptionProd(bytes(0xDF, 0x1F, 0x01, 0x02));
}

/**
 * Takes ints so values above 0x7F can be written as they stand. toByte keeps the low eight bits,
 * so 0xDF becomes -33.
 */
private fun bytes(vararg values: Int): ByteArray = ByteArray(values.size) { values[it].toByte() }
