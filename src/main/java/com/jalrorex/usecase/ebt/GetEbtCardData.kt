/*
 * Reads EBT card data for a manually entered card number and expiration date through the reader
 * that UniversalReaderFactory currently holds.
 */
package com.jalrorex.usecase.ebt

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.interfaces.IReader

/**
 * Use case to fetch EBT card data from the currently connected hardware reader.
 */
class GetEbtCardData(
    private val readerFactory: UniversalReaderFactory
) : SuspendUseCase<GetEbtCardData.ManualInput, IReader.EncryptionResults> {

    data class ManualInput(val cardNumber: String, val expirationDate: String)

    override suspend fun run(params: ManualInput): IReader.EncryptionResults {
        /**
         * With no reader present, this returns a Fail result instead of throwing.
         */
        val reader = UniversalReaderFactory.reader ?: return IReader.EncryptionResults.Fail(IllegalStateException("No Reader Connected"))

        /**
         * A null result from the reader gets the same no-reader Fail message as a missing reader.
         */
        return reader.getEbtCardData(params.cardNumber, params.expirationDate) ?: IReader.EncryptionResults.Fail(IllegalStateException("No Reader Connected"))
    }
}
