package com.jalrorex.data.giftcard

import com.jalrorex.domain.common.LoadGiftCardData

/**
 * Blank PINs become null so no pin is sent; the input type is the lowercased enum name; the reader
 * fields stay null when no swipe data is present.
 */
fun LoadGiftCardData.toGiftCardLoadRequest(): GiftCardLoadRequest {
    return GiftCardLoadRequest(
        inputType = giftCard.inputType.name.lowercase(),
        amount = amount,
        cardNumber = giftCard.keyedCardNumber,
        pinClear = giftCard.pin?.takeUnless { it.isBlank() },
        swiperSerialNumber = giftCard.swipeData?.readerKsn,
        magStripeData = giftCard.swipeData?.track2Data,
        device = giftCard.swipeData?.reader
    )
}
