/*
 * Declares read and write accessors for three order values: an order type, an order name and the
 * employee credited with the sale.
 */
package com.jalrorex.kds.transactionstate;

import com.jalrorex.domain.user.model.Employee;
import com.jalrorex.kds.enums.OrderType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds data collected in the QSR order screens.
 */
public interface QsrTransactionState {

	/**
	 * Order type is the only one of the three values annotated as never null.
	 */
	@NotNull OrderType getOrderType();
	void setOrderType(@NotNull OrderType orderType);
	@Nullable String getOrderName();
	void setOrderName(@Nullable String orderName);
	@Nullable Employee getSoldBy();
	void setSoldBy(@Nullable Employee soldBy);

}
