/*
 * Holds a coupon record that links a monetary value, with separate flat and percent amounts, to a
 * membership profile, membership, brand, type and value type.
 */
package com.jalrorex.api.membership.model

import com.jalrorex.api.membership.enums.MembershipBrand
import com.jalrorex.api.membership.enums.MembershipTypes
import com.jalrorex.api.membership.enums.MembershipValueType
import com.jalrorex.domain.common.Money

data class Coupon(
    var id: String? = null,
    var name: String? = null,
    var value: Money? = null,
    var flatValue: Money? = null,
    var percentValue: Money? = null,
    var membershipProfileId: String? = null,
    var membershipId: String? = null,
    var brand: MembershipBrand? = null,
    var type: MembershipTypes? = null,
    var valueType: MembershipValueType? = null
) {
    /**
     * A null flatValue makes the safe call yield null, and comparing with true turns that into
     * false; the same holds for percentValue below.
     */
    fun containsFlatValue() = flatValue?.isGreaterThanZero() == true
    fun containsPercentValue() = percentValue?.isGreaterThanZero() == true
    /**
     * Returns false when value is null, otherwise whatever isGreaterThanZero reports for it.
     */
    fun isValid(): Boolean {
        value?.let {
            return value?.isGreaterThanZero() == true
        }
        return false
    }
}
