package com.jalrorex.kds.manager;

import com.jalrorex.kds.model.CreateOrderCommand;
import com.jalrorex.kds.model.KitchenDisplayOrder;
import com.jalrorex.kds.model.UpdateOrderCommand;

/**
 * Wraps kitchen display orders in the commands that create or update them.
 */
public final class KitchenDisplayManagerKt {

	/**
	 * Package-private helper: each call wraps the same order in a new command object.
	 */
	static final CreateOrderCommand createOrderCommand(KitchenDisplayOrder order) {
		return new CreateOrderCommand(order);
	}

	static final UpdateOrderCommand updateOrderCommand(KitchenDisplayOrder order) {
		return new UpdateOrderCommand(order);
	}
}
