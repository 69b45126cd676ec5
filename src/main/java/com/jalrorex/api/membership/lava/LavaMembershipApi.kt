/*
 * Fetches a member's profile and a receipt-based coupon from the Lava membership service, turning
 * the JSON replies into MembershipProfile, Membership and Coupon objects. Each public call builds
 * a URL from Vault, sends it through HttpHelper2, wraps the raw response in a MembershipResponse,
 * and attaches the parsed model only when Validator accepts the response text. Parsing runs from
 * the profile down to one Membership per balance entry. Failures are logged under TAG and become
 * null or partly filled objects rather than being thrown.
 */
package com.jalrorex.api.membership.lava

import com.jalrorex.api.HttpHelper2
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.Request
import com.jalrorex.api.Validator
import com.jalrorex.api.Vault
import com.jalrorex.api.membership.enums.MembershipBrand
import com.jalrorex.api.membership.enums.MembershipStatus
import com.jalrorex.api.membership.enums.MembershipTypes
import com.jalrorex.api.membership.enums.MembershipValueType
import com.jalrorex.api.membership.interfaces.IMembershipApi
import com.jalrorex.api.membership.model.Coupon
import com.jalrorex.api.membership.model.Membership
import com.jalrorex.api.membership.model.MembershipProfile
import com.jalrorex.api.membership.model.MembershipResponse
import com.jalrorex.api.model.Receipt
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.Verb
import org.json.JSONObject
import org.koin.java.KoinJavaComponent
import java.math.BigDecimal
import java.util.ArrayList

class LavaMembershipApi : IMembershipApi {
    override fun getMembershipProfile(
        id: String,
        merchantNabPk: String
    ): MembershipResponse? {
        try {
            // Only the profile URL template has {mea_id} and {qr_id} replaced, because the replace
            // calls bind to it before the + concatenation; for example, a segment
            // /{mea_id}/{qr_id} with merchant "m1" and id "q9" becomes /m1/q9.
            val url: String =
                Vault.getPAApiForProxyUri() + Vault.getLavaMembershipProfileUrl()
                    .replace("{mea_id}", merchantNabPk).replace(
                        "{qr_id}", id
                    )

            // we are passing null here because there is no required data to send up
            val request = Request(url, null, Verb.Get, false, 6000)
            val response = HttpHelper2().sendRequest(request)
            // The response is wrapped even when it is invalid, so callers get the raw result with
            // a null profile; null is returned only when an exception escapes this block.
            val membershipResponse = MembershipResponse(response)

            if (Validator.isValidResponse(response.responseText)) {
                val rootJSON = JSONObject(response.responseText)
                membershipResponse.membershipProfile =
                    parseMembershipProfile(rootJSON)
            }
            return membershipResponse
        } catch (e: Exception) {
            NABLog.e(TAG, e)
        }
        return null
    }

    override fun getMembershipCouponForReceipt(
        membershipProfile: MembershipProfile,
        membership: Membership,
        receipt: Receipt,
        merchantNabPk: String
    ): MembershipResponse? {
        try {
            val url: String =
                Vault.getPAApiForProxyUri() + Vault.getLavaMembershipCouponUrl()
                    .replace("{mea_id}", merchantNabPk)

            // Create Receipt Items JSON
            val inventoryApi: InventoryApi = KoinJavaComponent.get(InventoryApi::class.java)
            // InventoryApi is looked up from Koin on every call, so Koin must be started first; a
            // failed lookup lands in the catch and returns null.
            val itemsJSONArray = inventoryApi.getReceiptItemsJSONArray(receipt)

            // The POST body is {"memberId": profile id, "items": receipt items}; the membership
            // argument is not sent and is only copied into the coupon.
            val rootJSON = JSONObject()
            rootJSON.put("memberId", membershipProfile.id)
            rootJSON.put("items", itemsJSONArray)

            val request = Request(url, rootJSON.toString(), Verb.Post, false, 6000)
            val response = HttpHelper2().sendRequest(request)
            val membershipResponse = MembershipResponse(response)

            if (Validator.isValidResponse(response.responseText)) {
                val responseJSON = JSONObject(response.responseText)

                membershipResponse.coupon = parseMembershipCoupon(
                    membershipProfile, membership, responseJSON
                )
            }
            return membershipResponse
        } catch (e: Exception) {
            NABLog.e(TAG, e)
        }
        return null
    }

    /**
     * isNull is true for both a missing key and JSON null, so absent keys leave the
     * MembershipProfile defaults. A wrong JSON type, such as customer not being an object or
     * balances not being an array, throws and the whole profile becomes null. membershipList is
     * assigned only when balances is present.
     */
    fun parseMembershipProfile(membershipProfileJSON: JSONObject): MembershipProfile? {
        var membershipProfile: MembershipProfile? = null
        try {
            membershipProfile = MembershipProfile()

            // get basic profile info
            if (!membershipProfileJSON.isNull("id")) {
                membershipProfile.id = membershipProfileJSON.getString("id")
            }
            if (!membershipProfileJSON.isNull("customer")) {
                val customerJSONObject =
                    membershipProfileJSON.getJSONObject("customer")
                if (!customerJSONObject.isNull("first_name")) {
                    membershipProfile.firstName =
                        customerJSONObject.getString("first_name")
                }
                if (!customerJSONObject.isNull("last_name")) {
                    membershipProfile.lastName =
                        customerJSONObject.getString("last_name")
                }
                if (!customerJSONObject.isNull("email")) {
                    membershipProfile.email =
                        customerJSONObject.getString("email")
                }
            }

            // get balances
            if (!membershipProfileJSON.isNull("balances")) {
                val parsedMembershipList: MutableList<Membership> =
                    ArrayList()
                val membershipJSONArray = membershipProfileJSON.getJSONArray("balances")
                var membershipJSON: JSONObject
                for (index in 0 until membershipJSONArray.length()) {
                    membershipJSON = membershipJSONArray.getJSONObject(index)
                    // parseMembership never throws, so one bad balance entry adds a partly filled
                    // Membership instead of aborting the profile.
                    parsedMembershipList.add(parseMembership(membershipJSON))
                }
                membershipProfile.membershipList =
                    parsedMembershipList
            }
        } catch (e: Exception) {
            NABLog.e(TAG, e)
            return null
        }
        return membershipProfile
    }

    /**
     * Reads expiry and a fallback amount from the balance entry and everything else from its
     * nested promotion object. On error the partly filled Membership is still returned; brand is
     * set first, so it is always LAVA.
     */
    private fun parseMembership(membershipJSON: JSONObject): Membership {
        val membership = Membership()
        try {
            membership.brand = MembershipBrand.LAVA
            if (!membershipJSON.isNull("expires_time")) {
                membership.expiryDate = membershipJSON.getString("expires_time")
            }
            if (!membershipJSON.isNull("promotion")) {
                val promotionJSON = membershipJSON.getJSONObject("promotion")
                if (!promotionJSON.isNull("id")) {
                    membership.id = promotionJSON.getString("id")
                }
                // When applies_to_transaction is missing, status keeps the Membership default
                // rather than becoming ACTIVE or INACTIVE.
                if (!promotionJSON.isNull("applies_to_transaction")) {
                    if (promotionJSON.getBoolean("applies_to_transaction")) {
                        membership.status = MembershipStatus.ACTIVE
                    } else {
                        membership.status = MembershipStatus.INACTIVE
                    }
                }
                if (!promotionJSON.isNull("name")) {
                    membership.name = promotionJSON.getString("name")
                }
                if (!promotionJSON.isNull("slug")) {
                    membership.description = promotionJSON.getString("slug")
                }
                if (!promotionJSON.isNull("type")) {
                    val valueTypeString = promotionJSON.getString("type")
                    membership.membershipValueType =
                        MembershipValueType.getMembershipValueType(valueTypeString)
                }

                // An unrecognised type such as "percent" maps to null and skips both branches,
                // leaving membershipValue and usageLimit unset.
                if (membership.membershipValueType != null) {
                    if (membership.membershipValueType
                        == MembershipValueType.FIXED
                    ) {
                        // FIXED prefers the promotion amount and falls back to the balance entry's
                        // amount only when the promotion has none.
                        if (!promotionJSON.isNull("amount")) {
                            membership.membershipValue = Money.fromLongFormatString(
                                promotionJSON.getString("amount")
                            )
                        } else if (!membershipJSON.isNull("amount")) {
                            membership.membershipValue = Money.fromLongFormatString(
                                membershipJSON.getString("amount")
                            )
                        }
                    } else if (membership.membershipValueType
                        == MembershipValueType.PERCENT
                    ) {
                        // For PERCENT the balance amount is an integer usage limit, so "3" gives
                        // usageLimit 3. A value like "2.5" throws NumberFormatException, which
                        // skips the percent value and the type assignment below.
                        if (!membershipJSON.isNull("amount")) {
                            membership.usageLimit = membershipJSON.getString("amount").toInt()
                        }
                        if (!promotionJSON.isNull("amount")) {
                            val value = promotionJSON.getString("amount")
                            membership.membershipValue = Money(value!!)
                        }
                    }
                }
                // type becomes BALANCE only when a promotion object exists and nothing above
                // threw.
                membership.type = MembershipTypes.BALANCE
            }
        } catch (e: Exception) {
            NABLog.e(TAG, e)
        }
        return membership
    }

    /**
     * Copies identity, brand and type from the profile and membership, and the three amounts from
     * the reply JSON. valueType is always FIXED, whatever the membership's own value type is. An
     * amount that getDouble cannot read throws, and the whole coupon becomes null.
     */
    private fun parseMembershipCoupon(
        membershipProfile: MembershipProfile, membership: Membership,
        couponJSON: JSONObject
    ): Coupon? {
        var coupon: Coupon? = null
        try {
            coupon = Coupon()
            coupon.name = "Partner Promo" + "    "
            coupon.membershipProfileId = membershipProfile.id
            coupon.membershipId = membershipProfile.id
            coupon.brand = membership.brand
            coupon.type = membership.type

            coupon.valueType = MembershipValueType.FIXED
            if (!couponJSON.isNull("discount_total")) {
                // BigDecimal(Double) keeps the double's exact binary value, so 0.1 arrives at
                // Money as 0.1000000000000000055511151231257827021181583404541015625.
                coupon.value = Money(
                    BigDecimal(
                        couponJSON.getDouble("discount_total")
                    )
                )
            }
            if (!couponJSON.isNull("redeemable_amount")) {
                coupon.flatValue = Money(
                    BigDecimal(
                        couponJSON.getDouble("redeemable_amount")
                    )
                )
            }
            if (!couponJSON.isNull("item_discount_total")) {
                coupon.percentValue = Money(
                    BigDecimal(
                        couponJSON.getDouble("item_discount_total")
                    )
                )
            }
        } catch (e: Exception) {
            NABLog.e(TAG, e)
            return null
        }
        return coupon
    }

    companion object {
        /**
         * The simple class name, LavaMembershipApi, is the tag for every NABLog.e call in this
         * class.
         */
        private val TAG = LavaMembershipApi::class.java.getSimpleName()
    }
}
