/*
 * Maps membership value type strings to FIXED or PERCENT.
 */
package com.jalrorex.api.membership.enums

enum class MembershipValueType {
  FIXED, PERCENT;

    companion object {
        /**
         * Only the exact strings "fixed" and "percentage" match; any other string, including
         * "percent", gives null.
         */
        fun getMembershipValueType(type: String): MembershipValueType? {
            var valueType: MembershipValueType? = null
            if (type == "fixed") {
                valueType = FIXED
            } else if (type == "percentage") {
                valueType = PERCENT
            }
            return valueType
        }
    }
}
