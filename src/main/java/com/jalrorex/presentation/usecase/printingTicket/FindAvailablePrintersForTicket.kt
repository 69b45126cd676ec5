/*
 * Fetches available printers from the printer API on the IO dispatcher and returns them sorted by
 * priority, lowest first.
 */
package com.jalrorex.presentation.usecase.printingTicket

import com.jalrorex.api.model.Printer
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.printer.interfaces.IPrinterApi
import kotlinx.coroutines.withContext

class FindAvailablePrintersForTicket(
    private val printerApi: IPrinterApi,
    val dispatchers: CoroutineDispatchers) : SuspendUseCase<Void?, List<Printer>>
{
    override suspend fun run(params: Void?): List<Printer> = withContext(dispatchers.io)
    {
        // sortedBy is stable, so printers with equal priority keep the API's order.
        return@withContext printerApi.getAvailablePrinters().toMutableList().sortedBy { it.priority }
    }
}
