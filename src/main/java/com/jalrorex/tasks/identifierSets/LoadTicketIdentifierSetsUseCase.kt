/*
 * Loads the stored ticket identifier sets through the repository as a suspending use case that
 * takes no input.
 */
package com.jalrorex.tasks.identifierSets

import com.jalrorex.api.model.DbIdentifierSets
import com.jalrorex.data.tickets.TicketIdentifierSetsRepo
import com.jalrorex.domain.base.SuspendUseCase

class LoadTicketIdentifierSetsUseCase(
    private val repo: TicketIdentifierSetsRepo
) : SuspendUseCase<Unit, List<DbIdentifierSets>> {
    /**
     * The Unit params carry nothing, and the list comes straight from the repository.
     */
    override suspend fun run(params: Unit) = repo.getTicketIdentifierSets()
}
