/*
 * Passes its Long argument straight to InventoryRepo.getItemPrices and returns the repo's
 * Try-wrapped price list unchanged, adding no logic of its own.
 */
package com.jalrorex.domain.inventory.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.inventory.InventoryRepo
import com.jalrorex.domain.inventory.PricesDomain
import com.jalrorex.domain.util.Try

class GetItemPrices(val repo: InventoryRepo) : SuspendUseCase<Long, Try<List<PricesDomain>>> {
    override suspend fun run(args: Long): Try<List<PricesDomain>> {
        return repo.getItemPrices(args)
    }

}
