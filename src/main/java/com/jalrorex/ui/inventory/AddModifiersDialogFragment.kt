package com.jalrorex.ui.inventory

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.view.MenuProvider
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentAddEditModifiersBinding
import ban.card.payanywhere.databinding.OptionRowBinding

import com.jalrorex.api.ItemOptionsApi
import com.jalrorex.api.model.DbOptionSetMembers
import com.jalrorex.api.model.DbOptionSets
import com.jalrorex.api.util.Formatter
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.enums.EditInventoryMode
import com.jalrorex.paengine.view.PreventCursorPositionEditText
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.inventory.usecases.InventoryOptionSetUseCase
import com.jalrorex.ui.inventory.usecases.UpdateOptionSetsUseCase

import java.math.BigDecimal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.android.ext.android.inject

/**
 * Dialog fragment for adding modifiers to the parent item.i.e. option set.
 */
class AddModifiersDialogFragment : BaseDialogFragment(), MenuProvider {
    companion object {
        const val ADD_MODIFIER_TAG = "addModifiers"

        private const val UNSAVED_PK: Long = -1
        private const val MAX_PRICE = 99999.99

        /**
         * new [AddModifiersDialogFragment] instances
         */
        fun newInstance(parentItem: DbOptionSets?, mode: EditInventoryMode): AddModifiersDialogFragment {
            val fragment = AddModifiersDialogFragment()
            if (parentItem != null) {
                fragment.optionSet = parentItem
            }
            fragment.editMode = mode
            return fragment
        }
    }

    // Region: Fields and Properties
    private var pendingRow: LinearLayout? = null
    private var originalMemberCount = 0
    private var awaitingNewRow = false
    private var canSelectMultiple: Boolean = false
    private val itemOptionsApi: ItemOptionsApi by inject()
    private val inventoryOptionSetUseCase: InventoryOptionSetUseCase by inject()
    private val updateOptionSetsUseCase: UpdateOptionSetsUseCase by inject()
    private val dispatchers: CoroutineDispatchers by inject()
    private val binding: FragmentAddEditModifiersBinding by viewBinding(FragmentAddEditModifiersBinding::bind)
    private var optionSetMembers = ArrayList<DbOptionSetMembers>()
    private val modifierEditItems = arrayListOf<ModifierEditItem>()
    private val removedMembers = arrayListOf<DbOptionSetMembers>()
    private var editMode = EditInventoryMode.CREATE
    private var optionSet: DbOptionSets = DbOptionSets()
    // Last price entered that did not exceed the maximum
    private var lastValidPrice = ""
    // End Region

    /**
     * Adds a blank row for the name, value fields in the form
     * model optionMember will have a price of ZERO
     */
    private fun addBlankRow() {
        val rowBinding = OptionRowBinding.inflate(layoutInflater, binding.modifierMembersList, false)
        val etOptionName = rowBinding.optionNameEditText
        val tvOptionNameLabel = rowBinding.textViewOptionName
        val etOptionValue = rowBinding.optionValueEditText
        val barbutton = rowBinding.buttonOptionRemoveContainer
        etOptionName.visibility = View.VISIBLE
        barbutton.visibility = View.GONE

        tvOptionNameLabel.ellipsize = TextUtils.TruncateAt.END
        etOptionName.isSingleLine = true
        tvOptionNameLabel.isSingleLine = true
        // This row becomes the pending row; the watcher compares against it by identity to decide
        // when to show the remove button and append the next blank row.
        this@AddModifiersDialogFragment.pendingRow = rowBinding.root
        bindRowListeners(
            rowBinding.root,
            etOptionName,
            etOptionValue,
            barbutton,
            DbOptionSetMembers(BigDecimal.ZERO)
        )
        binding.modifierMembersList.addView(rowBinding.root)
    }

    /**
     * Validate the option set form to make sure data is valid
     * @param fromEdit will determine if request came from option set edit
     * @returns Returns true if there's an error
     */
    private fun validateForm(fromEdit: Boolean): Boolean {
        // Trim the option set name first
        val trimmedOptionSetName = binding.editTextModifierName.text.toString().trim { it <= ' ' }

        if (trimmedOptionSetName.isEmpty()) {
            binding.editTextModifierName.error = resources.getString(R.string.error_item_option_name_empty)
            binding.editTextModifierName.requestFocus()
            return true
        }
            // then check the duplicates
        else if (!fromEdit) {
            // Check for duplicates on save
            val optionSet = itemOptionsApi.getOptionSetByName(trimmedOptionSetName)
            if (optionSet != null) {
                binding.editTextModifierName.error = resources.getString(R.string.error_item_option_name_duplicate)
                binding.editTextModifierName.requestFocus()
                return true
            }
        }

        // for each one of the modifier member row check that the name and value fields are properly entered
        val modifierNamesAdded = mutableListOf<String?>()
        var validModifierMemberCount = 0
        binding.modifierMembersList.children.forEach { childView ->
            // If there are any errors with the fields, stop at the first instance
            // check this particular childview name and value fields.
            val rowName: EditText? = childView.findViewById(R.id.optionNameEditText)
            val rowPrice: EditText? = childView.findViewById(R.id.optionValueEditText)
            // Check that the name/value fields aren't blank
            val nameText = rowName?.text.toString()
            val valueText = rowPrice?.text.toString()

            // A row with neither name nor price, such as the trailing blank row, passes validation
            // and is not counted.
            if (nameText.isEmpty() || valueText.isEmpty()) {
                // A price without a name first shows a collapsed name field, so the error appears
                // on a visible field.
                if (valueText.isNotEmpty()) {
                    // When name is being invalid, auto expand the layout to show name field and hide the text view
                    if (rowName != null && rowName.visibility == View.GONE) {
                        // show name Edit text
                        rowName.visibility = View.VISIBLE

                        // hide text view
                        val optionNameLabel = childView.findViewById<View?>(R.id.textViewOptionName)
                        optionNameLabel?.visibility = View.GONE
                    }
                    // Check the name field isn't blank. Only trigger this AFTER making sure the value field isn't blank.
                    if (nameText.isEmpty()) {
                        rowName?.error = getString(R.string.enter_option_name)
                        rowName?.requestFocus()
                        return true
                    }
                } else {
                    // check if it is a new unmodified blank row
                    if (valueText.isNotEmpty() || nameText.isNotEmpty()) {
                        // Check that the value field isn't blank
                        if (valueText.isEmpty()) {
                            rowPrice?.error = getString(R.string.enter_valid_mod_val)
                            return true
                        }
                    }
                }
            } else {
                // Make sure there are no duplicate names for the new modifier members
                if (modifierNamesAdded.contains(nameText)) {
                    rowName?.error = getString(R.string.modifier_duplicate)
                    rowName?.requestFocus()
                    return true
                } else {
                    validModifierMemberCount++
                }
            }
            modifierNamesAdded.add(nameText)
        }

        //  Show a dialog if there are no modifiers added
        if (validModifierMemberCount == 0) {
            showAlertDialog(
                getString(R.string.empty_item_option_title),
                getString(R.string.empty_item_option)
            ) { dialog: DialogInterface?, _: Int -> dismissDialog(dialog) }
            return true
        }

        return false
    }

    private fun dismissDialog(dialog: DialogInterface?) {
        dialog?.dismiss()
    }

    private fun clearErrors() {
        // Clear errors from the option set name field
        binding.editTextModifierName.error = null

        // Clear errors from all modifier member name/value fields
        for (modifierEditText in binding.modifierMembersList.children) {
            val rowName = modifierEditText.findViewById<EditText?>(R.id.optionNameEditText)
            if (rowName != null) {
                rowName.error = null
            }
            val rowValue = modifierEditText.findViewById<EditText?>(R.id.optionValueEditText)
            if (rowValue != null) {
                rowValue.error = null
            }
        }
    }

    private fun hideProgressDialog() {
        closeProgressDialog()
    }

    private fun dismissAndFinish(dialog: DialogInterface?, @Suppress("unused_parameter") which: Int) {
        dialog?.dismiss()
        finishOrDismiss()
    }

    private fun bothNonEmpty(nameText: String, valueText: String): Boolean = nameText.isNotEmpty() && valueText.isNotEmpty()

    private fun eitherEmpty(nameText: String, valueText: String): Boolean = nameText.isEmpty() || valueText.isEmpty()

    /**
     * Save a new option set and its members
     */
    private fun saveOptionSet(fromEdit: Boolean = false) {
        // clear error messages
        clearErrors()
        // validate the form before saving
        if (validateForm(fromEdit)) return

        // This scope follows the view lifecycle, so handleResponse does not run after the
        // view is gone.
        val optionSetName = binding.editTextModifierName.text.toString()
        viewLifecycleOwner.lifecycleScope.launch(dispatchers.main) {
            showUploadingDialog()
            withContext(dispatchers.io) {
                // Only members already in optionSetMembers are sent; rows still missing a name or
                // price were never added.
                val isSuccess = inventoryOptionSetUseCase.run(
                    InventoryOptionSetUseCase.InventoryOptionSetParams(
                        optionSetName,
                        optionSetMembers,
                        canSelectMultiple
                    )
                )
                withContext(dispatchers.main) {
                    val errorResponse =
                        if (isSuccess) "" else getString(R.string.error_updating_database)
                    handleResponse(isSuccess, errorResponse)
                }
            }
        }
    }

    /**
     * Attaches the text watchers, focus listener and remove button listener to a row
     * made of [layout], [name], [value], [barbutton] and the [optionMember] row model.
     */
    private fun bindRowListeners(
        layout: LinearLayout,
        name: EditText,
        value: PreventCursorPositionEditText?,
        barbutton: RelativeLayout,
        optionMember: DbOptionSetMembers
    ) {
        val modifierWatcher: TextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Only the trailing blank row is the pending row; once it has text its remove
                // button is shown and a fresh blank row is appended, but only after both name and
                // price are non-empty, so exactly one blank row trails the list.
                if ((layout === pendingRow) && s.toString().isNotEmpty() // Has text been entered in the pending row?
                ) {
                    barbutton.visibility = View.VISIBLE
                    awaitingNewRow = true

                    if (bothNonEmpty(name.text.toString(), value?.text.toString())) {
                        addBlankRow()
                    }
                }
                // If the modifier price text view is empty, default it to zero dollar.
                if (value?.text.toString().isEmpty()) {
                    value?.setText(R.string.zero_dollar)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            // Every keystroke reformats the price and writes it back with setText, which runs this
            // watcher again on the formatted text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                var modifierAmountValue = BigDecimal.ZERO
                var amount: String? = null
                if (value?.text.toString().isNotEmpty()) {
                    amount = Formatter.formatPrice(value?.text.toString())

                    if (amount != null) {
                        var afterSubstitution = amount
                        afterSubstitution = afterSubstitution.replace("\$", "")
                        val priceVal = afterSubstitution.toDouble()

                        // A price above MAX_PRICE is replaced by the last accepted text, e.g.
                        // typing a digit onto 99999.99 restores 99999.99. If no valid price was
                        // entered yet, lastValidPrice is empty.
                        if (priceVal > MAX_PRICE) {
                            amount = this@AddModifiersDialogFragment.lastValidPrice
                        } else {
                            // We set a valid price, save into a var
                            this@AddModifiersDialogFragment.lastValidPrice =
                                value?.text.toString()
                        }

                        // Set wrapper text
                        value?.setText(amount)

                        // Set price on wrapper to the correct parsed value
                        var afterSubstitution2 = value?.text.toString()
                        afterSubstitution2 = afterSubstitution2.replace("\$", "")
                        modifierAmountValue = BigDecimal(afterSubstitution2)
                        optionMember.price = modifierAmountValue
                    }
                } else {
                    optionMember.price = modifierAmountValue
                }

                val optionName = name.text.toString()
                // Update the edit tracking item of this member
                for (modifier in modifierEditItems) {
                    if (modifier.optionMember === optionMember) {
                        modifier.updateName(optionName)
                        // The tracked price changes only when the field had text; clearing the
                        // field leaves the tracked price as it was.
                        if (amount != null) {
                            modifier.updatePrice(modifierAmountValue)
                        }
                    }
                }

                // The return leaves onTextChanged as soon as the member is found, so a member
                // already in the list is never added twice. Members with a positive pk keep their
                // model name and price here; their edits go through the tracking items.
                optionSetMembers.forEach { member ->
                    // modifier is already present
                    if (member === optionMember) {
                        if (member.pk <= 0) {
                            member.price = modifierAmountValue
                            member.option.name = optionName
                        }
                        return
                    }
                }

                // Add the new modifier to the array as soon as the name and value are entered
                if (bothNonEmpty(optionName, value?.text.toString())) {
                    optionMember.price = modifierAmountValue
                    optionMember.option.name = optionName
                    optionSetMembers.add(optionMember)
                }
            }
        }

        // While a new blank row is awaited, focus changes leave rows untouched; the flag is reset
        // only when some row other than the last one gains focus.
        val modifierListener = View.OnFocusChangeListener { _, hasFocus ->
            if (this.awaitingNewRow) {
                if (hasFocus) {
                    if (layout === binding.modifierMembersList
                            .getChildAt(binding.modifierMembersList.childCount - 1)
                    ) return@OnFocusChangeListener
                    this.awaitingNewRow = false
                }
                return@OnFocusChangeListener
            }
            // Do we have any data in the modifier member's name or value fields?
            val priceText = value?.text.toString()
            val priceVal = if (priceText.isNotEmpty()) Money(priceText) else Money(
                0
            )
            // When both fields lose focus, a non-pending row whose name is empty and whose price
            // is zero is removed from the view. Its member is removed from optionSetMembers too.
            if (layout !== pendingRow && !name.hasFocus() && name.text.toString().isEmpty()
                && value != null && !value.hasFocus() && (value.text == null || priceVal == Money())
            ) {
                // Remove the empty modifier row
                removeRow(layout, optionMember, null)
            }
        }
        if (value != null) {
            value.setHint(R.string.zero_dollar)
            value.addTextChangedListener(modifierWatcher)
        }
        name.addTextChangedListener(modifierWatcher)
        name.onFocusChangeListener = modifierListener
        value?.onFocusChangeListener = modifierListener
        name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Clear error on text change
                name.error = null
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        // A row is only removable once its remove button is shown: at once for loaded rows, and on
        // first input for the pending row.
        barbutton.setOnClickListener { view -> removeRow(layout, optionMember, view) }
    }

    private fun hasUnsavedChanges(): Boolean {
        val binding = this.binding

        // Creating a new option set
        if (optionSet.nabPk == UNSAVED_PK) {
            val hasName = binding.editTextModifierName.text.isNotEmpty()
            val hasChecked = binding.checkBoxMultipleSelect.isChecked
            val hasModifier = this.optionSetMembers.isNotEmpty()

            return hasName || hasChecked || hasModifier
        } else { //editing
            val optionSetChanged =
                optionSet.name != binding.editTextModifierName.text.toString() ||
                        optionSet.canSelectMultiple != binding.checkBoxMultipleSelect.isChecked

            if (modifierEditItems?.isNotEmpty() == true) {
                for (modifier in modifierEditItems) {
                    if (modifier.hasNameChanged() || modifier.hasPriceChanged()) {
                        return true
                    }
                }
            }

            // Added or removed members count as changes only when they alter the member total, so
            // one removal plus one addition counts as no change.
            return optionSetChanged || optionSetMembers.size != originalMemberCount
        }
    }

    fun handleResponse(status: Boolean, errorMessage: String) {
        if (status) {
            when (editMode) {
                EditInventoryMode.UPDATE -> showSnackBarMessage(R.string.item_optionset_updated)
                EditInventoryMode.CREATE -> showSnackBarMessage(R.string.item_optionset_added)
                else -> showSnackBarMessage(R.string.item_optionset_deleted)
            }

            // If the device is a tablet just dismiss the dialog else finish the activity
            if (deviceUtil.isTablet()) dialog?.dismiss() else activity?.finish()

            // Hide progress dialog
            hideProgressDialog()
        } else {
            // Re-enable the button on failure
            binding.saveModifierButton.isEnabled = true

            // Hide progress dialog
            hideProgressDialog()

            // Error message to be shown
            var errorMessageToBeShown = errorMessage

            // Check if the error message is Internal Server Error
            if (connectionServiceUtil.isErrorInternalServer(errorMessageToBeShown)) {
                // Set the error to friendly message
                errorMessageToBeShown = getString(connectionServiceUtil.getInternalServerErrorFriendlyMessage())
            }

            // Check if parent activity is alive
            if (isParentActivityAlive()) {
                showAlertDialog(
                    getString(R.string.error_updating_database_title),
                    errorMessageToBeShown
                ) { dialogInterface: DialogInterface?, _: Int ->
                    dismissAndFinish(dialogInterface, 0)
                }
            }
        }
    }

    /**
     * Populate existing option set member rows when editing an option set
     */
    private fun populateExistingRows(optionSet: DbOptionSets) {
        optionSetMembers = itemOptionsApi.getOptionSetMembersForOptionSet(optionSet)
        originalMemberCount = optionSetMembers.size
        for (optionMember in optionSetMembers) {
            modifierEditItems.add(ModifierEditItem(optionMember))
            val rowBinding = OptionRowBinding.inflate(layoutInflater, binding.modifierMembersList, false)
            val etOptionName = rowBinding.optionNameEditText
            val tvOptionNameLabel = rowBinding.textViewOptionName
            val etOptionValue = rowBinding.optionValueEditText
            val barbutton = rowBinding.buttonOptionRemoveContainer
            // Doubled single quotes in a stored name are shown as single quotes. If the name is
            // unchanged, the doubled form is what later change checks compare against.
            if (optionMember.option.name.contains("''")) {
                etOptionName.setText(optionMember.option.name.replace("''", "'"))
            } else {
                etOptionName.setText(optionMember.option.name)
            }
            // The member is also kept as the name field's tag.
            etOptionName.tag = optionMember

            etOptionName.isSingleLine = true
            etOptionValue.setText(Money(optionMember.price).toString())

            tvOptionNameLabel.ellipsize = TextUtils.TruncateAt.END
            tvOptionNameLabel.isSingleLine = true
            barbutton.visibility = View.VISIBLE
            // A member whose formatted price comes out empty still shows the zero-dollar text.
            if (etOptionValue.text.toString().isEmpty()) etOptionValue.setText(R.string.zero_dollar)
            bindRowListeners(rowBinding.root, etOptionName, etOptionValue, barbutton, optionMember)
            binding.modifierMembersList.addView(rowBinding.root)
        }
    }

    // region User Interface
    private fun setUpListeners() {
        val binding = this.binding
        binding.saveModifierButton.setOnClickListener { submitForm() }
        binding.editTextModifierName.setOnEditorActionListener { inputTextField, id, _ ->
            if (id == EditorInfo.IME_ACTION_DONE) {
                hideSoftKeyboard(
                    inputTextField,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
                binding.editTextModifierName.clearFocus()
                binding.editTextModifierName.isCursorVisible = false
            }
            false
        }

        // Clear error when user starts typing in name field
        binding.editTextModifierName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Clear error on text change
                binding.editTextModifierName.error = null
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        binding.checkBoxMultipleSelect.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            appendMappedUserAction(UserActions.ACTION_ALLOW_MULTIPLE)
            this.canSelectMultiple = isChecked
        }
    }

    private fun setUpToolbarTitle() {
        val binding = this.binding
        when (editMode) {
            EditInventoryMode.UPDATE -> binding.toolbar.setTitle(R.string.edit_modifiers)
            EditInventoryMode.CREATE -> {
                binding.toolbar.setTitle(R.string.add_modifiers)
                // Focus on first text field
                lifecycleScope.launch {
                    this@AddModifiersDialogFragment.binding.editTextModifierName.requestFocus()
                }
            }

            EditInventoryMode.DELETE -> binding.toolbar.setTitle(R.string.delete_modifiers)
        }
        binding.toolbar.setTitleTextColor(Color.WHITE)
    }

    private fun setUpViews() {
        setUpToolbarTitle()
        binding.toolbar.setNavigationIcon(R.drawable.close_white)
        binding.toolbar.setNavigationContentDescription(R.string.close)
        binding.toolbar.setNavigationOnClickListener {
            if (hasUnsavedChanges()) {
                showAlertDialog(
                    R.string.not_saved_changes_title,
                    R.string.not_saved_changes_description,
                    R.string.save_and_exit,
                    R.string.discard,
                    false,
                    { _, _ -> submitForm() },
                    { _, _ -> finishOrDismiss() }
                )
            } else {
                finishOrDismiss()
            }
        }
        // If we are in an update mode, populate the data on each views of the form
        if (editMode == EditInventoryMode.UPDATE) {
            binding.editTextModifierName.setText(optionSet.name)
            canSelectMultiple = optionSet.canSelectMultiple
            binding.checkBoxMultipleSelect.isChecked = canSelectMultiple
            // Populate existing option set members when editing
            populateExistingRows(optionSet)
        }

        // Create a new member row for adding new members
        addBlankRow()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean =
        when (menuItem.itemId) {
            R.id.action_delete -> {
                appendMappedUserAction(UserActions.ACTION_DELETE_MODIFIER)
                confirmDelete()
                // The mode switches to DELETE so that a later successful response shows the
                // deleted message.
                editMode = EditInventoryMode.DELETE
                true
            }

            else -> false
        }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        if (editMode == EditInventoryMode.UPDATE) {
            menuInflater.inflate(R.menu.edit_item_menu, menu)
        }
    }

    // Removes the modifier row and marks its member as removed.
    private fun removeRow(
        layout: LinearLayout,
        optionMember: DbOptionSetMembers,
        @Suppress("unused_parameter") view: View?
    ) {
        binding.modifierMembersList.removeView(layout)
        // A removed member goes into removedMembers even if it was never saved.
        this.optionSetMembers.remove(optionMember)
        this.removedMembers.add(optionMember)
    }

    private fun submitForm() {
        appendMappedUserAction(UserActions.ACTION_ADD_MODIFER)
        val fromEdit = editMode == EditInventoryMode.UPDATE
        // validate the form
        if (validateForm(fromEdit)) return

        // Disable button so user can't spam it
        binding.saveModifierButton.isEnabled = false

        // save the option set
        if (editMode == EditInventoryMode.UPDATE) {
            saveUpdatedOptionSet()
        } else {
            saveOptionSet()
        }
    }

    private fun saveUpdatedOptionSet() {
        // Get the name of the optionset
        this.optionSet.name = binding.editTextModifierName.text.toString()

        // Copy the multiple select flag
        this.optionSet.canSelectMultiple = canSelectMultiple

        // A renamed member is replaced by a new member that keeps the old price and takes the new
        // name, and the old one is listed as removed. A price change alone keeps the original
        // object.
        for (item in modifierEditItems) {
            if (item.hasNameChanged()) {
                for ((index, optionSetMember) in optionSetMembers.withIndex()) {
                    if (optionSetMember === item.optionMember) {
                        // update the name for the member
                        val dbm = DbOptionSetMembers(optionSetMember.price)
                        dbm.option.name = item.newName
                        this.optionSetMembers.removeAt(index)
                        this.optionSetMembers.add(index, dbm)

                        // The replaced member goes into removedMembers so the update drops the old
                        // entry and saves the new one.
                        this.removedMembers.add(item.optionMember)

                        break
                    }
                }
            }
        }

        CoroutineScope(dispatchers.main).launch {
            showUploadingDialog()
            withContext(dispatchers.io) {
                val response = updateOptionSetsUseCase.run(
                    UpdateOptionSetsUseCase.UpdateOptionSetsParams(
                        optionSet,
                        optionSetMembers,
                        removedMembers
                    )
                )
                withContext(dispatchers.main) {
                    handleResponse(response.first, response.second)
                }
            }
        }
    }
    // endregion

    /**
     * Confirm deleting the option set and associated members
     * Shows different message depending on if option set is attached to an item
     */
    private fun confirmDelete() {
        val attachedItems = itemOptionsApi.getItemsForOptionSet(optionSet)

        // Create a default item list if attachedItems is null to avoid issues
        val itemList = attachedItems ?: ArrayList()

        // Set the prompt title
        val message = getString(R.string.delete_optionset_prompt)

        // Prompt message is dependent on whether or not the option set is attached to an item or not.
        val description = if (itemList.isEmpty() )  getString(R.string.delete_optionset_withoutitem_message) else getString(R.string.delete_optionset_withitem_message)

        // Show confirmation dialog
        val positiveButtonString = getString(R.string.yes)
        val negativeButtonString = getString(R.string.no)

        showAlertDialog(message, description, positiveButtonString, negativeButtonString, false,{ dialogInterface, _ ->
            CoroutineScope(dispatchers.main).launch {
                showUploadingDialog()
                withContext(dispatchers.io) {
                    val response = updateOptionSetsUseCase.run(
                        UpdateOptionSetsUseCase.UpdateOptionSetsParams(
                            optionSet,
                            isDeleted = true
                        )
                    )
                    withContext(dispatchers.main) {
                        handleResponse(response.first, response.second)
                    }
                }
            }
            dialogInterface.dismiss()
            }, { dialogInterface, _ ->
                editMode = EditInventoryMode.UPDATE
                dialogInterface.dismiss()
            }
        )
    }

    /**
     * Show a processing dialog
     */
    private fun showUploadingDialog() {
        showProcessingDialog(R.string.uploading_changes)
    }

    // region Creation Process
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The editor is told the dialog is no longer open whenever it is dismissed, including
        // after a successful save or delete.
        EditInventoryActivity.isEditDialogOpen = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Bind the layout
        val binding = FragmentAddEditModifiersBinding.inflate(inflater, container, false)
        setTabletWindowSpecs() // tablet Only
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The menu provider is bound to the view lifecycle, so the delete item exists only while
        // the view is at least started, and only in update mode.
        binding.toolbar.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.STARTED)

        // setUpViews runs before setUpListeners, so setting the checkbox from the saved set does
        // not log a user action.
        setUpViews()
        setUpListeners()
    }
// endregion
}
