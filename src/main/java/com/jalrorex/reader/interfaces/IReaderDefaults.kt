/*
 * Provides inert results for IReader operations as plain functions that take the reader as an
 * explicit argument: false, null, empty flows or empty bodies. encrypt delegates to encryptImpl,
 * which returns a failure, and awaitCompletion delegates to completeUnit, which returns at once.
 * Only getTransactionAmount reads anything from the reader, through its listener.
 */
package com.jalrorex.reader.interfaces

import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.util.clearNonNumericCharacters
import com.jalrorex.reader.model.PinRequest
import com.jalrorex.reader.model.ReaderState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

object IReaderDefaults {

    fun emptyMap(reader: IReader): Map<*, *> = kotlin.collections.emptyMap<Any, Any>()

    suspend fun encrypt(
        reader: IReader,
        plainText: String?,
        emvTrack: String?
    ): IReader.EncryptionResults = encryptImpl(reader, plainText, emvTrack)

    fun pinEntryFlow(reader: IReader, pinRequest: PinRequest): Flow<IReader.PinBlockResults> = emptyFlow()

    fun getFirmwareUpdateController(reader: IReader): IReaderFirmwareUpdateController? = null

    fun eventFlow(reader: IReader): Flow<ReaderState> = emptyFlow()

    fun getTransactionAmount(reader: IReader): Long {
        // A missing listener or a null amount returns 0 straight away, without logging.
        val amountText = reader.readerListener
            ?.transactionAmountForReader
            ?: return 0L
        // If the cleaned text is empty or beyond Long's range, toLong throws
        // NumberFormatException, so the error is logged and the amount falls back to 0.
        return try {
            clearNonNumericCharacters(amountText).toLong()
        } catch (e: NumberFormatException) {
            NABLog.e("IReader", "Failed to parse transaction amount: $amountText")
            0L
        }
    }

    fun reset(reader: IReader) {}

    fun isBusy(reader: IReader): Boolean = false

    fun isCardPresent(reader: IReader): Boolean = false

    fun isEnabled(reader: IReader): Boolean = false

    fun disconnect(reader: IReader) {}

    fun connect(reader: IReader) {}

    fun setFirmwareUpdateListener(reader: IReader, listener: IReaderFirmwareUpdateListener?) {}

    fun isPinEntryActive(reader: IReader): Boolean = false

    fun startPinEntry(reader: IReader, pinRequest: PinRequest) {
        NABLog.d("IReader", "startPinEntry not supported")
    }

    fun cancel(reader: IReader) {}

    fun stop(reader: IReader) {}

    suspend fun awaitCompletion(reader: IReader) = completeUnit(reader)

    /**
     * The NotImplementedError is wrapped in Fail rather than thrown, so callers receive a result
     * they must inspect.
     */
    suspend fun encryptImpl(
        reader: IReader,
        plainText: String?,
        emvTrack: String?
    ): IReader.EncryptionResults =
        IReader.EncryptionResults.Fail(
            NotImplementedError()
        )

    suspend fun completeUnit(reader: IReader) {}
}
