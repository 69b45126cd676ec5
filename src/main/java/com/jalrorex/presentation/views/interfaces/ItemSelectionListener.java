/*
 * Generic listener told when an item of type T is selected or deselected.
 */
package com.jalrorex.presentation.views.interfaces;

public interface ItemSelectionListener<T> {
    void onItemDeselected(T item);

    void onItemSelected(T item);
}
