/*
 * Wraps a UniversalReaderFactory. Start, stop and listener calls pass straight through, while
 * second-screen calls act only when the factory's secondScreenService is non-null and otherwise do
 * nothing. Both performSecondScreenAction overloads take a CoroutineScope from the factory's
 * current scope under the Pax reader scope name and launch there, so they return to the caller at
 * once.
 */
package com.jalrorex.reader.utils

import com.jalrorex.core.log.NABLog
import com.jalrorex.di.ReaderScope
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.interfaces.ISecondScreenCallback
import com.jalrorex.reader.interfaces.ISecondScreenService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.component.get
import kotlin.coroutines.suspendCoroutine

class ReaderHelper(val readerFactory: UniversalReaderFactory) {
    fun startReader() {
        readerFactory.startReader()
    }

    fun stopReader() {
        readerFactory.stopReader()
    }

    fun setReaderListener(listener: IReaderListener?) {
        readerFactory.setReaderListener(listener)
    }

    fun isSecondScreenAvailable(): Boolean = readerFactory.secondScreenService != null

    /**
     * The launched coroutine stays suspended until the continuation handed to
     * SecondScreenAction.run is resumed, and the resumed value of type T is dropped, never
     * reaching the caller.
     */
    fun <T> performSecondScreenAction(secondScreenAction: SecondScreenAction<T>) {
        readerFactory.secondScreenService
            ?.let { service ->
                readerFactory.curScope
                    .get<CoroutineScope>(ReaderScope.Pax.paxReaderScopeName)
                    .launch {
                        // Suspends until the action resumes the continuation
                        suspendCoroutine<T> { continuation ->
                            NABLog.breadcrumb("performSecondScreenAction: Action registered")
                            SecondScreenAction.run(continuation, secondScreenAction, service)
                            // Logged as soon as run returns, which can be before the continuation
                            // is resumed.
                            NABLog.breadcrumb("performSecondScreenAction: Action performed")
                        }
                    }
            }
    }

    /**
     * With no service present the callback is silently dropped, so calling this before the service
     * exists has no lasting effect.
     */
    fun setSecondScreenListener(callback: ISecondScreenCallback?) {
        readerFactory.secondScreenService?.secondScreenCallback = callback
    }

    /**
     * Like the callback setter, this does nothing while secondScreenService is null.
     */
    fun setSecondScreenReaderListener(listener: IReaderListener?) {
        readerFactory.secondScreenService?.readerListener = listener
    }

    fun performSecondScreenAction(secondScreenAction: suspend (ISecondScreenService) -> Unit) {
        readerFactory.secondScreenService
            ?.let { service ->
                readerFactory.curScope
                    .get<CoroutineScope>(ReaderScope.Pax.paxReaderScopeName)
                    .launch {
                        NABLog.breadcrumb("performSecondScreenAction: Action registered")
                        // Runs with the service given. If it throws, the second breadcrumb
                        // is skipped and the exception goes to the reader scope.
                        secondScreenAction(service)
                        NABLog.breadcrumb("performSecondScreenAction: Action performed")
                    }
            }
    }
}
