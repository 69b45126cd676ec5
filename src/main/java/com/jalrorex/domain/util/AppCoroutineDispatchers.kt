/*
 * Supplies the app-wide dispatchers behind the CoroutineDispatchers interface: main, IO and
 * compute map to the standard kotlinx pools, while printer search gets its own executor.
 */
package com.jalrorex.domain.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

object AppCoroutineDispatchers : CoroutineDispatchers {
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    private val computeDispatcher: CoroutineDispatcher = Dispatchers.Default

    /**
     * A single thread means printer-search coroutines never run in parallel, and the executor is
     * created once with the object.
     */
    private val printerSearchDispatcher: CoroutineDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    override val compute: CoroutineDispatcher
        get() = computeDispatcher

    override val io: CoroutineDispatcher
        get() = ioDispatcher

    override val main: CoroutineDispatcher
        get() = mainDispatcher

    override val printerSearch: CoroutineDispatcher
        get() = printerSearchDispatcher
}
