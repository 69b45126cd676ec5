/*
 * Reads EBT card data from the connected reader, using the event's manual input and expiration
 * date.
 */
package com.jalrorex.presentation.viewmodels.ebt

import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.interfaces.IReader

/**
 * With no reader set, this returns a Fail result that wraps an IllegalStateException.
 */
internal suspend fun readEbtCardData(
    action: EbtEvents.ProcessEbtTransaction
): IReader.EncryptionResults =
    UniversalReaderFactory.reader?.getEbtCardData(action.manualInput, action.expirationDate)
        ?: IReader.EncryptionResults.Fail(IllegalStateException("No Reader Connected"))
