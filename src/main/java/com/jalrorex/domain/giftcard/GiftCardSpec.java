/*
 * Defines the length rules for a gift card number and PIN. DefaultImpls holds shared validation
 * that implementers delegate to, passing themselves as the spec.
 */
package com.jalrorex.domain.giftcard;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GiftCardSpec {
    int getCardLength();

    int getPinMaxLength();

    int getPinMinLength();

    boolean getPinOptional();

    boolean getPinSupported();

    boolean isCardNumberValid(@Nullable String cardNumber);

    boolean isPinValid(@Nullable String pin);

    public final class DefaultImpls {
        public static boolean isCardNumberValid(@NotNull GiftCardSpec spec, @Nullable String cardNumber) {
            if (cardNumber == null) {
                return false;
            }
            int cardLength = spec.getCardLength();
            int length = cardNumber.length();
            // Accepts lengths from 15 up to the spec's card length inclusive, so a spec whose card
            // length is below 15 rejects every number.
            return GiftCardSpecKt.MIN_GC_NUMBER_LENGTH <= length && length <= cardLength;
        }

        public static boolean isPinValid(@NotNull GiftCardSpec spec, @Nullable String pin) {
            // Without PIN support, or with an optional PIN, any pin passes, including null, and
            // the range check below is skipped.
            if (!spec.getPinSupported() || spec.getPinOptional()) {
                return true;
            }
            // A null pin counts as length 0, so it fails any range with a positive minimum.
            int length = pin != null ? pin.length() : 0;
            return spec.getPinMinLength() <= length && length <= spec.getPinMaxLength();
        }
    }
}
