/*
 * Meets the report alarm contract without acting: setAlarm always returns 0, and start and cancel
 * do nothing.
 */
package com.jalrorex.services

import com.jalrorex.domain.interfaces.ReportAlarmManager

class PayAnywhereAlarmManager : ReportAlarmManager {
    override fun setAlarm(alarmTimeString: String): Long {
        return 0
    }

    override fun startAlarm() {

    }

    override fun cancelAlarm() {

    }
}
