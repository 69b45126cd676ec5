package com.jalrorex.reader.pax.eseries

import com.jalrorex.core.log.NABLog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * A class that handles processing Q20 threaded tasks/commands.
 * Q20 is a single thread device, therefore it can only receive one command at a time.
 */
class Q20Worker(private val dispatcher: CoroutineDispatcher) {

    /**
     * An instance of [Mutex] to synchronize the state of the current task.
     * [Mutex] uses Kotlin coroutines. If the Mutex is locked, calling lock() suspends the path of execution
     * until the mutex is unlocked.
     */
    private val mutex = Mutex()

    private fun setLocked(locked: Boolean) {
        throw UnsupportedOperationException()
    }

    /**
     * Performs a task on the worker's dispatcher.
     * In a single-threaded device, multiple tasks can not be processed at the same time.
     * this function handles processing tasks one at a time within a thread.
     *
     * @param taskTag A task name or tag.
     * @param block A lambda of the task that needs to be processed.
     */
    suspend fun <T> doWork(
         taskTag: String? = null,
         block: suspend () -> T
    ): T = withContext(dispatcher) {
        // Locking after the switch to the dispatcher means waiting tasks queue on that dispatcher,
        // and only one block runs against the device at a time.
        mutex.lock()
        val result = try {
            taskTag?.let {
                NABLog.d("Q20Worker", "executing: $taskTag")
            }
            block()
        } finally {
            // Unlocking in finally means a task that throws still frees the device. Otherwise
            // every later doWork call would suspend forever.
            mutex.unlock()
        }
        // only logged when the task completed without throwing
        taskTag?.let { NABLog.d("Q20Worker", "finished: $taskTag") }
        // A throw from block skips this line and goes to the caller after the mutex is released.
        return@withContext result
    }

    /**
     * Check if Q20 is currently processing a task.
     *
     * @return true if there is active processing task otherwise false.
     */
    fun isProcessing(): Boolean = mutex.isLocked
}
