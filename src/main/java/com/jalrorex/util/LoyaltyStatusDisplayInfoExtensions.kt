/*
 * Builds the loyalty status text shown to a customer: a title, a subtitle, and a discount phrase
 * that both of the others embed. Title and subtitle each pick one string resource by comparing
 * points earned with the reward threshold and the rewardAvailable flag. They fetch the
 * LoyaltyProgram from Koin only in the branches that need its point or program alias, so Koin must
 * have one registered before those branches run.
 */
package com.jalrorex.util

import android.content.Context
import com.jalrorex.data.loyalty.LoyaltyProgram
import com.jalrorex.data.loyalty.LoyaltyProgramDiscountType
import com.jalrorex.data.loyalty.LoyaltyStatusDisplayInfo
import com.jalrorex.domain.common.Money
import com.jalrorex.paymentengine.R
import org.koin.java.KoinJavaComponent

@Suppress("UNUSED")
fun LoyaltyStatusDisplayInfo.getDisplaySubtitle(context: Context): String {
    // A reward counts as earned either when flagged or when the points reach or pass the
    // threshold; getDisplayTitle tests the same pair so title and subtitle agree.
    return if (rewardAvailable || loyaltyPointsEarned >= loyaltyPointRewardThreshold) {
        context.getString(R.string.loyalty_status_subtitle_present_code_next)
    } else if (loyaltyPointsEarned > 0) {
        // The points are positive but below the threshold, for example 3 of 10, so the subtitle
        // shows progress as earned, alias and threshold.
        val loyaltyProgram: LoyaltyProgram = KoinJavaComponent.get(LoyaltyProgram::class.java)
        context.getString(
            R.string.loyalty_status_subtitle_point_progress_towards_reward,
            loyaltyPointsEarned.toString(),
            loyaltyProgram.loyaltyPointsAlias,
            loyaltyPointRewardThreshold.toString(),
            getDiscountDescription(context)
        )
    } else {
        // The points are zero or less, so the subtitle gives the points still needed. For example,
        // a threshold of 10 with 0 earned passes "10".
        val loyaltyProgram: LoyaltyProgram = KoinJavaComponent.get(LoyaltyProgram::class.java)
        context.getString(
            R.string.loyalty_status_subtitle_no_points,
            (loyaltyPointRewardThreshold - loyaltyPointsEarned).toString(),
            loyaltyProgram.loyaltyPointsAlias,
            getDiscountDescription(context)
        )
    }
}

@Suppress("UNUSED")
fun LoyaltyStatusDisplayInfo.getDisplayTitle(context: Context): String {
    // This is the exact negation of the subtitle's first test, so the program alias is shown only
    // while no reward has been earned.
    return if (!rewardAvailable && loyaltyPointsEarned < loyaltyPointRewardThreshold) {
        val loyaltyProgram: LoyaltyProgram = KoinJavaComponent.get(LoyaltyProgram::class.java)
        loyaltyProgram.loyaltyProgramAlias
    } else {
        context.getString(
            R.string.loyalty_status_title_earned_reward,
            getDiscountDescription(context)
        )
    }
}

fun LoyaltyStatusDisplayInfo.getDiscountDescription(context: Context): String {
    // This when has no else branch, so any new LoyaltyProgramDiscountType value needs its own
    // branch here.
    return when (discountType) {
        LoyaltyProgramDiscountType.Dollar -> context.getString(
            R.string.loyalty_status_description_dollar_amount_off,
            Money(discountAmount).toDollarString()
        )
        // Converting through toInt truncates toward zero, so an amount of 15.7 is shown as "15".
        LoyaltyProgramDiscountType.Percent -> context.getString(
            R.string.loyalty_status_description_percent_off,
            discountAmount.toDouble().toInt().toString()
        )
    }
}
