/*
 * Holds a member's name, email and memberships, and treats the first membership in the list as the
 * default.
 */
package com.jalrorex.api.membership.model

data class MembershipProfile @JvmOverloads constructor(
    var id: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var email: String? = null,
    var membershipList: List<Membership> = emptyList()
) {
    fun getDefaultMembership(): Membership? {
        return if (membershipList.isNotEmpty()) {
            membershipList[0]
        } else null
    }

    /**
     * A null name part comes out as the text "null", because concatenating a nullable string turns
     * null into that text.
     */
    fun getName(): String {
        return firstName + " " + lastName
    }
}
