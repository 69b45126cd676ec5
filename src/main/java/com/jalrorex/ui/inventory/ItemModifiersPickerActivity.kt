/*
 * Shows the modifier picker dialog fragment inside an otherwise empty layout, first loading the
 * option sets whose ids arrive in the launching intent and passing them to the fragment.
 */
package com.jalrorex.ui.inventory

import ban.card.payanywhere.R
import com.jalrorex.api.ItemOptionsApi
import com.jalrorex.api.model.DbOptionSets
import com.jalrorex.core.BaseActivity
import org.koin.android.ext.android.inject

class ItemModifiersPickerActivity : BaseActivity() {

    companion object {
        const val EXTRA_OPTION_SET_IDS = "optionSetIds"
    }

    private val selectedOptionSets = ArrayList<DbOptionSets>()
    private val itemOptionsApi by inject<ItemOptionsApi>()

    override fun onCreateActions() {
        setContentView(R.layout.empty_activity)

        // If the intent carries no id array, the list stays empty and the fragment opens with no
        // option sets.
        intent.getLongArrayExtra(EXTRA_OPTION_SET_IDS)?.let { selectedIds ->
            selectedOptionSets.addAll(itemOptionsApi.getOptionSetsByIds(selectedIds))
        }

        val fragment = ItemModifiersPickerDialogFragment.newInstance(selectedOptionSets)
        val transaction = supportFragmentManager.beginTransaction()
        // Replace removes whatever the container already holds, and the tag lets the fragment be
        // looked up later.
        transaction.replace(R.id.fragmentContainer, fragment, ItemModifiersPickerDialogFragment.TAG)
        transaction.commit()
    }
}
