/*
 * Models each outcome of a card read as a sealed set, so a `when` over it must cover them all: a
 * swipe carrying track fields, or field-less chip, contactless and timeout signals.
 */
package com.jalrorex.reader.sunmi

sealed class CardReadEvent {
    /**
     * Every field has a default, so a swipe can carry only what was read.
     */
    data class SwipeEvent(
        val track1Data: String? = null,
        val track2Data: String? = null,
        val pan: String? = null,
        val name: String? = null,
        val expirationDate: String? = null,
        val ksn: String? = null,
        val isFallback: Boolean = false,
    ) : CardReadEvent()

    data object EmvInsertedEvent : CardReadEvent()

    data object EmvSwipeNotAllowedEvent : CardReadEvent()

    data object EmvChipErrorEvent : CardReadEvent()

    data object NFCReadEvent : CardReadEvent()

    data object TimeoutEvent : CardReadEvent()
}
