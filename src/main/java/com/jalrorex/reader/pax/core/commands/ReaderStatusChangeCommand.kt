/*
 * Logs a reader status and passes it to the listener on the main dispatcher; with a null listener
 * the status is only logged.
 */
package com.jalrorex.reader.pax.core.commands

import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReaderCommand
import com.jalrorex.reader.interfaces.IReaderListener
import kotlinx.coroutines.withContext

class ReaderStatusChangeCommand(
    private val mReaderStatus: ReaderStatus,
    private val listener: IReaderListener?,
    private val dispatchers: CoroutineDispatchers
) : IReaderCommand {
    private val tag: String = ReaderStatusChangeCommand::class.java.simpleName

    override suspend fun execute() {
        NABLog.d(tag, "execute $mReaderStatus")
        // The callback runs on the main dispatcher, whichever dispatcher execute was called from.
        withContext(dispatchers.main) { listener?.onReaderStatusChanged(mReaderStatus) }
    }
}
