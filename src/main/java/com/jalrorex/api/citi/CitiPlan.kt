/*
 * Parcelable plan record; id defaults to -1, details to empty.
 */
package com.jalrorex.api.citi

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CitiPlan(var planId: Long = -1, var planDetails: String = "") : Parcelable
