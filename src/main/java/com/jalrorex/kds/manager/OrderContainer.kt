/*
 * Wraps a batch of orders as either creations or updates and exposes the matching kitchen display
 * commands.
 */
package com.jalrorex.kds.manager

import com.jalrorex.kds.model.KitchenDisplayCommand
import com.jalrorex.kds.model.KitchenDisplayOrder

sealed class OrderContainer {
    /**
     * The base default is empty, and each subclass overrides it with its own list.
     */
    open val commands: List<KitchenDisplayCommand> = emptyList()

    data class CreateOrderContainer(val orders: List<KitchenDisplayOrder>) : OrderContainer() {
        // Builds one command per order, once, when the container is constructed. Each read of
        // commands returns this same list.
        private val commandList = orders.map {
            createOrderCommand(it)
        }

        override val commands: List<KitchenDisplayCommand>
            get() = commandList
    }

    data class UpdateOrderContainer(val orders: List<KitchenDisplayOrder>) : OrderContainer() {
        /**
         * Same as the create case, but each order is mapped through updateOrderCommand.
         */
        private val commandList = orders.map {
            updateOrderCommand(it)
        }

        override val commands: List<KitchenDisplayCommand>
            get() = commandList
    }
}
