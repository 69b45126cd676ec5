package com.jalrorex.presentation.util

/**
 * Executes a function at most once per interval.
 * @param minIntervalMillis [Long]: time in ms between executions (default 1000 ms)
 */
class DebouncedCode(private val minIntervalMillis: Long = MIN_INTERVAL) {

    private var lastExecutionTime = 0L

    companion object {
        const val MIN_INTERVAL = 1000L // 1 second
    }

    fun execute(code: () -> Unit) {
        // The first call always runs. Skipped calls do not extend the interval, and a gap of
        // exactly minIntervalMillis is skipped.
        if (System.currentTimeMillis() - lastExecutionTime > minIntervalMillis) {
            lastExecutionTime = System.currentTimeMillis()
            code.invoke()
        }
    }
}
