package com.jalrorex.api

import org.koin.core.component.KoinComponent

/**
 * KoinComponent lets members resolve dependencies from Koin without constructor parameters.
 */
class SettingsApi(
) : KoinComponent {

    private enum class LogoType {

        Normal,
        Custom,
    }

}
