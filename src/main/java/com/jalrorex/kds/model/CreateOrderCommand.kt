/*
 * A "create-order" command that wraps the given order.
 */
package com.jalrorex.kds.model

class CreateOrderCommand(order: KitchenDisplayOrder) :
    KitchenDisplayCommand("create-order", order)
