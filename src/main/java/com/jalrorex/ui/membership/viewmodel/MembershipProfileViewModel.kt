/*
 * Runs membership API requests on Dispatchers.IO for the profile screen and returns the nullable
 * MembershipResponse to the suspending caller. Each request passes the logged-in merchant's nabPk
 * as a string.
 */
package com.jalrorex.ui.membership.viewmodel

import androidx.lifecycle.ViewModel
import com.jalrorex.api.LoginApi
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.membership.interfaces.IMembershipApi
import com.jalrorex.api.membership.model.Membership
import com.jalrorex.api.membership.model.MembershipProfile
import com.jalrorex.api.membership.model.MembershipResponse
import com.jalrorex.api.model.Receipt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MembershipProfileViewModel(
    private val loginApi: LoginApi,
    private val saleService: ISaleService,
    private val membershipApi: IMembershipApi,
): ViewModel() {

    suspend fun getMembershipCouponForReceipt(membershipProfile: MembershipProfile, membership: Membership): MembershipResponse?{
        return withContext(Dispatchers.IO){
            // Saves the current cart to the receipt before asking for a coupon. If no receipt
            // comes back, the let block is skipped, the API is not called, and the result is null.
            val receipt: Receipt? = saleService.saveCartToCurrentReceipt(null, false)
            receipt?.let {
                // With no logged-in merchant, Any?.toString() turns the null into the text "null",
                // and that text is sent as the merchant key.
                membershipApi.getMembershipCouponForReceipt(
                    membershipProfile,
                    membership,
                    it,
                    loginApi.loggedInMerchant?.nabPk.toString()
                )
            }

        }
    }

    /**
     * Fetches a profile by id. Like the coupon call, it uses the IO dispatcher and the same
     * merchant key string.
     */
    suspend fun getMembershipProfile(membershipProfileId: String): MembershipResponse?{
        return withContext(Dispatchers.IO) {
            membershipApi.getMembershipProfile(
                membershipProfileId,
                loginApi.loggedInMerchant?.nabPk.toString()
            )
        }
    }
}
