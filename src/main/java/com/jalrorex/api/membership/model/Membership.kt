/*
 * Describes a membership as a mutable data class whose fields all default to null, except
 * usageLimit, which defaults to 0.
 */
package com.jalrorex.api.membership.model

import com.jalrorex.api.membership.enums.MembershipBrand
import com.jalrorex.api.membership.enums.MembershipStatus
import com.jalrorex.api.membership.enums.MembershipTypes
import com.jalrorex.api.membership.enums.MembershipValueType
import com.jalrorex.domain.common.Money

data class Membership @JvmOverloads constructor(
    var id: String? = null,
    var name: String? = null,
    var description: String? = null,
    var brand: MembershipBrand? = null,
    var type: MembershipTypes? = null,
    var status: MembershipStatus? = null,
    var expiryDate: String? = null,
    var membershipValue: Money? = null,
    var usageLimit: Int? = 0,
    var membershipValueType: MembershipValueType? = null
)
