/*
 * Records a lockout end time in SharedPreferences as epoch milliseconds. lockout starts one,
 * isLockedOut checks it, and lockoutEndTime formats it in the device zone.
 */
package com.jalrorex.data.util

import android.content.SharedPreferences
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

class LockoutManager(private val sharedPrefs: SharedPreferences) {
    companion object {
        private const val PREF_LOCKOUT_END_TIME = "lockoutEndTime"
        private const val LOCKOUT_SECONDS = 60L
    }

    val lockoutEndTime: String
        get() = sharedPrefs.getLong(PREF_LOCKOUT_END_TIME, 0).let {
            // 0 means no lockout was ever stored. An end time already in the past is still
            // formatted.
            if (it == 0L) {
                return@let ""
            }
            return@let ZonedDateTime.ofInstant(Instant.ofEpochMilli(it), ZoneId.systemDefault())
                .format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.MEDIUM))
        }

    fun isLockedOut(): Boolean {
        val lockoutEndTime = sharedPrefs.getLong(PREF_LOCKOUT_END_TIME, 0)
        // The check is inclusive: lockout() at 12:00:00.000 stays locked through 12:01:00.000, and
        // an unset value of 0 never locks out.
        return Instant.now().toEpochMilli() <= lockoutEndTime
    }


    fun lockout(seconds: Long = LOCKOUT_SECONDS) {
        val now = Instant.now()
        val endTime = now.plusSeconds(seconds)

        with(sharedPrefs.edit()) {
            putLong(PREF_LOCKOUT_END_TIME, endTime.toEpochMilli())
            commit()
        }
    }
}
