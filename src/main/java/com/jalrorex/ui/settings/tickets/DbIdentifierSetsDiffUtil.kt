/*
 * Tells a list differ when two DbIdentifierSets entries are one row and when that row must be
 * redrawn.
 */
package com.jalrorex.ui.settings.tickets

import androidx.recyclerview.widget.DiffUtil

import com.jalrorex.api.model.DbIdentifierSets

class DbIdentifierSetsDiffUtil : DiffUtil.ItemCallback<DbIdentifierSets>() {
    override fun areItemsTheSame(oldItem: DbIdentifierSets, newItem: DbIdentifierSets): Boolean {
        // Both keys must match, so an entry with an equal pk but a different nabPk is a different
        // row.
        return oldItem.pk == newItem.pk && oldItem.nabPk == newItem.nabPk
    }

    override fun areContentsTheSame(oldItem: DbIdentifierSets, newItem: DbIdentifierSets): Boolean {
        return oldItem.name == newItem.name && oldItem.identifiers == newItem.identifiers
    }
}
