/*
 * Gives each gift card type its number and PIN rules as enum constants. It implements GiftCardSpec
 * by returning those fields and by delegating both checks to GiftCardSpec.DefaultImpls with this
 * as the spec, so a constant's five fields alone decide every validation result.
 */
package com.jalrorex.domain.giftcard;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum GiftCardType implements GiftCardSpec {
    /**
     * Arguments are pinSupported, pinOptional, cardLength, pinMinLength and pinMaxLength. NONE's
     * card length of 0 is below the minimum of 15, so isCardNumberValid rejects every number for
     * it.
     */
    NONE(false, false, 0, 0, 0),
    /**
     * With these rows, isPinValid returns true for every constant: NONE and TCC lack PIN support,
     * and FACTOR4 and SVS mark the PIN optional. The 4-to-6 limits therefore take effect only if a
     * row with a required PIN is added.
     */
    FACTOR4(true, true, 19, 4, 6),
    /**
     * For example, a 16-character number passes for TCC because 15 ≤ 16 ≤ 17, while a 19-character
     * one fails.
     */
    TCC(false, false, 17, 4, 6),
    SVS(true, true, 20, 4, 6);

    private static final EnumEntries<GiftCardType> entries = EnumEntriesKt.enumEntries(values());
    private final int cardLength;
    private final int pinMaxLength;
    private final int pinMinLength;
    private final boolean pinOptional;
    private final boolean pinSupported;

    GiftCardType(boolean pinSupported, boolean pinOptional, int cardLength, int pinMinLength, int pinMaxLength) {
        this.pinSupported = pinSupported;
        this.pinOptional = pinOptional;
        this.cardLength = cardLength;
        this.pinMinLength = pinMinLength;
        this.pinMaxLength = pinMaxLength;
    }

    @Override // com.jalrorex.domain.giftcard.GiftCardSpec
    public int getCardLength() {
        return this.cardLength;
    }

    @Override // com.jalrorex.domain.giftcard.GiftCardSpec
    public int getPinMaxLength() {
        return this.pinMaxLength;
    }

    @Override // com.jalrorex.domain.giftcard.GiftCardSpec
    public int getPinMinLength() {
        return this.pinMinLength;
    }

    @Override // com.jalrorex.domain.giftcard.GiftCardSpec
    public boolean getPinOptional() {
        return this.pinOptional;
    }

    @Override // com.jalrorex.domain.giftcard.GiftCardSpec
    public boolean getPinSupported() {
        return this.pinSupported;
    }

    @Override // com.jalrorex.domain.giftcard.GiftCardSpec
    public boolean isCardNumberValid(@Nullable String cardNumber) {
        // The spec's shared rule reads this constant's card length through the getter, so for SVS
        // the accepted range is 15 to 20 characters.
        return GiftCardSpec.DefaultImpls.isCardNumberValid(this, cardNumber);
    }

    @Override // com.jalrorex.domain.giftcard.GiftCardSpec
    public boolean isPinValid(@Nullable String pin) {
        return GiftCardSpec.DefaultImpls.isPinValid(this, pin);
    }

    @NotNull
    public static EnumEntries<GiftCardType> getEntries() {
        return entries;
    }
}
