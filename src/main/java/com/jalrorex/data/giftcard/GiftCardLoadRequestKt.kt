package com.jalrorex.data.giftcard

import com.jalrorex.domain.common.LoadGiftCardData

/**
 * Blank PINs become null so no pin is sent; entry_mode is the lowercased enum name; the reader
 * fields stay null when no swipe data is present.
 */
internal fun LoadGiftCardData.toGiftCardLoadRequest(): GiftCardLoadRequest {
    return GiftCardLoadRequest(
        entry_mode = giftCard.inputType.name.lowercase(),
        amount = amount,
        gift_card_number = giftCard.keyedCardNumber,
        pin = giftCard.pin?.takeUnless { it.isBlank() },
        reader_ksn = giftCard.swipeData?.readerKsn,
        swipe_data = giftCard.swipeData?.track2Data,
        reader_type = giftCard.swipeData?.reader
    )
}
