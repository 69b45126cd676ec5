/*
 * Lists the membership brands; LAVA is the only one, named "lava".
 */
package com.jalrorex.api.membership.enums

enum class MembershipBrand(var brandName: String) {
  LAVA("lava")
}
