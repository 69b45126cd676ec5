/*
 * Wraps the outcome of a membership call. The predicates decide which payload arrived only by
 * checking whether the coupon or profile field is non-null.
 */
package com.jalrorex.api.membership.model

import com.jalrorex.api.Response

data class MembershipResponse @JvmOverloads constructor(
    var response: Response? = null,
    var membershipProfile: MembershipProfile? = null,
    var coupon: Coupon? = null,
) {
    fun isMembershipCouponResponse(): Boolean {
        return coupon != null
    }

    fun isMembershipProfileResponse(): Boolean {
        return membershipProfile != null
    }

    fun isUnreachableResponse(): Boolean {
        // A null response counts as reachable.
        response?.run {
            if (isUnreachableResponse) {
                return true
            }
        }
        return false
    }
}
