/*
 * Runs one reader command, start or stop, against SunmiP2Reader, then waits 200 ms before
 * returning, so a caller that awaits each command gets at least that gap between them.
 */
package com.jalrorex.reader.sunmi

import com.jalrorex.core.log.NABLog
import kotlinx.coroutines.delay

class EmvEventCollector(private val sunmiP2Reader: SunmiP2Reader) : suspend (ReaderCommand) -> Unit {
   override suspend fun invoke(command: ReaderCommand) {
       NABLog.d(SunmiP2Reader.TAG, "Started: $command")
       when (command) {
           ReaderCommand.Start -> sunmiP2Reader.startReader()
           ReaderCommand.Stop -> sunmiP2Reader.stopReaderInternal()
       }
       delay(200)
       NABLog.d(SunmiP2Reader.TAG, "Finished: $command")
   }
}
