/*
 * Holds a reference to the add/edit item view binding's bind function.
 */
package com.jalrorex.ui.inventory

import ban.card.payanywhere.databinding.FragmentAddEditItemBinding

private object ItemBindingFactory {
    val BINDER = FragmentAddEditItemBinding::bind
}
