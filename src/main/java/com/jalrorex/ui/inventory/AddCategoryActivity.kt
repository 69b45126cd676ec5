/*
 * Shows the create-or-edit category dialog inside an otherwise empty activity layout. The intent's
 * MODE extra picks the mode, and in update mode the KEY extra is used to load the category through
 * mInventoryApi before both are handed to AddCategoryDialogFragment.newInstance.
 */
package com.jalrorex.ui.inventory

import ban.card.payanywhere.databinding.EmptyActivityBinding
import com.jalrorex.api.model.Category
import com.jalrorex.core.BaseActivity
import com.jalrorex.enums.EditInventoryMode
import com.jalrorex.presentation.util.viewBinding

class AddCategoryActivity : BaseActivity() {

    private val bindingDelegate = viewBinding { EmptyActivityBinding.inflate(layoutInflater) }
    private val binding by bindingDelegate

    override fun onCreateActions() {
        var mode = EditInventoryMode.CREATE
        var category: Category? = null

        setContentView(binding.root)
        // Any MODE other than UPDATE, including a missing one, leaves create mode with a null
        // category.
        when (intent.getStringExtra("MODE")) {
            EditInventoryMode.UPDATE.toString() -> {
                mode = EditInventoryMode.UPDATE
                // A missing KEY extra falls back to 0, which is looked up like any other id.
                category = mInventoryApi.getCategoryById(intent.getLongExtra("KEY", 0))
            }
        }

        // The dialog fragment is hosted in the otherwise empty container, so this activity only
        // passes mode and category through. One restored with the activity is kept.
        if (supportFragmentManager.findFragmentByTag(AddCategoryDialogFragment::class.java.getName()) != null) return
        val fragment = AddCategoryDialogFragment.newInstance(category, mode, null)
        val transaction = supportFragmentManager.beginTransaction()
        // The class name is used both as the add tag and as the lookup tag above, so the two must
        // stay identical for the restore check to match.
        transaction.add(binding.fragmentContainer.id, fragment, AddCategoryDialogFragment::class.java.getName())
        transaction.commit()
    }
}
