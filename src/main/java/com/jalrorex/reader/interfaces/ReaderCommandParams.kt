/*
 * Bundles a reader of type T with its listener, status and optional POSLink responses; status
 * defaults to SWIPER_DISCONNECTED and both responses default to null.
 */
package com.jalrorex.reader.interfaces

import com.jalrorex.reader.enums.ReaderStatus
import com.pax.poslink.ManageResponse
import com.pax.poslink.fullIntegration.InputAccount

data class ReaderCommandParams<T : IReader>(
        val reader: T,
        val listener: IReaderListener?,
        val status: ReaderStatus = ReaderStatus.SWIPER_DISCONNECTED,
        val manageResponse: ManageResponse? = null,
        val inputAccountResponse: InputAccount.InputAccountResponse? = null,
)
