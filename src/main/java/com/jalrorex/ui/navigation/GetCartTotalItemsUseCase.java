/*
 * Use case that ignores its input and returns CartApi's total cart item count.
 */
package com.jalrorex.ui.navigation;

import com.jalrorex.api.CartApi;
import com.jalrorex.domain.base.UseCase;

import org.jetbrains.annotations.Nullable;

public final class GetCartTotalItemsUseCase implements UseCase<Void, Integer> {

    public final int run(@Nullable Void none) {
        return CartApi.getTotalItemCount();
    }

}
