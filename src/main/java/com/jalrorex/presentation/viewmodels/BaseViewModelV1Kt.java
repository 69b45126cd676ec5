package com.jalrorex.presentation.viewmodels;

import com.jalrorex.domain.util.SingleEvent;

public final class BaseViewModelV1Kt {
    static final SingleEvent<ViewEffect> toSingleEvent(ViewEffect viewEffect) {
        // Wraps an effect so it can be handed out as a one-shot event rather than re-delivered
        // state.
        return new SingleEvent<>(viewEffect);
    }
}
