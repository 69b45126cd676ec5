/*
 * Shows DbIdentifierSets as RecyclerView rows, each with the set's name and its identifiers' names
 * joined by commas, and passes a tapped row's set to the caller's callback. The adapter keeps its
 * own mutable list, which getItemCount sizes and onBindViewHolder reads by position. refresh
 * replaces that list and rebinds every row. Each ViewHolder binds the row layout once and fills it
 * in bind.
 */
package com.jalrorex.ui.settings.tickets

import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.IdentifierSetsRowBinding

import com.jalrorex.api.model.DbIdentifierSets
import com.jalrorex.api.model.DbIdentifiers
import com.jalrorex.presentation.list.DifferListAdapter

class IdentifierSetsAdapter(
    initialIdentifierSetsList: List<DbIdentifierSets>,
    val layoutInflater: LayoutInflater,
    val onIdentifierSetClicked: (DbIdentifierSets) -> Unit
) :
    DifferListAdapter<DbIdentifierSets, IdentifierSetsAdapter.ViewHolder>(
        DbIdentifierSetsDiffUtil()
    ) {

    /**
     * toMutableList makes a new list, so later changes to the caller's list do not change what is
     * shown.
     */
    var identifierSetsList: MutableList<DbIdentifierSets> =
        initialIdentifierSetsList.toMutableList()

    override fun getItemCount(): Int {
        return identifierSetsList.size
    }

    override fun getLayoutId(): Int = R.layout.identifier_sets_row

    fun refresh(identifierSets: List<DbIdentifierSets>) {
        identifierSetsList = identifierSets.toMutableList()
        // Rebinds every row at once, because no per-item diff is computed for the replaced list.
        notifyDataSetChanged()
    }

    override fun createViewHolder(view: View, viewType: Int): IdentifierSetsAdapter.ViewHolder =
        ViewHolder(view)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val identifierSet = identifierSetsList[position]
        val identifiers = identifierSet.identifiers

        holder.bind(identifierSet, identifiers)  // Pass both sets and identifiers to bind
    }

    /**
     * Declared inner so that row clicks can reach the adapter's onIdentifierSetClicked.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val binding = IdentifierSetsRowBinding.bind(view)
    
        fun getViewBinding() = binding

        private fun toDisplayName(it: DbIdentifiers): CharSequence = it.name
        
        fun bind(identifierSet: DbIdentifierSets, list: List<DbIdentifiers>?){

            binding.identifierSetNameTV.text = identifierSet.name
            // When the list is null the identifiers text is not set, and an empty list gives empty
            // text.
            list?.let{
                // Joins all identifiers with a comma and space separator
                binding.identifiersTV.text = it.joinToString(", ", transform = ::toDisplayName)
            }
            
            // Rebinding a recycled holder replaces this listener, so a tap reports the set the row
            // currently shows.
            binding.root.setOnClickListener { onIdentifierSetClicked(identifierSet) }

        }

    }

}
