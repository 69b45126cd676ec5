/*
 * Extension that installs KoinTimber as the logger of the Koin application.
 */
package com.jalrorex.domain.log

import org.koin.core.KoinApplication

fun KoinApplication.timber() = this.apply(block = {
    logger(KoinTimber)
})
