/*
 * Wires the kitchen-display screen into Koin. The manager and the discovery are singletons, and
 * the KitchenDisplay Dao is looked up on each request. The selection view model is built from
 * these plus a context, dispatchers and an upload use case.
 */
package com.jalrorex.kds.di

import android.content.Context
import com.j256.ormlite.dao.Dao
import com.jalrorex.api.helpers.CoreDbHelper
import com.jalrorex.data.category.UploadKdsCategorySettingUseCase
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.kds.discovery.KitchenDisplayDiscovery
import com.jalrorex.kds.displayselect.vm.KitchenDisplaySelectViewModel
import com.jalrorex.kds.manager.KitchenDisplayManager
import com.jalrorex.kds.model.KitchenDisplay
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val kitchenDisplayModule =
    module {
        single<KitchenDisplayManager> {
            KitchenDisplayManager()
        }

        single<KitchenDisplayDiscovery> {
            KitchenDisplayDiscovery()
        }

        // Factory, so each injection asks the CoreDbHelper from AppRunningModeScope again instead
        // of caching one Dao here.
        factory<Dao<KitchenDisplay, Long>> {
            AppRunningModeScope.get(CoreDbHelper::class.java).getDao(KitchenDisplay::class.java)
        }

        viewModel {
            KitchenDisplaySelectViewModel(
                get<Context>(),
                get<CoroutineDispatchers>(),
                get<KitchenDisplayManager>(),
                get<Dao<KitchenDisplay, Long>>(),
                get<UploadKdsCategorySettingUseCase>(),
            )
        }
    }
