/*
 * Hosts AddModifiersDialogFragment inside an otherwise empty activity layout. A positive option
 * set id in the "KEY" extra makes onCreateActions load that set through ItemOptionsApi and use
 * UPDATE mode; otherwise the set stays null and the mode is CREATE. A fragment already registered
 * under the class-name tag is reused, so restored state does not get a second copy.
 */
package com.jalrorex.ui.inventory

import ban.card.payanywhere.databinding.EmptyActivityBinding
import com.jalrorex.api.ItemOptionsApi
import com.jalrorex.api.model.DbOptionSets
import com.jalrorex.core.BaseActivity
import com.jalrorex.enums.EditInventoryMode
import com.jalrorex.presentation.util.viewBinding
import org.koin.android.ext.android.inject

class AddModifiersActivity : BaseActivity() {
    private var selectedOptionSet: DbOptionSets? = null
    var addModifierDialogFragment: AddModifiersDialogFragment? = null

    private val bindingProperty =
        viewBinding { EmptyActivityBinding.inflate(layoutInflater) }

    private val binding by bindingProperty

    private var editMode: EditInventoryMode = EditInventoryMode.CREATE

    override fun onCreateActions() {
        setContentView(binding.root)

        if (intent != null && intent.extras != null) {
            val optionSetId = intent.getLongExtra("KEY", -1)
            // Because the default is -1, a missing extra or a zero or negative id keeps CREATE
            // mode.
            if (optionSetId > 0) {
                val itemOptionsApi: ItemOptionsApi by inject()
                selectedOptionSet = itemOptionsApi.getOptionSetById(optionSetId)
                editMode = EditInventoryMode.UPDATE
            }
        }

        val existing = supportFragmentManager.findFragmentByTag(
            AddModifiersDialogFragment::class.java.name
        ) as? AddModifiersDialogFragment
        // The existing fragment keeps its own arguments, so the option set loaded above is not
        // passed to it.
        if (existing != null) {
            addModifierDialogFragment = existing
            return
        }

        val fragment = AddModifiersDialogFragment.newInstance(selectedOptionSet, editMode)

        val ft = supportFragmentManager.beginTransaction()
        ft.add(
            binding.fragmentContainer.id, fragment,
            AddModifiersDialogFragment::class.java.name
        )
        ft.commit()
        addModifierDialogFragment = fragment
    }
}
