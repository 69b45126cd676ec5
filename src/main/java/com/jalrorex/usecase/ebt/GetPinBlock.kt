/*
 * Returns the PIN-block flow of the currently connected reader, and throws IllegalStateException
 * when no reader is connected or the reader returns no flow.
 */
package com.jalrorex.usecase.ebt

import com.jalrorex.domain.base.FlowUseCase
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.interfaces.IReader
import com.jalrorex.reader.model.PinRequest
import kotlinx.coroutines.flow.Flow

class GetPinBlock : FlowUseCase<PinRequest, IReader.PinBlockResults> {
    override fun run(params: PinRequest): Flow<IReader.PinBlockResults> {
        return (UniversalReaderFactory.reader
                ?: throw IllegalStateException("No Reader Connected")).getPinBlock(params) ?: throw IllegalStateException("No Reader Connected")
    }
}
