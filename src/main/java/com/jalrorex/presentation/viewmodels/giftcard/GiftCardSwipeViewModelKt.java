/*
 * Holds a single private constant, a 750 millisecond swipe debounce, and no methods.
 */
package com.jalrorex.presentation.viewmodels.giftcard;

public final class GiftCardSwipeViewModelKt {
    private static final long swipeDebounceMillis = 750;
}
