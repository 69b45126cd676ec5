/*
 * Koin module that binds the alarm and app-update types: the alarm manager and the update manager
 * are shared single instances, while each AppUpdater request builds a fresh object.
 */
package com.jalrorex.di

import com.jalrorex.data.appupdate.AppUpdateManager
import com.jalrorex.data.appupdate.AppUpdateType
import com.jalrorex.domain.interfaces.ReportAlarmManager
import com.jalrorex.services.PayAnywhereAlarmManager
import com.jalrorex.util.AppUpdater
import com.jalrorex.util.PayAnywhereAppUpdater
import org.koin.dsl.module

val flavorModule = module {

    single<ReportAlarmManager> { PayAnywhereAlarmManager() }

    factory<AppUpdater> { PayAnywhereAppUpdater() }

    single<AppUpdateManager> {
        AppUpdateManager(AppUpdateType.PAYANYWHERE)
    }

}
