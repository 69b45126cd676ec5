package com.jalrorex.domain.di

import com.jalrorex.domain.inventory.usecases.GetItemPrices
import com.jalrorex.domain.security.MD5
import com.jalrorex.domain.security.SecurityService
import com.jalrorex.domain.security.SecurityServiceImpl
import com.jalrorex.domain.user.usecases.UpdateFrictionlessPinUseCase
import org.koin.dsl.module

/**
 * The domain services and use cases that no other module binds.
 */
val coreModule = module {
    // single gives one shared instance; factory builds a new use case for every injection.
    single { MD5() }
    single<SecurityService> { SecurityServiceImpl(get()) }
    factory { GetItemPrices(get()) }
    factory { UpdateFrictionlessPinUseCase(get()) }
}
