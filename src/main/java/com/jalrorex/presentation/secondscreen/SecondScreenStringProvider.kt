/*
 * Chooses string resource IDs for second-screen payment messages; tipsEnabled defaults to true
 * when callers leave it out.
 */
package com.jalrorex.presentation.secondscreen

import androidx.annotation.StringRes

interface SecondScreenStringProvider {

    /**
     * Recommended secondary message for approved payment.
     */
    @StringRes
    fun approvedSecondaryMessage(
        tipRequired: Boolean,
        tipsEnabled: Boolean = true
    ): Int

    @StringRes
    fun removeCardStringId(
        tipsEnabled: Boolean = true
    ): Int
}
