/*
 * Provides a dialog for creating, editing or deleting an inventory category: a name, a color from
 * a swatch palette and, in QSR mode, kitchen displays and printers picked as chips. newInstance
 * sets the category and mode before the fragment is shown. onViewCreated sets up the views and
 * listeners, then collects view-model state while resumed: Loading starts a refresh and shows
 * progress, and CategoryState rebuilds both chip groups. Saving comes from the save button, the
 * unsaved-changes prompt or the delete confirmation, and all three end in saveCategory.
 * saveCategory runs AddCategoryUseCase off the main thread and judges success by comparing the
 * returned string with the success strings.
 */
package com.jalrorex.ui.inventory

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentAddCategoryBinding
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.model.Category
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.enums.EditInventoryMode
import com.jalrorex.kds.displayselect.SelectableKitchenDisplay
import com.jalrorex.presentation.usecase.category.AddCategoryParams
import com.jalrorex.presentation.usecase.category.AddCategoryUseCase
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.views.qsrprinters.SelectablePrinter
import com.jalrorex.tasks.interfaces.TaskCallBack
import com.jalrorex.util.image.ImageHandler
import com.jalrorex.view.ColorPickerSwatch
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.parameter.parametersOf

class AddCategoryDialogFragment : BaseDialogFragment(), MenuProvider {

    /**
     * Binds lazily to the root inflated in onCreateView, so it is only valid between onCreateView
     * and view destruction.
     */
    val binding: FragmentAddCategoryBinding by viewBinding(FragmentAddCategoryBinding::bind)

    /**
     * Set only by newInstance. When it is null, saveChanges, requestDeleteCategory and
     * hasUnsavedChanges all do nothing or report no changes.
     */
    private var category: Category? = null
    private var mode: EditInventoryMode? = null
    private var callback: TaskCallBack? = null
    /**
     * Used as the CREATE color unless the user picks one. It is overwritten by every
     * onColorSelected call, including the one that applies an existing category's color.
     */
    private var selectedColor = Color.GRAY
    private val inventoryApi: InventoryApi by inject()
    private val dispatchers: CoroutineDispatchers by inject()
    private val addCategoryUseCase: AddCategoryUseCase by inject()
    /**
     * Cleared by disableNameIfUncategorized and read by onCreateMenu to hide the delete action.
     */
    private var canDelete = true

    /**
     * The view model receives the category as a Koin parameter on first access, so category must
     * already be set; newInstance sets it before the fragment is attached.
     */
    private val viewModel: AddCategoryViewModel by inject { createViewModelParams() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpViews()
        setUpListeners()

        // Collection restarts each time the view reaches RESUMED and stops below it. Each Loading
        // emission therefore triggers a new refresh and a progress dialog until a CategoryState
        // arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect { uiState ->
                    when (uiState) {
                        Loading.INSTANCE -> {
                            viewModel.refreshDisplaysAndPrinters()
                            showProcessingDialog(R.string.loading)
                        }
                        is CategoryState -> {
                            closeProgressDialog()
                            NABLog.d(
                                TAG,
                                "Displays[${uiState.displays.size}] = " +
                                    uiState.displays.joinToString { "$it" },
                            )
                            // Each CategoryState rebuilds the chips from scratch, so the selection
                            // shown is whatever the state says, not earlier user toggles.
                            bindKitchenDisplays(binding.kitchenDisplayChipsGroup, uiState.displays)

                            NABLog.d(
                                TAG,
                                "Printers[${uiState.printers.size}] = " +
                                    uiState.printers.joinToString { "$it" },
                            )
                            bindPrinters(binding.printersChipsGroup, uiState.printers)
                        }
                    }
                }
            }
        }
    }

    /**
     * The menu provider is only added once the view lifecycle reaches RESUMED, after this method
     * has finished. As a result, canDelete is already updated by disableNameIfUncategorized when
     * onCreateMenu reads it.
     */
    @VisibleForTesting
    fun setUpViews() = with(binding) {
        toolbar.apply {
            setUpToolbarTitle(this)
            setNavigationIcon(R.drawable.close_white)
            setNavigationContentDescription(R.string.close)
            setNavigationOnClickListener(::onNavigationClicked)
            addMenuProvider(
                this@AddCategoryDialogFragment,
                viewLifecycleOwner,
                Lifecycle.State.RESUMED,
            )
        }
        // Swatch taps go to onColorSelected, the same path used to apply an existing category's
        // color.
        categoryColorPickerPanel.init(
            SWATCH_COUNT,
            object : ColorPickerSwatch.OnColorSelectedListener {
                override fun onColorSelected(color: Int) =
                    this@AddCategoryDialogFragment.onColorSelected(color)
            },
        )
        ImageHandler.applyColorFilter(
            binding.imageViewSelectCategoryColorDot.drawable,
            ContextCompat.getColor(requireActivity(), R.color.gray),
        )
        showColorPalette()
        // In UPDATE the cursor is placed after the existing name. A stored color of 0 is skipped,
        // which leaves the gray default in place.
        if (mode == EditInventoryMode.UPDATE) {
            categoryName.setText(category?.name)
            categoryName.setSelection(categoryName.length())
            category?.let { c ->
                if (c.color != 0) onColorSelected(c.color)
            }
            disableNameIfUncategorized(category?.name)
        }

        // Each group shows only when QSR mode and its own feature are on. applyKitchenDisplays and
        // applyPrinters check only qsrMode.
        kitchenDisplaysGroup.isVisible = mSettingsApi.qsrMode && mSettingsApi.kdsEnabled
        printersGroup.isVisible = mSettingsApi.qsrMode && mSettingsApi.kitchenPrinterEnabled
    }

    fun setUpListeners() = with(binding) {
        categoryName.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                // Clears the empty-name error that saveClicked sets, on any edit.
                override fun afterTextChanged(s: Editable) {
                    binding.categoryName.error = null
                }
            },
        )
        saveCategoryButton.setOnClickListener(::saveClicked)
    }

    private fun createViewModelParams(): DefinitionParameters = parametersOf(category)

    /**
     * The listener is removed before the chips are rebuilt, so setting isChecked here does not
     * mark a user change. It is re-attached only when there is at least one chip.
     */
    private fun bindKitchenDisplays(chipGroup: ChipGroup, pairs: List<SelectableKitchenDisplay>) {
        chipGroup.removeAllViews()
        chipGroup.setOnCheckedStateChangeListener(null)

        pairs.forEach { (display, isSelected) ->
            val chip =
                Chip(requireContext()).apply {
                    isCheckable = true
                    isChecked = isSelected
                    text = display.name
                    // getCheckedTags later reads this identifier back and writes it to the
                    // category.
                    tag = display.identifier
                }
            chipGroup.addView(chip)
        }

        if (pairs.isNotEmpty()) chipGroup.setOnCheckedStateChangeListener(::setKdsChange)
    }

    /**
     * Only records that the user toggled a display chip. The flag is passed to the use case in
     * AddCategoryParams.
     */
    private fun setKdsChange(group: ChipGroup, selectedIds: List<Int>) {
        viewModel.isKdsChangeDetected = true
    }

    private fun setPrinterChange(group: ChipGroup, selectedIds: List<Int>) {
        viewModel.isPrinterChangeDetected = true
    }

    /**
     * Mirrors bindKitchenDisplays. The chip tag is the device serial number for the built-in
     * printer and the MAC address for any other printer.
     */
    private fun bindPrinters(group: ChipGroup, pairs: List<SelectablePrinter>) {
        group.removeAllViews()
        group.setOnCheckedStateChangeListener(null)

        pairs.forEach { (printer, isSelected) ->
            val chip =
                Chip(requireContext()).apply {
                    isCheckable = true
                    isChecked = isSelected
                    text = printer.alias
                    tag =
                        if (printer.isBuiltInPrinter) deviceUtil.getDeviceSerialNumber() else printer.macAddress
                }
            group.addView(chip)
        }

        if (pairs.isNotEmpty()) group.setOnCheckedStateChangeListener(::setPrinterChange)
    }

    /**
     * Outside QSR mode the category's display list is left untouched.
     */
    private fun applyKitchenDisplays(category: Category) {
        if (!mSettingsApi.qsrMode) return
        val kdsIds = binding.kitchenDisplayChipsGroup.getCheckedTags()
        category.setKitchenDisplays(kdsIds)
    }

    private fun applyPrinters(category: Category) {
        if (!mSettingsApi.qsrMode) return
        val printers = binding.printersChipsGroup.getCheckedTags()
        category.setPrinters(printers)
    }

    /**
     * Skips children that are not checked chips and drops tags that are not Strings. For example,
     * three chips with two checked, one of them with a null tag, yield a single-entry list.
     */
    private fun ChipGroup.getCheckedTags(): List<String> = children
        .filter { it.isChipChecked() }
        .map { it.getChipTag() }
        .filterNotNull()
        .toList()

    private fun View.getChipTag() = tag as? String

    private fun View.isChipChecked(): Boolean = (this as? Chip)?.isChecked ?: false

    private fun drawColorPalette() {
        binding.categoryColorPickerPanel.drawPalette(
            resources.getIntArray(R.array.category_colors),
            selectedColor,
        )
    }

    /**
     * The comparison is lowercased and trimmed, so " Not Categorized " also locks the name field
     * and removes deletion.
     */
    private fun disableNameIfUncategorized(text: String?) {
        if (text?.lowercase()?.trim() == "not categorized") {
            binding.categoryName.isEnabled = false
            canDelete = false
        }
    }

    /**
     * A blank or whitespace-only name is rejected with a field error. In CREATE the name is sent
     * untrimmed. Every other mode, including a null mode, goes to saveChanges, which needs a
     * category.
     */
    private fun saveClicked(view: View) {
        appendMappedUserAction(UserActions.ACTION_ADD_CATEGORY)
        if (binding.categoryName.text.toString().trim().isEmpty()) {
            binding.categoryName.error = getString(R.string.name_is_empty)
            return
        }

        if (mode == EditInventoryMode.CREATE) {
            val category =
                inventoryApi.newCategoryInstance(
                    binding.categoryName.text.toString(),
                    selectedColor,
                )
            applyKitchenDisplays(category)
            applyPrinters(category)
            saveCategory(category, false)
        } else {
            saveChanges()
        }
    }

    /**
     * Only the name and color are compared, so chip toggles alone close the dialog without a
     * prompt.
     */
    private fun onNavigationClicked(view: View) {
        if (hasUnsavedChanges()) {
            showAlertDialog(
                R.string.not_saved_changes_title,
                R.string.not_saved_changes_description,
                R.string.save_and_exit,
                R.string.discard,
                false,
                ::onSaveAndExitConfirmed,
                ::onDiscardConfirmed,
            )
        } else {
            finishOrDismiss()
        }
    }

    private fun onSaveAndExitConfirmed(dialog: DialogInterface, which: Int) = saveChanges()

    private fun onDiscardConfirmed(dialog: DialogInterface, which: Int) = finishOrDismiss()

    /**
     * CREATE also focuses the name field. An unknown or null mode leaves the title empty.
     */
    private fun setUpToolbarTitle(toolbar: MaterialToolbar) {
        val title =
            when (mode) {
                EditInventoryMode.CREATE -> {
                    lifecycleScope.launch { binding.categoryName.requestFocus() }
                    getString(R.string.add_category)
                }
                EditInventoryMode.UPDATE -> getString(R.string.edit_category)
                EditInventoryMode.DELETE -> getString(R.string.delete_category)
                else -> ""
            }
        toolbar.title = title
        toolbar.setTitleTextColor(Color.WHITE)
    }

    /**
     * The delete action exists only in UPDATE, and its visibility follows canDelete.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        if (mode == EditInventoryMode.UPDATE) {
            menuInflater.inflate(R.menu.delete_white_menu, menu)
            menu.findItem(R.id.action_delete).isVisible = canDelete
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_delete -> requestDeleteCategory()
        }
        return false
    }

    /**
     * Records the user action before anything else. The confirmation only appears when a category
     * is present.
     */
    private fun requestDeleteCategory() {
        appendMappedUserAction(UserActions.ACTION_DELETE_CATEGORY)
        category?.let(::showDeleteConfirmation)
    }

    /**
     * Mutates the existing category in place with the current name, color and chip selections,
     * then saves it as an update.
     */
    private fun saveChanges() {
        category?.let {
            it.name = binding.categoryName.text.toString()
            it.color = selectedColor
            applyKitchenDisplays(it)
            applyPrinters(it)
            saveCategory(it, false)
        }
    }

    /**
     * Only a non-null, empty item list gets the plain message. A null list fails the == true
     * check, so it also gets the message for categories with items.
     */
    private fun showDeleteConfirmation(category: Category) {
        val message =
            if (category.items?.isEmpty() == true) {
                R.string.delete_category_message
            } else {
                R.string.delete_category_message_for_items
            }
        AlertDialog.Builder(activity)
            .setTitle(R.string.delete_category_prompt)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.yes) { dialog: DialogInterface, which: Int ->
                onDeleteConfirmed(category, dialog, which)
            }
            .setNegativeButton(R.string.no, null)
            .show()
    }

    /**
     * Deletion uses the same saveCategory path, with isDelete true.
     */
    private fun onDeleteConfirmed(category: Category, dialog: DialogInterface, which: Int) {
        saveCategory(category, isDelete = true)
        dialog.dismiss()
    }

    private fun showColorPalette() = with(binding) {
        drawColorPalette()
        categoryColorPickerPanel.visibility = View.VISIBLE
    }

    /**
     * Gives false in CREATE mode, because category is null there.
     */
    private fun hasUnsavedChanges(): Boolean =
        category?.let { saved ->
            saved.name != binding.categoryName.text.toString() ||
                saved.color != selectedColor
        } ?: false

    /**
     * Shows a non-cancelable progress alert while the use case runs on the io dispatcher. The
     * returned string becomes the message of the result dialog.
     */
    private fun saveCategory(category: Category, isDelete: Boolean) {
        lifecycleScope.launch(dispatchers.main) {
            val saveDialog =
                AlertDialog.Builder(requireContext())
                    .setCancelable(false)
                    .setMessage(getString(R.string.uploading_changes))
                    .show()

            val result =
                withContext(dispatchers.io) {
                    addCategoryUseCase.run(
                        AddCategoryParams(
                            category,
                            isDelete,
                            viewModel.isKdsChangeDetected,
                            viewModel.isPrinterChangeDetected,
                        ),
                    )
                }

            var title = getString(R.string.error)
            var message = result

            val categoryAdded = resources.getString(R.string.category_add_success)
            val categoryUpdated = resources.getString(R.string.category_edit_success)
            val categoryDeleted = resources.getString(R.string.category_delete_success)

            // Success requires an exact match with one of the three success strings. For example,
            // a result equal to category_edit_success sets success to true and makes that string
            // both the title and the message.
            val success =
                result.isNotEmpty() &&
                    (result == categoryAdded || result == categoryUpdated || result == categoryDeleted)
            if (title.isNotEmpty() && success) {
                title =
                    when (result) {
                        categoryDeleted -> categoryDeleted
                        categoryUpdated -> categoryUpdated
                        else -> categoryAdded
                    }
            }

            // A result recognized as an internal server error has its message replaced with a
            // friendly text and its title reset to the error string.
            if (connectionServiceUtil.isErrorInternalServer(result)) {
                message = getString(connectionServiceUtil.getInternalServerErrorFriendlyMessage())
                title = getString(R.string.error)
            }

            showAlertDialog(title, message)
            saveDialog.dismiss()
            // On success, a phone finishes the host activity, while a tablet dismisses only this
            // dialog.
            if (success) {
                if (!deviceUtil.isTablet()) {
                    requireActivity().finish()
                } else {
                    dialog?.dismiss()
                }
            }
            // The shared error message on inventoryApi is cleared after every save attempt,
            // whether it succeeded or failed.
            this@AddCategoryDialogFragment.inventoryApi.inventoryErrorMessage = ""
        }
    }

    /**
     * Resets the static open-dialog flag after any dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        EditInventoryActivity.isEditDialogOpen = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = FragmentAddCategoryBinding.inflate(inflater, container, false).root

    /**
     * selectedColor keeps the exact color even when the palette highlights a different swatch.
     */
    private fun onColorSelected(color: Int) {
        with(binding) {
            ImageHandler.applyColorFilter(imageViewSelectCategoryColorDot.drawable, color)
            selectedColor = color
            val categoryColors = resources.getIntArray(R.array.category_colors)
            if (!categoryColors.contains(color)) {
                // Highlight the palette entry nearest to a color that is not in the palette
                val map = categoryColors.toList()
                // The fold starts from the first palette entry, so the palette array must be
                // non-empty. On equal distances the earlier entry is kept.
                val closestColor =
                    map.fold(map[0]) { closest, next ->
                        val currentDistance = colorDistance(color, next)
                        val closestDistance = colorDistance(color, closest)
                        if (currentDistance < closestDistance) next else closest
                    }
                categoryColorPickerPanel.drawPalette(categoryColors, closestColor)
                return
            }
            categoryColorPickerPanel.drawPalette(categoryColors, color)
        }
    }

    /**
     * Computes the Euclidean distance over the four 8-bit ARGB channels, each extracted by
     * shifting and masking to 0..255. For example, opaque red against opaque green differs by 255
     * in both red and green, which gives sqrt(130050), about 360.6.
     */
    private fun colorDistance(color1: Int, color2: Int): Double {
        val r1 = color1 shr 16 and 0xFF
        val g1 = color1 shr 8 and 0xFF
        val b1 = color1 and 0xFF
        val a1 = color1 shr 24 and 0xFF
        val r2 = color2 shr 16 and 0xFF
        val g2 = color2 shr 8 and 0xFF
        val b2 = color2 and 0xFF
        val a2 = color2 shr 24 and 0xFF
        val rDiff = (r1 - r2).toDouble()
        val gDiff = (g1 - g2).toDouble()
        val bDiff = (b1 - b2).toDouble()
        val aDiff = (a1 - a2).toDouble()
        return Math.sqrt(rDiff * rDiff + gDiff * gDiff + bDiff * bDiff + aDiff * aDiff)
    }

    companion object {
        private const val SWATCH_COUNT = 6
        private const val UNSET_VALUE = 0
        private const val PADDING_LARGE = 24
        private const val PADDING_MEDIUM = 16
        private const val PADDING_SMALL = 8
        private const val MAX_CHANNEL_VALUE = 255
        /**
         * Used as the tag for the display and printer log lines.
         */
        val TAG = AddCategoryDialogFragment::class.simpleName

        /**
         * Sets the fields directly on the new instance before returning it. The callback is only
         * stored.
         */
        fun newInstance(
            category: Category?,
            mode: EditInventoryMode?,
            back: TaskCallBack?,
        ) = AddCategoryDialogFragment().apply {
            this.category = category
            this.mode = mode
            callback = back
        }
    }
}
