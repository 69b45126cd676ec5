/*
 * Declares two calls to a membership service, and either may return null. One looks up a profile
 * by card number and zip code. The other asks for a coupon for a receipt, given a profile, a
 * membership and the subtotal as a string.
 */
package com.jalrorex.api.membership.interfaces;

import com.jalrorex.api.membership.model.Membership;
import com.jalrorex.api.membership.model.MembershipProfile;
import com.jalrorex.api.membership.model.MembershipResponse;
import com.jalrorex.api.model.Receipt;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IMembershipApi extends Serializable {
    @Nullable
    MembershipResponse getMembershipProfile(@NotNull String cardNumber, @NotNull String zipCode);

    @Nullable
    MembershipResponse getMembershipCouponForReceipt(@NotNull MembershipProfile profile, @NotNull Membership membership, @NotNull Receipt receipt, @NotNull String subTotal);
}
